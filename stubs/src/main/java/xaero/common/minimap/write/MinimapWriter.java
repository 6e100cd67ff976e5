// Stand-in for Xaero's MinimapWriter: owns the highlight handler of the current dimension.
package xaero.common.minimap.write;

import xaero.common.minimap.highlight.DimensionHighlighterHandler;

public class MinimapWriter {
    private final DimensionHighlighterHandler dimensionHighlightHandler = new DimensionHighlighterHandler();

    public DimensionHighlighterHandler getDimensionHighlightHandler() {
        return dimensionHighlightHandler;
    }
}
