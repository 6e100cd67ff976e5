package net.quarovo.apexintegration.modules.hud;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * A draggable HUD element. Implementations report their raw width/height with scale left to
 * {@link HudLayout}. Everything below describes the element's default slot; dragging and scaling
 * overlay a saved {@link HudPlacement} on top.
 */
@Environment(EnvType.CLIENT)
public interface HudElement {

    /**
     * Key into HudConfig.elements. It must be unique, since element(id) returns the first match; a
     * renamed id loses its saved placement.
     */
    String id();

    /** Shown in the editor when this element gets selected. */
    class_2561 label();

    /** Raw size at scale 1. Width/height <= 0 means "not laid out yet". */
    int width();

    /**
     * Divided by in fitScale and clear, so callers check for a positive height first.
     */
    int height();

    /** Where the slot puts the element: its top-left on a screen this big, at this size. */
    int naturalX(int screenW, int screenH, int width, int height);

    /**
     * Given the already-scaled width and height, so a slot can centre or right-align the drawn
     * size.
     */
    int naturalY(int screenW, int screenH, int width, int height);

    /** True if the element grows downwards from its slot top. */
    default boolean growsDown() {
        // When true, the stored footprint height anchors the element, and the scale is capped so
        // it cannot run off the bottom.
        return false;
    }

    /**
     * True if the element is drawn where its source puts it and may legitimately overlap other
     * elements; it is never slotted and the overlap nudge skips it.
     */
    default boolean overlays() {
        // Overlays keep auto placements out of the config and are skipped as obstacles by taken().
        return false;
    }

    /**
     * Checkboxes the element shows in the hud editor next to its name, for sub-components that can
     * be switched without hiding the whole element. Empty by default.
     */
    default List<Toggle> toggles() {
        return List.of();
    }

    /**
     * One checkbox in the hud editor's settings panel. The label is a {@link Supplier} so a toggle
     * backed by live data reads fresh every frame.
     */
    record Toggle(Supplier<class_2561> label, Runnable flip) {
    }

    /**
     * A HUD element drawn by another mod rather than by itself, such as Xaero's minimap. Its
     * geometry is measured from that mod, and moving and resizing go through that mod's settings.
     */
    interface External extends HudElement {

        /** Where it draws right now, at this screen size. */
        HudRect bounds(int screenW, int screenH);

        /** Ask the source to move itself so its box lands at (x, y). */
        void moveTo(int x, int y, int screenW, int screenH);

        /** Step its size by whole steps (positive grows). */
        void resize(int steps);

        /** Ask the source to return itself to its default look, position, and size. */
        void reset();

        /** The element's current size, as shown in the hud editor. */
        String size();

        /** Flush pending source edits to disk. */
        void save();
    }
}
