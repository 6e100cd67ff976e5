package net.quarovo.apexintegration.modules.claims;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntPredicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.quarovo.apexintegration.modules.claims.map.MapClaims;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.packets.claims.ClaimToolPacket;
import net.quarovo.apexintegration.packets.claims.MapClaim;

import org.jetbrains.annotations.Nullable;

/**
 * Draws claim outlines in the world: slope-following perimeter lines, low-opacity
 * vertical walls drawn with {@link Painter}, corner posts, and edge warnings for nearby
 * claims. Per-side exclusions are honoured. Also exposes the current tool preview box for
 * the HUD.
 */
@Environment(EnvType.CLIENT)
public final class ClaimRenderer {

    public static final int GOLD = 0xFFC93C;
    public static final int SILVER = 0xDCE6F5;
    public static final int RED = 0xFF4545;
    public static final int BLUE = 0x4C8DFF;
    public static final int GREEN = 0x5CF07A;
    public static final int CYAN = 0x4DE8FF;
    public static final int YELLOW = 0xFFE14D;

    /**
     * Shared by the gizmo edit preview and the tool preview. render draws at most one of them per
     * frame, so one set of samples is enough.
     */
    private static final Terrain PREVIEW_TERRAIN = new Terrain();
    /**
     * Samples keyed by map claim id. Pruned each frame to the claims actually warned about, and
     * cleared when warnings are off.
     */
    private static final Map<UUID, Terrain> WARNING_TERRAIN = new HashMap<>();

    /**
     * Reset to null at the start of every render and set only when a tool box is computed.
     * toolPreviewValid is never reset, so read it only while toolPreview() is non-null.
     */
    private static Box toolPreview;
    private static boolean toolPreviewValid;

    private ClaimRenderer() {
    }

    /**
     * The box the claim tool would claim if it clicked now, or {@code null} when no tool
     * cuboid is in progress.
     */
    public static @Nullable Box toolPreview() {
        return toolPreview;
    }

    public static boolean toolPreviewValid() {
        return toolPreviewValid;
    }

    /**
     * Base colour (RGB) of a displayed claim. Main and sub claims use their map colour when
     * the map knows them; otherwise each display kind has a fixed colour.
     */
    public static int color(ClaimView view) {
        if (view.kind == DisplayKind.MAIN || view.kind == DisplayKind.SUB) {
            var claim = MapClaims.get(view.data.id());
            if (claim != null) {
                return MapClaims.edgeRgb(claim);
            }
        }
        return switch (view.kind) {
            case MAIN -> GOLD;
            case SUB -> SILVER;
            case CONFLICT -> RED;
            case EDIT -> BLUE;
        };
    }

    static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_638 level = context.world();
        // Cleared before the early exits so the HUD sees no preview while outlines are hidden.
        toolPreview = null;
        if (!UserOptions.getClaims().showOutlines() || client.field_1724 == null || level == null
                || ClientClaims.config() == null || context.matrixStack() == null
                || context.consumers() == null) {
            Gizmo.idle();
            return;
        }
        float partial = context.tickCounter().method_60637(false);
        float time = ClaimsClient.ticks() + partial;
        class_243 cam = context.camera().method_19326();
        Painter painter = new Painter(cam);
        int px = client.field_1724.method_31477();
        int py = client.field_1724.method_31478();
        int pz = client.field_1724.method_31479();

        Gizmo.frame(client, context.camera());

        for (ClaimView view : ClientClaims.views()) {
            // Skip claims too far from the camera.
            if (view.box.distance(cam.field_1352, cam.field_1350) > 160) {
                continue;
            }
            // Fade in over 8 ticks after being shown, with a slow pulse; dimmed while edited.
            float fadeIn = class_3532.method_15363((time - view.shownAt) / 8f, 0f, 1f);
            // Sine gives a pulse between 0.7 and 1.0. At 0.12 rad per tick, one cycle is about 52
            // ticks.
            float pulse = 0.85f + 0.15f * class_3532.method_15374(time * 0.12f);
            float alpha = fadeIn * pulse * (Gizmo.isEditing(view) ? 0.35f : 1f);
            view.terrain.update(level, view.box, px, py, pz, ClaimsClient.ticks());
            drawBox(painter, view.box, view.terrain, color(view), alpha, view::excluded,
                    py, cam.field_1351);
        }

        // Drawn after the displayed claims. Warnings skip any claim that is already displayed.
        edgeWarnings(painter, client, level, cam, px, py, pz);

        // An edit preview from the gizmo replaces the tool preview; the two are never drawn
        // together.
        var edit = Gizmo.previewBox();
        if (edit != null) {
            PREVIEW_TERRAIN.update(level, edit, px, py, pz, ClaimsClient.ticks());
            drawBox(painter, edit, PREVIEW_TERRAIN,
                    Gizmo.previewValid() ? CYAN : RED, 1f, side -> false, py, cam.field_1351);
        } else {
            toolPreview(client, painter, level, partial, px, py, pz, cam.field_1351);
        }
        Gizmo.draw(painter);

        // Nothing reaches the render buffers until this single flush at the end of the frame.
        painter.flush(context.matrixStack().method_23760(), context.consumers());
    }

    /**
     * Faint outlines of nearby map claims that aren't already displayed, fading in as the
     * player gets within the configured warning distance of their edge. Hidden while the
     * player holds any claim tool.
     */
    private static void edgeWarnings(Painter painter, class_310 client, class_638 level,
            class_243 cam, int px, int py, int pz) {
        if (!UserOptions.getClaims().edgeWarning() || ClientClaims.holdingAnyTool(client.field_1724)
                || !MapClaims.isFor(level.method_27983())) {
            WARNING_TERRAIN.clear();
            return;
        }
        double x = client.field_1724.method_23317();
        double z = client.field_1724.method_23321();
        // At least 1, so the alpha formula below never divides by zero.
        float reach = Math.max(1, UserOptions.getClaims().edgeWarningDistance());
        var live = new HashSet<UUID>();
        for (ClaimView view : ClientClaims.views()) {
            live.add(view.data.id());
        }
        var used = new HashSet<UUID>();
        for (MapClaim claim : MapClaims.all()) {
            // Skips sub claims, editable claims, relations 1 and 3, and claims already shown as
            // views.
            if (claim.isSub() || claim.editable() || claim.relation() == 1
                    || claim.relation() == 3 || live.contains(claim.id())) {
                continue;
            }
            Box box = new Box(claim.minX(), 0, claim.minZ(), claim.maxX(), 0, claim.maxZ(), false);
            double edge;
            if (box.containsColumn(x, z)) {
                // Inside the column the distance is to the nearest edge. Max bounds get +1 because
                // block coordinates are inclusive. For example, with minX 0, maxX 9 and x 2.5, the
                // x distance is min(2.5, 7.5) = 2.5.
                edge = Math.min(
                        Math.min(x - claim.minX(), claim.maxX() + 1 - x),
                        Math.min(z - claim.minZ(), claim.maxZ() + 1 - z));
            } else {
                edge = box.distance(x, z);
            }
            // reach is a float, so an edge exactly at the warning distance is still drawn.
            if (edge > reach) {
                continue;
            }
            Terrain terrain = WARNING_TERRAIN.computeIfAbsent(claim.id(), id -> new Terrain());
            terrain.update(level, box, px, py, pz, ClaimsClient.ticks());
            used.add(claim.id());
            drawBox(painter, box, terrain, MapClaims.edgeRgb(claim),
                    0.1f + 0.55f * (1f - (float) edge / reach), side -> false,
                    py, cam.field_1351);
        }
        // Drops samples for claims no longer warned about, so the map can't grow without bound.
        WARNING_TERRAIN.keySet().retainAll(used);
    }

    /**
     * Draws one claim box. A 3D box is a filled cuboid with its edges; a 2D box is drawn as
     * slope-following perimeter lines with low walls rising from them and corner posts.
     *
     * @param excluded sides to skip
     */
    static void drawBox(Painter painter, Box box, Terrain terrain, int rgb, float alpha,
            IntPredicate excluded, int playerY, double camY) {
        int line = Painter.argb(rgb, alpha);
        // The through-walls copy uses 30% of the line alpha.
        int xray = Painter.argb(rgb, alpha * 0.3f);
        if (box.is3d()) {
            double x1 = box.minX();
            double y1 = box.minY();
            double z1 = box.minZ();
            // +1 on the max corner so the outline wraps the far face of the last inclusive block.
            double x2 = box.maxX() + 1;
            double y2 = box.maxY() + 1;
            double z2 = box.maxZ() + 1;
            painter.boxFill(Painter.Layer.FILL, x1, y1, z1, x2, y2, z2,
                    Painter.argb(rgb, UserOptions.getClaims().fillOpacity() * alpha * 0.4f));
            painter.boxLines(Painter.Layer.LINE, x1, y1, z1, x2, y2, z2, line);
            if (UserOptions.getClaims().throughWalls()) {
                painter.boxLines(Painter.Layer.LINE_XRAY, x1, y1, z1, x2, y2, z2, xray);
            }
            return;
        }

        // Exclusion sides (0 maxZ, 1 minX, 2 minZ, 3 maxX) are numbered differently from terrain
        // edges (0 minZ, 1 maxZ, 2 minX, 3 maxX). The pairing below must stay in step.
        float fill = UserOptions.getClaims().fillOpacity() * alpha;

        // Terrain edges 0/1 run along x, edges 2/3 along z.
        if (!excluded.test(2)) { // minZ
            edge(painter, terrain, 0, box.minX(), box.width(), box.minZ(), true, rgb, line, xray, fill);
        }
        if (!excluded.test(0)) { // maxZ
            edge(painter, terrain, 1, box.minX(), box.width(), box.maxZ() + 1, true, rgb, line, xray, fill);
        }
        if (!excluded.test(1)) { // minX
            edge(painter, terrain, 2, box.minZ(), box.length(), box.minX(), false, rgb, line, xray, fill);
        }
        if (!excluded.test(3)) { // maxX
            edge(painter, terrain, 3, box.minZ(), box.length(), box.maxX() + 1, false, rgb, line, xray, fill);
        }

        // Corner posts, grounded at the height of the adjoining x-running edge.
        post(painter, box.minX(), box.minZ(), terrain.at(0, 0, Float.NaN), camY, line, xray);
        // The far-x corner uses the last sample of the edge, index width - 1. A NaN sample leaves
        // the post out. Posts are drawn even when their sides are excluded.
        post(painter, box.maxX() + 1, box.minZ(), terrain.at(0, box.width() - 1, Float.NaN), camY, line, xray);
        post(painter, box.minX(), box.maxZ() + 1, terrain.at(1, 0, Float.NaN), camY, line, xray);
        post(painter, box.maxX() + 1, box.maxZ() + 1, terrain.at(1, box.width() - 1, Float.NaN), camY, line, xray);
    }

    /**
     * One slope-following perimeter line and its low walls, following the sampled ground
     * heights of the given terrain edge.
     *
     * @param alongX  {@code true} when the edge runs along x at {@code fixed};
     *                {@code false} when it runs along z at {@code fixed}.
     * @param fill    opacity of the vertical faces (walls are skipped when near 0)
     */
    private static void edge(Painter painter, Terrain terrain, int edge, int start, int length,
            double fixed, boolean alongX, int rgb, int line, int xray, float fill) {
        for (int i = 0; i < length; i++) {
            float height = terrain.at(edge, i, Float.NaN);
            // A NaN sample means no ground height is known. Only that one-block segment is
            // skipped; later ones still draw.
            if (Float.isNaN(height)) {
                continue;
            }
            // Raised 0.02 so the line doesn't sit exactly on the block surface.
            double y = height + 0.02;
            double u0 = start + (double) i;
            double u1 = start + (double) i + 1;
            double x0 = alongX ? u0 : fixed;
            double z0 = alongX ? fixed : u0;
            double x1 = alongX ? u1 : fixed;
            double z1 = alongX ? fixed : u1;
            painter.line(Painter.Layer.LINE, x0, y, z0, x1, y, z1, line);
            if (UserOptions.getClaims().throughWalls()) {
                painter.line(Painter.Layer.LINE_XRAY, x0, y, z0, x1, y, z1, xray);
            }
            // Walls are left out when their opacity is too low to see.
            if (fill > 0.003f) {
                painter.wall(x0, z0, x1, z1, y, y, UserOptions.getClaims().wallHeight(), rgb, fill);
            }
            // Joins this segment to the next with a vertical step at their shared end when the
            // ground heights differ.
            if (i + 1 < length) {
                float next = terrain.at(edge, i + 1, Float.NaN);
                if (!Float.isNaN(next) && next != height) {
                    painter.line(Painter.Layer.LINE, x1, y, z1, x1, next + 0.02, z1, line);
                    if (UserOptions.getClaims().throughWalls()) {
                        painter.line(Painter.Layer.LINE_XRAY, x1, y, z1, x1, next + 0.02, z1, xray);
                    }
                }
            }
        }
    }

    /**
     * Top of a corner post: 1.6 wall heights above the ground, raised by 60% of the camera's
     * height above that, by at most 256.
     */
    static double postTop(double ground, double camY) {
        double base = UserOptions.getClaims().wallHeight() * 1.6;
        double top = ground + base;
        // For example, wallHeight 1 gives base 1.6. With ground 64 and camY 80, top is 65.6, the
        // extra is (80 - 65.6) * 0.6 = 8.64, and the post top is 74.24. A camera below the top
        // adds nothing.
        return ground + base + class_3532.method_15350((camY - top) * 0.6, 0, 256);
    }

    /** A post of four thin lines from the ground up to {@link #postTop}. */
    private static void post(Painter painter, double x, double z, float ground, double camY,
            int line, int xray) {
        if (Float.isNaN(ground)) {
            return;
        }
        double top = postTop(ground, camY);
        double r = 0.06;
        // The two low bits of i pick the four corners of a square, offset ±0.06 around the post.
        for (int i = 0; i < 4; i++) {
            double ox = (i & 1) == 0 ? -r : r;
            double oz = (i & 2) == 0 ? -r : r;
            painter.line(Painter.Layer.LINE, x + ox, ground, z + oz, x + ox, top, z + oz, line);
        }
        if (UserOptions.getClaims().throughWalls()) {
            // The through-walls copy is a single centre line rather than four.
            painter.line(Painter.Layer.LINE_XRAY, x, ground, z, x, top, z, xray);
        }
    }

    /** The in-progress tool cuboid: first corner, hover corner, and the estimated claim. */
    private static void toolPreview(class_310 client, Painter painter, class_638 level,
            float partial, int px, int py, int pz, double camY) {
        ClaimToolPacket tool = ClientClaims.tool();
        // No tool preview while the gizmo has a hovered target.
        if (tool == null || !ClientClaims.holdingClaimTool(client.field_1724) || Gizmo.hovered() != null) {
            return;
        }
        class_2338 first = tool.firstCorner().orElse(null);
        class_239 hit = client.field_1724.method_5745(tool.range(), partial, false);
        // A missed pick still counts as a target while placing the second corner of a 3D claim.
        class_2338 hover = hit instanceof class_3965 blockHit
                && (blockHit.method_17783() != class_239.class_240.field_1333 || tool.is3d() && first != null)
                ? blockHit.method_17777() : null;
        if (first != null) {
            // Grown by 0.01, and the hover box by 0.005, so each outline sits just outside the
            // block and the two never coincide.
            painter.boxLines(Painter.Layer.TOP_LINE, first.method_10263() - 0.01, first.method_10264() - 0.01,
                    first.method_10260() - 0.01, first.method_10263() + 1.01, first.method_10264() + 1.01,
                    first.method_10260() + 1.01, Painter.argb(CYAN, 1f));
            // A beam from the top of the first corner block up to 12 blocks above its base.
            painter.line(Painter.Layer.LINE, first.method_10263() + 0.5, first.method_10264() + 1,
                    first.method_10260() + 0.5, first.method_10263() + 0.5, first.method_10264() + 12,
                    first.method_10260() + 0.5, Painter.argb(CYAN, 0.8f));
        }
        // Hovering the first corner itself draws nothing more.
        if (hover != null && !hover.equals(first)) {
            painter.boxLines(Painter.Layer.LINE, hover.method_10263() - 0.005, hover.method_10264() - 0.005,
                    hover.method_10260() - 0.005, hover.method_10263() + 1.005, hover.method_10264() + 1.005,
                    hover.method_10260() + 1.005, Painter.argb(YELLOW, 1f));
            if (first == null) {
                // No box until the first corner is set.
                return;
            }
            // Resizing: anchor the corner opposite the grabbed one and stretch to the target.
            ClaimView resizing = null;
            if (tool.resizing()) {
                // If several views are EDIT, the last one is used.
                for (ClaimView view : ClientClaims.views()) {
                    if (view.kind == DisplayKind.EDIT) {
                        resizing = view;
                    }
                }
            }
            Box preview;
            if (resizing != null) {
                Box r = resizing.box;
                // The anchor is the far side from the grabbed corner. For example, with minX 0,
                // maxX 10 and the first corner at x 10, the anchor is 0. A 2D box keeps its y at
                // anchorY.
                int anchorX = first.method_10263() == r.minX() ? r.maxX() : r.minX();
                int anchorZ = first.method_10260() == r.minZ() ? r.maxZ() : r.minZ();
                int anchorY = r.is3d() && first.method_10264() == r.minY() ? r.maxY() : r.minY();
                preview = Box.of(anchorX, anchorY, anchorZ, hover.method_10263(),
                        r.is3d() ? hover.method_10264() : anchorY, hover.method_10260(), r.is3d());
            } else {
                preview = Box.of(first.method_10263(), first.method_10264(), first.method_10260(),
                        hover.method_10263(), hover.method_10264(), hover.method_10260(), tool.is3d());
            }
            // Subclaims cost nothing; otherwise only the change in area is charged.
            int cost = tool.subclaim() ? 0
                    : preview.area() - (resizing != null ? resizing.box.area() : 0);
            toolPreview = preview;
            // Valid when it is a subclaim or meets the minimum size, and when bypass is on or the
            // cost fits within the remaining blocks.
            toolPreviewValid = (tool.subclaim()
                    || preview.area() >= ClientClaims.config().minClaimSize())
                    && (ClientClaims.bypass() || cost <= tool.remaining());
            PREVIEW_TERRAIN.update(level, preview, px, py, pz, ClaimsClient.ticks());
            drawBox(painter, preview, PREVIEW_TERRAIN,
                    toolPreviewValid ? GREEN : RED, 1f, side -> false, py, camY);
        }
    }
}
