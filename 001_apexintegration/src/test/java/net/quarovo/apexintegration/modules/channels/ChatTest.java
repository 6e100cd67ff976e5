package net.quarovo.apexintegration.modules.channels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.models.SuffixSuggestion;
import net.quarovo.apexintegration.models.state.NetworkState;
import net.quarovo.apexintegration.modules.emojipicker.EmojiPicker;
import net.quarovo.apexintegration.utils.MixinUtils;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs R1 (chat channels), R2 (server emojis and their suggestions) and R4 (emoji picker). The chat screen mixins
 * are not applied by the stand-in: the tests do what they do with the mod's own classes they hand on to.
 */
class ChatTest {
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start();
        GameRun.console("join play.lumora.example");
    }

    @Test
    void r1ChannelPacketSelectsTheButtonAndAClickSwitchesChannel() {
        GameRun.console("recv apexintegration:chat_channel str:party");
        assertEquals("party", NetworkState.getChannel());
        // MixinChatScreen.init: one button per channel, a press sends the channel's command.
        List<String> names = new ArrayList<>();
        List<PlainTextButtonNoShadow> buttons = new ArrayList<>();
        for (ChatChannelButton button : ChatChannelButton.currentButtons()) {
            names.add(button.name());
            buttons.add(new PlainTextButtonNoShadow(2, 215, 43, 9, button.text(),
                    b -> client.method_1562().method_45730(button.command()), client.field_1772));
        }
        assertEquals(List.of("global", "local", "party", "guild"), names);
        GameRun.lines();
        buttons.get(1).method_25306();
        assertEquals("sent command channel local", GameRun.line("sent command"));
        // Leaving the network drops back to the global channel.
        GameRun.console("leave");
        assertEquals("global", NetworkState.getChannel());
        GameRun.console("join play.lumora.example");
    }

    @Test
    void r2EmojiListMergesAndSuggestionsShowTheGlyph() throws Exception {
        GameRun.console("recv apexintegration:emojis count:2 str:smile str:A str:heart str:B");
        GameRun.console("recv apexintegration:emojis count:1 str:heart str:C");
        assertEquals("A", ServerIntegrationMod.getEmojis().get("smile"));
        assertEquals("C", ServerIntegrationMod.getEmojis().get("heart"));
        // Suggestions that name an emoji move to the end and show its glyph; the inserted text stays the name.
        Suggestions suggestions = new SuggestionsBuilder("hi :s", 3).suggest("smile").suggest("sun").build();
        Method replace = MixinUtils.class.getDeclaredMethod("replaceSuggestions", Suggestions.class);
        replace.setAccessible(true);
        List<Suggestion> list = ((Suggestions) replace.invoke(null, suggestions)).getList();
        assertEquals("sun", list.get(0).getText());
        SuffixSuggestion emoji = (SuffixSuggestion) list.get(1);
        assertEquals("smile A", emoji.getText());
        assertEquals("hi smile", emoji.apply("hi :s"));
    }

    @Test
    void r4PickerAsksForTheEmojiCatalogueWhenChatOpens() throws Exception {
        class_408 chat = new class_408("");
        client.method_1507(chat);
        class_342 input = field(chat, "field_2382");
        int width = input.method_25368();
        GameRun.lines();
        // MixinChatScreenPicker.attach at the end of the chat screen's init.
        EmojiPicker.get().attach(chat, input, field(chat, "field_21616"), child -> {});
        List<String> sent = GameRun.lines();
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("sent apexintegration:wardrobe_request") && l.contains("what=catalog")
                && l.contains("EMOJIS")), sent.toString());
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("sent apexintegration:wardrobe_request") && l.contains("what=state")),
                sent.toString());
        assertTrue(input.method_25368() < width, "the chat field makes room for the picker button");
        EmojiPicker.get().detach(chat);
        client.method_1507(null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(class_408 chat, String name) throws ReflectiveOperationException {
        Field field = class_408.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(chat);
    }
}
