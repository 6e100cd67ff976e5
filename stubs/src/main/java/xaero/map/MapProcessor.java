// Stand-in for Xaero's World Map MapProcessor: owns the map world.
package xaero.map;

import xaero.map.world.MapWorld;

public class MapProcessor {
    private final MapWorld mapWorld = new MapWorld();

    public MapWorld getMapWorld() {
        return mapWorld;
    }
}
