// Stand-in for Xaero's MapTileSelection: a rectangle of chunks selected on the world map, from a start
// chunk to an end chunk in any direction.
package xaero.map.gui;

public class MapTileSelection {
    private final int startX;
    private final int startZ;
    private int endX;
    private int endZ;

    public MapTileSelection(int startX, int startZ) {
        this.startX = startX;
        this.startZ = startZ;
        this.endX = startX;
        this.endZ = startZ;
    }

    public void setEnd(int endX, int endZ) {
        this.endX = endX;
        this.endZ = endZ;
    }

    public int getLeft() {
        return Math.min(startX, endX);
    }

    public int getRight() {
        return Math.max(startX, endX);
    }

    public int getTop() {
        return Math.min(startZ, endZ);
    }

    public int getBottom() {
        return Math.max(startZ, endZ);
    }
}
