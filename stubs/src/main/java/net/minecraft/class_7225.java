// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225): read access to registries while a
// world is made. class_7874 looks registries up by key, class_7226 is one registry's entries.
package net.minecraft;

public interface class_7225<T> {
    interface class_7226<T> extends class_7225<T> {
        class_6880.class_6883<T> method_46747(class_5321<T> key);
    }

    interface class_7874 {
        <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryKey);
    }
}
