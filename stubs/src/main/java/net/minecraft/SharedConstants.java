// Stand-in for Minecraft's SharedConstants: the game version's pack formats (1.21.1).
package net.minecraft;

import net.minecraft.server.packs.PackType;

public final class SharedConstants {
    private SharedConstants() {}

    public static Version getCurrentVersion() { return new Version(); }

    public static final class Version {
        public int getPackVersion(PackType type) { return type == PackType.CLIENT_RESOURCES ? 34 : 48; }
    }
}
