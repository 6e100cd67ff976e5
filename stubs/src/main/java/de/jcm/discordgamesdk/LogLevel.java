// Stand-in for the Discord Game SDK's LogLevel: how severe a log-hook message is.
package de.jcm.discordgamesdk;

public enum LogLevel {
    ERROR,
    WARN,
    INFO,
    VERBOSE
}
