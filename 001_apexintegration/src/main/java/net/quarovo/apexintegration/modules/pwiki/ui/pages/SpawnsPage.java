/*
 * Builds the client-side spawns tab for the selected species and form from the PwikiSpeciesPacket
 * held by the screen. On each refresh it keeps only the variants whose form name matches the
 * current form, fills one card per variant, shows a loading or empty message, and re-selects a
 * variant for the detail pane. The detail pane lists the variant's rarity and weight, the places
 * it will and won't spawn in, with biome tags expanded through the client world's biome registry,
 * and its requirements with block items where possible. The field picked is shared by the
 * selection handler and refresh so that a chosen card survives a redraw.
 */
package net.quarovo.apexintegration.modules.pwiki.ui.pages;

import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.ScrollBox;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiPage;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

import org.jetbrains.annotations.Nullable;

/** Spawn variants of the current form (rarity bucket, level range, requirements) as a card list with a detail pane, plus the biomes each will and won't appear in. */
@Environment(EnvType.CLIENT)
public final class SpawnsPage extends PwikiPage {

    /**
     * Index of the chosen variant in the packet's full spawns list, not in the form-filtered list,
     * so it stays stable across filtering; -1 means nothing chosen.
     */
    private int picked = -1;

    public SpawnsPage(PwikiScreen screen) {
        super(screen, "spawns");
    }

    @Override
    protected void speciesChanged() {
        // A new species brings a new spawns list, so the old index would point at an unrelated
        // variant.
        picked = -1;
    }

    /** Switching forms swaps the variant set, so the remembered pick no longer applies. */
    @Override
    protected void formChanged() {
        picked = -1;
    }

    @Override
    protected void bindPage(Ui ui) {
        // Picking a card stores the variant's position in the full list, or -1 when no data has
        // loaded, and redraws only the detail pane.
        ui.find("variants", ListRows.class).onSelect((PwikiSpeciesPacket.Variant v) -> {
            var data = screen.data();
            picked = data == null ? -1 : data.spawns().indexOf(v);
            showDetail(ui(), v);
        });
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        screen.pane().refresh(ui);
        showRetry();

        Species species = screen.species();
        FormData form = screen.form();
        PwikiSpeciesPacket data = screen.data();
        List<PwikiSpeciesPacket.Variant> all = new ArrayList<>();
        // Form names are compared ignoring case; with no data yet, the list stays empty and
        // nothing below shows a card.
        if (data != null) {
            for (PwikiSpeciesPacket.Variant variant : data.spawns()) {
                if (variant.formName().equalsIgnoreCase(form.getName())) all.add(variant);
            }
        }

        // A null status means loading is done, so the label is blanked and hidden.
        class_2561 status = loadText();
        ui.find("spawn-loading", Label.class)
                .text(status == null ? class_2561.method_43473() : status).visible(status != null);

        ui.find("spawn-count", Label.class).text(data == null ? class_2561.method_43473()
                : class_2561.method_43469("pwiki.spawns.count", all.size()));

        // The empty message needs loaded data with no match for this form; while data is still
        // null neither the message nor the list is shown.
        boolean empty = data != null && all.isEmpty();
        ui.find("spawn-empty", Widget.class).visible(empty);
        if (empty) {
            String otherForm = null;
            if (data != null) {
                // Only the first variant of the full list is read, so the message names one form
                // that does have spawns, or falls back to the plain message when the species has
                // none at all.
                for (PwikiSpeciesPacket.Variant other : data.spawns()) {
                    otherForm = other.formName();
                    break;
                }
            }
            class_2561 name = PwikiStyle.name(species, form);
            ui.find("spawn-empty-text", Label.class).text(otherForm == null
                    ? class_2561.method_43469("pwiki.spawns.none", name)
                    : class_2561.method_43469("pwiki.spawns.none_form", name, otherForm, species.getTranslatedName()));
        }

        ListRows list = ui.find("variants", ListRows.class);
        list.visible(!all.isEmpty());
        list.items(all, v -> data.spawns().indexOf(v), (card, v) -> {
            // A poke_snack requirement overrides both the icon and the title, whatever the
            // variant's source is.
            boolean snack = v.requirements().stream().anyMatch(r -> r.kind().equals("poke_snack"));
            boolean safari = v.source().equals("SAFARI");
            card.find("safari", Widget.class).visible(safari);
            card.find("icon", Icon.class).src(
                    snack ? PwikiStyle.requirementIcon("poke_snack") : PwikiStyle.sourceIcon(v.source()));

            // The title is the snack label, the first place (or place tag) plus a count of the others, or the variant's kind when it has no places.
            class_5250 title;
            if (snack) title = class_2561.method_43471("pwiki.spawns.snack");
            else if (v.places().isEmpty()) title = class_2561.method_43470(v.kind());
            else {
                PwikiSpeciesPacket.Place first = v.places().getFirst();
                // A tag place is shown by its cleaned id with a leading "is " removed from
                // plainId's result; for three places the title gets a suffix " +2" in a separate
                // colour.
                title = first.id().startsWith("#")
                        ? class_2561.method_43470(PwikiStyle.titleCase(PwikiStyle.plainId(first.id()).replaceFirst("^is ", "")))
                        : first.name().method_27661();
                if (v.places().size() > 1) title.method_10852(class_2561.method_43470(" +" + (v.places().size() - 1))
                        .method_54663(-7359527));
            }
            card.find("title", Label.class).text(title).tooltip(title);

            // The subtitle prefers the level range; a variant with levelMin of 0 or less shows its
            // source label instead, keyed by the lower-cased source.
            class_2561 sub = v.levelMin() > 0 ? levels(v)
                    : class_2561.method_43471("pwiki.source." + v.source().toLowerCase(Locale.ROOT));
            card.find("sub", Label.class).text(sub).colour(safari ? SAFARI : -7359527).tooltip(sub);
            card.find("bucket", Label.class)
                    .text(v.bucket().isEmpty() ? class_2561.method_43473() : bucket(v.bucket()))
                    .visible(!v.bucket().isEmpty());
        });

        // data is non-null here whenever all is non-empty, so the indexOf calls are only reached
        // with loaded data.
        PwikiSpeciesPacket.Variant detail = null;
        for (PwikiSpeciesPacket.Variant candidate : all) if (data.spawns().indexOf(candidate) == picked) detail = candidate;
        // If the remembered pick is not among this form's variants, the first card is chosen so
        // the detail pane is never empty while cards exist.
        if (detail == null && !all.isEmpty()) detail = all.getFirst();
        list.select(detail == null ? null : data.spawns().indexOf(detail));
        ui.find("detail", ScrollBox.class).visible(detail != null);
        if (detail != null) showDetail(ui, detail);
        else ui.find("detail-title", Label.class).text(class_2561.method_43473());
    }

    /** The variant's name: its first place for non-world variants, otherwise a title built from its kind. */
    private static class_2561 title(PwikiSpeciesPacket.Variant variant) {
        if (variant.source().equals("WORLD") || variant.places().isEmpty())
            return class_2561.method_43469("pwiki.spawns.title", variant.kind());
        return variant.places().getFirst().name();
    }

    /**
     * Colour per rarity bucket; any bucket not listed gets -1 through getOrDefault.
     */
    private static final Map<String, Integer> BUCKETS = Map.of(
            "common", -4201985, "uncommon", -11141291, "rare", -11141121,
            "ultra-rare", -1464065, "boss", -10166);
    private static final int SAFARI = -2049388;

    private static class_2561 bucket(String bucket) {
        // The key is paired with a title-cased copy of the name with hyphens as spaces, so
        // "ultra-rare" passes titleCase("ultra rare"), and the result is coloured from BUCKETS.
        return class_2561.method_48321("pwiki.bucket." + bucket, PwikiStyle.titleCase(bucket.replace('-', ' ')))
                .method_54663(BUCKETS.getOrDefault(bucket, -1));
    }

    private static class_2561 levels(PwikiSpeciesPacket.Variant variant) {
        // Equal bounds print one number, so 5 and 5 gives "5" while 5 and 12 gives "5-12".
        return class_2561.method_43469("pwiki.spawns.level", variant.levelMin() == variant.levelMax()
                ? String.valueOf(variant.levelMin()) : variant.levelMin() + "-" + variant.levelMax());
    }

    private void showDetail(Ui ui, PwikiSpeciesPacket.Variant variant) {
        ui.find("detail-title", Label.class).text(variant.levelMin() > 0
                ? title(variant).method_27661().method_27693(" \u00b7 ").method_10852(levels(variant)) : title(variant));
        List<class_2561> specs = new ArrayList<>();
        if (!variant.bucket().isEmpty()) specs.add(bucket(variant.bucket()));
        // A negative weight is left out of the meta line; otherwise it is formatted with
        // PwikiStyle.number to 2 places.
        if (variant.weight() >= 0) specs.add(class_2561.method_43469("pwiki.spawns.weight", PwikiStyle.number(variant.weight(), 2)));
        // With neither bucket nor weight, the source label stands in so the meta line is never
        // blank.
        if (specs.isEmpty()) specs.add(class_2561.method_43471("pwiki.source." + variant.source().toLowerCase(Locale.ROOT)));
        class_5250 meta = class_2561.method_43473();
        for (class_2561 spec : specs) {
            // The separator goes only between entries, so a bucket and a weight give "bucket ·
            // weight" with no leading dot.
            if (!meta.method_10855().isEmpty()) meta.method_27693(" \u00b7 ");
            meta.method_10852(spec);
        }
        ui.find("detail-meta", Label.class).text(meta);

        places(ui, ui.find("detail-will", WidgetGroup.class), variant.places());
        places(ui, ui.find("detail-wont", WidgetGroup.class), variant.antiPlaces());

        WidgetGroup reqs = ui.find("detail-reqs", WidgetGroup.class);
        // The pane is rebuilt on every call, so old rows are cleared first.
        reqs.clear();
        for (PwikiSpeciesPacket.Req req : variant.requirements()) {
            Widget entry = ui.expand("pwiki-req-row", Map.of());
            // Only these kinds carry a block id in their value; every other kind gets field_8037
            // and falls back to an icon.
            class_1799 block = switch (req.kind()) {
                case "nearby", "base_block", "not_base_block" -> block(req.value());
                default -> class_1799.field_8037;
            };
            Icon icon = Ui.findIn(entry, "icon", Icon.class);
            // The icon and the block view key off the same method_7960 result, so exactly one of
            // them is visible per row.
            icon.src(PwikiStyle.requirementIcon(req.kind())).visible(block.method_7960());
            ItemView item = Ui.findIn(entry, "block", ItemView.class);
            item.stack(block).visible(!block.method_7960());
            class_2561 text = requirement(req);
            Ui.findIn(entry, "text", Label.class).text(text).tooltip(text);
            reqs.add(entry);
        }
        if (variant.requirements().isEmpty()) reqs.add(none(ui));
    }

    /** The item to show for a block requirement: the block itself, or for a tag the first block in it that has an item. */
    private static class_1799 block(String id) {
        // A leading "#" marks a block tag and is stripped before parsing; an id that fails to
        // parse gives field_8037.
        class_2960 location = class_2960.method_12829(id.startsWith("#") ? id.substring(1) : id);
        if (location == null) return class_1799.field_8037;
        if (!id.startsWith("#")) {
            class_2248 block = class_7923.field_41175.method_17966(location).orElse(null);
            // A block that is missing or whose item is class_1802.field_8162 gives field_8037, so
            // the row shows the kind's icon instead.
            return block == null || block.method_8389() == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(block);
        }
        // Tag members are tried in the registry's order and the first with an item other than
        // class_1802.field_8162 wins.
        for (class_6880<class_2248> holder : class_7923.field_41175.method_40286(class_6862.method_40092(class_7924.field_41254, location))) {
            if (holder.comp_349().method_8389() != class_1802.field_8162) return new class_1799(holder.comp_349());
        }
        return class_1799.field_8037;
    }

    private static class_2561 requirement(PwikiSpeciesPacket.Req req) {
        String value = switch (req.kind()) {
            case "time", "moon" -> PwikiStyle.titleCase(req.value());
            // Id-valued kinds go through plainId before title-casing, while time and moon values
            // are only title-cased.
            case "nearby", "base_block", "not_base_block", "rod", "rod_type", "bait" ->
                    PwikiStyle.titleCase(PwikiStyle.plainId(req.value()));
            default -> req.value();
        };
        // An empty value uses the translation key alone, with no argument.
        return value.isEmpty() ? class_2561.method_43471("pwiki.req." + req.kind())
                : class_2561.method_43469("pwiki.req." + req.kind(), value);
    }

    private static Widget none(Ui ui) {
        // The cast relies on the pwiki-place-line template having a Label as its root widget.
        Widget line = ui.expand("pwiki-place-line", Map.of());
        ((Label) line).text(class_2561.method_43471("pwiki.none")).colour(-9462583);
        return line;
    }

    private static void places(Ui ui, WidgetGroup column, List<PwikiSpeciesPacket.Place> places) {
        column.clear();
        if (places.isEmpty()) {
            column.add(none(ui));
            return;
        }
        // Without a loaded client world the registry is null, and members then returns an empty
        // list for every tag.
        class_2378<class_1959> registry = class_310.method_1551().field_1687 == null ? null
                : class_310.method_1551().field_1687.method_30349().method_30530(class_7924.field_41236);
        for (PwikiSpeciesPacket.Place place : places) {
            // Plain places are a single line with their name; only ids starting with "#" are
            // expanded as tags.
            if (!place.id().startsWith("#")) {
                Widget line = ui.expand("pwiki-place-line", Map.of());
                ((Label) line).text(place.name());
                column.add(line);
                continue;
            }

            // A biome tag: its name, how many biomes it holds, and their names.
            Widget tag = ui.expand("pwiki-place-tag", Map.of());
            List<class_5321<class_1959>> members = members(registry, place.id());
            Label tagName = Ui.findIn(tag, "tag", Label.class);
            tagName.text("#" + PwikiStyle.plainId(place.id()).replace(' ', '_'));
            Ui.findIn(tag, "count", Label.class).text(String.valueOf(members.size()));
            List<class_5321<class_1959>> sorted = new ArrayList<>(members);
            // Sorting uses the same translated strings that are displayed, so the list reads in
            // alphabetical order of what the player sees.
            sorted.sort(Comparator.comparing(key -> class_2561.method_43471("biome." + key.method_29177().method_42094()).getString()));
            class_5250 names = class_2561.method_43473();
            for (class_5321<class_1959> key : sorted) {
                if (!names.method_10855().isEmpty()) names.method_27693("\n");
                names.method_10852(class_2561.method_43471("biome." + key.method_29177().method_42094())
                        .method_54663(key.method_29177().method_12836().equals("minecraft") ? -1 : -4201985));
            }
            // A tag with no resolvable members, including when the world is not loaded, shows the
            // none text.
            Ui.findIn(tag, "biomes", Label.class).text(sorted.isEmpty() ? class_2561.method_43471("pwiki.none").method_54663(-9462583) : names);
            column.add(tag);
        }
    }

    private static List<class_5321<class_1959>> members(@Nullable class_2378<class_1959> registry, String id) {
        // Callers pass only ids starting with "#", which substring(1) removes before parsing.
        class_2960 location = class_2960.method_12829(id.substring(1));
        if (registry == null || location == null) return List.of();
        Optional<class_6885.class_6888<class_1959>> tag = registry.method_40266(class_6862.method_40092(class_7924.field_41236, location));
        List<class_5321<class_1959>> members = new ArrayList<>();
        if (tag.isEmpty()) return members;
        // Only holders that report a registry key are added; the others are skipped without error.
        for (class_6880<class_1959> holder : tag.get()) holder.method_40230().ifPresent(members::add);
        return members;
    }
}
