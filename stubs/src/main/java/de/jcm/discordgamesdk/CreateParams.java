// Stand-in for the Discord Game SDK's CreateParams: application id and flags for creating a Core.
package de.jcm.discordgamesdk;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class CreateParams {
    public enum Flags {
        DEFAULT,
        NO_REQUIRE_DISCORD
    }

    private long clientID;
    private final Set<Flags> flags = EnumSet.of(Flags.DEFAULT);

    public void setClientID(long clientID) {
        this.clientID = clientID;
    }

    public void setFlags(Flags... flags) {
        this.flags.clear();
        this.flags.addAll(List.of(flags));
    }
}
