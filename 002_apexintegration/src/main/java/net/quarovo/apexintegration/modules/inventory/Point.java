package net.quarovo.apexintegration.modules.inventory;

/**
 * A screen position in GUI pixels.
 */
public record Point(int x, int y) {
}
