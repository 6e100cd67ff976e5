package net.quarovo.apexintegration.models;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.quarovo.apexintegration.models.state.Game;

/**
 * Events for joining and leaving the network and for game changes. Listeners run in registration
 * order on the thread that fires the event.
 */
public class NetworkEvents {

    public static final Event<ConnectionCallback> JOIN_NETWORK = EventFactory.createArrayBacked(ConnectionCallback.class,
            listeners -> () -> {
                for (ConnectionCallback listener : listeners) {
                    listener.onEvent();
                }
            });

    public static final Event<ConnectionCallback> QUIT_NETWORK = EventFactory.createArrayBacked(ConnectionCallback.class,
            listeners -> () -> {
                for (ConnectionCallback listener : listeners) {
                    listener.onEvent();
                }
            });

    /**
     * Fires only when the game changes, before NetworkState stores the new one.
     */
    public static final Event<GameChangeCallback> GAME_CHANGE = EventFactory.createArrayBacked(GameChangeCallback.class,
            listeners -> game -> {
                for (GameChangeCallback listener : listeners) {
                    listener.onGameChange(game);
                }
            });

    /**
     * Fires on every NetworkState.setGame, after the game is stored.
     */
    public static final Event<GameUpdateCallback> GAME_UPDATE = EventFactory.createArrayBacked(GameUpdateCallback.class,
            listeners -> game -> {
                for (GameUpdateCallback listener : listeners) {
                    listener.onGameUpdate(game);
                }
            });

    public interface ConnectionCallback {
        void onEvent();
    }

    public interface GameChangeCallback {
        void onGameChange(Game game);
    }

    public interface GameUpdateCallback {
        void onGameUpdate(Game game);
    }
}
