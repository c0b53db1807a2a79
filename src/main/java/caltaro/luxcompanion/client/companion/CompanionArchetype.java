/*
 * Built-in companion kinds, each pairing a translation key with the place it attaches to the
 * player. Fairy, drone, wisp and swarm float freely, lantern and beacon sit on the back, and bulb
 * sits on the head. Gson maps the constants by their lowercase names, and a null archetype falls
 * back to FAIRY.
 */
package caltaro.luxcompanion.client.companion;

import com.google.gson.annotations.SerializedName;

import net.minecraft.network.chat.Component;

public enum CompanionArchetype {
    @SerializedName("fairy")    FAIRY   ("luxcompanion.config.value.archetype.fairy",   MountPoint.FLOATING),
    @SerializedName("drone")    DRONE   ("luxcompanion.config.value.archetype.drone",   MountPoint.FLOATING),
    @SerializedName("wisp")     WISP    ("luxcompanion.config.value.archetype.wisp",    MountPoint.FLOATING),
    @SerializedName("swarm")    SWARM   ("luxcompanion.config.value.archetype.swarm",   MountPoint.FLOATING),
    @SerializedName("lantern")  LANTERN ("luxcompanion.config.value.archetype.lantern", MountPoint.BACK),
    @SerializedName("bulb")     BULB    ("luxcompanion.config.value.archetype.bulb",    MountPoint.HEAD),
    @SerializedName("beacon")   BEACON  ("luxcompanion.config.value.archetype.beacon",  MountPoint.BACK);

    private final String translationKey;
    private final MountPoint mountPoint;

    CompanionArchetype(String translationKey, MountPoint mountPoint) {
        this.translationKey = translationKey;
        this.mountPoint = mountPoint;
    }

    /**
     * A null input returns FAIRY, and any other value is returned unchanged.
     */
    public static CompanionArchetype orDefault(CompanionArchetype archetype) {
        return archetype == null ? FAIRY : archetype;
    }

    public String translationKey() {
        return translationKey;
    }

    public MountPoint mountPoint() {
        return mountPoint;
    }

    public Component label() {
        return Component.translatable(translationKey);
    }

    /**
     * The result is the translated label, so it changes with the client language. Use it for
     * display only, never as a stable key.
     */
    @Override
    public String toString() {
        return label().getString();
    }
}
