// Stand-in for the Discord Game SDK's ActivityParty: party id and size.
package de.jcm.discordgamesdk.activity;

public class ActivityParty {
    private String id = "";
    private final ActivityPartySize size = new ActivityPartySize();

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public ActivityPartySize size() {
        return size;
    }
}
