package caltaro.luxcompanion.client.companion;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Central registry of available companion definitions.
 *
 * <p>Built-in companions are pre-registered; custom companions can be registered as well.
 * Pass {@link #byId} an ID and get back the matching {@link CompanionDefinition}, or the
 * FAIRY fallback if the ID is unknown.
 */
public final class CompanionRegistry {

    /**
     * Insertion order is kept, so all() lists built-ins first in registration order.
     */
    private static final Map<String, CompanionDefinition> BY_ID = new LinkedHashMap<>();

    private CompanionRegistry() {}

    static {
        // Runs on class initialisation, so built-ins exist before any lookup.
        registerBuiltins();
    }

    private static void registerBuiltins() {
        register(CompanionDefinition.FAIRY);
        register(CompanionDefinition.DRONE);
        register(CompanionDefinition.WISP);
        register(CompanionDefinition.SWARM);
        register(CompanionDefinition.LANTERN);
        register(CompanionDefinition.BULB);
        register(CompanionDefinition.BEACON);
    }

    public static void register(CompanionDefinition def) {
        // Replaces any entry with the same id, including a built-in. clearCustom does not restore
        // a replaced built-in.
        BY_ID.put(def.id(), def);
    }

    /** Removes all custom companions. */
    public static void clearCustom() {
        BY_ID.entrySet().removeIf(e -> e.getValue().isCustom());
    }

    /** Returns the definition for the given ID, or FAIRY if not found. */
    public static CompanionDefinition byId(String id) {
        // An unknown or null id yields FAIRY, never null.
        return BY_ID.getOrDefault(id, CompanionDefinition.FAIRY);
    }

    /** Returns the definition registered under the archetype's lower-case name, or FAIRY if not found. */
    public static CompanionDefinition fromArchetype(CompanionArchetype arch) {
        // ROOT locale keeps ids stable under locales with different case rules.
        return byId(arch.name().toLowerCase(Locale.ROOT));
    }

    /** Returns all registered definitions (built-ins and custom ones). */
    public static Collection<CompanionDefinition> all() {
        // This is a read-only live view, so later register or clear calls show through it.
        return Collections.unmodifiableCollection(BY_ID.values());
    }
}
