// Stand-in for Xaero's minimap DimensionHighlighterHandler: remembers that highlights must be redrawn.
package xaero.common.minimap.highlight;

public class DimensionHighlighterHandler {
    private boolean refreshRequested;

    public void requestRefresh() {
        refreshRequested = true;
    }

    /** Whether a refresh was asked for since the last call (clears the request). */
    public boolean takeRefreshRequest() {
        boolean requested = refreshRequested;
        refreshRequested = false;
        return requested;
    }
}
