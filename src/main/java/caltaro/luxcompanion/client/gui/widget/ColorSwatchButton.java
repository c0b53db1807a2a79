/*
 * Draws a square preset-colour button: the face is filled with its colour and outlined dark, or
 * light while the cursor is over it, and a click runs the given OnPress.
 */
package caltaro.luxcompanion.client.gui.widget;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Square preset-colour button: filled with its colour, outlined brighter while hovered. */
public final class ColorSwatchButton extends Button {
    private static final int BORDER_IDLE = 0xFF_34343F;
    private static final int BORDER_HOVER = 0xFF_E8E8EE;

    private final int color;

    public ColorSwatchButton(int x, int y, int size, int color, OnPress onPress) {
        // Width and height both take size, and the message is empty.
        super(x, y, size, size, Component.empty(), onPress, DEFAULT_NARRATION);
        this.color = color;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX(), y0 = getY();
        // color is ARGB, so its top byte is alpha; a value without an opaque top byte, such as
        // 0x3366CC, fills invisibly.
        guiGraphics.fill(x0, y0, x0 + getWidth(), y0 + getHeight(), color);
        guiGraphics.renderOutline(x0, y0, getWidth(), getHeight(), isHovered() ? BORDER_HOVER : BORDER_IDLE);
    }
}
