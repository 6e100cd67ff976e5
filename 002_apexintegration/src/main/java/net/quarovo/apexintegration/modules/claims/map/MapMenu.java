/*
 * Builds the claim actions for the world map's right-click menu and runs them through a floating
 * side panel. addOptions calls build once per opening and registers a single hub row only if build
 * returned entries. renderPanel runs each frame: it opens the panel while that row is hovered,
 * places it and draws the entries. Mouse presses must reach click while the panel is open so it
 * can consume them. All state (entries, title, hubIndex, open, panel bounds, armed delete) is
 * static, shared by these calls and reset by addOptions; renderFooter draws the block quota and
 * selection size.
 */
package net.quarovo.apexintegration.modules.claims.map;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.quarovo.apexintegration.mixins.features.claims.xaero.DropDownWidgetAccessor;
import net.quarovo.apexintegration.modules.claims.ClaimShapes;
import net.quarovo.apexintegration.modules.claims.ClientClaims;
import net.quarovo.apexintegration.packets.claims.ClaimActionPacket;
import net.quarovo.apexintegration.packets.claims.ClaimBlocksPacket;
import net.quarovo.apexintegration.packets.claims.ClaimChunksPacket;
import net.quarovo.apexintegration.packets.claims.ClaimConfigPacket;
import net.quarovo.apexintegration.packets.claims.MapClaim;

import org.jetbrains.annotations.Nullable;

import xaero.map.gui.GuiMap;
import xaero.map.gui.IRightClickableElement;
import xaero.map.gui.MapTileSelection;
import xaero.map.gui.dropdown.rightclick.GuiRightClickMenu;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/**
 * Claim entries for the world map's right click menu:
 * <ul>
 *   <li>on a claim or sub-claim: Open menu / Teleport (+ Delete, editable claims only)</li>
 *   <li>with a selection: Claim or Grow (+ Shrink of an overlapped editable claim)</li>
 * </ul>
 *
 * The entries are rebuilt each time the menu is opened. A single {@link HubOption}
 * row is added to Xaero's menu; hovering it opens a panel with the real entries,
 * styled like the other entries.
 */
@SuppressWarnings("ConstantConditions")
public final class MapMenu {
    /** {@link #click}: event not consumed. */
    public static final int CLICK_NONE = 0;
    /** {@link #click}: event consumed, panel stays open. */
    public static final int CLICK_KEEP = 1;
    /** {@link #click}: event consumed, action fired, panel closed. */
    public static final int CLICK_CLOSE = 2;

    /**
     * Height of one panel row. The title takes the first row and entry i takes row i + 1; both the
     * layout in renderPanel and the row lookup in click rely on this.
     */
    private static final int ROW = 11;
    /**
     * Colours used for the hover highlight behind the hovered active entry, for the title and
     * active labels, and for the labels of inactive entries.
     */
    private static final int HOVER = 0x40FFFFFF;
    private static final int TEXT = 0xFFFFFFFF;
    private static final int DISABLED = 0xFF8A8A8A;

    /**
     * One panel row. The label is a supplier, so it is evaluated again each frame and at each
     * width measurement; the delete entry relies on this to show its confirm wording once armed.
     * keepOpen makes click return CLICK_KEEP after the action, but only if the action has not
     * itself closed the panel.
     */
    private record Entry(Supplier<class_2561> label, @Nullable Runnable action, boolean keepOpen) {
        /** Clickable entry (an inactive entry only says why something does nothing). */
        boolean active() {
            return action != null;
        }
    }

    /**
     * Entries for the current menu opening; addOptions replaces them as a whole, and renderPanel
     * and click read them.
     */
    private static List<Entry> entries = List.of();
    /**
     * Panel heading: the clicked claim's name, or a generic label when no claim is under the click
     * point.
     */
    private static class_2561 title = class_2561.method_43473();
    /** Index of the {@link HubOption} in the option list, -1 when it is not registered. */
    private static int hubIndex = -1;
    /**
     * Set by hovering the hub row; cleared by hovering another row, by a closing click, by a
     * confirmed delete, and whenever the menu or hub row is gone.
     */
    private static boolean open;
    /**
     * Bounds from the last rendered frame. click hit-tests against them, so a click only lands
     * correctly after at least one render with open set.
     */
    private static int panelX, panelY, panelW, panelH;
    /** Two click delete, for destructive actions. */
    private static @Nullable UUID deleteArmed;

    private MapMenu() {
    }

    /**
     * Called when the menu opens. It resets all panel state first, so no armed delete, open panel
     * or old hub index carries over from a previous opening.
     */
    public static void addOptions(GuiMap map, List<RightClickOption> options,
                                  @Nullable class_5321<class_1937> dim,
                                  @Nullable MapTileSelection selection, int clickX, int clickZ) {
        open = false;
        deleteArmed = null;
        hubIndex = -1;

        entries = build(dim, selection, clickX, clickZ);
        if (entries.isEmpty()) {
            return;
        }

        // Only added when there is something to show
        hubIndex = options.size();
        // The hub's id is the list size before adding, i.e. its position in options; renderPanel
        // compares hovered row ids against it.
        options.add(new HubOption(hubIndex, map));
    }

    /**
     * Entry order: claim or grow, then shrink, then delete, open menu and teleport. Each group
     * also needs the server to accept the matching packet type. Without config or a player the
     * list is empty, so addOptions adds no hub row.
     */
    private static List<Entry> build(@Nullable class_5321<class_1937> dim,
                                     @Nullable MapTileSelection selection, int clickX, int clickZ) {
        ClaimConfigPacket config = ClientClaims.config();
        class_310 client = class_310.method_1551();
        List<Entry> list = new ArrayList<>();
        if (config == null || client.field_1724 == null) {
            return list;
        }

        // here is true only when dim equals the dimension key of the player's own level. Shrink,
        // delete, open and teleport require it, and claimOrGrow turns a false value into an
        // inactive entry.
        boolean here = dim != null && dim.equals(client.field_1724.method_37908().method_27983());
        // The point lookup only runs when MapClaims holds data for this dimension; otherwise there
        // are no claim entries and the title is generic.
        MapClaim at = MapClaims.isFor(dim) ? MapClaims.at(clickX, clickZ) : null;
        title = at != null ? MapClaims.name(at) : class_2561.method_43471("claims.apexintegration.map.menu");

        // The claim or grow entry also needs map claiming enabled in the config. It is added even
        // when inactive, so the player sees why it does nothing.
        if (selection != null && config.mapClaiming() && ClientPlayNetworking.canSend(ClaimChunksPacket.TYPE)) {
            list.add(claimOrGrow(config, client, here, selection));
        }

        if (selection != null && here && ClientPlayNetworking.canSend(ClaimActionPacket.TYPE)) {
            Entry shrink = shrink(selection);
            if (shrink != null) {
                list.add(shrink);
            }
        }

        if (at != null && here && ClientPlayNetworking.canSend(ClaimActionPacket.TYPE)) {
            if (at.editable()) {
                // Delete keeps the panel open (keepOpen true) so the armed wording is visible. The
                // confirming click clears open itself, which makes click return CLICK_CLOSE
                // anyway. It sends action 0.
                list.add(new Entry(() -> at.id().equals(deleteArmed)
                        ? class_2561.method_43469("claims.apexintegration.map.delete.confirm", plainName(at))
                        .method_27692(class_124.field_1061)
                        : class_2561.method_43469("claims.apexintegration.map.delete", plainName(at)), () -> {
                    // First click arms, second click deletes
                    if (!at.id().equals(deleteArmed)) {
                        deleteArmed = at.id();
                        return;
                    }
                    deleteArmed = null;
                    action(0, at, null);
                    // The claim is gone, so the panel and its hub row are retired.
                    open = false;
                    // renderPanel checks hubIndex first, so from the next frame nothing is drawn
                    // until the menu is opened again.
                    hubIndex = -1;
                }, true));
                // Open menu sends action 1 and teleport sends action 2; both close the panel when
                // clicked.
                list.add(new Entry(() -> class_2561.method_43471("claims.apexintegration.map.menu_open"),
                        () -> action(1, at, null), false));
            }
            list.add(new Entry(() -> class_2561.method_43471("claims.apexintegration.map.teleport"),
                    () -> action(2, at, null), false));
        }

        return list;
    }

    /**
     * Falls back to a generic translated word when the claim has no name, so labels never show an
     * empty name.
     */
    private static class_2561 plainName(MapClaim claim) {
        return claim.name().isEmpty() ? class_2561.method_43471("claims.apexintegration.claim")
                : class_2561.method_43470(claim.name());
    }

    /**
     * Sends the action. The selection, if any, goes along as chunk bounds;
     * otherwise they are all 0.
     */
    private static void action(int action, MapClaim claim, @Nullable MapTileSelection selection) {
        // The parent id goes along with the claim id. The chunk bounds are sent as left, top,
        // right, bottom, the same order claimOrGrow reads as min x, min z, max x, max z.
        new ClaimActionPacket(action, claim.id(), claim.parent(),
                selection != null ? selection.getLeft() : 0, selection != null ? selection.getTop() : 0,
                selection != null ? selection.getRight() : 0, selection != null ? selection.getBottom() : 0).send();
    }

    /**
     * An entry with no action is drawn in the disabled colour, is never highlighted, and click
     * ignores it.
     */
    private static Entry inactive(String key) {
        return new Entry(() -> class_2561.method_43471(key), null, false);
    }

    /**
     * The one claim entry: either it grows an adjacent editable claim over the
     * selection, or it is a fresh claim, which then has to be big enough and
     * must not overlap anything.
     */
    private static Entry claimOrGrow(ClaimConfigPacket config, class_310 client, boolean here,
                                     MapTileSelection selection) {
        // The selection is in chunk coordinates, inclusive at both ends. For example, chunks x
        // 2..3 and z 5..5 give chunksX 2 and chunksZ 1, blocks x 32..63 and z 80..95, and
        // 2*16*1*16 = 512 blocks.
        int cx1 = selection.getLeft(), cx2 = selection.getRight();
        int cz1 = selection.getTop(), cz2 = selection.getBottom();
        int chunksX = cx2 - cx1 + 1;
        int chunksZ = cz2 - cz1 + 1;
        int minX = cx1 << 4, minZ = cz1 << 4;
        int maxX = (cx2 << 4) + 15, maxZ = (cz2 << 4) + 15;
        int blocks = chunksX * 16 * chunksZ * 16;

        // Checks run in a fixed order, and the first one that fails decides the reason shown:
        // dimension, size, reach, then the grow or fresh-claim checks.
        if (!here) {
            return inactive("claims.apexintegration.map.claim.other_dimension");
        }
        // The limit applies to each side separately, not to the area.
        if (chunksX > config.mapClaimMaxChunks() || chunksZ > config.mapClaimMaxChunks()) {
            return inactive("claims.apexintegration.map.claim.too_big");
        }

        // Horizontal distance from the player to the selected area
        double px = client.field_1724.method_23317(), pz = client.field_1724.method_23321();
        // The gap is 0 when the player is inside the span on that axis; otherwise it is the
        // distance to the nearer edge, with maxX + 1 being the far face of the last block. With px
        // 10 and x 32..63, gapX = 32 - 10 = 22.
        double gapX = Math.max(0.0, Math.max(minX - px, px - (maxX + 1)));
        double gapZ = Math.max(0.0, Math.max(minZ - pz, pz - (maxZ + 1)));
        // Squared values are compared, so no square root is needed. Bypass skips the reach limit
        // entirely.
        if (!ClientClaims.bypass() && gapX * gapX + gapZ * gapZ
                > (double) config.mapClaimReach() * config.mapClaimReach()) {
            return inactive("claims.apexintegration.map.claim.too_far");
        }

        // Growing takes priority: when a joining editable claim exists, the fresh-claim minimum
        // size check is never reached.
        MapClaim grow = growTarget(minX, minZ, maxX, maxZ);
        if (grow != null) {
            int gx1 = Math.min(grow.minX(), minX), gx2 = Math.max(grow.maxX(), maxX);
            int gz1 = Math.min(grow.minZ(), minZ), gz2 = Math.max(grow.maxZ(), maxZ);
            // Cost is the area the merged bounding box adds. A claim at x 0..31, z 80..95 (512
            // blocks) plus a selection at x 32..63 gives 0..63 by 80..95, which is 1024 blocks, so
            // the cost is 512. Cost 0 means the selection already lies inside the claim.
            int cost = (int) ((long) (gx2 - gx1 + 1) * (gz2 - gz1 + 1)
                    - (long) (grow.maxX() - grow.minX() + 1) * (grow.maxZ() - grow.minZ() + 1));
            if (cost == 0) {
                return inactive("claims.apexintegration.map.grow.inside");
            }
            // The footprint that would result must itself be free of any other claim
            if (overlapsClaim(gx1, gz1, gx2, gz2, grow)) {
                return inactive("claims.apexintegration.map.grow.overlap");
            }
            // The request carries the selected chunks plus the id of the claim to grow; the merged
            // box itself is not sent.
            ClaimChunksPacket request = new ClaimChunksPacket(cx1, cz1, cx2, cz2, Optional.of(grow.id()));
            return new Entry(() -> class_2561.method_43469("claims.apexintegration.map.grow",
                    plainName(grow), String.format("%,d", cost)), request::send, false);
        }

        // Only fresh claims are held to the minimum size, which is measured in blocks.
        if (blocks < config.minClaimSize()) {
            return inactive("claims.apexintegration.map.claim.too_small");
        }
        // Passing null excludes nothing, so any top-level claim in the area blocks a fresh claim.
        if (overlapsClaim(minX, minZ, maxX, maxZ, null)) {
            return inactive("claims.apexintegration.map.claim.overlap");
        }
        // An empty Optional marks the request as a new claim rather than a grow.
        ClaimChunksPacket request = new ClaimChunksPacket(cx1, cz1, cx2, cz2, Optional.empty());
        return new Entry(() -> class_2561.method_43469("claims.apexintegration.map.claim",
                chunksX, chunksZ, String.format("%,d", blocks)), request::send, false);
    }

    /**
     * First editable top-level claim that the selected block area overlaps,
     * offered for shrinking; null when there is none.
     */
    @Nullable
    private static Entry shrink(MapTileSelection selection) {
        // Converts the selection to inclusive block bounds. The loops convert back with >> 4,
        // which floors for negative coordinates too, so they walk exactly the selected chunks.
        int minX = selection.getLeft() << 4, minZ = selection.getTop() << 4;
        int maxX = (selection.getRight() << 4) + 15, maxZ = (selection.getBottom() << 4) + 15;

        MapClaim target = null;
        // Both loop conditions test target, so the scan stops at the first match. This picks the
        // first claim found in chunk order, not the one with the largest overlap.
        for (int ccx = minX >> 4; ccx <= maxX >> 4 && target == null; ccx++) {
            for (int ccz = minZ >> 4; ccz <= maxZ >> 4 && target == null; ccz++) {
                List<MapClaim> list = MapClaims.inChunk(ccx, ccz);
                if (list == null) {
                    continue;
                }
                for (MapClaim claim : list) {
                    if (!claim.isSub() && claim.editable() && claim.minX() <= maxX && claim.maxX() >= minX
                            && claim.minZ() <= maxZ && claim.maxZ() >= minZ) {
                        target = claim;
                        break;
                    }
                }
            }
        }
        if (target == null) {
            return null;
        }

        MapClaim claim = target;
        // When ClaimShapes.shrink returns null, the entry only shows the shape reason. Otherwise
        // box is read as min x, min z, max x, max z.
        int[] box = ClaimShapes.shrink(claim.minX(), claim.minZ(), claim.maxX(), claim.maxZ(), minX, minZ, maxX, maxZ);
        if (box == null) {
            return inactive("claims.apexintegration.map.shrink.shape");
        }
        // Saving is the old area minus the new one; for example, a 64 by 16 claim cut to 32 by 16
        // saves 512 blocks.
        int saving = (claim.maxX() - claim.minX() + 1) * (claim.maxZ() - claim.minZ() + 1)
                - (box[2] - box[0] + 1) * (box[3] - box[1] + 1);
        // The click sends action 3 with the selection's chunk bounds, so the server receives the
        // area to remove.
        return new Entry(() -> class_2561.method_43469("claims.apexintegration.map.shrink",
                plainName(claim), String.format("%,d", saving)),
                () -> action(3, claim, selection), false);
    }

    /**
     * The editable claim a new claim area would merge with (overlap or edge
     * contact), with the smallest added area. Sub claims are skipped.
     */
    @Nullable
    private static MapClaim growTarget(int minX, int minZ, int maxX, int maxZ) {
        // The cheapest candidate wins. On equal cost the first one found is kept, since only a
        // strictly lower cost replaces it.
        MapClaim best = null;
        long bestCost = Long.MAX_VALUE;
        // The chunk range is widened by one block on each side, so a claim that only touches the
        // area from a neighbouring chunk is found. For example, minX 32 gives 31 >> 4 = chunk 1.
        for (int ccx = (minX - 1) >> 4; ccx <= (maxX + 1) >> 4; ccx++) {
            for (int ccz = (minZ - 1) >> 4; ccz <= (maxZ + 1) >> 4; ccz++) {
                List<MapClaim> list = MapClaims.inChunk(ccx, ccz);
                if (list == null) {
                    continue;
                }
                for (MapClaim claim : list) {
                    if (claim.isSub() || !claim.editable()) {
                        continue;
                    }
                    boolean overlapX = claim.minX() <= maxX && claim.maxX() >= minX;
                    boolean overlapZ = claim.minZ() <= maxZ && claim.maxZ() >= minZ;
                    // The touch flags widen the test by one block. A claim meeting only at a
                    // corner has both touch flags true but neither overlap, so joins is false.
                    boolean touchX = claim.minX() <= maxX + 1 && claim.maxX() >= minX - 1;
                    boolean touchZ = claim.minZ() <= maxZ + 1 && claim.maxZ() >= minZ - 1;
                    // Overlap or edge contact; touching only at a corner does not count
                    boolean joins = (overlapX && touchZ) || (overlapZ && touchX);
                    if (!joins) {
                        continue;
                    }
                    // The added area of the merged box is computed in long so that large products
                    // do not overflow int.
                    long cost = (long) (Math.max(claim.maxX(), maxX) - Math.min(claim.minX(), minX) + 1)
                            * (Math.max(claim.maxZ(), maxZ) - Math.min(claim.minZ(), minZ) + 1)
                            - (long) (claim.maxX() - claim.minX() + 1) * (claim.maxZ() - claim.minZ() + 1);
                    if (cost < bestCost) {
                        bestCost = cost;
                        best = claim;
                    }
                }
            }
        }
        return best;
    }

    /** Does any top-level claim other than {@code except} overlap this block area? */
    private static boolean overlapsClaim(int minX, int minZ, int maxX, int maxZ, @Nullable MapClaim except) {
        // Scans every chunk the area covers and tests each claim's bounds directly. Sub claims are
        // ignored, and except is compared by reference.
        for (int ccx = minX >> 4; ccx <= maxX >> 4; ccx++) {
            for (int ccz = minZ >> 4; ccz <= maxZ >> 4; ccz++) {
                List<MapClaim> list = MapClaims.inChunk(ccx, ccz);
                if (list == null) {
                    continue;
                }
                for (MapClaim claim : list) {
                    if (!claim.isSub() && claim != except && claim.minX() <= maxX && claim.maxX() >= minX
                            && claim.minZ() <= maxZ && claim.maxZ() >= minZ) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Renders the sub panel. {@code menu} is the Xaero right click menu, may be
     * null.
     */
    public static void renderPanel(class_332 graphics, class_437 screen, @Nullable GuiRightClickMenu menu, int mouseX, int mouseY) {
        // The panel is hidden whenever there is no hub row or the menu is missing or closed, so it
        // cannot outlive its menu.
        if (hubIndex < 0 || menu == null || menu.isClosed()) {
            open = false;
            return;
        }
        // The accessor exposes the menu's hover lookup, scrolling, option limit and opening
        // direction, which are needed to find the row under the mouse.
        DropDownWidgetAccessor accessor = (DropDownWidgetAccessor) menu;

        // Panel opens on hover over the hub row
        int mx = menu.getXWithOffset(), mw = menu.method_25368();
        // Hover is only re-evaluated over the menu's column and outside the open panel, so a panel
        // overlapping the menu stays open while the mouse is on it. Elsewhere, open keeps its last
        // value.
        boolean overMenu = mouseX >= mx && mouseX < mx + mw;
        boolean overPanel = open && mouseX >= panelX && mouseX < panelX + panelW
                && mouseY >= panelY && mouseY < panelY + panelH;
        if (overMenu && !overPanel) {
            int limit = accessor.apexintegration$optionLimit(screen.field_22790);
            int hovered = accessor.apexintegration$getHoveredId(mouseX, mouseY,
                    accessor.apexintegration$scrolling(limit), limit);
            // Hovering the hub row opens the panel and hovering any other row closes it. A
            // negative id, meaning no row, leaves it as it is.
            if (hovered == hubIndex) {
                // panelY is only set when the panel first opens, so the panel does not follow the
                // mouse while the hub row stays hovered.
                if (!open) {
                    // Align the panel with the hovered row
                    int my = menu.getRenderYWithOffset();
                    if (accessor.apexintegration$isOpeningUp()) {
                        // Menu opening upward, with rows above my. For example, mouseY - my = -12
                        // gives n = (12 - 1) / 11 + 1 = 2 and panelY = my - 21.
                        int n = (-(mouseY - my) - 1) / ROW + 1;
                        panelY = my - n * ROW + 1;
                    } else {
                        // Menu opening downward: snaps to the top of the hovered row. For example,
                        // mouseY - my = 25 gives 25 / 11 * 11 = 22 below my.
                        panelY = my + ((mouseY - my) / ROW) * ROW;
                    }
                }
                open = true;
            } else if (hovered >= 0) {
                open = false;
            }
        }
        if (!open) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_327 font = client.field_1772;
        // Width comes from the widest of the title and the labels. It is recomputed every frame
        // because labels can change, as the armed delete does.
        int width = font.method_27525(title);
        for (Entry entry : entries) {
            width = Math.max(width, font.method_27525(entry.label().get()));
        }
        panelW = width + 12;
        // Title row plus one row per entry plus 2; three entries give 4 * 11 + 2 = 46.
        panelH = (entries.size() + 1) * ROW + 2;
        // The panel goes to the right of the menu unless it would cross the screen's right edge,
        // in which case it goes to the left.
        panelX = mx + mw + panelW > screen.field_22789 ? mx - panelW : mx + mw;
        // Keep the panel on screen
        panelY = Math.max(0, Math.min(panelY, screen.field_22790 - panelH));

        // The pose is pushed and moved by 400 on z for the panel, then popped at the end, so the
        // shift does not carry over to later drawing.
        var pose = graphics.method_51448();
        pose.method_22903();
        pose.method_46416(0f, 0f, 400f);
        graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xC8000000);
        graphics.method_49601(panelX, panelY, panelW, panelH, 0xFFA0A0A0);
        graphics.method_27535(font, title, panelX + 6, panelY + 2, TEXT);
        graphics.method_25292(panelX + 1, panelX + panelW - 2, panelY + ROW + 1, 0xFF323232);
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            // Entry i starts (i + 1) rows plus 1 below panelY, matching the row formula in click.
            int y = panelY + (i + 1) * ROW + 1;
            if (entry.active() && mouseX >= panelX && mouseX < panelX + panelW && mouseY >= y && mouseY < y + ROW) {
                graphics.method_25294(panelX + 1, y, panelX + panelW - 1, y + ROW, HOVER);
            }
            graphics.method_27535(font, entry.label().get(), panelX + 6, y + 2, entry.active() ? TEXT : DISABLED);
        }
        pose.method_22909();
    }

    /** Click handling while the panel is open. See the {@code CLICK_*} constants. */
    public static int click(int mouseX, int mouseY, int button) {
        // Outside the open panel the event is reported as not consumed.
        if (!open || mouseX < panelX || mouseX >= panelX + panelW
                || mouseY < panelY || mouseY >= panelY + panelH) {
            return CLICK_NONE;
        }
        // Maps y to an entry index. The border pixel and the title row give -1. For example,
        // mouseY = panelY + 13 gives 12 / 11 - 1 = 0, the first entry.
        int row = (mouseY - panelY - 1) / ROW - 1;
        // Only the left button (0) on an active entry runs anything. Any other press inside the
        // panel is still reported as consumed with CLICK_KEEP.
        if (button == 0 && row >= 0 && row < entries.size() && entries.get(row).active()) {
            Entry entry = entries.get(row);
            entry.action().run();
            // open is checked again because the action may close the panel itself, as a confirmed
            // delete does; CLICK_CLOSE is then returned even though keepOpen is set.
            if (entry.keepOpen() && open) {
                return CLICK_KEEP;
            }
            open = false;
            return CLICK_CLOSE;
        }
        return CLICK_KEEP;
    }

    /**
     * Only exists as the menu row that opens the panel; selecting it does
     * nothing.
     */
    private static final class HubOption extends RightClickOption {
        /**
         * The id is this row's index in the option list and must equal hubIndex for hover
         * detection to find it.
         */
        HubOption(int id, IRightClickableElement target) {
            super("claims.apexintegration.map.menu_row", id, target);
        }

        /**
         * Selecting the row returns false, and onAction does nothing; the panel is driven only by
         * hover in renderPanel.
         */
        @Override
        public boolean onSelected(class_437 parent) {
            return false;
        }

        @Override
        public void onAction(class_437 screen) {
        }
    }

    /**
     * Block quota and, while a selection exists, the area the player just
     * spanned, drawn in the bottom left corner.
     */
    public static void renderFooter(class_332 graphics, class_437 screen, @Nullable MapTileSelection selection) {
        // Nothing is drawn until both the block quota and the config have arrived from the server.
        ClaimBlocksPacket blocks = ClientClaims.blocks();
        ClaimConfigPacket config = ClientClaims.config();
        if (blocks == null || config == null) {
            return;
        }

        class_310 client = class_310.method_1551();
        class_327 font = client.field_1772;
        List<class_2561> lines = new ArrayList<>();
        lines.add(class_2561.method_43469("claims.apexintegration.map.footer.blocks",
                String.format("%,d", blocks.used()), String.format("%,d", blocks.total()),
                String.format("%,d", blocks.left())));
        if (selection != null) {
            // Selection size in chunks, inclusive; 3 by 2 chunks give 3 * 16 * 2 * 16 = 1,536
            // blocks.
            int cx = selection.getRight() - selection.getLeft() + 1;
            int cz = selection.getBottom() - selection.getTop() + 1;
            int area = cx * 16 * cz * 16;
            class_5250 line = class_2561.method_43469("claims.apexintegration.map.footer.selection",
                    cx, cz, String.format("%,d", area));
            // The selection line gets warning formatting when it needs more blocks than are left,
            // unless the quota reports bypass.
            lines.add(area > blocks.left() && !blocks.bypass() ? line.method_27692(class_124.field_1061) : line);
        }

        int width = 0;
        for (class_2561 line : lines) {
            width = Math.max(width, font.method_27525(line));
        }
        // Each line takes the font height plus 2, with 4 extra for padding. The box spans bottom
        // to bottom + height, so its lower edge stays 22 above the screen bottom.
        int height = lines.size() * (font.field_2000 + 2) + 4;
        int x = 4;
        int bottom = screen.field_22790 - height - 22;

        var pose = graphics.method_51448();
        pose.method_22903();
        // Drawn at z 300 inside its own push and pop.
        pose.method_46416(0f, 0f, 300f);
        graphics.method_25294(x, bottom, x + width + 8, bottom + height, 0x90000000);
        for (int i = 0; i < lines.size(); i++) {
            graphics.method_27535(font, lines.get(i), x + 4, bottom + 3 + i * (font.field_2000 + 2), TEXT);
        }
        pose.method_22909();
    }
}
