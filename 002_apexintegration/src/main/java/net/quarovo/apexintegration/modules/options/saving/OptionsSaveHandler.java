package net.quarovo.apexintegration.modules.options.saving;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.options.categories.OptionsCategory;

/**
 * Copies a category's option fields to and from the options JSON object, one key per field name.
 * Static, transient and @Ignore fields are not options. All categories share one object, so their
 * field names must not repeat.
 */
public class OptionsSaveHandler {
    private final Gson gson = new Gson();

    /**
     * Sets each field that has a key in the object. A missing key, or a value that does not fit
     * the field, leaves the field as it is.
     */
    public void load(OptionsCategory category, JsonObject json) {
        if (json == null) return;
        for (Field field : category.getClass().getDeclaredFields()) {
            if (!isOption(field) || !json.has(field.getName())) continue;
            try {
                field.setAccessible(true);
                Object value = gson.fromJson(json.get(field.getName()), field.getGenericType());
                // A JSON null, or null for a primitive, keeps the default.
                if (value == null) continue;
                field.set(category, value);
            } catch (RuntimeException | IllegalAccessException e) {
                ServerIntegrationMod.getLogger().warn("Ignoring bad value for option {}: {}", field.getName(), e.toString());
            }
        }
    }

    public void save(OptionsCategory category, JsonObject json) throws IllegalAccessException {
        for (Field field : category.getClass().getDeclaredFields()) {
            if (!isOption(field)) continue;
            field.setAccessible(true);
            JsonElement value = gson.toJsonTree(field.get(category), field.getGenericType());
            json.add(field.getName(), value);
        }
    }

    private static boolean isOption(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                && !field.isSynthetic() && !field.isAnnotationPresent(Ignore.class);
    }
}
