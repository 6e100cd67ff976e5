// Stand-in for YACL's TickBoxControllerBuilder: a boolean shown as a tick box; a click flips it.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public final class TickBoxControllerBuilder implements ControllerBuilder<Boolean> {
    private TickBoxControllerBuilder() {
    }

    /**
     * The option argument is ignored in this stub, whereas YACL's builder keeps it for the
     * controller it builds.
     */
    public static TickBoxControllerBuilder create(Option<Boolean> option) {
        return new TickBoxControllerBuilder();
    }

    @Override
    public Controller<Boolean> build() {
        return new Controller<>() {
            @Override
            public class_2561 formatValue(Boolean value) {
                // YACL draws a tick box, whereas this stub shows the text [x] or [ ] instead.
                return class_2561.method_43470(Boolean.TRUE.equals(value) ? "[x]" : "[ ]");
            }

            @Override
            public Boolean next(Boolean value) {
                return !Boolean.TRUE.equals(value);
            }
        };
    }
}
