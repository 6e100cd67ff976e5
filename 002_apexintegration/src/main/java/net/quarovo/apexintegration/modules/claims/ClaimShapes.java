package net.quarovo.apexintegration.modules.claims;

/**
 * Shape math for claims.
 */
public final class ClaimShapes {

    private ClaimShapes() {
    }

    /**
     * The piece of a claim region left after removing an axis-aligned rectangle that spans
     * the region across one axis and covers one of its ends, as
     * {@code {minX, minZ, maxX, maxZ}} — or {@code null} when the removal covers the whole
     * region or doesn't cut it that way.
     */
    public static int[] shrink(int minX, int minZ, int maxX, int maxZ,
            int sx1, int sz1, int sx2, int sz2) {
        // "Across" means the removal covers the region's whole extent on that axis.
        boolean acrossX = sx1 <= minX && sx2 >= maxX;
        boolean acrossZ = sz1 <= minZ && sz2 >= maxZ;
        if (acrossX && acrossZ) {
            return null;
        }
        if (acrossX) {
            // The removal covers the minZ end, so the piece left starts just past it. For example,
            // region z 0..20 and removal z -5..4 leave z 5..20.
            if (sz1 <= minZ && sz2 >= minZ) {
                return new int[]{minX, sz2 + 1, maxX, maxZ};
            }
            if (sz2 >= maxZ && sz1 <= maxZ) {
                return new int[]{minX, minZ, maxX, sz1 - 1};
            }
        }
        if (acrossZ) {
            if (sx1 <= minX && sx2 >= minX) {
                return new int[]{sx2 + 1, minZ, maxX, maxZ};
            }
            if (sx2 >= maxX && sx1 <= maxX) {
                return new int[]{minX, minZ, sx1 - 1, maxZ};
            }
        }
        // A removal through the middle, or one that spans neither axis, also yields null. The
        // caller can't tell that from full removal.
        return null;
    }
}
