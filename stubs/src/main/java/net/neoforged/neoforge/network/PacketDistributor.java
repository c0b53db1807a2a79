// Stand-in for NeoForge's PacketDistributor: sends a payload to the server or to one player.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null || mc.player == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + " without a connection");
        }
        // The server handler runs at once, instead of going over the connection as in NeoForge.
        PayloadRegistrar.deliverToServer(mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID()), payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.deliverToClient(player, payload);
    }
}
