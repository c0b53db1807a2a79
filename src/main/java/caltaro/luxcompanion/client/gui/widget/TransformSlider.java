/*
 * Slider over an integer range [min, max]: the base slider's 0–1 fraction is mapped to and from
 * that range, the label shows the current integer, and user moves report it through the callback,
 * while setValueSilently positions it from outside without calling back.
 */
package caltaro.luxcompanion.client.gui.widget;

import java.util.function.IntConsumer;

import net.minecraft.network.chat.Component;

public final class TransformSlider extends FlatSliderButton {
    private final String label;
    private final int min;
    private final int max;
    private final IntConsumer onChange;

    public TransformSlider(int x, int y, int width, int height,
                           String label, int initial, int min, int max,
                           int accentColor, IntConsumer onChange) {
        super(x, y, width, height, Component.empty(),
            normalise(initial, min, max), accentColor);
        this.label = label;
        this.min = min;
        this.max = max;
        this.onChange = onChange;
        updateMessage();
    }

    @Override
    protected void updateMessage() {
        setMessage(Component.literal(label + ": " + currentInt()));
    }

    @Override
    protected void applyValue() {
        onChange.accept(currentInt());
    }

    /** Updates slider visual state without firing onChange. */
    public void setValueSilently(int newValue) {
        // Clamps into the range before normalising, e.g. 500 with max 360 sets the fraction to
        // 1.0.
        this.value = normalise(Math.max(min, Math.min(max, newValue)), min, max);
        updateMessage();
    }

    private int currentInt() {
        // Maps the fraction into the range and rounds, e.g. min -180, max 180 and value 0.25 give
        // -90.
        return (int) Math.round(min + this.value * (max - min));
    }

    private static double normalise(int v, int min, int max) {
        // A zero-width range would divide by zero, so the slider is pinned to the start.
        if (max == min) return 0.0;
        return (double) (v - min) / (max - min);
    }
}
