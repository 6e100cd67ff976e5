// Stand-in for YACL's NameableEnum: an enum constant that names itself for display.
package dev.isxander.yacl3.api;

import net.minecraft.class_2561;

public interface NameableEnum {
    class_2561 getDisplayName();
}
