// Stand-in for Minecraft's TranslatableTextContent (intermediary class_2588): a translation key with arguments,
// resolved through the Language (class_2477); "%s" and "%1$s" take the arguments, "%%" is a percent sign.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jetbrains.annotations.Nullable;

public class class_2588 implements class_7417 {
    private static final Pattern ARG_FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public class_2588(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    /** getKey. */
    public String method_11022() {
        return key;
    }

    /** getFallback. */
    @Nullable
    public String method_48323() {
        return fallback;
    }

    /** getArgs. */
    public Object[] method_11023() {
        return args;
    }

    /** The translated pieces: literal runs of the translation and the arguments in their places. */
    private List<class_5348> parts() {
        // This stub splits the translation again on every visit and reads whichever Language is
        // current at that moment. Minecraft keeps the split parts and rebuilds them only when the
        // language changes, so the output is the same.
        class_2477 language = class_2477.method_10517();
        String translation = fallback != null ? language.method_48307(key, fallback) : language.method_4679(key);
        try {
            return split(translation);
        } catch (IllegalArgumentException e) {
            return List.of(class_5348.method_29430(translation));
        }
    }

    private List<class_5348> split(String translation) {
        List<class_5348> parts = new ArrayList<>();
        Matcher matcher = ARG_FORMAT.matcher(translation);
        int next = 0;
        int at = 0;
        while (matcher.find(at)) {
            int start = matcher.start();
            int end = matcher.end();
            if (start > at) {
                String literal = translation.substring(at, start);
                if (literal.indexOf('%') >= 0) {
                    throw new IllegalArgumentException(literal);
                }
                parts.add(class_5348.method_29430(literal));
            }
            String type = matcher.group(2);
            String whole = translation.substring(start, end);
            if ("%".equals(type) && "%%".equals(whole)) {
                parts.add(class_5348.method_29430("%"));
            } else if ("s".equals(type)) {
                String index = matcher.group(1);
                int i = index != null ? Integer.parseInt(index) - 1 : next++;
                parts.add(arg(i));
            } else {
                throw new IllegalArgumentException("Unsupported format: '" + whole + "'");
            }
            at = end;
        }
        if (at < translation.length()) {
            String literal = translation.substring(at);
            if (literal.indexOf('%') >= 0) {
                throw new IllegalArgumentException(literal);
            }
            parts.add(class_5348.method_29430(literal));
        }
        return parts;
    }

    private class_5348 arg(int index) {
        if (index < 0 || index >= args.length) {
            throw new IllegalArgumentException("No argument " + index);
        }
        Object arg = args[index];
        if (arg instanceof class_2561 text) {
            return text;
        }
        return class_5348.method_29430(arg == null ? "null" : arg.toString());
    }

    @Override
    public <T> Optional<T> method_27659(class_5348.class_5245<T> visitor) {
        for (class_5348 part : parts()) {
            Optional<T> result = part.method_27657(visitor);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public <T> Optional<T> method_27660(class_5348.class_5246<T> visitor, class_2583 style) {
        for (class_5348 part : parts()) {
            Optional<T> result = part.method_27658(visitor, style);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2588 other && key.equals(other.key) && Objects.equals(fallback, other.fallback)
                && Arrays.equals(args, other.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback != null ? ", fallback='" + fallback + "'" : "")
                + ", args=" + Arrays.toString(args) + "}";
    }
}
