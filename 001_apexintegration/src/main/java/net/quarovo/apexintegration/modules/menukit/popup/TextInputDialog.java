/*
 * Builds a centred modal prompt from the shared text-input layout and returns a Handle the caller
 * uses to mark it busy, show errors or close it. The lines option chooses between a single-line
 * field and a multi-line area. Options are clamped into fixed ranges before use. A refresh closure
 * recomputes the preview, character counter and confirm state after every edit, and a tab closure
 * completes colon-prefixed emoji names, cycling through matches on repeated presses. Submitting
 * passes the stripped text to onSubmit; any close other than Handle.close or a closing submit
 * calls onCancel once.
 */
package net.quarovo.apexintegration.modules.menukit.popup;

import java.net.URI;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2564;
import net.minecraft.class_2583;
import net.minecraft.class_3544;
import net.minecraft.class_5244;
import net.minecraft.class_5250;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.core.Click;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Size;
import net.quarovo.apexintegration.modules.menukit.core.Ui;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.core.WidgetGroup;
import net.quarovo.apexintegration.modules.menukit.text.MiniText;
import net.quarovo.apexintegration.modules.menukit.theme.Painters;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.modules.menukit.widgets.Label;
import net.quarovo.apexintegration.modules.menukit.widgets.TextArea;
import net.quarovo.apexintegration.modules.menukit.widgets.TextField;

@Environment(EnvType.CLIENT)
public final class TextInputDialog {

    /**
     * previewWidth is clamped to INNER-6 so the preview box, previewWidth+6 wide, never exceeds
     * this width.
     */
    private static final int INNER = 264;
    /**
     * Line height used to size the area (lines*LINE+6) and the preview box (previewLines*LINE+4).
     */
    private static final int LINE = 9;
    /**
     * At most this many emoji suggestions are listed under the field.
     */
    private static final int SUGGESTIONS = 5;

    private TextInputDialog() {
    }

    /**
     * Returns null if the popup could not be opened or binding failed.
     */
    public static Handle open(PopupLayer popups, Options options, Consumer<String> onSubmit, Runnable onCancel) {
        Map<String, String> emojis = options.emojis() ? ServerIntegrationMod.getEmojis() : Map.of();
        // maxLength 0 becomes 1 and 5000 becomes 1024. min is then clamped to at most max, so it
        // can never exceed max.
        int max = Math.clamp(options.maxLength(), 1, 1024);
        int min = Math.clamp(options.minLength(), 0, max);
        int lines = Math.clamp(options.lines(), 1, 8);
        int previewLines = Math.clamp(options.previewLines(), 0, 8);
        int previewWidth = Math.clamp(options.previewWidth(), 1, INNER - 6);
        // The draft takes priority over the original text when present, and the starting value is
        // passed through class_3544.method_34963 together with max.
        String start = class_3544.method_34963(options.draft() != null ? options.draft() : options.text(), max, false);

        // The handle exists before the popup so the bind callback can store the confirm button,
        // label, error label and refresh in it.
        Handle handle = new Handle();
        handle.popups = popups;

        handle.popup = popups.openCentred("shared/dialogs#text-input", ui -> {
            boolean single = lines == 1;
            TextField line = ui.find("input-line", TextField.class);
            TextArea area = ui.find("input-area", TextArea.class);
            // These adapters let the closures below read the text and cursor and write edits
            // without checking which widget is active.
            Widget field = single ? line : area;
            Supplier<String> fieldText = single ? line::text : area::text;
            IntSupplier fieldCursor = single ? line::cursor : area::cursor;
            BiConsumer<String, Integer> fieldEdit = single ? line::edit : area::edit;
            Label suggest = ui.find("input-suggest", Label.class);
            Label count = ui.find("input-count", Label.class);
            Label preview = ui.find("input-preview", Label.class);
            Button confirm = ui.find("input-confirm", Button.class);
            int dim = ui.theme().colour("dim");
            int faint = ui.theme().colour("faint");
            int red = ui.theme().colour("red");

            // Completion state persists across tab presses within this one dialog.
            Completion completion = new Completion();

            // Runs on every edit, on every busy toggle and once during setup.
            Runnable refresh = () -> {
                String text = fieldText.get();
                boolean fits = true;
                if (previewLines > 0) {
                    class_2561 shown = MiniText.render(text, emojis);
                    preview.text(text.isBlank()
                            ? class_2561.method_43471("menukit.prompt.preview_empty").method_54663(faint)
                            : shown);
                    // The text fits when it wraps to at most previewLines lines at previewWidth.
                    // With previewLines 2, a message that wraps to 3 lines shows the too-long
                    // notice in red and disables confirm.
                    fits = DrawContext.font().method_27527()
                                      .method_27495(shown, previewWidth, class_2583.field_24360).size() <= previewLines;
                }
                boolean ok = fits && text.length() <= max;
                count.text(fits ? class_2561.method_43470(text.length() + " / " + max)
                                : class_2561.method_43471("menukit.prompt.too_long")).colour(ok ? dim : red);
                String stripped = text.strip();
                // Confirm needs the text to fit, no busy state, and at least min characters after
                // stripping. With requireChange, the stripped text must also differ from the
                // original text.
                confirm.enabled(ok && !handle.busy && stripped.length() >= min
                        && (!options.requireChange() || !stripped.equals(options.text())));

                // With emojis off, the suggestion label is never written.
                if (!options.emojis()) return;
                // Show emoji suggestions for the word being typed after a colon
                int cursor = fieldCursor.getAsInt();
                int at = wordStart(text, cursor);
                List<String> found = at < 0 ? List.of() : matches(emojis, text.substring(at + 1, cursor));
                class_5250 row = class_2561.method_43473();
                // The tab hint is added only in front of a non-empty list, so no matches leaves an
                // empty row that clears the suggestions.
                if (!found.isEmpty())
                    row.method_10852(class_2561.method_43471("menukit.prompt.tab").method_54663(faint));
                // Each suggestion shows the emoji's value followed by its key in the dim colour.
                for (String key : found.subList(0, Math.min(SUGGESTIONS, found.size())))
                    row.method_27693("  ")
                            .method_10852(class_2561.method_43470(emojis.get(key)).method_27692(class_124.field_1068))
                            .method_27693(" ").method_10852(class_2561.method_43470(key).method_54663(dim));
                suggest.text(row);
            };

            // Returns true when tab was consumed. It returns false when nothing matches, leaving
            // the key to the field.
            BooleanSupplier tab = () -> {
                String text = fieldText.get();
                int cursor = fieldCursor.getAsInt();
                // Repeated tab right after a completion cycles to the next match
                if (completion.start >= 0 && cursor == completion.end
                        && text.startsWith(completion.matches.get(completion.index), completion.start)) {
                    // Wraps around: index 2 of 3 matches goes back to 0.
                    completion.index = (completion.index + 1) % completion.matches.size();
                } else {
                    int at = wordStart(text, cursor);
                    List<String> found = at < 0 ? List.of() : matches(emojis, text.substring(at + 1, cursor));
                    if (found.isEmpty()) return false;
                    completion.start = at;
                    completion.matches = found;
                    completion.index = 0;
                }
                String fill = completion.matches.get(completion.index);
                // Replaces everything from the colon up to the cursor with the whole key and keeps
                // the text after the cursor. With the colon at 3, cursor 6 and a 7-character key,
                // end becomes 10.
                String next = text.substring(0, completion.start) + fill + text.substring(cursor);
                // A completion longer than max is swallowed: tab is consumed and the text is
                // unchanged, though when cycling the index has already advanced.
                if (next.length() > max) return true;
                completion.end = completion.start + fill.length();
                fieldEdit.accept(next, completion.end);
                return true;
            };

            // Enter clicks confirm only while it is enabled, so every submit goes through the same
            // checks and onClick.
            Consumer<String> enter = text -> {
                if (confirm.enabled) confirm.click(new Click(0, 0, 0, false, false, false));
            };

            // An empty hint is passed as null.
            class_2561 hint = options.hint().getString().isEmpty() ? null : options.hint();
            if (single) {
                line.maxLength(max).hint(hint);
                line.text(start).onChange(text -> refresh.run()).onSubmit(enter)
                    .onTab(options.emojis() ? tab : null);
            } else {
                area.maxLength(max).hint(hint).text(start).onChange(text -> refresh.run()).onSubmit(enter)
                    .onTab(options.emojis() ? tab : null);
                // For example, 3 lines give a fixed height of 33.
                area.height = Size.fixed(lines * LINE + 6);
            }
            // Both widgets exist in the layout; only the chosen one is shown.
            line.visible(single);
            area.visible(!single);

            ui.find("input-title", Label.class).text(options.title());
            ui.find("input-help", Label.class).text(options.help())
              .visible(!options.help().getString().isEmpty());
            ui.find("input-preview-row", Widget.class).visible(previewLines > 0);
            Widget box = ui.find("input-preview-box", Widget.class);
            // previewWidth 200 and previewLines 2 give a box of 206 by 22.
            box.width = Size.fixed(previewWidth + 6);
            box.height = Size.fixed(previewLines * LINE + 4);

            handle.confirm = confirm;
            // An empty confirm text falls back to the default prompt label.
            handle.confirmLabel = options.confirm().getString().isEmpty()
                    ? class_2561.method_43471("menukit.prompt.confirm") : options.confirm();
            handle.errors = ui.find("input-errors", Label.class);
            handle.refresh = refresh;
            confirm.label(handle.confirmLabel);
            // This first refresh sets the counter, preview and confirm state for the starting
            // text.
            refresh.run();

            ui.focus(field);
            // Cancel closes without setting done, so the onClose hook reports a cancel.
            ui.find("input-cancel", Button.class).onClick(click -> popups.close(handle.popup));
            Button colorCodes = ui.find("input-colors", Button.class);
            colorCodes.visible(options.colorCodes());
            // Without the colour-codes button, the footer gets its own painter from
            // Painters.parse.
            if (!options.colorCodes()) {
                ui.find("input-footer", WidgetGroup.class).paint = Painters.parse("footer(8,70,202,70)", ui.theme());
            }
            colorCodes.onClick(click -> {
                class_156.method_668().method_673(URI.create(
                        "https://docs.example/wiki/cobblemon/info/technical-guides/color-codes"));
                ui.focus(field);
            });
            // The text is read before closing. With stayOpen the dialog stays up and focus returns
            // to the field; otherwise Handle.close marks it done first, so onCancel is skipped.
            confirm.onClick(click -> {
                String text = fieldText.get().strip();
                if (options.stayOpen()) ui.focus(field);
                else handle.close();
                onSubmit.accept(text);
            });
        });

        // onClose is attached only after openCentred returns, so a bind that throws and closes the
        // popup never calls onCancel.
        if (handle.popup == null) return null;
        handle.popup.onClose(() -> {
            // done stops onCancel after a submit-driven close or a repeated close.
            if (handle.done) return;
            handle.done = true;
            onCancel.run();
        });
        return handle;
    }

    /**
     * Returns the index of the colon that starts the word ending at the cursor, or -1. The word
     * needs at least one character, all letters, digits or underscores. For 'go :fi' with cursor
     * 6, the colon is at 3 and 3 is returned; 'a: b' with cursor 4 yields -1 because of the space.
     */
    private static int wordStart(String text, int cursor) {
        int colon = text.lastIndexOf(':', cursor - 1);
        if (colon < 0 || cursor - colon < 2) return -1;
        return text.substring(colon + 1, cursor).matches("[a-zA-Z_0-9]+") ? colon : -1;
    }

    /**
     * Keys containing the word, ignoring case, are kept. Keys that start with a colon followed by
     * the word sort first, then the rest in natural order.
     */
    private static List<String> matches(Map<String, String> emojis, String word) {
        String lower = word.toLowerCase(Locale.ROOT);
        return emojis.keySet().stream()
                     .filter(key -> key.toLowerCase(Locale.ROOT).contains(lower))
                     .sorted(Comparator
                             .comparing((String key) -> !key.toLowerCase(Locale.ROOT).startsWith(":" + lower))
                             .thenComparing(Comparator.naturalOrder()))
                     .toList();
    }


    /**
     * requireChange compares against text, not draft; draft only sets the starting value.
     */
    public record Options(
            class_2561 title,
            class_2561 hint,
            String text,
            int maxLength,
            int minLength,
            int lines,
            int previewLines,
            int previewWidth,
            boolean emojis,
            boolean colorCodes,
            class_2561 help,
            class_2561 confirm,
            boolean requireChange,
            String draft,
            boolean stayOpen
    ) {
    }


    /**
     * Only returned once the popup has opened, by which point bind has filled every field.
     */
    public static final class Handle {
        private PopupLayer popups;
        private Popup popup;
        private Button confirm;
        private class_2561 confirmLabel;
        private Label errors;
        private Runnable refresh;
        private boolean busy;
        private boolean done;

        private Handle() {
        }

        /**
         * While busy, confirm shows an ellipsis and refresh keeps it disabled.
         */
        public Handle busy(boolean busy) {
            this.busy = busy;
            confirm.label(busy ? class_2561.method_43470("...") : confirmLabel);
            refresh.run();
            return this;
        }

        /**
         * Joins the lines with class_5244.field_33849 between them and hides the label when the
         * list is empty.
         */
        public Handle errors(List<class_2561> lines) {
            errors.text(class_2564.method_37112(lines, class_5244.field_33849)).visible(!lines.isEmpty());
            return this;
        }

        /**
         * done is set first so the onClose hook does not report a cancel.
         */
        public void close() {
            done = true;
            popups.close(popup);
        }
    }

    /**
     * start stays -1 until the first successful completion; end is the cursor position just after
     * the inserted match.
     */
    private static final class Completion {
        int start = -1;
        int end;
        List<String> matches = List.of();
        int index;
    }
}
