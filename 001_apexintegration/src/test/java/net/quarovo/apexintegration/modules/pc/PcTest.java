/*
 * Exercises the PC search, mass move, IV panel and summary shortcut modules on a real PCGUI,
 * backed by one party and a three-box PC that start fills. Pc subclasses PCGUI so that its init
 * swaps in Storage, a StorageWidget that exposes its private slot lists through
 * StorageWidgetAccessor. Pc's init then calls each module's init hook. open() builds a Pc and
 * hands it to the client. read and write reach private Cobblemon fields by name and turn any
 * reflection failure into an AssertionError. All tests share the static store and party, so the
 * positions set in start are what every assertion counts on.
 */
package net.quarovo.apexintegration.modules.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.storage.party.PartyPosition;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pc.BoxStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.FilterWidget;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.PCGUIConfiguration;
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.client.gui.summary.Summary;
import com.cobblemon.mod.common.client.storage.ClientPC;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.quarovo.apexintegration.GameRun;
import net.quarovo.apexintegration.mixins.features.pc.StorageWidgetAccessor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Jobs U1-U4: what PCGUIMixin hands on to (search, mass move, IV panel, summary shortcut). The stand-in applies no
 * mixins, so the PC here is the game's PC as the mixins change it: its storage carries the slot accessor and its init
 * ends with the mixin's calls.
 */
class PcTest {
    /**
     * Shared client that opens every screen and supplies window size and mouse position.
     */
    private static class_310 client;
    /**
     * Three-box PC created once; tests read, preview and move the same Pokémon objects.
     */
    private static ClientPC store;
    /**
     * Party of six; u4 places a Pokémon in it briefly and then clears that slot.
     */
    private static ClientParty party;

    @BeforeAll
    static void start() {
        // Species files go into the game folder before start, so PokemonSpecies can resolve both
        // names. Their egg groups are what the search filters test.
        client = GameRun.start(dir -> {
            Files.createDirectories(dir.resolve("cobblemon/species"));
            Files.writeString(dir.resolve("cobblemon/species/bulbasaur.json"), "{\"name\":\"Bulbasaur\",\"nationalPokedexNumber\":1,"
                    + "\"primaryType\":\"grass\",\"eggGroups\":[\"monster\",\"grass\"]}");
            Files.writeString(dir.resolve("cobblemon/species/dratini.json"), "{\"name\":\"Dratini\",\"nationalPokedexNumber\":147,"
                    + "\"primaryType\":\"dragon\",\"eggGroups\":[\"water_1\",\"dragon\"]}");
        });
        GameRun.console("join play.lumora.example");
        party = CobblemonClient.INSTANCE.getStorage().createParty(true, UUID.randomUUID(), 6);
        // Three boxes, matching the box indexes 0 to 2 that the tests open.
        store = CobblemonClient.INSTANCE.getStorage().createPC(UUID.randomUUID(), 3);
        // Layout the assertions trace: box 0 slot 3 holds bulbasaur (monster, grass), box 1 slot 0
        // dratini (water_1, dragon), and box 1 slot 1 a second bulbasaur.
        store.set(new PCPosition(0, 3), pokemon("bulbasaur"));
        store.set(new PCPosition(1, 0), pokemon("dratini"));
        store.set(new PCPosition(1, 1), pokemon("bulbasaur"));
    }

    private static Pokemon pokemon(String species) {
        // Each call makes a new Pokemon, so the two bulbasaurs are distinct objects, which
        // assertSame in u1 depends on.
        return new Pokemon(PokemonSpecies.getByIdentifier(class_2960.method_60655("cobblemon", species)));
    }

    /** StorageWidget with StorageWidgetAccessor applied. */
    static final class Storage extends StorageWidget implements StorageWidgetAccessor {
        /**
         * Keeps the position and current box of the widget PCGUI built, and takes the pc and party
         * from the gui.
         */
        Storage(StorageWidget from, PCGUI gui) {
            super(from.method_46426(), from.method_46427(), gui, gui.getPc(), gui.getParty());
            setBox(from.getBox());
        }

        @Override
        public ArrayList<BoxStorageSlot> apexintegration$getBoxSlots() {
            // The returned list is the field's own object, not a copy, so slots read later reflect
            // the widget's current state.
            return read("boxSlots");
        }

        @Override
        public ArrayList<PartyStorageSlot> apexintegration$getPartySlots() {
            return read("partySlots");
        }

        @SuppressWarnings("unchecked")
        private <T> T read(String name) {
            // Unchecked cast to whatever the caller's return type asks for. A wrong field name
            // fails as an AssertionError, and a wrong type fails with a ClassCastException at the
            // call site.
            return (T) PcTest.read(StorageWidget.class, this, name);
        }
    }

    /** PCGUI as PCGUIMixin leaves it: its init ends with the modules' own init calls. */
    static final class Pc extends PCGUI {
        Pc(int box) {
            // Built on the shared store and party, opening on the given box.
            super(store, party, new PCGUIConfiguration(), box, Set.of(), true);
        }

        @Override
        protected void method_25426() {
            // super's init must run first: it creates the storage and filter widgets that the
            // lines below replace and read.
            super.method_25426();
            StorageWidget old = getStorage();
            Storage storage = new Storage(old, this);
            // Overwrites the private field so getStorage() returns the Storage widget, which
            // slot() casts to.
            write(PCGUI.class, this, "storage", storage);
            method_37066(old);
            method_37063(storage);
            // The module hooks run after the swap, so each one sees Storage. Search and summary
            // both receive the same filter widget.
            PcIvPanel.onInit();
            PcMassMove.onInit(this);
            PcSearch.attach(this, filter(this));
            PcSummaryShortcut.onInit(this, filter(this));
        }
    }

    static FilterWidget filter(PCGUI pc) {
        // The filter text field is private to PCGUI and read by name.
        return (FilterWidget) read(PCGUI.class, pc, "filterWidget");
    }

    static Object read(Class<?> type, Object owner, String name) {
        try {
            // getDeclaredField looks only at the given class, so type must be the class that
            // declares the field, such as PCGUI, not the subclass Pc.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test at once instead of returning null.
            throw new AssertionError(e);
        }
    }

    static void write(Class<?> type, Object owner, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Same lookup as read; the value is stored into the owner's field.
            field.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Pc open(int box) {
        Pc pc = new Pc(box);
        // Handing the Pc to client.method_1507 is what runs its init, and slot() and filter() rely
        // on that having happened.
        client.method_1507(pc);
        return pc;
    }

    private static BoxStorageSlot slot(PCGUI pc, int index) {
        // Works only on a screen opened through open(), because the cast needs Pc's init to have
        // installed Storage.
        return ((Storage) pc.getStorage()).apexintegration$getBoxSlots().get(index);
    }

    private static void search(Pc pc, String text) {
        // refresh is called right after the text is set, so the pages and positions read next
        // reflect the new text.
        filter(pc).method_1852(text);
        PcSearch.refresh(pc);
    }

    @Test
    void u1SearchPagesTheMatchesOfAllBoxesAndClearingReturnsToTheBox() {
        // Opened on box 2, which is empty, so any match shown must come from another box.
        Pc pc = open(2);
        search(pc, "bulbasaur");
        StorageWidget storage = pc.getStorage();
        assertEquals(0, storage.getBox());
        assertEquals("Page 1 of 1", PcSearch.label(storage, null).getString());
        // Both bulbasaurs fill the first result slots in box-then-slot order: slot 0 maps to 0/3,
        // slot 1 to 1/1, and slot 2 to nothing.
        assertEquals(new PCPosition(0, 3), PcSearch.position(storage, new PCPosition(0, 0)));
        assertEquals(new PCPosition(1, 1), PcSearch.position(storage, new PCPosition(0, 1)));
        assertNull(PcSearch.position(storage, new PCPosition(0, 2)));
        // pokemon() returns the very object held in the store.
        assertSame(store.get(new PCPosition(1, 1)), PcSearch.pokemon(new PCPosition(0, 1)));
        search(pc, "egg_group=dragon");
        assertEquals(new PCPosition(1, 0), PcSearch.position(storage, new PCPosition(0, 0)));
        assertNull(PcSearch.position(storage, new PCPosition(0, 1)));
        // '!' drops dratini and both bulbasaurs are in grass, so the first result is still 0/3.
        search(pc, "!egg_group=dragon egg_group=grass");
        assertEquals(new PCPosition(0, 3), PcSearch.position(storage, new PCPosition(0, 0)));
        // A group that does not exist matches nothing.
        search(pc, "egg_group=pebble");
        assertEquals("No matches", PcSearch.label(storage, null).getString());
        // While the search shows no matches, PcSearch.box still reports box 2, and clearing the
        // text returns the storage there.
        assertEquals(2, PcSearch.box(pc));
        search(pc, "");
        assertEquals(2, storage.getBox());
        // Tab completes the word under the caret: egg groups after "egg_group=", species by name.
        FilterWidget bar = filter(pc);
        bar.method_25365(true);
        bar.method_1852("!egg_group=dra");
        assertTrue(PcSearch.keyPressed(pc, GLFW.GLFW_KEY_TAB));
        assertEquals("!egg_group=dragon", bar.method_1882());
        bar.method_1852("bulb");
        assertTrue(PcSearch.keyPressed(pc, GLFW.GLFW_KEY_TAB));
        assertEquals("bulbasaur", bar.method_1882());
        bar.method_1852("zzz");
        // No egg group or species starts with 'zzz', so Tab is not consumed and keyPressed returns
        // false.
        assertTrue(!PcSearch.keyPressed(pc, GLFW.GLFW_KEY_TAB));
        bar.method_1852("");
    }

    @Test
    void u2MarkedGroupMovesKeepingItsLayoutButNotOntoOccupiedSlots() {
        // Box 1 holds dratini in slot 0 and bulbasaur in slot 1.
        Pc pc = open(1);
        // Drains the printed lines so the checks below see only the sends from this test.
        GameRun.lines();
        class_3675.setKeyPressed(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        // Holding left control while clicking marks a slot. The +2 offset lands the click just
        // inside the slot's corner.
        assertTrue(PcMassMove.mouseClicked(pc, slot(pc, 0).method_46426() + 2, slot(pc, 0).method_46427() + 2, 0));
        assertTrue(PcMassMove.mouseClicked(pc, slot(pc, 1).method_46426() + 2, slot(pc, 1).method_46427() + 2, 0));
        class_3675.setKeyPressed(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        // A plain click on a marked slot picks up the whole group.
        PcMassMove.mouseClicked(pc, slot(pc, 0).method_46426() + 2, slot(pc, 0).method_46427() + 2, 0);
        // Dropping the pair with its first on slot 5 would overflow the row: nothing is sent.
        PcMassMove.mouseClicked(pc, slot(pc, 5).method_46426() + 2, slot(pc, 5).method_46427() + 2, 0);
        assertTrue(GameRun.lines().stream().noneMatch(l -> l.startsWith("sent cobblemon:move_pc_pokemon")));
        // Slot 13 has room for both, so two move packets go out and the pair keeps its offset: 0
        // to 13 and 1 to 14.
        PcMassMove.mouseClicked(pc, slot(pc, 13).method_46426() + 2, slot(pc, 13).method_46427() + 2, 0);
        List<String> moves = GameRun.lines().stream().filter(l -> l.startsWith("sent cobblemon:move_pc_pokemon")).toList();
        assertEquals(2, moves.size(), moves.toString());
        assertTrue(moves.get(0).contains("oldPosition=PCPosition(box=1, slot=0), newPosition=PCPosition(box=1, slot=13)"), moves.get(0));
        assertTrue(moves.get(1).contains("oldPosition=PCPosition(box=1, slot=1), newPosition=PCPosition(box=1, slot=14)"), moves.get(1));
        // Marking must start on a Pokémon.
        class_3675.setKeyPressed(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        PcMassMove.mouseClicked(pc, slot(pc, 20).method_46426() + 2, slot(pc, 20).method_46427() + 2, 0);
        class_3675.setKeyPressed(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        // Slot 20 is empty, so the control-click marks nothing and the plain click that follows is
        // not handled.
        assertTrue(!PcMassMove.mouseClicked(pc, slot(pc, 20).method_46426() + 2, slot(pc, 20).method_46427() + 2, 0));
    }

    @Test
    void u3IvPanelShowsForThePreviewedPokemonUnlessTheSearchHidesIt() {
        Pc pc = open(1);
        Pokemon dratini = store.get(new PCPosition(1, 0));
        // The IV is set before the preview, so the panel has this Pokémon's values when it draws.
        dratini.getIvs().set(Stats.HP, 31);
        // Pixel with nothing previewed, kept as the baseline.
        int blank = panelPixel(pc);
        pc.setPreviewPokemon(dratini, false);
        assertEquals(0xFF676767, panelPixel(pc));
        pc.setSearch(com.cobblemon.mod.common.api.storage.pc.search.Search.Companion.of("bulbasaur"));
        // The bulbasaur search hides the previewed dratini, so the panel is not drawn and the
        // pixel equals the baseline.
        assertEquals(blank, panelPixel(pc));
        assertNotEquals(0xFF676767, blank);
    }

    /** A pixel inside the panel after PcIvPanel.render. */
    private static int panelPixel(PCGUI pc) {
        // The image is sized from client.method_22683(), so GUI coordinates are multiplied by
        // scale before sampling.
        BufferedImage image = new BufferedImage(client.method_22683().method_4480(), client.method_22683().method_4507(),
                BufferedImage.TYPE_INT_ARGB);
        class_332 graphics = new class_332(client, image);
        PcIvPanel.render(pc, graphics);
        graphics.dispose();
        // Integer ratio of image width to screen width; for example, a 1280-wide image over a
        // 640-wide screen gives 2.
        int scale = image.getWidth() / pc.field_22789;
        // On a 640x360 screen this gives x = (640 - 349) / 2 - 60 + 3 = 145 - 57 = 88 and y = (360
        // - 205) / 2 + 31 + 3 = 77 + 34 = 111, using integer division.
        int x = (pc.field_22789 - 349) / 2 - 60 + 3, y = (pc.field_22790 - 205) / 2 + 31 + 3;
        return image.getRGB(x * scale, y * scale);
    }

    @Test
    void u4SummaryOfTheHoveredPokemonReturnsToThePcWithItsSearch() {
        // Box 0 shows the first bulbasaur in slot 3.
        Pc pc = open(0);
        filter(pc).method_1852("bulbasaur");
        BoxStorageSlot first = slot(pc, 3);
        // Ratio between the two window sizes from client.method_22683(); it turns GUI coordinates
        // into the mouse position that the hover check reads.
        double scale = (double) client.method_22683().method_4480() / client.method_22683().method_4486();
        client.field_1729.setPosition((first.method_46426() + 3) * scale, (first.method_46427() + 3) * scale);
        // Returns true and replaces the PC with a Summary for the hovered Pokémon.
        assertTrue(PcSummaryShortcut.openHovered(pc, "bulbasaur"));
        Summary summary = assertInstanceOf(Summary.class, client.field_1755);
        // SummaryMarkingsPartyMixin / SummaryNicknamePartyMixin: a PC Pokémon is not in the party.
        Pokemon shown = store.get(new PCPosition(0, 3));
        assertTrue(!PcSummaryShortcut.isInClientParty(shown));
        // The Pokémon sits in party slot 2 only for this check, and the next line clears it so the
        // party is as start left it.
        party.set(new PartyPosition(2), shown);
        assertTrue(PcSummaryShortcut.isInClientParty(shown));
        party.set(new PartyPosition(2), null);
        // SummaryReturnMixin: closing the Summary reopens the PC on its real box with the search text.
        PCGUI back = assertInstanceOf(PCGUI.class, PcSummaryShortcut.intercept(summary, null));
        assertNull(PcSummaryShortcut.intercept(summary, null));
        client.method_1507(back);
        // onInit is called by hand on the returned screen, after which its filter holds the old
        // search text and its storage shows box 0.
        PcSummaryShortcut.onInit(back, filter(back));
        assertEquals("bulbasaur", filter(back).method_1882());
        assertEquals(0, back.getStorage().getBox());
        // Nothing is hovered: no Summary.
        client.field_1729.setPosition(0, 0);
        // With the mouse at 0,0 nothing is hovered, so openHovered returns false and opens no
        // Summary.
        assertTrue(!PcSummaryShortcut.openHovered(open(0), ""));
    }
}
