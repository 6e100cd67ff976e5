// Stand-in for DataFixerUpper's JsonOps: DynamicOps over Gson's JsonElement.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        // Booleans pass here as the text true or false, while DataFixerUpper's JsonOps takes only
        // strings and numbers and gives an error for a boolean.
        if (input instanceof JsonPrimitive p && (p.isString() || p.isNumber() || p.isBoolean())) {
            return DataResult.success(p.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        if (input instanceof JsonPrimitive p) {
            if (p.isNumber()) {
                return DataResult.success(p.getAsNumber());
            }
            if (p.isBoolean()) {
                return DataResult.success(p.getAsBoolean() ? 1 : 0);
            }
        }
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input != null && input.isJsonArray()) {
            return DataResult.success(StreamSupport.stream(input.getAsJsonArray().spliterator(), false));
        }
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Stream<Pair<JsonElement, JsonElement>>> getMapValues(JsonElement input) {
        if (input != null && input.isJsonObject()) {
            // JSON null values come through as JsonNull elements, while DataFixerUpper's JsonOps
            // gives null for them.
            return DataResult.success(input.getAsJsonObject().entrySet().stream()
                    .map(e -> Pair.of((JsonElement) new JsonPrimitive(e.getKey()), e.getValue())));
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public DataResult<JsonElement> get(JsonElement input, String key) {
        if (input instanceof JsonObject object) {
            JsonElement value = object.get(key);
            if (value != null && !value.isJsonNull()) {
                return DataResult.success(value);
            }
            return DataResult.error(() -> "No key " + key + " in " + input);
        }
        return DataResult.error(() -> "Not a JSON object: " + input);
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
