/*
 * Applies the two clientbound sync packets to the in-memory stores that describe other players'
 * companions. Each handler hops onto the client thread before touching state. A cosmetic packet
 * adds or replaces a tracker entry when it is active and removes the entry otherwise. A model
 * packet either clears that player's shared model or stores its bytes. Packets about the local
 * player are ignored.
 */
package caltaro.luxcompanion.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import caltaro.luxcompanion.network.CompanionModelSyncPayload;

public final class LuxClientNetworking {
    private LuxClientNetworking() {
    }

    public static void onCosmeticSync(CosmeticSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // execute moves the work onto the client thread, so the player lookup and store updates do
        // not run on the network thread.
        mc.execute(() -> {
            LocalPlayer self = mc.player;
            // Our own state is skipped because it is already applied locally; if no player exists
            // yet, the packet is applied anyway.
            if (self != null && payload.playerUuid().equals(self.getUUID())) {
                return;
            }
            if (payload.active()) {
                RemoteCompanionTracker.put(payload.playerUuid(), payload.archetype(), payload.hexColor(), true);
            } else {
                RemoteCompanionTracker.remove(payload.playerUuid());
            }
        });
    }

    public static void onModelSync(CompanionModelSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> {
            LocalPlayer self = mc.player;
            if (self != null && payload.playerUuid().equals(self.getUUID())) {
                return;
            }
            // A clear packet drops the player's model and otherwise leaves the store untouched, so
            // an earlier upload stays until then.
            if (payload.isClear()) {
                RemoteCompanionModelStore.clear(payload.playerUuid());
            } else {
                RemoteCompanionModelStore.store(
                        payload.playerUuid(),
                        payload.companionId(),
                        payload.modelJsonBytes(),
                        payload.textureBytes(),
                        payload.emissionTextureBytes(),
                        payload.animationJsonBytes()
                );
            }
        });
    }
}
