// Stand-in for the game's client main and Fabric Loader: an example host that calls the mod's entrypoints, then
// renders HUD frames, opens the config screen and plays the server on commands read from standard input.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.isxander.yacl3.gui.AbstractWidget;
import dev.isxander.yacl3.gui.YACLScreen;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.lorbevel.bongocube.Bongocube;
import org.lorbevel.bongocube.net.data.BongocubeServerData;
import org.lwjgl.glfw.GLFW;

public final class Main {
    private static final Map<String, Integer> KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "enter",
            GLFW.GLFW_KEY_ENTER, "up", GLFW.GLFW_KEY_UP, "down", GLFW.GLFW_KEY_DOWN, "backspace",
            GLFW.GLFW_KEY_BACKSPACE);
    private static int width = 320;
    private static int height = 240;
    private static YACLScreen screen;

    public static void main(String[] args) throws Exception {
        // --gameDir counts only as the first argument, unlike the game's option parser, which
        // takes it anywhere.
        FabricLoader.getInstance().setGameDir(Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "run"));
        for (ModInitializer initializer : Main.<ModInitializer>entrypoints("main")) {
            initializer.onInitialize();
            System.out.println("called main entrypoint " + initializer.getClass().getName());
        }
        for (ClientModInitializer initializer : Main.<ClientModInitializer>entrypoints("client")) {
            initializer.onInitializeClient();
            System.out.println("called client entrypoint " + initializer.getClass().getName());
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                run(line.trim().split("\\s+"));
            } catch (RuntimeException exception) {
                System.out.println(exception + "\nusage: frame | size W H | config | type N TEXT | key N "
                        + KEYS.keySet() + " | pick ROW | away | click N | save | stats NAME KEYS CLICKS... | datagen | quit");
            }
        }
    }

    private static void run(String[] words) throws IOException, ReflectiveOperationException {
        switch (words[0]) {
            case "frame" -> frame().forEach(System.out::println);
            case "size" -> {
                width = Integer.parseInt(words[1]);
                height = Integer.parseInt(words[2]);
            }
            case "config" -> screen = (YACLScreen) Main.<ModMenuApi>entrypoints("modmenu").get(0)
                    .getModConfigScreenFactory().create(null);
            case "type" -> {
                screen.mouseClicked(inside(words[1]));
                words[2].chars().forEach(character -> widget(words[1]).charTyped((char) character));
            }
            case "key" -> widget(words[1]).keyPressed(new KeyEvent(KEYS.get(words[2])));
            case "pick" -> screen.mouseClicked(new MouseButtonEvent(screen.popup().getDimension().x() + 1,
                    screen.popup().getDimension().y() + 3 + Integer.parseInt(words[1]) * screen.popup().entryHeight()));
            case "away" -> screen.mouseClicked(new MouseButtonEvent(0, 0));
            case "click" -> screen.mouseClicked(inside(words[1]));
            case "save" -> screen.save();
            case "stats" -> {
                Map<String, BongocubeServerData.PlayerStats> players = new LinkedHashMap<>();
                for (int i = 1; i < words.length; i += 3) {
                    players.put(words[i], new BongocubeServerData.PlayerStats(Integer.parseInt(words[i + 1]),
                            Integer.parseInt(words[i + 2])));
                }
                playServer(new BongocubeServerData(players));
                Bongocube.playersStatsData.players.forEach((name, stats) -> System.out.println(name + " "
                        + stats.keyPresses() + "/" + stats.mouseClicks()));
            }
            case "datagen" -> {
                FabricDataGenerator generator = new FabricDataGenerator();
                for (DataGeneratorEntrypoint entrypoint : Main.<DataGeneratorEntrypoint>entrypoints("fabric-datagen")) {
                    entrypoint.onInitializeDataGenerator(generator);
                }
                generator.packs().forEach(pack -> System.out.println("pack, providers: " + pack.providers()));
            }
            default -> throw new IllegalArgumentException(words[0]);
        }
        if (screen != null && !words[0].matches("frame|size|stats|datagen")) {
            for (int i = 0; i < screen.options().size(); i++) {
                System.out.println(i + " " + screen.options().get(i).name().getString() + ": "
                        + screen.options().get(i).controller().formatValue().getString());
            }
            if (screen.popup() != null) {
                screen.popup().visibleRows().forEach(row -> System.out.println("  popup " + row));
            }
        }
    }

    private static AbstractWidget widget(String index) {
        return screen.widgets().get(Integer.parseInt(index));
    }

    private static MouseButtonEvent inside(String index) {
        return new MouseButtonEvent(widget(index).getDimension().x() + 1, widget(index).getDimension().y() + 1);
    }

    // Renders frames, running the client's queued tasks before each, until one draws something or a second passes.
    public static List<String> frame() {
        long end = System.currentTimeMillis() + 1000L;
        GuiGraphics graphics;
        do {
            Minecraft.getInstance().runAllTasks();
            graphics = new GuiGraphics(width, height);
            for (HudElement element : HudElementRegistry.elements()) {
                element.render(graphics, new DeltaTracker() {
                });
            }
        } while (graphics.blits().isEmpty() && System.currentTimeMillis() < end);
        return graphics.blits().isEmpty() ? List.of("nothing drawn") : graphics.blits();
    }

    // Plays the game's server: the payload crosses as bytes, through its type's codec, to its type's receiver.
    @SuppressWarnings("unchecked")
    public static void playServer(CustomPacketPayload payload) {
        StreamCodec<ByteBuf, CustomPacketPayload> codec =
                (StreamCodec<ByteBuf, CustomPacketPayload>) PayloadTypeRegistry.playS2C().codec(payload.type());
        ByteBuf bytes = Unpooled.buffer();
        codec.encode(bytes, payload);
        // The receiver is called at once on the calling thread with an empty context; Fabric runs
        // it on the client thread with a context that gives the client and player.
        CustomPacketPayload received = codec.decode(bytes);
        ((ClientPlayNetworking.PlayPayloadHandler<CustomPacketPayload>) ClientPlayNetworking.receiver(received.type()))
                .receive(received, new ClientPlayNetworking.Context() {
                });
    }

    // Creates the classes that fabric.mod.json names under the key, as Fabric Loader does.
    @SuppressWarnings("unchecked")
    public static <T> List<T> entrypoints(String key) throws IOException, ReflectiveOperationException {
        List<T> instances = new ArrayList<>();
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            JsonArray names = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints")
                    .getAsJsonArray(key);
            // Only plain class names work here; Fabric also accepts method and field references
            // through language adapters and gathers entrypoints from every mod.
            for (JsonElement name : names == null ? new JsonArray() : names) {
                instances.add((T) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return instances;
    }
}
