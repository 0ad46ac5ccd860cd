/*
 * Runs the mod's real entrypoints against the harness. The first test sends two stat packets and
 * checks that they merge into the shared map by name, keeping first-arrival order. The second
 * checks that the data generator entrypoint sets up exactly one pack that has no providers.
 */
package org.lorbevel.bongocube;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lorbevel.bongocube.net.data.BongocubeServerData;
import org.lorbevel.bongocube.net.data.BongocubeServerData.PlayerStats;

class BongocubeTest {
    @Test
    void keepsThePlayersStatsThatTheServerSendsInOrder(@TempDir Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        // The main entrypoint runs before the client one, as it would in the game.
        Main.<ModInitializer>entrypoints("main").forEach(ModInitializer::onInitialize);
        Main.<ClientModInitializer>entrypoints("client").forEach(ClientModInitializer::onInitializeClient);

        Map<String, PlayerStats> players = new LinkedHashMap<>();
        players.put("Notch", new PlayerStats(1, 0));
        players.put("Alex", new PlayerStats(3, 4));
        Main.playServer(new BongocubeServerData(players));
        players.clear();
        players.put("Alex", new PlayerStats(5, 2));
        players.put("Zoe", new PlayerStats(0, 9));
        Main.playServer(new BongocubeServerData(players));
        // Notch appears only in the first packet and keeps his place and stats. Alex keeps second
        // place, but his (3,4) is replaced by (5,2). Zoe is new, so she is appended last.
        assertEquals("{Notch=PlayerStats[keyPresses=1, mouseClicks=0], Alex=PlayerStats[keyPresses=5, mouseClicks=2], "
                + "Zoe=PlayerStats[keyPresses=0, mouseClicks=9]}", Bongocube.playersStatsData.players.toString());
    }

    @Test
    void dataGeneratorCreatesOneEmptyPack() throws Exception {
        FabricDataGenerator generator = new FabricDataGenerator();
        for (DataGeneratorEntrypoint entrypoint : Main.<DataGeneratorEntrypoint>entrypoints("fabric-datagen")) {
            entrypoint.onInitializeDataGenerator(generator);
        }
        // Exactly one pack must be created, and it must contain no providers.
        assertEquals(1, generator.packs().size());
        assertEquals(List.of(), generator.packs().get(0).providers());
    }
}
