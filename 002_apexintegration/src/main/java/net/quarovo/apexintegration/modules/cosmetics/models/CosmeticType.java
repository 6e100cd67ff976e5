package net.quarovo.apexintegration.modules.cosmetics.models;

/**
 * The server's cosmetic types, named as in the item's cosmeticsec:type tag. Only the first three
 * are worn, and have a Cosmetic slot in CosmeticState.
 */
public enum CosmeticType {
    HEADWEAR,
    BODYWEAR,
    HELD_ITEMS,
    BALLOONS,
    PINS,
    EMOTES,
    TITLE_GRADIENTS,
    JOIN_MESSAGES
}
