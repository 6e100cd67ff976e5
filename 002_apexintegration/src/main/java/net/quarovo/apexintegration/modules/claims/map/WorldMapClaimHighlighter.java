/*
 * Gives the world map claim data per dimension: whether a region or chunk has claims, chunk
 * colours, a region hash, and tooltips for the block under the cursor. Each method first checks
 * MapClaims.isFor(dim) and returns 0, false, null or nothing for other dimensions. The subtle
 * tooltip is just the claim name, and the blunt one adds relation and size. The minimap tooltip
 * hook adds the name to the given list.
 */
package net.quarovo.apexintegration.modules.claims.map;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_5321;
import net.quarovo.apexintegration.packets.claims.MapClaim;

import xaero.map.highlight.AbstractHighlighter;

/**
 * Hands the claim areas to WorldMap's highlighter API: coloured tiles and
 * hover tooltips.
 */
public class WorldMapClaimHighlighter extends AbstractHighlighter {
    /** Surface tint, the border stays clearly more opaque. */
    private static final int FILL_ALPHA = 70;
    private static final int BORDER_ALPHA = 208;

    public WorldMapClaimHighlighter() {
        super(false);
    }

    @Override
    public int calculateRegionHash(class_5321<class_1937> dim, int regionX, int regionZ) {
        // Regions without claims hash to 0. Otherwise the result is the region's claim hash * 31 +
        // MapClaims.look(), so a change in either the claims or the look value gives a different
        // hash, barring collisions.
        return MapClaims.isFor(dim) && MapClaims.regionHasClaims(regionX, regionZ)
                ? MapClaims.regionHash(regionX, regionZ) * 31 + MapClaims.look() : 0;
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
        // Uses the same fill as the minimap with this class's alphas; returns null when
        // MapClaims.fill reports nothing to colour.
        return MapClaims.isFor(dim) && MapClaims.fill(chunkX, chunkZ, resultStore,
                FILL_ALPHA, BORDER_ALPHA) ? resultStore : null;
    }

    @Override
    public class_2561 getBlockHighlightSubtleTooltip(class_5321<class_1937> dim, int x, int z) {
        MapClaim claim = MapClaims.isFor(dim) ? MapClaims.at(x, z) : null;
        return claim == null ? null : MapClaims.name(claim);
    }

    /**
     * Name, the relation of the player and the size, separated by dots and
     * tinted gray.
     */
    @Override
    public class_2561 getBlockHighlightBluntTooltip(class_5321<class_1937> dim, int x, int z) {
        MapClaim claim = MapClaims.isFor(dim) ? MapClaims.at(x, z) : null;
        if (claim == null) {
            return null;
        }
        class_2561 rel = MapClaims.relation(claim);
        // Builds the name, then " · relation", then " · size", with each appended segment carrying
        // the same formatting. Size is the inclusive width by depth in blocks: x 0..31 and z
        // 80..95 read as 32 and 16. Sub claims use their own size key.
        return MapClaims.name(claim).method_27661().method_10852(class_2561.method_43470(" · ").method_10852(rel)
                .method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" · ").method_10852(class_2561.method_43469(claim.isSub()
                        ? "claims.apexintegration.map.size_sub" : "claims.apexintegration.map.size",
                        claim.maxX() - claim.minX() + 1, claim.maxZ() - claim.minZ() + 1))
                        .method_27692(class_124.field_1080));
    }

    @Override
    public void addMinimapBlockHighlightTooltips(List<class_2561> list, class_5321<class_1937> dim, int x, int z, int width) {
        MapClaim claim = MapClaims.isFor(dim) ? MapClaims.at(x, z) : null;
        if (claim != null) {
            list.add(MapClaims.name(claim));
        }
    }
}
