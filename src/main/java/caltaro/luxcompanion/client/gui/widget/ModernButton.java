/*
 * Flat-styled button that draws its own background, border and centered label, choosing each color
 * by state in a fixed order: disabled first, then selected, then hovered, else idle. Selected and
 * hovered both tint with the accent color at different alphas, so a selected button stays
 * highlighted whether or not the mouse is over it. The selected flag and accent can be changed
 * after construction, e.g. to mark one button in a group.
 */
package caltaro.luxcompanion.client.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class ModernButton extends Button {
    private static final int BG_IDLE = 0xCC_1A1A22;
    private static final int BG_DISABLED = 0xCC_15151A;
    private static final int BORDER_IDLE = 0xFF_34343F;
    private static final int BORDER_DISABLED = 0xFF_24242A;
    private static final int TEXT_IDLE = 0xFF_C8C8D2;
    private static final int TEXT_DISABLED = 0xFF_6A6A75;

    private int accentColor;
    private boolean selected;

    public ModernButton(int x, int y, int width, int height, Component message, int accentColor, OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.accentColor = accentColor;
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public ModernButton selected(boolean selected) { this.selected = selected; return this; }
    public boolean isSelected() { return selected; }
    public void setAccentColor(int accentColor) { this.accentColor = accentColor; }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX(), y0 = getY();
        int x1 = x0 + getWidth(), y1 = y0 + getHeight();

        // Because selected is checked before hover, hovering a selected button does not change its
        // background (accent at alpha 0x4A) or its fully opaque accent border.
        int bg = !active ? BG_DISABLED
            : selected ? translucent(accentColor, 0x4A)
            : isHovered() ? translucent(accentColor, 0x26) : BG_IDLE;
        int border = !active ? BORDER_DISABLED
            : selected ? accentColor
            : isHovered() ? translucent(accentColor, 0xB0) : BORDER_IDLE;

        guiGraphics.fill(x0, y0, x1, y1, bg);
        guiGraphics.renderOutline(x0, y0, getWidth(), getHeight(), border);

        var font = Minecraft.getInstance().font;
        int textColor = !active ? TEXT_DISABLED
            : (selected || isHovered()) ? 0xFF_FFFFFF : TEXT_IDLE;
        guiGraphics.drawCenteredString(font, getMessage(),
            x0 + getWidth() / 2, y0 + (getHeight() - 8) / 2, textColor);
    }

    private static int translucent(int argb, int alpha) {
        return (argb & 0xFF_FFFFFF) | (alpha << 24);
    }
}
