// Stand-in for Minecraft's Resource: one found file and the pack it came from.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public record Resource(String sourcePackId, IoSupplier<InputStream> streamSupplier) {
    public InputStream open() throws IOException { return streamSupplier.get(); }
}
