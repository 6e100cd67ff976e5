/*
 * Lets the player mark a rectangle of occupied slots on one PC box page, pick that group up, and
 * drop it elsewhere with the same relative layout. The mouse and key hooks drive a three-phase
 * state machine kept in static fields: NONE; MARKING, while the rectangle grows from a fixed
 * anchor slot; and HELD, once a slot inside it is clicked. The input hooks and render call
 * validate before acting, so a selection whose Pokémon moved is dropped. onInit must run for a
 * screen first, because every hook ignores any screen other than the stored one.
 */
package net.quarovo.apexintegration.modules.pc;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.gui.pasture.PasturePCGUIConfiguration;
import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.GrabbedStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.client.keybind.keybinds.SummaryBinding;
import com.cobblemon.mod.common.net.messages.server.storage.pc.MovePCPokemonPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.quarovo.apexintegration.mixins.features.pc.StorageWidgetAccessor;

/**
 * Marquee mass-move in the PC grid.
 *
 * Ctrl + left-drag (or two Ctrl + clicks) lays a rectangle of occupied slots over the current
 * box page; left-click picks it up and places it again as a group. The relative layout inside
 * the rectangle is preserved.
 *
 * Every placement reuses the server's single-Pokémon {@link MovePCPokemonPacket}.
 *
 * Off in the pasture PC, whenever the configuration has a select override, and while a PC
 * search is active.
 */
@Environment(EnvType.CLIENT)
public final class PcMassMove {
    /**
     * A slot index maps to column index % COLUMNS and row index / COLUMNS, so slot 14 is column 2,
     * row 2.
     */
    private static final int COLUMNS = 6;
    private static final int ROWS = 5;
    /**
     * FITS colours draw the marked rectangle and a target that fits; BLOCKED colours draw a target
     * that does not fit. Fill goes under the slots, edge is the outline.
     */
    private static final int FITS_FILL = 0x3352E07E;
    private static final int FITS_EDGE = 0xFF52E07E;
    private static final int BLOCKED_FILL = 0x33EE4B57;
    private static final int BLOCKED_EDGE = 0xFFEE4B57;

    /**
     * Screen passed to the last onInit; enabled rejects every other screen instance.
     */
    private static PCGUI pc;

    private enum Phase { NONE, MARKING, HELD }

    /**
     * source and id are snapshotted when marking; id lets validate tell whether a different
     * Pokémon now sits at source.
     */
    private record Entry(PCPosition source, UUID id, GrabbedStorageSlot preview) {}

    private static Phase phase = Phase.NONE;
    /**
     * Page index where marking started; entries' source positions all use it.
     */
    private static int box;
    /**
     * While MARKING this is the fixed corner of the rectangle; while HELD it is the picked-up slot
     * whose offset to the drop slot decides the shift.
     */
    private static int anchor;
    /**
     * Null whenever phase is NONE.
     */
    private static Bounds bounds;
    /**
     * Only the occupied slots of bounds, keyed by slot index; insertion follows Bounds.slots'
     * row-major order, so previews and packets go in that order.
     */
    private static final Map<Integer, Entry> entries = new LinkedHashMap<>();

    private PcMassMove() {}

    /**
     * Clears before storing so no selection survives into a new screen.
     */
    public static void onInit(PCGUI pcGui) {
        clear();
        pc = pcGui;
    }

    private static boolean enabled(PCGUI pcGui) {
        return pcGui == pc
                && !(pcGui.getConfiguration() instanceof PasturePCGUIConfiguration)
                && pcGui.getConfiguration().getSelectOverride() == null
                && !PcSearch.active(pcGui);
    }

    /**
     * Returns true when the click is consumed. ctrl can only be true for button 0, and with no
     * selection any non-ctrl click passes through untouched.
     */
    public static boolean mouseClicked(PCGUI pcGui, double mouseX, double mouseY, int button) {
        boolean ctrl = button == 0 && class_437.method_25441();
        if (!enabled(pcGui) || (phase == Phase.NONE && !ctrl)) return false;
        // Runs before any action so a stale group is never picked up or moved.
        validate();
        var storage = pcGui.getStorage();
        // -1 when the cursor is over no box slot.
        int index = hoveredSlot(storage, (int) mouseX, (int) mouseY);
        if (index < 0) {
            // Clicks on a party slot are swallowed during a selection; a right-click there cancels it.
            if (phase != Phase.NONE && hoveringParty(pcGui, (int) mouseX, (int) mouseY)) {
                if (button == 1) cancel();
                return true;
            }
            return false;
        }
        storage.setDisplayConfirmRelease(false); // hide any pending release confirmation
        if (button == 1) { // right-click always steps back out
            if (phase != Phase.NONE) cancel();
        } else if (button == 0) {
            if (ctrl) {
                // A ctrl-click while MARKING resizes from the anchor, so a second ctrl-click sets
                // the opposite corner; while HELD it is consumed and does nothing.
                if (phase != Phase.HELD) mark(storage, index, true);
            } else if (phase == Phase.MARKING) {
                // Any slot inside the rectangle, empty ones included, can be the pick-up point.
                if (bounds.contains(index)) pickUp(index);
                else clear(); // an outside click reads as "never mind"
            } else if (phase == Phase.HELD) {
                // A drop that does not fit keeps the group held.
                place(storage, index);
            }
        }
        return true;
    }

    /** Ctrl-drag paints the rectangle out to wherever the cursor currently hovers. */
    public static boolean mouseDragged(PCGUI pcGui, double mouseX, double mouseY, int button) {
        if (!enabled(pcGui) || phase == Phase.NONE) return false;
        if (button == 0 && phase == Phase.MARKING && class_437.method_25441()) {
            validate();
            int index = hoveredSlot(pcGui.getStorage(), (int) mouseX, (int) mouseY);
            // phase is tested again because validate may have cleared it.
            if (phase == Phase.MARKING && index >= 0) mark(pcGui.getStorage(), index, false);
        }
        return true; // swallow the drag either way once we're selecting
    }

    public static boolean keyPressed(PCGUI pcGui, int keyCode, int scanCode) {
        if (!enabled(pcGui) || phase == Phase.NONE) return false;
        // Escape and the inventory key cancel the selection instead of closing the PC;
        // the summary key is swallowed.
        var options = class_310.method_1551().field_1690;
        // Keys other than the two cancelling ones are consumed only when they match the summary
        // binding; all others reach the screen.
        if (keyCode != 256 && !options.field_1822.method_1417(keyCode, scanCode)) {
            return SummaryBinding.INSTANCE.method_1417(keyCode, scanCode);
        }
        cancel();
        return true;
    }

    public static void render(PCGUI pcGui, class_332 graphics, int mouseX, int mouseY, float delta) {
        if (!enabled(pcGui) || phase == Phase.NONE) return;
        validate();
        var storage = pcGui.getStorage();
        var slots = ((StorageWidgetAccessor) storage).apexintegration$getBoxSlots();
        // The step calculations below read slots 1 and COLUMNS, so a shorter slot list would fail.
        if (phase == Phase.NONE || slots.size() < COLUMNS * ROWS) return; // validation may have cleared the selection

        graphics.method_51448().method_22903();
        graphics.method_51448().method_22904(0, 0, 500);
        if (phase == Phase.MARKING) {
            fill(graphics, slots, bounds, FITS_FILL);
            outline(graphics, slots, bounds, FITS_EDGE);
        } else {
            // target puts the anchor on the hovered slot; with no hovered slot only the previews
            // are drawn.
            int hovered = hoveredSlot(storage, mouseX, mouseY);
            Bounds target = hovered < 0 ? null : shifted(hovered);
            boolean fits = target != null && fits(storage.getBox(), target);
            if (target != null) fill(graphics, slots, target, fits ? FITS_FILL : BLOCKED_FILL);

            // The held group follows the cursor, keeping its layout relative to the anchor slot.
            var first = slots.getFirst();
            // Slot pitch is measured once, from slot 0 against slot 1 and against the slot one row
            // below.
            int stepX = slots.get(1).method_46426() - first.method_46426();
            int stepY = slots.get(COLUMNS).method_46427() - first.method_46427();
            int x = mouseX - first.method_25368() / 2;
            int y = mouseY - first.method_25364() / 2;
            // Example: anchor 7 (column 1, row 1) and entry 14 (column 2, row 2) draw one step
            // right and one step down from the anchor's preview.
            entries.forEach((index, entry) -> entry.preview().renderSlot(graphics,
                    x + ((index % COLUMNS) - anchor % COLUMNS) * stepX,
                    y + (index / COLUMNS - anchor / COLUMNS) * stepY, delta));
            if (target != null) outline(graphics, slots, target, fits ? FITS_EDGE : BLOCKED_EDGE);
        }
        graphics.method_51448().method_22909();
    }

    /**
     * sound is true for clicks and false for drag updates. The first call needs an occupied slot;
     * later calls rebuild bounds from the anchor to index.
     */
    private static void mark(StorageWidget storage, int index, boolean sound) {
        if (phase == Phase.NONE) {
            if (pc.getPc().get(new PCPosition(storage.getBox(), index)) == null) return; // empty, sorry
            phase = Phase.MARKING;
            box = storage.getBox();
            anchor = index;
            bounds = Bounds.between(index, index);
            storage.resetSelected(); // clear any selected slot
            pc.method_25395(null);   // and drop widget focus
        } else {
            // Example: anchor 7 and index 20 (column 2, row 3) give columns 1 to 2, rows 1 to 3.
            Bounds resized = Bounds.between(anchor, index);
            // Dragging within the same slot leaves the bounds unchanged, so nothing is rebuilt.
            if (resized.equals(bounds)) return;
            bounds = resized;
        }
        // Re-snapshot with preview sprites kept for slots still inside the rectangle.
        Map<Integer, Entry> previous = new HashMap<>(entries);
        entries.clear();
        for (int slot : bounds.slots()) {
            PCPosition position = new PCPosition(box, slot);
            Pokemon pokemon = pc.getPc().get(position);
            if (pokemon == null) continue;
            Entry kept = previous.get(slot);
            // The old preview is reused only when the same Pokémon still occupies the slot.
            entries.put(slot, kept != null && kept.id().equals(pokemon.getUuid()) ? kept
                    : new Entry(position, pokemon.getUuid(), new GrabbedStorageSlot(0, 0, storage, pokemon)));
        }
        if (sound) pc.playSound(CobblemonSounds.PC_CLICK);
    }

    /**
     * entries stay as snapshotted; only the anchor moves to the clicked slot.
     */
    private static void pickUp(int index) {
        phase = Phase.HELD;
        anchor = index;
        pc.getStorage().resetSelected();
        pc.playSound(CobblemonSounds.PC_GRAB);
    }

    /**
     * Drops onto the page now shown, which while HELD can differ from the source page. Example:
     * anchor 7, destination 16 shifts by +3 columns and +1 row, so entry 14 goes to 14 + 16 - 7 =
     * 23.
     */
    private static void place(StorageWidget storage, int destination) {
        Bounds target = shifted(destination);
        if (!fits(storage.getBox(), target)) { // red target area, nothing happens
            pc.playSound(CobblemonSounds.PC_CLICK);
            return;
        }
        // The index arithmetic matches the shifted bounds only because fits has confirmed the
        // target is inside the grid, so no row wraps. One packet per Pokémon, and the selection is
        // cleared without waiting for the server.
        entries.forEach((index, entry) -> new MovePCPokemonPacket(entry.id(), entry.source(),
                new PCPosition(storage.getBox(), index + destination - anchor)).sendToServer());
        pc.playSound(CobblemonSounds.PC_DROP);
        clear();
    }

    private static Bounds shifted(int destination) {
        // The shift is in columns and rows rather than a raw index difference, so a group pushed
        // past an edge leaves the grid and inGrid rejects it.
        return bounds.shift(destination % COLUMNS - anchor % COLUMNS, destination / COLUMNS - anchor / COLUMNS);
    }

    /**
     * Every occupied target slot blocks, including slots the group itself still fills on the same
     * page, so a drop overlapping its own position does not fit.
     */
    private static boolean fits(int targetBox, Bounds target) {
        if (!target.inGrid()) return false;
        for (int slot : target.slots()) {
            if (pc.getPc().get(new PCPosition(targetBox, slot)) != null) return false;
        }
        return true;
    }

    /**
     * Drops the selection when the box page changes while marking, or when the marked or held
     * Pokémon no longer sit where they were; the latter also tells the player.
     */
    private static void validate() {
        // The page check applies only while MARKING, which lets the player turn pages while HELD.
        if (phase == Phase.MARKING && pc.getStorage().getBox() != box) {
            clear();
            return;
        }
        // MARKING checks the whole rectangle; HELD checks only that each source still holds the
        // same Pokémon.
        boolean intact = phase == Phase.MARKING ? rectangleIntact() : entries.values().stream().allMatch(entry -> {
            var pokemon = pc.getPc().get(entry.source());
            return pokemon != null && pokemon.getUuid().equals(entry.id());
        });
        if (intact) return;
        clear();
        // The chat notice is skipped when that field is null.
        if (class_310.method_1551().field_1724 != null) {
            class_310.method_1551().field_1724.method_7353(class_2561
                    .method_43471("pc.apexintegration.group_changed")
                    .method_27692(class_124.field_1061), false);
        }
    }

    private static boolean rectangleIntact() {
        for (int slot : bounds.slots()) {
            var pokemon = pc.getPc().get(new PCPosition(box, slot));
            Entry entry = entries.get(slot);
            // An empty slot must have no entry, and an occupied one must have an entry with the
            // same UUID, so a Pokémon arriving in a blank slot of the rectangle also invalidates
            // it.
            if (pokemon == null ? entry != null : entry == null || !entry.id().equals(pokemon.getUuid())) return false;
        }
        return true;
    }

    /**
     * Unlike clear, plays a click sound.
     */
    private static void cancel() {
        clear();
        pc.playSound(CobblemonSounds.PC_CLICK);
    }

    private static void clear() {
        phase = Phase.NONE;
        bounds = null;
        entries.clear();
    }

    /**
     * The position in the box slot list is used directly as the PC slot number.
     */
    private static int hoveredSlot(StorageWidget storage, int mouseX, int mouseY) {
        var slots = ((StorageWidgetAccessor) storage).apexintegration$getBoxSlots();
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).isHovered(mouseX, mouseY)) return i;
        }
        return -1;
    }

    /**
     * Party slots count only when the configuration shows the party.
     */
    private static boolean hoveringParty(PCGUI pcGui, int mouseX, int mouseY) {
        if (!pcGui.getConfiguration().getShowParty()) return false;
        for (PartyStorageSlot slot : ((StorageWidgetAccessor) pcGui.getStorage()).apexintegration$getPartySlots()) {
            if (slot.isHovered(mouseX, mouseY)) return true;
        }
        return false;
    }

    private static void fill(class_332 graphics, List<BoxStorageSlot> slots, Bounds area, int color) {
        int[] box = pixels(slots, area);
        graphics.method_25294(box[0], box[1], box[2], box[3], color);
    }

    private static void outline(class_332 graphics, List<BoxStorageSlot> slots, Bounds area, int color) {
        int[] box = pixels(slots, area);
        graphics.method_49601(box[0], box[1], box[2] - box[0], box[3] - box[1], color);
    }

    /**
     * Returns left, top, right and bottom with a 2-pixel margin; the far edges add the first
     * slot's extent so the last column and row are covered, and outline turns these into extents.
     */
    private static int[] pixels(List<BoxStorageSlot> slots, Bounds area) {
        var first = slots.getFirst();
        int stepX = slots.get(1).method_46426() - first.method_46426();
        int stepY = slots.get(COLUMNS).method_46427() - first.method_46427();
        return new int[]{
                first.method_46426() + area.minColumn() * stepX - 2,
                first.method_46427() + area.minRow() * stepY - 2,
                first.method_46426() + area.maxColumn() * stepX + first.method_25368() + 2,
                first.method_46427() + area.maxRow() * stepY + first.method_25364() + 2
        };
    }

    /**
     * Inclusive column and row ranges. Example: between(20, 7) gives columns 1 to 2 and rows 1 to
     * 3, whichever corner comes first.
     */
    private record Bounds(int minColumn, int minRow, int maxColumn, int maxRow) {
        static Bounds between(int first, int second) {
            return new Bounds(Math.min(first % COLUMNS, second % COLUMNS), Math.min(first / COLUMNS, second / COLUMNS),
                    Math.max(first % COLUMNS, second % COLUMNS), Math.max(first / COLUMNS, second / COLUMNS));
        }

        Bounds shift(int columns, int rows) {
            return new Bounds(minColumn + columns, minRow + rows, maxColumn + columns, maxRow + rows);
        }

        boolean inGrid() {
            return minColumn >= 0 && minRow >= 0 && maxColumn < COLUMNS && maxRow < ROWS;
        }

        /**
         * Tests column and row separately, since a rectangle is not a contiguous index range.
         */
        boolean contains(int slot) {
            int column = slot % COLUMNS;
            int row = slot / COLUMNS;
            return column >= minColumn && column <= maxColumn && row >= minRow && row <= maxRow;
        }

        /**
         * Row-major order: columns 1 to 2 and rows 1 to 3 yield 7, 8, 13, 14, 19, 20.
         */
        List<Integer> slots() {
            List<Integer> slots = new ArrayList<>();
            for (int row = minRow; row <= maxRow; row++) {
                for (int column = minColumn; column <= maxColumn; column++) slots.add(row * COLUMNS + column);
            }
            return slots;
        }
    }
}
