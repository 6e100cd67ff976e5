// Stand-in for Minecraft's MutableText (intermediary class_5250): a text node whose style and siblings can be changed.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final class_7417 content;
    private final List<class_2561> siblings;
    private class_2583 style;

    class_5250(class_7417 content, List<class_2561> siblings, class_2583 style) {
        this.content = content;
        this.siblings = siblings;
        this.style = style;
    }

    /** of(TextContent). */
    public static class_5250 method_43477(class_7417 content) {
        return new class_5250(content, new ArrayList<>(), class_2583.field_24360);
    }

    @Override
    public class_7417 method_10851() {
        return content;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    /** setStyle. */
    public class_5250 method_10862(class_2583 newStyle) {
        this.style = newStyle;
        return this;
    }

    /** append(String). */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** append(Text). */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** styled. */
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    /** fillStyle: the given style wins, this text's style fills what it leaves unset. */
    public class_5250 method_27696(class_2583 styleOverride) {
        return method_10862(styleOverride.method_27702(style));
    }

    /** formatted(Formatting...). */
    public class_5250 method_27695(class_124... formattings) {
        return method_10862(style.method_27707(formattings));
    }

    /** formatted(Formatting). */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_27706(formatting));
    }

    /** withColor(int rgb). */
    public class_5250 method_54663(int rgb) {
        return method_10862(style.method_36139(rgb));
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_5250 other && content.equals(other.content)
                && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(content, style, siblings);
    }

    @Override
    public String toString() {
        // With both a style and siblings, this stub writes two bracket groups, as
        // "content[style=...][siblings=...]". Minecraft writes a single group with a comma between
        // them, as "[style=..., siblings=...]". Any output compared against this string will
        // therefore differ from the game's.
        StringBuilder out = new StringBuilder(content.toString());
        if (!style.method_10967()) {
            out.append("[style=").append(style).append(']');
        }
        if (!siblings.isEmpty()) {
            out.append("[siblings=").append(siblings).append(']');
        }
        return out.toString();
    }
}
