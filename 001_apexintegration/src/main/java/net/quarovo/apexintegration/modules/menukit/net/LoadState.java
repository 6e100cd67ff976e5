/*
 * Lifecycle of a keyed request in MenuNet: not started, in flight, answered or failed.
 */
package net.quarovo.apexintegration.modules.menukit.net;

public enum LoadState {
    IDLE,
    LOADING,
    READY,
    FAILED
}
