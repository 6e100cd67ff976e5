// Stand-in for the Discord Game SDK's Result: the outcome reported to SDK callbacks.
package de.jcm.discordgamesdk;

public enum Result {
    OK,
    NOT_RUNNING,
    INTERNAL_ERROR
}
