/*
 * Discovers user-made companions in the game directory's luxcompanion/companions folder, registers
 * each valid one in CompanionRegistry, and keeps a CustomCompanionPack per valid folder so the
 * game's resource system can serve its files. init creates the folder, writes the README and
 * copies two sample companions from bundled classpath resources, then runs the first scan. Each
 * reload first clears the registry's custom entries and the shared ACTIVE_PACKS list, then
 * rescans, so both reflect only the latest scan. onAddPackFinders adds, for client resources only,
 * one pack for remotely shared models and one pack per active custom companion, rescanning before
 * it builds them.
 */
package caltaro.luxcompanion.client.loader;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import caltaro.luxcompanion.client.companion.CompanionDefinition;
import caltaro.luxcompanion.client.companion.CompanionRegistry;
import caltaro.luxcompanion.client.companion.MountPoint;
import caltaro.luxcompanion.client.network.RemoteCompanionModelStore;
import caltaro.luxcompanion.client.render.gecko.CompanionModelCache;

/**
 * Loads user-provided companions from {@code <gameDir>/luxcompanion/companions/}.
 *
 * <p>Each subfolder holds one companion laid out like the built-in ones:
 * <pre>
 *   companions/
 *     README.txt                 written if missing - explains the format
 *     sample_glimmer/            floating-mount example (seeded if missing)
 *       companion.json
 *       model/sample_glimmer.geo.json
 *       textures/sample_glimmer.png
 *       textures/sample_glimmer_glowmask.png   (optional)
 *       animations/sample_glimmer.animation.json
 *     sample_back_charm/          back-mount example ("mount": "back")
 * </pre>
 *
 * <p>Set {@code "mount": "back"} in {@code companion.json} to attach the
 * companion to the player's back instead of the default floating placement.
 *
 * <p>Rescanned on every client resource reload via {@link CustomCompanionReloadListener}.
 */
public final class CustomCompanionLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("LuxCompanion/Loader");
    private static final Gson GSON = new Gson();

    /**
     * Resolved once when the class initializes, so the folder location is fixed for the rest of
     * the session.
     */
    private static final Path COMPANIONS_DIR =
            FMLPaths.GAMEDIR.get().resolve("luxcompanion").resolve("companions");

    /**
     * Filled by loadCompanion and emptied at the start of every reload; activePacks hands out this
     * same list rather than a copy.
     */
    private static final List<CustomCompanionPack> ACTIVE_PACKS = new ArrayList<>();

    // Folder names of the bundled example companions seeded into the directory.
    private static final String SAMPLE_FLOATING_ID = "sample_glimmer";
    private static final String SAMPLE_BACK_ID = "sample_back_charm";

    private CustomCompanionLoader() {}

    /** The directory where custom companion subfolders live. */
    public static Path companionsDir() {
        return COMPANIONS_DIR;
    }

    /**
     * Creates the companions directory, seeds the README and sample companions,
     * then performs the initial scan.
     */
    public static void init() {
        try {
            // createDirectories succeeds when the folder already exists; if it throws, seeding is
            // skipped because both calls share this try block.
            Files.createDirectories(COMPANIONS_DIR);
            seedSampleCompanion();
        } catch (IOException e) {
            LOGGER.error("Could not create luxcompanion/companions directory", e);
        }
        // Initial load.
        reload(null);
    }

    /**
     * Scans the companions directory and (re)registers all custom companions.
     * Also called from {@link CustomCompanionReloadListener}.
     */
    public static void reload(ResourceManager ignored) {
        // Clearing before the scan means a folder that was deleted, or that fails validation this
        // time, no longer stays registered from an earlier scan.
        CompanionRegistry.clearCustom();
        ACTIVE_PACKS.clear();

        // The registry and list are already empty here, so a missing folder yields no custom
        // companions, and the cache invalidation below is skipped on this path.
        if (!Files.isDirectory(COMPANIONS_DIR)) {
            return;
        }
        // Files.list keeps a directory handle open, which the try-with-resources closes; only
        // direct children are listed, and the filter drops loose files such as README.txt.
        try (var entries = Files.list(COMPANIONS_DIR)) {
            // loadCompanion catches its own parse and read errors, so one broken folder does not
            // stop the remaining folders from loading.
            entries.filter(Files::isDirectory)
                    .forEach(CustomCompanionLoader::loadCompanion);
        } catch (IOException e) {
            LOGGER.error("Failed to scan luxcompanion/companions directory", e);
        }

        // Force geo/texture cache rebuild so updated files show immediately
        CompanionModelCache.invalidate();
    }

    /** Returns all currently active custom companion packs (used by the pack finder). */
    public static List<CustomCompanionPack> activePacks() {
        // Returns the live list, so its contents change on the next reload.
        return ACTIVE_PACKS;
    }

    /**
     * Only client resource packs get sources here; other pack types return at once with nothing
     * added.
     */
    public static void onAddPackFinders(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;

        event.addRepositorySource(consumer -> {
            // PackSelectionConfig(true, TOP, false) marks the pack as required, placed at the top
            // of the stack so its files take priority, and not fixed in position.
            Pack remotePack = Pack.readMetaAndCreate(
                    new PackLocationInfo("luxcompanion_remote_companion_models",
                            Component.literal("LuxCompanion: Shared Companions"),
                            PackSource.BUILT_IN, Optional.empty()),
                    fixedResources(RemoteCompanionModelStore.PACK),
                    PackType.CLIENT_RESOURCES,
                    new PackSelectionConfig(true, Pack.Position.TOP, false));
            // readMetaAndCreate can return null when it cannot build the pack from its metadata,
            // so a null pack is skipped instead of being handed to the consumer.
            if (remotePack != null) {
                consumer.accept(remotePack);
            }
        });

        event.addRepositorySource(consumer -> {
            reload(null); // rescan first, so a folder added since the last reload is served by this one
            // Iterates the list that the reload just above refilled.
            for (CustomCompanionPack packResources : activePacks()) {
                // Each pack id combines the prefix with the companion id, e.g. "sample_glimmer"
                // gives "luxcompanion_custom_companion_sample_glimmer"; this differs from the
                // "luxcompanion_custom_" id the CustomCompanionPack builds for itself.
                Pack pack = Pack.readMetaAndCreate(
                        new PackLocationInfo("luxcompanion_custom_companion_" + packResources.companionId(),
                                Component.literal("LuxCompanion: " + packResources.companionId()),
                                PackSource.BUILT_IN, Optional.empty()),
                        fixedResources(packResources),
                        PackType.CLIENT_RESOURCES,
                        new PackSelectionConfig(true, Pack.Position.TOP, false));
                if (pack != null) {
                    consumer.accept(pack);
                }
            }
        });
    }

    /**
     * Both open methods return the same already-built instance, so no new resources are opened for
     * each call.
     */
    private static Pack.ResourcesSupplier fixedResources(PackResources resources) {
        return new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo location) {
                return resources;
            }

            @Override
            public PackResources openFull(PackLocationInfo location, Pack.Metadata metadata) {
                return resources;
            }
        };
    }

    // ------------------------------------------------------------------
    private static void loadCompanion(Path companionDir) {
        // The folder is checked for companion.json before the try block, so a folder without one
        // only logs a warning.
        Path definitionFile = companionDir.resolve("companion.json");
        if (!Files.exists(definitionFile)) {
            LOGGER.warn("Companion folder '{}' has no companion.json, skipping",
                    companionDir.getFileName());
            return;
        }

        try (Reader reader = Files.newBufferedReader(definitionFile)) {
            // Malformed JSON throws and reaches the catch below; Gson returns null for an empty
            // file, so the has call throws and the error is logged the same way.
            JsonObject json = GSON.fromJson(reader, JsonObject.class);
            // With no "id" the folder name is used, e.g. folder "my_dragon" gives id "my_dragon";
            // every file path below is built from this id, so an "id" that differs from the folder
            // name requires files named after it.
            String id = json.has("id") ? json.get("id").getAsString() : companionDir.getFileName().toString();
            // The display name falls back to the id when "name" is absent.
            String name = json.has("name") ? json.get("name").getAsString() : id;

            // Optional. Mount point — "back", anything else means floating (default).
            MountPoint mountPoint = json.has("mount") && "back".equalsIgnoreCase(json.get("mount").getAsString())
                    ? MountPoint.BACK : MountPoint.FLOATING;

            // Verify required model files exist
            Path modelFile = companionDir.resolve("model").resolve(id + ".geo.json");
            Path textureFile = companionDir.resolve("textures").resolve(id + ".png");
            Path animationFile = companionDir.resolve("animations").resolve(id + ".animation.json");

            // The files are checked in the order model, texture, animation, and the first missing
            // one ends the load, so each scan reports at most one missing file per folder.
            if (!Files.exists(modelFile)) {
                LOGGER.warn("Custom companion '{}': missing model/{}.geo.json", id, id);
                return;
            }
            if (!Files.exists(textureFile)) {
                LOGGER.warn("Custom companion '{}': missing textures/{}.png", id, id);
                return;
            }
            if (!Files.exists(animationFile)) {
                LOGGER.warn("Custom companion '{}': missing animations/{}.animation.json", id, id);
                return;
            }

            // Emission texture is optional and not checked here

            // Register the definition then a pack to serve the files
            CompanionDefinition def = new CompanionDefinition(id, name, mountPoint);
            // The definition and pack are added only after all three files are confirmed; if
            // register throws, the pack below is never added.
            CompanionRegistry.register(def);
            // The pack records only paths, and files are read when the resource system asks for
            // them.
            ACTIVE_PACKS.add(new CustomCompanionPack(id, companionDir));

            LOGGER.info("Loaded custom companion: '{}' ({}, mount={})", name, id, mountPoint);
        } catch (Exception e) {
            // Catching Exception also covers wrong JSON value types from getAsString, not just IO
            // failures.
            LOGGER.error("Failed to load custom companion from '{}'", companionDir, e);
        }
    }

    // ------------------------------------------------------------------
    // Sample companions seeded when missing — one floating, one back-mounted.
    // Each gives a complete, working example of the expected folder layout
    // so players can copy any of them as a template.

    private static void seedSampleCompanion() {
        // The README is written only when absent, so a user's edits to it survive restarts.
        Path readme = COMPANIONS_DIR.resolve("README.txt");
        try {
            if (!Files.exists(readme)) {
                Files.writeString(readme, """
                        LuxCompanion — custom companions
                        =================================

                        Drop a folder in here for each custom companion you want to add. Each one
                        needs this layout (id = the folder's name, used in every filename below):

                          my_dragon/
                            companion.json          { "id": "my_dragon", "name": "My Dragon" }
                            model/
                              my_dragon.geo.json
                            textures/
                              my_dragon.png
                              my_dragon_glowmask.png   (optional — glowing parts)
                            animations/
                              my_dragon.animation.json   must define "animation.luxcompanion.my_dragon.idle"

                        By default a companion floats near your shoulder. Add "mount": "back" to
                        companion.json to rigidly attach it to your back instead (like the built-in
                        Lantern) — it then inherits your own movement rather than floating freely.

                        Jiggle physics: name a bone so it ends with "_physics" (e.g. "handle_physics")
                        and that bone — plus everything parented under it — sways with secondary motion
                        as you move, start, stop, and turn. Put the bone's pivot where it should swing
                        from (the top, for a hanging piece). Only back/head-mounted companions swing.

                        Two complete working examples sit next to this file — open their files to see
                        the format, then duplicate a folder and rename everything to build your own:
                          sample_glimmer/      a normal floating companion
                          sample_back_charm/   "mount": "back" in action

                        Restart the game (or run /reload) after adding or editing a companion, then
                        pick it from the Companion Workbench (press O).
                        """);
            }
        } catch (IOException e) {
            // A README failure is logged only, and the samples below are still seeded.
            LOGGER.error("Failed to write companions README", e);
        }
        // Bundled classpath folders are named differently from their target ids, e.g. resources
        // under /sample_companion/ are copied into companions/sample_glimmer/.
        seedSample("sample_companion", SAMPLE_FLOATING_ID);
        seedSample("sample_companion_back", SAMPLE_BACK_ID);
    }

    /** Copies one bundled example companion's files into the companions dir, once. */
    private static void seedSample(String classpathFolder, String id) {
        Path dir = COMPANIONS_DIR.resolve(id);
        if (Files.exists(dir)) return; // user already has it (or edited it) - hands off
        try {
            // The subfolders are created first because Files.copy does not create missing parent
            // folders.
            Files.createDirectories(dir.resolve("model"));
            Files.createDirectories(dir.resolve("textures"));
            Files.createDirectories(dir.resolve("animations"));

            copySampleResource(classpathFolder, "companion.json", dir.resolve("companion.json"));
            copySampleResource(classpathFolder, "model/" + id + ".geo.json",
                    dir.resolve("model").resolve(id + ".geo.json"));
            copySampleResource(classpathFolder, "textures/" + id + ".png",
                    dir.resolve("textures").resolve(id + ".png"));
            // The glowmask is attempted for every sample; if the bundled file is absent,
            // copySampleResource warns and skips it.
            copySampleResource(classpathFolder, "textures/" + id + "_glowmask.png",
                    dir.resolve("textures").resolve(id + "_glowmask.png"));
            copySampleResource(classpathFolder, "animations/" + id + ".animation.json",
                    dir.resolve("animations").resolve(id + ".animation.json"));
            // Logged even when some bundled files were missing, since copySampleResource only
            // warns for those.
            LOGGER.info("Seeded sample custom companion '{}' — edit or delete its folder freely", id);
        } catch (IOException e) {
            // An IOException partway leaves the folder in place, so the exists check above skips
            // this sample on later starts.
            LOGGER.error("Failed to seed sample custom companion '{}'", id, e);
        }
    }

    private static void copySampleResource(String classpathFolder, String relativePath, Path target) throws IOException {
        // The leading slash makes the lookup start at the classpath root instead of this class's
        // package, e.g. "/sample_companion/model/sample_glimmer.geo.json".
        String resourcePath = "/" + classpathFolder + "/" + relativePath;
        try (InputStream in = CustomCompanionLoader.class.getResourceAsStream(resourcePath)) {
            if (in == null) {
                LOGGER.warn("Missing bundled sample resource '{}'", resourcePath);
                return;
            }
            // REPLACE_EXISTING overwrites a file already at the target path.
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
