/*
 * Tells the minimap which regions and chunks hold claims, what colours a chunk gets, and which
 * claim name to list for a block. Each method first asks MapClaims.isFor(dim), so dimensions
 * without claim data get no highlights and no tooltip line.
 */
package net.quarovo.apexintegration.modules.claims.map;

import net.minecraft.class_1937;
import net.minecraft.class_5321;
import net.quarovo.apexintegration.packets.claims.MapClaim;

import xaero.common.minimap.highlight.AbstractHighlighter;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

/**
 * Delivers the claim areas to the minimap highlight handler.
 */
public class MinimapClaimHighlighter extends AbstractHighlighter {
    /**
     * Alphas passed to MapClaims.fill for the chunk tint and the border; the border is drawn much
     * more opaque.
     */
    private static final int FILL_ALPHA = 64;
    private static final int BORDER_ALPHA = 200;

    public MinimapClaimHighlighter() {
        super(false);
    }

    @Override
    public boolean regionHasHighlights(class_5321<class_1937> dim, int regionX, int regionZ) {
        return MapClaims.isFor(dim) && MapClaims.regionHasClaims(regionX, regionZ);
    }

    @Override
    public boolean chunkIsHighlit(class_5321<class_1937> dim, int chunkX, int chunkZ) {
        return MapClaims.isFor(dim) && MapClaims.inChunk(chunkX, chunkZ) != null;
    }

    @Override
    public int[] getChunkHighlitColor(class_5321<class_1937> dim, int chunkX, int chunkZ) {
        // MapClaims.fill writes into the inherited resultStore and reports whether it produced
        // colours; null means this chunk gets no highlight.
        return MapClaims.isFor(dim) && MapClaims.fill(chunkX, chunkZ, resultStore,
                FILL_ALPHA, BORDER_ALPHA) ? resultStore : null;
    }

    @Override
    public void addBlockHighlightTooltips(InfoDisplayCompiler compiler, class_5321<class_1937> dim, int x, int z, int width) {
        MapClaim claim = MapClaims.isFor(dim) ? MapClaims.at(x, z) : null;
        if (claim != null) {
            compiler.addLine(MapClaims.name(claim));
        }
    }
}
