// Stand-in for Cobblemon's Orientation: the places on the interaction wheel.
package com.cobblemon.mod.common.client.gui.interact.wheel;

public enum Orientation {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
