/*
 * Finds PNG files in the custom_images folder under the mod's directory in the game directory, and
 * checks user-supplied file names against that folder. scan creates the folder when it is absent
 * and lists its PNG files in a stable order. resolve turns a bare file name into a path only if it
 * names a PNG file directly inside that folder.
 */
package org.lorbevel.bongocube.client.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.lorbevel.bongocube.Bongocube;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImagesTool {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bongocube");
    private final Path imagesPath;

    public ImagesTool() {
        this(FabricLoader.getInstance()
            .getGameDir()
            .resolve(Bongocube.MOD_ID)
            .resolve("custom_images"));
    }

    /**
     * Normalizing once lets resolve compare parents with equals.
     */
    ImagesTool(Path imagesPath) {
        this.imagesPath = imagesPath.toAbsolutePath().normalize();
    }

    public List<Path> scan() {
        try {
            // Links are not followed, so a symlink at this path counts as existing but not as a
            // directory, and the scan fails.
            if (Files.exists(this.imagesPath, LinkOption.NOFOLLOW_LINKS)) {
                if (!Files.isDirectory(this.imagesPath, LinkOption.NOFOLLOW_LINKS)) {
                    throw new IOException("Image path is not a directory: " + this.imagesPath);
                }
            } else {
                Files.createDirectories(this.imagesPath);
            }

            try (Stream<Path> files = Files.list(this.imagesPath)) {
                return files
                    .filter(file -> Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS))
                    .filter(this::isPng)
                    .sorted(Comparator.comparing(
                        (Path file) -> file.getFileName().toString(),
                        String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.naturalOrder())))
                    .toList();
            }
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("[ImagesTool] Failed to scan {}", this.imagesPath, exception);
            return List.of();
        }
    }

    public Optional<Path> resolve(String fileName) {
        if (fileName == null || fileName.isBlank()) {
            return Optional.empty();
        }

        Path path = this.imagesPath.resolve(fileName).normalize();
        // Accepts only the plain name of a direct child: ../x.png, sub/x.png and ./x.png all fail
        // because the normalized parent or file name differs from the input.
        if (!this.imagesPath.equals(path.getParent()) || !path.getFileName().toString().equals(fileName)) {
            return Optional.empty();
        }
        if (!Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) || !isPng(path)) {
            return Optional.empty();
        }
        return Optional.of(path);
    }

    Path directory() {
        return this.imagesPath;
    }

    /**
     * Checks the extension only, case-insensitively with Locale.ROOT; the file content is not
     * inspected.
     */
    private boolean isPng(Path path) {
        return path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png");
    }
}
