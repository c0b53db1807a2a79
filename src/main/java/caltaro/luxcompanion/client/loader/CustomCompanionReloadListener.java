/*
 * Runs CustomCompanionLoader.reload on each client resource reload, passing along a manager that
 * reload ignores.
 */
package caltaro.luxcompanion.client.loader;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** Rescans custom companion folders whenever client resources are reloaded. */
public final class CustomCompanionReloadListener implements ResourceManagerReloadListener {

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        CustomCompanionLoader.reload(resourceManager);
    }
}
