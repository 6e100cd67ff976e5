// Stand-in for the Discord Game SDK's Activity: the rich presence a game shows (type, details, state,
// assets, timestamps, party).
package de.jcm.discordgamesdk.activity;

/**
 * Plain Java fields with no close(), unlike the SDK's Activity, which is an AutoCloseable over
 * native memory.
 */
public class Activity {
    private ActivityType type = ActivityType.PLAYING;
    private String details;
    private String state;
    private final ActivityAssets assets = new ActivityAssets();
    private final ActivityTimestamps timestamps = new ActivityTimestamps();
    private final ActivityParty party = new ActivityParty();

    public ActivityType getType() {
        return type;
    }

    public void setType(ActivityType type) {
        this.type = type;
    }

    public String getDetails() {
        return details;
    }

    /**
     * Keeps text of any length, while the SDK's setter rejects text over 127 bytes.
     */
    public void setDetails(String details) {
        this.details = details;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public ActivityAssets assets() {
        return assets;
    }

    public ActivityTimestamps timestamps() {
        return timestamps;
    }

    public ActivityParty party() {
        return party;
    }

    /** One line: details | state | type | large image/text | small image/text | party | start/end seconds. */
    public String describe() {
        return details + " | " + state + " | " + type
                + " | large=" + assets.getLargeImage() + "/" + assets.getLargeText()
                + " | small=" + assets.getSmallImage() + "/" + assets.getSmallText()
                + " | party=" + party.getID() + " " + party.size().getCurrentSize() + "/" + party.size().getMaxSize()
                + " | start=" + timestamps.getStart().getEpochSecond() + " end=" + timestamps.getEnd().getEpochSecond();
    }

    @Override
    public String toString() {
        return describe();
    }
}
