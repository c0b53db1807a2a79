// Stand-in for Minecraft's ResourceManager: looks a file up in the packs (top wins), then in the mods' own assets/ on the classpath.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public final class ResourceManager {
    private final List<PackResources> packsTopFirst;

    public ResourceManager(List<PackResources> packsTopFirst) { this.packsTopFirst = packsTopFirst; }

    public Optional<Resource> getResource(ResourceLocation location) {
        // Every pack is asked regardless of namespace; Minecraft only consults packs that list the
        // location's namespace.
        for (PackResources pack : packsTopFirst) {
            IoSupplier<java.io.InputStream> supplier = pack.getResource(PackType.CLIENT_RESOURCES, location);
            if (supplier != null) return Optional.of(new Resource(pack.location().id(), supplier));
        }
        URL url = Thread.currentThread().getContextClassLoader()
                .getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource("mod_resources", url::openStream));
    }

    public List<PackResources> packs() { return packsTopFirst; }
}
