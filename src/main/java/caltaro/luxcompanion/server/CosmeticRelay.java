package caltaro.luxcompanion.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import caltaro.luxcompanion.client.network.CosmeticSyncPayload;

/**
 * Server-side relay for player-to-player cosmetic sync. When one client uploads its
 * cosmetic state, we rebroadcast it to every other online player, replay the cache to
 * anyone who just joined, and relay no upload that arrives faster than
 * {@link #MIN_RELAY_INTERVAL_MS} after the previous relayed one from the same player.
 */
public final class CosmeticRelay {

    private CosmeticRelay() {
    }

    /**
     * Example with uploads at 0, 150 and 250 ms: 0 and 250 are relayed, while 150 is only cached
     * (150 < 200, 250 - 0 >= 200).
     */
    private static final long MIN_RELAY_INTERVAL_MS = 200L;

    /** playerUuid -> the most recent cosmetic payload received from them. */
    private static final Map<UUID, CosmeticSyncPayload> LAST_KNOWN = new ConcurrentHashMap<>();
    /**
     * Maps a player's UUID to the wall-clock time in ms of their last relayed upload.
     */
    private static final Map<UUID, Long> LAST_RELAYED_AT = new ConcurrentHashMap<>();

    public static void onCosmeticUpload(CosmeticSyncPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer sender)) {
            return;
        }
        UUID senderUuid = sender.getUUID();
        long now = System.currentTimeMillis();
        // Stored before the rate check, so a skipped upload still becomes the state replayed to
        // joiners. Online players only see it after a later relayed upload.
        LAST_KNOWN.put(senderUuid, payload);
        Long lastRelayed = LAST_RELAYED_AT.get(senderUuid);
        // The first upload has no timestamp, so it is always relayed.
        if (lastRelayed != null && now - lastRelayed < MIN_RELAY_INTERVAL_MS) {
            return; // too soon after the last relay; cached for replay only
        }
        // Updated only when relaying, so the interval counts from the last relayed upload, not the
        // last one received.
        LAST_RELAYED_AT.put(senderUuid, now);

        MinecraftServer server = sender.getServer();
        if (server == null) {
            return;
        }
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (!other.getUUID().equals(senderUuid)) {
                PacketDistributor.sendToPlayer(other, payload);
            }
        }
    }

    @SubscribeEvent
    public static void onJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joining)) {
            return;
        }
        UUID joiningUuid = joining.getUUID();
        for (Map.Entry<UUID, CosmeticSyncPayload> entry : LAST_KNOWN.entrySet()) {
            if (!entry.getKey().equals(joiningUuid)) {
                PacketDistributor.sendToPlayer(joining, entry.getValue());
            }
        }
    }

    @SubscribeEvent
    public static void onLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID leavingUuid = event.getEntity().getUUID();
        // Both maps are cleared, so a player who rejoins starts with nothing cached and no pending
        // interval.
        LAST_KNOWN.remove(leavingUuid);
        LAST_RELAYED_AT.remove(leavingUuid);
    }
}
