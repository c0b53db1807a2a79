/*
 * Base for the flat-styled sliders: it keeps the vanilla slider's value handling and replaces only
 * the drawing with a dark track, a translucent accent fill up to the current value, a 2-pixel
 * accent handle, a border that brightens on hover or focus, and the centered message.
 */
package caltaro.luxcompanion.client.gui.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

abstract class FlatSliderButton extends AbstractSliderButton {
    private static final int TRACK_BG = 0xCC_1A1A22;
    private static final int BORDER_IDLE = 0xFF_34343F;
    private static final int BORDER_ACTIVE = 0xFF_50506A;
    private static final int TEXT_COLOR = 0xFF_E8E8EE;

    protected final int accentColor;

    protected FlatSliderButton(int x, int y, int width, int height,
                               Component message, double value, int accentColor) {
        super(x, y, width, height, message, value);
        this.accentColor = accentColor;
    }

    @Override
    public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x0 = getX(), y0 = getY();
        int x1 = x0 + getWidth(), y1 = y0 + getHeight();
        guiGraphics.fill(x0, y0, x1, y1, TRACK_BG);

        int innerWidth = getWidth() - 2;
        // The fill covers the inner width inside the 1-pixel border, e.g. width 100 and value 0.5
        // give innerWidth 98 and fillWidth 49.
        int fillWidth = Mth.clamp(Math.round((float) (this.value * innerWidth)), 0, innerWidth);
        if (fillWidth > 0) {
            guiGraphics.fill(x0 + 1, y0 + 1, x0 + 1 + fillWidth, y1 - 1,
                translucent(accentColor, 0x60));
        }
        // The handle sits at the fill's right edge and is clamped so its 2 pixels stay inside the
        // border at either end, e.g. value 0 puts it at x0 + 1.
        int handleX = Mth.clamp(x0 + 1 + fillWidth - 1, x0 + 1, x1 - 3);
        guiGraphics.fill(handleX, y0 + 1, handleX + 2, y1 - 1, accentColor);

        guiGraphics.renderOutline(x0, y0, getWidth(), getHeight(),
            (isHovered() || isFocused()) ? BORDER_ACTIVE : BORDER_IDLE);

        var font = Minecraft.getInstance().font;
        // The y offset assumes an 8-pixel-tall line, e.g. height 20 puts the text 6 pixels down.
        guiGraphics.drawCenteredString(font, getMessage(),
            x0 + getWidth() / 2, y0 + (getHeight() - 8) / 2, TEXT_COLOR);
    }

    private static int translucent(int argb, int alpha) {
        // Keeps the RGB and swaps in the given alpha byte, e.g. alpha 0x60 on an opaque color
        // gives 0x60 in the top byte.
        return (argb & 0xFF_FFFFFF) | (alpha << 24);
    }
}
