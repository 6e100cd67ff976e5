// Stand-in for YACL's ButtonOption: a row on the config screen that runs an action when clicked.
package dev.isxander.yacl3.api;

import java.util.function.BiConsumer;

import dev.isxander.yacl3.gui.YACLScreen;
import dev.isxander.yacl3.impl.ButtonOptionImpl;

import net.minecraft.class_2561;

public interface ButtonOption extends Option<BiConsumer<YACLScreen, ButtonOption>> {
    class_2561 text();

    BiConsumer<YACLScreen, ButtonOption> action();

    static Builder createBuilder() {
        return new ButtonOptionImpl.BuilderImpl();
    }

    interface Builder {
        Builder name(class_2561 name);

        Builder description(OptionDescription description);

        Builder text(class_2561 text);

        Builder available(boolean available);

        Builder action(BiConsumer<YACLScreen, ButtonOption> action);

        ButtonOption build();
    }
}
