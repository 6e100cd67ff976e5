// Stand-in for the Discord Game SDK's ActivityTimestamps: start and end of the activity (epoch 0 when
// unset, as the SDK's zeroed struct reads).
package de.jcm.discordgamesdk.activity;

import java.time.Instant;

public class ActivityTimestamps {
    private Instant start = Instant.ofEpochSecond(0);
    private Instant end = Instant.ofEpochSecond(0);

    public Instant getStart() {
        return start;
    }

    public void setStart(Instant start) {
        this.start = start;
    }

    public Instant getEnd() {
        return end;
    }

    public void setEnd(Instant end) {
        this.end = end;
    }
}
