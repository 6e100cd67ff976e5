// Stand-in for Brigadier's Suggestion: replacement text for a span of the command line.
package com.mojang.brigadier.suggestion;

import java.util.Objects;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    /** The input with this suggestion put in place of its span. */
    public String apply(String input) {
        if (range.getStart() == 0 && range.getEnd() == input.length()) return text;
        return input.substring(0, range.getStart()) + text + input.substring(range.getEnd());
    }

    /** The same suggestion widened to cover a larger span of the command. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) return this;
        String widened = command.substring(range.getStart(), this.range.getStart()) + text
                + command.substring(this.range.getEnd(), range.getEnd());
        return new Suggestion(range, widened, tooltip);
    }

    @Override
    public int compareTo(Suggestion other) {
        return text.compareTo(other.text);
    }

    public int compareToIgnoreCase(Suggestion other) {
        return text.compareToIgnoreCase(other.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion other && range.equals(other.range) && text.equals(other.text)
                && Objects.equals(tooltip, other.tooltip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text, tooltip);
    }

    @Override
    public String toString() {
        // Leaves out the tooltip, which Brigadier's toString also prints.
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}
