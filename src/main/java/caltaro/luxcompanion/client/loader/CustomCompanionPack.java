/*
 * Serves one custom companion folder as a client resource pack in the luxcompanion namespace. The
 * constructor maps fixed virtual asset paths to the folder's model, texture, optional glowmask and
 * animation files. getResource and listResources consult that map and recheck each file's
 * existence on every request, returning suppliers that open a stream only when called. Pack
 * metadata is built in code, so the folder needs no pack.mcmeta, and no root resources are served.
 */
package caltaro.luxcompanion.client.loader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.SharedConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * A lightweight {@link PackResources} implementation that serves the files
 * of a single custom companion directly from its on-disk folder.
 *
 * <p>Assets are exposed under these virtual paths:
 *
 * <pre>
 *   assets/luxcompanion/geo/&lt;id&gt;.geo.json
 *   assets/luxcompanion/textures/companion/&lt;id&gt;.png
 *   assets/luxcompanion/textures/companion/&lt;id&gt;_glowmask.png  (optional)
 *   assets/luxcompanion/animations/&lt;id&gt;.animation.json
 * </pre>
 */
public class CustomCompanionPack extends AbstractPackResources {

    private final String id;
    private final Path root;

    /** Map from virtual resource path to on-disk file. */
    private final Map<String, Path> virtualToReal;

    public String companionId() {
        return id;
    }

    /** Package-private — only {@link CustomCompanionLoader} constructs packs. */
    CustomCompanionPack(String id, Path companionDir) {
        // This location id, "luxcompanion_custom_" plus the id, is separate from the id the
        // loader's pack finder gives the wrapping Pack.
        super(new PackLocationInfo("luxcompanion_custom_" + id,
                Component.literal("LuxCompanion: " + id),
                PackSource.DEFAULT,
                Optional.empty()));
        this.id = id;
        this.root = companionDir;

        // Keys are full "assets/<namespace>/<path>" strings so getResource can rebuild a key
        // straight from a ResourceLocation.
        Map<String, Path> map = new HashMap<>();
        map.put("assets/luxcompanion/geo/" + id + ".geo.json",
                companionDir.resolve("model").resolve(id + ".geo.json"));
        map.put("assets/luxcompanion/textures/companion/" + id + ".png",
                companionDir.resolve("textures").resolve(id + ".png"));
        // Whether the glowmask is included is decided once, here; a glowmask added later is served
        // only after a reload builds a new pack.
        Path glowmaskDisk = companionDir.resolve("textures").resolve(id + "_glowmask.png");
        try {
            // The size check leaves out an empty glowmask file, and an IOException from size
            // simply leaves the glowmask out.
            if (Files.exists(glowmaskDisk) && Files.size(glowmaskDisk) > 0) {
                map.put("assets/luxcompanion/textures/companion/" + id + "_glowmask.png",
                        glowmaskDisk);
            }
        } catch (IOException ignored) {
        }
        map.put("assets/luxcompanion/animations/" + id + ".animation.json",
                companionDir.resolve("animations").resolve(id + ".animation.json"));
        // Wrapping makes the mapping fixed after construction.
        this.virtualToReal = Collections.unmodifiableMap(map);
    }

    // ------------------------------------------------------------------
    // PackResources implementation
    // ------------------------------------------------------------------

    @Nullable
    @Override
    public IoSupplier<InputStream> getRootResource(String... paths) {
        // Returning null means the pack offers no root-level files.
        return null;
    }

    @Nullable
    @Override
    public IoSupplier<InputStream> getResource(PackType type, ResourceLocation location) {
        if (type != PackType.CLIENT_RESOURCES) return null;
        // E.g. luxcompanion:geo/sample_glimmer.geo.json becomes
        // "assets/luxcompanion/geo/sample_glimmer.geo.json", matching a map key.
        String virtualPath = "assets/" + location.getNamespace() + "/" + location.getPath();
        Path real = virtualToReal.get(virtualPath);
        // Existence is rechecked at request time, so a file deleted since construction yields null
        // instead of a supplier that fails on open.
        if (real != null && Files.exists(real)) {
            return () -> Files.newInputStream(real);
        }
        return null;
    }

    @Override
    public void listResources(PackType type, String namespace, String prefix,
                               PackResources.ResourceOutput output) {
        if (type != PackType.CLIENT_RESOURCES) return;
        if (!"luxcompanion".equals(namespace)) return;
        // E.g. prefix "textures/companion" matches both the texture and the glowmask entries.
        String assetPrefix = "assets/luxcompanion/" + prefix;
        for (Map.Entry<String, Path> entry : virtualToReal.entrySet()) {
            if (!entry.getKey().startsWith(assetPrefix)) continue;
            if (!Files.exists(entry.getValue())) continue;
            // Strips the 20-character "assets/luxcompanion/" part, e.g. leaving
            // "geo/sample_glimmer.geo.json" as the location path.
            String relativePath = entry.getKey().substring("assets/luxcompanion/".length());
            output.accept(ResourceLocation.fromNamespaceAndPath("luxcompanion", relativePath),
                    () -> Files.newInputStream(entry.getValue()));
        }
    }

    @Override
    public Set<String> getNamespaces(PackType type) {
        // Client resources report only the luxcompanion namespace; every other pack type gets an
        // empty set.
        return type == PackType.CLIENT_RESOURCES
                ? Set.of("luxcompanion")
                : Set.of();
    }

    @Nullable
    @Override
    public <T> T getMetadataSection(MetadataSectionSerializer<T> deserializer) {
        // Only the pack section is built, using the current client pack format so the pack reads
        // as compatible; every other section returns null.
        if (deserializer == PackMetadataSection.TYPE) {
            return (T) new PackMetadataSection(
                    Component.literal("LuxCompanion custom companion: " + id),
                    SharedConstants.getCurrentVersion().getPackVersion(PackType.CLIENT_RESOURCES),
                    Optional.empty());
        }
        return null;
    }

    @Override
    public void close() {
        // No open file handles to release — all reads are on-demand.
    }
}
