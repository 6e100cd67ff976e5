// Stand-in for Xaero's MapDimension: one dimension of a map world, with its highlight handler.
package xaero.map.world;

import xaero.map.highlight.DimensionHighlighterHandler;

public class MapDimension {
    private final DimensionHighlighterHandler highlightHandler = new DimensionHighlighterHandler();

    public DimensionHighlighterHandler getHighlightHandler() {
        return highlightHandler;
    }
}
