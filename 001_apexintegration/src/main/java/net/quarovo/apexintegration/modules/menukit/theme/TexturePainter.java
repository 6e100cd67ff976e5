/*
 * Paints a background by handing the whole box to a TextureRef, which stretches, nine-slices or
 * tiles it.
 */
package net.quarovo.apexintegration.modules.menukit.theme;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import org.jetbrains.annotations.NotNull;

/** A texture painter part: {@code texture(ref)}. */
@Environment(EnvType.CLIENT)
public class TexturePainter implements Painter {
	private final TextureRef texture;
	public TexturePainter(@NotNull Theme theme, @NotNull List<String> args) {
		if (args.size() != 1) throw new IllegalArgumentException("texture takes one texture");
		// The single argument may be none, a $token, sprite:<id> or a PNG path; it is parsed once
		// here, not on every paint.
		texture = TextureRef.parse(args.get(0), theme);
	}
	@Override
	public void paint(@NotNull DrawContext ctx, int x, int y, int w, int h) {
		texture.draw(ctx, x, y, w, h);
	}
}
