/*
 * Turns the saved config into a CompanionState each tick for the renderer and the physics code.
 * Each tick first applies the optional automatic on/off switching based on local light level, and
 * then resolves the state. An inactive companion, or a missing or dead player, gives a default
 * state with light and model off. An active companion also carries the block or entity the player
 * is looking at. Manual toggles and automatic transitions both save the config and broadcast the
 * new state.
 */
package caltaro.luxcompanion.client.companion;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import caltaro.luxcompanion.client.config.LuxConfig;
import caltaro.luxcompanion.client.config.LuxConfigManager;
import caltaro.luxcompanion.client.network.CosmeticSyncNetworking;

public final class CompanionController {
    private static final float EQUIP_VOLUME = 0.8F;
    private static final float EQUIP_PITCH_ON  = 1.0F;
    private static final float EQUIP_PITCH_OFF = 0.9F;
    // Only target entities/blocks within this range.
    private static final double LOOK_TARGET_RANGE = 15.0;

    private final LuxConfigManager configManager;
    /**
     * Replaced on every tick. Until the first tick it holds the default state built from a fresh
     * config, not the saved one.
     */
    private CompanionState currentState;

    public CompanionController(LuxConfigManager configManager) {
        this.configManager = configManager;
        this.currentState = defaultState(new LuxConfig());
    }

    /**
     * Flips active and saves it, then plays the sound and shows the on/off message above the
     * hotbar before syncing. Returns without any change when there is no player or level.
     */
    public void toggle(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || client.level == null) {
            return;
        }

        LuxConfig config = configManager.get();
        config.active = !config.active;
        configManager.save();

        // Equip sound with a higher pitch for ON than for OFF.
        player.playSound(
                SoundEvents.ARMOR_EQUIP_CHAIN.value(),
                EQUIP_VOLUME,
                config.active ? EQUIP_PITCH_ON : EQUIP_PITCH_OFF
        );

        player.displayClientMessage(Component.translatable(
                config.active
                        ? "message.luxcompanion.companion_on"
                        : "message.luxcompanion.companion_off"
        ), true);
        CosmeticSyncNetworking.broadcastLocalState(client);
    }

    public void tick(Minecraft client) {
        // Auto switching runs before state resolution, so a transition in this tick shows up in
        // the state at once.
        applyAutoCompanionBehavior(client);
        this.currentState = resolveState(client);
    }

    /**
     * Auto-equip / auto-unequip flashlight behavior. Both flags ON → classic flashlight
     * (auto-on in dark, auto-off once bright). Leaving only one ON applies only that direction.
     *
     * Plays the equip sound on each auto-transition.
     */
    private void applyAutoCompanionBehavior(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null || client.level == null) {
            return;
        }

        LuxConfig config = configManager.get();
        if (!config.autoEquipInDarkness && !config.autoUnequipInBrightness) {
            return;
        }

        int localBrightness = client.level.getMaxLocalRawBrightness(player.blockPosition());
        // With a threshold of 7, brightness 7 counts as dark and 8 as bright. The two flags are
        // exact complements, so there is no band in which neither direction applies.
        boolean tooDark = localBrightness <= config.autoLightThreshold;
        boolean brightEnough = localBrightness > config.autoLightThreshold;

        // Don't auto-equip while swimming.
        boolean transitioned = false;
        // At most one branch fires per tick, and each one needs the opposite current state, so a
        // single tick never both equips and unequips.
        if (config.autoEquipInDarkness && !config.active && tooDark && !player.isSwimming()) {
            config.active = true;
            player.playSound(SoundEvents.ARMOR_EQUIP_CHAIN.value(), EQUIP_VOLUME, EQUIP_PITCH_ON);
            transitioned = true;
        } else if (config.autoUnequipInBrightness && config.active && brightEnough) {
            config.active = false;
            player.playSound(SoundEvents.ARMOR_EQUIP_CHAIN.value(), EQUIP_VOLUME, EQUIP_PITCH_OFF);
            transitioned = true;
        }

        // Save + sync only on transitions, not on every tick.
        if (transitioned) {
            configManager.save();
            CosmeticSyncNetworking.broadcastLocalState(client);
        }
    }

    public CompanionState getState() {
        return currentState;
    }

    private CompanionState resolveState(Minecraft client) {
        LuxConfig config = configManager.get();
        LocalPlayer player = client.player;
        boolean firstPerson = client.options.getCameraType() == CameraType.FIRST_PERSON;

        // The default state keeps config.active as saved. A companion saved as active, but with no
        // player, still reports active, with light and model off.
        if (!config.active || player == null || !player.isAlive() || player.isRemoved()) {
            return defaultState(config);
        }

        // In first person the light shows only if firstPersonLight is set. In third person,
        // lightEnabled alone decides.
        boolean lightActive = config.lightEnabled
                && (!firstPerson || config.firstPersonLight);
        // The model is always visible while active.
        boolean modelVisible = true;

        // Capture the player's current look target within range. Block hits use the block
        // center; entity hits use the entity position raised by half a block on Y.
        double lookX = Double.NaN;
        double lookY = Double.NaN;
        double lookZ = Double.NaN;
        HitResult hit = client.hitResult;
        // The range is squared before the comparison, so 15 blocks becomes 225. Hits of other
        // types, or hits out of range, leave all three coordinates NaN, which means no target.
        if (hit != null && hit.distanceTo(player) <= LOOK_TARGET_RANGE * LOOK_TARGET_RANGE) {
            if (hit.getType() == HitResult.Type.BLOCK) {
                lookX = ((BlockHitResult) hit).getBlockPos().getX() + 0.5;
                lookY = ((BlockHitResult) hit).getBlockPos().getY() + 0.5;
                lookZ = ((BlockHitResult) hit).getBlockPos().getZ() + 0.5;
            } else if (hit.getType() == HitResult.Type.ENTITY) {
                Vec3 pos = ((EntityHitResult) hit).getEntity().position();
                lookX = pos.x;
                lookY = pos.y + 0.5;
                lookZ = pos.z;
            }
        }

        // Arguments follow the CompanionState constructor order. The ninth value is false here and
        // in defaultState.
        return new CompanionState(
                true,
                config.archetype,
                config.definitionId,
                config.behaviorProfile,
                config.hexColor,
                config.lightLuminance,
                lightActive,
                modelVisible,
                false,
                lookX,
                lookY,
                lookZ
        );
    }

    /**
     * Also used for the initial state before any tick. Its look coordinates are NaN, so there is
     * no target.
     */
    private static CompanionState defaultState(LuxConfig config) {
        return new CompanionState(
                config.active,
                config.archetype,
                config.definitionId,
                config.behaviorProfile,
                config.hexColor,
                config.lightLuminance,
                false,
                false,
                false,
                Double.NaN, Double.NaN, Double.NaN
        );
    }
}
