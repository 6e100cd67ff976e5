// Stand-in for Cobblemon's RidingStyle: the terrain a ride behaviour is for.
package com.cobblemon.mod.common.api.riding;

public enum RidingStyle {
    LAND,
    LIQUID,
    AIR
}
