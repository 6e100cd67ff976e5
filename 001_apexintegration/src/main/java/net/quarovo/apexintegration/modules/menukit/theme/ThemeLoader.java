/*
 * Builds Theme objects from theme XML files, caches them by id, and warns once per resource reload
 * when a theme's sentinel resource cannot be found. get calls load, which first recurses into the
 * extends parent, copies its tokens, then reads each child element through read. need and id turn
 * attributes into values or throw IllegalArgumentException, which load rewraps as a
 * MenuXmlException tied to the offending node. The cache and the pack flag are static and shared;
 * drop and clear evict cached themes, and resourcesReloaded re-arms checkPack.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.xml.MenuFiles;
import net.quarovo.apexintegration.modules.menukit.xml.MenuXmlException;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;
import org.jetbrains.annotations.NotNull;

/**
 * Loads and caches theme files, resolving {@code extends} chains, and checks
 * once whether the resource pack is loaded.
 */
public final class ThemeLoader {
	/**
	 * Only themes requested through get are stored; a parent read while resolving extends is
	 * loaded afresh and not cached under its own id.
	 */
	private static final Map<String, Theme> CACHE = new HashMap<>();
	/**
	 * Set by checkPack and cleared by resourcesReloaded.
	 */
	private static boolean packChecked;
	/** The attributes each element may carry; anything else is a typo to reject, not ignore. */
	private static final Map<String, Set<String>> ATTRIBUTES = Map.of(
		"pack", Set.of("sentinel"),
		"colour", Set.of("name", "value"),
		"value", Set.of("name", "value"),
		"glyph", Set.of("name"),
		"sprite", Set.of("name", "id"),
		"sound", Set.of("name", "id", "volume", "pitch"),
		"texture", Set.of("name", "src", "size", "region", "border", "mode"));
	private ThemeLoader() {}
	/** Loads on demand and caches the result. */
	public static @NotNull Theme get(@NotNull String id) {
		Theme theme = CACHE.get(id);
		if (theme == null) {
			// Each top-level load starts with an empty chain; if load throws, nothing is cached
			// and the next get tries again.
			theme = load(id, new ArrayDeque<>());
			CACHE.put(id, theme);
		}
		return theme;
	}
	/** Drops a changed theme and every theme that extends it. */
	public static void drop(@NotNull Collection<class_2960> changed) {
		// A child's files include every ancestor's file, so a change to a parent file also evicts
		// each theme that extends it.
		CACHE.values().removeIf(theme ->
			theme.files.stream().anyMatch(changed::contains));
	}
	public static void clear() {
		CACHE.clear();
	}
	/** The pack verdict is stale once resources reload. */
	public static void resourcesReloaded() {
		packChecked = false;
	}
	/** Warns once if a theme's sentinel does not resolve, meaning the pack is not loaded. */
	public static void checkPack(@NotNull Theme theme) {
		// Only the first theme with a sentinel after a reload is checked; later themes are skipped
		// even if their sentinel differs.
		if (packChecked || theme.sentinel == null) return;
		packChecked = true;
		if (class_310.method_1551().method_1478().method_14486(theme.sentinel).isEmpty()) {
			ServerIntegrationMod.getLogger().warn("[EXAMPLESERVER] menukit: the server resource pack is not loaded; menus will show missing textures");
		}
	}
	private static @NotNull Theme load(@NotNull String id, @NotNull ArrayDeque<String> chain) {
		class_2960 file = MenuFiles.theme(id);
		XmlNode root = MenuFiles.get(file);
		if (!root.name().equals("theme")) throw new MenuXmlException(root, "A theme file starts with <theme>");
		Theme theme = new Theme(id);
		// The chain holds the ids being loaded on the current path, so A extends B extends A fails
		// when B finds A in the chain, and A extending A fails at once.
		chain.push(id);
		String parentId = root.attribute("extends");
		if (parentId != null) {
			if (chain.contains(parentId)) throw new MenuXmlException(root, "Theme '" + id + "' extends itself through '" + parentId + "'");
			Theme parent;
			try {
				parent = load(parentId, chain);
			} catch (MenuXmlException error) {
				// An error with a line is rethrown as is; otherwise it is pinned to this theme's root.
				throw error.line > 0 ? error :
					new MenuXmlException(root, "Cannot extend theme '" + parentId + "': " + error.getMessage());
			}
			// Parent tokens are copied before this theme's own elements are read, so a child entry
			// with the same name overwrites the inherited one.
			theme.sentinel = parent.sentinel;
			theme.files.addAll(parent.files);
			theme.colours.putAll(parent.colours);
			theme.textures.putAll(parent.textures);
			theme.sounds.putAll(parent.sounds);
			theme.values.putAll(parent.values);
			theme.glyphs.addAll(parent.glyphs);
		}
		// Popped before the children are read, since only the extends recursion needs it.
		chain.pop();
		// Added after the parent's files, so the ordered set lists ancestors first.
		theme.files.add(file);
		for (XmlNode node : root.children()) {
			try {
				read(theme, node);
			} catch (IllegalArgumentException invalid) {
				throw new MenuXmlException(node, "Bad <" + node.name() + ">: " + invalid.getMessage());
			}
		}
		return theme;
	}
	private static void read(@NotNull Theme theme, @NotNull XmlNode node) {
		// The attribute table also serves as the list of known element names.
		Set<String> allowed = ATTRIBUTES.get(node.name());
		if (allowed == null) throw new MenuXmlException(node,
			"Unknown element <" + node.name() + "> in a theme; expected pack, colour, texture, sprite, sound, glyph or value");
		for (String given : node.attributes().keySet()) {
			if (!allowed.contains(given)) throw new IllegalArgumentException(
				"unknown attribute '" + given + "'." + MenuXmlException.suggest(given, allowed));
		}
		switch (node.name()) {
			// A repeated name overwrites the earlier entry, and the last one in the file wins.
			case "pack" -> theme.sentinel = id(need(node, "sentinel"));
			case "colour" -> theme.colours.put(need(node, "name"), theme.parseColour(need(node, "value")));
			case "value" -> theme.values.put(need(node, "name"), need(node, "value"));
			case "glyph" -> theme.glyphs.add(need(node, "name"));
			case "sprite" -> theme.textures.put(need(node, "name"), TextureRef.sprite(id(need(node, "id"))));
			case "sound" -> {
				// Missing volume and pitch default to 1; a non-numeric value makes
				// Float.parseFloat throw a NumberFormatException, which load wraps with the node.
				String volume = node.attribute("volume");
				String pitch = node.attribute("pitch");
				theme.sounds.put(need(node, "name"), new Theme.Sound(id(need(node, "id")),
					volume == null ? 1F : Float.parseFloat(volume),
					pitch == null ? 1F : Float.parseFloat(pitch)));
			}
			case "texture" -> {
				String size = node.attribute("size");
				String region = node.attribute("region");
				String border = node.attribute("border");
				// Tile only changes drawing when a border is also given, because only the
				// nine-slice path in TextureRef repeats its middle row and column.
				String mode = node.attributes().getOrDefault("mode", "stretch");
				if (!mode.equals("stretch") && !mode.equals("tile")) throw new IllegalArgumentException("mode is 'stretch' or 'tile'");
				Dim sheet = size == null ? Dim.ZERO : Dim.parse(size);
				// Without a region the cut is the whole sheet, and with no size either it is all
				// zeros, so TextureRef reads the size from the PNG header.
				int[] cut = region == null ? new int[] {0, 0, sheet.w(), sheet.h()} : TextureRef.parseRegion(region);
				theme.textures.put(need(node, "name"), new TextureRef(id(need(node, "src")),
					sheet.w(), sheet.h(), cut[0], cut[1], cut[2], cut[3], border == null ? null : Insets.parse(border), mode.equals("tile"), false));
			}
			default -> {
				// Unreachable: the attribute table rejected every other element.
			}
		}
	}
	private static @NotNull String need(@NotNull XmlNode node, @NotNull String name) {
		String value = node.attribute(name);
		if (value == null) throw new IllegalArgumentException("the attribute '" + name + "' is missing");
		return value;
	}
	private static @NotNull class_2960 id(@NotNull String raw) {
		class_2960 id = class_2960.method_12829(raw);
		if (id == null) throw new IllegalArgumentException("'" + raw + "' is not a valid id");
		return id;
	}
}
