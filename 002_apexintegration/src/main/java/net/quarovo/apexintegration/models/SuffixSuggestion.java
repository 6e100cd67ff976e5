package net.quarovo.apexintegration.models;

import com.mojang.brigadier.suggestion.Suggestion;

/**
 * A suggestion shown with a suffix after its text, such as an emoji name followed by its glyph.
 * Only the display text carries the suffix: the inserted text (apply) stays the original.
 */
public class SuffixSuggestion extends Suggestion {
    private final String suffix;

    public SuffixSuggestion(Suggestion original, String suffix) {
        super(original.getRange(), original.getText(), original.getTooltip());
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public String getText() {
        return suffix == null || suffix.isEmpty() ? super.getText() : super.getText() + " " + suffix;
    }
}
