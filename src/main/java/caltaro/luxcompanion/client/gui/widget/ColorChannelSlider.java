/*
 * Slider for one 0–255 color channel: it keeps the channel as an int beside the base slider's 0–1
 * fraction, shows it as "label: value", and reports user moves through the callback, while
 * setChannelValueSilently syncs it from outside without calling back.
 */
package caltaro.luxcompanion.client.gui.widget;

import java.util.function.IntConsumer;

import net.minecraft.network.chat.Component;

public final class ColorChannelSlider extends FlatSliderButton {
    private final String label;
    private final IntConsumer onChange;
    private int channelValue;

    public ColorChannelSlider(int x, int y, int width, int height,
                              String label, int initial0to255, int accentColor,
                              IntConsumer onChange) {
        super(x, y, width, height, Component.empty(),
            clamp(initial0to255) / 255.0, accentColor);
        this.label = label;
        this.onChange = onChange;
        // Clamped the same way as the fraction passed to super, so both start consistent, e.g. 300
        // becomes 255 and fraction 1.0.
        this.channelValue = clamp(initial0to255);
        updateMessage();
    }

    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }

    @Override
    protected void updateMessage() {
        setMessage(Component.literal(label + ": " + channelValue));
    }

    @Override
    protected void applyValue() {
        // Rounds the fraction back to a channel, e.g. 0.5 × 255 = 127.5 gives 128.
        channelValue = (int) Math.round(this.value * 255.0);
        onChange.accept(channelValue);
    }

    public void setChannelValueSilently(int newValue) {
        this.channelValue = clamp(newValue);
        this.value = this.channelValue / 255.0;
        updateMessage();
    }
}
