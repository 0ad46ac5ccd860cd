// Stand-in for Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of("run");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return this.gameDir;
    }

    public Path getConfigDir() {
        return this.gameDir.resolve("config");
    }

    /**
     * Fabric's public API has no such setter.
     */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }
}
