// Stand-in for YACL's Controller: how an option's value is shown, and (stand-in screen) what one click
// on it turns the value into.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

public interface Controller<T> {
    class_2561 formatValue(T value);

    T next(T value);
}
