package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A theme: one set of colour, texture, sound, value and glyph tokens.
 * <p>A theme may extend another theme, whose tokens it copies at load time.
 */
public final class Theme {
	public final String id;
	public record Sound(class_2960 id, float volume, float pitch) {
		/**
		 * With a null id, play does nothing.
		 */
		public static final Sound NONE = new Sound(null, 0F, 0F);
		public void play() {
			play(volume, pitch);
		}
		/** Plays at the given volume and pitch instead of the theme's own. */
		public void play(float volume, float pitch) {
			if (id == null) return;
			class_310.method_1551().method_1483().method_4873(
				class_1109.method_4757(class_3414.method_47908(id), pitch, volume));
		}
	}
	/**
	 * Holds every file this theme was built from, ancestors first; ThemeLoader.drop matches
	 * changed files against it.
	 */
	final Set<class_2960> files = new LinkedHashSet<>();
	/** A resource whose presence shows the pack is loaded. */
	class_2960 sentinel;
	/**
	 * ThemeLoader fills these maps. The parent's entries are copied first, so the child's own
	 * elements overwrite them.
	 */
	final Map<String, Integer> colours = new HashMap<>();
	final Map<String, TextureRef> textures = new HashMap<>();
	final Map<String, Sound> sounds = new HashMap<>();
	final Map<String, String> values = new HashMap<>();
	/** Glyph names the theme declares. */
	final Set<String> glyphs = new LinkedHashSet<>();
	Theme(@NotNull String id) {
		this.id = id;
	}
	public @NotNull Set<class_2960> files() { return files; }
	public @Nullable class_2960 sentinel() { return sentinel; }
	public int colour(@NotNull String name) {
		Integer colour = colours.get(name);
		if (colour == null) throw new IllegalArgumentException("unknown colour token '$" + name + "' in theme '" + id + "'." + MenuXmlException.suggest(name, colours.keySet()));
		return colour;
	}
	public boolean hasColour(@NotNull String name) {
		return colours.containsKey(name);
	}
	public @NotNull TextureRef texture(@NotNull String name) {
		TextureRef texture = textures.get(name);
		if (texture == null) throw new IllegalArgumentException("unknown texture token '$" + name + "' in theme '" + id + "'." + MenuXmlException.suggest(name, textures.keySet()));
		return texture;
	}
	public @NotNull Sound sound(@NotNull String name) {
		Sound sound = sounds.get(name);
		if (sound == null) throw new IllegalArgumentException("unknown sound '" + name + "' in theme '" + id + "'." + MenuXmlException.suggest(name, sounds.keySet()));
		return sound;
	}
	/** A sound the theme may omit: silence instead of an error. */
	public @NotNull Sound soundOrNone(@NotNull String name) {
		// A missing name yields Sound.NONE, which plays nothing.
		return sounds.getOrDefault(name, Sound.NONE);
	}
	public @NotNull String value(@NotNull String name) {
		String value = values.get(name);
		if (value == null) throw new IllegalArgumentException("unknown value token '$" + name + "' in theme '" + id + "'." + MenuXmlException.suggest(name, values.keySet()));
		return value;
	}
	public boolean hasGlyph(@NotNull String name) {
		return glyphs.contains(name);
	}
	/** Parses {@code #RRGGBB}, {@code #AARRGGBB}, or a {@code $token}. */
	public int parseColour(@NotNull String raw) {
		String text = raw.trim();
		if (text.startsWith("$")) return colour(text.substring(1));
		// Only 7 or 9 characters pass, so short forms such as #RGB are rejected.
		if (text.startsWith("#") && (text.length() == 7 || text.length() == 9)) {
			try {
				// Parsing as a long lets eight hex digits such as FF000000 parse without
				// overflowing int.
				long value = Long.parseLong(text.substring(1), 16);
				// Six digits get opaque alpha, so #336699 gives 0xFF336699. Eight digits are cast
				// as they are, and alpha of 0x80 or more gives a negative int.
				return text.length() == 7 ? (int)(0xFF000000L | value) : (int)value;
			} catch (NumberFormatException ignored) {
				// Fall through to the error below.
			}
		}
		throw new IllegalArgumentException("expected #RRGGBB, #AARRGGBB or a $token");
	}
	/** Parses {@code $token}, a bare sound name, a full id, or {@code none}. */
	public @NotNull Sound parseSound(@NotNull String raw) {
		String text = raw.trim();
		if (text.equals("none")) return Sound.NONE;
		if (text.startsWith("$")) return sound(text.substring(1));
		// A name without a colon is a theme sound, the same as with $. Only text with a colon
		// becomes an id, at volume and pitch 1.
		if (text.indexOf(':') < 0) return sound(text);
		class_2960 id = class_2960.method_12829(text);
		if (id == null) throw new IllegalArgumentException("'" + text + "' is not a sound id");
		return new Sound(id, 1F, 1F);
	}
}
