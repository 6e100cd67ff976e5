/*
 * Keeps the client's view of the network session in static fields shared by the whole client:
 * current game, modifier, map, sub type, chat channel and party and guild membership. The plain
 * setters overwrite values with no checks or events; only setGame also notifies NetworkEvents
 * listeners. isOnline reads none of these fields and looks at the connected server instead.
 */
package net.quarovo.apexintegration.models.state;

import net.minecraft.class_310;
import net.minecraft.class_642;
import net.quarovo.apexintegration.models.NetworkEvents;
import net.quarovo.apexintegration.utils.ChatUtils;
import net.quarovo.apexintegration.utils.Utils;

public class NetworkState {
    public static final String DEFAULT_CHANNEL = "global";

    private static Game game = Game.SERVER;
    private static String modifier = "INACTIVE";
    private static String map = "UNKNOWN";
    private static String subType = "";
    private static String channel = DEFAULT_CHANNEL;
    /**
     * Both membership flags start true and stay so until setInParty or setInGuild is called.
     */
    private static boolean inGuild = true;
    private static boolean inParty = true;


    public static String getModifier() {
        return NetworkState.modifier;
    }
    public static void setModifier(String modifier) {
        NetworkState.modifier = modifier;
    }

    public static Game getGame() {
        return NetworkState.game;
    }
    public static void setGame(Game game) {
        if(NetworkState.game != game) {
            ChatUtils.debug("NetworkState - Changed game to: " + game);

            // GAME_CHANGE fires before the field is assigned, so a listener calling getGame() here
            // still sees the previous game.
            NetworkEvents.GAME_CHANGE.invoker().onGameChange(game);
        }

        NetworkState.game = game;
        // GAME_UPDATE fires on every call, even with no change; with the default SERVER,
        // setGame(Game.SERVER) fires only this event.
        NetworkEvents.GAME_UPDATE.invoker().onGameUpdate(game);
    }

    public static void setMap(String map) {
        NetworkState.map = map;
    }
    public static String getMap() {
        return NetworkState.map;
    }

    public static String getSubType() {
        return NetworkState.subType;
    }
    public static void setSubType(String subType) {
        NetworkState.subType = subType;
    }

    public static String getChannel() {
        return NetworkState.channel;
    }
    public static void setChannel(String channel) {
        NetworkState.channel = channel;
    }

    public static boolean inParty() {
        return NetworkState.inParty;
    }
    public static void setInParty(boolean inParty) {
        NetworkState.inParty = inParty;
    }

    public static boolean inGuild() {
        return NetworkState.inGuild;
    }
    public static void setInGuild(boolean inGuild) {
        NetworkState.inGuild = inGuild;
    }

    
    public static boolean isOnline() {
        class_642 currentServer = class_310.method_1551().method_1558();
        // A null server entry counts as offline; otherwise the entry's address decides.
        if(currentServer == null)
            return false;

        return Utils.isNetworkAddress(currentServer.field_3761);
    }
}
