package net.quarovo.apexintegration.modules.channels;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.utils.FontUtils;

/**
 * A chat channel switcher: the channel id (as the server names it in ChatChannelPacket), the icon
 * label of its button, and the chat command, without slash, that switches to it.
 */
public record ChatChannelButton(String name, class_2561 text, String command) {

    private static final ChatChannelButton GLOBAL = of("global", FontUtils.CHAT_CHANNEL_GLOBAL);
    private static final ChatChannelButton LOCAL = of("local", FontUtils.CHAT_CHANNEL_LOCAL);
    private static final ChatChannelButton PARTY = of("party", FontUtils.CHAT_CHANNEL_PARTY);
    private static final ChatChannelButton GUILD = of("guild", FontUtils.CHAT_CHANNEL_GUILD);

    private static ChatChannelButton of(String name, class_2561 icon) {
        return new ChatChannelButton(name, icon, "channel " + name);
    }

    /**
     * The channels the player can switch to now, left to right. Party and guild chat show only
     * while the player is in a party or guild.
     */
    public static Iterable<ChatChannelButton> currentButtons() {
        List<ChatChannelButton> buttons = new ArrayList<>();
        buttons.add(GLOBAL);
        buttons.add(LOCAL);
        if (NetworkState.inParty()) buttons.add(PARTY);
        if (NetworkState.inGuild()) buttons.add(GUILD);
        return buttons;
    }
}
