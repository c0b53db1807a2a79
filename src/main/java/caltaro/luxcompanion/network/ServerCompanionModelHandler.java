/*
 * Keeps each player's latest companion upload in a static map keyed by UUID, which the three
 * handlers share. onModelUpload stores an upload and forwards it as a sync payload to every other
 * online player. onJoin replays every cached entry except the joiner's own. onLeave removes the
 * leaver's entry and, if one existed, broadcasts an empty-model payload that clients treat as a
 * clear signal.
 */
package caltaro.luxcompanion.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import caltaro.luxcompanion.LuxCompanion;

/**
 * Server-side handling for custom Lux companion segments: caches each player's most
 * recently uploaded model, rebroadcasts it to every other online player as it arrives,
 * and replays the entire cache to a player as soon as they join.
 */
public final class ServerCompanionModelHandler {

    private ServerCompanionModelHandler() {
    }

    /** playerUuid -> the segment they last uploaded. */
    private static final Map<UUID, CompanionModelRequestPayload> MODEL_CACHE = new HashMap<>();

    /**
     * Ignores contexts without a server player. A new upload replaces the old one, so each UUID
     * has at most one cached entry.
     */
    public static void onModelUpload(CompanionModelRequestPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }
        UUID senderUuid = sender.getUUID();
        // The model is cached before the server null check, so it is still replayed to later
        // joiners even if this broadcast is skipped.
        MODEL_CACHE.put(senderUuid, payload);
        LuxCompanion.LOGGER.info("Received shared companion model '{}' from {}", payload.companionId(),
                sender.getName().getString());

        // One sync object is built and sent to all recipients. It reuses the uploaded arrays and
        // adds the sender's UUID so clients know whose companion it is.
        CompanionModelSyncPayload sync = new CompanionModelSyncPayload(
                senderUuid, payload.companionId(), payload.modelJsonBytes(), payload.textureBytes(),
                payload.emissionTextureBytes(), payload.animationJsonBytes());

        MinecraftServer server = sender.getServer();
        if (server == null) {
            return;
        }
        // The sender is skipped because their client already holds its own model.
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (!other.getUUID().equals(senderUuid)) {
                PacketDistributor.sendToPlayer(other, sync);
            }
        }
    }

    @SubscribeEvent
    public static void onJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joining)) {
            return;
        }
        int sent = 0;
        // Example: the cache holds A and B, and B joins. Only A's entry is sent, so sent ends at
        // 1.
        for (Map.Entry<UUID, CompanionModelRequestPayload> entry : MODEL_CACHE.entrySet()) {
            if (entry.getKey().equals(joining.getUUID())) {
                continue; // don't send a player their own model back
            }
            CompanionModelRequestPayload cached = entry.getValue();
            PacketDistributor.sendToPlayer(joining, new CompanionModelSyncPayload(
                    entry.getKey(), cached.companionId(), cached.modelJsonBytes(), cached.textureBytes(),
                    cached.emissionTextureBytes(), cached.animationJsonBytes()));
            sent++;
        }
        if (sent > 0) {
            LuxCompanion.LOGGER.info("Sent {} cached shared companion model(s) to {}", sent, joining.getName().getString());
        }
    }

    @SubscribeEvent
    public static void onLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer leaving)) {
            return;
        }
        UUID leavingUuid = leaving.getUUID();
        // A player who never uploaded has nothing cached, so no clear signal is broadcast.
        if (MODEL_CACHE.remove(leavingUuid) == null) {
            return;
        }
        MinecraftServer server = leaving.getServer();
        if (server == null) {
            return;
        }
        // The empty model array makes isClear() true on the receiving side.
        CompanionModelSyncPayload clear = new CompanionModelSyncPayload(
                leavingUuid, "", new byte[0], new byte[0], new byte[0], new byte[0]);
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(other, clear);
        }
    }
}
