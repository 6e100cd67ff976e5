// Stand-in for Xaero's World Map AbstractHighlighter: colours chunks of a dimension and gives tooltips
// for blocks. resultStore holds one chunk's 16x16 colours (index z * 16 + x).
package xaero.map.highlight;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5321;

public abstract class AbstractHighlighter {
    protected final boolean coveringOutsideDiscovered;
    protected final int[] resultStore = new int[256];

    protected AbstractHighlighter(boolean coveringOutsideDiscovered) {
        this.coveringOutsideDiscovered = coveringOutsideDiscovered;
    }

    public abstract int calculateRegionHash(class_5321<class_1937> dim, int regionX, int regionZ);

    public abstract boolean regionHasHighlights(class_5321<class_1937> dim, int regionX, int regionZ);

    public abstract boolean chunkIsHighlit(class_5321<class_1937> dim, int chunkX, int chunkZ);

    public abstract int[] getChunkHighlitColor(class_5321<class_1937> dim, int chunkX, int chunkZ);

    public abstract class_2561 getBlockHighlightSubtleTooltip(class_5321<class_1937> dim, int x, int z);

    public abstract class_2561 getBlockHighlightBluntTooltip(class_5321<class_1937> dim, int x, int z);

    public abstract void addMinimapBlockHighlightTooltips(List<class_2561> list, class_5321<class_1937> dim, int x, int z, int width);
}
