// Stand-in for Minecraft's AbstractSliderButton: a click sets the value (0..1) from the mouse x.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    @Override
    protected void onClick(double mouseX, double mouseY) {
        value = Math.min(Math.max((mouseX - (getX() + 4)) / (width - 8), 0.0), 1.0);
        // Runs even when the value is unchanged; Minecraft calls applyValue only on a change.
        applyValue();
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();
}
