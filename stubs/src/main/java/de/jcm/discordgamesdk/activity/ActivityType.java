// Stand-in for the Discord Game SDK's ActivityType: what kind of activity is shown.
package de.jcm.discordgamesdk.activity;

public enum ActivityType {
    PLAYING,
    STREAMING,
    LISTENING,
    WATCHING,
    CUSTOM,
    COMPETING
}
