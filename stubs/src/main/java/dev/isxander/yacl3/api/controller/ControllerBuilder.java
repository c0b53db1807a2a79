// Stand-in for YACL's ControllerBuilder: builds an option's controller with its value formatter.
package dev.isxander.yacl3.api.controller;

import net.minecraft.network.chat.Component;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

public abstract class ControllerBuilder<T> {
    protected final Option<T> option;
    private ValueFormatter<T> formatter = value -> Component.literal(String.valueOf(value));

    protected ControllerBuilder(Option<T> option) { this.option = option; }

    public ControllerBuilder<T> formatValue(ValueFormatter<T> formatter) {
        this.formatter = formatter;
        return this;
    }

    public Controller<T> build() { return new Controller<>(option, formatter); }
}
