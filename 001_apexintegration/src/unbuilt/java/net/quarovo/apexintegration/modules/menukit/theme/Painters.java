/*
 * Maps painter names to factories and turns a part string such as outline($edge, 2) into a
 * Painter. The static block fills the shared registry with the built-in painters, and register can
 * add an entry or replace one. parse splits the name from a comma-separated argument list and
 * hands the theme and the arguments to the matching factory, which checks their count and format.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;
import org.jetbrains.annotations.NotNull;

/** The painter registry: names to factories, and the part grammar. */
public final class Painters {
	public
	interface Factory {
		@NotNull Painter create(@NotNull Theme theme, @NotNull List<String> args);
	}
	private static final Map<String, Factory> REGISTRY = new HashMap<>();
	static {
		register("well", WellPainter::new);
		register("dark-well", DarkWellPainter::new);
		register("card", CardPainter::new);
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
	private Painters() {}
	/**
	 * Registering a name again replaces the earlier factory.
	 */
	public static void register(@NotNull String name, @NotNull Factory factory) {
		REGISTRY.put(name, factory);
	}
	/** Parses one part: {@code name} or {@code name(arg1, arg2)}. */
	public static @NotNull Painter parse(@NotNull String raw, @NotNull Theme theme) {
		String text = raw.trim();
		String name = text;
		List<String> args = new ArrayList<>();
		int open = text.indexOf('(');
		if (open >= 0) {
			// The arguments are everything between the first '(' and the final character, so
			// nothing may follow the closing parenthesis.
			if (!text.endsWith(")")) throw new IllegalArgumentException("a ')' is missing");
			name = text.substring(0, open).trim();
			// Arguments are split on every comma with no nesting, so an argument cannot itself
			// contain a comma; "outline( #FF0000 , 2 )" gives the name outline and the arguments
			// #FF0000 and 2.
			for (String arg : text.substring(open + 1, text.length() - 1).split(",")) {
				// Blank pieces are dropped, so "outline()" yields an empty list, which the outline
				// factory then rejects.
				if (!arg.isBlank()) args.add(arg.trim());
			}
		}
		// Without parentheses the whole trimmed text is the name, e.g. "well".
		Factory factory = REGISTRY.get(name);
		if (factory == null) {
			throw new IllegalArgumentException(
				"unknown painter '" + name + "'." +
				MenuXmlException.suggest(name, REGISTRY.keySet()));
		}
		return factory.create(theme, args);
	}
}
