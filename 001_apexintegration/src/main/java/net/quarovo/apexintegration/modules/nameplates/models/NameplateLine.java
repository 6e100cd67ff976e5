package net.quarovo.apexintegration.modules.nameplates.models;

import net.minecraft.class_2561;

/**
 * One line of a nameplate. A height of 0 or less means the default line height; hideBackground
 * draws the text without the dark tag background.
 */
public record NameplateLine(class_2561 text, int height, boolean hideBackground) {
}
