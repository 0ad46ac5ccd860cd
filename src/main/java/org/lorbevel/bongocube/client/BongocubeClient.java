package org.lorbevel.bongocube.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.resources.Identifier;

import org.lorbevel.bongocube.Bongocube;
import org.lorbevel.bongocube.client.utils.CustomImageRenderer;
import org.lorbevel.bongocube.net.data.BongocubeServerData;

public class BongocubeClient implements ClientModInitializer {
    /**
     * The one renderer; the config screen reloads its image on save.
     */
    public static CustomImageRenderer customImageRenderer;

    @Override
    public void onInitializeClient() {
        Config.load();
        customImageRenderer = new CustomImageRenderer();
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath(Bongocube.MOD_ID, "custom_image"),
                customImageRenderer::render);
        // putAll keeps a known player in its place with the new stats and adds new players last.
        ClientPlayNetworking.registerGlobalReceiver(BongocubeServerData.TYPE,
                (payload, context) -> Bongocube.playersStatsData.players.putAll(payload.players()));
    }
}
