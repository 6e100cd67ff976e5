// Stand-in for Cobblemon's SchedulingTracker: where a model state's scheduled tasks would be kept. The stand-in's
// models schedule nothing, so it holds no tasks.
package com.cobblemon.mod.common.api.scheduling;

public class SchedulingTracker {
}
