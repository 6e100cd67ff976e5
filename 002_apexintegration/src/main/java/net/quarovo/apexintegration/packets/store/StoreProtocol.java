/*
 * Holds one shared protocol number, 13; the private constructor blocks instances.
 */
package net.quarovo.apexintegration.packets.store;

public final class StoreProtocol {
    private StoreProtocol() {}

    public static final int VERSION = 13;
}
