/*
 * Exercises the custom image path. The tests cover a HUD frame drawing a chosen PNG, the corner
 * layout and hop clamping arithmetic, fitting and padding a decoded image, size limits before
 * decoding, the loader's reuse and reload, and how failures are reported. Texture registration is
 * posted to the client thread, so the loader tests pump that thread's queue through await.
 */
package org.lorbevel.bongocube.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lorbevel.bongocube.client.Config.ChibiPosition.BOTTOM_LEFT;
import static org.lorbevel.bongocube.client.Config.ChibiPosition.BOTTOM_RIGHT;
import static org.lorbevel.bongocube.client.Config.ChibiPosition.TOP_LEFT;
import static org.lorbevel.bongocube.client.Config.ChibiPosition.TOP_RIGHT;
import static org.lorbevel.bongocube.client.Config.CustomImageScaling.SMOOTH;
import static org.lorbevel.bongocube.client.utils.CustomImageLayout.calculate;
import static org.lorbevel.bongocube.client.utils.CustomImageLayout.clampAnimatedY;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorbevel.bongocube.client.Config;
import org.lorbevel.bongocube.client.utils.CustomImageLayout.Layout;
import org.lorbevel.bongocube.client.utils.ExternalImageLoader.LoadedImage;

class CustomImageTest {
    /**
     * JUnit injects a new temporary folder for each test, so files from one test do not reach
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void hudDrawsTheSelectedImageInItsCorner() throws Exception {
        FabricLoader.getInstance().setGameDir(this.dir);
        // The expected 256x130 result has the same shape as the padded 1000x500 image below. The
        // content is 252x126 with a 2-pixel transparent border on each side.
        writePng(Files.createDirectories(this.dir.resolve("bongocube/custom_images")).resolve("cube.png"), 256, 128);
        Main.<ClientModInitializer>entrypoints("client").forEach(ClientModInitializer::onInitializeClient);
        Config.get().customImage = "cube.png";
        Config.get().chibiPosition = TOP_RIGHT;

        List<String> blits = Main.frame();
        // The first decode may outlast one call's second on a busy machine.
        for (int tries = 0; tries < 5 && blits.get(0).equals("nothing drawn"); tries++) {
            blits = Main.frame();
        }
        assertEquals(1, blits.size());
        // x=64 is 320 minus 256. y is 0 whatever the hop phase, because a top-anchored image is
        // clamped at 0 when it moves up. The "smooth" path segment matches the SMOOTH scaling.
        assertTrue(blits.get(0).matches("blit bongocube:dynamic/images/smooth/\\w+ x=64 y=0 w=256 h=130"), blits.get(0));
    }

    @Test
    void layoutAnchorsEachCornerAndKeepsTheImageOnScreen() {
        // Right corners subtract the width from the anchor x, and bottom corners subtract the
        // height from the anchor y. Null is placed like BOTTOM_LEFT.
        assertEquals(new Layout(0, 0, 256, 130), calculate(0, 0, 320, 240, 256, 130, TOP_LEFT));
        assertEquals(new Layout(64, 0, 256, 130), calculate(320, 0, 320, 240, 256, 130, TOP_RIGHT));
        assertEquals(new Layout(0, 110, 256, 130), calculate(0, 240, 320, 240, 256, 130, BOTTOM_LEFT));
        assertEquals(new Layout(64, 110, 256, 130), calculate(320, 240, 320, 240, 256, 130, BOTTOM_RIGHT));
        assertEquals(new Layout(0, 110, 256, 130), calculate(0, 240, 320, 240, 256, 130, null));
        // A 400x200 image on a 200x300 screen is shrunk to 200x100. An anchor beyond the screen is
        // then clamped, giving x=0 and y=300-100=200.
        assertEquals(new Layout(0, 200, 200, 100), calculate(500, 400, 200, 300, 400, 200, BOTTOM_RIGHT));

        // An offset of 3 lifts y=2 to -1, which is clamped to 0. A y of 90 lifted by 3 gives 87. A
        // negative offset would push y=90 below the bottom, so it stays at 90, which is 100 minus
        // the height of 10.
        assertEquals(0, clampAnimatedY(new Layout(0, 2, 10, 10), 3, 100));
        assertEquals(87, clampAnimatedY(new Layout(0, 90, 10, 10), 3, 100));
        assertEquals(90, clampAnimatedY(new Layout(0, 90, 10, 10), -3, 100));
    }

    @Test
    void preparedImageIsFittedAndPaddedWithBledTransparentColour() {
        BufferedImage input = new BufferedImage(1000, 500, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = input.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 1000, 500);
        BufferedImage prepared = ExternalImageLoader.prepareBufferedImage(input, SMOOTH);
        assertEquals(256, prepared.getWidth());
        assertEquals(130, prepared.getHeight());
        // Content starts at (2,2). The border pixels keep red RGB with zero alpha, so smooth
        // filtering blends the edge towards red rather than black.
        assertEquals(0xFFFF0000, prepared.getRGB(2, 2));
        assertEquals(0x00FF0000, prepared.getRGB(0, 0));
        assertEquals(0x00FF0000, prepared.getRGB(255, 129));
    }

    @Test
    void largeImagesAreSubsampledOrRefusedBeforeDecoding() throws Exception {
        // These results match the larger side divided by 256 and rounded up: 8192/256=32, and
        // 1000/256 gives 4. A side of 256 or less gives 1.
        assertEquals(32, ExternalImageLoader.sourceSubsampling(8192, 10));
        assertEquals(4, ExternalImageLoader.sourceSubsampling(10, 1000));
        assertEquals(1, ExternalImageLoader.sourceSubsampling(256, 100));
        Path wide = writePng(this.dir.resolve("wide.png"), 8193, 1);
        // 8193 pixels, one more than 8192, makes readImage throw an IOException.
        assertThrows(IOException.class, () -> ExternalImageLoader.readImage(wide));

        Path huge = this.dir.resolve("huge.png");
        try (RandomAccessFile file = new RandomAccessFile(huge.toFile(), "rw")) {
            // setLength produces a file one byte over the limit without writing any image data.
            file.setLength(ExternalImageLoader.MAX_FILE_BYTES + 1);
        }
        // This is checked as soon as load returns, so the size refusal cannot depend on the
        // executor running first.
        assertTrue(new ExternalImageLoader().load(huge, SMOOTH).isCompletedExceptionally());
    }

    @Test
    void loaderKeepsAnUnchangedImageAndReloadReplacesItsTexture() throws Exception {
        Path image = writePng(this.dir.resolve("cube.png"), 40, 20);
        ExternalImageLoader loader = new ExternalImageLoader();
        CompletableFuture<LoadedImage> first = loader.load(image, SMOOTH);
        // The same path and scaling return the very same future. This lets render call load on
        // every frame.
        assertSame(first, loader.load(image, SMOOTH));
        LoadedImage loaded = await(first);

        LoadedImage reloaded = await(loader.reload(image, SMOOTH));
        // Reload gives the texture a new identifier and removes the old one from the texture
        // manager.
        assertNotEquals(loaded.identifier(), reloaded.identifier());
        assertNull(Minecraft.getInstance().getTextureManager().getTexture(loaded.identifier()));
    }

    @Test
    void failedLoadCarriesTheIoException() throws Exception {
        Path text = Files.writeString(this.dir.resolve("x.png"), "not an image");
        CompletableFuture<LoadedImage> future = new ExternalImageLoader().load(text, SMOOTH);
        // join() wraps the failure in a CompletionException whose cause is the IOException from
        // decoding.
        assertInstanceOf(IOException.class, assertThrows(CompletionException.class, () -> await(future)).getCause());
    }

    private static LoadedImage await(CompletableFuture<LoadedImage> future) throws InterruptedException {
        // Registration runs on the client thread, so its queue is run here until the load ends.
        for (int tries = 0; !future.isDone() && tries < 500; tries++) {
            Minecraft.getInstance().runAllTasks();
            Thread.sleep(10L);
        }
        Minecraft.getInstance().runAllTasks();
        return future.join();
    }

    private static Path writePng(Path path, int width, int height) throws IOException {
        // The image is left fully transparent, because the tests only use its size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", path.toFile());
        return path;
    }
}
