// Stand-in for Minecraft's ClientLevel: its players and one raw brightness for the whole level, set by the host.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public class ClientLevel {
    private final List<AbstractClientPlayer> players = new ArrayList<>();
    private int rawBrightness = 15;

    public List<AbstractClientPlayer> players() { return players; }

    public void addPlayer(AbstractClientPlayer player) { players.add(player); }

    public void removePlayer(AbstractClientPlayer player) {
        players.remove(player);
        player.discard();
    }

    public Player getPlayerByUUID(UUID uuid) {
        return players.stream().filter(p -> p.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    public void setRawBrightness(int rawBrightness) { this.rawBrightness = rawBrightness; }

    /**
     * pos is ignored, whereas Minecraft reads block and sky light at that position.
     */
    public int getMaxLocalRawBrightness(BlockPos pos) { return rawBrightness; }
}
