// Stand-in for YACL's IntegerSliderControllerBuilder: a whole number in a range, in steps.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class IntegerSliderControllerBuilder extends ControllerBuilder<Integer> {
    private int min, max, step = 1;

    private IntegerSliderControllerBuilder(Option<Integer> option) { super(option); }

    public static IntegerSliderControllerBuilder create(Option<Integer> option) { return new IntegerSliderControllerBuilder(option); }

    /**
     * Stored only: nothing clamps or steps values here, unlike YACL's slider.
     */
    public IntegerSliderControllerBuilder range(int min, int max) {
        this.min = min;
        this.max = max;
        return this;
    }

    public IntegerSliderControllerBuilder step(int step) {
        this.step = step;
        return this;
    }
}
