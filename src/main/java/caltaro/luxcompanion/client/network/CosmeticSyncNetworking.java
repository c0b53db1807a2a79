/*
 * Sends the local player's companion cosmetics (archetype, colour and active flag) to the server,
 * tagged with the player's UUID. The config is read at each call, so the broadcast reflects
 * whatever is stored at that moment.
 */
package caltaro.luxcompanion.client.network;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

import caltaro.luxcompanion.LuxCompanion;
import caltaro.luxcompanion.client.LuxCompanionClient;
import caltaro.luxcompanion.client.config.LuxConfig;

public final class CosmeticSyncNetworking {
    private CosmeticSyncNetworking() {}

    public static void broadcastLocalState(Minecraft client) {
        // Both are needed: the player supplies the UUID and the connection is the route to the
        // server.
        if (client.player == null || client.getConnection() == null) {
            return;
        }
        LuxConfig config = LuxCompanionClient.runtime().configManager().get();
        try {
            PacketDistributor.sendToServer(new CosmeticSyncPayload(
                    client.player.getUUID(),
                    config.archetype,
                    config.hexColor,
                    config.active
            ));
        } catch (IllegalStateException e) {
            // The serverbound channel may not be negotiated yet. This is just a
            // cosmetic broadcast, so it is skipped rather than failing.
            LuxCompanion.LOGGER.debug("Skipped cosmetic sync broadcast: {}", e.getMessage());
        }
    }
}
