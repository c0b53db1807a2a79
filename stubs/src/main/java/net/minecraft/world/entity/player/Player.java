// Stand-in for Minecraft's Player: a name, elytra flight and the messages shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private final String name;
    private final List<Message> messages = new ArrayList<>();

    /** A message shown to the player: in the action bar when overlay, else in chat. */
    public record Message(Component text, boolean overlay) {}

    protected Player(String name, UUID uuid) {
        super(uuid);
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }

    /**
     * This only records the message for messages(), where Minecraft's LocalPlayer shows it in chat
     * or the action bar.
     */
    public void displayClientMessage(Component message, boolean overlay) { messages.add(new Message(message, overlay)); }

    public List<Message> messages() { return messages; }

    public void startFallFlying() { fallFlying = true; }

    public void stopFallFlying() { fallFlying = false; }
}
