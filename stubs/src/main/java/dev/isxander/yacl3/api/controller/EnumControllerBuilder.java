// Stand-in for YACL's EnumControllerBuilder: an enum value shown by its display name; a click moves to
// the next constant, wrapping around.
package dev.isxander.yacl3.api.controller;

import dev.isxander.yacl3.api.Controller;
import dev.isxander.yacl3.api.NameableEnum;
import dev.isxander.yacl3.api.Option;

import net.minecraft.class_2561;

public final class EnumControllerBuilder<E extends Enum<E>> implements ControllerBuilder<E> {
    private final Option<E> option;
    private Class<E> enumClass;

    private EnumControllerBuilder(Option<E> option) {
        this.option = option;
    }

    public static <E extends Enum<E>> EnumControllerBuilder<E> create(Option<E> option) {
        return new EnumControllerBuilder<>(option);
    }

    public EnumControllerBuilder<E> enumClass(Class<E> enumClass) {
        this.enumClass = enumClass;
        return this;
    }

    @Override
    public Controller<E> build() {
        if (enumClass == null) throw new IllegalStateException("EnumControllerBuilder needs enumClass(...)");
        Class<E> type = enumClass;
        return new Controller<>() {
            @Override
            public class_2561 formatValue(E value) {
                if (value instanceof NameableEnum nameable) return nameable.getDisplayName();
                return class_2561.method_43470(value == null ? "" : value.name());
            }

            @Override
            public E next(E value) {
                E[] constants = type.getEnumConstants();
                int index = value == null ? -1 : value.ordinal();
                return constants[(index + 1) % constants.length];
            }
        };
    }
}
