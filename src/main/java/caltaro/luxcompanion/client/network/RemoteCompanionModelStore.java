/*
 * Keeps other players' shared companion models in memory and serves them to the client resource
 * system through a virtual resource pack. Uploads are checked first (the JSON must parse and the
 * PNGs must decode) and are then stored per player UUID. Each change arms a countdown, and
 * repeated calls to tick run it down before one resource reload is triggered. The nested pack
 * answers lookups and listings in the luxcompanion namespace. It builds paths from resourceId and
 * matches them against the map, so a reload picks up whatever the map holds at that time.
 */
package caltaro.luxcompanion.client.network;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.AbstractPackResources;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionSerializer;
import net.minecraft.server.packs.metadata.pack.PackMetadataSection;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

import caltaro.luxcompanion.LuxCompanion;

public final class RemoteCompanionModelStore {
    /**
     * New changes reset the countdown to this value, so a burst of uploads only leads to one
     * reload.
     */
    private static final int RELOAD_DEBOUNCE_TICKS = 10;

    private RemoteCompanionModelStore() {}

    /**
     * The emission and animation arrays may be null or empty, and the pack then treats those files
     * as absent.
     */
    public record Entry(String companionId, byte[] modelJson, byte[] texture, byte[] emissionTexture, byte[] animationJson) {}

    /**
     * The stem is the UUID with its dashes removed, prefixed by remote_. The pack matches every
     * asset path against this stem.
     */
    public static String resourceId(UUID uuid) {
        return "remote_" + uuid.toString().replace("-", "");
    }

    /**
     * A concurrent map, so the pack can iterate over it while entries are added or removed.
     */
    private static final Map<UUID, Entry> MODELS = new ConcurrentHashMap<>();

    /**
     * Set to -1 when idle. A positive value counts down on each tick call, and at 0 the next call
     * reloads.
     */
    private static volatile int dirtyCountdown = -1;

    public static boolean has(UUID uuid) {
        return MODELS.containsKey(uuid);
    }

    public static void store(UUID uuid, String companionId, byte[] modelJson, byte[] texture, byte[] emissionTexture, byte[] animationJson) {
        // The model JSON and base texture are required: if either fails to
        // decode, the whole upload is dropped. The emissive mask is optional,
        // so a broken one is stripped rather than rejecting the entire upload.
        if (!looksLikeJson(modelJson)) {
            LuxCompanion.LOGGER.warn("Rejected shared companion model from {}: model JSON didn't parse", uuid);
            return;
        }
        if (!looksLikePng(texture)) {
            LuxCompanion.LOGGER.warn("Rejected shared companion model from {}: texture failed to decode", uuid);
            return;
        }
        if (emissionTexture != null && emissionTexture.length > 0 && !looksLikePng(emissionTexture)) {
            // Drop just the mask itself, keep everything else.
            LuxCompanion.LOGGER.warn("Shared companion model from {} has an invalid emissive texture, dropping just that layer", uuid);
            emissionTexture = new byte[0];
        }
        // Replaces any earlier model from the same player; the animation bytes are kept as given.
        MODELS.put(uuid, new Entry(companionId, modelJson, texture, emissionTexture, animationJson));
        markDirty();
    }

    public static void clear(UUID uuid) {
        // markDirty only runs when an entry was actually removed, so clearing an unknown player
        // never causes a reload.
        if (MODELS.remove(uuid) != null) {
            markDirty();
        }
    }

    public static void clearAll() {
        // An already empty map skips markDirty, so no reload is scheduled for nothing.
        if (!MODELS.isEmpty()) {
            MODELS.clear();
            markDirty();
        }
    }

    private static void markDirty() {
        // A resource reload is expensive, so changes arriving in quick
        // succession are collapsed into a single reload.
        dirtyCountdown = RELOAD_DEBOUNCE_TICKS;
    }

    /**
     * Checks syntax only: any text that parses as JSON in UTF-8 passes, whatever its structure.
     */
    private static boolean looksLikeJson(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return false;
        try {
            JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The image is fully decoded to test it, and try-with-resources closes it at once so its
     * native memory is freed; any decode error returns false.
     */
    private static boolean looksLikePng(byte[] bytes) {
        if (bytes == null || bytes.length == 0) return false;
        try (NativeImage ignored = NativeImage.read(new ByteArrayInputStream(bytes))) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Worked example: markDirty sets 10, ten calls count down to 0, and the eleventh call resets
     * the countdown to -1 and reloads. Resetting first means a change that arrives after the
     * reload starts will arm a new countdown.
     */
    public static void tick(Minecraft client) {
        if (dirtyCountdown < 0) return;
        if (dirtyCountdown == 0) {
            dirtyCountdown = -1;
            LuxCompanion.LOGGER.info("Reloading resources to pick up {} shared companion model(s)", MODELS.size());
            client.reloadResourcePacks();
        } else {
            dirtyCountdown--;
        }
    }

    public static void registerPack() {
    }

    /** Virtual pack resources entry exposed at {@code geo/remote_<uuid>.geo.json} / {@code textures/companion/remote_<uuid>.png} from in-memory bytes. */
    public static final RemoteCompanionModelPack PACK = new RemoteCompanionModelPack();

    /**
     * A read-only view over MODELS. It holds no data of its own and reads the shared map on every
     * call.
     */
    static final class RemoteCompanionModelPack extends AbstractPackResources {
        RemoteCompanionModelPack() {
            super(new PackLocationInfo(
                    "luxcompanion_remote_companions",
                    Component.literal("LuxCompanion: Shared Companions"),
                    PackSource.DEFAULT,
                    Optional.empty()
            ));
        }

        @Override
        public @Nullable IoSupplier<InputStream> getRootResource(String... paths) {
            return null;  // No pack.mcmeta at the root; metadata is synthesized via getMetadataSection.
        }

        @Override
        public @Nullable IoSupplier<InputStream> getResource(PackType type, ResourceLocation location) {
            // Requests outside client resources or the luxcompanion namespace get null, leaving
            // them to other packs.
            if (type != PackType.CLIENT_RESOURCES || !"luxcompanion".equals(location.getNamespace())) {
                return null;
            }
            String path = location.getPath();
            // A linear scan that compares the path with each player's four asset paths. For
            // example, geo/remote_<stem>.geo.json returns that player's model JSON.
            for (Map.Entry<UUID, Entry> e : MODELS.entrySet()) {
                String id = resourceId(e.getKey());
                Entry entry = e.getValue();
                if (path.equals("geo/" + id + ".geo.json")) {
                    return supplierFor(entry.modelJson());
                }
                if (path.equals("textures/companion/" + id + ".png")) {
                    return supplierFor(entry.texture());
                }
                // A null or empty glowmask or animation returns null, so the file appears missing
                // rather than empty.
                if (path.equals("textures/companion/" + id + "_glowmask.png")) {
                    return entry.emissionTexture() != null && entry.emissionTexture().length > 0
                            ? supplierFor(entry.emissionTexture()) : null;
                }
                if (path.equals("animations/" + id + ".animation.json")) {
                    return entry.animationJson() != null && entry.animationJson().length > 0
                            ? supplierFor(entry.animationJson()) : null;
                }
            }
            return null;
        }

        @Override
        public void listResources(PackType type, String namespace, String prefix, ResourceOutput output) {
            if (type != PackType.CLIENT_RESOURCES || !"luxcompanion".equals(namespace)) {
                return;
            }
            // Offers every stored asset that has bytes and lies under the prefix, using the same
            // paths getResource answers, so listings and lookups agree.
            for (Map.Entry<UUID, Entry> e : MODELS.entrySet()) {
                String id = resourceId(e.getKey());
                Entry entry = e.getValue();
                offerIfPresent(output, prefix, "geo/" + id + ".geo.json", entry.modelJson());
                offerIfPresent(output, prefix, "textures/companion/" + id + ".png", entry.texture());
                offerIfPresent(output, prefix, "textures/companion/" + id + "_glowmask.png", entry.emissionTexture());
                offerIfPresent(output, prefix, "animations/" + id + ".animation.json", entry.animationJson());
            }
        }

        /** Registers a remote pack asset only if it has bytes and matches the query prefix. */
        private static void offerIfPresent(ResourceOutput output, String prefix, String relativePath, byte[] bytes) {
            // startsWith is a plain string test: the prefix textures matches both PNG paths, but
            // not the geo or animation paths.
            if (bytes != null && bytes.length > 0 && relativePath.startsWith(prefix)) {
                output.accept(ResourceLocation.fromNamespaceAndPath("luxcompanion", relativePath), supplierFor(bytes));
            }
        }

        private static IoSupplier<InputStream> supplierFor(byte[] bytes) {
            // Each open creates a fresh stream over the same array, so a resource can be read any
            // number of times.
            return () -> new ByteArrayInputStream(bytes);
        }

        @Override
        public Set<String> getNamespaces(PackType type) {
            return type == PackType.CLIENT_RESOURCES ? Set.of("luxcompanion") : Set.of();
        }

        @Override
        @SuppressWarnings("unchecked")
        public @Nullable <T> T getMetadataSection(MetadataSectionSerializer<T> deserializer) {
            // Stands in for the root pack.mcmeta, using the running game's client pack format.
            // Every other metadata section is reported as absent.
            if (deserializer == PackMetadataSection.TYPE) {
                return (T) new PackMetadataSection(
                        Component.literal("LuxCompanion: Shared Companions"),
                        SharedConstants.getCurrentVersion().getPackVersion(PackType.CLIENT_RESOURCES),
                        Optional.empty()
                );
            }
            return null;
        }

        @Override
        public void close() {
            // Nothing held: all bytes live in the static MODELS map.
        }
    }
}
