package net.quarovo.apexintegration.modules.pc;

import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.storage.pc.PCPosition;
import com.cobblemon.mod.common.api.storage.pc.search.Search;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.gui.pasture.PasturePCGUIConfiguration;
import com.cobblemon.mod.common.client.gui.pc.BoxNameWidget;
import com.cobblemon.mod.common.client.gui.pc.FilterWidget;
import com.cobblemon.mod.common.client.gui.pc.IconButton;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.gui.pc.PartyStorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageSlot;
import com.cobblemon.mod.common.client.gui.pc.StorageWidget;
import com.cobblemon.mod.common.client.storage.ClientBox;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.properties.PropertiesCompletionProvider;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.mixins.features.pc.StorageWidgetAccessor;

/**
 * The PC search. [attach] binds the PC GUI and its search bar; from then on any non-blank query turns the box pages
 * into a view of just the matching Pokémon. Matching is done by [Search], plus egg-group clauses it can't express, and
 * the bar gets its own tab completion. The result set sits on top of the PC's real boxes and never touches storage.
 */
@Environment(EnvType.CLIENT)
public final class PcSearch {
    private PcSearch() {}

    /** One matching Pokémon; [id] pins which Pokémon this was, so a storage change under the PC can't make a click
     * act on the wrong one. */
    private record Result(PCPosition position, UUID id) {}

    /** Each egg-group clause: the groups named after the '=', inverted by a leading '!'. [valid] goes false if any
     * named group isn't a real one, in which case the clause matches nothing. */
    private record EggGroupFilter(Set<EggGroup> groups, boolean inverted, boolean valid) {}

    /**
     * The bar text with the completed word swapped in and the caret set after it; [shown] is the word alone, leading
     * '!' included, for the popup rows, and [typed] is how many of its characters the player typed.
     */
    private record Completion(String text, int cursor, String shown, int typed) {}

    /**
     * Slots per box page: results are paged 30 to a page, and the scan reads 30 cells per box, so
     * a result page lines up with a box's grid.
     */
    private static final int PAGE = 30;
    /** The completion popup's shown rows, and the row height it paints at. */
    private static final int SHOWN_COMPLETIONS = 7;
    private static final int ROW = 11;
    private static final int LIST_FILL = 0xF0062F57;
    private static final int LIST_RIM = 0xFF1B83D2;
    private static final int ROW_SELECTED = 0xFF0F78CC;
    private static final int CYAN = 0xFF3CCDFC;
    private static final int TEXT = 0xFFF2FFFF;
    /** Plain search words offered besides property keys and species. */
    private static final List<String> WORDS = List.of("holding", "fainted", "legendary", "mythical", "ultrabeast");

    /** Whether our tab completion runs: it stays off when more_cobblemon_tweaks is loaded. */
    private static final boolean COMPLETES = !FabricLoader.getInstance().isModLoaded("more_cobblemon_tweaks");

    private static PCGUI pc;
    private static FilterWidget filter;

    private static String query = "";
    private static boolean active;
    private static int returnBox;
    private static Search matcher = Search.Companion.getDEFAULT();
    private static List<EggGroupFilter> eggGroups = List.of();
    private static List<Result> results = List.of();
    /** The PC's tick count the result set was last scanned at, so a live search rescans at most once a tick. */
    private static int scannedAt;

    /** The last tab's cycle through the token under the caret, so pressing Tab again steps to the next candidate. */
    private static List<Completion> cycle = List.of();
    private static int picked;
    /** The exact bar text the last Tab set. While the bar still holds it, Tab cycles; any other edit makes the next
     * Tab rebuild. */
    private static String pickedText;
    /** The candidate set the popup paints, rebuilt only when the bar text or caret moves. */
    private static String previewText;
    private static int previewCursor;
    private static List<Completion> preview = List.of();

    /** A PC came on screen. When it's one a search may open on (not a pasture or select-override GUI), the search bar
     * is taken over from here on. */
    public static void attach(final PCGUI screen, final FilterWidget bar) {
        pc = screen;
        // Cleared on every attach, so a search from an earlier screen never carries over, even
        // onto a GUI that won't take the bar over.
        filter = null;
        query = "";
        active = false;
        results = List.of();
        pickedText = null;
        // Pasture and select-override PCs keep their own bar; filter stays null, and refresh,
        // keyPressed and render all do nothing for them.
        final var bare = !(screen.getConfiguration() instanceof PasturePCGUIConfiguration)
            && screen.getConfiguration().getSelectOverride() == null;
        if (!bare) return;

        filter = bar;
        bar.method_1880(100);
    }

    private static int pages() {
        // Never less than 1, so floorMod in page() has no zero divisor and an empty search still
        // has a page to show. 61 results: (61 + 29) / 30 = 3 pages.
        return Math.max(1, (results.size() + PAGE - 1) / PAGE);
    }

    /** The result a page-local slot shows, or null past the end of the results. */
    private static Result result(final PCPosition slot) {
        // Pages are laid end to end: page 2, slot 5 is result 2 * 30 + 5 = 65.
        final var i = slot.getBox() * PAGE + slot.getSlot();
        return i < results.size() ? results.get(i) : null;
    }

    /** Whether a search is live on this screen. */
    public static boolean active(final PCGUI screen) {
        return active && screen == pc;
    }

    /** The page a page step lands on: wraps around the search's pages while a search is live. */
    public static int page(final StorageWidget storage, final int desired) {
        if (!active(storage.getPcGui())) return desired;
        // floorMod wraps both ways: with 3 pages, stepping back from page 0 (desired -1) lands on
        // page 2.
        return Math.floorMod(desired, pages());
    }

    /** The real box: the one that was open before the search while a search is live. */
    public static int box(final PCGUI screen) {
        // While searching, the storage's box is a result page number, not a box, so the box open
        // before the search stands in.
        return active(screen) ? PcSearch.returnBox : screen.getStorage().getBox();
    }

    /** Keeps the last-viewed box on the box that was open before the search. */
    public static void keepLastBox(final StorageWidget storage) {
        if (active(storage.getPcGui())) CobblemonClient.INSTANCE.setLastPcBoxViewed(returnBox);
    }

    /** The real PC position behind a page-local slot while a search is live; null for an empty cell or no search. */
    public static PCPosition position(final StorageWidget storage, final PCPosition slot) {
        final var result = active(storage.getPcGui()) ? result(slot) : null;
        return result == null ? null : result.position();
    }

    /** The Pokémon behind a page-local slot, only while it's still the one the result named. */
    public static Pokemon pokemon(final PCPosition slot) {
        final var result = result(slot);
        final var held = result == null ? null : pc.getPc().get(result.position());
        // The UUID check drops a cell whose Pokémon was swapped out since the scan.
        return held != null && held.getUuid().equals(result.id()) ? held : null;
    }

    /** Whether a slot takes clicks while a search is live, or null with no search. */
    public static Boolean clickable(final StorageWidget storage, final StorageSlot slot) {
        if (!active(storage.getPcGui())) return null;
        final var grabbed = storage.getGrabbedSlot();
        // Party slots only take clicks as a drop target, while a Pokémon grabbed from a PC
        // position is held.
        if (slot instanceof PartyStorageSlot) return grabbed != null && storage.getSelectedPosition() instanceof PCPosition;
        final var pokemon = slot.getPokemon();
        // Empty cells never take clicks; while holding a Pokémon, only its own slot does, so it
        // can only be put back.
        return pokemon != null && (grabbed == null || grabbed.getPokemon() == pokemon);
    }

    /** The box-name widget's label: the search's page out of its page count, or a line saying nothing was found. */
    public static class_5250 label(final StorageWidget storage, final class_5250 vanilla) {
        if (!active(storage.getPcGui())) return vanilla;
        return results.isEmpty()
            ? class_2561.method_43471("pc.apexintegration.search.none")
            : class_2561.method_43469("pc.apexintegration.search.page", storage.getBox() + 1, pages());
    }

    /**
     * Syncs the search with the bar's text: a changed query reparses and rescans, starting or ending the search as it
     * turns non-blank or blank; an unchanged live query rescans once a tick. While a search is live, the PC's own
     * search is kept at the default so it doesn't filter the results again.
     */
    public static void refresh(final PCGUI screen) {
        if (screen != pc || filter == null) return;
        final var storage = screen.getStorage();
        final var text = filter.method_1882();
        if (!text.equals(query)) {
            query = text;
            final var was = active;
            active = !text.isBlank();
            storage.resetSelected(); // slot numbers now point at different Pokémon

            if (active) {
                parse(text);
                results = scan();
                // returnBox is taken only when a search starts; editing a live query keeps the box
                // that was open before it.
                if (!was) {
                    returnBox = storage.getBox();
                    controls(false);
                    PcMassMove.onInit(screen);
                }
                storage.setBox(0); // a fresh query opens on its first page
            } else if (was) {
                results = List.of();
                controls(true);
                storage.setBox(returnBox);
            }
        } else if (active && screen.getTicksElapsed() != scannedAt) {
            // rescan so changes to the boxes show up while searching
            final var fresh = scan();
            // The page is only touched when the results changed; when they shrank, it is pulled
            // back onto the last page that still exists.
            if (!fresh.equals(results)) {
                results = fresh;
                if (storage.getBox() >= pages()) storage.setBox(pages() - 1);
            }
        }
        // Reset on every refresh, not just when the query changes, so the PC's own search can't
        // filter the result pages.
        if (active) screen.setSearch(Search.Companion.getDEFAULT());
    }

    /** A right-click on a result ends the search and opens the box it lives in. */
    public static boolean mouseClicked(final PCGUI screen, final double mouseX, final double mouseY, final int button) {
        // Syncs first, so the click sees the bar's current text.
        refresh(screen);
        if (!active(screen) || button != 1) return false;
        for (final var slot : ((StorageWidgetAccessor) screen.getStorage()).apexintegration$getBoxSlots()) {
            if (slot.getPokemon() != null && slot.isHovered((int) mouseX, (int) mouseY)) {
                // Read before the bar is cleared: that refresh ends the search and sends storage
                // back to returnBox, which the next setBox then overrides.
                final var box = slot.getPosition().getBox();
                filter.method_1852("");
                refresh(screen);
                screen.getStorage().setBox(box);
                screen.playSound(CobblemonSounds.PC_CLICK);
                return true;
            }
        }
        return false;
    }

    private static List<Result> scan() {
        scannedAt = pc.getTicksElapsed();
        final var found = new ArrayList<Result>();
        // Box by box, cell by cell, so results keep the PC's own order and result i always maps
        // the same way through result().
        for (var box = 0; box < pc.getPc().getBoxes().size(); box++) {
            for (var cell = 0; cell < PAGE; cell++) {
                final var position = new PCPosition(box, cell);
                final var pokemon = pc.getPc().get(position);
                if (pokemon == null || !matcher.passes(pokemon)) continue;
                if (!eggGroupsPass(pokemon)) continue;
                found.add(new Result(position, pokemon.getUuid()));
            }
        }
        return found;
    }

    /** Every egg-group clause true at once: a clause passes if the Pokémon carries any of its groups, flipped for a
     * bang. An invalid clause never passes, even bang'd. */
    private static boolean eggGroupsPass(final Pokemon pokemon) {
        final var groups = pokemon.getForm().getEggGroups();
        for (final var clause : eggGroups) {
            // A clause fails when "has any group" equals "inverted": "!egg_group=dragon" on a
            // dragon gives true == true, so the Pokémon is dropped.
            if (!clause.valid() || (clause.groups().stream().anyMatch(groups::contains) == clause.inverted())) return false;
        }
        return true;
    }

    /** Disables the box name widget and hides the options button while a search is live, and turns them back on after. */
    private static void controls(final boolean open) {
        for (final var child : pc.method_25396()) {
            if (child instanceof BoxNameWidget name) {
                name.field_22763 = open;
            } else if (child instanceof IconButton button && button.method_25369().getString().equals("options")) {
                if (!open && pc.getDisplayOptions()) button.method_25306(); // close the options panel before hiding its toggle
                button.field_22764 = open;
                button.field_22763 = open;
            }
        }
    }

    /**
     * Splits the bar's text into terms, pulling egg-group clauses out into their own list; the remaining terms are a
     * query [Search] understands.
     */
    private static void parse(final String text) {
        final var rest = new ArrayList<String>();
        final var groups = new ArrayList<EggGroupFilter>();
        // refresh only parses non-blank text, so trimming leaves at least one token.
        for (final var token : text.trim().split("\\s+")) {
            final var negated = token.startsWith("!");
            final var term = negated ? token.substring(1) : token;
            final var eq = term.indexOf('=');
            // eq > 0, so a term that starts with '=' has an empty key and goes to Search
            // unchanged.
            final var key = eq > 0 ? term.substring(0, eq).toLowerCase(Locale.ROOT) : "";

            if (!key.equals("egg_group") && !key.equals("egggroup")) {
                // The token keeps its '!', so Search sees the negation itself.
                rest.add(token);
                continue;
            }

            final var matched = EnumSet.noneOf(EggGroup.class);
            var valid = true;
            // -1 keeps trailing empty entries: "egg_group=field," also looks up an empty name, and
            // the clause is valid only if every name resolves.
            for (final var name : term.substring(eq + 1).split(",", -1)) {
                final var group = EggGroup.Companion.fromIdentifier(name);
                if (group == null) valid = false;
                else matched.add(group);
            }
            groups.add(new EggGroupFilter(matched, negated, valid));
        }
        // The remaining terms may be none, when every term was an egg-group clause.
        matcher = Search.Companion.of(String.join(" ", rest));
        eggGroups = groups;
    }

    /** The completion candidates for the token under the caret, each as the bar text it would produce. */
    private static List<Completion> completions() {
        final var text = filter.method_1882();
        // The caret is clamped so the substring calls below stay within the text.
        final var cursor = Math.min(filter.method_1881(), text.length());
        // The token spans from the last whitespace before the caret to the next one after it, and
        // all of it is replaced. In "shiny dra|gon" it spans "dragon" (6 to 12).
        var lo = cursor;
        while (lo > 0 && !Character.isWhitespace(text.charAt(lo - 1))) lo--;
        var hi = cursor;
        while (hi < text.length() && !Character.isWhitespace(text.charAt(hi))) hi++;

        // a leading '!' is kept in front of every completion
        final var typed = text.substring(lo, cursor);
        final var bang = typed.startsWith("!") ? "!" : "";
        // Only the part before the caret is matched; text after the caret is dropped when the
        // token is replaced.
        final var token = typed.substring(bang.length()).toLowerCase(Locale.ROOT);

        final var candidates = new TreeSet<String>(); // sorted and deduplicated
        final var eq = token.indexOf('=');
        if (eq >= 0) {
            final var key = token.substring(0, eq);
            final var value = token.substring(eq + 1);
            final var groups = key.equals("egg_group") || key.equals("egggroup");
            final var head = groups ? value.substring(0, value.lastIndexOf(',') + 1) : ""; // "a,b," carries over, the rest is the group
            final var options = new ArrayList<String>();
            // egg-group values come from the enum
            if (groups) for (final var group : EggGroup.values()) options.add(group.name().toLowerCase(Locale.ROOT));
            else for (final var suggestion : PropertiesCompletionProvider.INSTANCE.suggestValues(key, "", new SuggestionsBuilder("", 0)).join().getList()) {
                options.add(suggestion.getText());
            }
            for (final var option : options) {
                // Values with a space are skipped, since parse splits terms on whitespace and
                // would break them apart.
                if (!option.isBlank() && option.indexOf(' ') < 0 && option.toLowerCase(Locale.ROOT).startsWith(value.substring(head.length()))) {
                    candidates.add(key + "=" + head + option);
                }
            }
        } else if (!token.isEmpty()) {
            for (final var key : PropertiesCompletionProvider.INSTANCE.keys()) if (key.startsWith(token)) candidates.add(key + "=");
            // Added beside the property keys because parse handles egg_group itself; the TreeSet
            // merges it if keys() lists it too.
            if ("egg_group".startsWith(token)) candidates.add("egg_group=");
            for (final var word : WORDS) if (word.startsWith(token)) candidates.add(word);
            // species in the cobblemon namespace go by bare name, others by their full id
            for (final var species : PokemonSpecies.getSpecies()) {
                final var word = species.getResourceIdentifier().method_12836().equals("cobblemon")
                    ? species.getResourceIdentifier().method_12832() : species.getResourceIdentifier().toString();
                if (word.startsWith(token)) candidates.add(word);
            }
        }

        final var result = new ArrayList<Completion>();
        for (final var name : candidates) {
            final var shown = bang + name;
            // typing is the length of the cyan prefix the popup paints, kept within the shown
            // word.
            final var typing = Math.min(typed.length(), shown.length());
            final var replaced = text.substring(0, lo) + shown + text.substring(hi);
            // A candidate that leaves the text as it is (the whole word already typed) is dropped,
            // so Tab never does nothing.
            if (!replaced.equals(text)) result.add(new Completion(replaced, lo + shown.length(), shown, typing));
        }
        return result;
    }

    /** Tab completes the token under the caret in the focused bar; pressing it again cycles through the candidates,
     * Shift+Tab backwards. */
    public static boolean keyPressed(final PCGUI screen, final int key) {
        // 258 is GLFW's Tab key
        if (!COMPLETES || screen != pc || filter == null || key != 258 || !filter.method_25370() || filter.method_1882().isBlank()) return false;
        final var step = class_437.method_25442() ? -1 : 1;

        // Tab cycles only while the bar holds exactly the text the last Tab set.
        var cycling = filter.method_1882().equals(pickedText);
        if (!cycling) {
            cycle = completions();
            if (cycle.isEmpty()) return false; // nothing would change anyway
            // A fresh cycle starts at the first candidate, or at the last one for Shift+Tab.
            picked = step < 0 ? cycle.size() - 1 : 0;
        } else {
            // floorMod wraps both ways: Shift+Tab from candidate 0 goes to the last one.
            picked = Math.floorMod(picked + step, cycle.size());
        }

        final var completion = cycle.get(picked);
        filter.method_1852(completion.text());
        filter.method_1883(completion.cursor(), false);
        pickedText = completion.shown().endsWith("=") ? null : completion.text(); // a key still needs its value, so the next Tab rebuilds
        return true;
    }

    /** Paints the completion popup and, while a search is live, a tooltip naming the hovered result's box. */
    public static void render(final PCGUI screen, final class_332 graphics, final int mouseX, final int mouseY) {
        if (screen != pc || filter == null) return;
        // Pushed here and popped at the end, so the offset applies only to the popup and tooltip.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_22904(0.0, 0.0, 500.0);
        final var completing = renderCompletions(graphics);
        // No box tooltip while the popup shows or while a Pokémon is grabbed, so the two never
        // overlap.
        if (active && !completing && screen.getStorage().getGrabbedSlot() == null) {
            for (final var slot : ((StorageWidgetAccessor) screen.getStorage()).apexintegration$getBoxSlots()) {
                if (slot.getPokemon() == null || !slot.isHovered(mouseX, mouseY)) continue;
                final var box = slot.getPosition().getBox();
                final ClientBox clientBox = screen.getPc().getBoxes().get(box);
                final class_2561 name = clientBox.getName() != null ? clientBox.getName()
                    : class_2561.method_43469("cobblemon.ui.pc.box.title", box + 1);
                graphics.method_51434(class_310.method_1551().field_1772,
                    List.of(name, class_2561.method_43471("pc.apexintegration.search.open").method_27692(class_124.field_1080)),
                    mouseX, mouseY);
                break;
            }
        }
        graphics.method_51448().method_22909();
    }

    /** Paints the completion popup above the bar; true when something was painted. */
    private static boolean renderCompletions(final class_332 graphics) {
        if (!COMPLETES || !filter.method_25370() || filter.method_1882().isBlank()) return false;
        final var cycling = filter.method_1882().equals(pickedText);
        // Candidates are rebuilt only when the text or caret moved, not on every frame.
        if (!cycling && (!filter.method_1882().equals(previewText) || filter.method_1881() != previewCursor)) {
            previewText = filter.method_1882();
            previewCursor = filter.method_1881();
            preview = completions();
        }
        // During a cycle the popup shows the cycle with the picked row; otherwise the preview with
        // its first row marked.
        final var shown = cycling ? cycle : preview;
        final var selected = cycling ? picked : 0;
        if (shown.isEmpty()) return false;

        final var font = class_310.method_1551().field_1772;
        // scroll so the selected row stays in view
        final var first = Math.max(0, Math.min(selected - SHOWN_COMPLETIONS + 1, shown.size() - SHOWN_COMPLETIONS));
        final var rows = Math.min(SHOWN_COMPLETIONS, shown.size() - first);
        var width = filter.method_25368();
        for (var i = first; i < first + rows; i++) width = Math.max(width, font.method_1727(shown.get(i).shown()) + 10);
        // The width is capped to the screen, then x is kept 2 pixels inside both edges.
        width = Math.min(width, graphics.method_51421() - 4);
        final var x = Math.max(2, Math.min(filter.method_46426(), graphics.method_51421() - width - 2));
        // The popup grows upward from just above the bar.
        final var y = filter.method_46427() - rows * ROW - 3;
        graphics.method_25294(x - 1, y - 1, x + width + 1, y + rows * ROW + 1, LIST_RIM);
        graphics.method_25294(x, y, x + width, y + rows * ROW, LIST_FILL);
        for (var i = 0; i < rows; i++) {
            final var completion = shown.get(first + i);
            final var rowY = y + i * ROW;
            if (first + i == selected) {
                graphics.method_25294(x, rowY, x + width, rowY + ROW, ROW_SELECTED);
                graphics.method_25294(x, rowY, x + 1, rowY + ROW, CYAN);
            }
            final var typed = completion.shown().substring(0, completion.typed());
            graphics.method_51433(font, typed, x + 4, rowY + 2, CYAN, false);
            graphics.method_51433(font, completion.shown().substring(completion.typed()),
                x + 4 + font.method_1727(typed), rowY + 2, TEXT, false);
        }
        if (shown.size() > rows) {
            // The thumb is sized to the share of rows shown, at least 4 pixels: 7 of 14 rows at 11
            // pixels each gives 77 * 7 / 14 = 38.
            final var thumb = Math.max(4, rows * ROW * rows / shown.size());
            // shown.size() > rows here, so the divisor is never zero; first at its largest puts
            // the thumb at the bottom.
            final var top = y + (rows * ROW - thumb) * first / (shown.size() - rows);
            graphics.method_25294(x + width - 2, top, x + width, top + thumb, CYAN);
        }
        return true;
    }
}
