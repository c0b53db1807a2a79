// Stand-in for YACL's EnumDropdownControllerBuilder: a choice among an enum's values.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Option;

public final class EnumDropdownControllerBuilder<E extends Enum<E>> extends ControllerBuilder<E> {
    private EnumDropdownControllerBuilder(Option<E> option) { super(option); }

    public static <E extends Enum<E>> EnumDropdownControllerBuilder<E> create(Option<E> option) {
        return new EnumDropdownControllerBuilder<>(option);
    }
}
