/*
 * Declares the attribute schema for one widget kind built from XML: each entry pairs an attribute
 * name with a parser (a Type), a setter, and either a raw default or a required flag. A table is
 * made with of or extend and then built by chaining add, required and fallback. apply checks an
 * XmlNode against the table and parses each value with the factory's theme. It then hands the
 * result to the setter and reports every problem through factory.error with the node attached.
 * Setters run in table order with inherited names first, and redeclaring a name keeps its original
 * place in that order.
 */
package net.quarovo.apexintegration.modules.menukit.xml;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.theme.Painter;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;

/**
 * W only ties the table to its setters at compile time; the class token passed to of and extend is
 * never stored.
 */
public final class AttrTable<W extends Widget> {

    /** Parses one attribute value. Throwing here yields a labelled error on the offending element. */
    public interface Type<T> {
        T parse(String raw, Theme theme);
    }

    public interface Setter<W, T> {
        void set(W widget, T value);
    }

    /**
     * The fallback is kept as a raw string and parsed on each apply against the current theme, so
     * a default such as a colour or '$' value resolves per theme.
     */
    private record Attr<W, T>(String name, Type<T> type, String fallback, boolean required, Setter<? super W, T> setter) {
        void apply(W widget, String raw, Theme theme) {
            setter.set(widget, type.parse(raw, theme));
        }

        /**
         * The required flag is kept, and apply checks required before looking at the fallback, so
         * a required attribute still reports as missing even if a default was set.
         */
        Attr<W, T> withFallback(String raw) {
            return new Attr<>(name, type, raw, required, setter);
        }
    }

    // The core types.
    public static final Type<String> NAME = (raw, theme) -> raw;
    public static final Type<Size> SIZE = (raw, theme) -> Size.parse(raw);
    public static final Type<Insets> INSETS = (raw, theme) -> Insets.parse(raw);
    public static final Type<Dim> PAIR = (raw, theme) -> Dim.parse(raw);
    public static final Type<Integer> COLOUR = (raw, theme) -> theme.parseColour(raw);
    public static final Type<TextureRef> TEXTURE = TextureRef::parse;
    public static final Type<Painter> PAINTER = Painters::parse;
    public static final Type<Theme.Sound> SOUND = (raw, theme) -> theme.parseSound(raw);

    /**
     * A value whose first character is '$' names a theme value, and the text after the '$' is the
     * lookup key; only a literal number is trimmed, so " $x" is parsed as a number and fails.
     */
    public static final Type<Integer> INT = (raw, theme) -> {
        try {
            return Integer.parseInt(raw.startsWith("$") ? theme.value(raw.substring(1)) : raw.trim());
        } catch (NumberFormatException badValue) {
            throw new IllegalArgumentException("expected a whole number");
        }
    };

    /** A 64-bit whole number. */
    public static final Type<Long> LONG = (raw, theme) -> {
        // Unlike INT and FLOAT, there is no '$' theme lookup here.
        try {
            return Long.parseLong(raw.trim());
        } catch (NumberFormatException badValue) {
            throw new IllegalArgumentException("expected a whole number");
        }
    };

    /** A time in milliseconds: a number followed by {@code s} (seconds) or {@code ms} (already milliseconds). */
    public static final Type<Integer> DURATION = (raw, theme) -> {
        String time = raw.trim();
        try {
            // "ms" must be tested before "s", because "200ms" also ends in 's'. "200ms" gives
            // round(200) = 200, "1.5s" gives round(1.5 × 1000) = 1500, and a bare "200" matches
            // neither and falls through to the error.
            if (time.endsWith("ms")) return Math.round(Float.parseFloat(time.substring(0, time.length() - 2)));
            if (time.endsWith("s")) return Math.round(Float.parseFloat(time.substring(0, time.length() - 1)) * 1000);
        } catch (NumberFormatException ignored) {}
        throw new IllegalArgumentException("expected a time such as 200ms or 1.5s");
    };

    public static final Type<Float> FLOAT = (raw, theme) -> {
        try {
            return Float.parseFloat(raw.startsWith("$") ? theme.value(raw.substring(1)) : raw.trim());
        } catch (NumberFormatException badValue) {
            throw new IllegalArgumentException("expected a number");
        }
    };

    /**
     * Matching is exact, with no trimming or case folding, so "True" or " true" is rejected.
     */
    public static final Type<Boolean> BOOL = (raw, theme) -> {
        if (raw.equals("true")) return true;
        if (raw.equals("false")) return false;
        throw new IllegalArgumentException("expected true or false");
    };

    /** Plain text, or a translation key starting with '@'. Escape a literal '@' by doubling it. */
    public static final Type<class_2561> TEXT = (raw, theme) -> {
        // The "@@" test must come first; otherwise "@@x" would be read as the translation key "@x"
        // instead of the literal text "@x".
        if (raw.startsWith("@@")) return class_2561.method_43470(raw.substring(1));
        if (raw.startsWith("@")) return class_2561.method_43471(raw.substring(1));
        return class_2561.method_43470(raw);
    };

    /** A closed vocabulary; {@code some-value} maps to {@code SOME_VALUE}. An unknown one names the real choices. */
    public static <E extends Enum<E>> Type<E> oneOf(Class<E> type) {
        return (raw, theme) -> {
            try {
                // " Some-Value " becomes "SOME_VALUE"; on failure the error lists each constant
                // mapped back the other way, e.g. SOME_VALUE as some-value.
                return Enum.valueOf(type, raw.trim().toUpperCase(Locale.ROOT).replace('-', '_'));
            } catch (IllegalArgumentException badValue) {
                StringJoiner allowed = new StringJoiner(", ");
                for (E constant : type.getEnumConstants()) allowed.add(constant.name().toLowerCase(Locale.ROOT).replace('_', '-'));
                throw new IllegalArgumentException("expected one of: " + allowed);
            }
        };
    }

    private final Map<String, Attr<? super W, ?>> attrs = new LinkedHashMap<>();

    private AttrTable() {}

    public static <W extends Widget> AttrTable<W> of(Class<W> type) {
        return new AttrTable<>();
    }

    /** A child table: everything its parent knows, plus its own. */
    public static <W extends Widget> AttrTable<W> extend(AttrTable<? super W> parent, Class<W> type) {
        AttrTable<W> child = new AttrTable<>();
        // Copies the parent's entries as they are now; anything added to the parent later does not
        // reach this child.
        child.attrs.putAll(parent.attrs);
        return child;
    }

    /**
     * put replaces any attribute of the same name, inherited ones included.
     */
    public <T> AttrTable<W> add(String name, Type<T> type, String fallback, Setter<W, T> setter) {
        attrs.put(name, new Attr<>(name, type, fallback, false, setter));
        return this;
    }

    public <T> AttrTable<W> required(String name, Type<T> type, Setter<W, T> setter) {
        attrs.put(name, new Attr<>(name, type, null, true, setter));
        return this;
    }

    /** Changes the default of an inherited attribute. */
    public AttrTable<W> fallback(String name, String raw) {
        // The name must already be in the table, since attrs.get would return null for an unknown
        // one.
        attrs.put(name, attrs.get(name).withFallback(raw));
        return this;
    }

    /**
     * This is a live view of the table's keys, so later add or required calls show up in it.
     */
    public Set<String> names() {
        return attrs.keySet();
    }

    /**
     * Reports unknown or missing attributes, then parses each present (or defaulted) value and sets it. Errors carry the
     * element. The text content of the node is treated as the {@code text} attribute when the schema declares one.
     */
    public void apply(W widget, XmlNode node, WidgetFactory factory) {
        // Copied so that injecting the text content never changes the node's own attribute map.
        Map<String, String> given = new LinkedHashMap<>(node.attributes());
        String tag = "<" + node.name() + ">";
        // Text content becomes the text attribute only when the schema has one and the node did
        // not also set it explicitly; in every other case the text is reported as unexpected.
        if (node.text() != null && !node.text().isEmpty()) {
            if (attrs.containsKey("text") && !given.containsKey("text")) {
                given.put("text", node.text());
            } else {
                factory.error(node, "Unexpected text inside " + tag);
            }
        }

        for (String name : given.keySet()) {
            if (!attrs.containsKey(name)) {
                // Unknown names are reported with a suggestion drawn from the known names, but do
                // not stop the known attributes from being applied.
                factory.error(node, "Unknown attribute '" + name + "' on " + tag + "." + MenuXmlException.suggest(name, attrs.keySet()));
            }
        }

        for (Attr<? super W, ?> attr : attrs.values()) {
            String raw = given.get(attr.name());
            // A missing required attribute is reported and skipped; any fallback for it is never
            // used.
            if (raw == null && attr.required()) {
                factory.error(node, tag + " needs the attribute '" + attr.name() + "'");
                continue;
            }
            if (raw == null) raw = attr.fallback();
            // An optional attribute with no value and no default is left untouched on the widget.
            if (raw == null) continue;
            try {
                attr.apply(widget, raw, factory.theme());
            } catch (IllegalArgumentException bad) {
                factory.error(node, "Bad " + attr.name() + "=\"" + raw + "\" on " + tag + ": " + bad.getMessage());
            }
        }
    }
}
