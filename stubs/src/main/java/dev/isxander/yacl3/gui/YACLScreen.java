// Stand-in for YACL's config screen: lists the category tabs, then the current category's groups and
// options with their (pending) values. A click on a tab switches category, on a group header folds it,
// on an option cycles its value (buttons run their action), on "Done" closes. Closing writes the
// changed values through their bindings, runs the config's save action and returns to the parent.
package dev.isxander.yacl3.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dev.isxander.yacl3.api.ButtonOption;
import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * This stub draws each category tab, group header and option as plain text rows and hit-tests
 * clicks against a freshly computed layout, whereas YACL's screen is built from tab and option
 * widgets.
 */
public class YACLScreen extends class_437 {
    private static final int ROW = 12;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int GREY = 0xFF8A8A8A;
    private static final int CHANGED = 0xFFFFFF55;

    public final YetAnotherConfigLib config;
    private final class_437 parent;
    private final Map<OptionGroup, Boolean> collapsed = new HashMap<>();
    private int category;
    private int scroll;
    /** Where the option rows start: below the (possibly wrapped) category tabs. */
    private int top = 40;

    private record Row(int x, int y, int w, int h, Runnable click) {
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }
    }

    public YACLScreen(YetAnotherConfigLib config, class_437 parent) {
        super(config.title());
        this.config = config;
        this.parent = parent;
    }

    public ConfigCategory currentCategory() {
        return config.categories().get(category);
    }

    private static class_327 font() {
        return class_310.method_1551().field_1772;
    }

    private boolean isCollapsed(OptionGroup group) {
        return collapsed.computeIfAbsent(group, OptionGroup::collapsed);
    }

    /** Lays out every clickable row; draw is given each row's text while it is laid out (null to skip drawing). */
    private List<Row> layout(class_332 draw, int mouseX, int mouseY) {
        class_327 font = font();
        List<Row> rows = new ArrayList<>();
        int x = 6;
        int tabY = 20;
        for (int i = 0; i < config.categories().size(); i++) {
            class_2561 name = config.categories().get(i).name();
            int w = font.method_27525(name) + 10;
            if (x > 6 && x + w > field_22789 - 6) {
                x = 6;
                tabY += 16;
            }
            int index = i;
            Row tab = new Row(x, tabY, w, 14, () -> {
                category = index;
                scroll = 0;
            });
            rows.add(tab);
            if (draw != null) {
                int fill = i == category ? 0x80FFFFFF : tab.contains(mouseX, mouseY) ? 0x50FFFFFF : 0x30FFFFFF;
                draw.method_25294(tab.x, tab.y, tab.x + tab.w, tab.y + tab.h, fill);
                draw.method_27535(font, name, tab.x + 5, tab.y + 3, WHITE);
            }
            x += w + 2;
        }

        top = tabY + 20;
        int bottom = field_22790 - 28;
        int y = top - scroll;
        for (OptionGroup group : currentCategory().groups()) {
            if (!group.isRoot()) {
                boolean folded = isCollapsed(group);
                Row header = new Row(6, y, field_22789 - 12, ROW, () -> collapsed.put(group, !folded));
                addRow(rows, header, bottom);
                if (draw != null && visible(header, bottom)) {
                    draw.method_27535(font, class_2561.method_43470(folded ? "[+] " : "[-] ").method_10852(group.name()),
                            header.x, header.y + 2, WHITE);
                }
                y += ROW;
                if (folded) continue;
            }
            for (Option<?> option : group.options()) {
                Row row = new Row(6, y, field_22789 - 12, ROW, () -> click(option));
                addRow(rows, row, bottom);
                if (draw != null && visible(row, bottom)) {
                    if (row.contains(mouseX, mouseY)) {
                        draw.method_25294(row.x, row.y, row.x + row.w, row.y + row.h, 0x30FFFFFF);
                    }
                    int color = !option.available() ? GREY : option.changed() ? CHANGED : WHITE;
                    draw.method_27535(font, option.name(), row.x + 10, row.y + 2, color);
                    class_2561 value = valueText(option);
                    draw.method_27535(font, value, row.x + row.w - 4 - font.method_27525(value), row.y + 2, color);
                }
                y += ROW;
            }
        }

        class_2561 done = class_2561.method_43470("Done");
        int w = Math.max(80, font.method_27525(done) + 10);
        Row doneRow = new Row((field_22789 - w) / 2, field_22790 - 22, w, 16, this::method_25419);
        rows.add(doneRow);
        if (draw != null) {
            draw.method_25294(doneRow.x, doneRow.y, doneRow.x + doneRow.w, doneRow.y + doneRow.h,
                    doneRow.contains(mouseX, mouseY) ? 0x80FFFFFF : 0x50FFFFFF);
            draw.method_27535(font, done, doneRow.x + (w - font.method_27525(done)) / 2, doneRow.y + 4, WHITE);
        }
        return rows;
    }

    private boolean visible(Row row, int bottom) {
        return row.y >= top && row.y + row.h <= bottom;
    }

    private void addRow(List<Row> rows, Row row, int bottom) {
        if (visible(row, bottom)) rows.add(row);
    }

    private static <T> class_2561 valueText(Option<T> option) {
        return option.controller().formatValue(option.pendingValue());
    }

    private void click(Option<?> option) {
        if (!option.available()) return;
        if (option instanceof ButtonOption button) {
            button.action().accept(this, button);
            return;
        }
        cycle(option);
    }

    private static <T> void cycle(Option<T> option) {
        option.requestSet(option.controller().next(option.pendingValue()));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
        class_327 font = font();
        class_2561 title = config.title();
        context.method_27535(font, title, (field_22789 - font.method_27525(title)) / 2, 6, WHITE);
        layout(context, mouseX, mouseY);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (Row row : layout(null, 0, 0)) {
            if (row.contains(mouseX, mouseY)) {
                row.click.run();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        scroll = Math.max(0, scroll - (int) Math.round(vertical * ROW));
        return true;
    }

    /** Writes the changed values, runs the save action, and goes back to the parent screen. */
    @Override
    public void method_25419() {
        // In this stub, closing the screen in any way, including Done, writes every changed value
        // and runs the save action. In YACL, writing the values and saving are done from the
        // screen's save button.
        for (ConfigCategory each : config.categories()) {
            for (OptionGroup group : each.groups()) {
                for (Option<?> option : group.options()) {
                    option.applyValue();
                }
            }
        }
        config.saveFunction().run();
        class_310.method_1551().method_1507(parent);
    }
}
