// Stand-in for FML's FMLPaths: the game and config folders of the started game.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String relative;
    private Path absolute;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Called by the stand-in loader as it starts a game in the given folder. */
    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths path : values()) path.absolute = gameDir.resolve(path.relative);
    }

    public Path get() { return absolute == null ? Path.of(relative) : absolute; }
}
