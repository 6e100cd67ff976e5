// Stand-in for Xaero's World Map DimensionHighlighterHandler: caches each region's highlight hash.
package xaero.map.highlight;

import java.util.HashMap;
import java.util.Map;

public class DimensionHighlighterHandler {
    private final Map<Long, Integer> cachedHashes = new HashMap<>();

    public void clearCachedHashes() {
        cachedHashes.clear();
    }
}
