// Stand-in for NeoForge's FMLPaths: the game dir and its config dir, set by the host before mods load.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private static Path gameDir = Path.of(".");

    public static void loadAbsolutePaths(Path rootPath) { gameDir = rootPath.toAbsolutePath().normalize(); }

    public Path get() { return this == GAMEDIR ? gameDir : gameDir.resolve("config"); }
}
