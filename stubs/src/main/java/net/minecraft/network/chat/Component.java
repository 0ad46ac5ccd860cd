// Stand-in for Minecraft's Component.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class Component {
    private static final JsonObject LANGUAGE = readLanguage();
    private final String text;
    private final boolean translated;

    private Component(String text, boolean translated) {
        this.text = text;
        this.translated = translated;
    }

    public static Component literal(String text) {
        return new Component(text, false);
    }

    public static Component translatable(String key) {
        return new Component(key, true);
    }

    public String getString() {
        return this.translated && LANGUAGE.has(this.text) ? LANGUAGE.get(this.text).getAsString() : this.text;
    }

    /**
     * Reads only this mod's en_us.json, once; the game merges every loaded pack's file for the
     * chosen language.
     */
    private static JsonObject readLanguage() {
        try (Reader reader = new InputStreamReader(
                Component.class.getResourceAsStream("/assets/bongocube/lang/en_us.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
