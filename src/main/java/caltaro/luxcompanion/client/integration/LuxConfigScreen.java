/*
 * Builds the YACL settings screen over the shared config: three categories (companion, light,
 * movement) whose options read live values from the config manager and write changes back through
 * it, with the library's save step calling the manager's save. Companion appearance changes are
 * also sent to other players at once through the cosmetic sync networking; light and movement
 * changes are only stored. Names, tooltips and descriptions are translation keys under one common
 * prefix.
 */
package caltaro.luxcompanion.client.integration;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.LabelOption;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.ColorControllerBuilder;
import dev.isxander.yacl3.api.controller.EnumDropdownControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.awt.Color;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import caltaro.luxcompanion.client.LuxCompanionClient;
import caltaro.luxcompanion.client.companion.BehaviorProfile;
import caltaro.luxcompanion.client.companion.CompanionArchetype;
import caltaro.luxcompanion.client.config.LuxConfig;
import caltaro.luxcompanion.client.config.LuxConfigManager;
import caltaro.luxcompanion.client.network.CosmeticSyncNetworking;

/**
 * YACL settings screen. Every option writes through LuxConfigManager.update.
 */
public final class LuxConfigScreen {
    /**
     * Holds only static factory methods, so it is never instantiated.
     */
    private LuxConfigScreen() {}

    private static String key(String suffix) {
        // E.g. suffix "option.tint" gives the key luxcompanion.config.option.tint.
        return "luxcompanion.config." + suffix;
    }

    private static MutableComponent tr(String suffix) {
        return Component.translatable(key(suffix));
    }

    /**
     * Reads the manager from the client runtime on each call, so the screen binds to whichever
     * manager is current when it is opened; parent is the screen returned to on close.
     */
    public static Screen create(Screen parent) {
        LuxConfigManager mgr = LuxCompanionClient.runtime().configManager();

        // Categories appear in the order added; the manager's save is handed to YACL as its save
        // step.
        return YetAnotherConfigLib.createBuilder()
            .title(tr("title"))
            .category(companionCategory(mgr))
            .category(lightCategory(mgr))
            .category(movementCategory(mgr))
            .save(mgr::save)
            .build()
            .generateScreen(parent);
    }

    private static void broadcast() {
        // Pushes the local companion state out over the cosmetic sync channel after an appearance
        // change.
        CosmeticSyncNetworking.broadcastLocalState(Minecraft.getInstance());
    }

    /**
     * Each companion setter updates the config first and broadcasts second.
     */
    private static ConfigCategory companionCategory(LuxConfigManager mgr) {
        return ConfigCategory.createBuilder()
            .name(tr("category.companion"))
            .tooltip(tr("category.companion.tooltip"))
            .option(LabelOption.create(tr("label.workbench_hint")
                .withStyle(ChatFormatting.GRAY)))
            .option(Option.<CompanionArchetype>createBuilder()
                .name(tr("option.archetype"))
                .description(OptionDescription.of(tr("option.archetype.desc")))
                .binding(
                    CompanionArchetype.FAIRY,
                    () -> mgr.get().archetype,
                    v -> {
                        // Choosing an archetype also resets definitionId to null in the same
                        // update, before the state is broadcast.
                        mgr.update(c -> { c.archetype = v; c.definitionId = null; });
                        broadcast();
                    })
                .controller(o -> EnumDropdownControllerBuilder.create(o)
                    .formatValue(CompanionArchetype::label))
                .build())
            .option(Option.<Color>createBuilder()
                .name(tr("option.tint"))
                .description(OptionDescription.of(tr("option.tint.desc")))
                .binding(
                    Color.WHITE,
                    () -> new Color(mgr.get().hexColor, false),
                    c -> {
                        // Stores the picked RGB with alpha forced to 0xFF, e.g. 0x3366AA becomes
                        // 0xFF3366AA; the getter ignores the stored alpha, matching the alpha-free
                        // picker.
                        mgr.update(cfg -> cfg.hexColor = 0xFF000000 | (c.getRGB() & 0x00FFFFFF));
                        broadcast();
                    })
                .controller(o -> ColorControllerBuilder.create(o).allowAlpha(false))
                .build())
            .build();
    }

    /**
     * Four tick boxes built through toggle, then the darkness threshold slider: 0 to 15 in steps
     * of 1, default 7, shown in aqua at 7 or below and yellow above. Unlike the companion options,
     * none of these setters broadcast.
     */
    private static ConfigCategory lightCategory(LuxConfigManager mgr) {
        return ConfigCategory.createBuilder()
            .name(tr("category.light"))
            .tooltip(tr("category.light.tooltip"))
            .option(toggle(mgr, "option.companion_light", true,
                () -> mgr.get().lightEnabled,
                (c, v) -> c.lightEnabled = v))
            .option(toggle(mgr, "option.first_person_light", true,
                () -> mgr.get().firstPersonLight,
                (c, v) -> c.firstPersonLight = v))
            .option(toggle(mgr, "option.auto_equip_in_darkness", false,
                () -> mgr.get().autoEquipInDarkness,
                (c, v) -> c.autoEquipInDarkness = v))
            .option(toggle(mgr, "option.auto_unequip_in_brightness", false,
                () -> mgr.get().autoUnequipInBrightness,
                (c, v) -> c.autoUnequipInBrightness = v))
            .option(Option.<Integer>createBuilder()
                .name(tr("option.auto_light_threshold"))
                .description(OptionDescription.of(tr("option.auto_light_threshold.desc")))
                .binding(7, () -> mgr.get().autoLightThreshold,
                    v -> mgr.update(c -> c.autoLightThreshold = v))
                .controller(o -> IntegerSliderControllerBuilder.create(o)
                    .range(0, 15)
                    .step(1)
                    .formatValue(value -> Component.literal(Integer.toString(value))
                        .withStyle(value <= 7 ? ChatFormatting.AQUA : ChatFormatting.YELLOW)))
                .build())
            .build();
    }

    /**
     * Behavior profile dropdown defaults to STEADY; motion intensity is a percentage from 25 to
     * 200 in steps of 5, default 100, shown green only at exactly 100. Like the light options,
     * these only update the config.
     */
    private static ConfigCategory movementCategory(LuxConfigManager mgr) {
        return ConfigCategory.createBuilder()
            .name(tr("category.movement"))
            .tooltip(tr("category.movement.tooltip"))
            .option(LabelOption.create(tr("label.movement_note")
                .withStyle(ChatFormatting.GRAY)))
            .option(Option.<BehaviorProfile>createBuilder()
                .name(tr("option.behavior_profile"))
                .description(OptionDescription.of(tr("option.behavior_profile.desc")))
                .binding(
                    BehaviorProfile.STEADY,
                    () -> mgr.get().behaviorProfile,
                    v -> mgr.update(c -> c.behaviorProfile = v))
                .controller(o -> EnumDropdownControllerBuilder.create(o)
                    .formatValue(BehaviorProfile::label))
                .build())
            .option(Option.<Integer>createBuilder()
                .name(tr("option.motion_intensity"))
                .description(OptionDescription.of(tr("option.motion_intensity.desc")))
                .binding(100, () -> mgr.get().motionIntensity,
                    v -> mgr.update(c -> c.motionIntensity = v))
                .controller(o -> IntegerSliderControllerBuilder.create(o)
                    .range(25, 200)
                    .step(5)
                    .formatValue(value -> Component.literal(value + "%")
                        .withStyle(value == 100 ? ChatFormatting.GREEN : ChatFormatting.WHITE)))
                .build())
            .build();
    }

    /**
     * Builds a tick box from a key suffix, with the description key formed by appending .desc,
     * e.g. option.companion_light.desc; the setter is wrapped in mgr.update so it writes the
     * config the manager passes in.
     */
    private static Option<Boolean> toggle(LuxConfigManager mgr, String optionKey,
                                          boolean defaultValue,
                                          Supplier<Boolean> getter,
                                          BiConsumer<LuxConfig, Boolean> setter) {
        return Option.<Boolean>createBuilder()
            .name(tr(optionKey))
            .description(OptionDescription.of(tr(optionKey + ".desc")))
            .binding(defaultValue, getter, v -> mgr.update(c -> setter.accept(c, v)))
            .controller(TickBoxControllerBuilder::create)
            .build();
    }
}
