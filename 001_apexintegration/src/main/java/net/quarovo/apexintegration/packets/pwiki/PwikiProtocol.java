/*
 * Holds the wire protocol version constant; the private constructor blocks instances.
 */
package net.quarovo.apexintegration.packets.pwiki;

public final class PwikiProtocol {
    /** Wire protocol version. */
    public static final int VERSION = 1;

    private PwikiProtocol() {}
}
