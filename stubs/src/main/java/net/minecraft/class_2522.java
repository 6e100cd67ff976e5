// Stand-in for Minecraft's StringNbtReader (intermediary class_2522): parses SNBT text such as
// {name:"x",count:3b,list:[1,2]} into NBT. Bad input throws IllegalArgumentException.
package net.minecraft;

import java.util.regex.Pattern;

public final class class_2522 {
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int at;

    private class_2522(String text) {
        this.text = text;
    }

    /** parse: the SNBT text of a compound. */
    public static class_2487 method_10718(String snbt) {
        class_2522 reader = new class_2522(snbt);
        reader.skipSpace();
        class_2487 compound = reader.compound();
        reader.skipSpace();
        if (reader.at != snbt.length()) {
            throw reader.error("Trailing data");
        }
        return compound;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + at + ": " + text);
    }

    private void skipSpace() {
        while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
            at++;
        }
    }

    private void expect(char c) {
        skipSpace();
        if (at >= text.length() || text.charAt(at) != c) {
            throw error("Expected '" + c + "'");
        }
        at++;
    }

    private boolean peek(char c) {
        skipSpace();
        return at < text.length() && text.charAt(at) == c;
    }

    private class_2520 value() {
        skipSpace();
        if (peek('{')) {
            return compound();
        }
        if (peek('[')) {
            return list();
        }
        if (peek('"') || peek('\'')) {
            return class_2519.method_23256(quoted());
        }
        return token(unquoted());
    }

    private class_2487 compound() {
        expect('{');
        class_2487 compound = new class_2487();
        if (peek('}')) {
            at++;
            return compound;
        }
        do {
            skipSpace();
            String key = peek('"') || peek('\'') ? quoted() : unquoted();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            expect(':');
            compound.method_10566(key, value());
        } while (consumeComma());
        expect('}');
        return compound;
    }

    /**
     * Typed arrays such as [I;1,2] are not read here and fail at the ';', while Minecraft parses
     * them into byte, int or long array elements.
     */
    private class_2499 list() {
        expect('[');
        class_2499 list = new class_2499();
        if (peek(']')) {
            at++;
            return list;
        }
        do {
            // An element of another type makes add throw UnsupportedOperationException here, not
            // IllegalArgumentException; Minecraft reports a mixed list as a syntax error.
            list.add(value());
        } while (consumeComma());
        expect(']');
        return list;
    }

    private boolean consumeComma() {
        if (peek(',')) {
            at++;
            return true;
        }
        return false;
    }

    private String quoted() {
        char quote = text.charAt(at++);
        StringBuilder out = new StringBuilder();
        while (at < text.length()) {
            char c = text.charAt(at++);
            // Any character after a backslash is kept as is here; Minecraft accepts only the quote
            // character or a backslash there and throws on other escapes.
            if (c == '\\' && at < text.length()) {
                out.append(text.charAt(at++));
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unterminated string");
    }

    private String unquoted() {
        int start = at;
        while (at < text.length()) {
            char c = text.charAt(at);
            // Any Unicode letter or digit passes here; Minecraft's unquoted strings allow only
            // ASCII letters and digits plus _ - . +.
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+') {
                at++;
            } else {
                break;
            }
        }
        if (start == at) {
            throw error("Expected value");
        }
        return text.substring(start, at);
    }

    private static class_2520 token(String token) {
        String lower = token.toLowerCase();
        if (lower.equals("true") || lower.equals("false")) {
            return class_2481.method_23233((byte) (lower.equals("true") ? 1 : 0));
        }
        try {
            char suffix = lower.charAt(lower.length() - 1);
            String body = token.substring(0, token.length() - 1);
            switch (suffix) {
                case 'b':
                    if (INT.matcher(body).matches()) return class_2481.method_23233(Byte.parseByte(body));
                    break;
                case 's':
                    if (INT.matcher(body).matches()) return class_2516.method_23254(Short.parseShort(body));
                    break;
                case 'l':
                    if (INT.matcher(body).matches()) return class_2503.method_23251(Long.parseLong(body));
                    break;
                case 'f':
                    if (DECIMAL.matcher(body).matches()) return class_2494.method_23244(Float.parseFloat(body));
                    break;
                case 'd':
                    if (DECIMAL.matcher(body).matches()) return class_2489.method_23241(Double.parseDouble(body));
                    break;
                default:
                    break;
            }
            if (INT.matcher(token).matches()) {
                return class_2497.method_23247(Integer.parseInt(token));
            }
            if (DECIMAL.matcher(token).matches() && token.contains(".")) {
                return class_2489.method_23241(Double.parseDouble(token));
            }
        } catch (NumberFormatException e) {
            // out of range: kept as a string, like the game
        }
        return class_2519.method_23256(token);
    }
}
