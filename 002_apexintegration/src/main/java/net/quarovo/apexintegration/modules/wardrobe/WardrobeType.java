/*
 * Cosmetic categories, each holding a navigation page key, an icon texture identifier, an optional
 * outfit slot and a tag. Its helpers classify a type by declaration order or identity, build
 * translation keys and give a display rank. of maps exact constant names, as received in packets,
 * to types and returns null for anything else.
 */
package net.quarovo.apexintegration.modules.wardrobe;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public enum WardrobeType {
    HEADWEAR("headwear", "headwear", "head", "headwear"),
    BODYWEAR("bodywear", "bodywear", "body", "bodywear"),
    HELD_ITEMS("held", "diamond_sword", "held", "handheld"),
    BALLOONS("balloons", "cosmetics", "balloon", "balloon"),
    PINS("pins", "pokeball", "pin", "pin"),
    EMOJIS("emojis", "skull", null, "emoji"),
    EMOTES("emotes", "speech_steve", null, "emote"),
    TITLES("titles", "speech", null, "title"),
    JOIN_MESSAGES("joinquit", "player_add", null, "join_message"),
    QUIT_MESSAGES("joinquit", "player_add", null, "quit_message"),
    TITLE_GRADIENTS("collections", "speech", null, "gradient"),
    NICKNAME_GRADIENTS("collections", "speech", null, "gradient");

    public final String nav;
    public final class_2960 icon;
    public final String outfitSlot;
    public final String tag;

    WardrobeType(String nav, String icon, String outfitSlot, String tag) {
        this.nav = nav;
        // The icon string becomes a path under the "items" namespace; PINS, for example, gets
        // textures/icons_2/pokeball.png.
        this.icon = class_2960.method_60655("items", "textures/icons_2/" + icon + ".png");
        this.outfitSlot = outfitSlot;
        this.tag = tag;
    }

    /**
     * This depends on declaration order: only the first four constants, HEADWEAR through BALLOONS,
     * count, so reordering constants changes the result.
     */
    public boolean wearable() {
        return this.ordinal() <= BALLOONS.ordinal();
    }

    public boolean message() {
        return this == JOIN_MESSAGES || this == QUIT_MESSAGES;
    }

    public boolean gradient() {
        return this == TITLE_GRADIENTS || this == NICKNAME_GRADIENTS;
    }

    public class_2561 label() {
        return class_2561.method_43471("wardrobe.nav." + this.nav);
    }

    public class_2561 typeLabel() {
        return class_2561.method_43471("wardrobe.type." + this.name().toLowerCase(Locale.ROOT));
    }

    /**
     * The two gradient types are absent from this list, so typeOrder ranks them after all listed
     * types.
     */
    private static final List<WardrobeType> TYPE_ORDER = List.of(
            WardrobeType.PINS,
            WardrobeType.HEADWEAR,
            WardrobeType.BODYWEAR,
            WardrobeType.BALLOONS,
            WardrobeType.HELD_ITEMS,
            WardrobeType.JOIN_MESSAGES,
            WardrobeType.QUIT_MESSAGES,
            WardrobeType.EMOJIS,
            WardrobeType.EMOTES,
            WardrobeType.TITLES
    );

    /**
     * PINS gives 0 and TITLES 9, while TITLE_GRADIENTS and NICKNAME_GRADIENTS both give 10, the
     * list size.
     */
    public int typeOrder() {
        int index = TYPE_ORDER.indexOf(this);
        return index >= 0 ? index : TYPE_ORDER.size();
    }

    /**
     * The match is exact and case-sensitive on the constant name; a null or unknown name returns
     * null, which WardrobeClient checks for.
     */
    public static WardrobeType of(String name) {
        for (WardrobeType type : values()) {
            if (type.name().equals(name)) return type;
        }
        return null;
    }
}
