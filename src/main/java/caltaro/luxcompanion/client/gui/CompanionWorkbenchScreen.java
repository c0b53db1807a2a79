/*
 * Client screen for editing the companion live. The left column picks a companion definition and a
 * behavior profile and toggles summoning. The right column edits the ARGB color, light luminance
 * and the per-definition transform. Most controls write straight through configManager.update, and
 * color and definition changes also broadcast local state through CosmeticSyncNetworking. init
 * lays out both columns, shrinking row spacing to fit the screen height, and records section
 * header positions that render draws each frame. While the screen is open the camera is forced out
 * of first person, and onClose restores the camera type captured by the first init.
 */
package caltaro.luxcompanion.client.gui;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import caltaro.luxcompanion.client.LuxCompanionClient;
import caltaro.luxcompanion.client.companion.BehaviorProfile;
import caltaro.luxcompanion.client.companion.CompanionDefinition;
import caltaro.luxcompanion.client.companion.CompanionRegistry;
import caltaro.luxcompanion.client.companion.MountPoint;
import caltaro.luxcompanion.client.config.LuxConfig;
import caltaro.luxcompanion.client.config.LuxConfigManager;
import caltaro.luxcompanion.client.gui.widget.ColorChannelSlider;
import caltaro.luxcompanion.client.gui.widget.ColorSwatchButton;
import caltaro.luxcompanion.client.gui.widget.ModernButton;
import caltaro.luxcompanion.client.gui.widget.TransformSlider;
import caltaro.luxcompanion.client.network.CosmeticSyncNetworking;

public final class CompanionWorkbenchScreen extends Screen {
    private static final int MARGIN = 16;
    private static final int COL_W = 160;
    private static final int TOP_Y = 30;
    private static final int BOTTOM_MARGIN = 14;          // space below the bottom-pinned buttons
    private static final int BTN_H = 20;                  // canonical button height
    private static final int HEADER_H = 11;               // y space consumed by section headers
    private static final int DESIRED_ROW_H = 20;          // ideal spacing between controls
    private static final int MIN_ROW_H = 14;              // smallest row spacing allowed when compressing

    /**
     * Section accents are ARGB with full alpha, so fill and text draws are opaque.
     */
    private static final int ACCENT_ARCHETYPE = 0xFFB69CFF;
    private static final int ACCENT_BEHAVIOR  = 0xFF7EC8FF;
    private static final int ACCENT_TRANSFORM = 0xFF8CFFC2;

    private static final int ACCENT_RED = 0xFFFF6B6B;
    private static final int ACCENT_GREEN = 0xFF6BFF8F;
    private static final int ACCENT_BLUE = 0xFF6BAFFF;
    private static final int ACCENT_LUX = 0xFFFFD479;

    /**
     * Swatch presets in ARGB. Only the low 24 bits are applied when one is clicked, because the
     * alpha is forced to 0xFF there.
     */
    private static final int[] PRESET_COLORS = new int[]{
        0xFFFFFFFF,
        0xFFFFE0B0,
        0xFFFF4040,
        0xFFFF9020,
        0xFFFFE040,
        0xFF40FF60,
        0xFF40E0FF,
        0xFFB060FF
    };

    private final LuxConfigManager configManager;
    /**
     * Filled by the build methods during init and drawn by render. It is cleared at the top of
     * init so a resize does not draw headers twice.
     */
    private final List<HeaderEntry> headers = new ArrayList<>();
    /**
     * Stays null until the first init captures the camera type. onClose only restores it when it
     * was captured.
     */
    private CameraType previousCameraType;

    private record HeaderEntry(int x, int y, String translationKey, int accent) {}
    /**
     * Keyed by definition id so selectDefinition can move the selected highlight onto the clicked
     * button and off all the others.
     */
    private final Map<String, ModernButton> definitionButtons = new HashMap<>();
    private final Map<BehaviorProfile, ModernButton> behaviorButtons = new EnumMap<>(BehaviorProfile.class);
    private ModernButton summonButton;
    /**
     * The transform sliders are fields because selectDefinition and the reset button must repoint
     * them after they are built.
     */
    private TransformSlider scaleSlider;
    private TransformSlider offsetXSlider;
    private TransformSlider offsetYSlider;
    private TransformSlider offsetZSlider;
    private TransformSlider rotXSlider;
    private TransformSlider rotYSlider;
    private TransformSlider rotZSlider;

    public CompanionWorkbenchScreen() {
        super(Component.translatable("luxcompanion.workbench.title"));
        this.configManager = LuxCompanionClient.runtime().configManager();
    }

    @Override
    protected void init() {
        headers.clear();

        Options options = Minecraft.getInstance().options;
        // init() runs again on resize; keep the camera type from before the screen opened.
        if (previousCameraType == null) {
            previousCameraType = options.getCameraType();
        }
        // Only first-person views are switched. A third-person front camera is left as it is.
        if (options.getCameraType().isFirstPerson()) {
            options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }

        LuxConfig config = configManager.get();
        String currentId = currentDefinitionId();

        // A 16 px close button sits at the top right. It routes through onClose, so the camera is
        // restored.
        addRenderableWidget(new ModernButton(width - MARGIN - 16, 8, 16, 16, Component.literal("\u2715"), ACCENT_RED, b -> onClose()));

        buildLeftColumn(config, currentId);
        buildRightColumn(config, currentId);
    }

    /**
     * Left column: archetype list + behavior list + summon toggle. Row heights compress
     * adaptively so the column fits between the title and the bottom-pinned Summon button.
     */
    private void buildLeftColumn(LuxConfig config, String currentId) {
        int x = MARGIN;

        // Vertical budget:  TOP_Y .. (height - BOTTOM_MARGIN - BTN_H - gap), minus two header rows
        int defCount = CompanionRegistry.all().size();
        // Two buttons per row, rounded up: 5 definitions give (5+1)/2 = 3 rows.
        int archetypeRows = (defCount + 1) / 2;
        int bottomY = height - BOTTOM_MARGIN - BTN_H;
        // Example at height 160: bottomY = 160-14-20 = 126, so available = 122-30-22 = 70.
        int available = (bottomY - 4) - TOP_Y - (2 * HEADER_H);
        // Continuing the example, 3 archetype rows plus 1 behavior row give 70/4 = 17, which lies
        // inside the 14..20 clamp.
        int rowH = adaptiveRowStep(available, archetypeRows + 1); // +1 for behavior row

        int y = TOP_Y;
        headers.add(new HeaderEntry(x, y, "luxcompanion.workbench.section.archetype", ACCENT_ARCHETYPE));
        y += HEADER_H;

        // (160-4)/2 = 78, so two buttons and a 4 px gap fill exactly 160.
        int archButtonWidth = (COL_W - 4) / 2;
        int col = 0;
        int rowY = y;
        for (CompanionDefinition def : CompanionRegistry.all()) {
            int bx = x + col * (archButtonWidth + 4);
            // Buttons are rowH-2 tall, which leaves a 2 px gap between rows.
            ModernButton button = new ModernButton(
                bx, rowY, archButtonWidth, rowH - 2,
                def.label(), ACCENT_ARCHETYPE,
                b -> selectDefinition(def)
            );
            button.selected(def.id().equals(currentId));
            Tooltip tooltip = builtinDescriptionTooltip(def);
            if (tooltip != null) {
                button.setTooltip(tooltip);
            }
            definitionButtons.put(def.id(), button);
            addRenderableWidget(button);
            col++;
            // Wraps to a new row after every second button.
            if (col == 2) {
                col = 0;
                rowY += rowH;
            }
        }

        // Advances by the computed row count rather than rowY, so an odd final button still
        // reserves its whole row. The extra 6 px separates the sections.
        y += archetypeRows * rowH + 6;
        headers.add(new HeaderEntry(x, y, "luxcompanion.workbench.section.behavior", ACCENT_BEHAVIOR));
        y += HEADER_H;

        // (160-8)/3 = 50 px each with 4 px gaps. Every profile is placed on this one row with no
        // wrapping.
        int behaviorButtonWidth = (COL_W - 8) / 3;
        int bx = x;
        for (BehaviorProfile profile : BehaviorProfile.values()) {
            ModernButton button = new ModernButton(
                bx, y, behaviorButtonWidth, rowH - 2,
                profile.label(), ACCENT_BEHAVIOR,
                b -> selectBehavior(profile)
            );
            button.selected(profile == config.behaviorProfile);
            button.setTooltip(Tooltip.create(Component.translatable(profile.translationKey() + ".desc")));
            behaviorButtons.put(profile, button);
            addRenderableWidget(button);
            bx += behaviorButtonWidth + 4;
        }
        // Must run after the loop, because it walks behaviorButtons to enable or disable them for
        // the current definition.
        updateBehaviorButtonsEnabled(currentId);

        // Pinned to bottomY whatever the row count. It is always shown as selected, and its label
        // and accent follow config.active.
        summonButton = new ModernButton(x, bottomY, COL_W, BTN_H, summonLabel(), summonAccent(), b -> toggleSummoned());
        summonButton.selected(true);
        addRenderableWidget(summonButton);
    }

    /**
     * Right column: color block (3 sliders + a row of swatches + 1 brightness), transform block
     * (size, 3 offsets, 3 rotations), then a bottom-pinned reset. Compressed adaptively to fit the column.
     */
    private void buildRightColumn(LuxConfig config, String currentId) {
        // Right-aligned against the same MARGIN the left column uses.
        int x = width - MARGIN - COL_W;

        // Right column rows: 3 RGB, 1 swatch row, 1 brightness, 7 transform sliders
        int controlCount = 3 + 1 + 1 + 7;
        // We measure: TOP_Y to (height - BOTTOM_MARGIN - BTN_H) for available height.
        // The two header rows add 2*HEADER_H.
        int bottomY = height - BOTTOM_MARGIN - BTN_H;
        int available = (bottomY - 4) - TOP_Y - (2 * HEADER_H);
        // 12 rows share the height. At height 240, available is 150, and 150/12 = 12 is raised to
        // the 14 px minimum.
        int rowH = adaptiveRowStep(available, controlCount);
        int y = TOP_Y;

        headers.add(new HeaderEntry(x, y, "luxcompanion.workbench.section.color", ACCENT_RED));
        y += HEADER_H;

        // Extracts the red byte from ARGB: for 0xFFFF9020, (>>16)&0xFF gives 0xFF. Each channel
        // slider writes back only its own byte.
        ColorChannelSlider redSlider = new ColorChannelSlider(x, y, COL_W, rowH - 2, "R", (config.hexColor >> 16) & 0xFF, ACCENT_RED, v -> updateColorChannel(16, v));
        addRenderableWidget(redSlider);
        y += rowH;
        ColorChannelSlider greenSlider = new ColorChannelSlider(x, y, COL_W, rowH - 2, "G", (config.hexColor >> 8) & 0xFF, ACCENT_GREEN, v -> updateColorChannel(8, v));
        addRenderableWidget(greenSlider);
        y += rowH;
        ColorChannelSlider blueSlider = new ColorChannelSlider(x, y, COL_W, rowH - 2, "B", config.hexColor & 0xFF, ACCENT_BLUE, v -> updateColorChannel(0, v));
        addRenderableWidget(blueSlider);
        y += rowH;

        // Swatches on a single row.
        int swatchSize = Math.min(16, rowH - 2);
        int sx = x;
        for (int presetColor : PRESET_COLORS) {
            addRenderableWidget(new ColorSwatchButton(sx, y, swatchSize, presetColor, b -> {
                // Keeps the preset's RGB and forces full alpha.
                configManager.update(c -> c.hexColor = 0xFF000000 | (presetColor & 0xFFFFFF));
                // The channel sliders are moved to the preset's bytes so they match the stored
                // color.
                redSlider.setChannelValueSilently((presetColor >> 16) & 0xFF);
                greenSlider.setChannelValueSilently((presetColor >> 8) & 0xFF);
                blueSlider.setChannelValueSilently(presetColor & 0xFF);
                // Broadcasts once, after the config and sliders both hold the new color.
                CosmeticSyncNetworking.broadcastLocalState(Minecraft.getInstance());
            }));
            sx += swatchSize + 2;
        }
        y += rowH;

        // Luminance is limited to 0..15 and is only written to config; this path sends no
        // broadcast.
        TransformSlider luminanceSlider = new TransformSlider(x, y, COL_W, rowH - 2, "Lux", config.lightLuminance, 0, 15, ACCENT_LUX, v -> configManager.update(c -> c.lightLuminance = v));
        addRenderableWidget(luminanceSlider);
        y += rowH;

        headers.add(new HeaderEntry(x, y, "luxcompanion.workbench.section.transform", ACCENT_TRANSFORM));
        y += HEADER_H;

        // Initial slider values come from the definition selected at init. The update lambdas
        // below call currentDefinitionId() each time they run, so after selectDefinition the edits
        // land on the newly chosen definition rather than the one captured here.
        LuxConfig.Transform t0 = config.transformFor(currentId);
        // Size ranges 25..200 and offsets -30..30. Rotations span -180..180.
        scaleSlider   = new TransformSlider(x, y, COL_W, rowH - 2, "Size", t0.scale,     25, 200,  ACCENT_TRANSFORM, v -> configManager.update(c -> c.transformFor(currentDefinitionId()).scale     = v)); addRenderableWidget(scaleSlider);   y += rowH;
        offsetXSlider = new TransformSlider(x, y, COL_W, rowH - 2, "X",    t0.offsetX, -30, 30,    ACCENT_TRANSFORM, v -> configManager.update(c -> c.transformFor(currentDefinitionId()).offsetX = v)); addRenderableWidget(offsetXSlider); y += rowH;
        offsetYSlider = new TransformSlider(x, y, COL_W, rowH - 2, "Y",    t0.offsetY, -30, 30,    ACCENT_TRANSFORM, v -> configManager.update(c -> c.transformFor(currentDefinitionId()).offsetY = v)); addRenderableWidget(offsetYSlider); y += rowH;
        offsetZSlider = new TransformSlider(x, y, COL_W, rowH - 2, "Z",    t0.offsetZ, -30, 30,    ACCENT_TRANSFORM, v -> configManager.update(c -> c.transformFor(currentDefinitionId()).offsetZ = v)); addRenderableWidget(offsetZSlider); y += rowH;
        rotXSlider    = new TransformSlider(x, y, COL_W, rowH - 2, "Rot X", t0.rotationX, -180, 180, ACCENT_TRANSFORM, v -> configManager.update(c -> c.transformFor(currentDefinitionId()).rotationX = v)); addRenderableWidget(rotXSlider); y += rowH;
        rotYSlider    = new TransformSlider(x, y, COL_W, rowH - 2, "Rot Y", t0.rotationY, -180, 180, ACCENT_TRANSFORM, v -> configManager.update(c -> c.transformFor(currentDefinitionId()).rotationY = v)); addRenderableWidget(rotYSlider); y += rowH;
        rotZSlider    = new TransformSlider(x, y, COL_W, rowH - 2, "Rot Z", t0.rotationZ, -180, 180, ACCENT_TRANSFORM, v -> configManager.update(c -> c.transformFor(currentDefinitionId()).rotationZ = v)); addRenderableWidget(rotZSlider);

        // The reset button is pinned at bottomY, level with the summon button. It writes the
        // defaults (scale 100, all others 0) into the current definition's transform, then moves
        // the sliders to match.
        addRenderableWidget(new ModernButton(x, bottomY, COL_W, BTN_H, Component.translatable("luxcompanion.workbench.reset_transform"), ACCENT_TRANSFORM, b -> {
            configManager.update(c -> {
                LuxConfig.Transform t = c.transformFor(currentDefinitionId());
                t.scale = 100;
                t.offsetX = 0;
                t.offsetY = 0;
                t.offsetZ = 0;
                t.rotationX = 0;
                t.rotationY = 0;
                t.rotationZ = 0;
            });
            scaleSlider.setValueSilently(100);
            offsetXSlider.setValueSilently(0);
            offsetYSlider.setValueSilently(0);
            offsetZSlider.setValueSilently(0);
            rotXSlider.setValueSilently(0);
            rotYSlider.setValueSilently(0);
            rotZSlider.setValueSilently(0);
        }));
    }

    /**
     * Returns the spacing clamped to MIN_ROW_H..DESIRED_ROW_H. A zero or negative row count
     * returns the desired step instead of dividing by zero.
     */
    private static int adaptiveRowStep(int availableHeight, int rowCount) {
        if (rowCount <= 0) return DESIRED_ROW_H;
        return Math.max(MIN_ROW_H, Math.min(DESIRED_ROW_H, availableHeight / rowCount));
    }

    /**
     * Stores both the id and its archetype, broadcasts, moves the highlight, re-gates the behavior
     * buttons and reloads the sliders with the new definition's saved transform.
     */
    private void selectDefinition(CompanionDefinition def) {
        configManager.update(c -> {
            c.definitionId = def.id();
            c.archetype = def.archetype();
        });
        CosmeticSyncNetworking.broadcastLocalState(Minecraft.getInstance());
        for (Map.Entry<String, ModernButton> entry : definitionButtons.entrySet()) {
            entry.getValue().selected(entry.getKey().equals(def.id()));
        }
        updateBehaviorButtonsEnabled(def.id());
        syncTransformSliders(def.id());
    }

    private void syncTransformSliders(String definitionId) {
        LuxConfig.Transform t = configManager.get().transformFor(definitionId);
        scaleSlider.setValueSilently(t.scale);
        offsetXSlider.setValueSilently(t.offsetX);
        offsetYSlider.setValueSilently(t.offsetY);
        offsetZSlider.setValueSilently(t.offsetZ);
        rotXSlider.setValueSilently(t.rotationX);
        rotYSlider.setValueSilently(t.rotationY);
        rotZSlider.setValueSilently(t.rotationZ);
    }

    private String currentDefinitionId() {
        LuxConfig c = configManager.get();
        // When no definition id is stored, falls back to the registry definition for the stored
        // archetype.
        return c.definitionId != null ? c.definitionId : CompanionRegistry.fromArchetype(c.archetype).id();
    }

    /**
     * Updates config and the highlight only; no broadcast is sent for behavior.
     */
    private void selectBehavior(BehaviorProfile profile) {
        configManager.update(c -> c.behaviorProfile = profile);
        for (Map.Entry<BehaviorProfile, ModernButton> entry : behaviorButtons.entrySet()) {
            entry.getValue().selected(entry.getKey() == profile);
        }
    }

    /** Returns the descriptive tooltip for built-in archetypes, or null for custom companions. */
    private static Tooltip builtinDescriptionTooltip(CompanionDefinition def) {
        // A null result makes the caller skip setTooltip for custom companions.
        if (def.isCustom()) return null;
        // The tooltip key is built from the definition id with a ".desc" suffix.
        return Tooltip.create(Component.translatable("luxcompanion.config.value.archetype." + def.id() + ".desc"));
    }

    /**
     * Enables behavior buttons only for FLOATING mount-point companions; for any other
     * mount point they are greyed out.
     */
    private void updateBehaviorButtonsEnabled(String definitionId) {
        // Called from init and selectDefinition. Behavior buttons are active only when the
        // definition's mount point is FLOATING.
        boolean enabled = CompanionRegistry.byId(definitionId).mountPoint() == MountPoint.FLOATING;
        for (ModernButton button : behaviorButtons.values()) {
            button.active = enabled;
        }
    }

    private void updateColorChannel(int shift, int channelValue) {
        configManager.update(c -> {
            // Example with shift 8 and value 0x40: clears bits 8..15, ORs in 0x4000 and forces
            // alpha to 0xFF. Masking with 0xFF keeps an out-of-range value inside its own byte.
            int cleared = c.hexColor & ~(0xFF << shift);
            c.hexColor = cleared | ((channelValue & 0xFF) << shift) | 0xFF000000;
        });
        CosmeticSyncNetworking.broadcastLocalState(Minecraft.getInstance());
    }

    /**
     * The controller performs the toggle. The label and accent are then re-read from config.active
     * to reflect the new state.
     */
    private void toggleSummoned() {
        Minecraft client = Minecraft.getInstance();
        LuxCompanionClient.runtime().companionController().toggle(client);
        summonButton.setMessage(summonLabel());
        summonButton.setAccentColor(summonAccent());
    }

    private Component summonLabel() {
        boolean active = configManager.get().active;
        return Component.translatable(active ? "luxcompanion.workbench.dismiss" : "luxcompanion.workbench.summon");
    }

    private int summonAccent() {
        return configManager.get().active ? ACCENT_RED : ACCENT_GREEN;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Title and headers are drawn first, and super.render then draws the widgets over them.
        // With renderBackground empty, the world stays visible behind everything.
        guiGraphics.drawCenteredString(this.font, this.title, width / 2, 8, 0xFFF2F2F8);
        for (HeaderEntry header : headers) {
            drawSectionHeader(guiGraphics, header.x(), header.y(), header.translationKey(), header.accent());
        }
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Intentionally empty: no background is drawn behind the workbench.
    }

    private void drawSectionHeader(GuiGraphics guiGraphics, int x, int y, String translationKey, int accent) {
        // A 2 px accent bar spans y+1..y+8, with the header text starting 5 px to its right.
        guiGraphics.fill(x, y + 1, x + 2, y + 8, accent);
        guiGraphics.drawString(this.font, Component.translatable(translationKey), x + 5, y, 0xFFD8D8E2);
    }

    @Override
    public void onClose() {
        // Restores the camera only if init captured it, so a screen closed before init leaves the
        // camera alone.
        if (previousCameraType != null) {
            Minecraft.getInstance().options.setCameraType(previousCameraType);
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game from pausing while the workbench is open.
        return false;
    }
}
