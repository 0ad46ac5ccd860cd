/*
 * Checks that ImagesTool creates a missing images folder and returns no files from it. It also
 * checks that resolve only accepts the bare name of an existing PNG directly inside that folder.
 */
package org.lorbevel.bongocube.client.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImagesToolTest {
    @Test
    void scanCreatesAMissingFolder(@TempDir Path dir) {
        // Scanning a folder that does not exist returns an empty list and leaves the folder
        // created.
        assertEquals(List.of(), new ImagesTool(dir.resolve("images")).scan());
        assertTrue(Files.isDirectory(dir.resolve("images")));
    }

    @Test
    void resolveFindsOnlyExistingPngFilesDirectlyInTheFolder(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("images/sub"));
        for (String name : List.of("x.png", "images/x.png", "images/sub/x.png", "images/notes.txt")) {
            Files.createFile(dir.resolve(name));
        }
        ImagesTool tool = new ImagesTool(dir.resolve("images"));

        assertEquals(Optional.of(dir.resolve("images/x.png")), tool.resolve("x.png"));
        // Parent steps, subfolders and even "./x.png" are rejected, as are missing files and names
        // that are not PNGs.
        for (String name : List.of("../x.png", "sub/x.png", "./x.png", "missing.png", "notes.txt")) {
            assertEquals(Optional.empty(), tool.resolve(name), name);
        }
    }
}
