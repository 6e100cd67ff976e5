package net.quarovo.apexintegration.modules.menukit.widgets;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;

/**
 * A single-line editable text box. Editing (caret, selection, keys, clipboard,
 * sizing) lives in {@link EditField}; this class adds the change, submit and
 * tab callbacks.
 */
@Environment(EnvType.CLIENT)
public class TextField extends EditField {
    /**
     * No attributes are added beyond EditField's.
     */
    public static final AttrTable<TextField> ATTRS = AttrTable.extend(EditField.ATTRS, TextField.class);

    private Consumer<String> onChange, onSubmit;
    private BooleanSupplier onTab;

    @Override public AttrTable<? extends TextField> attrs() { return ATTRS; }

    public TextField text(String value) { setText(value); return this; }

    public TextField onChange(Consumer<String> v) { onChange = v; return this; }
    public TextField onSubmit(Consumer<String> v) { onSubmit = v; return this; }
    public TextField onTab(BooleanSupplier v) { onTab = v; return this; }

    /**
     * Replaces the text, places the caret and reports the change.
     */
    public TextField edit(String newText, int cursor) {
        setText(newText);
        moveCursor(cursor);
        // Unlike TextArea.edit, this reports the change even when newText equals the current text.
        changed(newText);
        return this;
    }

    // --- EditField hooks ---

    @Override protected boolean tabbed() {
        // Tab counts as handled only when a handler is set and it returns true. Otherwise the key
        // is left for others.
        return onTab != null && onTab.getAsBoolean();
    }

    @Override protected void changed(String value) {
        if (onChange != null) onChange.accept(value);
    }

    @Override protected void submitted() {
        if (onSubmit != null) onSubmit.accept(text());
    }
}
