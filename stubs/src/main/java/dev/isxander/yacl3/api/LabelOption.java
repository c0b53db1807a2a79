// Stand-in for YACL's LabelOption: a line of text among the options.
package dev.isxander.yacl3.api;

import net.minecraft.network.chat.Component;

public class LabelOption extends Option<Component> {
    private LabelOption(Component label) {
        super(label, OptionDescription.of(), () -> label, value -> {});
        this.controller = new Controller<>(this, value -> value);
    }

    public static LabelOption create(Component label) { return new LabelOption(label); }
}
