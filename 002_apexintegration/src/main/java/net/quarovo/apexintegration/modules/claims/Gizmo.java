package net.quarovo.apexintegration.modules.claims;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.packets.claims.ClaimNearbyPacket;
import net.quarovo.apexintegration.packets.claims.ClaimResizePacket;

import org.jetbrains.annotations.Nullable;

/**
 * The claim editor: click-drag arrows and corner cubes that resize a reach-visible claim
 * live. Uses are swallowed while a gizmo is in play so a drag start never also places a
 * block. The real claim snaps to the server's answer a moment after the release; until
 * then the preview box holds exactly where you left it.
 */
@Environment(EnvType.CLIENT)
public final class Gizmo {
    public static final int X_COLOR = 0xFF4D4D;
    public static final int Y_COLOR = 0x4DDB4D;
    public static final int Z_COLOR = 0x4D7CFF;
    public static final int CORNER_COLOR = 0xF2F2F2;
    public static final int HOT_COLOR = 0xFFE14D;

    private static final int MAX_MOVE = 256;
    private static final double REACH = 96;
    /** Ticks to hold the preview after a release, before the real box returns. */
    private static final int PENDING_TICKS = 40;

    /** One grab point. Sides are -1/0/+1; corners have x and z both non-zero. */
    public record Handle(int xSide, int ySide, int zSide, class_243 pos, double size) {
        boolean corner() {
            return xSide != 0 && zSide != 0;
        }

        class_243 axis() {
            return new class_243(xSide, ySide, zSide);
        }

        int color() {
            // Checked first because corners also have a non-zero xSide.
            if (corner()) return CORNER_COLOR;
            return xSide != 0 ? X_COLOR : ySide != 0 ? Y_COLOR : Z_COLOR;
        }

        class_238 hitBox() {
            // The hit box is a cube of 0.75×size. For arrows it is widened out to 3.4×size along
            // the axis, which is where the drawn head ends (shaft 2.6 plus head 0.8). That way
            // shaft and head are both grabbable.
            double s = size * 0.75;
            class_238 base = new class_238(pos.field_1352 - s, pos.field_1351 - s, pos.field_1350 - s,
                    pos.field_1352 + s, pos.field_1351 + s, pos.field_1350 + s);
            if (corner()) return base;
            class_243 tip = pos.method_1019(axis().method_1021(size * 3.4));
            return base.method_991(new class_238(tip, tip).method_1014(s));
        }

        String part() {
            if (corner()) return "claims.apexintegration.hud.part.corner";
            if (ySide != 0) return ySide > 0 ? "claims.apexintegration.hud.part.top" : "claims.apexintegration.hud.part.bottom";
            if (xSide != 0) return xSide > 0 ? "claims.apexintegration.hud.part.east" : "claims.apexintegration.hud.part.west";
            return zSide > 0 ? "claims.apexintegration.hud.part.south" : "claims.apexintegration.hud.part.north";
        }
    }

    /**
     * One active drag. Tracks the dragged face as a plain edge coordinate, measured in
     * integer-block units, so an edge never sits off the block grid.
     */
    private static final class Drag {
        final ClaimView view;
        final Handle handle;
        final Box original;
        final double grabA; // offset of the grab point along the first axis, at grab time
        final double grabB; // same, second axis (corner drags only)
        // Exclusive face coordinates. Only the faces a handle drives ever move.
        int faceX, faceY, faceZ;
        Box box;

        Drag(ClaimView view, Handle handle, double grabA, double grabB) {
            this.view = view;
            this.handle = handle;
            this.original = view.box;
            this.grabA = grabA;
            this.grabB = grabB;
            // Face coordinates are exclusive on the positive side. With minX 10 and maxX 19, a +X
            // drag starts at faceX 20 and a -X drag at faceX 10. boundX turns either back into an
            // inclusive block. On an axis the handle doesn't drive, the face stays at the original
            // min.
            faceX = handle.xSide > 0 ? original.maxX() + 1 : original.minX();
            faceY = handle.ySide > 0 ? original.maxY() + 1 : original.minY();
            faceZ = handle.zSide > 0 ? original.maxZ() + 1 : original.minZ();
            box = original;
        }

        /** Inclusive position of a dragged face: the real block boundary it sits on. */
        int boundX() {
            return handle.xSide > 0 ? faceX - 1 : faceX;
        }

        int boundY() {
            return handle.ySide > 0 ? faceY - 1 : faceY;
        }

        int boundZ() {
            return handle.zSide > 0 ? faceZ - 1 : faceZ;
        }

        /** Rebuilds the preview box: dragged faces move, opposite faces hold. */
        void rebuild() {
            box = Box.of(
                    handle.xSide < 0 ? boundX() : original.minX(),
                    handle.ySide < 0 ? boundY() : original.minY(),
                    handle.zSide < 0 ? boundZ() : original.minZ(),
                    handle.xSide > 0 ? boundX() : original.maxX(),
                    handle.ySide > 0 ? boundY() : original.maxY(),
                    handle.zSide > 0 ? boundZ() : original.maxZ(),
                    original.is3d());
        }
    }

    private record Pending(UUID id, Box box, long until) {
    }

    private static final List<Handle> HANDLES = new ArrayList<>();
    private static ClaimView focus;
    private static Handle hovered;
    private static Drag drag;
    private static Pending pending;
    private static class_243 rayOrigin = class_243.field_1353;
    private static class_243 rayDir = new class_243(0, 0, 1);
    private static long lastNearby;

    private Gizmo() {
    }

    @Nullable
    public static ClaimView focus() {
        return focus;
    }

    @Nullable
    public static Handle hovered() {
        return hovered;
    }

    public static boolean dragging() {
        return drag != null;
    }

    @Nullable
    public static Box previewBox() {
        // A live drag wins over a pending one.
        return drag != null ? drag.box : pending != null ? pending.box : null;
    }

    /**
     * A negative budget means no limit. The minimum size is only enforced on claims without a
     * parent.
     */
    public static boolean previewValid() {
        if (drag == null) return true;
        int budget = drag.view.data.budget();
        if (budget >= 0 && cost() > budget) return false;
        return drag.view.data.parent().isPresent() || drag.box.area() >= minSize();
    }

    /**
     * Only top-level claims spend budget, as the change in area. Shrinking gives a negative cost,
     * and subclaims cost 0.
     */
    public static int cost() {
        return drag != null && !drag.view.data.parent().isPresent()
                ? drag.box.area() - drag.original.area() : 0;
    }

    /** The claim being dragged. */
    @Nullable
    public static ClaimView dragView() {
        return drag != null ? drag.view : null;
    }

    /** The live preview box of a held drag; none once it's been sent or cancelled. */
    @Nullable
    public static Box dragBox() {
        return drag != null ? drag.box : null;
    }

    public static boolean pending() {
        return pending != null;
    }

    static int minSize() {
        return ClientClaims.config() != null ? ClientClaims.config().minClaimSize() : 0;
    }

    public static boolean isEditing(ClaimView view) {
        if (drag != null && drag.view.data.id().equals(view.data.id())) return true;
        return pending != null && pending.id.equals(view.data.id());
    }

    // --- Per-frame input and hit testing ---

    static void frame(class_310 client, class_4184 camera) {
        rayOrigin = camera.method_19326();
        rayDir = new class_243(camera.method_19335());
        // Expiry is checked before anything else, so a stale pending never blocks picking below.
        if (pending != null && ClaimsClient.ticks() > pending.until) pending = null;

        if (!UserOptions.getClaims().gizmo() || client.field_1724 == null || client.field_1755 != null
                || !ClientClaims.holdingAnyTool(client.field_1724)) {
            idle();
            return;
        }
        // While dragging, handles are rebuilt around the live box so they follow it. Hover is
        // cleared so only the dragged handle highlights.
        if (drag != null) {
            updateDrag();
            focus = drag.view;
            buildHandles(client.field_1687, drag.box, client.field_1724.method_31478());
            hovered = null;
            return;
        }
        // An unconfirmed resize of another claim must come back first.
        focus = pending != null ? null : pickFocus(client);
        HANDLES.clear();
        hovered = null;
        if (focus == null) return;

        buildHandles(client.field_1687, focus.box, client.field_1724.method_31478());
        // Nearest handle hit by the cursor ray.
        double best = Double.MAX_VALUE;
        class_243 end = rayOrigin.method_1019(rayDir.method_1021(REACH));
        for (Handle handle : HANDLES) {
            Optional<class_243> hit = handle.hitBox().method_992(rayOrigin, end);
            if (hit.isEmpty()) continue;
            double distance = hit.get().method_1025(rayOrigin);
            if (distance < best) {
                best = distance;
                hovered = handle;
            }
        }
    }

    static void idle() {
        // Any lost precondition drops a held drag unsent, with the cancel click.
        if (drag != null) cancel();
        focus = null;
        hovered = null;
        HANDLES.clear();
    }

    /**
     * The claim you're standing in wins unless a smaller one is under the cursor; else the
     * claim under the cursor, else the nearest one.
     */
    private static ClaimView pickFocus(class_310 client) {
        double px = client.field_1724.method_23317(), py = client.field_1724.method_23318(), pz = client.field_1724.method_23321();
        class_243 end = rayOrigin.method_1019(rayDir.method_1021(REACH));
        ClaimView looked = null, inside = null, nearest = null;
        // The nearest fallback only counts claims within 48 blocks.
        double lookedDistance = Double.MAX_VALUE, nearestDistance = 48;
        for (ClaimView view : ClientClaims.views()) {
            if (!view.grabbable()) continue;
            Box box = view.box;
            // A 2D claim has no height, so it is hit-tested as a 64-block-tall slab centred on the
            // player's feet.
            class_238 aabb = new class_238(box.minX(), box.is3d() ? box.minY() : py - 32, box.minZ(),
                    box.maxX() + 1, box.is3d() ? box.maxY() + 1 : py + 32, box.maxZ() + 1);
            // A claim containing the camera is skipped as a "looked" target, so the inside rule
            // decides for it.
            if (!aabb.method_1006(rayOrigin)) {
                Optional<class_243> hit = aabb.method_992(rayOrigin, end);
                if (hit.isPresent() && hit.get().method_1025(rayOrigin) < lookedDistance) {
                    lookedDistance = hit.get().method_1025(rayOrigin);
                    looked = view;
                }
            }
            if (box.contains(px, py, pz) && (inside == null || box.area() < inside.box.area())) {
                inside = view;
            }
            double distance = box.distance(px, pz);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = view;
            }
        }
        // On equal area, the claim you stand in wins.
        if (inside != null && (looked == null || looked.box.area() >= inside.box.area())) return inside;
        return looked != null ? looked : nearest;
    }

    private static void buildHandles(class_638 level, Box box, int playerY) {
        HANDLES.clear();
        double x1 = box.minX(), x2 = box.maxX() + 1;
        double z1 = box.minZ(), z2 = box.maxZ() + 1;
        double cx = (x1 + x2) / 2, cz = (z1 + z2) / 2;
        if (box.is3d()) {
            double y1 = box.minY(), y2 = box.maxY() + 1, cy = (y1 + y2) / 2;
            add(1, 0, 0, new class_243(x2, cy, cz));
            add(-1, 0, 0, new class_243(x1, cy, cz));
            add(0, 0, 1, new class_243(cx, cy, z2));
            add(0, 0, -1, new class_243(cx, cy, z1));
            add(0, 1, 0, new class_243(cx, y2, cz));
            add(0, -1, 0, new class_243(cx, y1, cz));
            // Corners of a 3D claim sit on its top face only and drive x and z. Height is changed
            // with the top and bottom arrows.
            add(1, 0, 1, new class_243(x2, y2, z2));
            add(1, 0, -1, new class_243(x2, y2, z1));
            add(-1, 0, 1, new class_243(x1, y2, z2));
            add(-1, 0, -1, new class_243(x1, y2, z1));
            return;
        }
        // 2D claim: side arrows ride a little above the ground under their face; corner
        // cubes sit at the top of the rendered posts.
        class_2338.class_2339 pos = new class_2338.class_2339();
        double lift = 1.2, camY = rayOrigin.field_1351;
        // Each side arrow's ground is sampled at the block column under the middle of its face.
        add(1, 0, 0, new class_243(x2, ground(level, pos, box.maxX(), playerY, class_3532.method_15357(cz)) + lift, cz));
        add(-1, 0, 0, new class_243(x1, ground(level, pos, box.minX(), playerY, class_3532.method_15357(cz)) + lift, cz));
        add(0, 0, 1, new class_243(cx, ground(level, pos, class_3532.method_15357(cx), playerY, box.maxZ()) + lift, z2));
        add(0, 0, -1, new class_243(cx, ground(level, pos, class_3532.method_15357(cx), playerY, box.minZ()) + lift, z1));
        add(1, 0, 1, new class_243(x2, ClaimRenderer.postTop(ground(level, pos, box.maxX(), playerY, box.maxZ()), camY), z2));
        add(1, 0, -1, new class_243(x2, ClaimRenderer.postTop(ground(level, pos, box.maxX(), playerY, box.minZ()), camY), z1));
        add(-1, 0, 1, new class_243(x1, ClaimRenderer.postTop(ground(level, pos, box.minX(), playerY, box.maxZ()), camY), z2));
        add(-1, 0, -1, new class_243(x1, ClaimRenderer.postTop(ground(level, pos, box.minX(), playerY, box.minZ()), camY), z1));
    }

    private static float ground(class_638 level, class_2338.class_2339 pos, int x, int y, int z) {
        // Only loaded chunks are sampled (x >> 4 is the chunk column). Otherwise the player's y is
        // used.
        return level.method_8393(x >> 4, z >> 4) ? Terrain.ground(level, pos, x, y, z) : y;
    }

    /** Handle size scales with range so they stay grabbable without bloating up close. */
    private static void add(int xSide, int ySide, int zSide, class_243 pos) {
        // Handles beyond REACH are dropped entirely. Size is 0.045 per block clamped to 0.35..3.0:
        // 20 blocks gives 0.9, and anything past about 67 blocks gives 3.0.
        double distance = pos.method_1022(rayOrigin);
        if (distance > REACH) return;
        HANDLES.add(new Handle(xSide, ySide, zSide, pos, class_3532.method_15350(distance * 0.045, 0.35, 3.0)));
    }

    // --- Drag mechanics ---

    private static void startDrag() {
        Handle handle = hovered;
        double grabA, grabB = 0;
        if (handle.corner()) {
            // Corner drags are measured in the horizontal plane at the handle's height.
            class_243 hit = planeHit(handle.pos.field_1351);
            if (hit == null) return;
            grabA = hit.field_1352 - handle.pos.field_1352;
            grabB = hit.field_1350 - handle.pos.field_1350;
        } else {
            grabA = lineParam(handle.pos, handle.axis());
            if (Double.isNaN(grabA)) return;
        }
        drag = new Drag(focus, handle, grabA, grabB);
        hovered = null;
        click(1.4f);
    }

    private static void updateDrag() {
        Handle handle = drag.handle;
        Box original = drag.original;
        if (handle.corner()) {
            class_243 hit = planeHit(handle.pos.field_1351);
            if (hit == null) return;
            int startX = handle.xSide > 0 ? original.maxX() + 1 : original.minX();
            int startZ = handle.zSide > 0 ? original.maxZ() + 1 : original.minZ();
            // grabA/grabB keep the cube offset from the cursor by where it was first grabbed, so
            // it doesn't jump to the cursor. Each face is clamped to within MAX_MOVE of its
            // starting edge. Corners never touch faceY.
            drag.faceX = class_3532.method_15340((int) Math.round(hit.field_1352 - drag.grabA), startX - MAX_MOVE, startX + MAX_MOVE);
            drag.faceZ = class_3532.method_15340((int) Math.round(hit.field_1350 - drag.grabB), startZ - MAX_MOVE, startZ + MAX_MOVE);
        } else {
            // The anchor is the dragged face's original position; it moves along the arrow's axis.
            class_243 anchor = new class_243(
                    handle.xSide != 0 ? handle.xSide > 0 ? original.maxX() + 1 : original.minX() : handle.pos.field_1352,
                    handle.ySide != 0 ? handle.ySide > 0 ? original.maxY() + 1 : original.minY() : handle.pos.field_1351,
                    handle.zSide != 0 ? handle.zSide > 0 ? original.maxZ() + 1 : original.minZ() : handle.pos.field_1350);
            double along = lineParam(anchor, handle.axis());
            if (Double.isNaN(along)) return;
            // Clamp the move itself, not the faces, so the un-dragged face holds still.
            int move = class_3532.method_15340((int) Math.round(along - drag.grabA), -MAX_MOVE, MAX_MOVE);
            // The anchor's coordinate on the dragged axis came from an int, so this cast is exact.
            if (handle.xSide != 0) drag.faceX = (int) anchor.field_1352 + move * handle.xSide;
            if (handle.ySide != 0) drag.faceY = (int) anchor.field_1351 + move * handle.ySide;
            if (handle.zSide != 0) drag.faceZ = (int) anchor.field_1350 + move * handle.zSide;
        }
        Box before = drag.box;
        drag.rebuild();
        // Ticks once per whole-block step, not on every frame.
        if (!drag.box.equals(before)) click(2f);
    }

    /** Closest parameter t where the camera ray meets the line origin + t·dir (t measured alongside dir). */
    private static double lineParam(class_243 origin, class_243 dir) {
        // Normalize so t is plain blocks.
        class_243 u = dir.method_1029(), w = origin.method_1020(rayOrigin);
        double b = u.method_1026(rayDir);
        double denom = 1 - b * b;
        // denom is sin² of the angle between ray and axis, so below 0.001 means within about 1.8
        // degrees. There t would swing by huge amounts for tiny mouse moves.
        if (denom < 0.001) return Double.NaN; // looking straight down the axis
        double d = u.method_1026(w), e = rayDir.method_1026(w);
        double t = (b * e - d) / denom;
        if ((e - b * d) / denom <= 0) return Double.NaN; // behind the camera
        return t;
    }

    /** The cursor ray against a horizontal plane; null when parallel, behind or too far. */
    @Nullable
    private static class_243 planeHit(double y) {
        if (Math.abs(rayDir.field_1351) < 0.001) return null;
        double t = (y - rayOrigin.field_1351) / rayDir.field_1351;
        // rayDir is unit length, so t is in blocks. Hits beyond 400 blocks are refused.
        if (t <= 0 || t > 400) return null;
        return rayOrigin.method_1019(rayDir.method_1021(t));
    }

    private static void commit() {
        Drag done = drag;
        drag = null;
        // drag is cleared before anything else so a failed or skipped send can't re-commit. An
        // unchanged box, or a channel the server doesn't accept, sends nothing and leaves no
        // pending preview.
        if (done.box.equals(done.original) || !ClientPlayNetworking.canSend(ClaimResizePacket.TYPE)) return;
        // Sends the inclusive bound of each dragged face plus the side signs. On axes the handle
        // doesn't move, the bound is just the original min.
        new ClaimResizePacket(done.view.data.id(), done.view.data.parent(), done.handle.xSide,
                done.handle.ySide, done.handle.zSide,
                new class_2338(done.boundX(), done.boundY(), done.boundZ())).send();
        // Holds the preview for PENDING_TICKS or until onServerUpdate for this id, whichever comes
        // first.
        pending = new Pending(done.view.data.id(), done.box, ClaimsClient.ticks() + PENDING_TICKS);
        click(1f);
    }

    /** Releases without committing (screen opened, tool put away, attack) — nothing is sent. */
    public static void cancel() {
        if (drag != null) click(0.6f);
        drag = null;
    }

    /** The server confirmed an update for this claim; the committed box is back authoritative. */
    static void onServerUpdate(UUID id) {
        if (pending != null && pending.id.equals(id)) pending = null;
    }

    private static void click(float pitch) {
        class_310.method_1551().method_1483().method_4873(
                class_1109.method_4757(class_3417.field_15015.comp_349(), pitch, 0.25f));
    }

    // --- Input swallowing ---

    /** @return true when the gizmo owns this use (arrow drag or the inspect nearby hook). */
    public static boolean onUse() {
        class_310 client = class_310.method_1551();
        if (ClientClaims.config() == null || client.field_1724 == null) return false;
        if (drag != null) return true; // a second click must not place a block mid-drag
        if (hovered != null && focus != null) {
            startDrag();
            // startDrag can bail out on a parallel or behind-camera ray. The use is then not
            // swallowed.
            return drag != null;
        }
        if (client.field_1724.method_5715() && ClientClaims.holdingInspectTool(client.field_1724)) {
            // Throttled to one nearby request per 20 ticks. A throttled use falls through rather
            // than being swallowed.
            if (ClaimsClient.ticks() - lastNearby > 20 && ClientPlayNetworking.canSend(ClaimNearbyPacket.TYPE)) {
                lastNearby = ClaimsClient.ticks();
                ClaimNearbyPacket.INSTANCE.send();
                return true;
            }
        }
        return false;
    }

    /** @return true when a held drag was cancelled rather than swung through. */
    public static boolean onAttack() {
        if (drag == null) return false;
        cancel();
        return true;
    }

    static void tick(class_310 client) {
        // Releasing the key checked here commits the drag on the next tick.
        if (drag != null && !client.field_1690.field_1904.method_1434()) commit();
    }

    // --- Drawing ---

    static void draw(Painter painter) {
        if (HANDLES.isEmpty()) return;
        if (drag != null && !drag.handle.corner()) {
            // Guide line along the dragged axis through the live handle.
            Handle handle = drag.handle;
            class_243 axis = handle.axis(), at = handle.pos;
            // Uses the rebuilt handle that follows the live box. If that handle was culled past
            // REACH, the line stays at the grab-time position.
            for (Handle other : HANDLES) if (sameSides(other, handle)) at = other.pos;
            painter.line(Painter.Layer.TOP_LINE, at.method_1020(axis.method_1021(64)), at.method_1019(axis.method_1021(64)),
                    Painter.argb(handle.color(), 0.35f));
        }
        for (Handle handle : HANDLES) {
            boolean hot = handle.equals(hovered) || drag != null && sameSides(handle, drag.handle);
            int rgb = hot ? HOT_COLOR : handle.color();
            double s = handle.size * (hot ? 0.6 : 0.5);
            class_243 c = handle.pos;
            if (handle.corner()) {
                painter.boxFill(Painter.Layer.TOP_FILL, c.field_1352 - s, c.field_1351 - s, c.field_1350 - s, c.field_1352 + s, c.field_1351 + s, c.field_1350 + s, Painter.argb(rgb, 0.9f));
                painter.boxLines(Painter.Layer.TOP_LINE, c.field_1352 - s, c.field_1351 - s, c.field_1350 - s, c.field_1352 + s, c.field_1351 + s, c.field_1350 + s, Painter.argb(0x202020, 0.9f));
                continue;
            }
            class_243 axis = handle.axis();
            class_243 cube = c.method_1019(axis.method_1021(s));
            painter.boxFill(Painter.Layer.TOP_FILL, cube.field_1352 - s, cube.field_1351 - s, cube.field_1350 - s, cube.field_1352 + s, cube.field_1351 + s, cube.field_1350 + s, Painter.argb(rgb, 0.9f));
            painter.boxLines(Painter.Layer.TOP_LINE, cube.field_1352 - s, cube.field_1351 - s, cube.field_1350 - s, cube.field_1352 + s, cube.field_1351 + s, cube.field_1350 + s, Painter.argb(0x202020, 0.8f));
            class_243 shaftEnd = c.method_1019(axis.method_1021(handle.size * 2.6));
            painter.line(Painter.Layer.TOP_LINE, cube.method_1019(axis.method_1021(s)), shaftEnd, Painter.argb(rgb, 1f));
            // Pyramid head: four side quads meeting at the tip plus a base quad.
            arrowHead(painter, shaftEnd, axis, handle.size * 0.8, handle.size * 0.35, Painter.argb(rgb, 0.95f));
        }
    }

    private static boolean sameSides(Handle a, Handle b) {
        return a.xSide == b.xSide && a.ySide == b.ySide && a.zSide == b.zSide;
    }

    private static void arrowHead(Painter painter, class_243 base, class_243 axis, double length, double radius, int argb) {
        class_243 tip = base.method_1019(axis.method_1021(length));
        // side1 must not be parallel to the axis, or the cross product below would be zero.
        // Vertical arrows therefore use x.
        class_243 side1 = Math.abs(axis.field_1351) > 0.5 ? new class_243(1, 0, 0) : new class_243(0, 1, 0);
        class_243 side2 = axis.method_1036(side1);
        class_243[] ring = {
                base.method_1019(side1.method_1021(radius)), base.method_1019(side2.method_1021(radius)),
                base.method_1019(side1.method_1021(-radius)), base.method_1019(side2.method_1021(-radius))
        };
        for (int i = 0; i < 4; i++) {
            // Passing the tip twice makes each quad a triangle.
            painter.quad(Painter.Layer.TOP_FILL, ring[i], ring[(i + 1) % 4], tip, tip, argb);
        }
        painter.quad(Painter.Layer.TOP_FILL, ring[0], ring[1], ring[2], ring[3], argb);
    }
}
