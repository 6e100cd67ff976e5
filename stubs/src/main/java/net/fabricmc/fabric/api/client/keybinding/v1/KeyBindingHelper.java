// Stand-in for Fabric API's KeyBindingHelper: registers the mod's key bindings (kept by
// KeyBindingRegistryImpl for the options' key list) and reads the key a binding is bound to.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.fabricmc.fabric.impl.client.keybinding.KeyBindingRegistryImpl;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return KeyBindingRegistryImpl.register(keyBinding);
    }

    /** The key the binding is bound to now (its boundKey field, field_1655). */
    public static class_3675.class_306 getBoundKeyOf(class_304 keyBinding) {
        try {
            Field field = boundKeyField();
            return (class_3675.class_306) field.get(keyBinding);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field boundKeyField;

    private static synchronized Field boundKeyField() {
        if (boundKeyField != null) return boundKeyField;
        Field found = null;
        for (Field field : class_304.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.getType() != class_3675.class_306.class) continue;
            // Prefer the bound key by name, else the one that can change (the default key is final).
            if (field.getName().equals("field_1655")) {
                found = field;
                break;
            }
            if (found == null || !Modifier.isFinal(field.getModifiers())) found = field;
        }
        if (found == null) throw new IllegalStateException("class_304 holds no bound key");
        found.setAccessible(true);
        boundKeyField = found;
        return found;
    }
}
