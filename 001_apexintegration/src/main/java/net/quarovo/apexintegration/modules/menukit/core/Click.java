package net.quarovo.apexintegration.modules.menukit.core;

/**
 * A mouse click: its position, the button, and the modifier keys held.
 */
public record Click(double x, double y, int button, boolean shift, boolean ctrl, boolean alt) {}
