/*
 * Uploads the locally selected companion model to the server, but only when it is a custom one.
 * The definition comes from the config, using the explicit definition id when set and the
 * archetype otherwise. The model files are then read from local disk storage and sent as one
 * serverbound request. The method returns quietly when there is no player or connection, or when
 * the companion is built in. It logs and skips when the files are unreadable or the channel is not
 * ready yet.
 */
package caltaro.luxcompanion.client.network;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import caltaro.luxcompanion.LuxCompanion;
import caltaro.luxcompanion.client.LuxCompanionClient;
import caltaro.luxcompanion.client.companion.CompanionDefinition;
import caltaro.luxcompanion.client.companion.CompanionRegistry;
import caltaro.luxcompanion.client.config.LuxConfig;
import caltaro.luxcompanion.client.loader.LocalCompanionModelStore;
import caltaro.luxcompanion.network.CompanionModelRequestPayload;

public final class CompanionModelSyncNetworking {
    private CompanionModelSyncNetworking() {}

    public static void broadcastLocalModelIfCustom(Minecraft client) {
        // Only custom models have their files uploaded; built-in companions are skipped.
        if (client.player == null || client.getConnection() == null) {
            return;
        }
        LuxConfig config = LuxCompanionClient.runtime().configManager().get();
        // A set definitionId takes priority, so the archetype only decides which companion is
        // shared when no id is stored.
        CompanionDefinition def = config.definitionId != null
                ? CompanionRegistry.byId(config.definitionId)
                : CompanionRegistry.fromArchetype(config.archetype);
        if (!def.isCustom()) {
            return;
        }

        LocalCompanionModelStore.ModelBytes bytes = LocalCompanionModelStore.read(def.id());
        if (bytes == null) {
            // Nothing readable on disk, so there is nothing to send along.
            LuxCompanion.LOGGER.warn("Selected custom companion '{}' has no readable model on disk, not sharing it", def.id());
            return;
        }

        try {
            // The id and all four byte arrays travel in a single payload, so the server receives
            // the model files together rather than piecemeal.
            PacketDistributor.sendToServer(new CompanionModelRequestPayload(
                    def.id(), bytes.modelJson(), bytes.texture(), bytes.emissionTexture(),
                    bytes.animationJson()));
        } catch (IllegalStateException e) {
            // Channel not negotiated yet (same timing window as CosmeticSyncPayload).
            LuxCompanion.LOGGER.debug("Skipped companion model upload: {}", e.getMessage());
        }
    }
}
