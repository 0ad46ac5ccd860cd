package org.lorbevel.bongocube.client.utils;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public final class TextureUtils {
    private TextureUtils() {
    }

    // The texture manager is only touched on the client thread, so the registration is posted to it.
    public static CompletableFuture<Identifier> registerTexture(NativeImage image, Identifier identifier, boolean blur) {
        return Minecraft.getInstance().submit(() -> {
            DynamicTexture texture = new DynamicTexture(identifier::toString, image);
            texture.setFilter(blur, false);
            Minecraft.getInstance().getTextureManager().register(identifier, texture);
            return identifier;
        });
    }
}
