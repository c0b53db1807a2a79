// Stand-in for Minecraft's GuiGraphics: records each fill, outline and string as a line instead of painting.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> drawn = new ArrayList<>();

    public List<String> drawn() { return drawn; }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(String.format("fill %d,%d %d,%d #%08X", x0, y0, x1, y1, color));
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        drawn.add(String.format("outline %d,%d %dx%d #%08X", x, y, width, height, color));
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawn.add(String.format("centered '%s' %d,%d #%08X", text.getString(), x, y, color));
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        drawn.add(String.format("string '%s' %d,%d #%08X", text.getString(), x, y, color));
        // The returned end x assumes six pixels per character, whereas Minecraft measures the text
        // with the font.
        return x + text.getString().length() * 6;
    }
}
