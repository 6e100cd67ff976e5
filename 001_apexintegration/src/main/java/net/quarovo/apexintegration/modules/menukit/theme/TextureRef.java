package net.quarovo.apexintegration.modules.menukit.theme;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1047;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.dev.DevMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A texture reference: none, a theme token, a sprite, or a region of a PNG sheet.
 *
 * <p>Every texture is addressed as a region: u, v, width and height inside a
 * sheet of sheetW by sheetH texels. A full image is the region 0,0, image size.
 * When neither a region nor a sheet size is given, the size comes from reading the
 * PNG's IHDR chunk, and a file that cannot be read falls back to 16 by 16.
 */
@Environment(EnvType.CLIENT)
public record TextureRef(@Nullable class_2960 id, int sheetW, int sheetH, int u, int v, int w, int h, @Nullable Insets border, boolean tile, boolean sprite) {
	/**
	 * NONE has no id, so draw does nothing and size is zero.
	 */
	public static final TextureRef NONE = new TextureRef(null, 0, 0, 0, 0, 0, 0, null, false, false);
	/**
	 * Group 1 is the ns:path.png id, group 2 an optional u,v,w,h region, and group 3 an optional
	 * WxH sheet size, as in "ns:ui/a.png[0,0,16,16]/64x64".
	 */
	private static final Pattern PATH = Pattern.compile("([a-z0-9_.-]+:[a-z0-9_./-]+\\.png)(?:\\[([0-9, ]+)])?(?:/(\\d+x\\d+))?");
	/**
	 * Both caches are keyed by id and only emptied by clearCaches, so new or changed files go
	 * unseen until it runs.
	 */
	private static final Map<class_2960, Boolean> PRESENT = new HashMap<>();
	private static final Map<class_2960, Dim> FILE_SIZES = new HashMap<>();
	public static TextureRef sprite(@NotNull class_2960 id) {
		return new TextureRef(id, 0, 0, 0, 0, 0, 0, null, false, true);
	}
	public static @NotNull TextureRef parse(@NotNull String raw, @NotNull Theme theme) {
		String text = raw.trim();
		if (text.equals("none")) return NONE;
		// A $token returns the theme's ref as it is, keeping its border and tile mode, which a
		// path ref never has.
		if (text.startsWith("$")) return theme.texture(text.substring(1));
		if (text.startsWith("sprite:")) {
			class_2960 id = class_2960.method_12829(text.substring("sprite:".length()));
			if (id == null) throw new IllegalArgumentException("'" + text + "' is not a sprite id");
			return sprite(id);
		}
		Matcher pieces = PATH.matcher(text);
		if (!pieces.matches()) throw new IllegalArgumentException(
			"expected none, a $token, sprite:<id>, or ns:path.png with an optional [u,v,w,h] and /WxH");
		// With neither a region nor a sheet size, all four region values are zero, and size and
		// draw fall back to the PNG's own size.
		Dim sheet = pieces.group(3) == null ? Dim.ZERO : Dim.parse(pieces.group(3));
		int[] region = pieces.group(2) == null
			? new int[] {0, 0, sheet.w(), sheet.h()} : parseRegion(pieces.group(2));
		return new TextureRef(class_2960.method_60654(pieces.group(1)),
			sheet.w(), sheet.h(), region[0], region[1], region[2], region[3], null, false, false);
	}
	public static int @NotNull [] parseRegion(@NotNull String raw) {
		String[] pieces = raw.split(",");
		if (pieces.length != 4) throw new IllegalArgumentException("a region is u,v,w,h");
		try {
			return new int[] {
				Integer.parseInt(pieces[0].trim()), Integer.parseInt(pieces[1].trim()),
				Integer.parseInt(pieces[2].trim()), Integer.parseInt(pieces[3].trim())};
		} catch (NumberFormatException notANumber) {
			throw new IllegalArgumentException("a region is u,v,w,h");
		}
	}
	public static void clearCaches() {
		PRESENT.clear();
		FILE_SIZES.clear();
	}
	public boolean isNone() {
		return id == null;
	}
	/** Whether the texture can be drawn: false for NONE and for a PNG no pack provides. */
	public boolean present() {
		if (id == null) return false;
		// Sprites come from the atlas, not from a file, and always draw.
		if (sprite) return true;
		// Textures in the apexintegration and minecraft namespaces are not pack art,
		// so DevMode.packMissing never treats them as missing.
		boolean packArt = !id.method_12836().equals("apexintegration") && !id.method_12836().equals("minecraft");
		// With DevMode.packMissing on, pack art counts as missing without a lookup. Otherwise,
		// presence is looked up once per id and cached.
		return (!DevMode.packMissing || !packArt) && PRESENT.computeIfAbsent(id, key -> class_310.method_1551().method_1478().method_14486(key).isPresent());
	}
	/** The texture's own pixel size, for content sizing. */
	public @NotNull Dim size() {
		if (id == null) return Dim.ZERO;
		// Precedence is the region size, then the sheet size, then 16x16 for sprites, then the PNG
		// header.
		if (w > 0 && h > 0) return new Dim(w, h);
		if (sheetW > 0 && sheetH > 0) return new Dim(sheetW, sheetH);
		return sprite ? new Dim(16, 16) : FILE_SIZES.computeIfAbsent(id, TextureRef::readFileSize);
	}
	private static @NotNull Dim readFileSize(@NotNull class_2960 id) {
		try {
			Optional<class_3298> resource =
				class_310.method_1551().method_1478().method_14486(id);
			if (resource.isPresent()) {
				try (DataInputStream in = new DataInputStream(resource.get().method_14482())) {
					// Skip the PNG signature and the IHDR length and type; width and height follow.
					in.skipBytes(16);
					return new Dim(in.readInt(), in.readInt());
				}
			}
		} catch (IOException | RuntimeException ignored) {
			// Fall back to a square.
		}
		// This is also returned when the resource is absent. The result is cached, so it stays
		// 16x16 until clearCaches.
		return new Dim(16, 16);
	}

	/** Draws into the given box. Sprites draw whole; textures use the 9-slice when a border exists. */
	public void draw(@NotNull DrawContext ctx, int x, int y, int width, int height) {
		draw(ctx, x, y, width, height, 0xFFFFFFFF);
	}
	public void draw(@NotNull DrawContext ctx, int x, int y, int width, int height, int tint) {
		if (id == null || width <= 0 || height <= 0) return;
		if (sprite) {
			ctx.sprite(id, x, y, width, height);
			return;
		}
		class_2960 texture = id;
		if (!present()) {
			// A missing texture draws the missing-texture image instead.
			class_1047.method_4540();
			texture = class_1047.method_4539();
		}
		Dim sheet = sheetW > 0 && sheetH > 0 ? new Dim(sheetW, sheetH) : FILE_SIZES.computeIfAbsent(id, TextureRef::readFileSize);
		int regionW = w > 0 ? w : sheet.w();
		int regionH = h > 0 ? h : sheet.h();
		if (border == null) {
			ctx.blit(texture, x, y, width, height, u, v, regionW, regionH, sheet.w(), sheet.h(), tint);
			return;
		}
		int left = border.left(), right = border.right();
		int top = border.top(), bottom = border.bottom();
		// Borders that do not fit shrink in proportion: left 6 and right 4 in a width of 5 become
		// 3 and 2.
		if (left + right > width) { left = width * left / (left + right); right = width - left; }
		if (top + bottom > height) { top = height * top / (top + bottom); bottom = height - top; }
		int[] destX = {x, x + left, x + width - right, x + width};
		int[] destY = {y, y + top, y + height - bottom, y + height};
		// Source edges use the unshrunk border, so shrunk corners squeeze their full source slice.
		int[] srcX = {u, u + border.left(), u + regionW - border.right(), u + regionW};
		int[] srcY = {v, v + border.top(), v + regionH - border.bottom(), v + regionH};
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				int dw = destX[col + 1] - destX[col];
				int dh = destY[row + 1] - destY[row];
				int sw = srcX[col + 1] - srcX[col];
				int sh = srcY[row + 1] - srcY[row];
				// Slices with no area are skipped, such as the middle when the borders fill the
				// box, or a zero border.
				if (dw <= 0 || dh <= 0 || sw <= 0 || sh <= 0) continue;
				// In tile mode only the middle row and column repeat; corners always stretch.
				boolean repeatX = tile && col == 1, repeatY = tile && row == 1;
				if (!repeatX && !repeatY) {
					ctx.blit(texture, destX[col], destY[row], dw, dh, srcX[col], srcY[row], sw, sh, sheet.w(), sheet.h(), tint);
					continue;
				}
				for (int ty = 0; ty < dh; ty += repeatY ? sh : dh) {
					for (int tx = 0; tx < dw; tx += repeatX ? sw : dw) {
						// The last tile is cut short with its source cut to match, so it crops
						// rather than squashes.
						int pw = repeatX ? Math.min(sw, dw - tx) : dw;
						int ph = repeatY ? Math.min(sh, dh - ty) : dh;
						ctx.blit(texture, destX[col] + tx, destY[row] + ty, pw, ph,
							srcX[col], srcY[row], repeatX ? pw : sw, repeatY ? ph : sh, sheet.w(), sheet.h(), tint);
					}
				}
			}
		}
	}
}
