/*
 * Maps painter names to factories in a static registry filled when the class loads. `parse` splits
 * a spec into a name and comma-separated arguments, finds the factory and hands it the theme
 * together with the raw argument strings, so each painter parses and checks its own arguments.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;

/**
 * Resolves painter spec strings (e.g. {@code "card(selected)"}) into {@link Painter}
 * instances.
 *
 * <p>Painters are registered by name, so more can be added through {@link #register}.
 */
public final class Painters {

    private static final Map<String, Factory> REGISTRY = new HashMap<>();

    static {
        register("well", WellPainter::new);
        register("dark-well", DarkWellPainter::new);
        register("card", CardPainter::new);
        register("ring", RingPainter::new);
        register("footer", FooterPainter::new);
        register("field", FieldPainter::new);
        register("tab", TabPainter::new);
        register("bar", BarPainter::new);
        register("checkbox", CheckboxPainter::new);
        register("new-pill", NewPillPainter::new);
        register("chip", ChipPainter::new);
        register("fill", FillPainter::new);
        register("outline", OutlinePainter::new);
        register("texture", TexturePainter::new);
    }

    private Painters() {
    }

    /**
     * A name already present is replaced, built-in names included.
     */
    public static void register(String name, Factory factory) {
        REGISTRY.put(name, factory);
    }

    /** Parses {@code name} or {@code name(arg, arg)} into a painter. */
    public static Painter parse(String spec, Theme theme) {
        String parsed = spec.trim();

        String name = parsed;
        List<String> args = new ArrayList<>();

        // For example, `card(selected)` gives open = 4, name `card` and args [selected]. A spec
        // with no `(` is used whole as the name.
        int open = parsed.indexOf('(');
        if (open >= 0) {
            if (!parsed.endsWith(")")) {
                throw new IllegalArgumentException("a ')' is missing");
            }

            name = parsed.substring(0, open).trim();

            // Blank pieces are dropped, so `card()` gives an empty list and `footer(12,,168)`
            // gives [12, 168].
            for (String s : parsed.substring(open + 1, parsed.length() - 1).split(",")) {
                if (!s.isBlank()) {
                    args.add(s.trim());
                }
            }
        }

        Factory factory = REGISTRY.get(name);

        // The message adds a suggestion drawn from the registered names.
        if (factory == null) {
            throw new IllegalArgumentException("unknown painter '" + name + "'."
                    + MenuXmlException.suggest(name, REGISTRY.keySet()));
        }

        return factory.create(theme, args);
    }

    /**
     * Any constructor taking (Theme, List<String>) fits as a method reference, as the static block
     * shows.
     */
    public interface Factory {
        Painter create(Theme theme, List<String> args);
    }
}
