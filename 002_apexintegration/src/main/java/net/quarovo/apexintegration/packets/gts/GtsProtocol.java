package net.quarovo.apexintegration.packets.gts;

/**
 * The GTS wire protocol version.
 */
public final class GtsProtocol {
    /**
     * Both peers must share every codec's field layout in this package; version 1 names the
     * current layout.
     */
    public static final int VERSION = 1;

    private GtsProtocol() {
    }
}
