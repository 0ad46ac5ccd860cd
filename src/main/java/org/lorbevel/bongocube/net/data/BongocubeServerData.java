/*
 * Carries every player's key-press and mouse-click counts, keyed by name, as a server-to-client
 * custom payload. The codec writes the entry count, then each name as UTF-8 followed by two
 * var-ints. The client receiver merges a decoded payload into the shared stats map.
 */
package org.lorbevel.bongocube.net.data;

import io.netty.buffer.ByteBuf;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.lorbevel.bongocube.Bongocube;

/**
 * The players' stats that a server sends, by player name.
 */
public record BongocubeServerData(Map<String, PlayerStats> players) implements CustomPacketPayload {
    /**
     * ModNetworking and the client receiver both use this same TYPE, so the codec registration and
     * the handler refer to the same channel id.
     */
    public static final Type<BongocubeServerData> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath(Bongocube.MOD_ID, "server_data"));
    // Decoded into a LinkedHashMap, so the players keep the order the server sent them in.
    public static final StreamCodec<ByteBuf, BongocubeServerData> CODEC = StreamCodec.composite(
            ByteBufCodecs.map(LinkedHashMap::new, ByteBufCodecs.STRING_UTF8, PlayerStats.CODEC),
            BongocubeServerData::players,
            BongocubeServerData::new);

    @Override
    public Type<BongocubeServerData> type() {
        return TYPE;
    }

    /**
     * Var-ints keep small counts short on the wire. A negative count still decodes, but it takes
     * five bytes.
     */
    public record PlayerStats(int keyPresses, int mouseClicks) {
        public static final StreamCodec<ByteBuf, PlayerStats> CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, PlayerStats::keyPresses,
                ByteBufCodecs.VAR_INT, PlayerStats::mouseClicks,
                PlayerStats::new);
    }
}
