/*
 * Describes one claim: an id, an optional parent id, an inclusive rectangle from the min to the
 * max X and Z, a relation code from the constants below, two display strings and an editable flag.
 * read and write are mirror images over a class_2540 buffer.
 */
package net.quarovo.apexintegration.packets.claims;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_4844;

public record MapClaim(
        UUID id,
        Optional<UUID> parent,
        int minX, int minZ, int maxX, int maxZ,
        int relation,
        String name,
        String owner,
        Optional<UUID> ownerId,
        boolean editable) {
    public static final int OTHER = 0;
    public static final int OWN = 1;
    public static final int ADMIN = 2;
    public static final int TRUSTED = 3;

    static MapClaim read(class_2540 buf) {
        // Reads the fields in the same order that write emits them, so the two methods must change
        // together.
        return new MapClaim(buf.method_10790(), buf.method_37436(class_4844.field_48453), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readByte(), buf.method_19772(), buf.method_19772(), buf.method_37436(class_4844.field_48453), buf.readBoolean());
    }

    void write(class_2540 buf) {
        buf.method_10797(id);
        buf.method_37435(parent, class_4844.field_48453);
        buf.method_53002(minX);
        buf.method_53002(minZ);
        buf.method_53002(maxX);
        buf.method_53002(maxZ);
        buf.method_52997(relation);
        buf.method_10814(name);
        buf.method_10814(owner);
        buf.method_37435(ownerId, class_4844.field_48453);
        buf.method_52964(editable);
    }

    public boolean isSub() { return parent.isPresent(); }
    /**
     * Both bounds are inclusive: with minX 0 and maxX 15, x 15 is inside and x 16 is not.
     */
    public boolean contains(int x, int z) { return x >= minX && x <= maxX && z >= minZ && z <= maxZ; }
}
