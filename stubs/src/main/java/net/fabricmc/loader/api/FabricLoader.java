// Stand-in for Fabric Loader's FabricLoader: the game and config folders of the started game.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static FabricLoader instance = new FabricLoader(Path.of(""));
    private final Path gameDir;

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    public static FabricLoader getInstance() { return instance; }

    /** Called by the stand-in loader as it starts a game in the given folder. */
    public static void start(Path gameDir) { instance = new FabricLoader(gameDir); }

    public Path getConfigDir() { return gameDir.resolve("config"); }
}
