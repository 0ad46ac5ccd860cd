/*
 * Loads one external image file into a dynamically registered texture and keeps at most one
 * current result. load checks the file's size and modification time, and reuses the current future
 * when the path, fingerprint and scaling all match. Otherwise it replaces the current entry and
 * starts a new load. startLoad decodes and prepares the image on ModExecutor.DOWNLOAD_EXECUTOR,
 * converts it to a NativeImage, then registers it through TextureUtils. Both stages recheck under
 * lock that their entry is still current and discard their result if not. The lock guards current,
 * and a registered texture is released when its entry is replaced or cleared.
 */
package org.lorbevel.bongocube.client.utils;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lorbevel.bongocube.Bongocube;
import org.lorbevel.bongocube.client.Config;
import org.lorbevel.bongocube.client.ModExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ExternalImageLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bongocube");
    static final int MAX_TEXTURE_SIDE = 256;
    /**
     * BORDER_SIZE is both the transparent margin on each side and the number of colour-bleed
     * passes, so bleeding reaches exactly to the texture edge; 256 minus two borders leaves 252
     * for content.
     */
    static final int BORDER_SIZE = 2;
    static final int MAX_CONTENT_SIDE = MAX_TEXTURE_SIDE - 2 * BORDER_SIZE;
    /**
     * 16 MiB, checked against the file size before any decoding.
     */
    static final long MAX_FILE_BYTES = 16L * 1024L * 1024L;
    /**
     * Largest width or height accepted from the image header; larger images are rejected before
     * pixels are decoded.
     */
    static final int MAX_IMAGE_SIDE = 8192;

    private final Object lock = new Object();
    /**
     * The only cached load, guarded by lock; replacing it is what makes in-flight loads of the old
     * entry discard their results.
     */
    private Entry current;

    /**
     * Returns the current future unchanged when the same normalized path, file size, modification
     * time and scaling are requested again, even if that load is still running or has failed. A
     * missing, non-regular or over-16 MiB file gives a failed future without touching the current
     * entry. Null scaling is treated as SMOOTH.
     */
    public CompletableFuture<LoadedImage> load(Path imagePath, Config.CustomImageScaling scaling) {
        Path path = imagePath.toAbsolutePath().normalize();
        Config.CustomImageScaling resolvedScaling = scaling == null ? Config.CustomImageScaling.SMOOTH : scaling;
        Fingerprint fingerprint;
        try {
            fingerprint = fingerprint(path);
        } catch (IOException e) {
            return failedFuture(e);
        }

        synchronized (this.lock) {
            if (this.current != null && this.current.path.equals(path) && this.current.fingerprint.equals(fingerprint)
                    && this.current.scaling == resolvedScaling) {
                return this.current.future;
            }

            Entry previous = this.current;
            Entry entry = new Entry(path, fingerprint, resolvedScaling);
            this.current = entry;
            // Only frees a texture the previous entry already registered; a previous load still in
            // flight notices it is no longer current and cleans up after itself.
            release(previous);
            // Assigned while the lock is still held, so a concurrent call that matches this entry
            // never sees a null future.
            entry.future = startLoad(entry);
            return entry.future;
        }
    }

    public CompletableFuture<LoadedImage> reload(Path imagePath, Config.CustomImageScaling scaling) {
        // Clearing first forces a fresh decode and a new texture identifier even when the file's
        // fingerprint is unchanged.
        clear();
        return load(imagePath, scaling);
    }

    public void clear() {
        synchronized (this.lock) {
            Entry previous = this.current;
            this.current = null;
            release(previous);
        }
    }

    /**
     * Shrinks the image to fit within 252 pixels per side (never enlarging), draws it into a new
     * ARGB image offset by the 2-pixel margin, then bleeds colours into transparent pixels.
     * Returns null for null or empty input. Example: 250x125 stays 250x125 and becomes 254x129;
     * 256x256 becomes 252x252 content and a 256x256 result.
     */
    static BufferedImage prepareBufferedImage(BufferedImage input, Config.CustomImageScaling scaling) {
        if (input == null || input.getWidth() <= 0 || input.getHeight() <= 0) {
            return null;
        }

        int[] contentSize = fitWithin(input.getWidth(), input.getHeight(), MAX_CONTENT_SIDE);
        BufferedImage content = scale(input, contentSize[0], contentSize[1], scaling);
        BufferedImage image = new BufferedImage(
            content.getWidth() + 2 * BORDER_SIZE,
            content.getHeight() + 2 * BORDER_SIZE,
            BufferedImage.TYPE_INT_ARGB
        );
        Graphics2D graphics = image.createGraphics();
        try {
            // Src copies pixels including alpha instead of blending them onto the empty
            // destination.
            graphics.setComposite(AlphaComposite.Src);
            graphics.drawImage(content, BORDER_SIZE, BORDER_SIZE, null);
        } finally {
            graphics.dispose();
            content.flush();
        }
        bleedTransparentPixels(image, BORDER_SIZE);
        return image;
    }

    /**
     * Runs in two stages: decoding on the download executor, then texture registration, whose
     * completion resolves the returned future. The future fails with the original IOException, a
     * registration error, or a CancellationException when the entry was superseded. Otherwise it
     * carries the registered identifier and the bordered size.
     */
    private CompletableFuture<LoadedImage> startLoad(Entry entry) {
        CompletableFuture<NativeImage> decoded = CompletableFuture.supplyAsync(() -> {
            try {
                BufferedImage source = readImage(entry.path);
                try {
                    BufferedImage prepared = prepareBufferedImage(source, entry.scaling);
                    if (prepared == null) {
                        throw new IOException("Image has no drawable pixels: " + entry.path);
                    }

                    try {
                        return toNativeImage(prepared);
                    } finally {
                        prepared.flush();
                    }
                } finally {
                    source.flush();
                }
            } catch (IOException e) {
                // supplyAsync cannot throw checked exceptions; the wrapper is unwrapped in
                // whenComplete so callers see the IOException itself.
                throw new CompletionExceptionWrapper(e);
            }
        }, ModExecutor.DOWNLOAD_EXECUTOR);

        CompletableFuture<LoadedImage> result = new CompletableFuture<>();
        decoded.whenComplete((image, throwable) -> {
            if (throwable != null) {
                // An exception thrown in the supplier arrives wrapped in a CompletionException, so
                // the wrapper is its cause; any other failure is passed on as received.
                Throwable cause = throwable.getCause() instanceof CompletionExceptionWrapper wrapper
                    ? wrapper.getCause()
                    : throwable;
                LOGGER.error("[ExternalImageLoader] Failed to load {}", entry.path, cause);
                result.completeExceptionally(cause);
                return;
            }

            Identifier identifier = identifier(entry.scaling);
            synchronized (this.lock) {
                // Checked before registering, so a superseded decode closes its native image
                // instead of creating a texture.
                if (this.current != entry) {
                    image.close();
                    result.completeExceptionally(new CancellationException("Image load was superseded"));
                    return;
                }
            }

            TextureUtils.registerTexture(image, identifier, false).whenComplete((registeredIdentifier, registrationError) -> {
                synchronized (this.lock) {
                    if (registrationError != null) {
                        LOGGER.error("[ExternalImageLoader] Failed to register {}", entry.path, registrationError);
                        result.completeExceptionally(registrationError);
                        return;
                    }
                    // The entry may have been replaced while registration ran; the texture just
                    // created is released because no entry will own it.
                    if (this.current != entry) {
                        releaseTexture(registeredIdentifier);
                        result.completeExceptionally(new CancellationException("Image load was superseded"));
                        return;
                    }

                    // Recording the identifier is what lets release free this texture when the
                    // entry is later replaced or cleared.
                    entry.identifier = registeredIdentifier;
                    LOGGER.info(
                        "[ExternalImageLoader] Registered {} as {} ({}x{}, {}, {} visible pixels)",
                        entry.path,
                        registeredIdentifier,
                        image.getWidth(),
                        image.getHeight(),
                        entry.scaling,
                        visiblePixelCount(image)
                    );
                    result.complete(new LoadedImage(registeredIdentifier, image.getWidth(), image.getHeight()));
                }
            });
        });
        return result;
    }

    private void release(Entry entry) {
        if (entry == null || entry.identifier == null) {
            return;
        }

        releaseTexture(entry.identifier);
    }

    private static void releaseTexture(Identifier identifier) {
        // The release is posted to the client thread with Minecraft.execute rather than run on the
        // calling thread.
        Minecraft.getInstance().execute(() ->
            Minecraft.getInstance().getTextureManager().release(identifier)
        );
    }

    /**
     * Same-size input is copied into a premultiplied ARGB image; PIXEL_PERFECT uses one
     * nearest-neighbour step; any other mode goes through scaleSmooth.
     */
    private static BufferedImage scale(
        BufferedImage source,
        int targetWidth,
        int targetHeight,
        Config.CustomImageScaling scaling
    ) {
        if (source.getWidth() == targetWidth && source.getHeight() == targetHeight) {
            BufferedImage copy = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB_PRE);
            Graphics2D graphics = copy.createGraphics();
            try {
                graphics.setComposite(AlphaComposite.Src);
                graphics.drawImage(source, 0, 0, null);
            } finally {
                graphics.dispose();
            }
            return copy;
        }

        if (scaling == Config.CustomImageScaling.PIXEL_PERFECT) {
            return scaleOnce(
                source,
                targetWidth,
                targetHeight,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
            );
        }

        return scaleSmooth(source, targetWidth, targetHeight);
    }

    private static BufferedImage scaleSmooth(
        BufferedImage source,
        int targetWidth,
        int targetHeight
    ) {
        // Works on a copy so the loop can flush intermediate images without flushing the caller's
        // source.
        BufferedImage current = copy(source);
        // Halves with bicubic steps while both halves still reach the target, then finishes with
        // one bicubic step to the exact size. Example: 2000x1000 to 252x126 goes 1000x500, then
        // 500x250, then 252x126.
        while (current.getWidth() / 2 >= targetWidth && current.getHeight() / 2 >= targetHeight) {
            int nextWidth = Math.max(targetWidth, current.getWidth() / 2);
            int nextHeight = Math.max(targetHeight, current.getHeight() / 2);
            BufferedImage next = scaleOnce(
                current,
                nextWidth,
                nextHeight,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC
            );
            current.flush();
            current = next;
        }

        if (current.getWidth() != targetWidth || current.getHeight() != targetHeight) {
            BufferedImage scaled = scaleOnce(
                current,
                targetWidth,
                targetHeight,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC
            );
            current.flush();
            current = scaled;
        }
        return current;
    }

    /**
     * Nearest-neighbour at the same size yields a pixel copy in TYPE_INT_ARGB_PRE.
     */
    private static BufferedImage copy(BufferedImage source) {
        return scaleOnce(
            source,
            source.getWidth(),
            source.getHeight(),
            RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
        );
    }

    /**
     * Returns a new premultiplied ARGB image; Src replaces destination pixels, and the hints set
     * the interpolation drawImage uses when stretching the source.
     */
    private static BufferedImage scaleOnce(
        BufferedImage source,
        int targetWidth,
        int targetHeight,
        Object interpolation
    ) {
        BufferedImage scaled = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D graphics = scaled.createGraphics();
        try {
            graphics.setComposite(AlphaComposite.Src);
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
            graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            graphics.setRenderingHint(
                RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY
            );
            graphics.drawImage(source, 0, 0, targetWidth, targetHeight, null);
        } finally {
            graphics.dispose();
        }
        return scaled;
    }

    /**
     * The scale factor is capped at 1, so small images are never enlarged, and each side is at
     * least 1. Example: 1000x3 with maxSide 252 gives scale 0.252 and 252x1.
     */
    private static int[] fitWithin(int width, int height, int maxSide) {
        double scale = Math.min(1.0D, maxSide / (double) Math.max(width, height));
        return new int[] {
            Math.max(1, (int) Math.round(width * scale)),
            Math.max(1, (int) Math.round(height * scale))
        };
    }

    /**
     * Copies each int of the raster, row by row, into a NativeImage of the same size; the cast
     * needs an int-backed raster, which the TYPE_INT_ARGB image from prepareBufferedImage
     * provides.
     */
    private static NativeImage toNativeImage(BufferedImage source) {
        NativeImage image = new NativeImage(source.getWidth(), source.getHeight(), true);
        int[] pixels = ((DataBufferInt) source.getRaster().getDataBuffer()).getData();
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                image.setPixel(x, y, pixels[x + y * source.getWidth()]);
            }
        }
        return image;
    }

    // Copies neighbouring colours into fully transparent pixels (keeping alpha at zero) so filtering does not darken edges.
    private static void bleedTransparentPixels(BufferedImage image, int passes) {
        int width = image.getWidth();
        int height = image.getHeight();
        // Each pass reads the previous array and writes to a clone, so colour advances one pixel
        // per pass instead of running along a row within a single pass.
        int[] source = image.getRGB(0, 0, width, height, null, 0, width);
        for (int pass = 0; pass < passes; pass++) {
            int[] next = source.clone();
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int index = x + y * width;
                    if (source[index] >>> 24 != 0) {
                        continue;
                    }

                    int replacement = adjacentVisibleColor(source, width, height, x, y);
                    // Zero means no neighbour had alpha or colour, so the pixel stays fully
                    // transparent black.
                    if (replacement != 0) {
                        next[index] = replacement & 0x00FFFFFF;
                    }
                }
            }
            source = next;
        }

        // Writes straight into the int raster, so the image must be int-backed.
        int[] destination = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        System.arraycopy(source, 0, destination, 0, source.length);
    }

    /**
     * Counts pixels with non-zero alpha; used only in the registration log message.
     */
    private static int visiblePixelCount(NativeImage image) {
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getPixel(x, y) >>> 24 != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Scans the 3x3 block, centre included, from the top-left in row-major order, skipping cells
     * outside the image. Returns the first pixel with non-zero alpha or non-zero colour. A
     * transparent pixel coloured in an earlier pass counts, which is how the second pass extends
     * the bleed.
     */
    private static int adjacentVisibleColor(int[] pixels, int width, int height, int x, int y) {
        for (int sampleY = y - 1; sampleY <= y + 1; sampleY++) {
            if (sampleY < 0 || sampleY >= height) {
                continue;
            }
            for (int sampleX = x - 1; sampleX <= x + 1; sampleX++) {
                if (sampleX < 0 || sampleX >= width) {
                    continue;
                }
                int color = pixels[sampleX + sampleY * width];
                if (color >>> 24 != 0 || (color & 0x00FFFFFF) != 0) {
                    return color;
                }
            }
        }
        return 0;
    }

    /**
     * Reads only the first image, using the first ImageIO reader that accepts the stream.
     * Dimensions are checked from the header before decoding, and subsampling keeps every nth
     * pixel so the decoded image is at most 256 per side. The reader is disposed and the stream
     * closed on every path.
     */
    static BufferedImage readImage(Path path) throws IOException {
        try (ImageInputStream input = ImageIO.createImageInputStream(path.toFile())) {
            if (input == null) {
                throw new IOException("Unable to open image: " + path);
            }

            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                throw new IOException("Unsupported PNG: " + path);
            }

            ImageReader reader = readers.next();
            try {
                reader.setInput(input, true, true);
                int width = reader.getWidth(0);
                int height = reader.getHeight(0);
                validateDimensions(width, height);

                ImageReadParam parameters = reader.getDefaultReadParam();
                int subsampling = sourceSubsampling(width, height);
                if (subsampling > 1) {
                    parameters.setSourceSubsampling(subsampling, subsampling, 0, 0);
                }
                return reader.read(0, parameters);
            } finally {
                reader.dispose();
            }
        }
    }

    /**
     * Size and last-modified millis let load tell whether a file at the same path has changed; the
     * size limit is enforced here, before any read.
     */
    private static Fingerprint fingerprint(Path path) throws IOException {
        if (!Files.isRegularFile(path)) {
            throw new IOException("Image does not exist: " + path);
        }

        long size = Files.size(path);
        if (size > MAX_FILE_BYTES) {
            throw new IOException("Image exceeds the maximum file size: " + path);
        }
        return new Fingerprint(size, Files.getLastModifiedTime(path).toMillis());
    }

    private static void validateDimensions(int width, int height) throws IOException {
        if (width < 1 || height < 1 || width > MAX_IMAGE_SIDE || height > MAX_IMAGE_SIDE) {
            throw new IOException("Image dimensions exceed the supported range: " + width + "x" + height);
        }
    }

    /**
     * Smallest whole step that brings the longer side to 256 or less. Example: 1000x500 gives
     * ceil(1000/256) = 4, so the reader returns 250x125; 8192 gives 32 and 256.
     */
    static int sourceSubsampling(int width, int height) {
        return Math.max(1, (int) Math.ceil(Math.max(width, height) / (double) MAX_TEXTURE_SIDE));
    }

    /**
     * A random dashless UUID gives every registration a new identifier, so a reload never reuses
     * the previous texture's name; the mode segment separates pixel and smooth textures.
     */
    private static Identifier identifier(Config.CustomImageScaling scaling) {
        String mode = scaling == Config.CustomImageScaling.PIXEL_PERFECT ? "pixel" : "smooth";
        return Identifier.fromNamespaceAndPath(Bongocube.MOD_ID, "dynamic/images/" + mode + "/"
            + UUID.randomUUID().toString().replace("-", ""));
    }

    private static <T> CompletableFuture<T> failedFuture(Throwable throwable) {
        CompletableFuture<T> future = new CompletableFuture<>();
        future.completeExceptionally(throwable);
        return future;
    }

    /**
     * Width and height are those of the registered texture, including the 2-pixel border on each
     * side.
     */
    public record LoadedImage(Identifier identifier, int width, int height) {
    }

    private static final class Entry {
        private final Path path;
        private final Fingerprint fingerprint;
        private final Config.CustomImageScaling scaling;
        /**
         * Set by load while it holds the lock, right after the entry becomes current.
         */
        private CompletableFuture<LoadedImage> future;
        /**
         * Null until registration succeeds while this entry is current; release skips entries
         * without it.
         */
        private Identifier identifier;

        private Entry(
            Path path,
            Fingerprint fingerprint,
            Config.CustomImageScaling scaling
        ) {
            this.path = path;
            this.fingerprint = fingerprint;
            this.scaling = scaling;
        }
    }

    private record Fingerprint(long size, long modifiedTime) {
    }

    // Carries checked exceptions out of the async supplier.
    private static final class CompletionExceptionWrapper extends RuntimeException {
        private CompletionExceptionWrapper(Throwable cause) {
            super(cause);
        }
    }
}
