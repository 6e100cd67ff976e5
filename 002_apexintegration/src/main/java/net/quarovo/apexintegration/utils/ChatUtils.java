package net.quarovo.apexintegration.utils;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5251;
import net.minecraft.class_746;
import net.quarovo.apexintegration.FlavorConfig;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.options.UserOptions;

/**
 * Client-side chat messages. They are shown only to the local player and never sent to the
 * server.
 */
public class ChatUtils {
    /**
     * FlavorConfig.CHAT_PREFIX with its '&' colour codes turned into section-sign codes.
     */
    private static final String PREFIX = FlavorConfig.CHAT_PREFIX.replace('&', '\u00A7');

    /**
     * Logged and shown in chat, but only while debug mode is on.
     */
    public static void debug(String message) {
        if (!UserOptions.getMisc().isDebugMode()) return;
        ServerIntegrationMod.getLogger().info(FlavorConfig.LOG_PREFIX + "{}", message);
        sendWithPrefix(class_2561.method_43470(message));
    }

    /**
     * Shows the message in the local player's chat after the mod's prefix. Nothing is shown while
     * there is no player.
     */
    public static void sendWithPrefix(class_2561 message) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) return;
        player.method_7353(class_2561.method_43470(PREFIX + " ").method_10852(message), false);
    }

    /**
     * "#8B93AF" (the '#' is optional) as a text colour.
     */
    public static class_5251 parseColor(String hex) {
        String digits = hex.startsWith("#") ? hex.substring(1) : hex;
        return class_5251.method_27717(Integer.parseInt(digits, 16));
    }
}
