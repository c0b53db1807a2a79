/*
 * Carries one player's companion id plus model JSON, texture, emission texture and animation JSON
 * bytes from client to server. CODEC writes and reads them in one fixed order. The per-field byte
 * caps bound what decoding will accept. CompanionModelSyncPayload reuses these caps when it
 * decodes the same byte fields on the client.
 */
package caltaro.luxcompanion.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import caltaro.luxcompanion.LuxCompanion;

/**
 * C2S: a player uploads their (possibly customized) companion segment to be shared
 * with other players via {@link ServerCompanionModelHandler}.
 */
public record CompanionModelRequestPayload(
        String companionId,
        byte[] modelJsonBytes,
        byte[] textureBytes,
        byte[] emissionTextureBytes,
        byte[] animationJsonBytes) implements CustomPacketPayload {

    /**
     * 512 * 1024 = 524,288 bytes. The sync payload decoder also reads this constant, so both
     * directions share the limit.
     */
    public static final int MAX_MODEL_BYTES = 512 * 1024;
    public static final int MAX_TEXTURE_BYTES = 512 * 1024;
    public static final int MAX_ANIMATION_BYTES = 256 * 1024;
    /**
     * Applied on both write and read, so an id longer than 64 characters fails already at encode.
     */
    private static final int MAX_ID_LENGTH = 64;

    public static final ResourceLocation CHANNEL_ID = LuxCompanion.id("companion_model_upload");

    public static final Type<CompanionModelRequestPayload> TYPE = new Type<>(CHANNEL_ID);

    public static final StreamCodec<FriendlyByteBuf, CompanionModelRequestPayload> CODEC = StreamCodec.of(
            CompanionModelRequestPayload::encode,
            CompanionModelRequestPayload::decode);

    /**
     * The field order here must match decode exactly, since the buffer has no field tags.
     */
    private static void encode(FriendlyByteBuf buf, CompanionModelRequestPayload payload) {
        buf.writeUtf(payload.companionId(), MAX_ID_LENGTH);
        buf.writeByteArray(payload.modelJsonBytes());
        buf.writeByteArray(payload.textureBytes());
        buf.writeByteArray(payload.emissionTextureBytes());
        buf.writeByteArray(payload.animationJsonBytes());
    }

    private static CompanionModelRequestPayload decode(FriendlyByteBuf buf) {
        String id = buf.readUtf(MAX_ID_LENGTH);
        // readByteArray rejects a length prefix above its cap. Worked total: 3 × 524,288 + 262,144
        // = 1,835,008 bytes is the most the four arrays can hold.
        byte[] model = buf.readByteArray(MAX_MODEL_BYTES);
        byte[] texture = buf.readByteArray(MAX_TEXTURE_BYTES);
        byte[] emission = buf.readByteArray(MAX_TEXTURE_BYTES);
        byte[] animation = buf.readByteArray(MAX_ANIMATION_BYTES);
        return new CompanionModelRequestPayload(id, model, texture, emission, animation);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
