// Stand-in for Xaero's MapWorld: the map's dimensions, created as they are first visited.
package xaero.map.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_5321;

public class MapWorld {
    private final Map<class_5321<class_1937>, MapDimension> dimensions = new HashMap<>();

    /** The dimension if the map has one for it, else null. */
    public MapDimension getDimension(class_5321<class_1937> dim) {
        return dimensions.get(dim);
    }

    public MapDimension createDimension(class_5321<class_1937> dim) {
        return dimensions.computeIfAbsent(dim, d -> new MapDimension());
    }
}
