/*
 * Builds the evolution tab of the species wiki screen on the client. refresh reads the current
 * form's packet data, groups its nodes into stages with byStage, collects the species' mega forms,
 * and fills a row of link and card widgets. The picked field holds the key of the selected card.
 * It is cleared on species or form change, reset in refresh when it no longer matches a card, and
 * set by card clicks, which run refresh again. detail fills the side panel for that key, and the
 * open button bound in bindPage acts on the same key; stages, megas and edges are rebuilt on every
 * refresh and read by find, node and detail.
 */
package net.quarovo.apexintegration.modules.pwiki.ui.pages;

import com.cobblemon.mod.common.api.abilities.PotentialAbility;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.modules.menukit.core.Insets;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.preview.PokemonPreview;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.ClickArea;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.pwiki.PwikiDex;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiPage;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

import org.jetbrains.annotations.Nullable;

/**
 * Shows the evolution line of the viewed species laid out by stage, with its mega forms beside the
 * viewed stage, and a detail panel for the picked card.
 */
@Environment(EnvType.CLIENT)
public final class EvolutionPage extends PwikiPage {
    /**
     * A card in the laid-out line. {@code into} is the edge leading to it, null at the root and for
     * megas; megas and the fallback node have index -1.
     */
    private record Node(String key, int index, Species species, FormData form, int stage, @Nullable PwikiSpeciesPacket.EvoEdge into, boolean mega) {
        /**
         * Overrides the record accessor only to mark the result nullable, since root, fallback and
         * mega nodes carry no incoming edge.
         */
        public @Nullable PwikiSpeciesPacket.EvoEdge into() {
            return Node.this.into;
        }
    }

    /**
     * Outer index is the stage position. Once refresh has run there is always at least one stage,
     * because an empty result is replaced by a single fallback node.
     */
    private List<List<Node>> stages = List.of();
    private List<Node> megas = List.of();
    /**
     * Edges of the shown line, read by detail to list what a node evolves into; emptied together
     * with the fallback node so that node lists nothing.
     */
    private List<PwikiSpeciesPacket.EvoEdge> edges = List.of();

    /**
     * Key of the selected card: "n" plus the packet index for line nodes, "n-1" for the fallback,
     * "m" plus the form name for megas.
     */
    private String picked;

    public EvolutionPage(PwikiScreen screen) {
        super(screen, "evolution");
    }

    @Override
    protected void speciesChanged() {
        // Cleared so the next refresh selects the card of the newly viewed species instead of
        // keeping a key from another line.
        this.picked = null;
    }

    @Override
    protected void formChanged() {
        this.picked = null;
    }

    @Override
    protected void bindPage(Ui ui) {
        // A mega card switches the screen to that form and jumps to the overview page; a line card
        // of another species reopens this page for that species; a card of the viewed species
        // itself does nothing.
        ui.find("evo-open", Button.class).onClick(click -> {
            Node chosen = this.find(this.picked);
            if (chosen == null) {
                return;
            }
            if (chosen.mega()) {
                this.screen.form(chosen.form().getName());
                this.screen.go("overview");
            } else if (chosen.species() != this.screen.species()) {
                this.screen.show(chosen.species(), this.id);
            }
        });
    }

    /**
     * Rebuilds everything from the screen's current species and form, so it is called both on data
     * change and after each card click.
     */
    @Override
    protected void refresh() {
        Ui ui = this.ui();
        this.screen.pane().refresh(ui);
        this.showRetry();

        Species viewed = this.screen.species();
        FormData viewedForm = this.screen.form();
        boolean viewedMega = PwikiDex.isMega(viewedForm);

        PwikiSpeciesPacket.Form data = this.screen.formData();
        // A mega form's own data may hold no line (one node or none), so the standard form's data
        // is used instead; e.g. a mega whose packet has a single node shows its base species' full
        // line.
        if (viewedMega && (data == null || data.evoNodes().size() <= 1)) {
            data = this.screen.formData(viewed.getStandardForm());
        }
        // When the line is marked hidden, stages stay empty below, which produces the single
        // fallback card, and the evo-hidden label is shown.
        boolean cannot = data != null && data.evolutionHidden();

        this.stages = new ArrayList<>();
        this.edges = data == null ? List.of() : data.evoEdges();
        if (data != null && !cannot && !data.evoNodes().isEmpty()) {
            this.stages = byStage(data);
        }
        if (this.stages.isEmpty()) {
            // The fallback card uses the standard form when a mega is viewed so the mega does not
            // appear twice, once in the line and once among the megas.
            FormData front = viewedMega ? viewed.getStandardForm() : viewedForm;
            this.stages = List.of(List.of(new Node("n-1", -1, viewed, front, 0, null, false)));
            this.edges = List.of();
        }

        this.megas = new ArrayList<>();
        // Every mega form of the viewed species becomes a card with stage -1, keyed by "m" plus
        // its form name, matching the key built for a viewed mega below.
        for (FormData form : PwikiDex.forms(viewed)) {
            if (PwikiDex.isMega(form)) {
                this.megas.add(new Node("m" + form.getName(), -1, viewed, form, -1, null, true));
            }
        }

        // viewedStage ends as the stage of the last node of the viewed species, and viewedKey as
        // the first such node, replaced by any later node whose form name equals the viewed form's
        // name ignoring case. With no match, megas are placed after the last stage.
        int viewedStage = this.stages.size() - 1;
        String viewedKey = null;
        for (List<Node> stage : this.stages) {
            for (Node node : stage) {
                if (node.species() != viewed) {
                    continue;
                }
                if (viewedKey == null || node.form().getName().equalsIgnoreCase(viewedForm.getName())) {
                    viewedKey = node.key();
                }
                viewedStage = node.stage();
            }
        }
        if (viewedMega) {
            viewedKey = "m" + viewedForm.getName();
        }
        // The selection survives refreshes while its key still exists; otherwise it falls back to
        // the viewed card, then to the first card of the first stage.
        if (this.picked == null || this.find(this.picked) == null) {
            this.picked = viewedKey != null ? viewedKey : this.stages.getFirst().getFirst().key();
        }

        WidgetGroup row = ui.find("evo-row", WidgetGroup.class);
        row.clear();
        for (int s = 0; s < this.stages.size(); s++) {
            List<Node> stage = this.stages.get(s);
            boolean branched = stage.size() > 1;
            if (s > 0) {
                // A stage with several cards gets one link naming their count and no edge, and
                // each card shows its own method; a single-card stage puts its incoming edge's
                // method on the link instead.
                class_2561 word = branched ? class_2561.method_43469("pwiki.evo.branches", stage.size()) : method(stage.getFirst().into());
                row.add(link(ui, word, branched ? null : stage.getFirst().into(), false));
            }
            for (Node node : stage) {
                row.add(card(ui, node, branched));
            }
            // Megas are appended right after the viewed species' stage behind a link flagged as
            // mega; their cards are labelled only when there is more than one.
            if (s == viewedStage && !this.megas.isEmpty()) {
                row.add(link(ui, class_2561.method_43471("pwiki.evo.mega"), null, true));
                for (Node mega : this.megas) {
                    row.add(card(ui, mega, this.megas.size() > 1));
                }
            }
        }

        class_2561 stages = this.stages.size() == 1 ? class_2561.method_43471("pwiki.evo.stages.one") : class_2561.method_43469("pwiki.evo.stages", this.stages.size());
        class_2561 megas = this.megas.size() == 1 ? class_2561.method_43471("pwiki.evo.megas.one") : class_2561.method_43469("pwiki.evo.megas", this.megas.size());
        // The mega count is added to the summary only when the species has megas.
        ui.find("evo-summary", Label.class).text(this.megas.isEmpty() ? stages : class_2561.method_43469("pwiki.evo.summary", stages, megas));

        class_2561 loading = this.loadText();
        ui.find("evo-hidden", Label.class).visible(cannot);
        ui.find("evo-loading-row", Widget.class).visible(loading != null);
        ui.find("evo-loading", Label.class).text(loading == null ? class_2561.method_43473() : loading);

        // detail decides whether the open button is visible, so the open row's visibility must be
        // copied after this call, not before.
        this.detail(ui, this.find(this.picked));
        ui.find("evo-open-row", Widget.class).visible(ui.find("evo-open", Button.class).visible);
    }

    /**
     * Walks the line breadth-first from node 0; a node's stage is the position of its distance from
     * that root among the distances that keep at least one node.
     * Nodes that can't be reached or whose species is unknown are left out.
     */
    private static List<List<Node>> byStage(PwikiSpeciesPacket.Form data) {
        List<PwikiSpeciesPacket.EvoNode> ns = data.evoNodes();
        int[] stage = new int[ns.size()];
        PwikiSpeciesPacket.EvoEdge[] in = new PwikiSpeciesPacket.EvoEdge[ns.size()];
        Arrays.fill(stage, -1);
        // Node 0 is the root. Stage values stay -1 for nodes never reached, and byStage leaves
        // those out.
        stage[0] = 0;
        Deque<Integer> queue = new ArrayDeque<>(List.of(0));
        while (!queue.isEmpty()) {
            int at = queue.poll();
            for (PwikiSpeciesPacket.EvoEdge edge : data.evoEdges()) {
                // Edge targets outside the node list are ignored. Since a node is set only while
                // still -1, the first edge that reaches it in breadth-first order wins and becomes
                // its incoming edge. Each polled node scans the full edge list.
                if (edge.from() == at && edge.to() >= 0 && edge.to() < ns.size() && stage[edge.to()] < 0) {
                    stage[edge.to()] = stage[at] + 1;
                    in[edge.to()] = edge;
                    queue.add(edge.to());
                }
            }
        }
        List<List<Node>> by = new ArrayList<>();
        for (int i = 0; i < ns.size(); i++) {
            Species species = PwikiDex.byId(ns.get(i).speciesId());
            // Skipping unknown species can empty a whole distance level, which the removeIf below
            // drops.
            if (species == null || stage[i] < 0) {
                continue;
            }
            // Grows the outer list so the index at this node's distance exists; levels left empty
            // are removed afterwards.
            while (by.size() <= stage[i]) {
                by.add(new ArrayList<>());
            }
            by.get(stage[i]).add(new Node("n" + i, i, species, PwikiDex.form(species, ns.get(i).formName()), stage[i], in[i], false));
        }
        by.removeIf(List::isEmpty);
        // Renumbers each node to its list position after empty levels are removed. Example:
        // distances 0, 1, 2 where the only distance-1 node has an unknown species give [[a], [],
        // [c]], then [[a], [c]], and c's stage becomes 1 instead of 2.
        for (int s = 0; s < by.size(); s++) {
            List<Node> list = by.get(s);
            for (int j = 0; j < list.size(); j++) {
                Node n = list.get(j);
                list.set(j, new Node(n.key(), n.index(), n.species(), n.form(), s, n.into(), false));
            }
        }
        return by;
    }

    /**
     * Searches line stages first, then megas; a null or unmatched key yields null, which callers
     * treat as nothing selected.
     */
    private @Nullable Node find(@Nullable String key) {
        if (key == null) {
            return null;
        }
        for (List<Node> stage : this.stages) {
            for (Node node : stage) {
                if (node.key().equals(key)) {
                    return node;
                }
            }
        }
        for (Node mega : this.megas) {
            if (mega.key().equals(key)) {
                return mega;
            }
        }
        return null;
    }

    /**
     * Turns an edge's method string into a short label; a null edge gives empty text. Item edges
     * show the stack's method_7964 text unless method_7960 holds for the stack, in which case they
     * fall back to the same key as unknown methods.
     */
    private static class_2561 method(@Nullable PwikiSpeciesPacket.EvoEdge edge) {
        if (edge == null) {
            return class_2561.method_43473();
        }
        return switch (edge.method()) {
            case "level" -> class_2561.method_43469("pwiki.evo.level", edge.level());
            case "trade" -> class_2561.method_43471("pwiki.evo.trade");
            case "item" -> edge.item().method_7960() ? class_2561.method_43471("pwiki.evo.other") : edge.item().method_7964();
            case "block" -> class_2561.method_43471("pwiki.evo.block");
            case "friendship" -> class_2561.method_43471("pwiki.evo.friendship");
            default -> class_2561.method_43471("pwiki.evo.other");
        };
    }

    private static Widget link(Ui ui, class_2561 text, @Nullable PwikiSpeciesPacket.EvoEdge edge, boolean mega) {
        Widget widget = ui.expand("pwiki-evo-link", Map.of());
        Label label = Ui.findIn(widget, "label", Label.class);
        label.text(text);
        // The item view is shown only for item edges whose stack fails method_7960, the same test
        // method uses before showing the item's text.
        boolean stone = edge != null && edge.method().equals("item") && !edge.item().method_7960();
        ItemView item = Ui.findIn(widget, "item", ItemView.class);
        item.visible(stone);
        if (stone) {
            item.stack(edge.item());
        }
        // The mega link gets its own colour and a two-way arrow icon in place of the template's
        // default.
        if (mega) {
            label.colour(-1464065);
            Ui.findIn(widget, "arrow", Icon.class).src(PwikiStyle.texture("items:textures/icons_2/arrow_left_right.png"));
        }
        if (edge != null && !edge.requirements().isEmpty()) {
            // The tooltip is given the requirements accessor itself, so it reads the edge's list
            // whenever it is shown.
            widget.tooltip(edge::requirements);
        }
        return widget;
    }

    private Widget card(Ui ui, Node node, boolean labelled) {
        // The card template is cast directly to ClickArea, so it must expand to that widget for
        // the click handler below.
        ClickArea card = (ClickArea) ui.expand("pwiki-evo-card", Map.of());

        Ui.findIn(card, "model", PokemonPreview.class).pokemon(node.species(), PwikiStyle.aspects(node.form(), false));
        Ui.findIn(card, "dex", Label.class).text(PwikiDex.dex(node.species()));
        Label name = Ui.findIn(card, "name", Label.class);
        // Mega cards show the raw form name; line cards use the styled species and form name.
        name.text(node.mega() ? class_2561.method_43470(node.form().getName()) : PwikiStyle.name(node.species(), node.form()));
        if (node.species() == this.screen.species()) {
            name.colour(-10166);
        }
        PwikiStyle.types(node.form(), Ui.findIn(card, "type1", Icon.class), null, Ui.findIn(card, "type2", Icon.class), null);

        // The method label shows only on labelled, non-mega cards, because unbranched stages
        // already show their method on the link before them.
        Ui.findIn(card, "method", Label.class).text(!node.mega() ? method(node.into()) : class_2561.method_43473()).visible(labelled && !node.mega());

        // The ring marks the selected card by comparing keys, so it stays correct after a refresh
        // rebuilds the card.
        Ui.findIn(card, "ring", Widget.class).visible(node.key().equals(this.picked));

        if (labelled) {
            card.margin = new Insets(0, 2, 0, 2);
        }
        if (labelled && !node.mega() && node.into() != null && !node.into().requirements().isEmpty()) {
            card.tooltip(node.into()::requirements);
        }
        // Clicking re-runs the full refresh so the ring, detail panel and open button all follow
        // the new selection.
        card.onClick(click -> {
            this.picked = node.key();
            this.refresh();
        });
        return card;
    }

    private static Widget line(Ui ui, class_2561 term, class_2561 value) {
        Widget widget = ui.expand("pwiki-detail-line", Map.of());
        Ui.findIn(widget, "key", Label.class).text(term);
        Label label = Ui.findIn(widget, "value", Label.class);
        label.text(value);
        // The value also serves as its own tooltip.
        label.tooltip(value);
        return widget;
    }

    private static class_2561 step(Node to, PwikiSpeciesPacket.EvoEdge edge) {
        // Builds "Name: r1, r2"; with no requirements only the name is shown, without a colon.
        class_5250 text = PwikiStyle.name(to.species(), to.form()).method_27693(edge.requirements().isEmpty() ? "" : ": ");
        for (int i = 0; i < edge.requirements().size(); i++) {
            if (i > 0) {
                text.method_27693(", ");
            }
            text.method_10852(edge.requirements().get(i));
        }
        return text;
    }

    /**
     * Clears the lines and hides the open button first, so each branch below only adds what it
     * needs.
     */
    private void detail(Ui ui, @Nullable Node node) {
        WidgetGroup lines = ui.find("evo-lines", WidgetGroup.class);
        lines.clear();
        Button open = ui.find("evo-open", Button.class);
        open.visible(false);

        Label title = ui.find("evo-title", Label.class);
        if (node == null) {
            title.text(class_2561.method_43473());
            return;
        }
        Species viewed = this.screen.species();
        class_2561 name = PwikiStyle.name(node.species(), node.form());

        if (node.mega()) {
            title.text(name);
            FormData standard = viewed.getStandardForm();
            lines.add(line(ui, class_2561.method_43471("pwiki.evo.form_of"), viewed.getTranslatedName()));
            // Shows the mega's base stat total next to the standard form's total.
            lines.add(line(ui, class_2561.method_43471("pwiki.evo.bst"), class_2561.method_43469("pwiki.evo.bst.value", total(node.form()), total(standard))));
            class_5250 abilities = class_2561.method_43473();
            for (PotentialAbility ability : node.form().getAbilities()) {
                if (!abilities.method_10855().isEmpty()) {
                    abilities.method_27693(", ");
                }
                abilities.method_10852(class_2561.method_43471(ability.getTemplate().getDisplayName()));
            }
            // Each ability after the first adds a separator part as well, so a part count of
            // exactly one means a single ability and selects the singular key.
            lines.add(line(ui, class_2561.method_43471(abilities.method_10855().size() == 1 ? "pwiki.evo.ability" : "pwiki.ov.ability"), abilities));
            class_5250 types = class_2561.method_43473();
            for (ElementalType type : node.form().getTypes()) {
                if (!types.method_10855().isEmpty()) {
                    types.method_27693(", ");
                }
                types.method_10852(PwikiStyle.typeName(type));
            }
            lines.add(line(ui, class_2561.method_43471("pwiki.evo.types"), types));
            open.label(class_2561.method_43471("pwiki.evo.view_mega")).visible(true);
            return;
        }

        // them marks a card of the viewed species; it changes the title and enables the
        // other-forms line, and only other species get an open button.
        boolean them = node.species() == viewed;
        title.text(them ? class_2561.method_43469("pwiki.evo.this_page", name) : name);
        // Stage is shown one-based against the total stage count, e.g. the second of three stages
        // reads with values 2 and 3.
        lines.add(line(ui, class_2561.method_43471("pwiki.evo.stage"), class_2561.method_43469("pwiki.evo.stage.value", node.stage() + 1, this.stages.size())));
        if (node.into() != null) {
            // The source node is looked up by packet index and may be missing if it was left out
            // for an unknown species, in which case the from line is skipped.
            Node from = this.node(node.into().from());
            if (from != null) {
                lines.add(line(ui, class_2561.method_43471("pwiki.evo.from"), step(from, node.into())));
            }
        }
        // Only the first outgoing edge line carries the into term; later ones get empty text.
        // Nodes with index -1 list no outgoing edges.
        boolean go = true;
        for (PwikiSpeciesPacket.EvoEdge edge : this.edges) {
            if (edge.from() != node.index() || node.index() < 0) {
                continue;
            }
            Node to = this.node(edge.to());
            if (to == null) {
                continue;
            }
            lines.add(line(ui, go ? class_2561.method_43471("pwiki.evo.into") : class_2561.method_43473(), step(to, edge)));
            go = false;
        }
        if (node.into() != null) {
            class_5250 learns = class_2561.method_43473();
            for (String move : node.into().moves()) {
                // Move names that resolve to no template are skipped; if none remain, the none key
                // is shown in place of an empty list.
                MoveTemplate template = Moves.getByName(move);
                if (template == null) {
                    continue;
                }
                if (!learns.method_10855().isEmpty()) {
                    learns.method_27693(", ");
                }
                learns.method_10852(template.getDisplayName().method_27661().method_54663(-11141121));
            }
            lines.add(line(ui, class_2561.method_43471("pwiki.evo.learns"), learns.method_10855().isEmpty() ? class_2561.method_43471("pwiki.none").method_54663(-9462583) : learns));
        }
        List<FormData> all = PwikiDex.forms(viewed);
        // Other forms are listed only for the viewed species and only when it has more than one
        // form; the card's own form is excluded by identity.
        if (them && all.size() > 1) {
            class_5250 others = class_2561.method_43473();
            for (FormData form : all) {
                if (form == node.form()) {
                    continue;
                }
                if (!others.method_10855().isEmpty()) {
                    others.method_27693(", ");
                }
                others.method_10852(class_2561.method_43470(form.getName()).method_54663(-1464065));
            }
            lines.add(line(ui, class_2561.method_43471("pwiki.evo.other_forms"), others));
        }
        if (!them) {
            // The button names the target species in upper case using the root locale.
            open.label(class_2561.method_43469("pwiki.evo.open", node.species().getTranslatedName().getString().toUpperCase(Locale.ROOT))).visible(true);
        }
    }

    /**
     * Looks up line nodes by packet index; megas are not searched, so an index of -1 matches only
     * the fallback node.
     */
    private @Nullable Node node(int index) {
        for (List<Node> stage : this.stages) {
            for (Node node : stage) {
                if (node.index() == index) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Sums every base stat value of the form; detail uses it to set a mega's total against its
     * standard form's total.
     */
    private static int total(FormData form) {
        int total = 0;
        for (int value : form.getBaseStats().values()) {
            total += value;
        }
        return total;
    }
}
