// Stand-in for Xaero's MinimapProcessor: owns the minimap writer.
package xaero.common.minimap;

import xaero.common.minimap.write.MinimapWriter;

public class MinimapProcessor {
    private final MinimapWriter minimapWriter = new MinimapWriter();

    public MinimapWriter getMinimapWriter() {
        return minimapWriter;
    }
}
