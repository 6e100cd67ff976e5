// Stand-in for the game server's packet writer: the typed values of a console `recv` line (TYPE:VALUE, written in
// order with the game's encodings) so the mod's codecs read them as they would read a server's payload.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_8824;
import net.minecraft.class_9129;

/**
 * Turns a console `recv` line into payload bytes. First, split cuts the line into TYPE:VALUE
 * tokens, keeping quoted strings and bracketed JSON whole. Then write encodes each token into the
 * buffer with the game's codec for its type. A bad token ends in a Console.ConsoleError that names
 * it.
 */
final class Values {
    private Values() {
    }

    /**
     * Splits a line at spaces, keeping together a value that is double-quoted (str:"a b", with \" and \\ escapes)
     * or JSON (text:{"text":"a b"}, item:{...}, a [...] array).
     */
    static List<String> split(String line) {
        List<String> tokens = new ArrayList<>();
        int at = 0;
        int length = line.length();
        while (at < length) {
            while (at < length && Character.isWhitespace(line.charAt(at))) at++;
            if (at >= length) break;
            int start = at;
            while (at < length && line.charAt(at) != ':' && !Character.isWhitespace(line.charAt(at))) at++;
            if (at < length && line.charAt(at) == ':') {
                at++;
                if (at < length && line.charAt(at) == '"') {
                    at = endOfQuoted(line, at);
                } else if (at < length && (line.charAt(at) == '{' || line.charAt(at) == '[')) {
                    at = endOfJson(line, at);
                }
            }
            while (at < length && !Character.isWhitespace(line.charAt(at))) at++;
            tokens.add(line.substring(start, at));
        }
        return tokens;
    }

    /** The index just past the closing quote of the string starting at `open`. */
    private static int endOfQuoted(String line, int open) {
        for (int i = open + 1; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '"') {
                return i + 1;
            }
        }
        throw new Console.ConsoleError("unclosed quote in " + line.substring(open));
    }

    /** The index just past the bracket closing the JSON value starting at `open`. */
    private static int endOfJson(String line, int open) {
        int depth = 0;
        for (int i = open; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"') {
                // A quoted string inside JSON is skipped whole, so a bracket inside it, as in
                // {"text":"a}"}, leaves the depth unchanged.
                i = endOfQuoted(line, i) - 1;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth == 0) {
                return i + 1;
            }
        }
        throw new Console.ConsoleError("unclosed bracket in " + line.substring(open));
    }

    /** The value of a double-quoted string, its escapes resolved. */
    private static String unquote(String quoted) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < quoted.length() - 1; i++) {
            char c = quoted.charAt(i);
            if (c == '\\' && i + 1 < quoted.length() - 1) {
                char next = quoted.charAt(++i);
                // Only \n is translated. Any other escaped character is kept as itself, so \"
                // gives ", \\ gives \ and \t gives t.
                out.append(next == 'n' ? '\n' : next);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    private static boolean quoted(String raw) {
        return raw.length() >= 2 && raw.startsWith("\"") && raw.endsWith("\"");
    }

    /** Writes one TYPE:VALUE token. */
    static void write(class_9129 buf, String token) {
        int colon = token.indexOf(':');
        if (colon < 0) throw new Console.ConsoleError("'" + token + "' has no type (TYPE:VALUE, e.g. int:5)");
        String type = token.substring(0, colon);
        String raw = token.substring(colon + 1);
        String value = quoted(raw) ? unquote(raw) : raw;
        try {
            switch (type) {
                case "varint" -> buf.method_10804(Integer.parseInt(value));
                case "count" -> {
                    int count = Integer.parseInt(value);
                    if (count < 0) throw new Console.ConsoleError("count:" + value + " is negative");
                    buf.method_10804(count);
                }
                case "int" -> buf.method_53002(Integer.parseInt(value));
                case "long" -> buf.method_52974(Long.parseLong(value));
                case "varlong" -> buf.method_10791(Long.parseLong(value));
                case "bool" -> {
                    if (!value.equals("true") && !value.equals("false")) {
                        throw new Console.ConsoleError("bool:" + value + " is neither true nor false");
                    }
                    buf.method_52964(value.equals("true"));
                }
                case "float" -> buf.method_52941(Float.parseFloat(value));
                case "double" -> buf.method_52940(Double.parseDouble(value));
                // Both signed and unsigned spellings pass: byte:-1 and byte:255 are in range,
                // while byte:256 fails inRange and is reported as a bad number.
                case "byte" -> buf.method_52997(inRange(value, -128, 255));
                case "short" -> buf.writeShort(inRange(value, -32768, 65535));
                case "str" -> buf.method_10814(value);
                case "id" -> buf.method_10812(id(value));
                case "uuid" -> buf.method_10797(UUID.fromString(value));
                case "text" -> class_8824.field_49666.encode(buf, text(raw, value));
                case "item" -> class_1799.field_49268.encode(buf, item(raw, value));
                case "pos" -> {
                    String[] xyz = value.split(",");
                    if (xyz.length != 3) throw new Console.ConsoleError("pos:" + value + " is not x,y,z");
                    class_2338.field_48404.encode(buf, new class_2338(Integer.parseInt(xyz[0].strip()),
                            Integer.parseInt(xyz[1].strip()), Integer.parseInt(xyz[2].strip())));
                }
                default -> throw new Console.ConsoleError("unknown value type '" + type
                        + "' (varint int long varlong bool float double byte short str id uuid text item count pos)");
            }
        } catch (NumberFormatException e) {
            throw new Console.ConsoleError("bad number in " + token);
        } catch (Console.ConsoleError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new Console.ConsoleError("bad value " + token + ": " + e.getMessage());
        }
    }

    private static int inRange(String value, int min, int max) {
        int number = Integer.parseInt(value);
        if (number < min || number > max) throw new NumberFormatException();
        return number;
    }

    private static class_2960 id(String value) {
        class_2960 id = class_2960.method_12829(value);
        if (id == null) throw new Console.ConsoleError("bad id '" + value + "'");
        return id;
    }

    /** JSON ({...} or [...]) is a component in the game's JSON form; anything else is plain text. */
    private static class_2561 text(String raw, String value) {
        if (raw.startsWith("{") || raw.startsWith("[")) {
            try {
                return class_8824.fromJson(JsonParser.parseString(raw));
            } catch (JsonParseException | IllegalStateException | IllegalArgumentException e) {
                throw new Console.ConsoleError("bad text JSON " + raw + ": " + e.getMessage());
            }
        }
        return class_2561.method_43470(value);
    }

    /** An item id (count 1), the item JSON {"id":..., "count":..., "components":{...}}, or empty. */
    private static class_1799 item(String raw, String value) {
        if (value.equals("empty")) return class_1799.field_8037;
        JsonElement json;
        if (raw.startsWith("{")) {
            try {
                json = JsonParser.parseString(raw);
            } catch (JsonParseException e) {
                throw new Console.ConsoleError("bad item JSON " + raw + ": " + e.getMessage());
            }
            if (!json.getAsJsonObject().has("id")) throw new Console.ConsoleError("item JSON without \"id\": " + raw);
            known(json.getAsJsonObject().get("id").getAsString());
        } else {
            known(value);
            json = new JsonPrimitive(value);
        }
        return class_1799.fromJson(json);
    }

    private static void known(String itemId) {
        if (class_7923.field_41178.method_17966(id(itemId)).isEmpty()) {
            throw new Console.ConsoleError("unknown item " + itemId);
        }
    }
}
