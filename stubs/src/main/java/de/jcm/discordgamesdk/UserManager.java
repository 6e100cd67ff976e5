// Stand-in for the Discord Game SDK's UserManager.
package de.jcm.discordgamesdk;

import de.jcm.discordgamesdk.user.DiscordUser;

public class UserManager {
    private final Core core;

    UserManager(Core core) {
        this.core = core;
    }

    /** The signed-in user; the stand-in knows no account, so an empty user. */
    public DiscordUser getCurrentUser() {
        core.checkOpen();
        return new DiscordUser();
    }
}
