// Stand-in for YACL's option implementation: keeps the binding, the controller and the pending value.
package dev.isxander.yacl3.impl;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import dev.isxander.yacl3.api.Binding;
import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.controller.ControllerBuilder;

import net.minecraft.class_2561;

public final class OptionImpl<T> implements Option<T> {
    private final class_2561 name;
    private final OptionDescription description;
    private final Binding<T> binding;
    private final boolean available;
    private final Controller<T> controller;
    private T pending;

    private OptionImpl(class_2561 name, OptionDescription description, Binding<T> binding, boolean available,
                       Function<Option<T>, ControllerBuilder<T>> controller) {
        this.name = name;
        this.description = description;
        this.binding = binding;
        this.available = available;
        this.pending = binding.getValue();
        this.controller = controller.apply(this).build();
    }

    @Override
    public class_2561 name() {
        return name;
    }

    @Override
    public OptionDescription description() {
        return description;
    }

    @Override
    public Controller<T> controller() {
        return controller;
    }

    @Override
    public Binding<T> binding() {
        return binding;
    }

    @Override
    public boolean available() {
        return available;
    }

    @Override
    public T pendingValue() {
        return pending;
    }

    /**
     * Keeps any value, null included, and notifies no listeners, unlike YACL's OptionImpl, which
     * rejects a null value and notifies the option's listeners.
     */
    @Override
    public void requestSet(T value) {
        pending = value;
    }

    @Override
    public boolean changed() {
        return !Objects.equals(pending, binding.getValue());
    }

    @Override
    public boolean applyValue() {
        if (!changed()) return false;
        binding.setValue(pending);
        return true;
    }

    @Override
    public String toString() {
        return name.getString() + "=" + pending;
    }

    public static final class BuilderImpl<T> implements Option.Builder<T> {
        private class_2561 name;
        private OptionDescription description = OptionDescription.EMPTY;
        private Function<Option<T>, ControllerBuilder<T>> controller;
        private Binding<T> binding;
        private boolean available = true;

        @Override
        public Option.Builder<T> name(class_2561 name) {
            this.name = name;
            return this;
        }

        @Override
        public Option.Builder<T> description(OptionDescription description) {
            this.description = description;
            return this;
        }

        @Override
        public Option.Builder<T> controller(Function<Option<T>, ControllerBuilder<T>> controller) {
            this.controller = controller;
            return this;
        }

        @Override
        public Option.Builder<T> binding(T defaultValue, Supplier<T> getter, Consumer<T> setter) {
            this.binding = Binding.generic(defaultValue, getter, setter);
            return this;
        }

        @Override
        public Option.Builder<T> available(boolean available) {
            this.available = available;
            return this;
        }

        @Override
        public Option<T> build() {
            if (name == null) throw new IllegalStateException("Option needs a name");
            if (controller == null) throw new IllegalStateException("Option " + name.getString() + " needs a controller");
            if (binding == null) throw new IllegalStateException("Option " + name.getString() + " needs a binding");
            return new OptionImpl<>(name, description, binding, available, controller);
        }
    }
}
