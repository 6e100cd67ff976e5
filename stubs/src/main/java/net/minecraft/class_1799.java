// Stand-in for Minecraft's ItemStack (intermediary class_1799): an item, a count and data components.
// Wire form (field_49268): var-int count (0 = empty), the item id as a string, then a var-int number of
// components, each as its type id string followed by the value in that type's codec.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import org.jetbrains.annotations.Nullable;

public final class class_1799 {
    /** EMPTY. */
    public static final class_1799 field_8037 = new class_1799(null, 0, new LinkedHashMap<>());

    /** OPTIONAL_PACKET_CODEC. */
    public static final class_9139<class_9129, class_1799> field_49268 = new class_9139<>() {
        @Override
        public class_1799 decode(class_9129 buf) {
            int count = buf.method_10816();
            if (count <= 0) {
                return field_8037;
            }
            // The item arrives as its id string and the components as a single count of entries;
            // the game sends the item's numeric registry id and its components as a change set
            // with separate added and removed counts.
            class_2960 id = buf.method_10810();
            class_1792 item = class_7923.field_41178.method_10223(id);
            class_1799 stack = new class_1799(item, count);
            int components = buf.method_10816();
            for (int i = 0; i < components; i++) {
                class_2960 typeId = buf.method_10810();
                class_9331<?> type = class_9331.byId(typeId);
                if (type == null || type.method_58755() == null) {
                    throw new io.netty.handler.codec.DecoderException("Unknown item component " + typeId);
                }
                readComponent(buf, stack, type);
            }
            return stack;
        }

        private <T> void readComponent(class_9129 buf, class_1799 stack, class_9331<T> type) {
            stack.components.put(type, type.method_58755().decode(buf));
        }

        @Override
        public void encode(class_9129 buf, class_1799 stack) {
            if (stack.method_7960()) {
                buf.method_10804(0);
                return;
            }
            buf.method_10804(stack.count);
            buf.method_10812(class_7923.field_41178.method_10221(stack.item));
            List<class_9331<?>> sent = new ArrayList<>();
            for (class_9331<?> type : stack.components.keySet()) {
                if (type.method_58755() != null) {
                    sent.add(type);
                }
            }
            buf.method_10804(sent.size());
            for (class_9331<?> type : sent) {
                buf.method_10812(type.id());
                writeComponent(buf, stack, type);
            }
        }

        @SuppressWarnings("unchecked")
        private <T> void writeComponent(class_9129 buf, class_1799 stack, class_9331<T> type) {
            type.method_58755().encode(buf, (T) stack.components.get(type));
        }
    };

    @Nullable
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    private class_1799(@Nullable class_1792 item, int count, Map<class_9331<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        // A new stack starts with no components here, while in the game it starts from the item's
        // default components, so values such as max damage read as absent until set.
        this(item.method_8389(), count, new LinkedHashMap<>());
    }

    /** getItem: air for an empty stack. */
    public class_1792 method_7909() {
        return method_7960() ? class_1802.field_8162 : item;
    }

    /** isEmpty. */
    public boolean method_7960() {
        return this == field_8037 || item == null || item == class_1802.field_8162 || count <= 0;
    }

    /** getCount. */
    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** copy. */
    public class_1799 method_7972() {
        if (method_7960()) {
            return field_8037;
        }
        return new class_1799(item, count, new LinkedHashMap<>(components));
    }

    /** isOf. */
    public boolean method_31574(class_1792 other) {
        return method_7909() == other;
    }

    /** isIn(item tag). */
    public boolean method_31573(class_6862<class_1792> tag) {
        return class_7923.field_41178.isIn(method_7909(), tag);
    }

    /** get(component). */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** getOrDefault. */
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T value = method_57824(type);
        return value != null ? value : fallback;
    }

    /** contains(component). */
    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** set: returns the previous value; null removes. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, @Nullable T value) {
        if (this == field_8037) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** isDamageable: has a maximum damage. */
    public boolean method_7963() {
        // Only max damage is checked here; the game also requires no unbreakable component and a
        // damage component, so an unbreakable tool is damageable here but not there.
        return method_57826(class_9334.field_50072) && method_7936() > 0;
    }

    /** isDamaged. */
    public boolean method_7986() {
        return method_7963() && method_7919() > 0;
    }

    /** getTooltipData: the stand-in's items have no tooltip images. */
    public java.util.Optional<class_5632> method_32347() {
        return java.util.Optional.empty();
    }

    /** getMaxDamage. */
    public int method_7936() {
        return method_57825(class_9334.field_50072, 0);
    }

    /** getDamage: clamped to [0, max damage]. */
    public int method_7919() {
        return Math.max(0, Math.min(method_57825(class_9334.field_49629, 0), method_7936()));
    }

    /** getName: the custom name, else the item's name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        return custom != null ? custom : method_7909().method_7848();
    }

    /** getTooltip: the name, the item's own lines, enchantments, lore, then attribute modifiers. */
    public List<class_2561> method_7950(class_1792.class_9635 context, @Nullable class_1657 player, class_1836 type) {
        List<class_2561> list = new ArrayList<>();
        // The name keeps only its own style here; the game also colours it by the stack's rarity.
        class_5250 name = class_2561.method_43473().method_10852(method_7964());
        if (method_57826(class_9334.field_49631)) {
            name.method_27692(class_124.field_1056);
        }
        list.add(name);
        Consumer<class_2561> consumer = list::add;
        method_7909().method_7851(this, context, list, type);
        for (class_9331<class_9304> enchantmentsType : List.of(class_9334.field_49643, class_9334.field_49633)) {
            class_9304 enchantments = method_57824(enchantmentsType);
            if (enchantments != null && enchantments.showInTooltip()) {
                enchantments.method_57539().forEach(entry -> consumer.accept(class_1887.method_8179(entry.getKey(), entry.getIntValue())));
            }
        }
        class_9290 lore = method_57824(class_9334.field_49632);
        if (lore != null) {
            lore.comp_2401().forEach(consumer);
        }
        // Nothing follows the attribute modifiers here; the game goes on with the unbreakable line
        // and, for advanced tooltips, durability, the item id and the component count.
        method_57363(consumer, player);
        return list;
    }

    /** appendAttributeModifiersTooltip: the stand-in's items carry no attribute modifiers. */
    public void method_57363(Consumer<class_2561> textConsumer, @Nullable class_1657 player) {
    }

    /** areEqual: same item, count and components. */
    public static boolean method_7973(class_1799 left, class_1799 right) {
        return left == right || left.method_7947() == right.method_7947() && method_31577(left, right);
    }

    /** areItemsAndComponentsEqual: same item and components, any count. */
    public static boolean method_31577(class_1799 left, class_1799 right) {
        if (left.method_7909() != right.method_7909()) {
            return false;
        }
        if (left.method_7960() && right.method_7960()) {
            return true;
        }
        return Objects.equals(left.components, right.components);
    }

    /**
     * Stand-in helper (not in the game): the stack as JSON, {"id":..., "count":..., "components":{...}} with the
     * components custom_name and lore (text JSON), custom_data (SNBT string), custom_model_data, dyed_color,
     * max_damage, damage (numbers) and bundle_contents (stacks).
     */
    public static com.google.gson.JsonElement toJson(class_1799 stack) {
        com.google.gson.JsonObject out = new com.google.gson.JsonObject();
        out.addProperty("id", String.valueOf(class_7923.field_41178.method_10221(stack.method_7909())));
        out.addProperty("count", stack.method_7947());
        com.google.gson.JsonObject components = new com.google.gson.JsonObject();
        for (Map.Entry<class_9331<?>, Object> entry : stack.components.entrySet()) {
            Object value = entry.getValue();
            com.google.gson.JsonElement json = null;
            if (value instanceof class_2561 text) {
                json = class_8824.toJson(text);
            } else if (value instanceof class_9290 lore) {
                com.google.gson.JsonArray lines = new com.google.gson.JsonArray();
                lore.comp_2400().forEach(line -> lines.add(class_8824.toJson(line)));
                json = lines;
            } else if (value instanceof class_9279 data) {
                json = new com.google.gson.JsonPrimitive(data.method_57461().toSnbt());
            } else if (value instanceof class_9280 model) {
                json = new com.google.gson.JsonPrimitive(model.comp_2382());
            } else if (value instanceof class_9282 color) {
                json = new com.google.gson.JsonPrimitive(color.comp_2384());
            } else if (value instanceof Integer number) {
                json = new com.google.gson.JsonPrimitive(number);
            } else if (value instanceof class_9276 bundle) {
                com.google.gson.JsonArray stacks = new com.google.gson.JsonArray();
                bundle.stacks().forEach(inner -> stacks.add(toJson(inner)));
                json = stacks;
            }
            if (json != null) {
                components.add(entry.getKey().id().toString(), json);
            }
        }
        if (!components.isEmpty()) {
            out.add("components", components);
        }
        return out;
    }

    /** Stand-in helper (not in the game): a stack from the JSON of {@link #toJson}, or from a plain item id. */
    public static class_1799 fromJson(com.google.gson.JsonElement json) {
        if (json.isJsonPrimitive()) {
            return new class_1799(class_7923.field_41178.method_10223(class_2960.method_60654(json.getAsString())));
        }
        com.google.gson.JsonObject in = json.getAsJsonObject();
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(in.get("id").getAsString()));
        class_1799 stack = new class_1799(item, in.has("count") ? in.get("count").getAsInt() : 1);
        if (in.has("components")) {
            for (Map.Entry<String, com.google.gson.JsonElement> entry : in.getAsJsonObject("components").entrySet()) {
                com.google.gson.JsonElement value = entry.getValue();
                switch (class_2960.method_60654(entry.getKey()).method_12832()) {
                    case "custom_name" -> stack.method_57379(class_9334.field_49631, class_8824.fromJson(value));
                    case "lore" -> {
                        List<class_2561> lines = new ArrayList<>();
                        value.getAsJsonArray().forEach(line -> lines.add(class_8824.fromJson(line)));
                        stack.method_57379(class_9334.field_49632, new class_9290(lines));
                    }
                    case "custom_data" -> stack.method_57379(class_9334.field_49628,
                            class_9279.method_57456(class_2522.method_10718(value.getAsString())));
                    case "custom_model_data" -> stack.method_57379(class_9334.field_49637, new class_9280(value.getAsInt()));
                    case "dyed_color" -> stack.method_57379(class_9334.field_49644, new class_9282(value.getAsInt(), true));
                    case "max_damage" -> stack.method_57379(class_9334.field_50072, value.getAsInt());
                    case "damage" -> stack.method_57379(class_9334.field_49629, value.getAsInt());
                    case "bundle_contents" -> {
                        List<class_1799> stacks = new ArrayList<>();
                        value.getAsJsonArray().forEach(inner -> stacks.add(fromJson(inner)));
                        stack.method_57379(class_9334.field_49650, new class_9276(stacks));
                    }
                    default -> throw new IllegalArgumentException("Unsupported item component " + entry.getKey());
                }
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        // Components are appended when present here, while the game's ItemStack prints only count
        // and item.
        return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + components);
    }
}
