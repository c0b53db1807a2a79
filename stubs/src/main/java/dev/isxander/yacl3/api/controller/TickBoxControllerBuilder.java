// Stand-in for YACL's TickBoxControllerBuilder: an on/off option.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class TickBoxControllerBuilder extends ControllerBuilder<Boolean> {
    private TickBoxControllerBuilder(Option<Boolean> option) { super(option); }

    public static TickBoxControllerBuilder create(Option<Boolean> option) { return new TickBoxControllerBuilder(option); }
}
