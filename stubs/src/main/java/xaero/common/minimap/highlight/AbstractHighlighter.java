// Stand-in for Xaero's minimap AbstractHighlighter: colours chunks of a dimension and adds tooltip
// lines for blocks. resultStore holds one chunk's 16x16 colours (index z * 16 + x).
package xaero.common.minimap.highlight;

import net.minecraft.class_1937;
import net.minecraft.class_5321;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

public abstract class AbstractHighlighter {
    protected final boolean coveringOutsideDiscovered;
    protected final int[] resultStore = new int[256];

    protected AbstractHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    public abstract boolean regionHasHighlights(class_5321<class_1937> dim, int regionX, int regionZ);

    public abstract boolean chunkIsHighlit(class_5321<class_1937> dim, int chunkX, int chunkZ);

    public abstract int[] getChunkHighlitColor(class_5321<class_1937> dim, int chunkX, int chunkZ);

    public abstract void addBlockHighlightTooltips(InfoDisplayCompiler compiler, class_5321<class_1937> dim, int x, int z, int width);
}
