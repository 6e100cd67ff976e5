/*
 * Builds the client-side drops page for the chosen Pokémon form. It shows two things: the form's
 * own item drops, read straight from its Cobblemon drop entries, and the server drop tables,
 * filtered to the form's types. Choosing a table card stores that table's key in picked and
 * rebuilds the page. refresh then finds the table to show by matching that key, and falls back to
 * the first matching table. A change of species or form clears the pick. Clicking an item in
 * either list opens drop info for that item's stack.
 */
package net.quarovo.apexintegration.modules.pwiki.ui.pages;

import com.cobblemon.mod.common.api.drop.DropEntry;
import com.cobblemon.mod.common.api.drop.ItemDropEntry;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_7923;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Amount;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.ItemView;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.ListRows;
import net.quarovo.apexintegration.modules.menukit.widgets.Table;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiPage;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

/**
 * The drops page. Displays the form's vanilla Cobblemon item drops and the server's per-type drop tables.
 *
 * @see PwikiSpeciesPacket.DropTable
 * @see PwikiSpeciesPacket.DropItem
 */
@Environment(EnvType.CLIENT)
public final class DropsPage extends PwikiPage {
    /**
     * Key of the chosen table, in the tableKey format, or null; null matches no table, so refresh
     * falls back to the first one.
     */
    private String picked;

    public DropsPage(PwikiScreen screen) {
        super(screen, "drops");
    }

    @Override
    protected void speciesChanged() {
        picked = null;
    }

    @Override
    protected void formChanged() {
        picked = null; // picking a different form starts on the first type again
    }

    @Override
    protected void bindPage(Ui ui) {
        // The key is stored rather than the table itself, because refresh matches it again against
        // the tables it rebuilds.
        ui.find("pokedrops", ListRows.class).onSelect((PwikiSpeciesPacket.DropTable table) -> {
            picked = tableKey(screen.data(), table);
            refresh();
        });
        // A click on a known drop asks the server for its drop info.
        ui.find("vanilla", ListRows.class).onSelect((ItemDropEntry entry) -> PwikiStyle.openDropInfo(
                new class_1799(class_7923.field_41178.method_17966(entry.getItem()).orElse(class_1802.field_8077)), screen, id));
        ui.find("drop-table", Table.class).onSelect((PwikiSpeciesPacket.DropItem item) -> PwikiStyle.openDropInfo(item.icon(), screen, id));
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        screen.pane().refresh(ui);
        showRetry();

        FormData form = screen.form();
        PwikiSpeciesPacket data = screen.data();
        PwikiSpeciesPacket.Form server = screen.formData();

        // what the client can show straight away, before it has any info from the server
        List<ItemDropEntry> drops = new ArrayList<>();
        // Only ItemDropEntry entries are kept; other kinds of drop entry are left out of the list.
        for (DropEntry entry : form.getDrops().getEntries()) {
            if (entry instanceof ItemDropEntry item) drops.add(item);
        }
        Label rolls = ui.find("drops-rolls", Label.class);
        class_2561 waiting = loadText();
        // If there are no drops the label is empty. While the server form data is missing it shows
        // the loading text, or is empty if loadText gives null. Otherwise it shows the roll count
        // from dropAmountMax.
        if (drops.isEmpty()) rolls.text(class_2561.method_43473());
        else if (server == null) rolls.text(waiting == null ? class_2561.method_43473() : waiting);
        else rolls.text(class_2561.method_43469("pwiki.drops.rolls", server.dropAmountMax()));
        // The key adds the list index to the item id, so entries for the same item get separate
        // keys, for example "id|0" and "id|3".
        ui.find("vanilla", ListRows.class).items(drops,
                entry -> entry.getItem().toString() + "|" + drops.indexOf(entry),
                (card, entry) -> {
                    // An item id that is not in the registry falls back to a fixed default item
                    // rather than failing.
                    class_1792 item = class_7923.field_41178.method_17966(entry.getItem()).orElse(class_1802.field_8077);
                    class_1799 stack = new class_1799(item);
                    card.find("icon", ItemView.class).stack(stack);
                    card.find("name", Label.class).text(stack.method_7964());
                    PwikiStyle.dropInfoTooltip(card, stack);
                    // A quantity range is shown as first-last, and a single quantity as itself; a
                    // range of 1..3 gives "x1-3".
                    String amount = entry.getQuantityRange() != null
                            ? entry.getQuantityRange().getFirst() + "-" + entry.getQuantityRange().getLast()
                            : String.valueOf(entry.getQuantity());
                    card.find("amount", Label.class).text("x" + amount);
                    card.find("chance", Label.class).text(PwikiStyle.number(entry.getPercentage(), 2) + "%");
                });
        ui.find("vanilla-none", Label.class).text(class_2561.method_43471("pwiki.none")).visible(drops.isEmpty());

        // the server drop tables follow the form's own typing, one table per type
        List<PwikiSpeciesPacket.DropTable> tables = new ArrayList<>();
        if (data != null) {
            // The outer loop runs over the form's types, so the tables come out in type order. A
            // table matches when its elementalType equals the type's showdown id, and a dual-type
            // form collects tables for both types.
            for (com.cobblemon.mod.common.api.types.ElementalType type : form.getTypes()) {
                for (PwikiSpeciesPacket.DropTable table : data.pokeDrops()) {
                    if (table.elementalType().equals(type.showdownId())) tables.add(table);
                }
            }
        }

        // Keys include the index, so at most one table matches picked.
        PwikiSpeciesPacket.DropTable shown = null;
        for (PwikiSpeciesPacket.DropTable table : tables) {
            if (tableKey(data, table).equals(this.picked)) shown = table;
        }
        // A pick that is not among the current tables also ends here, for example after the list
        // of tables changes.
        if (shown == null && !tables.isEmpty()) shown = tables.getFirst();

        ListRows cards = ui.find("pokedrops", ListRows.class);
        cards.items(tables, table -> tableKey(data, table), (card, table) -> {
            // The type string may not resolve. In that case the icon is hidden and the raw string
            // is used as the name.
            com.cobblemon.mod.common.api.types.ElementalType type =
                    com.cobblemon.mod.common.api.types.ElementalTypes.get(table.elementalType());
            Icon icon = card.find("icon", Icon.class);
            icon.visible(type != null);
            if (type != null) icon.src(PwikiStyle.typeIcon(type));
            card.find("type", Label.class).text(type == null
                    ? class_2561.method_43470(table.elementalType()) : PwikiStyle.typeName(type));
            card.find("items", Label.class).text(class_2561.method_43469("pwiki.drops.items", table.items().size()));
            // chance is a fraction, so 0.25 is shown as 25.0%.
            card.find("chance", Label.class).text(PwikiStyle.number(table.chance() * 100, 1) + "%");
        });
        cards.select(shown == null ? null : tableKey(data, shown));

        Label none = ui.find("pokedrops-none", Label.class);
        none.visible(tables.isEmpty());
        // While the data is still missing the empty-state label shows the loading text; once data
        // exists it says there are none.
        none.text(data == null ? (waiting == null ? class_2561.method_43473() : waiting) : class_2561.method_43471("pwiki.none"));

        Label title = ui.find("table-title", Label.class);
        Label chance = ui.find("table-chance", Label.class);
        Table table = ui.find("drop-table", Table.class);
        ui.find("table-panel", Widget.class).visible(shown != null);
        // With no table to show, the table panel stays hidden and its rows are not filled.
        if (shown == null) return;

        com.cobblemon.mod.common.api.types.ElementalType type =
                com.cobblemon.mod.common.api.types.ElementalTypes.get(shown.elementalType());
        title.text(class_2561.method_43469("pwiki.drops.table",
                type == null ? shown.elementalType() : type.getDisplayName()));
        chance.text(class_2561.method_43469("pwiki.drops.per_defeat", PwikiStyle.number(shown.chance() * 100, 1)));

        // The weights are summed so that each row's odds are its share of the total; weights of 3
        // and 1 give 75% and 25%.
        double weights = 0;
        for (PwikiSpeciesPacket.DropItem item : shown.items()) weights += item.weight();
        // A copy is needed because weights is reassigned in the loop and so cannot be captured by
        // the row lambda.
        double total = weights;
        List<PwikiSpeciesPacket.DropItem> items = new ArrayList<>(shown.items());
        // The rows are sorted on a copy, heaviest first, so the packet's own list keeps its order.
        items.sort(java.util.Comparator.comparingDouble(PwikiSpeciesPacket.DropItem::weight).reversed());
        // The row key is the index in the sorted list.
        table.items(items, e -> items.indexOf(e), (row, entry) -> {
            row.find("icon", ItemView.class).stack(entry.icon());
            PwikiStyle.dropInfoTooltip(row.find("icon", ItemView.class), entry.icon());
            Label name = row.find("name", Label.class);
            name.text(entry.name());
            if (entry.megaShard()) {
                name.colour(0xFFE9A8FF);
                name.tooltip(class_2561.method_43471("pwiki.drops.mega_shard"));
            }
            row.find("amt", Label.class).text(
                    entry.min() == entry.max() ? String.valueOf(entry.min()) : entry.min() + "-" + entry.max());
            // A total of zero or less shows "-" instead of dividing by zero.
            row.find("odds", Label.class).text(total <= 0 ? "-" : PwikiStyle.number(entry.weight() / total * 100, 1) + "%");
            // The price is rounded to a whole number. When it is zero or less, the sell-none label
            // is shown in its place.
            row.find("sell", Amount.class).value(Math.round(entry.sellPrice())).visible(entry.sellPrice() > 0);
            row.find("sell-none", Label.class).visible(entry.sellPrice() <= 0);
        }, null);
    }

    /**
     * The key joins the type id with the table's index in the full pokeDrops list, so two tables
     * of the same type still get different keys. data must be non-null here; refresh only calls
     * this when the table list is non-empty, which needs data.
     */
    private static String tableKey(PwikiSpeciesPacket data, PwikiSpeciesPacket.DropTable table) {
        return table.elementalType() + "|" + data.pokeDrops().indexOf(table);
    }
}
