/*
 * Builds the client-side moves sheet of the wiki screen. rows() turns a pool name, the form's
 * Learnset and the optional server form data into Row records, or returns null while server data
 * is needed but not there. bindPage wires the pool tabs, type dropdown, name field and table
 * comparators, and each change handler writes into the shared MovesMemory from PwikiScreen before
 * calling refresh. refresh reads that memory back, then rebuilds and filters the active pool,
 * picks the count text, default sort and empty message, and hands the rows to the table. total
 * sums the pool sizes and skips pools that are still null.
 */
package net.quarovo.apexintegration.modules.pwiki.ui.pages;

import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.pokemon.moves.Learnset;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.widgets.Dropdown;
import net.quarovo.apexintegration.modules.menukit.widgets.Icon;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.Table;
import net.quarovo.apexintegration.modules.menukit.widgets.Tabs;
import net.quarovo.apexintegration.modules.menukit.widgets.TextField;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiPage;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiScreen;
import net.quarovo.apexintegration.modules.pwiki.ui.PwikiStyle;
import net.quarovo.apexintegration.packets.pwiki.PwikiSpeciesPacket;

import org.jetbrains.annotations.Nullable;

/**
 * The moveset sheet: one table, five views. Which view depends on how the move
 * is learned.
 *
 * <p>The five pools come from two different places:
 *
 * <ul>
 *   <li><b>level, egg</b> come from {@link Learnset}, which the client
 *       already has. <b>tm</b> does too, but needs the server's tutor list.</li>
 *   <li><b>tutor, evolution</b> exist <i>only</i> on the server, and are
 *       resolved by name through {@link Moves#getByName}.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class MovesPage extends PwikiPage {

    /** Order is tab order. */
    private static final List<String> POOLS = List.of("level", "evolution", "tm", "tutor", "egg");

    /** Ids the client has never heard of. Warned about once each. */
    private static final Set<String> UNKNOWN = new HashSet<>();

    /** One row. Level-up is the only pool with levels. */
    private record Row(MoveTemplate move, int level) {
        /**
         * Joins name and level with a bar, so one move learned at two levels gets two keys, e.g.
         * name|1 and name|20; rows from pools without levels all end in |0.
         */
        String key() {
            return move.getName() + "|" + level;
        }
    }

    public MovesPage(PwikiScreen screen) {
        super(screen, "moves");
    }

    /**
     * A pool that returns null adds nothing, so while server is null the total counts only level
     * and egg moves; server names the client cannot resolve are dropped and not counted.
     */
    public static int total(FormData form, PwikiSpeciesPacket.Form server) {
        int total = 0;
        for (String pool : POOLS) {
            List<Row> rows = rows(pool, form, server);
            if (rows != null)
                total += rows.size();
        }
        return total;
    }

    /**
     * Null means we cannot build this pool yet: it needs the server and this
     * form has not sent it. Otherwise the rows, which may still be empty.
     */
    @Nullable
    private static List<Row> rows(String pool, FormData form, @Nullable PwikiSpeciesPacket.Form server) {
        Learnset learnset = form.getMoves();
        List<Row> rows = new ArrayList<>();

        switch (pool) {
            // Level-up moves come grouped by level, and each move in a group becomes its own row
            // with that level, so two moves at level 5 give two rows with level 5.
            case "level" -> learnset.getLevelUpMoves().forEach((level, moves) -> {
                for (MoveTemplate move : moves) {
                    rows.add(new Row(move, level));
                }
            });
            case "egg" -> {
                for (MoveTemplate move : learnset.getEggMoves()) {
                    // Level 0 stands for no level; the table shows a blank cell for any level not
                    // above 0.
                    rows.add(new Row(move, 0));
                }
            }
            case "tm" -> {
                if (server == null) {
                    return null;
                }
                // Moves the server lists as tutor moves are left out of the TM list.
                Set<String> tutor = new HashSet<>(server.tutorMoves());
                // The match is on getName, so a TM is dropped only when the server's tutor list
                // holds exactly that name.
                for (MoveTemplate move : learnset.getTmMoves()) {
                    if (!tutor.contains(move.getName())) {
                        rows.add(new Row(move, 0));
                    }
                }
            }
            // Tutor and evolution land here; any pool name other than tutor reads the evolution
            // list.
            default -> {
                if (server == null) {
                    return null;
                }
                List<String> ids = pool.equals("tutor") ? server.tutorMoves() : server.evolutionMoves();
                for (String id : ids) {
                    // Names the client cannot resolve are skipped, so this pool can have fewer
                    // rows than the server listed.
                    MoveTemplate move = Moves.getByName(id);
                    if (move != null) {
                        rows.add(new Row(move, 0));
                    } else if (UNKNOWN.add(id)) {
                        ServerIntegrationMod.getLogger().warn(
                                "[GGPLAYS] pwiki: the server named a move this client doesn't have: {}", id);
                    }
                }
            }
        }
        return rows;
    }

    private static class_2561 poolName(String pool) {
        return class_2561.method_43471("pwiki.moves.pool." + pool);
    }

    @Override
    protected void bindPage(Ui ui) {
        // The memory is shared state on PwikiScreen, so pool, type, filter and sort carry over
        // when the page is bound again; the handlers below write it and refresh reads it.
        PwikiScreen.MovesMemory memory = PwikiScreen.movesMemory();

        List<Tabs.Tab> tabs = new ArrayList<>();
        for (String pool : POOLS) {
            tabs.add(new Tabs.Tab(pool, class_2561.method_43471("pwiki.moves.tab." + pool)));
        }
        // The active tab is restored from memory before the change handler is attached.
        Tabs bar = ui.find("pools", Tabs.class).set(tabs).active(memory.pool)
                .onChange(pool -> {
                    memory.pool = pool;
                    memory.sort = null; // each pool has its own column set, the remembered sort may not exist
                    refresh();
                });

        // Tooltips are built when shown, so the counts follow the server data.
        for (String pool : POOLS) {
            bar.tooltip(pool, () -> {
                // The pool is rebuilt on every hover; while server data is missing, rows is null
                // and the tooltip shows an ellipsis instead of a count.
                List<Row> rows = rows(pool, screen.form(), screen.formData());
                return List.of(class_2561.method_43469("pwiki.moves.pool", poolName(pool),
                        rows == null ? "..." : String.valueOf(rows.size())));
            });
        }

        // all comes first, and the other entries are showdown ids, the same ids refresh compares
        // against each move's type.
        List<String> types = new ArrayList<>();
        types.add("all");
        for (ElementalType type : ElementalTypes.all()) {
            types.add(type.showdownId());
        }
        ui.find("type-filter", Dropdown.class)
                .rows(types, id -> id, (row, id) -> {
                    // When get returns null, as the code expects for all, the icon is hidden and
                    // the label uses one key when row.face() is true and another otherwise.
                    ElementalType type = ElementalTypes.get(id);
                    Icon icon = row.find("icon", Icon.class);
                    Label label = row.find("name", Label.class);
                    icon.visible(type != null);
                    if (type != null) {
                        icon.src(PwikiStyle.typeIcon(type));
                    }
                    label.text(type == null
                            ? class_2561.method_43471(row.face() ? "pwiki.moves.type" : "pwiki.moves.type.all")
                            : PwikiStyle.typeName(type));
                })
                .value(memory.type)
                .onChange(type -> {
                    memory.type = type;
                    refresh();
                });

        TextField name = ui.find("name-filter", TextField.class);
        // The remembered filter is written only when the field shows something else, leaving an
        // equal text untouched.
        if (!name.text().equals(memory.filter)) {
            name.text(memory.filter);
        }
        name.onChange(text -> {
            memory.filter = text;
            refresh();
        });

        // Comparators are keyed by column id, and thenComparator breaks ties by lowercase display
        // name, so moves with equal power list alphabetically; Locale.ROOT keeps the lowercasing
        // independent of the user's locale.
        ui.find("move-table", Table.class)
                .comparator("name", Comparator.comparing((Row row) -> row.move().getDisplayName().getString().toLowerCase(Locale.ROOT)))
                .comparator("pow", Comparator.comparingDouble((Row row) -> row.move().getPower()))
                .comparator("acc", Comparator.comparingDouble((Row row) -> row.move().getAccuracy()))
                .comparator("pp", Comparator.comparingInt((Row row) -> row.move().getPp()))
                .comparator("lv", Comparator.comparingInt(Row::level))
                .thenComparator(Comparator.comparing((Row row) -> row.move().getDisplayName().getString().toLowerCase(Locale.ROOT)))
                .onSort((column, direction) -> {
                    // Saves the chosen column and direction so refresh reapplies them; switching
                    // pools clears the column again.
                    memory.sort = column;
                    memory.direction = direction;
                });
    }

    @Override
    protected void refresh() {
        Ui ui = ui();
        screen.pane().refresh(ui);

        PwikiScreen.MovesMemory memory = PwikiScreen.movesMemory();
        FormData form = screen.form();
        String pool = memory.pool;

        // Tab and dropdown are set from memory again so they match the state this refresh renders.
        ui.find("pools", Tabs.class).active(pool);
        ui.find("type-filter", Dropdown.class).value(memory.type);

        List<Row> rows = rows(pool, form, screen.formData());
        List<Row> shown = new ArrayList<>();
        // Trimmed and lowercased once, e.g. "  Ember " becomes "ember" and matches any display
        // name containing it; an empty needle turns the name filter off.
        String needle = memory.filter.trim().toLowerCase(Locale.ROOT);

        if (rows != null) {
            for (Row row : rows) {
                // The type filter compares showdown ids, so memory.type must be all or one of the
                // ids from the dropdown list.
                if (!memory.type.equals("all")
                        && !row.move().getElementalType().showdownId().equals(memory.type)) {
                    continue;
                }
                if (!needle.isEmpty() && !row.move().getDisplayName().getString().toLowerCase(Locale.ROOT).contains(needle)) {
                    continue;
                }
                shown.add(row);
            }
        }

        // The filtered wording only when the filters actually hid something.
        Label count = ui.find("moves-count", Label.class);
        // Null rows means server data is pending, so the count label is cleared.
        if (rows == null) {
            count.text(class_2561.method_43473());
        } else if (shown.size() == rows.size()) {
            // With 12 rows all shown the plain count reads 12; a single row uses the .one key; if
            // filters leave 3 of 12, the filtered key gets 3 and 12.
            count.text(rows.size() == 1
                    ? class_2561.method_43469("pwiki.moves.count.one", poolName(pool))
                    : class_2561.method_43469("pwiki.moves.count", rows.size(), poolName(pool)));
        } else {
            count.text(class_2561.method_43469("pwiki.moves.count.filtered", shown.size(), rows.size(), poolName(pool)));
        }

        // Level-up sorts by level by default, the other pools by name.
        String sort = memory.sort != null ? memory.sort : pool.equals("level") ? "lv" : "name";
        // With no saved sort the level pool sorts by lv ascending and every other pool by name
        // ascending; once a header is clicked, the saved column and direction are used as they
        // are.
        Table.Direction direction = memory.sort != null ? memory.direction : Table.Direction.ASC;
        // Only level-up moves have a level, so the LV column only exists there.
        Table table = ui.find("move-table", Table.class);
        table.columnEnabled("lv", pool.equals("level")).sort(sort, direction);

        // Items are keyed by Row.key; the first callback fills the row cells by column id and the
        // second fills the type-line, stats-line and desc labels.
        table.items(shown,
                Row::key,
                (card, r) -> {
                    card.find("type", Icon.class).src(PwikiStyle.typeIcon(r.move().getElementalType()))
                            .tooltip(r.move().getElementalType().getDisplayName());
                    card.find("name", Label.class).text(r.move().getDisplayName());
                    card.find("cat", Icon.class).src(PwikiStyle.category(r.move().getDamageCategory()))
                            .tooltip(r.move().getDamageCategory().getDisplayName());
                    // Power or accuracy at zero or below shows a dash; accuracy otherwise gets a
                    // trailing percent sign.
                    card.find("pow", Label.class).text(r.move().getPower() <= 0 ? "-" : PwikiStyle.number(r.move().getPower(), 0));
                    card.find("acc", Label.class).text(r.move().getAccuracy() <= 0 ? "-" : PwikiStyle.number(r.move().getAccuracy(), 0) + "%");
                    card.find("pp", Label.class).text(String.valueOf(r.move().getPp()));
                    // Level 0, used by every pool but level, renders as an empty cell.
                    card.find("lv", Label.class).text(r.level() > 0 ? String.valueOf(r.level()) : "");
                },
                (card, r) -> {
                    MoveTemplate move = r.move();
                    card.find("type-line", Label.class).text(PwikiStyle.typeName(move.getElementalType()));
                    // The stats line starts from the category name and appends each part after a
                    // dot separator, skipping power and accuracy at zero or below and priority at
                    // zero; PP is always appended.
                    class_5250 stats = move.getDamageCategory().getDisplayName().method_27661();
                    if (move.getPower() > 0) {
                        stats.method_27693(" · ").method_10852(class_2561.method_43469("pwiki.moves.power", PwikiStyle.number(move.getPower(), 0)));
                    }
                    if (move.getAccuracy() > 0) {
                        stats.method_27693(" · ").method_10852(class_2561.method_43469("pwiki.moves.acc", PwikiStyle.number(move.getAccuracy(), 0)));
                    }
                    stats.method_27693(" · ").method_10852(class_2561.method_43469("pwiki.moves.pp", move.getPp()));
                    if (move.getPriority() != 0) {
                        // Positive priority gets an explicit plus, so 1 shows as +1 while -3
                        // already carries its sign.
                        stats.method_27693(" · ").method_10852(class_2561.method_43469("pwiki.moves.priority", (move.getPriority() > 0 ? "+" : "") + move.getPriority()));
                    }
                    card.find("stats-line", Label.class).text(stats);
                    card.find("desc", Label.class).text(move.getDescription());
                });

        // At most one empty message applies, checked in order: pending server data, an empty pool,
        // then filters hiding every row; null means rows are shown and the empty row is hidden.
        class_2561 empty = null;
        if (rows == null) {
            empty = loadText();
        } else if (rows.isEmpty()) {
            empty = class_2561.method_43469("pwiki.moves.none", screen.species().getTranslatedName(), poolName(pool));
        } else if (shown.isEmpty()) {
            empty = class_2561.method_43471("pwiki.moves.no_match");
        }
        ui.find("moves-empty-row", Widget.class).visible(empty != null);
        ui.find("moves-empty", Label.class).text(empty == null ? class_2561.method_43473() : empty);

        showRetry();
    }
}
