// Stand-in for Minecraft's Pack: a pack found by a repository source, with its metadata and selection.
package net.minecraft.server.packs.repository;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;

public final class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;

    private Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata, PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
    }

    /** Reads the pack's metadata section; a pack without one gives null. */
    public static Pack readMetaAndCreate(PackLocationInfo location, ResourcesSupplier resources, PackType type,
                                         PackSelectionConfig selectionConfig) {
        // The type argument is ignored and no compatibility with the game's pack format is worked
        // out, and the primary resources opened here are never closed, whereas Minecraft closes
        // them after reading the metadata.
        PackMetadataSection section = resources.openPrimary(location).getMetadataSection(PackMetadataSection.TYPE);
        if (section == null) return null;
        return new Pack(location, resources, new Metadata(section.description(), section.packFormat()), selectionConfig);
    }

    public PackLocationInfo location() { return location; }

    public PackSelectionConfig selectionConfig() { return selectionConfig; }

    public PackResources open() { return resources.openFull(location, metadata); }

    public enum Position { TOP, BOTTOM }

    public record Metadata(Component description, int packFormat) {}

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }
}
