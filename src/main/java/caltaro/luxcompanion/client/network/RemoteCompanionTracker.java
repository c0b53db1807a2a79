/*
 * Holds the latest cosmetic state of each other player, keyed by UUID, in a concurrent map. put
 * overwrites any earlier state, and get returns null for a player who has no entry. view returns a
 * read-only live view, so callers see later changes but cannot modify the map.
 */
package caltaro.luxcompanion.client.network;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import caltaro.luxcompanion.client.companion.CompanionArchetype;

public final class RemoteCompanionTracker {
    private RemoteCompanionTracker() {}

    private static final Map<UUID, RemoteCompanionState> STATES = new ConcurrentHashMap<>();

    public static void put(UUID uuid, CompanionArchetype archetype, int hexColor, boolean active) {
        STATES.put(uuid, new RemoteCompanionState(archetype, hexColor, active));
    }

    public static RemoteCompanionState get(UUID uuid) {
        return STATES.get(uuid);
    }

    public static void remove(UUID uuid) {
        STATES.remove(uuid);
    }

    public static void clear() {
        STATES.clear();
    }

    public static Map<UUID, RemoteCompanionState> view() {
        return Collections.unmodifiableMap(STATES);
    }
}
