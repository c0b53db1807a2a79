/*
 * Holds one instance of each client-side companion service and wires them together. The companion
 * and physics controllers share one config manager. The optional dynamic lights adapter reads from
 * both controllers and the rig resolver. Field initializers run in textual order, so the adapter's
 * dependencies are already built when it is created.
 */
package caltaro.luxcompanion.client;

import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;

import caltaro.luxcompanion.client.companion.CompanionController;
import caltaro.luxcompanion.client.companion.CompanionPhysicsController;
import caltaro.luxcompanion.client.companion.CompanionRigResolver;
import caltaro.luxcompanion.client.companion.PhysicsBoneController;
import caltaro.luxcompanion.client.config.LuxConfigManager;
import caltaro.luxcompanion.client.integration.LuxDynamicLightsAdapter;

public final class LuxRuntime {
    private final LuxConfigManager configManager = new LuxConfigManager();
    private final CompanionRigResolver rigResolver = new CompanionRigResolver();
    private final CompanionController companionController = new CompanionController(configManager);
    private final CompanionPhysicsController physicsController = new CompanionPhysicsController(configManager);
    private final PhysicsBoneController physicsBoneController = new PhysicsBoneController();
    /**
     * Created only when a mod with the id lambdynlights is loaded and null otherwise, so callers
     * such as the client tick must check for null before use.
     */
    @Nullable
    private final LuxDynamicLightsAdapter dynamicLightsAdapter =
            ModList.get().isLoaded("lambdynlights")
                    ? new LuxDynamicLightsAdapter(companionController, physicsController, rigResolver)
                    : null;

    public LuxConfigManager configManager() {
        return configManager;
    }

    public CompanionRigResolver rigResolver() {
        return rigResolver;
    }

    public CompanionController companionController() {
        return companionController;
    }

    public CompanionPhysicsController physicsController() {
        return physicsController;
    }

    public PhysicsBoneController physicsBoneController() { return physicsBoneController; }

    @Nullable
    public LuxDynamicLightsAdapter dynamicLightsAdapter() {
        return dynamicLightsAdapter;
    }
}
