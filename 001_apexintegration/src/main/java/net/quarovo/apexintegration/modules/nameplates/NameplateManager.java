package net.quarovo.apexintegration.modules.nameplates;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.quarovo.apexintegration.modules.nameplates.models.Nameplate;

/**
 * The nameplates the server sent, keyed by entity id. Filled by the nameplate packets on the
 * client thread and read by the player renderer.
 */
public final class NameplateManager {
    private static final Map<Integer, Nameplate> NAMEPLATES = new HashMap<>();

    private NameplateManager() {
    }

    public static Optional<Nameplate> get(int entityId) {
        return Optional.ofNullable(NAMEPLATES.get(entityId));
    }

    public static void put(int entityId, Nameplate nameplate) {
        NAMEPLATES.put(entityId, nameplate);
    }

    public static void remove(int entityId) {
        NAMEPLATES.remove(entityId);
    }

    /** Drops every nameplate: before a full resend and on disconnect. */
    public static void clear() {
        NAMEPLATES.clear();
    }
}
