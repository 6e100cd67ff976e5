package net.quarovo.apexintegration.models.state;

/**
 * Where the player is: on the network's main server, or back at the main menu.
 */
public enum Game {
    SERVER,
    MAIN_MENU;

    public boolean isMainServer() {
        return this == SERVER;
    }
}
