package caltaro.luxcompanion.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import caltaro.luxcompanion.LuxCompanion;

/**
 * S2C: the server rebroadcasts a player's shared companion segment to other online
 * players so each client can render them with that player's chosen look.
 *
 * An "empty" payload ({@code modelJsonBytes} empty) signals that a player has gone away
 * and their segment should be dropped from the client's shared-model cache.
 */
public record CompanionModelSyncPayload(
        UUID playerUuid,
        String companionId,
        byte[] modelJsonBytes,
        byte[] textureBytes,
        byte[] emissionTextureBytes,
        byte[] animationJsonBytes) implements CustomPacketPayload {

    /**
     * Keep this at least as large as the request limit, because the server re-encodes every id it
     * accepted.
     */
    private static final int MAX_ID_LENGTH = 64;

    public static final ResourceLocation CHANNEL_ID = LuxCompanion.id("companion_model_sync");

    public static final Type<CompanionModelSyncPayload> TYPE = new Type<>(CHANNEL_ID);

    public static final StreamCodec<FriendlyByteBuf, CompanionModelSyncPayload> CODEC = StreamCodec.of(
            CompanionModelSyncPayload::encode,
            CompanionModelSyncPayload::decode);

    /**
     * The UUID goes first, followed by the same field order as the request; decode must read in
     * this order.
     */
    private static void encode(FriendlyByteBuf buf, CompanionModelSyncPayload payload) {
        buf.writeUUID(payload.playerUuid());
        buf.writeUtf(payload.companionId(), MAX_ID_LENGTH);
        buf.writeByteArray(payload.modelJsonBytes());
        buf.writeByteArray(payload.textureBytes());
        buf.writeByteArray(payload.emissionTextureBytes());
        buf.writeByteArray(payload.animationJsonBytes());
    }

    private static CompanionModelSyncPayload decode(FriendlyByteBuf buf) {
        UUID uuid = buf.readUUID();
        String id = buf.readUtf(MAX_ID_LENGTH);
        // This reuses the request caps so that any segment the server accepted can be relayed
        // without exceeding the client's read limit.
        byte[] model = buf.readByteArray(CompanionModelRequestPayload.MAX_MODEL_BYTES);
        byte[] texture = buf.readByteArray(CompanionModelRequestPayload.MAX_TEXTURE_BYTES);
        byte[] emission = buf.readByteArray(CompanionModelRequestPayload.MAX_TEXTURE_BYTES);
        byte[] animation = buf.readByteArray(CompanionModelRequestPayload.MAX_ANIMATION_BYTES);
        return new CompanionModelSyncPayload(uuid, id, model, texture, emission, animation);
    }

    /** True if this payload is the "drop this player's model" signal, not a real segment. */
    public boolean isClear() {
        // Only the model array is checked, so a relayed upload with an empty model also counts as
        // a clear. Decoded arrays are never null; the null check only matters for payloads built
        // in code.
        return modelJsonBytes == null || modelJsonBytes.length == 0;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
