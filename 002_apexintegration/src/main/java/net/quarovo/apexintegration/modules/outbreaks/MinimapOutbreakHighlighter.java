/*
 * Feeds the Xaero minimap highlight callbacks from the shared OutbreakMarkers state. It keeps no
 * data of its own, so it draws the same circles and labels as the world map highlighter.
 */
package net.quarovo.apexintegration.modules.outbreaks;

import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5321;

import xaero.common.minimap.highlight.AbstractHighlighter;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

/** Paints the outbreak markers on Xaero's Minimap. */
public class MinimapOutbreakHighlighter extends AbstractHighlighter {

  public MinimapOutbreakHighlighter() {
    super(false);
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
    // OutbreakMarkers.fill clears and paints the inherited resultStore only when a marker reaches
    // this chunk. Otherwise null is returned and the store is left untouched.
    return OutbreakMarkers.fill(dim, chunkX, chunkZ, resultStore) ? resultStore : null;
  }

  @Override
  public void addBlockHighlightTooltips(
      InfoDisplayCompiler compiler, class_5321<class_1937> dim, int x, int z, int width) {
    class_2561 label = OutbreakMarkers.at(dim, x, z);
    if (label != null) compiler.addLine(label);
  }
}
