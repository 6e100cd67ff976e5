// Stand-in for Minecraft's PlayerListEntry (intermediary class_640): one player in the server's tab list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private class_2561 displayName;
    private int latency;

    public class_640(GameProfile profile, boolean secureChatEnforced) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    /** The skin as the client's skin provider resolves it for this profile. */
    public class_8685 method_52810() {
        return class_310.method_1551().method_1582().method_52862(profile);
    }
}
