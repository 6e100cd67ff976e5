// Stand-in for Minecraft's TextCodecs (intermediary class_8824): text components on the wire, written as the
// component's JSON (vanilla-like: text/translate/with/extra/color/bold/...) in a var-int-length UTF-8 string.
// toJson/fromJson are stand-in helpers (not in the game) for the launcher and tests.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

/**
 * The game's text codecs send components as NBT tags, not as a JSON string, so the bytes written
 * here differ from the game's.
 */
public final class class_8824 {
    private static final int MAX_LENGTH = 262144;

    /**
     * Both packet codecs below share this one coder and its 262144-character cap, while the game's
     * unlimited codec sets no size cap on the component.
     */
    private static final class_9139<ByteBuf, class_2561> JSON_STRING = new class_9139<>() {
        @Override
        public class_2561 decode(ByteBuf buf) {
            String json = class_2540.readString(buf, MAX_LENGTH);
            try {
                return fromJson(JsonParser.parseString(json));
            } catch (RuntimeException e) {
                throw new DecoderException("Bad text component " + json, e);
            }
        }

        @Override
        public void encode(ByteBuf buf, class_2561 text) {
            class_2540.writeString(buf, toJson(text).toString(), MAX_LENGTH);
        }
    };

    /** REGISTRY_PACKET_CODEC. */
    public static final class_9139<class_9129, class_2561> field_49666 = class_9139.method_56437(JSON_STRING::encode, JSON_STRING::decode);
    /** UNLIMITED_REGISTRY_PACKET_CODEC (same wire form). */
    public static final class_9139<class_9129, class_2561> field_48540 = class_9139.method_56437(JSON_STRING::encode, JSON_STRING::decode);

    private class_8824() {
    }

    /** The component as JSON. */
    public static JsonElement toJson(class_2561 text) {
        JsonObject out = new JsonObject();
        class_7417 content = text.method_10851();
        if (content instanceof class_8828 plain) {
            out.addProperty("text", plain.comp_737());
        } else if (content instanceof class_2588 translatable) {
            out.addProperty("translate", translatable.method_11022());
            if (translatable.method_48323() != null) {
                out.addProperty("fallback", translatable.method_48323());
            }
            if (translatable.method_11023().length > 0) {
                JsonArray with = new JsonArray();
                for (Object arg : translatable.method_11023()) {
                    if (arg instanceof class_2561 argText) {
                        with.add(toJson(argText));
                    } else if (arg instanceof Number number) {
                        with.add(number);
                    } else if (arg instanceof Boolean bool) {
                        with.add(bool);
                    } else {
                        with.add(String.valueOf(arg));
                    }
                }
                out.add("with", with);
            }
        } else {
            // Keybind, score, selector and NBT contents end up here and are written as plain text
            // of their current string, where the game writes each kind under its own keys.
            out.addProperty("text", text.getString());
        }
        writeStyle(text.method_10866(), out);
        if (!text.method_10855().isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : text.method_10855()) {
                extra.add(toJson(sibling));
            }
            out.add("extra", extra);
        }
        return out;
    }

    /** A component from JSON: a string is literal text, an array is the first element with the rest appended. */
    public static class_5250 fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            throw new IllegalArgumentException("Null text component");
        }
        if (json.isJsonPrimitive()) {
            return class_2561.method_43470(json.getAsString());
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) {
                throw new IllegalArgumentException("Empty text component array");
            }
            class_5250 first = fromJson(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                first.method_10852(fromJson(array.get(i)));
            }
            return first;
        }
        JsonObject object = json.getAsJsonObject();
        class_5250 text;
        if (object.has("text")) {
            text = class_2561.method_43470(object.get("text").getAsString());
        } else if (object.has("translate")) {
            String key = object.get("translate").getAsString();
            String fallback = object.has("fallback") ? object.get("fallback").getAsString() : null;
            Object[] args = new Object[0];
            if (object.has("with")) {
                JsonArray with = object.getAsJsonArray("with");
                args = new Object[with.size()];
                for (int i = 0; i < with.size(); i++) {
                    JsonElement arg = with.get(i);
                    if (arg.isJsonPrimitive()) {
                        JsonPrimitive primitive = arg.getAsJsonPrimitive();
                        args[i] = primitive.isBoolean() ? (Object) primitive.getAsBoolean()
                                : primitive.isNumber() ? number(primitive.getAsString()) : primitive.getAsString();
                    } else {
                        args[i] = fromJson(arg);
                    }
                }
            }
            text = class_5250.method_43477(new class_2588(key, fallback, args));
        } else {
            // The game also reads keybind, score, selector and nbt objects; here any of them fails
            // with this exception.
            throw new IllegalArgumentException("Don't know how to turn " + json + " into a component");
        }
        text.method_10862(readStyle(object));
        if (object.has("extra")) {
            for (JsonElement sibling : object.getAsJsonArray("extra")) {
                text.method_10852(fromJson(sibling));
            }
        }
        return text;
    }

    /** A JSON number as Integer, Long or Double, whichever holds it. */
    private static Number number(String text) {
        try {
            long value = Long.parseLong(text);
            return value == (int) value ? (Number) (int) value : (Number) value;
        } catch (NumberFormatException e) {
            return Double.parseDouble(text);
        }
    }

    private static void writeStyle(class_2583 style, JsonObject out) {
        if (style.color != null) out.addProperty("color", style.color.method_27721());
        if (style.bold != null) out.addProperty("bold", style.bold);
        if (style.italic != null) out.addProperty("italic", style.italic);
        if (style.underlined != null) out.addProperty("underlined", style.underlined);
        if (style.strikethrough != null) out.addProperty("strikethrough", style.strikethrough);
        if (style.obfuscated != null) out.addProperty("obfuscated", style.obfuscated);
        if (style.insertion != null) out.addProperty("insertion", style.insertion);
        if (style.font != null) out.addProperty("font", style.font.toString());
        if (style.clickEvent != null) {
            JsonObject click = new JsonObject();
            click.addProperty("action", style.clickEvent.method_10845().getName());
            click.addProperty("value", style.clickEvent.method_10844());
            out.add("clickEvent", click);
        }
        if (style.hoverEvent != null) {
            JsonObject hover = new JsonObject();
            class_2561 shownText = style.hoverEvent.method_10891(class_2568.class_5247.field_24342);
            class_2568.class_5249 shownItem = style.hoverEvent.method_10891(class_2568.class_5247.field_24343);
            if (shownText != null) {
                hover.addProperty("action", "show_text");
                hover.add("contents", toJson(shownText));
            } else if (shownItem != null) {
                hover.addProperty("action", "show_item");
                hover.add("contents", class_1799.toJson(shownItem.method_27683()));
            }
            out.add("hoverEvent", hover);
        }
    }

    private static class_2583 readStyle(JsonObject in) {
        class_2583 style = class_2583.field_24360;
        if (in.has("color")) {
            String color = in.get("color").getAsString();
            style = style.method_27703(class_5251.method_27719(color).result()
                    .orElseThrow(() -> new IllegalArgumentException("Bad colour " + color)));
        }
        if (in.has("bold")) style = style.method_10982(in.get("bold").getAsBoolean());
        if (in.has("italic")) style = style.method_10978(in.get("italic").getAsBoolean());
        if (in.has("underlined")) style = style.method_30938(in.get("underlined").getAsBoolean());
        if (in.has("strikethrough")) style = style.method_36140(in.get("strikethrough").getAsBoolean());
        if (in.has("obfuscated")) style = style.method_36141(in.get("obfuscated").getAsBoolean());
        if (in.has("insertion")) style = style.method_10975(in.get("insertion").getAsString());
        if (in.has("font")) style = style.method_27704(class_2960.method_60654(in.get("font").getAsString()));
        if (in.has("clickEvent")) {
            JsonObject click = in.getAsJsonObject("clickEvent");
            class_2558.class_2559 action = class_2558.class_2559.byName(click.get("action").getAsString());
            if (action != null) {
                style = style.method_10958(new class_2558(action, click.get("value").getAsString()));
            }
        }
        if (in.has("hoverEvent")) {
            JsonObject hover = in.getAsJsonObject("hoverEvent");
            String action = hover.get("action").getAsString();
            JsonElement contents = hover.get("contents");
            if ("show_text".equals(action)) {
                style = style.method_10949(new class_2568(class_2568.class_5247.field_24342, fromJson(contents)));
            } else if ("show_item".equals(action)) {
                style = style.method_10949(new class_2568(class_2568.class_5247.field_24343,
                        new class_2568.class_5249(class_1799.fromJson(contents))));
            }
        }
        return style;
    }
}
