package net.quarovo.apexintegration.modules.claims;

/**
 * A claim's region in inclusive block coordinates: {@code maxX() + 1} is the far face of the last
 * block. A 2D box ({@code is3d} false) covers the full height; its y bounds are not used.
 */
public record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, boolean is3d) {

    /** A box spanning two corners given in any order. */
    public static Box of(int x1, int y1, int z1, int x2, int y2, int z2, boolean is3d) {
        return new Box(Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2),
                Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2), is3d);
    }

    /** Blocks along x. */
    public int width() {
        return maxX - minX + 1;
    }

    /** Blocks along z. */
    public int length() {
        return maxZ - minZ + 1;
    }

    /** Blocks along y. */
    public int height() {
        return maxY - minY + 1;
    }

    /** Claim-block cost: the footprint, width × length. */
    public int area() {
        return width() * length();
    }

    /** Horizontal distance from a point to the box's column; 0 inside it. */
    public double distance(double x, double z) {
        double gapX = Math.max(0.0, Math.max(minX - x, x - (maxX + 1)));
        double gapZ = Math.max(0.0, Math.max(minZ - z, z - (maxZ + 1)));
        return Math.sqrt(gapX * gapX + gapZ * gapZ);
    }

    /** Whether the point lies inside the box's column, at any height. */
    public boolean containsColumn(double x, double z) {
        return x >= minX && x < maxX + 1 && z >= minZ && z < maxZ + 1;
    }

    /** Whether the point lies inside the box; a 2D box checks only the column. */
    public boolean contains(double x, double y, double z) {
        return containsColumn(x, z) && (!is3d || y >= minY && y < maxY + 1);
    }
}
