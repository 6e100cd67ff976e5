/*
 * Fills the overview tab in place on each refresh. Fixed numbers come from the client FormData,
 * and the egg, catch and EV values come from the server packet the screen holds. refresh walks the
 * sections in order: stat bars and total, the training block (or a placeholder while the packet is
 * missing), gender, size and growth, riding, type matchups, dex entry, then abilities. Repeated
 * widgets such as EV chips, matchup chips, ability blocks and ride card rows are expanded from
 * named templates into groups that are cleared first, so each refresh replaces them rather than
 * adding to them.
 */
package net.quarovo.apexintegration.modules.pwiki.ui.pages;

import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.pokemon.egg.EggGroup;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.riding.RidingStyle;
import com.cobblemon.mod.common.api.riding.behaviour.RidingBehaviourSettings;
import com.cobblemon.mod.common.api.riding.stats.RidingStat;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.ranges.IntRange;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.widgets.Bar;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiPage;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

/**
 * The Overview tab. Every field is filled in place on refresh: base stats and the static type data
 * come off the client form, and the training / breeding block comes from the server's species data
 * once it has loaded.
 */
@Environment(EnvType.CLIENT)
public final class OverviewPage extends PwikiPage {

    public OverviewPage(PwikiScreen screen) {
        super(screen, "overview");
    }

    @Override
    protected void bindPage(Ui ui) {
        // no one-off anchors — refresh() fills everything in place.
    }

    /**
     * Can run before the species packet arrives and again after it, so every branch writes each
     * widget whether or not that data is present.
     */
    @Override
    protected void refresh() {
        Ui ui = ui();
        screen.pane().refresh(ui);

        // form is dereferenced below without a check, so screen.form() must be non-null here; data
        // and fd may be null, and they only decide the egg, catch-rate and EV block.
        FormData     form   = screen.form();
        PwikiSpeciesPacket   data   = screen.data();
        PwikiSpeciesPacket.Form    fd     = screen.formData();
        showRetry();

        // base stats + BST
        int total = 0;
        // Walks STATS by index because the widget ids are positional: the i-th stat feeds
        // "stat-i-tag", "stat-i-value" and "stat-i-bar". A stat absent from the base stats counts
        // as 0, both on screen and in the total.
        for (int i = 0; i < PwikiStyle.STATS.size(); i++) {
            Stats stat = PwikiStyle.STATS.get(i);
            int   base = form.getBaseStats().getOrDefault(stat, 0);
            int   c    = PwikiStyle.statColour(stat.getShowdownId());
            total += base;
            ui.find("stat-" + i + "-tag",   Icon.class).src(PwikiStyle.statTag(stat.getShowdownId()));
            ui.find("stat-" + i + "-value", Label.class).text(String.valueOf(base));
            // The bar fraction is capped at 255, so a base of 130 fills 130/255 ≈ 0.51 and
            // anything above 255 fills the bar fully; the running total stays uncapped.
            ui.find("stat-" + i + "-bar",   Bar.class).frac(Math.min(base, 255) / 255f).colour(c);
        }
        ui.find("bst", Label.class).text(class_2561.method_43469("pwiki.ov.total",
                class_2561.method_43470(String.valueOf(total)).method_54663(0xFFFFD84A)));

        // One placeholder serves every training label until fd and data both exist: "-" once
        // loading has FAILED, otherwise the loading text.
        class_2561 pending = screen.load() == LoadState.FAILED ? class_2561.method_43470("-").method_54663(0xFF8FB3D9)
                : class_2561.method_43471("pwiki.loading").method_54663(0xFF8FB3D9);
        Label     eggGroup  = ui.find("egg-group",  Label.class);
        Label     eggCycles = ui.find("egg-cycles", Label.class);
        Label     catchRate = ui.find("catch-rate", Label.class);
        Label     evNone    = ui.find("ev-none",    Label.class);
        WidgetGroup evYield = ui.find("ev-yield", WidgetGroup.class);
        // Cleared before the branch, so chips from an earlier refresh are removed even when the
        // data is still pending.
        evYield.clear();

        // Reset first so the steps tooltip only appears when the current data has egg steps;
        // otherwise an old tooltip would survive.
        eggCycles.tooltip((class_2561) null);
        if (fd != null && data != null) {
            List<String> groups = new ArrayList<>();
            // Each group name is matched against the EggGroup constant names; an unknown name
            // makes valueOf throw IllegalArgumentException, and the title-cased raw string is
            // shown instead.
            for (String g : fd.eggGroups()) {
                try {
                    groups.add(EggGroup.valueOf(g).getShowdownID());
                } catch (IllegalArgumentException invalid) {
                    groups.add(PwikiStyle.titleCase(g));
                }
            }
            value(eggGroup, groups.isEmpty() ? class_2561.method_43471("pwiki.none")
                    : class_2561.method_43470(String.join(", ", groups)));
            // With positive egg steps the label shows the cycles followed by the grouped step
            // count in brackets; with zero steps it shows the cycles alone.
            eggCycles.text(data.eggSteps() > 0
                    ? data.eggCycles() + " (" + PwikiStyle.grouped(data.eggSteps()) + ")"
                    : String.valueOf(data.eggCycles()));
            if (data.eggSteps() > 0) {
                eggCycles.tooltip(class_2561.method_43469("pwiki.egg_steps", PwikiStyle.grouped(data.eggSteps())));
            }
            catchRate.text(String.valueOf(fd.catchRate()));
            for (PwikiSpeciesPacket.StatValue ev : fd.evYield()) {
                // One chip per EV yield entry, expanded from the "pwiki-ev" template with no
                // parameters and given the amount and the stat tag.
                Widget chip = ui.expand("pwiki-ev", Map.of());
                Ui.findIn(chip, "amount", Label.class).text(String.valueOf(ev.value()));
                Ui.findIn(chip, "tag", Icon.class).src(PwikiStyle.statTag(ev.stat()));
                evYield.add(chip);
            }
            // The "none" label is only visible when the yield list is empty, so it never shows
            // alongside chips.
            evNone.text(class_2561.method_43471("pwiki.none")).visible(fd.evYield().isEmpty());
        } else {
            value(eggGroup, pending);
            eggCycles.text(pending);
            catchRate.text(pending);
            // While pending, the EV group has just been cleared, so the placeholder label is
            // forced visible in its place.
            evNone.text(pending).visible(true);
        }

        // breeding + size — from the form, straight away
        float male = form.getMaleRatio();
        // A negative male ratio means genderless; otherwise the ratio times 100 is shown to one
        // decimal, e.g. 0.875 becomes 87.5.
        value(ui.find("gender", Label.class), male < 0
                ? class_2561.method_43471("pwiki.ov.genderless")
                : class_2561.method_43469("pwiki.ov.male", PwikiStyle.number(male * 100, 1)));
        // Height and weight are divided by 10 and shown to one decimal, e.g. height 17 gives 1.7
        // and weight 905 gives 90.5.
        value(ui.find("size", Label.class), class_2561.method_43469("pwiki.ov.size.value",
                PwikiStyle.number(form.getHeight() / 10.0, 1), PwikiStyle.number(form.getWeight() / 10.0, 1)));
        value(ui.find("growth", Label.class), class_2561.method_43470(
                PwikiStyle.titleCase(form.getExperienceGroup().getName())));

        // rideable
        List<RidingStyle> styles = ridingStyles(form);
        Widget ride = ui.find("ride", Widget.class);
        // Rideability depends only on having seats. With seats but no behaviours, the text is a
        // plain "yes" and there is no card; with no seats, the widget is dimmed to 0.6 alpha and
        // gets no tooltip.
        boolean rideable = !form.getRiding().getSeats().isEmpty();
        ride.alpha(rideable ? 1f : 0.6f);
        if (rideable && !styles.isEmpty()) {
            ride.tooltipCard(ridingCard(ui, form, styles));
        } else ride.tooltip((class_2561) null);
        if (!rideable) {
            ui.find("ride-text", Label.class).text(class_2561.method_43471("pwiki.ov.rideable.no").method_54663(0xFFFF5555));
        } else if (styles.isEmpty()) {
            ui.find("ride-text", Label.class).text(class_2561.method_43471("pwiki.ov.rideable.yes").method_54663(0xFF55FF55));
        } else {
            // Joins the translated style names with ", ", adding the separator only after the
            // first name.
            class_5250 names = class_2561.method_43473();
            for (RidingStyle s : styles) {
                if (!names.method_10855().isEmpty()) names.method_27693(", ");
                names.method_10852(class_2561.method_43471("pwiki.ride." + s.name().toLowerCase(Locale.ROOT)));
            }
            ui.find("ride-text", Label.class).text(names.method_54663(0xFF55FF55));
        }

        // weaknesses / resistances / immunities
        List<PwikiDex.Matchup> weak = new ArrayList<>();
        List<PwikiDex.Matchup> resist = new ArrayList<>();
        List<PwikiDex.Matchup> immune = new ArrayList<>();
        // Buckets by multiplier: exactly 0 is immune, below 1 resists, and any multiplier of 1 or
        // more lands in weak.
        for (PwikiDex.Matchup m : PwikiDex.matchups(form)) {
            if (m.multiplier() == 0) immune.add(m);
            else if (m.multiplier() < 1) resist.add(m);
            else weak.add(m);
        }
        matchups(ui, "weak",    weak);
        matchups(ui, "resists", resist);
        matchups(ui, "immune",  immune);

        // pokédex
        Label dex = ui.find("dex-text", Label.class);
        // Only the first dex entry is used, as a translation key; the same text is also set as the
        // tooltip.
        class_2561 dexText = form.getPokedex().isEmpty()
                ? class_2561.method_43471("pwiki.none")
                : class_2561.method_43471(form.getPokedex().getFirst());
        dex.text(dexText);
        dex.tooltip(dexText);

        // abilities
        abilities(ui, form);
    }

    /**
     * Lists the styles present in the behaviour map in RidingStyle declaration order, so the
     * display order never follows the map's own ordering; a null map gives an empty list.
     */
    private static List<RidingStyle> ridingStyles(FormData form) {
        Map<RidingStyle, RidingBehaviourSettings> behaviours = form.getRiding().getBehaviours();
        List<RidingStyle> styles = new ArrayList<>();
        if (behaviours == null) return styles;
        for (RidingStyle style : RidingStyle.values()) {
            if (behaviours.containsKey(style)) styles.add(style);
        }
        return styles;
    }

    /** A row of matchup chips; the row hides away when it comes out empty. */
    private static void matchups(Ui ui, String id, List<PwikiDex.Matchup> hits) {
        ui.find(id + "-row", Widget.class).visible(!hits.isEmpty());
        WidgetGroup chips = ui.find(id, WidgetGroup.class);
        chips.clear();
        List<PwikiDex.Matchup> sorted = new ArrayList<>(hits);
        // The key negates weaknesses, so the weak row runs largest first (4 before 2) while
        // resistances run smallest first (0.25 before 0.5).
        sorted.sort(Comparator.comparingDouble(m -> m.multiplier() > 1 ? -m.multiplier() : m.multiplier()));
        for (PwikiDex.Matchup hit : sorted) {
            Widget chip = ui.expand("pwiki-matchup", Map.of());
            Ui.findIn(chip, "icon", Icon.class).src(PwikiStyle.typeIcon(hit.type()));
            // search is null-checked, unlike findIn, so the chip may lack a name label and still
            // show its icon.
            Label name = Ui.search(chip, "name", Label.class);
            if (name != null) name.text(PwikiStyle.typeName(hit.type()));
            // Only extremes get a badge: 4 or more shows "x4", and above 0 up to 0.25 shows "¼". 2
            // and 0.5 get an empty, hidden badge.
            String mult = hit.multiplier() >= 4 ? "x4" : hit.multiplier() > 0 && hit.multiplier() <= 0.25 ? "¼" : "";
            Ui.findIn(chip, "mult", Label.class).text(mult).visible(!mult.isEmpty());
            // Immune chips use a tooltip without a number; every other chip shows its multiplier
            // to two decimals.
            chip.tooltip(hit.multiplier() == 0
                    ? class_2561.method_43469("pwiki.ov.matchup.none", hit.type().getDisplayName())
                    : class_2561.method_43469("pwiki.ov.matchup.tip",
                    hit.type().getDisplayName(), PwikiStyle.number(hit.multiplier(), 2)));
            chips.add(chip);
        }
    }

    /** Shows a single value and tooltips it in full. */
    private static void value(Label label, class_2561 text) {
        label.text(text).tooltip(text);
    }

    /** Regular abilities, then hidden ones, each with its description on hover. */
    private static void abilities(Ui ui, FormData form) {
        // templates keeps the first template seen per name, and the linked maps keep encounter
        // order for display.
        Map<String, AbilityTemplate> templates = new LinkedHashMap<>();
        Map<String, Boolean> normal = new LinkedHashMap<>();
        Map<String, Boolean> hidden = new LinkedHashMap<>();
        for (PotentialAbility potential : form.getAbilities()) {
            String name = potential.getTemplate().getName();
            templates.putIfAbsent(name, potential.getTemplate());
            if (potential instanceof HiddenAbility) hidden.put(name, true);
            else normal.put(name, true);
        }
        // Normal abilities come first, then hidden ones not already listed, so an ability that is
        // both appears once.
        List<String> order = new ArrayList<>(normal.keySet());
        for (String name : hidden.keySet()) if (!order.contains(name)) order.add(name);

        WidgetGroup column = ui.find("abilities", WidgetGroup.class);
        column.clear();
        for (String name : order) {
            AbilityTemplate template = templates.get(name);
            Widget block = ui.expand("pwiki-ability", Map.of());
            Ui.findIn(block, "name", Label.class).text(class_2561.method_43471(template.getDisplayName()));
            // The sparkle shows only for hidden abilities; its tooltip key switches to "both" when
            // the same ability is also a regular one.
            Ui.findIn(block, "sparkle", Icon.class)
                    .visible(hidden.containsKey(name))
                    .tooltip(class_2561.method_43471(normal.containsKey(name) ? "pwiki.ov.hidden.both" : "pwiki.ov.hidden"));
            block.tooltip(class_2561.method_43471(template.getDescription()));
            column.add(block);
        }
    }

    /**
     * Builds one column per style in the given order. The styles come from ridingStyles, so
     * behaviours.get(style) is non-null for each. Stats missing from a style's range map are
     * skipped, and a range prints as one number when its ends match, e.g. 3..3 gives "3" and 2..5
     * gives "2-5".
     */
    private static Widget ridingCard(Ui ui, FormData form, List<RidingStyle> styles) {
        Map<RidingStyle, RidingBehaviourSettings> behaviours = form.getRiding().getBehaviours();
        WidgetGroup card = (WidgetGroup) ui.expand("pwiki-ride-card", Map.of());
        for (RidingStyle style : styles) {
            Widget column = ui.expand("pwiki-ride-style", Map.of());
            Ui.findIn(column, "icon", Icon.class).src(PwikiStyle.rideIcon(style));
            Ui.findIn(column, "name", Label.class).text(class_2561.method_43471("pwiki.ride." + style.name().toLowerCase(Locale.ROOT)));
            WidgetGroup stats = Ui.findIn(column, "stats", WidgetGroup.class);
            Map<RidingStat, IntRange> ranges = behaviours.get(style).getStats();
            for (RidingStat stat : RidingStat.values()) {
                IntRange range = ranges.get(stat);
                if (range == null) continue;
                Widget line = ui.expand("pwiki-ride-stat", Map.of());
                Ui.findIn(line, "name", Label.class).text(stat.getDisplayName());
                Ui.findIn(line, "value", Label.class).text(range.getFirst() == range.getLast()
                        ? String.valueOf(range.getFirst()) : range.getFirst() + "-" + range.getLast());
                stats.add(line);
            }
            card.add(column);
        }
        return card;
    }
}
