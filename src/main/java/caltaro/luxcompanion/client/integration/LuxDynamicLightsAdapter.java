/*
 * Feeds companion lights into LambDynamicLights: one behavior for the local companion and one per
 * remote player's companion, registered with that mod's behavior manager. tick is the entry point:
 * it drops remote state when the client level changes, fetches the manager by reflection once a
 * level exists, then refreshes the local light and reconciles remote behaviors against the remote
 * companion tracker. Each behavior exposes a position and luminance that the manager samples
 * through lightAtPos, getBoundingBox and hasChanged, and isRemoved tells it when to drop one.
 */
package caltaro.luxcompanion.client.integration;

import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehavior;
import dev.lambdaurora.lambdynlights.api.behavior.DynamicLightBehaviorManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.NotNull;
import org.joml.Vector3d;

import caltaro.luxcompanion.LuxCompanion;
import caltaro.luxcompanion.client.companion.CompanionArchetype;
import caltaro.luxcompanion.client.companion.CompanionController;
import caltaro.luxcompanion.client.companion.CompanionPhysicsController;
import caltaro.luxcompanion.client.companion.CompanionRigResolver;
import caltaro.luxcompanion.client.companion.CompanionState;
import caltaro.luxcompanion.client.network.RemoteCompanionState;
import caltaro.luxcompanion.client.network.RemoteCompanionTracker;

public final class LuxDynamicLightsAdapter {
    /**
     * Fixed brightness for every remote companion light, the top of the 0–15 light scale.
     */
    private static final int LUMINANCE = 15;

    private final CompanionController companionController;
    private final CompanionPhysicsController physicsController;
    private final CompanionRigResolver rigResolver;
    private final LocalCompanionLightBehavior localBehavior;
    /**
     * Keyed by player UUID; an entry may hold a behavior already marked removed until that player
     * is active again or leaves the tracker.
     */
    private final Map<UUID, RemoteCompanionLightBehavior> remoteBehaviors = new HashMap<>();
    private DynamicLightBehaviorManager behaviorManager;
    /**
     * The level seen on the previous tick, compared by identity to detect world changes and
     * disconnects.
     */
    private ClientLevel lastLevel;

    public LuxDynamicLightsAdapter(CompanionController companionController,
                                   CompanionPhysicsController physicsController,
                                   CompanionRigResolver rigResolver) {
        this.companionController = companionController;
        this.physicsController = physicsController;
        this.rigResolver = rigResolver;
        this.localBehavior = new LocalCompanionLightBehavior(companionController, physicsController, rigResolver);
    }

    public void tick(Minecraft client) {
        // A new level, or null after leaving one, resets the manager and the remote behaviors so
        // both are rebuilt below.
        if (client.level != lastLevel) {
            lastLevel = client.level;
            behaviorManager = null;
            remoteBehaviors.clear();
        }
        // Fetching waits for a level; if reflection fails the manager stays null and the fetch is
        // retried, and logged, on the next tick.
        if (behaviorManager == null && client.level != null) {
            behaviorManager = getBehaviorManager();
            if (behaviorManager != null) {
                // The local behavior is one object for the adapter's life and is added to each
                // newly fetched manager.
                behaviorManager.add(localBehavior);
            }
        }
        if (behaviorManager == null) return;
        localBehavior.update(client);
        syncRemoteBehaviors(client);
    }

    private void syncRemoteBehaviors(Minecraft client) {
        if (client.level == null) return;

        for (var entry : RemoteCompanionTracker.view().entrySet()) {
            UUID uuid = entry.getKey();
            RemoteCompanionState remote = entry.getValue();
            AbstractClientPlayer remotePlayer = (AbstractClientPlayer) client.level.getPlayerByUUID(uuid);
            RemoteCompanionLightBehavior behavior = remoteBehaviors.get(uuid);
            // An unloaded or inactive companion keeps its map entry but is marked removed, which
            // zeroes its light.
            if (remotePlayer == null || !remote.active()) {
                if (behavior != null) behavior.markRemoved();
                continue;
            }
            // A removed behavior is dropped by the manager, so a fresh one is registered.
            if (behavior == null || behavior.isRemoved()) {
                behavior = new RemoteCompanionLightBehavior(rigResolver);
                remoteBehaviors.put(uuid, behavior);
                behaviorManager.add(behavior);
            }
            // Runs every tick for each loaded, active companion so the light follows that player's
            // idle pose.
            behavior.update(remotePlayer, remote.archetype());
        }

        // Second pass: entries whose UUID the tracker no longer holds are marked removed and
        // deleted, so after each sync the map holds only UUIDs the tracker knows.
        var it = remoteBehaviors.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            if (RemoteCompanionTracker.get(e.getKey()) == null) {
                e.getValue().markRemoved();
                it.remove();
            }
        }
    }

    @SuppressWarnings({"JavaReflectionInvocation", "Java9ReflectionClassVisibility"})
    private static DynamicLightBehaviorManager getBehaviorManager() {
        try {
            // Looks up the mod's main class by name, calls its static get() and then
            // dynamicLightBehaviorManager() on the result; a missing class or method lands in the
            // catch.
            Class<?> ldlClass = Class.forName("dev.lambdaurora.lambdynlights.LambDynLights");
            Object instance = ldlClass.getMethod("get").invoke(null);
            return (DynamicLightBehaviorManager) ldlClass.getMethod("dynamicLightBehaviorManager").invoke(instance);
        } catch (ReflectiveOperationException e) {
            LuxCompanion.LOGGER.error("Failed to access LambDynamicLights behavior manager.", e);
            return null;
        }
    }

    private static final class LocalCompanionLightBehavior implements DynamicLightBehavior {
        private final CompanionController companionController;
        private final CompanionPhysicsController physicsController;
        private final CompanionRigResolver rigResolver;
        /**
         * Written only while the light is on, so when it goes off the position stays where it was
         * last lit.
         */
        private final Vector3d position = new Vector3d();
        /**
         * The NaN and -1 snapshots differ from any real state, so the first hasChanged call
         * reports a change.
         */
        private final Vector3d previousPosition = new Vector3d(Double.NaN, Double.NaN, Double.NaN);
        private int luminance;
        private int previousLuminance = -1;
        private int tintColor = 0xFFFFFF;
        /**
         * Only ever assigned false, so the local behavior is never reported as removed.
         */
        private boolean removed;

        private LocalCompanionLightBehavior(CompanionController companionController,
                                            CompanionPhysicsController physicsController,
                                            CompanionRigResolver rigResolver) {
            this.companionController = companionController;
            this.physicsController = physicsController;
            this.rigResolver = rigResolver;
        }

        void update(Minecraft client) {
            LocalPlayer player = client.player;
            if (player == null || client.level == null) {
                luminance = 0;
                removed = false;
                return;
            }
            CompanionState state = companionController.getState();
            // Luminance comes from the companion state only while its light is active; otherwise
            // it is 0 and the early return leaves the old position.
            luminance = state.lightActive() ? state.lightLuminance() : 0;
            if (luminance <= 0) return;
            position.set(physicsController.pos.x, physicsController.pos.y, physicsController.pos.z);
        }

        @Override
        public double lightAtPos(@NotNull BlockPos pos, double falloffRatio) {
            if (luminance <= 0) return 0.0;
            double dx = pos.getX() + 0.5 - position.x();
            double dy = pos.getY() + 0.5 - position.y();
            double dz = pos.getZ() + 0.5 - position.z();
            // Linear falloff from the block center, floored at 0, e.g. luminance 15, distance 5
            // and falloffRatio 1 give 10; at distance 15 or more it gives 0.
            return Math.max(luminance - Math.sqrt(dx * dx + dy * dy + dz * dz) * falloffRatio, 0.0);
        }

        @Override
        public @NotNull BoundingBox getBoundingBox() {
            int x = (int) Math.floor(position.x());
            int y = (int) Math.floor(position.y());
            int z = (int) Math.floor(position.z());
            // A one-block box around the block that holds the light position.
            return new BoundingBox(x, y, z, x + 1, y + 1, z + 1);
        }

        @Override
        public boolean hasChanged() {
            // Calling this also stores the current state as the new snapshot, so each change is
            // reported once.
            boolean changed = !position.equals(previousPosition)
                || luminance != previousLuminance;
            if (changed) {
                previousPosition.set(position);
                previousLuminance = luminance;
            }
            return changed;
        }

        @Override
        public boolean isRemoved() { return removed; }
    }

    private static final class RemoteCompanionLightBehavior implements DynamicLightBehavior {
        private final CompanionRigResolver rigResolver;
        private final Vector3d position = new Vector3d();
        private final Vector3d previousPosition = new Vector3d(Double.NaN, Double.NaN, Double.NaN);
        private int luminance = LUMINANCE;
        private int previousLuminance = -1;
        private boolean removed;

        private RemoteCompanionLightBehavior(CompanionRigResolver rigResolver) {
            this.rigResolver = rigResolver;
        }

        void update(AbstractClientPlayer player, CompanionArchetype archetype) {
            // The light position comes from the archetype's idle pose at the player's tickCount,
            // written straight into position.
            CompanionRigResolver.Transform transform = rigResolver.resolveRemoteIdle(archetype, player.tickCount);
            rigResolver.resolveWorldLightCore(player, transform, position);
            luminance = LUMINANCE;
        }

        void markRemoved() {
            removed = true;
            // Zeroing luminance as well makes the next hasChanged call report a change.
            luminance = 0;
        }

        @Override
        public double lightAtPos(@NotNull BlockPos pos, double falloffRatio) {
            if (luminance <= 0 || removed) return 0.0;
            double dx = pos.getX() + 0.5 - position.x();
            double dy = pos.getY() + 0.5 - position.y();
            double dz = pos.getZ() + 0.5 - position.z();
            // Same linear falloff as the local light, here always from brightness 15 while active.
            return Math.max(luminance - Math.sqrt(dx * dx + dy * dy + dz * dz) * falloffRatio, 0.0);
        }

        @Override
        public @NotNull BoundingBox getBoundingBox() {
            int x = (int) Math.floor(position.x());
            int y = (int) Math.floor(position.y());
            int z = (int) Math.floor(position.z());
            return new BoundingBox(x, y, z, x + 1, y + 1, z + 1);
        }

        @Override
        public boolean hasChanged() {
            boolean changed = !position.equals(previousPosition)
                || luminance != previousLuminance;
            if (changed) {
                previousPosition.set(position);
                previousLuminance = luminance;
            }
            return changed;
        }

        @Override
        public boolean isRemoved() { return removed; }
    }
}
