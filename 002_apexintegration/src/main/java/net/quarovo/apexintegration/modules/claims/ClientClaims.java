package net.quarovo.apexintegration.modules.claims;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.quarovo.apexintegration.packets.claims.ClaimBlocksPacket;
import net.quarovo.apexintegration.packets.claims.ClaimConfigPacket;
import net.quarovo.apexintegration.packets.claims.ClaimHidePacket;
import net.quarovo.apexintegration.packets.claims.ClaimShowPacket;
import net.quarovo.apexintegration.packets.claims.ClaimToolPacket;

/**
 * The claim state the server sent: config, the claims shown in the world, the claim tool's state
 * and the claim-block balance. Written by the claim packet receivers, read by the renderer, the
 * HUD, the gizmo and the map menu, all on the client thread.
 */
@Environment(EnvType.CLIENT)
public final class ClientClaims {

    /** A shown claim is keyed by id and display kind, since a hide names both. */
    private record Key(UUID id, DisplayKind kind) {
    }

    private static ClaimConfigPacket config;
    private static ClaimToolPacket tool;
    private static ClaimBlocksPacket blocks;
    /** Insertion order is kept: when several views are EDIT, the renderer uses the last one. */
    private static final Map<Key, ClaimView> VIEWS = new LinkedHashMap<>();
    /** The world the views were shown in; they carry no dimension of their own. */
    private static class_638 viewsLevel;

    private ClientClaims() {
    }

    public static void onConfig(ClaimConfigPacket packet) {
        config = packet;
    }

    /**
     * Adds or replaces a view. A view shown again keeps its sampled terrain and show time, so an
     * update does not restart the fade-in.
     */
    public static void onShow(ClaimShowPacket packet) {
        checkLevel(class_310.method_1551().field_1687);
        Key key = new Key(packet.id(), DisplayKind.of(packet.kind()));
        ClaimView old = VIEWS.remove(key);
        VIEWS.put(key, old != null
                ? new ClaimView(packet, old.terrain, old.shownAt)
                : new ClaimView(packet, new Terrain(), ClaimsClient.ticks()));
        // The server's answer to a resize makes the committed box authoritative again.
        Gizmo.onServerUpdate(packet.id());
    }

    public static void onHide(ClaimHidePacket packet) {
        VIEWS.remove(new Key(packet.id(), DisplayKind.of(packet.kind())));
    }

    public static void onTool(ClaimToolPacket packet) {
        tool = packet;
    }

    public static void onBlocks(ClaimBlocksPacket packet) {
        blocks = packet;
    }

    /** Null until the server sent its claim config. */
    public static ClaimConfigPacket config() {
        return config;
    }

    public static Collection<ClaimView> views() {
        return VIEWS.values();
    }

    public static ClaimToolPacket tool() {
        return tool;
    }

    public static ClaimBlocksPacket blocks() {
        return blocks;
    }

    /** Admin bypass: lifts the cost and reach checks. */
    public static boolean bypass() {
        return blocks != null && blocks.bypass();
    }

    public static boolean holdingClaimTool(class_746 player) {
        return config != null && holding(player, config.claimItem());
    }

    public static boolean holdingInspectTool(class_746 player) {
        return config != null && holding(player, config.inspectItem());
    }

    public static boolean holdingAnyTool(class_746 player) {
        return holdingClaimTool(player) || holdingInspectTool(player);
    }

    /** Whether the item in the player's main hand has the given id. */
    private static boolean holding(class_746 player, class_2960 item) {
        return player != null
                && Objects.equals(class_7923.field_41178.method_10221(player.method_6047().method_7909()), item);
    }

    /** Disconnect: forget everything. */
    public static void reset() {
        config = null;
        tool = null;
        blocks = null;
        VIEWS.clear();
        viewsLevel = null;
    }

    public static void tick(class_310 client) {
        checkLevel(client.field_1687);
    }

    /** Views shown in another world instance (a dimension change) are dropped. */
    private static void checkLevel(class_638 level) {
        if (level != viewsLevel) {
            VIEWS.clear();
            viewsLevel = level;
        }
    }
}
