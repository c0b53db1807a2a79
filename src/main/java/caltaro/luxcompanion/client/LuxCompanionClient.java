/*
 * Client-only entry point that connects the companion runtime to the game. The constructor loads
 * the saved config and the custom companion definitions before any listener can fire, then
 * subscribes to setup events on the mod bus and to tick and login events on the game bus. Each
 * client tick runs the companion controller first, so the physics controllers read this tick's
 * state, and then steps the cached and remote models and handles key presses. Login and logout
 * both clear remote companion data. Login then also announces the local player's cosmetic state
 * and custom model.
 */
package caltaro.luxcompanion.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

import caltaro.luxcompanion.LuxCompanion;
import caltaro.luxcompanion.client.gui.CompanionWorkbenchScreen;
import caltaro.luxcompanion.client.integration.LuxConfigScreen;
import caltaro.luxcompanion.client.integration.LuxDynamicLightsAdapter;
import caltaro.luxcompanion.client.loader.CustomCompanionLoader;
import caltaro.luxcompanion.client.loader.CustomCompanionReloadListener;
import caltaro.luxcompanion.client.network.CompanionModelSyncNetworking;
import caltaro.luxcompanion.client.network.CosmeticSyncNetworking;
import caltaro.luxcompanion.client.network.RemoteCompanionModelStore;
import caltaro.luxcompanion.client.network.RemoteCompanionTracker;
import caltaro.luxcompanion.client.render.CompanionRenderHooks;
import caltaro.luxcompanion.client.render.gecko.CompanionModelCache;

@Mod(value = LuxCompanion.MOD_ID, dist = Dist.CLIENT)
@SuppressWarnings("unused")
public final class LuxCompanionClient {
    private static final String KEY_CATEGORY = "key.category.luxcompanion.general";
    /**
     * One runtime is shared by the whole client and handed out through runtime(). It is created
     * when the class loads, so it already exists when the constructor loads its config.
     */
    private static final LuxRuntime RUNTIME = new LuxRuntime();

    /**
     * Default key is O. It is registered in onRegisterKeyMappings and polled in onClientTick.
     */
    public static final KeyMapping OPEN_WORKBENCH = new KeyMapping(
            "key.luxcompanion.open_workbench",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_O,
            KEY_CATEGORY
    );

    public static final KeyMapping TOGGLE_LIGHT = new KeyMapping(
            "key.luxcompanion.toggle_light",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_L,
            KEY_CATEGORY
    );

    public LuxCompanionClient(IEventBus modBus, ModContainer container) {
        // Loaded here, before the first tick, because the controllers in the runtime read their
        // settings from this manager.
        RUNTIME.configManager().load();
        CustomCompanionLoader.init();

        modBus.addListener(this::onRegisterKeyMappings);
        modBus.addListener(CompanionRenderHooks::onAddLayers);
        modBus.addListener(CustomCompanionLoader::onAddPackFinders);

        modBus.addListener(this::onRegisterReloadListeners);
        NeoForge.EVENT_BUS.addListener(this::onClientTick);
        NeoForge.EVENT_BUS.addListener(this::onLoggingIn);
        NeoForge.EVENT_BUS.addListener(this::onLoggingOut);

        // Expose our config screen via NeoForge's ext-point so it shows up in the Mod List.
        container.registerExtensionPoint(
                IConfigScreenFactory.class,
                (c, parent) -> LuxConfigScreen.create(parent)
        );

        LuxCompanion.LOGGER.info("Initializing {} client", LuxCompanion.MOD_ID);
    }

    private void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(OPEN_WORKBENCH);
        event.register(TOGGLE_LIGHT);
    }

    private void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener(new CustomCompanionReloadListener());
        // Drop the cached companion models whenever resources reload.
        event.registerReloadListener(
                (ResourceManagerReloadListener) mgr
                        -> CompanionModelCache.invalidate()
        );
    }

    private void onClientTick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();

        RUNTIME.companionController().tick(client);
        // Runs after the companion controller's tick, so both physics controllers get the state
        // resolved in this tick rather than the previous one.
        RUNTIME.physicsController().tick(client, RUNTIME.companionController().getState());
        RUNTIME.physicsBoneController().tick(client,
                RUNTIME.companionController().getState());

        LuxDynamicLightsAdapter dlAdapter = RUNTIME.dynamicLightsAdapter();
        // The adapter is null unless the dynamic lights mod is loaded.
        if (dlAdapter != null) {
            dlAdapter.tick(client);
        }

        // Advance the cached companion models once per game tick, not once per rendered frame.
        CompanionModelCache.tickAll();
        RemoteCompanionModelStore.tick(client);

        // consumeClick drains every press queued since the last tick. Once the first press opens
        // the screen, later presses in the same tick do nothing because a screen is now set.
        while (OPEN_WORKBENCH.consumeClick()) {
            if (client.screen == null && client.player != null) {
                client.setScreen(new CompanionWorkbenchScreen());
            }
        }

        // Each queued press flips the light flag once, so two presses in one tick cancel out.
        // Presses made with no player are consumed and dropped.
        while (TOGGLE_LIGHT.consumeClick()) {
            if (client.player != null) {
                RUNTIME.configManager().update(c ->
                        c.lightEnabled = !c.lightEnabled
                );
            }
        }
    }

    private void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft client = Minecraft.getInstance();
        // Remote data is cleared before broadcasting, so entries from a previous server session
        // never mix with the new one.
        RemoteCompanionTracker.clear();
        RemoteCompanionModelStore.clearAll();
        CosmeticSyncNetworking.broadcastLocalState(client);
        CompanionModelSyncNetworking.broadcastLocalModelIfCustom(client);
    }

    private void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        RemoteCompanionTracker.clear();
        RemoteCompanionModelStore.clearAll();
    }

    public static LuxRuntime runtime() {
        return RUNTIME;
    }
}
