// Stand-in for Minecraft's AbstractClientPlayer: a player as the client level holds it (also other players).
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;
    private PlayerSkin skin = new PlayerSkin(PlayerSkin.Model.WIDE);

    public AbstractClientPlayer(ClientLevel level, String name, UUID uuid) {
        super(name, uuid);
        this.clientLevel = level;
    }

    public PlayerSkin getSkin() { return skin; }

    /**
     * The skin stays wide until this is called, whereas Minecraft picks the default skin from the
     * UUID.
     */
    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
