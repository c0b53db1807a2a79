// Stand-in for YACL's config screen: lists each category's options; Save applies every changed option, then saves.
package dev.isxander.yacl3.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

public class YACLScreen extends Screen {
    public final YetAnotherConfigLib config;
    private final Screen parent;

    public YACLScreen(YetAnotherConfigLib config, Screen parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Save is the only widget here; options are only drawn as text with no control to edit
        // them, unlike YACL's screen.
        addRenderableWidget(new Button(width - 110, height - 30, 100, 20, Component.literal("Save"), b -> save(), m -> m) {});
    }

    private void save() {
        for (ConfigCategory category : config.categories()) {
            for (Option<?> option : category.options()) {
                if (option.changed()) option.applyValue();
            }
        }
        config.saveFunction().run();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        int y = 24;
        for (ConfigCategory category : config.categories()) {
            guiGraphics.drawString(font, category.name(), 10, y, 0xFFFFFF55);
            for (Option<?> option : category.options()) {
                y += 12;
                guiGraphics.drawString(font, Component.literal(option.name().getString() + ": "
                        + option.controller().formatValue().getString()), 20, y, 0xFFFFFFFF);
            }
            y += 16;
        }
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}
