package net.quarovo.apexintegration.modules.claims;

/**
 * How a shown claim is displayed: a main claim, a subclaim, a conflicting claim, or the claim
 * being edited. Sent as the claim packets' {@code kind} byte, in this order.
 */
public enum DisplayKind {
    MAIN,
    SUB,
    CONFLICT,
    EDIT;

    private static final DisplayKind[] VALUES = values();

    /** The kind for a wire value; unknown values display as a main claim. */
    public static DisplayKind of(int kind) {
        return kind >= 0 && kind < VALUES.length ? VALUES[kind] : MAIN;
    }
}
