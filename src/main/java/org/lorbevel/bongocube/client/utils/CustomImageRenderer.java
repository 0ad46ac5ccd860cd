/*
 * Called on every HUD frame, render looks up the configured file name, asks the loader for its
 * decoded texture, and draws it at a corner layout. The drawn position is raised by a small
 * bounce. For the same path and scaling, the loader hands back the same future, so repeated frames
 * do not decode again. reload() bypasses that reuse after the settings are saved.
 */
package org.lorbevel.bongocube.client.utils;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderPipelines;

import org.lorbevel.bongocube.client.Config;

/**
 * Draws the selected custom image in its corner of the HUD, with a small idle hop.
 */
public final class CustomImageRenderer {
    private static final int HOP_HEIGHT = 3;
    private static final double HOP_MILLIS = 600.0;
    private final ImagesTool imagesTool = new ImagesTool();
    private final ExternalImageLoader loader = new ExternalImageLoader();

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        Config config = Config.get();
        Optional<Path> path = this.imagesTool.resolve(config.customImage);
        if (path.isEmpty()) {
            // A blank name, a missing file or a name that is not a PNG directly in the images
            // folder resolves to empty, and nothing is drawn.
            this.loader.clear();
            return;
        }

        // Decoding runs off-thread, so nothing is drawn until the texture is registered.
        CompletableFuture<ExternalImageLoader.LoadedImage> future = this.loader.load(path.get(), config.customImageScaling);
        // A failed decode draws nothing on every frame. Past this check, join() neither blocks nor
        // throws.
        if (!future.isDone() || future.isCompletedExceptionally()) {
            return;
        }

        ExternalImageLoader.LoadedImage image = future.join();
        Config.ChibiPosition position = config.chibiPosition;
        // A null position counts as bottom left, as in CustomImageLayout.
        boolean right = position == Config.ChibiPosition.TOP_RIGHT || position == Config.ChibiPosition.BOTTOM_RIGHT;
        boolean top = position == Config.ChibiPosition.TOP_LEFT || position == Config.ChibiPosition.TOP_RIGHT;
        // The anchor is the right or left edge and the top or bottom edge. For example, a 256x130
        // image at TOP_RIGHT on a 320-wide screen lands at x=64.
        CustomImageLayout.Layout layout = CustomImageLayout.calculate(
                right ? graphics.guiWidth() : 0,
                top ? 0 : graphics.guiHeight(),
                graphics.guiWidth(),
                graphics.guiHeight(),
                image.width(),
                image.height(),
                position);
        // |sin(pi*t/600)| repeats every 600 ms, so the hop goes from 0 up to 3 pixels and back.
        // For example, at t=300 the offset is round(3*1) = 3.
        int yOffset = (int) Math.round(HOP_HEIGHT * Math.abs(Math.sin(Math.PI * Util.getMillis() / HOP_MILLIS)));
        // The offset is subtracted from y and the result is kept within 0 and guiHeight minus
        // height. A layout at y=2 with offset 3 gives 0. A layout at y=90, height 10, on a
        // 100-high screen gives 87 with offset 3 and stays at 90 with offset -3.
        int y = CustomImageLayout.clampAnimatedY(layout, yOffset, graphics.guiHeight());
        // Passing the layout size as the texture size maps the whole texture onto the layout
        // rectangle.
        graphics.blit(RenderPipelines.GUI_TEXTURED, image.identifier(), layout.x(), y, 0, 0,
                layout.width(), layout.height(), layout.width(), layout.height());
    }

    // Decodes the selected image again, even when the file looks unchanged.
    public void reload() {
        Config config = Config.get();
        Optional<Path> path = this.imagesTool.resolve(config.customImage);
        if (path.isPresent()) {
            this.loader.reload(path.get(), config.customImageScaling);
        } else {
            this.loader.clear();
        }
    }
}
