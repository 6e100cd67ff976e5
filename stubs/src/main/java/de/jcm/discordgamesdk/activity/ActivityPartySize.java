// Stand-in for the Discord Game SDK's ActivityPartySize: current and maximum party size.
package de.jcm.discordgamesdk.activity;

public class ActivityPartySize {
    private int currentSize;
    private int maxSize;

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }
}
