package net.quarovo.apexintegration.modules.hud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.jetbrains.annotations.Nullable;

/**
 * Shared layout logic for draggable HUD elements: slots, scale limits, and keeping elements
 * clear of each other and of the screen edges.
 */
@Environment(EnvType.CLIENT)
public final class HudLayout {

    /** Bounds for the drag-resize handles. The fit cap may lower the maximum further. */
    public static final float MIN_SCALE = 0.5f;
    /**
     * A stored scale outside these bounds is clamped on every read, never rewritten.
     */
    public static final float MAX_SCALE = 2.0f;

    /** Height kept free at the bottom of the screen when capping an element's scale. */
    private static final int HOTBAR_CLEARANCE = 48;

    /** Elements never touch: this much space goes between them and the screen edge. */
    private static final int GAP = 4;

    /**
     * There is no duplicate check; registering an id twice leaves the second unreachable by
     * element(id).
     */
    private static final List<HudElement> ELEMENTS = new ArrayList<>();

    private HudLayout() {
    }

    public static void register(HudElement element) {
        ELEMENTS.add(element);
    }

    public static List<HudElement> elements() {
        return Collections.unmodifiableList(ELEMENTS);
    }

    @Nullable
    public static HudElement element(String id) {
        return ELEMENTS.stream().filter((element) -> element.id().equals(id)).findFirst().orElse(null);
    }

    /** True while the draggable-HUD editor screen is open. */
    public static boolean editing() {
        return class_310.method_1551().field_1755 instanceof HudEditorScreen;
    }

    /** True when the player has hidden this element from the HUD editor. */
    public static boolean hidden(HudElement element) {
        HudPlacement placement = HudConfig.get().elements.get(element.id());
        return placement != null && placement.hidden;
    }

    /** Hides or reveals the element. Showing it stamps it at the drawn spot so there is no snap. */
    public static void setHidden(HudElement element, boolean hidden, int screenW, int screenH) {
        // placement() stores one if absent. Revealing then goes through put, which can nudge the
        // element clear of others.
        placement(element, screenW, screenH).hidden = hidden;
        if (!hidden) {
            HudRect box = bounds(element, screenW, screenH);
            put(element, box.x(), box.y(), scale(element), screenW, screenH);
        }
    }

    /** The effective (clamped) scale for an element. */
    public static float scale(HudElement element) {
        HudPlacement placement = HudConfig.get().elements.get(element.id());
        // No placement means scale 1.
        return placement == null ? 1.0f : class_3532.method_15363(placement.scale, MIN_SCALE, MAX_SCALE);
    }

    /**
     * The most this element may scale up on this screen: its height must fit the screen minus
     * {@link #HOTBAR_CLEARANCE}, within the scale bounds. {@link #MAX_SCALE} when nothing is
     * measured yet.
     */
    private static float fitScale(HudElement element, int screenH) {
        // With a screen height of 240 and an element height of 100, the room is 192 and the cap is
        // 1.92. A height of 50 gives 3.84, clamped to 2.0. A height of 400 gives 0.48, raised to
        // 0.5 even though that overflows.
        int room = screenH - HOTBAR_CLEARANCE;
        return element.height() > 0 && room > 0
                ? class_3532.method_15363((float) room / element.height(), MIN_SCALE, MAX_SCALE)
                : MAX_SCALE;
    }

    /** The element's scale as a percentage for the editor's on-element readout. */
    public static int percent(HudElement element, int screenW, int screenH) {
        return Math.round(bounds(element, screenW, screenH).scale() * 100.0f);
    }

    /**
     * The element's drawn box: saved placement (clamped to screen) or the default slot, at the
     * screen size the caller passes in.
     */
    public static HudRect bounds(HudElement element, int screenW, int screenH) {
        if (element instanceof HudElement.External external) {
            return external.bounds(screenW, screenH);
        }
        HudPlacement placement = HudConfig.get().elements.get(element.id());
        if (element.overlays()) {
            // An overlay is drawn where its source puts it unless the player placed it, so an
            // auto slot means nothing for it and is dropped.
            if (placement != null && placement.auto && !placement.hidden) {
                // Bounds reads can change the config here. A hidden auto entry is kept so the hide
                // flag survives.
                HudConfig.get().elements.remove(element.id());
            }
            return box(element, placement == null || placement.auto ? null : placement, screenW, screenH);
        }
        // An auto slot belongs to the screen size it was made for; on another size, or with no
        // placement at all, place the element fresh once it has a size.
        boolean remake = placement == null
                || (placement.auto && (placement.screenW != screenW || placement.screenH != screenH));
        // Until the element has a size, it keeps whatever placement exists, or the natural slot
        // when there is none.
        if (remake && element.width() > 0 && element.height() > 0) {
            placement = placeDefault(element, screenW, screenH);
        }
        return box(element, placement, screenW, screenH);
    }

    private static HudRect box(HudElement element, @Nullable HudPlacement placement, int screenW, int screenH) {
        float cap = fitScale(element, screenH);
        // An element that grows down is anchored by its stored height, and may not scale past the
        // screen's bottom from that anchor.
        int footprint = placement != null && element.growsDown() ? placement.h : 0;
        if (footprint > 0) {
            // With a screen height of 240, an anchor top of 100 and a height of 50, this caps the
            // scale at 140 / 50 = 2.8.
            cap = Math.min(cap, (float) (screenH - placement.y(screenH, footprint)) / element.height());
        }
        float scale = Math.min(placement == null ? 1.0f : class_3532.method_15363(placement.scale, MIN_SCALE, MAX_SCALE), cap);
        int w = Math.round(element.width() * scale);
        int h = Math.round(element.height() * scale);
        int x = placement == null ? element.naturalX(screenW, screenH, w, h) : placement.x(screenW, w);
        int y = placement == null ? element.naturalY(screenW, screenH, w, h)
                : placement.y(screenH, footprint > 0 ? footprint : h);
        // Max(0, ...) pins an element larger than the screen at 0 instead of giving the clamp an
        // inverted range.
        return new HudRect(class_3532.method_15340(x, 0, Math.max(0, screenW - w)),
                class_3532.method_15340(y, 0, Math.max(0, screenH - h)), w, h, scale);
    }

    /**
     * Places a not-yet-positioned element at its natural slot, moved clear of the other elements
     * ({@link #clear}), and stores it flagged auto for this screen size.
     */
    private static HudPlacement placeDefault(HudElement element, int screenW, int screenH) {
        HudRect natural = box(element, null, screenW, screenH);
        List<HudRect> taken = taken(element, screenW, screenH);
        // The only caller that allows shrinking under an obstacle.
        HudRect spot = clear(element, natural, taken, true, screenW, screenH);
        // With no free spot, the natural slot is used even if it overlaps.
        if (spot == null) spot = natural;
        HudPlacement placement = HudPlacement.of(spot.x(), spot.y(), screenW, screenH,
                spot.w(), spot.h(), spot.scale());
        placement.auto = true;
        placement.screenW = screenW;
        placement.screenH = screenH;
        // Carries the hide flag over, so re-slotting after a resize never unhides.
        placement.hidden = hidden(element);
        // A re-slot after a screen resize replaces an entry and stays in memory until the next
        // save.
        if (HudConfig.get().elements.put(element.id(), placement) == null) {
            // Written only on a first encounter, never every frame.
            HudConfig.save();
        }
        return placement;
    }

    /** The boxes of every other shown, non-overlay element on this screen. */
    private static List<HudRect> taken(HudElement element, int screenW, int screenH) {
        List<HudRect> taken = new ArrayList<>();
        for (HudElement other : ELEMENTS) {
            // Overlays may overlap anything, so they are no obstacle.
            if (other == element || other.overlays()) continue;
            if (other instanceof HudElement.External external) {
                if (other.width() > 0 && other.height() > 0) taken.add(external.bounds(screenW, screenH));
            } else {
                HudPlacement placement = HudConfig.get().elements.get(other.id());
                if (placement == null || placement.hidden) continue;
                if (other.width() > 0 && other.height() > 0) {
                    // Uses box() with the stored placement, not bounds(), so collecting obstacles
                    // never auto-slots or writes the config.
                    taken.add(box(other, placement, screenW, screenH));
                } else if (placement.w > 0 && placement.h > 0) {
                    // An element that has not laid out yet still reserves its stored footprint.
                    taken.add(new HudRect(placement.x(screenW, placement.w), placement.y(screenH, placement.h),
                            placement.w, placement.h, placement.scale));
                }
            }
        }
        return taken;
    }

    // ------------------------------------------------------------------
    //  mutations - positions are stored via HudPlacement so custom positions survive screen
    //  size changes
    // ------------------------------------------------------------------

    /**
     * The box itself when nothing overlaps it, else the nearest free spot, or null when none fits.
     * With {@code vertical}, spots under an obstacle (shrunk to fit if needed, aligned to the
     * box's side of the screen) are tried first; otherwise only spots beside, above or below the
     * obstacles at the box's own size.
     */
    @Nullable
    private static HudRect clear(HudElement element, HudRect box, List<HudRect> taken, boolean vertical,
            int screenW, int screenH) {
        if (taken.stream().noneMatch(box::overlaps)) {
            return box;
        }
        // The side is decided by the box's centre against the screen's centre.
        boolean rightSide = box.x() + box.w() / 2 > screenW / 2;
        List<HudRect> under = new ArrayList<>();
        List<HudRect> around = new ArrayList<>();
        for (HudRect other : taken) {
            int top = other.bottom() + GAP;
            // Shrinks to fit between the obstacle and the bottom gap. With a screen height of 240
            // and an obstacle bottom of 150, the top is 154; an element height of 100 gives (240 -
            // 4 - 154) / 100 = 0.82.
            float scale = Math.min(box.scale(), (float) (screenH - GAP - top) / element.height());
            if (vertical && scale >= MIN_SCALE && top + Math.round(element.height() * scale) <= screenH - GAP) {
                // keep the edge nearest the element's side of the screen
                int w = Math.round(element.width() * scale);
                under.add(new HudRect(rightSide ? box.right() - w : box.x(), top, w,
                        Math.round(element.height() * scale), scale));
            }
            // around: below, above, left and right of the obstacle
            around.add(box.at(box.x(), top));
            around.add(box.at(box.x(), other.y() - GAP - box.h()));
            around.add(box.at(other.x() - GAP - box.w(), box.y()));
            around.add(box.at(other.right() + GAP, box.y()));
        }
        // Any fitting spot under an obstacle wins over every spot around one, even a nearer one.
        HudRect spot = nearestClear(box, under, taken, screenW, screenH);
        return spot != null ? spot : nearestClear(box, around, taken, screenW, screenH);
    }

    /** The candidate inside the screen and free of every taken box that lies nearest the original. */
    @Nullable
    private static HudRect nearestClear(HudRect box, List<HudRect> spots, List<HudRect> taken,
            int screenW, int screenH) {
        HudRect best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (HudRect spot : spots) {
            if (spot.x() < 0 || spot.y() < 0 || spot.right() > screenW || spot.bottom() > screenH) continue;
            if (taken.stream().anyMatch(spot::overlaps)) continue;
            // Manhattan distance. The strict < keeps the first candidate on a tie, so candidate
            // order breaks ties.
            int distance = Math.abs(spot.x() - box.x()) + Math.abs(spot.y() - box.y());
            if (distance < bestDistance) {
                best = spot;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** Moves to a screen position, or leaves the element put when nowhere near it fits. */
    public static void moveTo(HudElement element, int x, int y, int screenW, int screenH) {
        if (element instanceof HudElement.External external) {
            HudRect box = external.bounds(screenW, screenH);
            // Clamped onto the screen first, then cleared. If nothing fits, the source is not
            // asked to move.
            HudRect spot = clear(element, box.at(class_3532.method_15340(x, 0, Math.max(0, screenW - box.w())),
                    class_3532.method_15340(y, 0, Math.max(0, screenH - box.h()))), taken(element, screenW, screenH),
                    false, screenW, screenH);
            if (spot != null) external.moveTo(spot.x(), spot.y(), screenW, screenH);
            return;
        }
        put(element, x, y, scale(element), screenW, screenH);
    }

    /**
     * Sets the element's scale, rounded to whole percent, keeping its position. External
     * elements resize in whole steps of their own and are then moved clear of the others.
     */
    public static void setScale(HudElement element, float scale, int screenW, int screenH) {
        if (element instanceof HudElement.External external) {
            // Twenty steps per whole unit of scale: 1.5 sends 10 and 0.5 sends -10.
            external.resize(Math.round((scale - 1.0f) * 20.0f));
            HudRect box = external.bounds(screenW, screenH);
            moveTo(element, box.x(), box.y(), screenW, screenH);
            return;
        }
        // Two decimals, so 1.234 is stored as 1.23.
        scale = Math.round(class_3532.method_15363(scale, MIN_SCALE, MAX_SCALE) * 100) / 100.0f; // matches display
        float drawn = Math.min(scale, fitScale(element, screenH)); // the element never draws off screen
        HudPlacement placement = placement(element, screenW, screenH); // keep the top-left fixed
        put(element, placement.x(screenW, Math.round(element.width() * drawn)),
                placement.y(screenH, Math.round(element.height() * drawn)), scale, screenW, screenH);
    }

    /**
     * Stores a box at (x, y, scale), pushing it clear of the others - the single write path for
     * every mutation, so overlaps introduced by any of them resolve the same way.
     */
    private static void put(HudElement element, int x, int y, float scale, int screenW, int screenH) {
        float drawn = Math.min(scale, fitScale(element, screenH)); // the element never draws off screen
        int w = Math.round(element.width() * drawn);
        int h = Math.round(element.height() * drawn);
        x = class_3532.method_15340(x, 0, Math.max(0, screenW - w));
        y = class_3532.method_15340(y, 0, Math.max(0, screenH - h));
        HudRect box = new HudRect(x, y, w, h, drawn);
        // An overlay keeps exactly where it landed.
        HudRect spot = element.overlays() ? box : clear(element, box, taken(element, screenW, screenH), false, screenW, screenH);
        if (spot == null) {
            return; // nowhere near fits: leave the element where it was
        }
        // Stores the requested scale, not the capped one, so a taller screen draws it full size
        // again.
        HudPlacement placed = HudPlacement.of(spot.x(), spot.y(), screenW, screenH, spot.w(), spot.h(), scale);
        // A manual write leaves auto false, so a later screen-size change no longer re-slots it.
        placed.hidden = hidden(element);
        HudConfig.get().elements.put(element.id(), placed);
    }

    /** Forget this element's spot; it settles fresh at its default slot. */
    public static void reset(HudElement element) {
        // External elements are not stored by this mod: resetting one hands its source back its
        // own defaults.
        if (element instanceof HudElement.External external) {
            external.reset();
            return;
        }
        // Takes effect in memory only. The next bounds call auto-slots a non-overlay afresh.
        HudConfig.get().elements.remove(element.id());
    }

    /** Forgets every HUD element's spot at once. */
    public static void resetAll() {
        // The file is rewritten at once, before the external sources reset.
        HudConfig.resetAll();
        for (HudElement element : ELEMENTS) {
            if (element instanceof HudElement.External external) external.reset();
        }
    }

    /** Flushes the layout and every external element's edits to disk. */
    public static void save() {
        HudConfig.save();
        for (HudElement element : ELEMENTS) {
            if (element instanceof HudElement.External external) external.save();
        }
    }

    /**
     * The saved placement, synthesised from the element's current drawn box and stored if absent,
     * so every mutation starts from a known spot.
     */
    private static HudPlacement placement(HudElement element, int screenW, int screenH) {
        HudPlacement placement = HudConfig.get().elements.get(element.id());
        if (placement == null) {
            // bounds may already store an auto slot here; the put below replaces it with a
            // non-auto one at the same spot.
            HudRect current = bounds(element, screenW, screenH);
            placement = HudPlacement.of(current.x(), current.y(), screenW, screenH,
                    current.w(), current.h(), scale(element));
            HudConfig.get().elements.put(element.id(), placement);
        }
        return placement;
    }
}
