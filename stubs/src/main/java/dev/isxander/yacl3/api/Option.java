// Stand-in for YACL's Option: a named, described value bound to a setting. Changes made on the config
// screen are held as the pending value until applyValue() writes them through the binding.
package dev.isxander.yacl3.api;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import dev.isxander.yacl3.api.controller.ControllerBuilder;
import dev.isxander.yacl3.impl.OptionImpl;

import net.minecraft.class_2561;

public interface Option<T> {
    class_2561 name();

    OptionDescription description();

    Controller<T> controller();

    Binding<T> binding();

    boolean available();

    T pendingValue();

    void requestSet(T value);

    boolean changed();

    /** Writes the pending value through the binding; true when it differed from the setting. */
    boolean applyValue();

    static <T> Builder<T> createBuilder() {
        return new OptionImpl.BuilderImpl<>();
    }

    interface Builder<T> {
        Builder<T> name(class_2561 name);

        Builder<T> description(OptionDescription description);

        Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller);

        Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter);

        Builder<T> available(boolean available);

        Option<T> build();
    }
}
