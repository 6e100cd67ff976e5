/*
 * Adapts OutbreakMarkers to the Xaero world map highlighter, delegating every callback so both
 * maps read one marker list. The region hash combines the hashes of the markers touching a
 * 512-block region in list order, and is 0 when none do.
 */
package net.quarovo.apexintegration.modules.outbreaks;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5321;

import xaero.map.highlight.AbstractHighlighter;

/** Paints the outbreak markers on Xaero's World Map. */
public class WorldMapOutbreakHighlighter extends AbstractHighlighter {

  public WorldMapOutbreakHighlighter() {
    super(false);
  }

  @Override
  public int calculateRegionHash(class_5321<class_1937> dim, int regionX, int regionZ) {
    return OutbreakMarkers.regionHash(dim, regionX, regionZ);
  }

  @Override
  public boolean regionHasHighlights(class_5321<class_1937> dim, int regionX, int regionZ) {
    return OutbreakMarkers.regionHasMarkers(dim, regionX, regionZ);
  }

  @Override
  public boolean chunkIsHighlit(class_5321<class_1937> dim, int chunkX, int chunkZ) {
    return OutbreakMarkers.chunkHasMarkers(dim, chunkX, chunkZ);
  }

  @Override
  public int[] getChunkHighlitColor(class_5321<class_1937> dim, int chunkX, int chunkZ) {
    // Returns the inherited resultStore after OutbreakMarkers.fill has painted it, or null when no
    // marker reaches the chunk.
    return OutbreakMarkers.fill(dim, chunkX, chunkZ, resultStore) ? resultStore : null;
  }

  @Override
  public class_2561 getBlockHighlightSubtleTooltip(class_5321<class_1937> dim, int x, int z) {
    // Both tooltip styles return the label of the first marker whose circle holds the block's
    // centre.
    return OutbreakMarkers.at(dim, x, z);
  }

  @Override
  public class_2561 getBlockHighlightBluntTooltip(class_5321<class_1937> dim, int x, int z) {
    return OutbreakMarkers.at(dim, x, z);
  }

  /** Adds the label of the marker under the block, if any, to the minimap tooltip lines. */
  @Override
  public void addMinimapBlockHighlightTooltips(
      List<class_2561> list, class_5321<class_1937> dim, int x, int z, int width) {
    class_2561 label = OutbreakMarkers.at(dim, x, z);
    if (label != null) list.add(label);
  }
}
