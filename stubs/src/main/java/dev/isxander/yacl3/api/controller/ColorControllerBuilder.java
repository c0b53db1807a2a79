// Stand-in for YACL's ColorControllerBuilder: a colour option, with or without alpha.
package dev.isxander.yacl3.api.controller;

import java.awt.Color;

import dev.isxander.yacl3.api.Option;

public final class ColorControllerBuilder extends ControllerBuilder<Color> {
    private boolean allowAlpha;

    private ColorControllerBuilder(Option<Color> option) { super(option); }

    public static ColorControllerBuilder create(Option<Color> option) { return new ColorControllerBuilder(option); }

    /**
     * Kept but never read; YACL then edits alpha too.
     */
    public ColorControllerBuilder allowAlpha(boolean allowAlpha) {
        this.allowAlpha = allowAlpha;
        return this;
    }
}
