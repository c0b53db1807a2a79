// Stand-in for YACL's Option: a named value bound to a getter and setter, with a pending value and a controller.
package dev.isxander.yacl3.api;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

import dev.isxander.yacl3.api.controller.ControllerBuilder;

public class Option<T> {
    private final Component name;
    private final OptionDescription description;
    private final Supplier<T> getter;
    private final Consumer<T> setter;
    protected Controller<T> controller;
    private T pendingValue;

    protected Option(Component name, OptionDescription description, Supplier<T> getter, Consumer<T> setter) {
        this.name = name;
        this.description = description;
        this.getter = getter;
        this.setter = setter;
        this.pendingValue = getter.get();
    }

    public static <T> Builder<T> createBuilder() { return new Builder<>(); }

    public Component name() { return name; }

    public OptionDescription description() { return description; }

    public Controller<T> controller() { return controller; }

    public T pendingValue() { return pendingValue; }

    public void requestSet(T value) { this.pendingValue = value; }

    public boolean changed() { return !Objects.equals(pendingValue, getter.get()); }

    /** Writes the pending value through the binding's setter. */
    public void applyValue() { setter.accept(pendingValue); }

    public static final class Builder<T> {
        private Component name;
        private OptionDescription description;
        private Supplier<T> getter;
        private Consumer<T> setter;
        private Function<Option<T>, ControllerBuilder<T>> controller;

        public Builder<T> name(Component name) {
            this.name = name;
            return this;
        }

        public Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        /**
         * defaultValue is ignored here; in YACL the binding keeps it as the value the option
         * resets to.
         */
        public Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.getter = getter;
            this.setter = setter;
            return this;
        }

        public Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        public Option<T> build() {
            Option<T> option = new Option<>(name, description, getter, setter);
            option.controller = controller.apply(option).build();
            return option;
        }
    }
}
