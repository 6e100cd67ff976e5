/*
 * Builds a developer gallery screen that shows one demo page of menukit widgets at a time, plus a
 * separate mock wardrobe screen. The constructor fills glyph defaults, creates every page once,
 * and shows the page named by a static field. The nav widget swaps pages and updates that field,
 * so the next gallery opens on the same page. Each page keeps its widget values in its own fields
 * and writes them back into the widgets in `bind`, so a rebuilt page shows the last state. Most
 * pages and the shell read fake entries from `entries(count)`, whose items cycle through `ICONS`.
 */
package net.quarovo.apexintegration.modules.menukit.dev;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.quarovo.apexintegration.modules.menukit.core.MenuPage;
import net.quarovo.apexintegration.modules.menukit.core.MenuScreen;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.popup.ConfirmDialog;
import net.quarovo.apexintegration.modules.menukit.preview.ItemPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.CardState;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.CardGrid;
import net.quarovo.apexintegration.modules.menukit.widgets.Chart;
import net.quarovo.apexintegration.modules.menukit.widgets.Checkbox;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.CycleChip;
import net.quarovo.apexintegration.modules.menukit.widgets.Dropdown;
import net.quarovo.apexintegration.modules.menukit.widgets.IconButton;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Link;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Nav;
import net.quarovo.apexintegration.modules.menukit.widgets.NumberField;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Pager;
import net.quarovo.apexintegration.modules.menukit.widgets.Reel;
import net.quarovo.apexintegration.modules.menukit.widgets.ReelEntry;
import net.quarovo.apexintegration.modules.menukit.widgets.ScrollBox;
import net.quarovo.apexintegration.modules.menukit.widgets.SearchField;
import net.quarovo.apexintegration.modules.menukit.widgets.Slider;
import net.quarovo.apexintegration.modules.menukit.widgets.Status;
import net.quarovo.apexintegration.modules.menukit.widgets.Stepper;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.menukit.widgets.TextField;

/**
 * The gallery: the menukit's widgets, a page each.
 *
 * {@code shell} opens a mock menu shell instead of a gallery page.
 */
@Environment(EnvType.CLIENT)
public class GalleryScreen extends MenuScreen {

    /** Glyphs the gallery uses as pill art when none are set. */
    private static final Map<String, String> PILLS = Map.of(
            "legendary", "\ue02e",
            "epic", "\ue02d",
            "limited", "\ue205",
            "equipped", "\ue032");

    /**
     * Page ids mapped to page instances in insertion order. The keys must match the ids the nav
     * widget sends, because `bind` looks the page up with the selected id.
     */
    private final Map<String, MenuPage> pages = new LinkedHashMap<>();
    /**
     * Id of the page on screen. `bind` uses it for the breadcrumb text and to highlight the nav
     * entry.
     */
    private String current;

    /**
     * The order matters: the theme is applied first, then glyph defaults, then the pages are
     * built, and only then is a page chosen and shown.
     */
    public GalleryScreen(String theme) {
        super(class_2561.method_43470("Menukit gallery"), "dev/gallery");
        // A null theme leaves the screen's default theme in place.
        if (theme != null) theme(theme);
        // Only fill glyphs that are not set yet, so a chosen one still wins.
        for (Map.Entry<String, String> e : PILLS.entrySet()) {
            // Glyph keys take the form "pill:" plus the map key, such as "pill:legendary". The
            // default is written only while `MenuGlyphs.get` returns an empty value.
            if (MenuGlyphs.get("pill:" + e.getKey()).isEmpty()) MenuGlyphs.set("pill:" + e.getKey(), e.getValue());
        }
        // All nine pages are built once per gallery instance, so each page's fields last as long
        // as this screen.
        pages.put("boxes", new BoxesPage());
        pages.put("basics", new BasicsPage());
        pages.put("controls", new ControlsPage());
        pages.put("inputs", new InputsPage());
        pages.put("lists", new ListsPage());
        pages.put("table", new TablePage());
        pages.put("popups", new PopupsPage());
        pages.put("previews", new PreviewsPage());
        pages.put("animation", new AnimationPage());
        // `lastPage` can hold any string passed to `open`. A string that names no page falls back
        // to "boxes". For example, `open("table", …)` sets `lastPage` to "table", so `current`
        // becomes "table".
        current = pages.containsKey(lastPage) ? lastPage : "boxes";
        // Shows the chosen page. From here on, the nav handler in `bind` does the switching.
        showPage(pages.get(current));
    }

    /** The last page shown, so the next gallery opens on it. */
    private static String lastPage = "boxes";

    /** Opens a gallery page. {@code shell} is the menu-shell mockup. */
    public static MenuScreen open(String page, String theme) {
        // "shell" returns early, before `lastPage` is written, so a later gallery still opens on
        // the page shown before. `page` must not be null because `equals` is called on it.
        if (page.equals("shell")) return new ShellDemo(theme);
        // Written before the constructor runs, because the constructor reads `lastPage` to pick
        // its first page.
        lastPage = page;
        return new GalleryScreen(theme);
    }

    @Override
    protected void bind(Ui ui) {
        // The breadcrumb starts with "/  " followed by the page id, for example "/  basics".
        ui.find("crumb", Label.class).text("/  " + current);
        ui.find("theme-name", Label.class).text("Theme: " + ui.theme().id);
        // Each theme button passes a fixed theme id to `theme(String)`. The label on the line
        // above reads the active id back through `ui.theme().id`.
        ui.find("theme-apex", Button.class).onClick(c -> theme("apex"));
        ui.find("theme-red", Button.class).onClick(c -> theme("dev-red"));
        // `current` is passed in so the nav highlights the page that is shown.
        ui.find("nav", Nav.class).current(current).onSelect(id -> {
            // "shell-demo" is not a key in `pages`. It opens the mock screen through the client
            // instead, and returns before `current` or `lastPage` change.
            if (id.equals("shell-demo")) {
                class_310.method_1551().method_1507(new ShellDemo(theme()));
                return;
            }
            // Both fields are updated before `showPage`. `lastPage` makes a later gallery reopen
            // here, and `current` keeps the breadcrumb and nav in step with the shown page.
            lastPage = id;
            current = id;
            showPage(pages.get(id));
            // The breadcrumb is written here directly so it matches the id just chosen.
            ui.find("crumb", Label.class).text("/  " + id);
        });
    }

    @Override
    protected void onInfo() {
        // Puts a fixed text in the shared status widget with the same `true` flag the controls
        // page passes for its equip message.
        ui().find("status", Status.class).show(class_2561.method_43470("onInfo() ran"), true);
    }

    // ---------------------------------------------------------------------------------------- pages

    /** A page with nothing to bind: only what its layout holds. */
    private static final class BoxesPage extends MenuPage {

        /**
         * Layout id "dev/boxes". The page shows only what that layout declares.
         */
        BoxesPage() {
            super("dev/boxes");
        }

        /**
         * Left empty on purpose: there is no state to restore and no handler to attach.
         */
        @Override
        protected void bind(Ui ui) {
        }
    }

    /** The display-only widgets: items, amounts, bars and swatches. */
    private static final class BasicsPage extends MenuPage {

        /**
         * Index of the selected swatch, from 0 to 3, starting at the last one. Because it lives on
         * the page, a rebind marks the same swatch again.
         */
        private int swatch = 3;

        BasicsPage() {
            super("dev/basics");
        }

        @Override
        protected void bind(Ui ui) {
            // Each `ItemView` gets a new stack. The second one is built with a count of 16, so
            // that view has a count to show.
            ui.find("item-plain", ItemView.class).stack(new class_1799(class_1802.field_8802));
            ui.find("item-count", ItemView.class).stack(new class_1799(class_1802.field_8463, 16));
            ui.find("item-hover", ItemView.class).stack(new class_1799(class_1802.field_8090));
            ui.find("item-card", ItemView.class).stack(new class_1799(class_1802.field_22028));

            // Raw long values. How `Amount` shortens or formats them is up to the widget.
            ui.find("money", Amount.class).value(1_234_567L);
            ui.find("money-short", Amount.class).value(38_540L);
            ui.find("trophies", Amount.class).value(13_347L);

            // Fractions from 0 to 1. The value 1f fills the bar and 0.5f fills half of it.
            ui.find("bar-style", Bar.class).frac(0.62f);
            ui.find("bar-gold", Bar.class).frac(0.35f);
            ui.find("bar-blue", Bar.class).frac(0.8f);
            ui.find("bar-green", Bar.class).frac(1f);
            ui.find("bar-plain", Bar.class).frac(0.5f);

            // Gradient stops written as ARGB ints, each with full alpha (FF) in the high byte.
            ui.find("swatch-gradient", Swatch.class).stops(new int[]{0xFFAA2ABD, 0xFFF0A7FA, 0xFF55FFFF});
            // The layout ids run from "swatch-0" to "swatch-3", which is why the loop stops at 4.
            for (int i = 0; i < 4; i++) {
                // A final copy of the loop index, so each click handler keeps its own number.
                final int index = i;
                ui.find("swatch-" + i, Swatch.class).selected(swatch == i)
                        .onClick(c -> {
                            // Stores the choice, then sets `selected` on all four swatches so only
                            // the clicked one is marked. For example, clicking "swatch-1" sets
                            // `swatch` to 1 and clears 0, 2 and 3.
                            swatch = index;
                            for (int j = 0; j < 4; j++) {
                                ui.find("swatch-" + j, Swatch.class).selected(j == index);
                            }
                        });
            }
        }
    }

    /** Buttons, toggles, chips, tabs and text inputs, with a note naming what the last one did. */
    private static final class ControlsPage extends MenuPage {

        /**
         * These fields mirror each control's value so that `bind` can put every control back as it
         * was. `echo` holds the last message shown.
         */
        private boolean waiting;
        private boolean favourites;
        private boolean owned = true;
        private boolean altForms;
        private String sort = "rarity";
        private String show = "all";
        private String tab = "all";
        private int page;
        private String typed = "";
        private String searched = "";
        private String echo = "Click something.";

        ControlsPage() {
            super("dev/controls");
        }

        /**
         * The first argument of each option is the id that `onChange` receives and that `sort`
         * stores. The second is the text shown.
         */
        private static final java.util.List<net.quarovo.apexintegration.modules.menukit.widgets.Option> SORTS =
                java.util.List.of(
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("rarity",
                                class_2561.method_43470("Rarity")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("name",
                                class_2561.method_43470("Name")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("newest",
                                class_2561.method_43470("Newest")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("unlocked",
                                class_2561.method_43470("Recently unlocked")));

        private static final java.util.List<net.quarovo.apexintegration.modules.menukit.widgets.Option> SHOWS =
                java.util.List.of(
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("all",
                                class_2561.method_43470("All")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("unlocked",
                                class_2561.method_43470("Unlocked")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("locked",
                                class_2561.method_43470("Locked")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("equipped",
                                class_2561.method_43470("Equipped")));

        /**
         * Stores the message before writing the label, so the last message comes back when `bind`
         * runs again.
         */
        private void echo(Ui ui, String text) {
            this.echo = text;
            ui.find("echo", Label.class).text(text);
        }

        @Override
        protected void bind(Ui ui) {
            // Kept in a local so the EQUIP handler can clear the pending state on this same
            // button.
            Button wait = ui.find("wait", Button.class);
            // The button's pending state comes back from `waiting`. A click turns it on in both
            // the field and the widget.
            wait.pending(waiting).onClick(c -> {
                waiting = true;
                wait.pending(true);
                echo(ui, "WAIT is pending. EQUIP answers it.");
            });
            // Clears what WAIT started, in both the field and the button, then shows a status
            // message with the `true` flag.
            ui.find("equip", Button.class).onClick(c -> {
                waiting = false;
                wait.pending(false);
                ui.find("status", Status.class).show(class_2561.method_43470("Equipped Frog Hat"), true);
            });
            // Sends the `false` flag to the status widget, unlike EQUIP.
            ui.find("unequip", Button.class).onClick(c -> ui.find("status", Status.class)
                    .show(class_2561.method_43470("You do not own that"), false));
            ui.find("how", Button.class).onClick(c -> echo(ui, "HOW TO GET clicked"));
            // `c.shift()` reports whether shift was held during the click, and picks which message
            // is shown.
            ui.find("buy", Button.class).onClick(c -> echo(ui, c.shift() ? "Bought 10 (shift-click)" : "Bought 1"));
            ui.find("heart", Button.class).onClick(c -> echo(ui, "Favorite toggled"));

            ui.find("tool-info", IconButton.class).onClick(c -> echo(ui, "Info"));
            ui.find("tool-settings", IconButton.class).onClick(c -> echo(ui, "Settings"));
            ui.find("tool-exit", IconButton.class).onClick(c -> echo(ui, "Exit"));
            ui.find("link", Link.class).onClick(c -> echo(ui, "Link clicked"));

            // Each checkbox starts from its field. `onChange` stores the new boolean and echoes
            // it, for example "Owned false".
            ui.find("favourites", Checkbox.class).checked(favourites).onChange(v -> {
                favourites = v;
                echo(ui, "Favorites " + v);
            });
            ui.find("owned", Checkbox.class).checked(owned).onChange(v -> {
                owned = v;
                echo(ui, "Owned " + v);
            });
            ui.find("alt-forms", Checkbox.class).checked(altForms).onChange(v -> {
                altForms = v;
                echo(ui, "Alt forms " + v);
            });

            // The list of values is set before `value(sort)`, so the stored id can be found among
            // the options.
            ui.find("sort", CycleChip.class).values(SORTS).value(sort).onChange(v -> {
                sort = v;
                echo(ui, "Sort " + v);
            });
            ui.find("show", CycleChip.class).values(SHOWS).value(show).onChange(v -> {
                show = v;
                echo(ui, "Show " + v);
            });

            // The tab widget comes from the layout. Only the active id and a tooltip for the
            // "limited" tab are set here.
            ui.find("tabs", net.quarovo.apexintegration.modules.menukit.widgets.Tabs.class)
                    .active(tab).onChange(id -> {
                        tab = id;
                        echo(ui, "Tab " + id);
                    })
                    .tooltip("limited", () -> java.util.List.of(class_2561.method_43470("Limited"),
                            class_2561.method_43470("Only on sale for a while")));

            // `pages(page, 5)` passes a zero-based current page and a total of 5. The echo adds
            // one, so page 0 reads "Page 1".
            ui.find("pager", Pager.class).pages(page, 5).onChange(v -> {
                page = v;
                echo(ui, "Page " + (v + 1));
            });

            // `onChange` stores each edit in `typed`. `onSubmit` only echoes the value and does
            // not store it.
            ui.find("field", TextField.class).text(typed).onChange(v -> {
                typed = v;
                echo(ui, "Typed: " + v);
            }).onSubmit(v -> echo(ui, "Submitted: " + v));

            // Stores each value the search field reports and echoes it.
            ui.find("search", SearchField.class).text(searched).onChange(v -> {
                searched = v;
                echo(ui, "Search, 250 ms after the last key: " + v);
            });

            // The label is set last, from the stored message, so a rebuilt page shows the last
            // echo.
            ui.find("echo", Label.class).text(echo);
        }
    }

    /** Number fields, steppers, sliders and option groups. */
    private static final class InputsPage extends MenuPage {

        /**
         * The number fields hold longs and the steppers and sliders hold ints, matching the values
         * their `onChange` handlers store.
         */
        private long price = 12_500;
        private long level = 50;
        private int amount = 1;
        private int days = 7;
        private int ivs = 80;
        private int plain = 3;
        private String shiny = "any";
        private String period = "7d";
        private String echo = "Change something.";

        InputsPage() {
            super("dev/inputs");
        }

        private void echo(Ui ui, String text) {
            this.echo = text;
            ui.find("echo", Label.class).text(text);
        }

        @Override
        protected void bind(Ui ui) {
            // Restores the last message before the handlers are attached.
            ui.find("echo", Label.class).text(echo);
            // `onChange` stores each new value. `onCommit` only reports the committed value and
            // does not change `price`.
            ui.find("price", NumberField.class).value(price).onChange(v -> {
                price = v;
                echo(ui, "Price " + v);
            }).onCommit(v -> echo(ui, "Price committed: " + v));
            ui.find("level", NumberField.class).value(level).onChange(v -> {
                level = v;
                echo(ui, "Level " + v);
            });
            ui.find("amount", Stepper.class).value(amount).onChange(v -> {
                amount = v;
                echo(ui, "Amount " + v);
            });
            ui.find("days", Stepper.class).value(days).onChange(v -> {
                days = v;
                echo(ui, "Days " + v);
            });
            // `format` turns each slider value into the text shown, coloured with the RGB value
            // 0x55FF55 through the style. `onCommit` only echoes.
            ui.find("ivs", Slider.class).value(ivs)
                    .format(v -> class_2561.method_43470("\u2265 " + v + "%")
                            .method_27694(s -> s.method_36139(0x55FF55)))
                    .onChange(v -> {
                        ivs = v;
                        echo(ui, "IVs at least " + v + "%");
                    }).onCommit(v -> echo(ui, "IVs committed: " + v + "%"));
            // This slider has no formatter and no echo. It only stores its value.
            ui.find("plain", Slider.class).value(plain).onChange(v -> plain = v);
            // Option group ids such as "any" and "7d" are stored as strings and restored through
            // `value`.
            ui.find("shiny", OptionGroup.class).value(shiny).onChange(v -> {
                shiny = v;
                echo(ui, "Shiny " + v);
            });
            ui.find("period", OptionGroup.class).value(period).onChange(v -> {
                period = v;
                echo(ui, "Period " + v);
            });
        }
    }

    /** A card grid and selectable list rows over the same entries. */
    private static final class ListsPage extends MenuPage {

        /**
         * Forty fake entries shared by the grid and both row lists. The three selections are
         * `Integer` so that null can mean nothing selected; they start null.
         */
        private final java.util.List<Entry> entries = GalleryScreen.entries(40);
        private Integer selectedCard;
        private Integer selectedRow;
        private Integer selectedLine;
        /**
         * The starting message, which is replaced by the first echo.
         */
        private String echo = "Click, double-click or right-click a card. Arrows move the selection once the grid has focus.";

        ListsPage() {
            super("dev/lists");
        }

        private void echo(Ui ui, String text) {
            this.echo = text;
            ui.find("echo", Label.class).text(text);
        }

        @Override
        protected void bind(Ui ui) {
            ui.find("echo", Label.class).text(echo);

            // `items` takes the entries, a key function (`Entry::id`) and a binder that fills one
            // card from one entry.
            ui.find("grid", CardGrid.class).items(entries, Entry::id, (card, e) -> {
                card.find("icon", ItemView.class).stack(e.stack());
                card.find("name", Label.class).text(e.name());
                // Entry 1 is equipped. Ids where `id % 5 == 4` are locked, for example 4, 9 and
                // 14. All others are idle.
                card.state(e.id() == 1 ? CardState.EQUIPPED : (e.id() % 5 == 4 ? CardState.LOCKED : CardState.IDLE));
                card.tooltipItem(e.stack());
            }).select(selectedCard).onSelect((Entry e) -> {
                selectedCard = e.id();
                echo(ui, "Selected " + e.name());
            }).onActivate((Entry e) -> echo(ui, "Activated " + e.name()))
                    .onRightClick((Entry e) -> echo(ui, "Right-clicked " + e.name()));

            // These rows also fill a price `Amount` from the entry's computed price.
            ui.find("rows", ListRows.class).items(entries, Entry::id, (card, e) -> {
                card.find("icon", ItemView.class).stack(e.stack());
                card.find("name", Label.class).text(e.name());
                card.find("price", net.quarovo.apexintegration.modules.menukit.widgets.Amount.class).value(e.price());
            }).select(selectedRow).onSelect((Entry e) -> {
                selectedRow = e.id();
                echo(ui, "Row " + e.name());
            });

            ui.find("lines", ListRows.class).items(entries, Entry::id, (card, e) -> {
                card.find("name", Label.class).text(e.name());
                // Ids start at 0, so the first line reads "#1".
                card.find("number", Label.class).text("#" + (e.id() + 1));
            }).select(selectedLine).onSelect((Entry e) -> selectedLine = e.id());

            // Scrolls the "outer" scroll box back to position 0.
            ui.find("top", Link.class).onClick(c -> ui.find("outer", ScrollBox.class).scrollTo(0, false));
        }
    }

    /** A sortable table whose rows open in place, and two charts. */
    private static final class TablePage extends MenuPage {

        /**
         * One table row. A power of 0 stands for a move without power.
         */
        private record Move(String name, int power, int accuracy, int pp, class_1799 icon) {
        }

        /**
         * Twenty-six names. Each name is also the row key (`Move::name`) and the stored selection,
         * so the names must stay unique.
         */
        private static final java.util.List<String> NAMES = java.util.List.of(
                "Shadow Ball", "Sludge Bomb", "Dark Pulse", "Thunderbolt", "Focus Blast",
                "Psychic", "Hex", "Lick", "Night Shade", "Curse", "Dream Eater", "Energy Ball",
                "Giga Drain", "Hypnosis", "Icy Wind", "Knock Off", "Mean Look", "Nasty Plot",
                "Poison Jab", "Sucker Punch", "Taunt", "Toxic", "Trick", "Venoshock",
                "Will-O-Wisp", "Destiny Bond");

        private final java.util.List<Move> moves = new java.util.ArrayList<>();
        /**
         * The table first sorts by power, highest first. `onSort` overwrites these fields so that
         * a rebind keeps the user's sort.
         */
        private String sortColumn = "power";
        private net.quarovo.apexintegration.modules.menukit.widgets.Table.Direction sortDirection =
                net.quarovo.apexintegration.modules.menukit.widgets.Table.Direction.DESC;
        private String selected;
        private String echo = "Click a header to sort and a row to open it.";

        TablePage() {
            super("dev/table");
            // Derives each move from its index. When `i % 6 == 3` (i = 3, 9, 15, 21) power is 0;
            // otherwise it is 40 + (i*37) % 90, from 40 to 129. Accuracy runs from 70 to 100 and
            // PP from 5 to 30. For i = 1: power 77, accuracy 83, PP 10. Icons cycle through
            // `ICONS` by i % 11.
            for (int i = 0; i < NAMES.size(); i++) {
                // Some moves get no power, shown as "-", like status moves.
                moves.add(new Move(NAMES.get(i), i % 6 == 3 ? 0 : 40 + (i * 37) % 90,
                        70 + (i * 13) % 31, 5 + (i * 5) % 30, new class_1799(ICONS.get(i % ICONS.size()))));
            }
        }

        @Override
        protected void bind(Ui ui) {
            // The label is kept in a local so the sort handler can update it.
            Label line = ui.find("echo", Label.class).text(echo);
            // Along with the usual key function and row binder, a second binder fills the "desc"
            // label of a row once it is opened.
            ui.find("moves", net.quarovo.apexintegration.modules.menukit.widgets.Table.class)
                    .items(moves, Move::name, (card, m) -> {
                        card.find("type", ItemView.class).stack(m.icon());
                        card.find("name", Label.class).text(m.name());
                        // A power of 0 is shown as "-" instead of the number.
                        card.find("power", Label.class).text(m.power() == 0 ? "-" : String.valueOf(m.power()));
                        card.find("acc", Label.class).text(m.accuracy() + "%");
                        // Comparators are registered for the name, power and acc columns. The `pp`
                        // column gets only a text value here.
                        card.find("pp", Label.class).text(String.valueOf(m.pp()));
                    }, (card, m) -> card.find("desc", Label.class).text(m.name() + " has " + m.power()
                            + " power and " + m.pp() + " PP. The row opens in place and pushes the rows under it down."))
                    .comparator("name", java.util.Comparator.comparing(Move::name))
                    .comparator("power", java.util.Comparator.comparingInt(Move::power))
                    .comparator("acc", java.util.Comparator.comparingInt(Move::accuracy))
                    // Ties, such as the moves without power, fall back to the name.
                    .thenComparator(java.util.Comparator.comparing(Move::name))
                    .sort(sortColumn, sortDirection)
                    .onSort((column, direction) -> {
                        // Stores the column and direction so the next bind sorts the same way. The
                        // echo lowercases the enum name, for example "Sorted by power, desc".
                        sortColumn = column;
                        sortDirection = direction;
                        echo = "Sorted by " + column + ", " + direction.name().toLowerCase(java.util.Locale.ROOT);
                        line.text(echo);
                    })
                    .select(selected).onSelect((Move m) -> selected = m.name());
            // Fifteen values with a median marker at 165.0. The spark chart below gets twelve
            // values and no median.
            ui.find("prices", Chart.class).values(new double[]{120, 135, 128, 150, 149, 170, 166,
                    158, 181, 176, 190, 210, 204, 199, 230}).median(165.0);
            ui.find("spark", Chart.class).values(new double[]{5, 7, 6, 9, 12, 8, 7, 11, 15, 13, 14, 18});
        }
    }

    /** Dropdowns, search suggestions, a confirm dialog and a rename popup. */
    private static final class PopupsPage extends MenuPage {

        /**
         * Nineteen type names, with "Any" first. Each name is used as both the option id and its
         * label, so `type` stores the name itself.
         */
        private static final java.util.List<String> TYPES = java.util.List.of("Any", "Normal", "Fire",
                "Water", "Electric", "Grass", "Ice", "Fighting", "Poison", "Ground", "Flying", "Psychic",
                "Bug", "Rock", "Ghost", "Dragon", "Dark", "Steel", "Fairy");

        /**
         * Twenty-two entries. The skin dropdown uses the first six and the tooltip item uses index
         * 4, so the list needs at least five entries.
         */
        private final java.util.List<Entry> entries = GalleryScreen.entries(22);
        private String period = "7d";
        private String type = "Any";
        private String number = "8";
        private String skin = "2";
        private String name = "Outfit 1";
        private String echo = "Esc closes a list or a dialog before it closes the screen.";

        PopupsPage() {
            // The page and the rename popup open two parts of one layout id, "#main" and
            // "#rename".
            super("dev/popups#main");
        }

        private void echo(Ui ui, String text) {
            this.echo = text;
            ui.find("echo", Label.class).text(text);
        }

        @Override
        protected void bind(Ui ui) {
            ui.find("echo", Label.class).text(echo);

            // Only the value and the handler are set for this dropdown. No options list is passed
            // here.
            ui.find("period", Dropdown.class)
                    .value(period).onChange(v -> {
                        period = v;
                        echo(ui, "Period " + v);
                    });

            // The option list is rebuilt on every bind from `TYPES`.
            java.util.List<net.quarovo.apexintegration.modules.menukit.widgets.Option> types
                    = new java.util.ArrayList<>();
            for (String t : TYPES) {
                types.add(new net.quarovo.apexintegration.modules.menukit.widgets.Option(t,
                        class_2561.method_43470(t)));
            }
            ui.find("type", Dropdown.class).options(types).value(type).onChange(v -> {
                type = v;
                echo(ui, "Type " + v);
            });

            java.util.List<net.quarovo.apexintegration.modules.menukit.widgets.Option> numbers
                    = new java.util.ArrayList<>();
            // Thirty options with ids "1" to "30". The stored default "8" is one of them.
            for (int i = 1; i <= 30; i++) {
                numbers.add(new net.quarovo.apexintegration.modules.menukit.widgets.Option(
                        String.valueOf(i), class_2561.method_43470("Number " + i)));
            }
            ui.find("long", Dropdown.class).options(numbers).value(number).onChange(v -> number = v);

            // A dropdown drawn with cards: the key is the entry id as a string, so the default "2"
            // picks entry 2. `card.face()` is true for the closed face, which reads "6 skins";
            // each open row reads "Skin" plus its id.
            ui.find("skin", Dropdown.class)
                    .rows(entries.subList(0, 6), e -> String.valueOf(e.id()), (card, e) -> {
                        card.find("icon", ItemView.class).stack(e.stack());
                        card.find("name", Label.class).text(e.name());
                        card.find("note", Label.class).text(card.face()
                                ? class_2561.method_43470("6 skins")
                                : class_2561.method_43470("Skin " + e.id()));
                    })
                    .value(skin).onChange(v -> {
                        skin = v;
                        echo(ui, "Skin " + v);
                    });

            // Suggestions use a case-insensitive substring match with `Locale.ROOT`. An empty
            // query matches every entry, because `contains("")` is true. Matches are drawn with
            // the "dev-match" template, and the last lambda runs when one is picked.
            ui.find("species", SearchField.class)
                    .suggest(q -> {
                java.util.List<Entry> out = new java.util.ArrayList<>();
                for (Entry e : entries) if (e.name().toLowerCase(java.util.Locale.ROOT)
                        .contains(q.toLowerCase(java.util.Locale.ROOT))) out.add(e);
                return out;
            }, "dev-match", (card, e) -> {
                card.find("icon", ItemView.class).stack(e.stack());
                card.find("name", Label.class).text(e.name());
            }, e -> echo(ui, "Picked " + e.name()));

            // `name` is read when the button is clicked, so the dialog and the echo use the
            // current outfit name, including a later rename.
            ui.find("delete", Button.class).onClick(c -> ConfirmDialog.open(ui,
                    class_2561.method_43470("Delete the outfit \"" + name + "\"? This cannot be undone."),
                    class_2561.method_43470("DELETE"),
                    () -> echo(ui, "Deleted " + name)));

            // Opens the "#rename" part of the layout as a centred popup. The lambda wires that
            // popup's widgets each time it opens.
            ui.find("rename", Button.class).onClick(c -> ui.popups().openCentred("dev/popups#rename", dialog -> {
                TextField field = dialog.find("name", TextField.class).text(name);
                // The counter starts from the stored name and is updated on every keystroke, for
                // example "Outfit 1" shows "8 / 16".
                Label count = dialog.find("length", Label.class).text(name.length() + " / 16");
                field.onChange(v -> count.text(v.length() + " / 16"));
                // Cancel closes the popup without touching `name`.
                dialog.find("cancel", net.quarovo.apexintegration.modules.menukit.widgets.Button.class)
                        .onClick(ig -> ui.popups().close());
                dialog.find("ok", net.quarovo.apexintegration.modules.menukit.widgets.Button.class)
                        .onClick(ig -> {
                            // The field is read before `close`, then the stored name is echoed.
                            name = field.text();
                            ui.popups().close();
                            echo(ui, "Renamed to " + name);
                        });
                // Puts focus in the text field so typing goes straight into it.
                dialog.focus(field);
            }));

            // An item with the game's own tooltip.
            net.minecraft.class_1799 stack = entries.get(4).stack();
            ui.find("tip-item", net.quarovo.apexintegration.modules.menukit.widgets.ItemView.class)
                    .stack(stack).tooltipItem(stack);
        }
    }

    /** The previews: a player model, Pokemon and an item. */
    private static final class PreviewsPage extends MenuPage {

        /**
         * `dressed` picks full or empty equipment slots. `other` switches between the local player
         * and a made-up profile. `selected` is the click-area toggle.
         */
        private boolean dressed = true;
        private boolean other;
        private boolean selected;

        PreviewsPage() {
            super("dev/previews");
        }

        @Override
        protected void bind(Ui ui) {
            PlayerPreview player = ui.find("player", PlayerPreview.class);
            // Dresses the model when binding. `show` below dresses it again after setting the
            // profile.
            dress(player);
            // Each button sets a fixed yaw value on the preview: 25 or 155.
            ui.find("front", Button.class).onClick(c -> player.yaw(25));
            ui.find("back", Button.class).onClick(c -> player.yaw(155));
            // Flips the equipment state and puts it on the model right away.
            ui.find("bare", Button.class).onClick(c -> {
                dressed = !dressed;
                dress(player);
            });
            ui.find("other", Button.class).onClick(c -> {
                other = !other;
                show(player);
            });
            // Applies the stored `other` choice when the page binds.
            show(player);

            ClickArea selectable = ui.find("selectable", ClickArea.class);
            // The assignment inside the call flips the field and passes the new value, so the
            // widget and the field stay equal.
            selectable.selected(selected).onClick(c -> selectable.selected(selected = !selected));

            // Looks the species up by its "cobblemon:gengar" identifier. The second preview passes
            // the aspect set {"shiny"} and the first passes an empty set.
            Species gengar = PokemonSpecies.getByIdentifier(class_2960.method_60655("cobblemon", "gengar"));
            ui.find("pokemon", PokemonPreview.class).pokemon(gengar, java.util.Set.of());
            ui.find("frozen", PokemonPreview.class).pokemon(gengar, java.util.Set.of("shiny"));

            ui.find("item", ItemPreview.class).stack(new class_1799(class_1802.field_22028));
        }

        /** Shows either the local player or a made-up profile wearing the local player's skin. */
        private void show(PlayerPreview player) {
            // Reads the first "textures" property value from the client's profile properties. If
            // there is none, it uses an empty string.
            class_310 client = class_310.method_1551();
            String skin = client.method_53462().getProperties().get("textures").stream().findFirst()
                    .map(Property::value).orElse("");
            // With `other` on, a new profile gets a random UUID each time together with the copied
            // skin value. With it off, the profile is null and the skin is an empty string.
            player.profile(other ? new GameProfile(UUID.randomUUID(), "Gallery") : null)
                    .skin(other ? skin : "");
            // Dresses the model again after the profile changes, keeping the current `dressed`
            // state.
            dress(player);
        }

        private void dress(PlayerPreview player) {
            // Each slot gets a new stack when dressed, or the shared constant from
            // `class_1799.field_8037` when not.
            player.head(dressed ? new class_1799(class_1802.field_8090) : class_1799.field_8037);
            player.held(dressed ? new class_1799(class_1802.field_8547) : class_1799.field_8037);
            player.body(dressed ? new class_1799(class_1802.field_8626) : class_1799.field_8037);
        }
    }

    /** Reels, tweens, sequences and an animated amount. */
    private static final class AnimationPage extends MenuPage {

        /**
         * Reel count. It sets the size of both arrays below and the number of "reel-n" widgets
         * looked up.
         */
        private static final int REELS = 5;

        /**
         * Eleven entries, the same as the size of `ICONS`, so the reel cells show eleven different
         * item types.
         */
        private final java.util.List<Entry> entries = GalleryScreen.entries(11);
        private final java.util.Random random = new java.util.Random();
        private final int[] targets = new int[REELS];
        private final net.quarovo.apexintegration.modules.menukit.anim.Sequence[] spins
                = new net.quarovo.apexintegration.modules.menukit.anim.Sequence[REELS];
        /**
         * `landed` counts the reels at rest in the current round. `rounds` is 0 for a single spin
         * or the number of rounds left in a batch. `misses` counts reels off their target across a
         * batch.
         */
        private int landed;
        private int rounds;
        private int misses;
        private long total = 1_200;
        private String echo = "The server picks the prize; the reel only shows it.";

        AnimationPage() {
            super("dev/animation");
        }

        private void echo(Ui ui, String text) {
            this.echo = text;
            ui.find("echo", Label.class).text(text);
        }

        @Override
        protected void bind(Ui ui) {
            ui.find("echo", Label.class).text(echo);

            // One cell list is built per bind and shared by all five reels, so reel index n points
            // at the same entry on every reel.
            java.util.List<ReelEntry> cells = new java.util.ArrayList<>();
            for (Entry e : entries) cells.add(ReelEntry.item(e.stack()));
            for (int i = 0; i < REELS; i++) {
                final int reel = i;
                // The reel number is captured per reel so that `landed` knows which target to
                // check against.
                ui.find("reel-" + i, Reel.class).entries(cells).onLand(index -> landed(ui, reel, index));
            }

            // Setting `rounds` to 0 marks a single spin. With base 1400 and stagger 300, reel 0
            // runs 1400 ms and reel 4 runs 1400 + 4*300 = 2600 ms.
            ui.find("spin", Button.class).onClick(c -> {
                rounds = 0;
                // Each reel runs 300 ms longer than the one before it.
                spin(ui, 1_400, 300, 2);
            });
            // Finishes every running spin at once. Before the first spin the array slots are null
            // and are skipped.
            ui.find("land", Button.class).onClick(c -> {
                for (net.quarovo.apexintegration.modules.menukit.anim.Sequence seq : spins) {
                    if (seq != null) seq.finish();
                }
            });
            // SPIN 100: a hundred short rounds back to back, counting landings that missed their target.
            ui.find("spin-100", Button.class).onClick(c -> {
                // Starts a batch of 100 short rounds of 50 ms each, with no stagger and no extra
                // loops. `landed` starts each following round.
                rounds = 100;
                misses = 0;
                spin(ui, 50, 0, 0);
            });

            // The panel slides out and back again.
            net.quarovo.apexintegration.modules.menukit.core.Widget panel =
                    ui.find("panel", net.quarovo.apexintegration.modules.menukit.core.Widget.class);
            // Slides the panel out to an x offset of 70 over 300 ms, holds it for 250 ms, then
            // brings it back over 300 ms: 850 ms in all.
            ui.find("slide", net.quarovo.apexintegration.modules.menukit.widgets.Button.class)
                    .onClick(c -> ui.animator().sequence()
                            .then(net.quarovo.apexintegration.modules.menukit.anim.Tween.of(
                                    0, 1, 300, net.quarovo.apexintegration.modules.menukit.anim.Easing.BACK_OUT,
                                    v -> panel.offsetX(70 * v)))
                            .wait(250)
                            .then(net.quarovo.apexintegration.modules.menukit.anim.Tween.of(
                                    1, 0, 300, net.quarovo.apexintegration.modules.menukit.anim.Easing.CUBIC_IN_OUT,
                                    v -> panel.offsetX(70 * v)))
                            .start());

            // A pop-in: the card scales up and fades in together.
            net.quarovo.apexintegration.modules.menukit.core.Widget card =
                    ui.find("card", net.quarovo.apexintegration.modules.menukit.core.Widget.class);
            // `then` and `with` run the scale and alpha tweens together for 250 ms, with scale
            // going from 0.5 to 1.0. After a 150 ms wait the sequence plays the "$click" sound and
            // then runs the echo.
            ui.find("pop", net.quarovo.apexintegration.modules.menukit.widgets.Button.class)
                    .onClick(c -> ui.animator().sequence()
                            .then(net.quarovo.apexintegration.modules.menukit.anim.Tween.of(
                                    0, 1, 250, net.quarovo.apexintegration.modules.menukit.anim.Easing.BACK_OUT,
                                    v -> card.scale(0.5f + 0.5f * v)))
                            .with(net.quarovo.apexintegration.modules.menukit.anim.Tween.of(
                                    0, 1, 250, net.quarovo.apexintegration.modules.menukit.anim.Easing.LINEAR,
                                    card::alpha))
                            .wait(150)
                            .sound("$click")
                            .call(() -> echo(ui, "The sequence ran its call after the wait."))
                            .start());

            // Shows the stored total, which starts at 1,200 and keeps growing across rebinds.
            Amount amount = ui.find("total", Amount.class).value(total);
            ui.find("count", Button.class).onClick(c -> {
                // Adds between 500 and 40,499, since `nextInt(40_000)` returns 0 to 39,999, then
                // animates the number to the new total over 800 ms.
                total += 500 + random.nextInt(40_000);
                amount.animateTo(total, 800);
            });
        }

        /** Starts a spin on every reel, each toward a target picked before it turns. */
        private void spin(Ui ui, int base, int stagger, int loops) {
            // Reset here so that `landed` counts exactly this round's five landings.
            landed = 0;
            for (int i = 0; i < REELS; i++) {
                // Each target is drawn before its reel starts and lies from 0 to 10, an index into
                // the shared cell list. The returned sequence is kept so LAND can finish it.
                targets[i] = random.nextInt(entries.size());
                spins[i] = ui.find("reel-" + i, Reel.class)
                        .spin(targets[i], base + i * stagger, loops,
                                net.quarovo.apexintegration.modules.menukit.anim.Easing.CUBIC_OUT);
            }
        }

        /**
         * A reel came to rest. A reel off its target is counted and logged; once all are down the round
         * ends and the next one starts if any are left.
         */
        private void landed(Ui ui, int reel, int index) {
            // Compares where the reel stopped with the target picked in `spin`. A mismatch is
            // counted and logged as a warning.
            if (index != targets[reel]) {
                misses++;
                net.quarovo.apexintegration.ServerIntegrationMod.getLogger().warn(
                        "[EXAMPLENET] menukit gallery: reel " + reel + " landed on " + index
                                + ", not its target " + targets[reel]);
            }
            // The pre-increment counts this landing. Every call returns here until the fifth reel
            // is down.
            if (++landed < REELS) return;
            // For a single spin, the targets are echoed, for example "[3, 0, 10, 7, 1]". For a
            // batch, `rounds` is decremented after each round and a new round starts while it
            // stays above 0. Starting from 100, the 100th round brings it to 0 and the miss count
            // is reported.
            if (rounds == 0) {
                echo(ui, "Landed on " + java.util.Arrays.toString(targets));
            } else if (--rounds > 0) {
                spin(ui, 50, 0, 0);
            } else {
                echo(ui, "SPIN 100 done: " + misses + " missed landings");
            }
        }
    }

    /**
     * Eleven item types that `entries` and the table's moves cycle through by index modulo 11.
     */
    private static final java.util.List<net.minecraft.class_1792> ICONS = java.util.List.of(
            net.minecraft.class_1802.field_8802, net.minecraft.class_1802.field_8090,
            net.minecraft.class_1802.field_8463, net.minecraft.class_1802.field_22028,
            net.minecraft.class_1802.field_8833, net.minecraft.class_1802.field_8547,
            net.minecraft.class_1802.field_8288, net.minecraft.class_1802.field_8449,
            net.minecraft.class_1802.field_8864, net.minecraft.class_1802.field_8207,
            net.minecraft.class_1802.field_27063);

    // ---------------------------------------------------------------------------------------- data

    private record Entry(int id, String name, class_1799 stack, long price) {
    }

    /**
     * Builds `count` entries with ids from 0 to count-1, so an id is also the entry's list index.
     * Each entry gets its own stack.
     */
    private static java.util.List<Entry> entries(int count) {
        java.util.List<Entry> all = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            class_1799 stack = new class_1799(ICONS.get(i % ICONS.size()));
            // The name is the stack's name text plus the one-based number. The price is 1500 *
            // (i+1) * ((i % 7) + 1). For example, i = 2 gives 1500*3*3 = 13,500 and i = 7 gives
            // 1500*8*1 = 12,000.
            all.add(new Entry(i, stack.method_7964().getString() + " " + (i + 1), stack,
                    1500L * (i + 1) * ((i % 7) + 1)));
        }
        return all;
    }

    // ---------------------------------------------------------------------------------------- shell

    /** A mock wardrobe menu on the shell layout, filled with fake entries. */
    private static final class ShellDemo extends MenuScreen {

        /**
         * The four tabs are passed to the tab widget through `set` in `bind`. The page gallery
         * instead uses the tabs its layout declares.
         */
        private static final java.util.List<net.quarovo.apexintegration.modules.menukit.widgets.Tabs.Tab> TABS
                = java.util.List.of(
                        new net.quarovo.apexintegration.modules.menukit.widgets.Tabs.Tab("all",
                                net.minecraft.class_2561.method_43470("All")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Tabs.Tab("earnable",
                                net.minecraft.class_2561.method_43470("Earnable")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Tabs.Tab("limited",
                                net.minecraft.class_2561.method_43470("Limited")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Tabs.Tab("rewards",
                                net.minecraft.class_2561.method_43470("Rewards")));

        private static final java.util.List<net.quarovo.apexintegration.modules.menukit.widgets.Option> SHOWS
                = java.util.List.of(
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("all",
                                net.minecraft.class_2561.method_43470("All")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("unlocked",
                                net.minecraft.class_2561.method_43470("Unlocked")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("locked",
                                net.minecraft.class_2561.method_43470("Locked")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("equipped",
                                net.minecraft.class_2561.method_43470("Equipped")));

        /**
         * This mock offers three sort ids. The controls page offers four.
         */
        private static final java.util.List<net.quarovo.apexintegration.modules.menukit.widgets.Option> SORTS
                = java.util.List.of(
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("rarity",
                                net.minecraft.class_2561.method_43470("Rarity")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("name",
                                net.minecraft.class_2561.method_43470("Name")),
                        new net.quarovo.apexintegration.modules.menukit.widgets.Option("newest",
                                net.minecraft.class_2561.method_43470("Newest")));

        /**
         * 128 fake entries. Ids match list indices, which `equip` relies on when it looks up the
         * selected name.
         */
        private final java.util.List<Entry> entries = GalleryScreen.entries(128);

        /**
         * Wardrobe state. `selected` starts at entry 0 and `equipped` at entry 3; an `equipped`
         * value of -1 means nothing is worn.
         */
        private String section = "headwear";
        private String tab = "all";
        private String search = "";
        private boolean favourites;
        private String show = "all";
        private String sort = "rarity";
        private int selected;
        private int equipped = 3;

        ShellDemo(String theme) {
            super(net.minecraft.class_2561.method_43470("Wardrobe"), "dev/shell");
            // A null theme keeps the default, as in the gallery constructor.
            if (theme != null) theme(theme);
        }

        @Override
        protected void bind(Ui ui) {
            // Kept so the grid's activate handler and the buttons can post messages.
            Status status = ui.find("status", Status.class);

            // The "new" nav entry gets a count of 3. Back opens a fresh gallery with the current
            // theme, and that gallery opens on `lastPage`.
            ui.find("nav", Nav.class).current(section)
                    .count("new", 3)
                    .onBack(() -> net.minecraft.class_310.method_1551().method_1507(new GalleryScreen(theme())))
                    .onSelect(id -> {
                        section = id;
                        showState(ui);
                    });

            // The tab list is set before `active(tab)` so the stored id is among them.
            ui.find("tabs", net.quarovo.apexintegration.modules.menukit.widgets.Tabs.class)
                    .set(TABS).active(tab).onChange(id -> {
                        tab = id;
                        showState(ui);
                    });
            // These four controls only store their values. `showCards` does not read them, so the
            // grid stays the same.
            ui.find("search", SearchField.class).text(search).onChange(v -> search = v);
            ui.find("favourites", Checkbox.class).checked(favourites).onChange(v -> favourites = v);
            ui.find("show", CycleChip.class).values(SHOWS).value(show).onChange(v -> show = v);
            ui.find("sort", CycleChip.class).values(SORTS).value(sort).onChange(v -> sort = v);

            CardGrid grid = ui.find("grid", CardGrid.class);
            // Selecting a card refreshes the breadcrumb and the main button. Activating a card
            // equips it, like pressing the main button.
            grid.select(selected).onSelect((Entry e) -> {
                selected = e.id();
                showState(ui);
            }).onActivate(e -> equip(ui, status));
            showCards(grid);

            // The main button equips or takes off the selected card.
            ui.find("main", Button.class).onClick(c -> equip(ui, status));
            // The heart texture comes from the active theme. A click shows a message with the
            // `false` flag.
            ui.find("square", Button.class).icon(ui.theme().texture("heart"))
                    .onClick(c -> status.show(class_2561.method_43470("You cannot favorite fake data"), false));

            // Without a caption the level label carries the short form on its own.
            boolean folded = ui.lookup("style-caption", Label.class) == null;
            ui.find("style-level", Label.class).text(folded ? "Lv 70" : "Style Level 70");
            ui.find("style-bar", Bar.class).frac(0.62f);
            // The trophies and caption widgets are filled only when the caption exists.
            if (!folded) {
                ui.find("style-trophies", Amount.class).value(13_347L);
                ui.find("style-caption", Label.class).text("653 to Level 71");
            }

            // Fills the breadcrumb, the info text and the main button once everything is bound.
            showState(ui);
        }

        private void showCards(CardGrid grid) {
            // Card states follow `equipped`. With `equipped` at 3, entry 3 is equipped, ids where
            // `id % 5 == 4` are locked, and the rest are idle. `equip` calls this again so the
            // marks move.
            grid.items(entries, Entry::id, (card, e) -> {
                card.find("icon", ItemView.class).stack(e.stack());
                card.find("name", Label.class).text(e.name());
                // Fake state that follows whatever is equipped.
                card.state(e.id() == equipped ? CardState.EQUIPPED : (e.id() % 5 == 4 ? CardState.LOCKED : CardState.IDLE));
                card.tooltipItem(e.stack());
            });
        }

        /** Equips the selected entry, or takes it off if it is the one equipped. */
        private void equip(Ui ui, Status status) {
            // `on` is true when the selected card is not the worn one. For example, with selected
            // 5 and equipped 3, entry 5 becomes equipped; pressing again sets `equipped` to -1 and
            // shows "Took off".
            boolean on = equipped != selected;
            equipped = on ? selected : -1;
            // `selected` is used directly as a list index, which is valid because entry ids equal
            // their positions.
            status.show(class_2561.method_43470((on ? "Equipped " : "Took off ") + entries.get(selected).name()), true);
            // The cards are rebound before `showState`, so the grid marks and the button label
            // change together.
            showCards(ui.find("grid", CardGrid.class));
            showState(ui);
        }

        private void showState(Ui ui) {
            // The breadcrumb joins section and tab, for example "/  headwear  /  all".
            ui.find("crumb", Label.class).text("/  " + section + "  /  " + tab);
            // The entry count comes from the list. The unlocked figure is fixed text.
            ui.find("info-text", Label.class).text(entries.size() + " " + tab + " " + section
                    + "   \u00b7   42 unlocked");
            // When the selected card is the worn one, the button is red and reads UNEQUIP;
            // otherwise it is green and reads EQUIP.
            ui.find("main", Button.class)
                    .colour(equipped == selected ? "red" : "green")
                    .label(class_2561.method_43470(equipped == selected ? "UNEQUIP" : "EQUIP"));
        }

        @Override
        protected void onInfo() {
            // Same confirmation text as the gallery's `onInfo`, shown in this screen's status
            // widget.
            ui().find("status", Status.class).show(class_2561.method_43470("onInfo() ran"), true);
        }
    }
}
