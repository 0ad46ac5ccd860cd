/*
 * Registers the stats payload type and its codec for server-to-client play packets, so clients can
 * decode them.
 */
package org.lorbevel.bongocube.net;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

import org.lorbevel.bongocube.net.data.BongocubeServerData;

public final class ModNetworking {
    private ModNetworking() {
    }

    public static void init() {
        PayloadTypeRegistry.playS2C().register(BongocubeServerData.TYPE, BongocubeServerData.CODEC);
    }
}
