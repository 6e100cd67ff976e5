// Stand-in for Fabric API's key binding registry: keeps the key bindings mods register and adds them to
// the options' key list (class_315.field_1839), at once when the client exists, else through process(...)
// when the options load.
package net.fabricmc.fabric.impl.client.keybinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindingRegistryImpl {
    private static final List<class_304> MODDED = new ArrayList<>();

    private KeyBindingRegistryImpl() {
    }

    public static synchronized class_304 register(class_304 binding) {
        for (class_304 existing : MODDED) {
            if (existing == binding) throw new IllegalArgumentException("key binding registered twice");
        }
        MODDED.add(binding);
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1690 != null) {
            client.field_1690.field_1839 = process(client.field_1690.field_1839);
            client.field_1690.applySavedKey(binding);
        }
        return binding;
    }

    public static synchronized List<class_304> moddedKeyBindings() {
        return List.copyOf(MODDED);
    }

    /** The given key list with every registered key binding not yet in it appended. */
    public static synchronized class_304[] process(class_304[] allKeys) {
        List<class_304> keys = new ArrayList<>(Arrays.asList(allKeys));
        for (class_304 binding : MODDED) {
            if (!keys.contains(binding)) keys.add(binding);
        }
        return keys.toArray(new class_304[0]);
    }
}
