package net.quarovo.apexintegration.modules.wardrobe;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

/** The tabs of the Wardrobe. */
public enum WardrobeType {
    HEADWEAR("headwear", "headwear", "head", "headwear"),
    BODYWEAR("bodywear", "bodywear", "body", "bodywear"),
    HELD_ITEMS("held", "diamond_sword", "held", "handheld"),
    BALLOONS("balloons", "cosmetics", "balloon", "balloon"),
    PINS("pins", "pokeball", "pin", "pin"),
    EMOJIS("emojis", "skull", null, "emoji"),
    EMOTES("emotes", "speech_steve", null, "emote"),
    TITLES("titles", "speech", null, "title"),
    /**
     * Join and quit messages share a tab label and icon, and the two gradient kinds share a label
     * and tag. Tell them apart by the constant, not by these fields.
     */
    JOIN_MESSAGES("joinquit", "player_add", null, "join_message"),
    QUIT_MESSAGES("joinquit", "player_add", null, "quit_message"),
    TITLE_GRADIENTS("collections", "speech", null, "gradient"),
    NICKNAME_GRADIENTS("collections", "speech", null, "gradient");

    /** {@code wardrobe.nav.<nav>} is the tab's button label. */
    public final String nav;
    /** The tab's icon texture, under {@code items:textures/icons_2/}. */
    public final class_2960 icon;
    /** Where a wearable goes in an Outfit, or null for the kinds that are not worn. */
    public final String outfitSlot;
    /** The kind's tag name. */
    public final String tag;

    WardrobeType(String nav, String icon, String outfitSlot, String tag) {
        this.nav = nav;
        this.icon = class_2960.method_60655("items", "textures/icons_2/" + icon + ".png");
        this.outfitSlot = outfitSlot;
        this.tag = tag;
    }

    /** Appears in an Outfit. */
    public boolean wearable() {
        // Relies on declaration order: only the first four constants (HEADWEAR to BALLOONS) count
        // as wearable. Moving a constant across BALLOONS changes this. PINS has an outfit slot but
        // still falls outside.
        return ordinal() <= BALLOONS.ordinal();
    }

    /** A join or quit message. */
    public boolean message() {
        return this == JOIN_MESSAGES || this == QUIT_MESSAGES;
    }

    /** A title or nickname gradient. */
    public boolean gradient() {
        return this == TITLE_GRADIENTS || this == NICKNAME_GRADIENTS;
    }

    public class_2561 label() {
        return class_2561.method_43471("wardrobe.nav." + nav);
    }

    /* ---- By enum name. ---- */

    public static WardrobeType of(String name) {
        // Exact, case-sensitive match on the constant's name. Returns null for an unknown or null
        // name.
        for (WardrobeType type : values()) if (type.name().equals(name)) return type;
        return null;
    }
}
