package caltaro.luxcompanion.client.render.gecko;

import java.util.HashMap;
import java.util.Map;

import caltaro.luxcompanion.client.companion.CompanionDefinition;
import caltaro.luxcompanion.client.companion.CompanionRegistry;

/**
 * Process-global cache of one {@link CompanionEntity} and one
 * {@link CompanionGeoRenderer} per companion definition. Seeded lazily on the
 * first call to {@link #entity} or {@link #renderer}, and re-seeded on the
 * next access after {@link #invalidate()}.
 *
 * <p>Sharing the entity instance between the local player and observers is
 * fine because the renderer copies tint + physics flag into the entity
 * before each render call.
 */
public final class CompanionModelCache {

    private static final Map<String, CompanionEntity> ENTITIES = new HashMap<>();
    private static final Map<String, CompanionGeoRenderer> RENDERERS = new HashMap<>();
    private static boolean initialised = false;

    private CompanionModelCache() {}

    /**
     * Seed the cache for every definition in the registry. Optional — the
     * lazy getters auto-init.
     */
    public static void init() {
        // Re-seeding discards the old entities and renderers, including their tick counts and
        // animation state.
        ENTITIES.clear();
        RENDERERS.clear();
        for (CompanionDefinition def : CompanionRegistry.all()) {
            ENTITIES.put(def.id(), new CompanionEntity(def));
            RENDERERS.put(def.id(), new CompanionGeoRenderer());
        }
        initialised = true;
    }

    public static CompanionEntity entity(CompanionDefinition def) {
        if (!initialised) init();
        // Definitions not in the registry, such as ones built for remote models, are added on
        // first use and kept until the next init.
        return ENTITIES.computeIfAbsent(def.id(), id -> new CompanionEntity(def));
    }

    public static CompanionGeoRenderer renderer(CompanionDefinition def) {
        if (!initialised) init();
        return RENDERERS.computeIfAbsent(def.id(), id -> new CompanionGeoRenderer());
    }

    /** Marks the cache for re-seeding on the next access. */
    public static void invalidate() {
        // Nothing is cleared yet, and tickAll pauses until the next getter call re-seeds.
        initialised = false;
    }

    /** Advances the animation tick of every cached entity. */
    public static void tickAll() {
        // Does nothing before the first seeding.
        if (!initialised) return;
        for (CompanionEntity entity : ENTITIES.values()) {
            entity.advanceTick();
        }
    }
}
