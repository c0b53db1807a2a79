/*
 * Defines the cosmetic sync packet and its wire layout: UUID, archetype as a VarInt ordinal,
 * colour as a plain int, then the active flag. The encoder and decoder must handle the fields in
 * the same order, or every field after a mismatch is misread.
 */
package caltaro.luxcompanion.client.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import caltaro.luxcompanion.LuxCompanion;
import caltaro.luxcompanion.client.companion.CompanionArchetype;

public record CosmeticSyncPayload(
        UUID playerUuid,
        CompanionArchetype archetype,
        int hexColor,
        boolean active
) implements CustomPacketPayload {
    public static final ResourceLocation CHANNEL_ID = LuxCompanion.id("cosmetic_sync");
    public static final CustomPacketPayload.Type<CosmeticSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(CHANNEL_ID);

    public static final StreamCodec<FriendlyByteBuf, CosmeticSyncPayload> CODEC =
            StreamCodec.of(CosmeticSyncPayload::encode, CosmeticSyncPayload::decode);

    private static void encode(FriendlyByteBuf buf, CosmeticSyncPayload payload) {
        buf.writeUUID(payload.playerUuid());
        // Only the ordinal is sent, so both sides need the enum constants in the same order.
        buf.writeVarInt(payload.archetype().ordinal());
        // Written as a fixed four bytes, so all 32 bits, including any high alpha byte, survive
        // the round trip.
        buf.writeInt(payload.hexColor());
        buf.writeBoolean(payload.active());
    }

    private static CosmeticSyncPayload decode(FriendlyByteBuf buf) {
        UUID uuid = buf.readUUID();
        // floorMod wraps any out-of-range index instead of throwing; with four archetypes, 5
        // becomes 1 and -1 becomes 3.
        CompanionArchetype archetype = CompanionArchetype.values()[Math.floorMod(
                buf.readVarInt(),
                CompanionArchetype.values().length
        )];
        int color = buf.readInt();
        boolean active = buf.readBoolean();
        return new CosmeticSyncPayload(uuid, archetype, color, active);
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
