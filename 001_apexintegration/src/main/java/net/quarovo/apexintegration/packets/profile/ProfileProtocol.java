package net.quarovo.apexintegration.packets.profile;

/** Shared constants for the profile packets. */
public final class ProfileProtocol {

    /** The protocol version a profile request carries. */
    public static final int VERSION = 8;

    /**
     * No instances; the class only holds constants.
     */
    private ProfileProtocol() {
    }
}
