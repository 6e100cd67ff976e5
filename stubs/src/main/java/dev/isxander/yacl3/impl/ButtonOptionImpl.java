// Stand-in for YACL's button option implementation: a named row whose value is the action to run.
package dev.isxander.yacl3.impl;

import java.util.function.BiConsumer;

import dev.isxander.yacl3.api.Binding;
import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.gui.YACLScreen;

import net.minecraft.class_2561;

public final class ButtonOptionImpl implements ButtonOption {
    private final class_2561 name;
    private final OptionDescription description;
    private final class_2561 text;
    private final boolean available;
    private final BiConsumer<YACLScreen, ButtonOption> action;
    private final Binding<BiConsumer<YACLScreen, ButtonOption>> binding;
    private final Controller<BiConsumer<YACLScreen, ButtonOption>> controller;

    private ButtonOptionImpl(class_2561 name, OptionDescription description, class_2561 text, boolean available,
                             BiConsumer<YACLScreen, ButtonOption> action) {
        this.name = name;
        this.description = description;
        this.text = text;
        this.available = available;
        this.action = action;
        this.binding = Binding.generic(action, () -> action, value -> {
        });
        this.controller = new Controller<>() {
            @Override
            public class_2561 formatValue(BiConsumer<YACLScreen, ButtonOption> value) {
                return text;
            }

            @Override
            public BiConsumer<YACLScreen, ButtonOption> next(BiConsumer<YACLScreen, ButtonOption> value) {
                return value;
            }
        };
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
    public class_2561 text() {
        return text;
    }

    @Override
    public BiConsumer<YACLScreen, ButtonOption> action() {
        return action;
    }

    @Override
    public Controller<BiConsumer<YACLScreen, ButtonOption>> controller() {
        return controller;
    }

    @Override
    public Binding<BiConsumer<YACLScreen, ButtonOption>> binding() {
        return binding;
    }

    @Override
    public boolean available() {
        return available;
    }

    @Override
    public BiConsumer<YACLScreen, ButtonOption> pendingValue() {
        return action;
    }

    @Override
    public void requestSet(BiConsumer<YACLScreen, ButtonOption> value) {
        throw new UnsupportedOperationException("a button has no value to set");
    }

    @Override
    public boolean changed() {
        return false;
    }

    @Override
    public boolean applyValue() {
        return false;
    }

    public static final class BuilderImpl implements ButtonOption.Builder {
        private class_2561 name;
        private OptionDescription description = OptionDescription.EMPTY;
        private class_2561 text;
        private boolean available = true;
        private BiConsumer<YACLScreen, ButtonOption> action;

        @Override
        public ButtonOption.Builder name(class_2561 name) {
            this.name = name;
            return this;
        }

        @Override
        public ButtonOption.Builder description(OptionDescription description) {
            this.description = description;
            return this;
        }

        @Override
        public ButtonOption.Builder text(class_2561 text) {
            this.text = text;
            return this;
        }

        @Override
        public ButtonOption.Builder available(boolean available) {
            this.available = available;
            return this;
        }

        @Override
        public ButtonOption.Builder action(BiConsumer<YACLScreen, ButtonOption> action) {
            this.action = action;
            return this;
        }

        @Override
        public ButtonOption build() {
            if (name == null) throw new IllegalStateException("ButtonOption needs a name");
            if (action == null) throw new IllegalStateException("ButtonOption " + name.getString() + " needs an action");
            return new ButtonOptionImpl(name, description, text == null ? class_2561.method_43473() : text, available, action);
        }
    }
}
