// Stand-in for Minecraft's PlayerSkin: which player model (wide or slim arms) the skin uses.
package net.minecraft.client.resources;

public record PlayerSkin(Model model) {
    public enum Model { WIDE, SLIM }
}
