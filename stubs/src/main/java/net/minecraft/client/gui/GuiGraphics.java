// Stand-in for Minecraft's GuiGraphics.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class GuiGraphics {
    private final int width;
    private final int height;
    private final List<String> blits = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return this.width;
    }

    public int guiHeight() {
        return this.height;
    }

    /**
     * Records text instead of drawing; pipeline, u, v and texture sizes are ignored.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        this.blits.add("blit " + texture + " x=" + x + " y=" + y + " w=" + width + " h=" + height);
    }

    public List<String> blits() {
        return this.blits;
    }
}
