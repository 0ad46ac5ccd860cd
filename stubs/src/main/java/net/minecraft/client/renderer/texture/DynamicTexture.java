// Stand-in for Minecraft's DynamicTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.function.Supplier;

public class DynamicTexture implements AutoCloseable {
    private final NativeImage pixels;

    /**
     * Makes no GPU texture; the label is ignored.
     */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
        this.pixels = pixels;
    }

    public void setFilter(boolean blur, boolean mipmap) {
    }

    @Override
    public void close() {
        this.pixels.close();
    }
}
