package net.quarovo.apexintegration.modules.claims;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.packets.claims.ClaimShowPacket;

/**
 * One displayed claim: the raw packet, its display kind ({@link DisplayKind}), its box,
 * and the sampled ground heights along its perimeter.
 */
public final class ClaimView {

    public final ClaimShowPacket data;
    public final DisplayKind kind;
    /** The claimed region. */
    public final Box box;
    /** Sampled ground heights along the perimeter. */
    public final Terrain terrain;
    /** {@link ClaimsClient#ticks()} at show time — drives the fade-in. */
    public final long shownAt;

    public ClaimView(ClaimShowPacket data, Terrain terrain, long shownAt) {
        this.data = data;
        this.kind = DisplayKind.of(data.kind());
        this.box = new Box(data.minX(), data.minY(), data.minZ(), data.maxX(), data.maxY(), data.maxZ(), data.is3d());
        this.terrain = terrain;
        this.shownAt = shownAt;
    }

    public boolean excluded(int side) {
        // Bit n of the mask hides side n. For example, mask 0b0101 hides sides 0 and 2.
        return (data.excluded() & (1 << side)) != 0;
    }

    public boolean grabbable() {
        // Only editable main and sub claims can be grabbed. Other kinds never can.
        return data.editable()
                && (kind == DisplayKind.MAIN || kind == DisplayKind.SUB);
    }

    /**
     * Display label: the claim's name, or a generic one, with the owner appended when known
     * and not already part of the name.
     */
    public class_2561 label() {
        if (data.name().isEmpty()) {
            // An empty name gets the translated generic label.
            return data.owner().isEmpty()
                    ? class_2561.method_43471("claims.apexintegration.claim")
                    : class_2561.method_43471("claims.apexintegration.claim")
                            .method_27693(" (" + data.owner() + ")");
        }
        // The owner is appended only when it isn't already a substring of the name. Named labels
        // are literal text, not translated.
        return class_2561.method_43470(data.owner().isEmpty() || data.name().contains(data.owner())
                ? data.name()
                : data.name() + " (" + data.owner() + ")");
    }
}
