// Stand-in for Minecraft's MutableComponent: text with its formatting; translation through Language.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String literal, String key) {
        this.literal = literal;
        this.key = key;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Formats pile up in order here, while Minecraft's style keeps only the latest color.
        style.add(format);
        return this;
    }

    public List<ChatFormatting> getStyle() { return style; }

    @Override
    public String getString() { return key == null ? literal : Language.getInstance().getOrDefault(key); }

    @Override
    public String toString() { return getString(); }
}
