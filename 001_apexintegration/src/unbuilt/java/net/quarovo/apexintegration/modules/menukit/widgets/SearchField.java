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
 * Text field with a magnifier icon, a {@code debounce} value that delays
 * reporting typed text, and an optional suggestion list opened through the
 * popup layer below the field.
 */
@Environment(EnvType.CLIENT)
public class SearchField extends TextField {

    public static final AttrTable<SearchField> ATTRS =
        AttrTable.extend(TextField.ATTRS, SearchField.class)
            .add("debounce", AttrTable.INT, null, (w, v) -> ((SearchField) w).debounce = v)
            .add("suggest-rows", AttrTable.INT, null, (w, v) -> ((SearchField) w).suggestRows = v)
            .add("suggest-row-height", AttrTable.INT, null, (w, v) -> ((SearchField) w).suggestRowHeight = v)
            .add("suggest-width", AttrTable.INT, null, (w, v) -> ((SearchField) w).suggestWidth = v);

    /** Milliseconds to wait after the last keystroke before {@code changed}. */
    private int debounce;

    private String waiting;        // latest text not yet dispatched
    private long due;              // when {@code waiting} should be dispatched

    private TextureRef magnifier = TextureRef.NONE;

    /* Suggestion list attached below the field while text has matches. */
    private int suggestRows = 6;
    private int suggestRowHeight = 20;
    private int suggestWidth;          // 0 = the field's own width
    private Function<String, List<Object>> source;
    private List<XmlNode> rowTemplate;
    private ItemList.Binder<Object> binder;
    private Consumer<Object> onPick;
    private OptionMenu menu;           // the persistent list inside the popup
    private Popup popup;               // the open popup holding it, if any

    @Override
    public AttrTable<? extends SearchField> attrs() { return ATTRS; }

    @Override
    public void onBuild(Theme theme) {
        super.onBuild(theme);
        this.magnifier = theme.texture("magnifier");
    }

    /**
     * Attach a suggestion list: every change asks {@code source} for the
     * matches and shows them in a popup row per match, built from
     * {@code rowTemplate} and bound by {@code binder}. Picking a row closes
     * the popup and calls {@code onPick}.
     */
    public <T> SearchField suggest(Function<String, List<T>> source, String rowTemplate,
                                   ItemList.Binder<T> binder, Consumer<T> onPick) {
        // The unchecked casts erase T to Object. source, binder and onPick are always stored
        // together from one call, so the items handed back to binder and onPick come from the same
        // source.
        this.source = (Function<String, List<Object>>) (Function) source;
        // The row template is resolved once here, not on every change.
        this.rowTemplate = this.ui.template(rowTemplate);
        this.binder = (ItemList.Binder<Object>) (ItemList.Binder<?>) binder;
        this.onPick = (Consumer<Object>) (Consumer<?>) onPick;
        return this;
    }

    /* Keep the text clear of the magnifier icon. */
    @Override
    protected int textInset() { return 16; }

    @Override
    protected void changed(String text) {
        // Suggestions update on every change before the debounce check, so the list follows typing
        // at once while the changed report waits.
        if (this.source != null) showMatches(text);
        // A debounce of zero or less reports each change immediately.
        if (this.debounce <= 0) {
            super.changed(text);
            return;
        }
        this.waiting = text;
        // Each keystroke pushes due forward, so only the last text is reported. With debounce 250,
        // typing "ab" quickly reports "ab" 250 ms after the "b". due must share the clock of
        // ctx.time, which draw compares it against.
        this.due = class_156.method_658() + this.debounce;
    }

    /** Open / update / close the suggestion popup for the field's text. */
    private void showMatches(String text) {
        // An empty query shows nothing. Closing the popup fires onClose, which clears this.popup.
        if (text.isEmpty()) {
            if (this.popup != null) this.ui.popups().close(this.popup);
            return;
        }
        // The menu is built only when no popup is open. Later changes reuse it and only replace
        // its rows.
        if (this.popup == null) {
            this.menu = new OptionMenu(this.ui);
            this.menu.rowHeight = this.suggestRowHeight;
            this.menu.maxRows = this.suggestRows;
            this.menu.empty = class_2561.method_43471("menukit.no_matches");
            // The popup is never narrower than the field. With w 120 and suggestWidth 0 it is 120
            // wide.
            int width = Math.max(this.w, this.suggestWidth);
            this.menu.minWidth = width;
            this.menu.maxWidth = width;
            this.menu.onPick(item -> {
                this.ui.popups().close(this.popup);  // close first, then report the pick
                this.onPick.accept(item);
            });
            // Keys go to the menu while it is open. onClose nulls the field so the next non-empty
            // change builds a fresh popup.
            this.popup = this.ui.popups().openAnchored(this, this.menu)
                .keys(this.menu::key)
                .onClose(() -> this.popup = null);
            // A popup wider than the field lines up with the field's end edge instead of its
            // start.
            if (width > this.w) this.popup.alignEnd();
        }
        List<OptionMenu.Row> rows = new ArrayList<>();
        for (Object match : this.source.apply(text)) {
            // Each row gets an empty label. The row template and binder draw the match itself.
            rows.add(new OptionMenu.Row(match, class_2561.method_43473(), false));
        }
        this.menu.rows(rows, this.rowTemplate, this.binder);
    }

    /** Close the suggestion dropdown as soon as the field loses focus. */
    @Override
    public void focusChanged() {
        super.focusChanged();
        if (!this.focused && this.popup != null) this.ui.popups().close(this.popup);
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int mods) {
        // Escape with no popup open clears a non-empty query and drops focus,
        // consuming the key.
        if (key == GLFW.GLFW_KEY_ESCAPE && this.popup == null) {
            if (!text().isEmpty()) edit("", 0);
            this.ui.focus(null);
            return true;
        }
        return super.keyPressed(key, scanCode, mods);
    }

    @Override
    protected void draw(DrawContext ctx) {
        // Pending text is reported on the first frame at or after due, so it is only reported
        // while the field is drawn.
        if (this.waiting != null && ctx.time >= this.due) {
            String text = this.waiting;
            this.waiting = null;
            super.changed(text);   // dispatch without re-arming the timer
        }
        super.draw(ctx);
        // The 9×9 icon sits 4 px in and is centred vertically; with h 20 it starts at y + 5.
        // textInset's 16 px clears 4 + 9 with a 3 px gap.
        this.magnifier.draw(ctx, this.x + 4, this.y + (this.h - 9) / 2, 9, 9);
    }
}
