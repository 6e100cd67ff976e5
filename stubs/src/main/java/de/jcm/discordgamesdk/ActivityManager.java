// Stand-in for the Discord Game SDK's ActivityManager: instead of telling Discord, it prints the
// activity it is given through Core.output.
package de.jcm.discordgamesdk;

import java.util.function.Consumer;

import de.jcm.discordgamesdk.activity.Activity;

public class ActivityManager {
    private final Core core;

    ActivityManager(Core core) {
        this.core = core;
    }

    public void updateActivity(Activity activity, Consumer<Result> callback) {
        core.checkOpen();
        Core.output.accept("discord activity " + activity.describe());
        callback.accept(Result.OK);
    }
}
