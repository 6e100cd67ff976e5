// Stand-in for Cobblemon's ProfileTransformType: which profile transform a GUI model preview uses.
package com.cobblemon.mod.common.client.gui;

public enum ProfileTransformType {
    PROFILE
}
