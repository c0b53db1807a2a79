// Stand-in for Minecraft's ServerPlayer: a player on the server, with the payloads sent to a client that is not this one.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<CustomPacketPayload> received = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, String name, UUID uuid) {
        super(name, uuid);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public List<CustomPacketPayload> received() { return received; }
}
