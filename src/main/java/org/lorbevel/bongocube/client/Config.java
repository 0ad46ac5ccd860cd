/*
 * Holds the client settings as one static instance that Gson reads from and writes to a
 * pretty-printed JSON file in the config folder. It also builds the YACL settings screen. The
 * screen's option getters and setters read the static instance field at each call, so they follow
 * the object that load() installs. Saving from the screen writes the file and then makes the HUD
 * renderer decode its image again.
 */
package org.lorbevel.bongocube.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.EnumControllerBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.lorbevel.bongocube.Bongocube;
import org.lorbevel.bongocube.client.utils.ImagesTool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client settings, kept in bongocube.json in the config folder.
 */
public final class Config {
    private static final Logger LOGGER = LoggerFactory.getLogger("Bongocube");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults so get() never returns null before load(). Because load() swaps in a new
     * object, a caller that keeps the returned reference across a load sees stale values.
     */
    private static Config instance = new Config();

    /**
     * A file name in the custom images folder; blank means none is selected.
     */
    public String customImage = "";
    /**
     * A field missing from the file keeps its default, because Gson builds Config through its
     * no-argument constructor before it fills in the fields. An enum name that Gson does not
     * recognise reads as null, and the renderer treats a null position as bottom left.
     */
    public ChibiPosition chibiPosition = ChibiPosition.BOTTOM_LEFT;
    public CustomImageScaling customImageScaling = CustomImageScaling.SMOOTH;

    public static Config get() {
        return instance;
    }

    /**
     * A missing or unreadable file gives the defaults.
     */
    public static void load() {
        Path path = path();
        // The instance is reset before reading, so a missing or broken file leaves defaults rather
        // than the previous values.
        instance = new Config();
        if (Files.notExists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path)) {
            Config loaded = GSON.fromJson(reader, Config.class);
            // Gson returns null for an empty file, so that case also keeps the defaults.
            if (loaded != null) {
                instance = loaded;
            }
        } catch (IOException | JsonParseException exception) {
            LOGGER.error("[Config] Failed to load {}", path, exception);
        }
    }

    public static void save() {
        Path path = path();
        try {
            // Creating the folder first lets the first save succeed when the config folder does
            // not exist yet. On failure the error is only logged, and the settings stay in memory.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(instance));
        } catch (IOException exception) {
            LOGGER.error("[Config] Failed to save {}", path, exception);
        }
    }

    public static Screen createScreen(Screen parent) {
        // The images are listed each time the screen opens, so newly added files show up.
        List<String> images = new ImagesTool().scan().stream()
                .map(image -> image.getFileName().toString())
                .toList();

        // The options write straight into the instance fields. The save callback needs
        // BongocubeClient.customImageRenderer, which onInitializeClient sets.
        return YetAnotherConfigLib.createBuilder()
                .title(Component.translatable("config.bongocube.title"))
                .category(ConfigCategory.createBuilder()
                        .name(Component.translatable("config.bongocube.category.general"))
                        .option(Option.<String>createBuilder()
                                .name(Component.translatable("config.bongocube.option.custom_image"))
                                .binding("", () -> instance.customImage, value -> instance.customImage = value)
                                .customController(option -> new ImageDropdownController(option, images))
                                .build())
                        .option(Option.<ChibiPosition>createBuilder()
                                .name(Component.translatable("config.bongocube.option.chibi_position"))
                                .binding(ChibiPosition.BOTTOM_LEFT, () -> instance.chibiPosition,
                                        value -> instance.chibiPosition = value)
                                .controller(option -> EnumControllerBuilder.create(option).enumClass(ChibiPosition.class))
                                .build())
                        .option(Option.<CustomImageScaling>createBuilder()
                                .name(Component.translatable("config.bongocube.option.custom_image_scaling"))
                                .binding(CustomImageScaling.SMOOTH, () -> instance.customImageScaling,
                                        value -> instance.customImageScaling = value)
                                .controller(option -> EnumControllerBuilder.create(option)
                                        .enumClass(CustomImageScaling.class))
                                .build())
                        .build())
                .save(() -> {
                    save();
                    // This forces a fresh decode, so a changed scaling or a file replaced under
                    // the same name is picked up.
                    BongocubeClient.customImageRenderer.reload();
                })
                .build()
                .generateScreen(parent);
    }

    /**
     * The file name is the mod id plus ".json", directly in Fabric's config folder.
     */
    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(Bongocube.MOD_ID + ".json");
    }

    /**
     * Saved files store these constants by name, so renaming a constant makes older files read it
     * as null.
     */
    public enum ChibiPosition {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    public enum CustomImageScaling {
        SMOOTH, PIXEL_PERFECT
    }
}
