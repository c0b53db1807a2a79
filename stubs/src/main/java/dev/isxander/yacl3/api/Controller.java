// Stand-in for YACL's Controller: shows an option's pending value through its formatter.
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

import dev.isxander.yacl3.api.controller.ValueFormatter;

public record Controller<T>(Option<T> option, ValueFormatter<T> formatter) {
    public Component formatValue() { return formatter.format(option.pendingValue()); }
}
