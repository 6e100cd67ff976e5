package net.quarovo.apexintegration.modules.menukit.theme;

import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import org.jetbrains.annotations.NotNull;

/** A background painter: draws into the box it is given. */
public interface Painter {
	/** Paints into the allocation box. */
	void paint(@NotNull DrawContext ctx, int x, int y, int w, int h);
}
