package net.quarovo.apexintegration.modules.store.ui;

import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.exoticpreview.ExoticCatalog;
import net.quarovo.apexintegration.modules.exoticpreview.ui.ExoticStyle;
import net.quarovo.apexintegration.modules.gts.ui.GtsUi;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.preview.ItemPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PlayerPreview;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.theme.MenuGlyphs;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Card;
import net.quarovo.apexintegration.modules.menukit.widgets.Glyph;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Option;
import net.quarovo.apexintegration.modules.menukit.widgets.OptionGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Swatch;
import net.quarovo.apexintegration.modules.store.StoreFormat;
import net.quarovo.apexintegration.packets.store.StoreCatalogPacket;

import org.jetbrains.annotations.Nullable;

/**
 * Presentation helpers shared by the store screens: the preview pane (which
 * preview the page shows, with the matching page content beneath it), detail
 * lines, card strips and the colour-tier model.
 */
@Environment(EnvType.CLIENT)
public final class StoreUi {

    private StoreUi() {
    }

    /**
     * This is the number of detail-line slots in the pane, and also the cap on the reserved
     * padding height.
     */
    public static final int LINES = 10;

    /** Tag names that count as a rarity. */
    static final List<String> RARITIES = List.of("common", "exclusive", "rare", "epic", "legendary", "exotic");

    /** One row of an entry's detail paragraph: a label/value pair, optionally with an item icon and a small texture tag beside the label. */
    public record Line(class_2561 label,
                       class_2561 value,
                       class_1799 icon,
                       TextureRef tag) {
        public Line(class_2561 label, class_2561 value) {
            this(label, value, class_1799.field_8037, TextureRef.NONE);
        }

        public Line(class_2561 label, class_2561 value, class_1799 icon) {
            this(label, value, icon, TextureRef.NONE);
        }

        public Line tag(TextureRef tag) {
            return new Line(label, value, icon, tag);
        }

        /** A line whose left column is a translation key, formatted with the given args. */
        public static Line of(String key, class_2561 value, Object... args) {
            return new Line(class_2561.method_43469(key, args), value);
        }
    }

    /**
     * What the preview pane shows, built fluently. The first preview that is
     * set wins: species model, player model, art, swatch, plate, glyph, chat
     * lines, then item.
     */
    public static final class Pane {
        /**
         * The lists default to empty and the name to empty text, so pane() can test them without
         * null checks. The species, pieces, item, stops and other single values default to null,
         * meaning absent.
         */
        String status;
        int trophies;
        String species;
        List<String> aspects = List.of();
        List<StoreCatalogPacket.Piece> pieces;
        class_1799 item;
        TextureRef art = TextureRef.NONE;
        boolean large;
        int[] stops;
        class_2561 plate;
        String glyph;
        List<class_2561> chat = List.of();
        class_2561 date;
        class_2561 name = class_2561.method_43473();
        List<String> pills = List.of();
        class_2561 text;
        List<Line> lines = List.of();
        class_2561 heading;
        int reserve;
        List<Option> forms = List.of();
        String form;

        /** Maps the status to the "unlocked" / "locked" pill names. */
        public Pane status(boolean unlocked) {
            status = unlocked ? "unlocked" : "locked";
            return this;
        }

        public Pane trophies(int trophies) {
            this.trophies = trophies;
            return this;
        }

        public Pane plate(class_2561 plate) {
            this.plate = plate;
            return this;
        }

        public Pane glyph(String glyph) {
            this.glyph = glyph;
            return this;
        }

        public Pane date(class_2561 date) {
            this.date = date;
            return this;
        }

        public Pane chat(List<class_2561> chat) {
            this.chat = chat;
            return this;
        }

        public Pane species(String species, List<String> aspects) {
            this.species = species;
            this.aspects = aspects;
            return this;
        }

        public Pane player(List<StoreCatalogPacket.Piece> pieces) {
            this.pieces = pieces;
            return this;
        }

        public Pane item(class_1799 item) {
            this.item = item;
            return this;
        }

        public Pane art(TextureRef art) {
            this.art = art;
            return this;
        }

        /**
         * Large only affects art and item previews.
         */
        public Pane large() {
            large = true;
            return this;
        }

        public Pane stops(int[] stops) {
            this.stops = stops;
            return this;
        }

        public Pane name(class_2561 name) {
            this.name = name;
            return this;
        }

        public Pane pills(List<String> pills) {
            this.pills = pills;
            return this;
        }

        public Pane text(class_2561 text) {
            this.text = text;
            return this;
        }

        public Pane lines(List<Line> lines) {
            this.lines = lines;
            return this;
        }

        public Pane heading(class_2561 heading) {
            this.heading = heading;
            return this;
        }

        /**
         * The reserve is capped at LINES when the pane is shown.
         */
        public Pane reserve(int lines) {
            reserve = lines;
            return this;
        }

        public Pane forms(List<Option> forms, String form) {
            this.forms = forms;
            this.form = form;
            return this;
        }
    }

    /** Present {@code pane} in {@code ui}'s preview. Null hides the panel. */
    public static void pane(Ui ui, Pane pane) {
        // A null pane hides every preview and empties every text, pill, form and line slot.
        boolean live = pane != null;
        Species species = live ? GtsUi.species(pane.species) : null;
        PokemonPreview model = ui.find("preview", PokemonPreview.class);
        model.visible(species != null);
        // The aspects are copied into a set, so duplicates collapse and the pane's list is not
        // handed to the model.
        if (species != null) model.pokemon(species, new HashSet<>(pane.aspects));
        boolean player = live && species == null && pane.pieces != null;
        PlayerPreview avatar = ui.find("pane-player", PlayerPreview.class);
        avatar.visible(player);
        if (player) dress(avatar, pane.pieces);
        // Each preview kind shows only when the kinds before it did not. Changing a condition here
        // changes which single preview a pane shows.
        boolean art = live && species == null && !player && !pane.art.isNone();
        Icon picture = ui.find("art", Icon.class);
        picture.visible(art && !pane.large);
        Icon big = ui.find("art-large", Icon.class);
        big.visible(art && pane.large);
        if (art) (pane.large ? big : picture).src(pane.art);
        boolean swatch = live && species == null && !player && !art && pane.stops != null && pane.stops.length > 0;
        Swatch colours = ui.find("pane-swatch", Swatch.class);
        colours.visible(swatch);
        if (swatch) colours.stops(pane.stops);
        boolean plate = live && species == null && !player && !art && !swatch && pane.plate != null;
        Label line = ui.find("pane-plate", Label.class);
        line.visible(plate);
        if (plate) line.text(pane.plate);
        boolean glyph = live && species == null && !player && !art && !swatch && !plate
                && pane.glyph != null && !pane.glyph.isEmpty();
        Label tile = ui.find("pane-glyph", Label.class);
        tile.visible(glyph);
        if (glyph) tile.text(MenuGlyphs.styled(pane.glyph));
        boolean chat = live && species == null && !player && !art && !swatch && !plate && !glyph && !pane.chat.isEmpty();
        ui.find("pane-chat", Widget.class).visible(chat);
        // Only the first two chat lines are shown. Missing rows hide their box and get empty text
        // with a null tooltip.
        for (int i = 0; i < 2; i++) {
            class_2561 row = chat && i < pane.chat.size() ? pane.chat.get(i) : null;
            ui.find("pane-chat-" + (i + 1) + "-box", Widget.class).visible(row != null);
            ui.find("pane-chat-" + (i + 1), Label.class)
                    .text(row == null ? class_2561.method_43473() : row)
                    .tooltip(row);
        }
        boolean item = live && species == null && !player && !art && !swatch && !plate && !glyph && !chat
                && pane.item != null && !pane.item.method_7960();
        // Large only takes effect for items with a 3D model. Flat items stay in the small preview
        // even on a large pane.
        boolean solid = item && pane.large && !flat(pane.item);
        ItemPreview drawn = ui.find("item-preview", ItemPreview.class);
        drawn.visible(item && !solid);
        ItemPreview drawnBig = ui.find("item-preview-large", ItemPreview.class);
        drawnBig.visible(solid);
        if (item) (solid ? drawnBig : drawn).stack(pane.item);

        // The header shows whenever any status is set, locked as well as unlocked. Only a pane
        // with no status call hides it.
        boolean unlocked = live && pane.status != null;
        ui.find("pane-header", Widget.class).visible(unlocked);
        if (unlocked) ui.find("pane-status", Glyph.class).name("pill:" + pane.status);
        Amount kills = ui.find("pane-trophies", Amount.class);
        // The trophy count is written even when it is zero, but the amount only shows above zero.
        kills.visible(unlocked && pane.trophies > 0);
        if (unlocked) kills.value(pane.trophies);
        // With no status header, the smaller previews (small art, swatch, plate, glyph, chat, flat
        // item) shrink the picture to fit and show the top and bottom spacers. The species model,
        // player model, large art and large 3D item keep growing.
        boolean lifted = !unlocked && ((art && !pane.large) || swatch || plate || glyph || chat || (item && !solid));
        Widget visual = ui.find("pane-picture", Widget.class);
        Size lift = lifted ? Size.FIT : Size.GROW;
        // Only a real change to the height marks the layout dirty, so calling pane() again with
        // the same kind of preview does not force a relayout.
        if (!visual.height.equals(lift)) {
            visual.height = lift;
            ui.markDirty();
        }
        ui.find("pane-top", Widget.class).visible(lifted);
        ui.find("pane-bottom", Widget.class).visible(lifted);

        Label title = ui.find("pane-name", Label.class);
        title.text(live ? pane.name : class_2561.method_43473());
        // The title hides when the name text is empty, which is the default.
        title.visible(live && !pane.name.getString().isEmpty());

        pills(ui, live ? pane.pills : List.of());

        // A form picker with one option or none stays hidden.
        boolean branching = live && pane.forms.size() > 1;
        OptionGroup branch = ui.find("pane-forms", OptionGroup.class);
        branch.visible(branching);
        if (branching) branch.options(pane.forms).value(pane.form);

        boolean stamped = live && pane.date != null && !pane.date.getString().isEmpty();
        Label avail = ui.find("pane-date", Label.class);
        avail.visible(stamped);
        avail.text(stamped ? pane.date.method_27661().method_27692(class_124.field_1056) : class_2561.method_43473());

        Label note = ui.find("pane-text", Label.class);
        note.visible(live && pane.text != null && !pane.text.getString().isEmpty());
        note.text(live && pane.text != null ? pane.text : class_2561.method_43473());

        Label kicker = ui.find("pane-heading", Label.class);
        kicker.visible(live && pane.heading != null);
        kicker.text(live && pane.heading != null ? pane.heading : class_2561.method_43473());

        List<Line> rows = live ? pane.lines : List.of();
        lines(ui, "line", LINES, rows);

        // Pad the pane up to the reserved row count so short pages keep the same height.
        int height = Math.min(LINES, Math.max(rows.size(), live ? pane.reserve : 0));
        Widget foot = ui.find("pane-foot", Widget.class);
        foot.visible(height > rows.size());
        // Each row takes 11px.
        Size fill = Size.fixed(Math.max(0, (height - rows.size()) * 11 - 2));
        if (!foot.height.equals(fill)) {
            foot.height = fill;
            ui.markDirty();
        }
        // The well painter's opening follows the padded height, not the real row count. For a
        // height of 6 that is 6 × 11 + 6 = 72, drawn as "well(-72)".
        int opening = height * 11 + 6;
        ui.find("pane", WidgetGroup.class).paint = Painters.parse("well(-" + opening + ")", ui.theme());
    }

    /** True when {@code stack}'s item model renders flat rather than as a 3D model. */
    public static boolean flat(class_1799 stack) {
        class_310 minecraft = class_310.method_1551();
        return !minecraft.method_1480().method_4019(stack, minecraft.field_1687, null, 0).method_4712();
    }

    /** Renderable pill names from a space-separated tag string; unknown names drop out. */
    public static List<String> tags(String raw) {
        // Leading and trailing spaces are trimmed first, so a blank string yields an empty list
        // rather than one empty name.
        return Arrays.stream(raw.trim().split("\\s+"))
                // the same condition pills() renders on
                .filter(name -> !name.isEmpty() && !MenuGlyphs.get("pill:" + name).isEmpty())
                .toList();
    }

    /** Detail-pane pills for an exotic: its stored tags plus the category's availability tag. */
    public static List<String> exoticTags(String stored,
                                          ExoticCatalog.Category category) {
        List<String> pills = new ArrayList<>(tags(stored));
        // Limited takes precedence, and only one availability pill is added.
        if (category.limited) pills.add("limited");
        else if (category.seasonal) pills.add("seasonal");
        return pills;
    }

    /**
     * The tooltip for an exotic: the name gradient over a row of pill glyphs.
     *
     * @param pills tag names; those without a pill glyph are skipped
     */
    public static List<class_2561> exoticTooltip(String title,
                                                 ExoticCatalog.Category category,
                                                 @Nullable ExoticCatalog.Variant variant,
                                                 List<String> pills) {
        List<class_2561> lines = new ArrayList<>();
        lines.add(ExoticStyle.gradient(title, ExoticStyle.nameStops(category, variant)));
        class_5250 row = class_2561.method_43473();
        for (String pill : pills) {
            if (MenuGlyphs.get("pill:" + pill).isEmpty()) continue;
            // A space goes only between drawn pills, never before the first.
            if (!row.method_10855().isEmpty()) row.method_27693(" ");
            row.method_10852(MenuGlyphs.text("pill:" + pill));
        }
        // With no drawable pill the tooltip is just the name line.
        if (!row.method_10855().isEmpty()) lines.add(row);
        return lines;
    }

    /** The first tag that is a rarity, or null when there is none. */
    public static String rarity(String stored) {
        // This is the first rarity in tag order, not the highest. A rarity tag without pill art
        // never counts, because tags() has already dropped it.
        return tags(stored).stream().filter(RARITIES::contains).findFirst().orElse(null);
    }

    /** Trim the blank lines that pad both ends of a lore block. */
    public static List<class_2561> lore(List<class_2561> raw) {
        int start = 0;
        int end = raw.size();
        while (start < end && raw.get(start).getString().isBlank()) start++;
        while (end > start && raw.get(end - 1).getString().isBlank()) end--;
        // The result is a view backed by raw. An all-blank list gives an empty view.
        return raw.subList(start, end);
    }

    /** Show the first three drawable {@code names} in pill-1..pill-3; the rest hide. */
    public static void pills(Ui ui, List<String> names) {
        // Hide tags that have no pill art.
        List<String> shown = names.stream()
                .filter(name -> !MenuGlyphs.get("pill:" + name).isEmpty()).toList();
        for (int i = 0; i < 3; i++) {
            Glyph pill = ui.find("pill-" + (i + 1), Glyph.class);
            boolean drawn = i < shown.size();
            pill.visible(drawn);
            if (drawn) pill.name("pill:" + shown.get(i));
        }
    }

    /** Render up to {@code slots} label/value rows into the widgets named from {@code prefix}. */
    public static void lines(Ui ui, String prefix, int slots, List<Line> rows) {
        // Tagged rows share the width of the widest tagged label so their values line up.
        int clip = rows.stream()
                .filter(row -> !row.tag().isNone())
                .mapToInt(row -> DrawContext.font().method_27525(row.label()))
                .max().orElse(0);
        for (int i = 0; i < slots; i++) {
            String root = prefix + "-" + i;
            boolean visible = i < rows.size();
            ui.find(root, Widget.class).visible(visible);
            if (!visible) continue;
            // Odd rows carry a stripe.
            ui.find(root + "-stripe", Widget.class).visible(i % 2 == 1);
            class_1799 icon = rows.get(i).icon();
            ui.find(root + "-icon", ItemView.class)
                    .stack(icon)
                    .visible(!icon.method_7960());
            TextureRef tag = rows.get(i).tag();
            Icon tagSlot = ui.find(root + "-tag", Icon.class);
            tagSlot.visible(!tag.isNone());
            if (!tag.isNone()) tagSlot.src(tag);
            Label label = ui.find(root + "-label", Label.class);
            label.text(rows.get(i).label()).tooltip(rows.get(i).label());
            Size box = tag.isNone() ? Size.FIT : Size.fixed(clip);
            if (!label.width.equals(box)) {
                label.width = box;
                ui.markDirty();
            }
            // Leave room for the value, a 4px gap and the 10px icon when present.
            label.reserve(DrawContext.font().method_27525(rows.get(i).value()) + 4
                    + (icon.method_7960() ? 0 : 10));
            ui.find(root + "-value", Label.class)
                    .text(rows.get(i).value());
        }
    }

    /** The "off" tag texture for a sale fraction, or {@link TextureRef#NONE} when there is no tile for it. */
    public static TextureRef offTag(double fraction) {
        // The percent must be within 0.001 of a whole number, which absorbs floating error such as
        // 0.15 × 100 = 15.000000000000002. So 0.15 maps to off_15, while 0.125 (12.5) and 0.55
        // (55) get no tag.
        double percent = fraction * 100;
        long whole = Math.round(percent);
        // Only whole multiples of 5 from 5 to 50 have a tile.
        if (Math.abs(percent - whole) > 0.001 || whole < 5 || whole > 50 || whole % 5 != 0) return TextureRef.NONE;
        TextureRef tag = TextureRef.parse("menus:textures/font/tags/off_" + whole + ".png", null);
        // A multiple of 5 whose texture is absent still yields NONE.
        return tag.present() ? tag : TextureRef.NONE;
    }

    /** A card's artwork for a store key, egg or rank image; keys prefer the tall art and fall back to the regular folder. */
    public static TextureRef card(String icon) {
        if (icon == null || icon.isEmpty()) return TextureRef.NONE;
        String folder = icon.startsWith("store_key_") ? "keys"
                : icon.startsWith("store_egg_") ? "eggs"
                : icon.startsWith("store_rank_") ? "ranks" : null;
        if (folder == null) return TextureRef.NONE;
        // The texture name is what follows the second underscore.
        String key = icon.substring(icon.indexOf('_', "store_".length()) + 1);
        if (folder.equals("keys")) {
            TextureRef tall = TextureRef.parse("menus:textures/font/gui/store/keys_tall/" + key + ".png", null);
            if (tall.present()) return tall;
        }
        return TextureRef.parse("menus:textures/font/gui/store/" + folder + "/" + key + ".png", null);
    }

    /** True for a key image that has no tall art. */
    private static boolean shortKey(String icon) {
        if (icon == null || !icon.startsWith("store_key_")) return false;
        TextureRef art = card(icon);
        // A key counts as short when its resolved art is absent or does not come from the
        // keys_tall folder.
        return art.isNone() || !art.id().method_12832().contains("/keys_tall/");
    }

    /** The image name, or the empty egg/key placeholder when it has no card art. */
    public static String artName(String icon, boolean egg) {
        // A known image keeps its own name; only images without card art fall back to the
        // placeholder.
        return card(icon).isNone() ? (egg ? "store_egg_empty" : "store_key_empty") : icon;
    }

    /** A card's bottom strip: its position below the art, the price and the tag pill. */
    public static void strip(Card card,
                             String icon,
                             float cellScale,
                             class_2561 price,
                             String tag) {
        Widget bottom = card.find("strip", Widget.class);
        // Short keys lift the strip by 4 unscaled pixels. At cellScale 1.5 the strip sits at 81
        // instead of 87, rounded up.
        int y = (int) Math.ceil((shortKey(icon) ? 54 : 58) * cellScale);
        if (bottom.posY != y) {
            bottom.posY = y;
            card.markDirty();
        }
        Label cost = card.find("price", Label.class);
        cost.visible(price != null);
        if (price != null) cost.text(price);
        // Hide the tag when it has no pill art.
        Glyph pill = card.find("tag", Glyph.class);
        pill.visible(tag != null && !MenuGlyphs.get("pill:" + tag).isEmpty());
        // The pill name is set even while hidden, so a missing glyph never shows a blank pill.
        if (tag != null) pill.name("pill:" + tag);
    }

    /** The held quantity, x-prefixed, on the card's held plate, which shows only for a quantity above 0. */
    public static void held(Card card, int held) {
        card.find("held-plate", Widget.class).visible(held > 0);
        // The text is updated even at zero so a later quantity never shows a stale value.
        card.find("held", Label.class).text(class_2561.method_43470("x" + StoreFormat.full(held)));
    }

    /** Dress the player preview in the headwear, bodywear and held item among {@code pieces}. */
    public static void dress(PlayerPreview avatar, List<StoreCatalogPacket.Piece> pieces) {
        class_1799 head = null;
        class_1799 body = null;
        class_1799 held = null;
        // A later piece of the same type replaces an earlier one, unknown types are ignored, and a
        // type that is absent leaves its slot null.
        for (StoreCatalogPacket.Piece piece : pieces) {
            switch (piece.type()) {
                case "HEADWEAR" -> head = piece.icon();
                case "BODYWEAR" -> body = piece.icon();
                case "HELD_ITEMS" -> held = piece.icon();
                default -> {
                }
            }
        }
        avatar.head(head).body(body).held(held);
    }

    /** RGB tint for a colour tier; unknown or null tiers get a pale blue. */
    public static int tierColour(String tier) {
        // Lowercasing uses Locale.ROOT so tier names match regardless of the player's locale.
        return switch (tier == null ? "" : tier.toLowerCase(Locale.ROOT)) {
            case "common" -> 0xAAAAAA;
            case "exclusive" -> 0x55FF55;
            case "rare" -> 0x5555FF;
            case "epic" -> 0xAA00AA;
            case "legendary" -> 0xFFAA00;
            case "exotic" -> 0xFF5555;
            default -> 0xBFE1FF;
        };
    }

    /** Silence the button while it spins; otherwise restore the theme's click sound. */
    static void spinSound(Button pill,
                          boolean spinning) {
        if (spinning) {
            pill.sound = Theme.Sound.NONE;
        } else if (pill.ui != null) {
            pill.sound = pill.ui.theme().soundOrNone("click");
        }
    }
}
