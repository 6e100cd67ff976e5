// Stand-in for Cobblemon's PoseType: the kinds of pose a model can be put in.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
