package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.popup.Popup;
import net.quarovo.apexintegration.modules.menukit.theme.TextureRef;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.modules.menukit.xml.XmlNode;
import org.lwjgl.glfw.GLFW;

/**
 * A {@link TextField} that draws a magnifier at its left end, clears on {@code Esc}, can debounce its change notification, and — given a {@link #suggest} source — drops a live dropdown of
 * matches under the field.
 *
 * <p>The magnifier draws through the theme's {@code magnifier} texture. With {@code debounce} set, the change notification lags the keystrokes by that many milliseconds; a zero interval
 * notifies on every character.</p>
 *
 * <p>The dropdown reuses {@link OptionMenu}; its size is set by {@code suggest-rows}, {@code suggest-row-height} and {@code suggest-width}.</p>
 */
@Environment(EnvType.CLIENT)
public class SearchField extends TextField {
    public static final AttrTable<SearchField> ATTRS = AttrTable.extend(TextField.ATTRS, SearchField.class)
            .add("debounce", AttrTable.INT, null, (s, v) -> ((SearchField) s).debounce = v)
            .add("suggest-rows", AttrTable.INT, null, (s, v) -> ((SearchField) s).suggestRows = v)
            .add("suggest-row-height", AttrTable.INT, null, (s, v) -> ((SearchField) s).suggestRowHeight = v)
            .add("suggest-width", AttrTable.INT, null, (s, v) -> ((SearchField) s).suggestWidth = v);

    private int debounce;
    private String waiting;
    private long due;

    private TextureRef magnifier = TextureRef.NONE;

    // suggestions
    private int suggestRows = 6;
    private int suggestRowHeight = 20;
    private int suggestWidth; // 0 → the field's width
    private Function<String, List<Object>> source;
    private List<XmlNode> rowTemplate;
    private ItemList.Binder<Object> binder;
    private Consumer<Object> onPick;
    private OptionMenu menu;
    private Popup popup;

    @Override
    public AttrTable<? extends SearchField> attrs() {
        return ATTRS;
    }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        magnifier = theme.texture("magnifier");
    }

    /**
     * Makes the field suggest: each keystroke asks {@code source} for matches of the typed text and drops them under the field. Picking a row closes the dropdown and calls {@code onPick}.
     */
    public <T> SearchField suggest(Function<String, List<T>> source, String rowTemplate, ItemList.Binder<T> binder, Consumer<T> onPick) {
        // The types are stored erased. source, binder and onPick are only used together, on the
        // items that source returns.
        this.source = (Function<String, List<Object>>) (Function) source;
        this.rowTemplate = ui.template(rowTemplate);
        this.binder = (ItemList.Binder<Object>) binder;
        this.onPick = (Consumer<Object>) onPick;
        return this;
    }

    @Override
    protected int textInset() {
        // This leaves room for the magnifier drawn in draw(): a 4 px lead, 8 px of icon, then a 4
        // px gap.
        return 16;
    }

    @Override
    protected void changed(String value) {
        // Suggestions follow every keystroke; only the change notification is debounced.
        if (source != null) showMatches(value);
        if (debounce <= 0) {
            super.changed(value);
            return;
        }
        // Each keystroke replaces the pending value and restarts the wait, so only the last value
        // is delivered.
        waiting = value;
        due = class_156.method_658() + debounce;
    }

    private void showMatches(String query) {
        // An empty query closes the dropdown instead of listing matches.
        if (query.isEmpty()) {
            if (popup != null) ui.popups().close(popup);
            return;
        }
        if (popup == null) {
            menu = new OptionMenu(ui);
            menu.rowHeight = suggestRowHeight;
            menu.maxRows = suggestRows;
            menu.empty = class_2561.method_43471("menukit.no_matches");
            // The dropdown is never narrower than the field; a suggestWidth of 0 gives exactly the
            // field's width.
            int width = Math.max(w, suggestWidth);
            menu.minWidth = width;
            menu.maxWidth = width;
            menu.onPick(item -> {
                // The popup closes before onPick runs, so the callback sees the dropdown already
                // gone.
                ui.popups().close(popup);
                onPick.accept(item);
            });
            // onClose clears popup, so the next non-empty keystroke opens a fresh dropdown.
            popup = ui.popups().openAnchored(this, menu).keys(menu::key).onClose(() -> popup = null);
            // A dropdown wider than the field hangs off the field's end edge.
            if (width > w) popup.alignEnd();
        }
        List<OptionMenu.Row> rows = new ArrayList<>();
        for (Object match : source.apply(query)) rows.add(new OptionMenu.Row(match, class_2561.method_43473(), false));
        menu.rows(rows, rowTemplate, binder);
    }

    @Override
    public void focusChanged() {
        super.focusChanged();
        if (!focused && popup != null) ui.popups().close(popup); // the menu's own pick closes the popup first, so this only catches blur/teardown
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // With no dropdown open, Esc clears the field.
        if (key == GLFW.GLFW_KEY_ESCAPE && popup == null && !text().isEmpty()) {
            edit("", 0);
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    protected void draw(DrawContext ctx) {
        // A debounced value is delivered from draw, so it fires only while the field is being
        // drawn.
        if (waiting != null && ctx.time >= due) {
            String value = waiting;
            waiting = null;
            super.changed(value);
        }
        super.draw(ctx);
        // The 8×8 icon is centred vertically, 4 px in from the left edge.
        magnifier.draw(ctx, x + 4, y + (h - 8) / 2, 8, 8);
    }
}
