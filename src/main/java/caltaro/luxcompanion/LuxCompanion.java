/*
 * Common entry point for both sides of the mod. The constructor registers the network payload
 * setup on the mod event bus, and registers the server-side model and cosmetic relay classes on
 * the game event bus. id builds resource locations under the mod's namespace.
 */
package caltaro.luxcompanion;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import caltaro.luxcompanion.network.LuxNetworking;
import caltaro.luxcompanion.network.ServerCompanionModelHandler;
import caltaro.luxcompanion.server.CosmeticRelay;

@Mod(LuxCompanion.MOD_ID)
@SuppressWarnings("unused")
public final class LuxCompanion {
    public static final String MOD_ID = "luxcompanion";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Prefixes a path with the mod namespace, so id("sync") yields luxcompanion:sync.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public LuxCompanion(IEventBus modBus, ModContainer container) {
        modBus.addListener(LuxNetworking::register);
        NeoForge.EVENT_BUS.register(ServerCompanionModelHandler.class);
        NeoForge.EVENT_BUS.register(CosmeticRelay.class);
    }
}
