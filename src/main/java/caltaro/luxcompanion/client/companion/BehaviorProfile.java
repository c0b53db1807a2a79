/*
 * Selectable movement profile for the companion. Gson reads and writes each constant by its
 * lowercase name, and orDefault turns a null profile into STEADY.
 */
package caltaro.luxcompanion.client.companion;

import com.google.gson.annotations.SerializedName;

import net.minecraft.network.chat.Component;

public enum BehaviorProfile {
    @SerializedName("steady") STEADY("luxcompanion.config.value.behavior.steady"),
    @SerializedName("orbit")  ORBIT ("luxcompanion.config.value.behavior.orbit"),
    @SerializedName("agile")  AGILE ("luxcompanion.config.value.behavior.agile");

    private final String translationKey;

    BehaviorProfile(String translationKey) {
        this.translationKey = translationKey;
    }

    public static BehaviorProfile orDefault(BehaviorProfile profile) {
        return profile == null ? STEADY : profile;
    }

    public String translationKey() {
        return translationKey;
    }

    public Component label() {
        return Component.translatable(translationKey);
    }

    @Override
    public String toString() {
        return label().getString();
    }
}
