/*
 * Checks chat features by feeding packets through GameRun's console and calling the mod classes
 * that the chat screen mixins would call, because those mixins do not run here. r1 builds the
 * channel buttons as the screen's init would, r2 merges emoji lists and rewrites suggestions
 * through MixinUtils by reflection, and r4 attaches the emoji picker to a real chat screen. The
 * picker then fetches its catalog and state, and the test clicks its cells found by hit testing.
 * The test order is not fixed, so each test puts the joined state back when it changes it.
 */
package net.quarovo.apexintegration.modules.channels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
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
    /**
     * The shared client: the picker test sets its screen, and the button presses send through its
     * network handler.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = GameRun.start();
        // Channel, emoji and picker packets are handled only while connected.
        GameRun.console("join play.lumora.example");
    }

    @Test
    void r1ChannelPacketSelectsTheButtonAndAClickSwitchesChannel() {
        // The channel packet sets the client's current channel.
        GameRun.console("recv apexintegration:chat_channel str:party");
        assertEquals("party", NetworkState.getChannel());
        // MixinChatScreen.init: one button per channel, a press sends the channel's command.
        List<String> names = new ArrayList<>();
        List<PlainTextButtonNoShadow> buttons = new ArrayList<>();
        for (ChatChannelButton button : ChatChannelButton.currentButtons()) {
            names.add(button.name());
            // Each press sends the command that belongs to that button's channel through the
            // network handler.
            buttons.add(new PlainTextButtonNoShadow(2, 215, 43, 9, button.text(),
                    b -> client.method_1562().method_45730(button.command()), client.field_1772));
        }
        // The buttons come in this fixed order, so index 1 below is local.
        assertEquals(List.of("global", "local", "party", "guild"), names);
        GameRun.lines();
        buttons.get(1).method_25306();
        // A press sends the channel command instead of changing the channel locally.
        assertEquals("sent command channel local", GameRun.line("sent command"));
        // Leaving the network drops back to the global channel.
        GameRun.console("leave");
        assertEquals("global", NetworkState.getChannel());
        // Joins again so that whichever test runs next still finds the client connected.
        GameRun.console("join play.lumora.example");
    }

    @Test
    void r2EmojiListMergesAndSuggestionsShowTheGlyph() throws Exception {
        GameRun.console("recv apexintegration:emojis count:2 str:smile str:A str:heart str:B");
        // A second list merges into the first: smile keeps A from before and heart is overwritten
        // with C.
        GameRun.console("recv apexintegration:emojis count:1 str:heart str:C");
        assertEquals("A", ServerIntegrationMod.getEmojis().get("smile"));
        assertEquals("C", ServerIntegrationMod.getEmojis().get("heart"));
        // Suggestions that name an emoji move to the end and show its glyph; the inserted text stays the name.
        Suggestions suggestions = new SuggestionsBuilder("hi :s", 3).suggest("smile").suggest("sun").build();
        // replaceSuggestions is private and static, so it is called by reflection with a null
        // receiver.
        Method replace = MixinUtils.class.getDeclaredMethod("replaceSuggestions", Suggestions.class);
        replace.setAccessible(true);
        List<Suggestion> list = ((Suggestions) replace.invoke(null, suggestions)).getList();
        // The plain suggestion comes first and the emoji suggestion is moved after it.
        assertEquals("sun", list.get(0).getText());
        SuffixSuggestion emoji = (SuffixSuggestion) list.get(1);
        // The displayed text is the name followed by the glyph.
        assertEquals("smile A", emoji.getText());
        // The suggestion replaces from index 3, so ":s" becomes the name: "hi " + "smile" = "hi
        // smile".
        assertEquals("hi smile", emoji.apply("hi :s"));
    }

    @Test
    void r4PickerFetchesTheEmojisAndAClickInsertsOrFavouritesOne() throws Exception {
        class_408 chat = new class_408("");
        // Setting the screen runs its init, which creates the chat field read next.
        client.method_1507(chat);
        class_342 input = field(chat, "field_2382");
        // The field's width before attaching, used to show that the picker takes space from it.
        int width = input.method_25368();
        GameRun.lines();
        // MixinChatScreenPicker.attach at the end of the chat screen's init.
        EmojiPicker picker = EmojiPicker.get();
        // Attaching sends two wardrobe requests, one for the EMOJIS catalog and one for the
        // player's state.
        picker.attach(chat, input, field(chat, "field_21616"), child -> {});
        List<String> sent = GameRun.lines();
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("sent apexintegration:wardrobe_request") && l.contains("what=catalog")
                && l.contains("EMOJIS")), sent.toString());
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("sent apexintegration:wardrobe_request") && l.contains("what=state")),
                sent.toString());
        assertTrue(input.method_25368() < width, "the chat field makes room for the picker button");
        // A catalog with one category, faces, holding the two entries built from ENTRY.
        GameRun.console("recv apexintegration:wardrobe_catalog str:EMOJIS long:1 varint:0 varint:1 varint:7 count:1 str:faces "
                + "text:Faces str:\"\" bool:false bool:false bool:false bool:false count:0 count:2 "
                + ENTRY.formatted("smile", "Smile") + " " + ENTRY.formatted("frown", "Frown"));
        // The state lists smile as the only owned emoji, so frown is locked.
        GameRun.console("recv apexintegration:wardrobe_state uuid:00000000-0000-0000-0000-000000000000 str:EMOJIS count:1 str:smile "
                + "long:0 bool:false count:0 str:\"\" str:\"\" bool:false varint:1 varint:2 count:0");
        // The button beside the chat field opens the panel; a click on an owned emoji types its code.
        assertTrue(picker.mouseClicked(chat.field_22789 - 10, chat.field_22790 - 8, 0));
        // The panel is drawn once at the window's framebuffer size before cell() probes its grid.
        picker.render(new class_332(client, new BufferedImage(client.method_22683().method_4480(), client.method_22683().method_4507(),
                BufferedImage.TYPE_INT_ARGB)), 0, 0);
        double[] smile = cell(picker, "smile");
        picker.mouseClicked(smile[0], smile[1], 0);
        // The inserted code is compared without its surrounding whitespace.
        assertEquals(":smile:", input.method_1882().strip());
        // A locked one is refused.
        double[] frown = cell(picker, "frown");
        picker.mouseClicked(frown[0], frown[1], 0);
        // Clicking a locked emoji leaves the chat text unchanged.
        assertEquals(":smile:", input.method_1882().strip());
        GameRun.lines();
        // A right click (button 1) sends a FAVOURITE action for the emoji rather than inserting
        // it.
        picker.mouseClicked(smile[0], smile[1], 1);
        String favourite = GameRun.line("sent apexintegration:wardrobe_action");
        assertTrue(favourite != null && favourite.contains("FAVOURITE") && favourite.contains("smile"), favourite);
        // Sending the line (MixinChatScreenPicker at method_44056) counts the owned codes in it, saved per server.
        picker.sent("gg :smile: :frown:");
        String saved = Files.readString(GameRun.GAME_DIR.resolve("config/ggplaysintegration_emoji_picker.json"));
        // Usage is stored under the server's host; frown is not owned, so it is not counted.
        assertTrue(saved.contains("\"play.lumora.example\":{\"smile\":{\"count\":1") && !saved.contains("frown"), saved);
        picker.detach(chat);
        // Detaches and clears the screen so the picker does not stay attached for other tests.
        client.method_1507(null);
    }

    /**
     * Wire form of one catalog entry: %s is the id, the second %s is the display name, and %1$s
     * repeats the id. For example, formatted("smile", "Smile") begins "str:smile text:Smile
     * str:smile".
     */
    private static final String ENTRY = "str:%s text:%s str:%1$s str:\"\" str:faces str:\"\" text:\"\" varint:0 double:0 varint:0 long:0 "
            + "str:\"\" varint:0 item:empty str:A count:0 count:0 count:0";

    /** Where the picker's grid shows the emoji (found through its own hit test). */
    private static double[] cell(EmojiPicker picker, String id) throws ReflectiveOperationException {
        // Probes the picker's private hit test every 2 pixels across the window's scaled size, and
        // returns the first point whose item reports this id.
        Method itemAt = EmojiPicker.class.getDeclaredMethod("itemAt", double.class, double.class);
        itemAt.setAccessible(true);
        for (int y = 0; y < client.method_22683().method_4502(); y += 2) {
            for (int x = 0; x < client.method_22683().method_4486(); x += 2) {
                Object item = itemAt.invoke(picker, (double) x, (double) y);
                // The trailing comma stops an id from matching a longer id that starts with it.
                if (item != null && item.toString().contains("id=" + id + ",")) return new double[] {x, y};
            }
        }
        throw new AssertionError("no cell shows " + id);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(class_408 chat, String name) throws ReflectiveOperationException {
        // Reads a private chat screen field by reflection; the unchecked cast gives the type the
        // caller expects.
        Field field = class_408.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(chat);
    }
}
