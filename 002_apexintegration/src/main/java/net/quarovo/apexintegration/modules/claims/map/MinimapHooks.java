/*
 * Walks from the current minimap session through processor and writer to the highlight handler,
 * stopping at the first missing link, then requests a refresh. Any null along the chain makes the
 * call do nothing, so it can run whether or not a minimap session exists.
 */
package net.quarovo.apexintegration.modules.claims.map;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.highlight.DimensionHighlighterHandler;
import xaero.common.minimap.write.MinimapWriter;

/**
 * Asks the minimap highlight handler to refresh, if a minimap session exists.
 */
final class MinimapHooks {
    private MinimapHooks() {
    }

    static void refresh() {
        XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
        MinimapProcessor processor = session == null ? null : session.getMinimapProcessor();
        MinimapWriter writer = processor == null ? null : processor.getMinimapWriter();
        DimensionHighlighterHandler handler = writer == null ? null : writer.getDimensionHighlightHandler();
        if (handler != null) {
            handler.requestRefresh();
        }
    }
}
