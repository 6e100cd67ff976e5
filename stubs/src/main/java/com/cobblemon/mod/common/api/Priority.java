// Stand-in for Cobblemon's Priority: the order subscribers of an event are called in (highest first).
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
