// Stand-in for the Discord Game SDK's ActivityAssets: image keys and their hover texts.
package de.jcm.discordgamesdk.activity;

public class ActivityAssets {
    private String largeImage;
    private String largeText;
    private String smallImage;
    private String smallText;

    public String getLargeImage() {
        return largeImage;
    }

    /**
     * These setters check no length, while the SDK's reject strings over 127 bytes with
     * IllegalArgumentException.
     */
    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

    public String getLargeText() {
        return largeText;
    }

    public void setLargeText(String largeText) {
        this.largeText = largeText;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getSmallText() {
        return smallText;
    }

    public void setSmallText(String smallText) {
        this.smallText = smallText;
    }
}
