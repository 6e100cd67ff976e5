// Stand-in for Minecraft's Style (intermediary class_2583): colour, modifiers, click/hover events, insertion and font of text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import org.jetbrains.annotations.Nullable;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null, null, null);
    public static final class_2960 field_24359 = class_2960.method_60655("minecraft", "default");

    @Nullable final class_5251 color;
    @Nullable final Boolean bold;
    @Nullable final Boolean italic;
    @Nullable final Boolean underlined;
    @Nullable final Boolean strikethrough;
    @Nullable final Boolean obfuscated;
    @Nullable final class_2558 clickEvent;
    @Nullable final class_2568 hoverEvent;
    @Nullable final String insertion;
    @Nullable final class_2960 font;

    private class_2583(@Nullable class_5251 color, @Nullable Boolean bold, @Nullable Boolean italic,
                       @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated,
                       @Nullable class_2558 clickEvent, @Nullable class_2568 hoverEvent, @Nullable String insertion,
                       @Nullable class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    private static class_2583 of(@Nullable class_5251 color, @Nullable Boolean bold, @Nullable Boolean italic,
                                 @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated,
                                 @Nullable class_2558 clickEvent, @Nullable class_2568 hoverEvent, @Nullable String insertion,
                                 @Nullable class_2960 font) {
        class_2583 style = new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
        return style.equals(field_24360) ? field_24360 : style;
    }

    /** getColor. */
    @Nullable
    public class_5251 method_10973() {
        return color;
    }

    /** isBold. */
    public boolean method_10984() {
        return bold == Boolean.TRUE;
    }

    /** isItalic. */
    public boolean method_10966() {
        return italic == Boolean.TRUE;
    }

    /** isStrikethrough. */
    public boolean method_10986() {
        return strikethrough == Boolean.TRUE;
    }

    /** isUnderlined. */
    public boolean method_10965() {
        return underlined == Boolean.TRUE;
    }

    /** isObfuscated. */
    public boolean method_10987() {
        return obfuscated == Boolean.TRUE;
    }

    /** isEmpty. */
    public boolean method_10967() {
        return this == field_24360;
    }

    /** getClickEvent. */
    @Nullable
    public class_2558 method_10970() {
        return clickEvent;
    }

    /** getHoverEvent. */
    @Nullable
    public class_2568 method_10969() {
        return hoverEvent;
    }

    /** withColor(TextColor); null clears the colour. */
    public class_2583 method_27703(@Nullable class_5251 newColor) {
        return of(newColor, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withColor(Formatting). */
    public class_2583 method_10977(@Nullable class_124 formatting) {
        return method_27703(formatting == null ? null : class_5251.method_27718(formatting));
    }

    /** withColor(int rgb). */
    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    /** withBold. */
    public class_2583 method_10982(@Nullable Boolean value) {
        return of(color, value, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withItalic. */
    public class_2583 method_10978(@Nullable Boolean value) {
        return of(color, bold, value, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withUnderline. */
    public class_2583 method_30938(@Nullable Boolean value) {
        return of(color, bold, italic, value, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withStrikethrough. */
    public class_2583 method_36140(@Nullable Boolean value) {
        return of(color, bold, italic, underlined, value, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    /** withObfuscated. */
    public class_2583 method_36141(@Nullable Boolean value) {
        return of(color, bold, italic, underlined, strikethrough, value, clickEvent, hoverEvent, insertion, font);
    }

    /** withClickEvent. */
    public class_2583 method_10958(@Nullable class_2558 value) {
        return of(color, bold, italic, underlined, strikethrough, obfuscated, value, hoverEvent, insertion, font);
    }

    /** withHoverEvent. */
    public class_2583 method_10949(@Nullable class_2568 value) {
        return of(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, value, insertion, font);
    }

    /** withInsertion. */
    public class_2583 method_10975(@Nullable String value) {
        return of(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, value, font);
    }

    /** withFont. */
    public class_2583 method_27704(@Nullable class_2960 value) {
        return of(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, value);
    }

    /** withFormatting: a colour replaces the colour, a modifier turns on, reset clears everything. */
    public class_2583 method_27706(class_124 formatting) {
        return switch (formatting) {
            case field_1051 -> method_36141(true);
            case field_1067 -> method_10982(true);
            case field_1055 -> method_36140(true);
            case field_1073 -> method_30938(true);
            case field_1056 -> method_10978(true);
            case field_1070 -> field_24360;
            default -> method_10977(formatting);
        };
    }

    /** withExclusiveFormatting: like withFormatting, but a colour also clears the modifiers (legacy section-sign codes). */
    public class_2583 method_27705(class_124 formatting) {
        if (formatting.method_543()) {
            return of(class_5251.method_27718(formatting), false, false, false, false, false, clickEvent, hoverEvent, insertion, font);
        }
        return method_27706(formatting);
    }

    /** withFormatting(Formatting...). */
    public class_2583 method_27707(class_124... formattings) {
        class_2583 style = this;
        for (class_124 formatting : formattings) {
            // A reset in the array gives the empty style here, and the formattings after it still
            // apply to that style; Minecraft returns the empty style at once and ignores the rest.
            style = style.method_27706(formatting);
        }
        return style;
    }

    /** withParent: every unset field taken from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        if (this == field_24360) {
            return parent;
        }
        if (parent == field_24360) {
            return this;
        }
        return of(color != null ? color : parent.color,
                bold != null ? bold : parent.bold,
                italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined,
                strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_2583 s
                && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough)
                && Objects.equals(obfuscated, s.obfuscated) && Objects.equals(clickEvent, s.clickEvent)
                && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(insertion, s.insertion)
                && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent, insertion, font);
    }

    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        if (color != null) parts.add("color=" + color);
        if (bold != null) parts.add("bold=" + bold);
        if (italic != null) parts.add("italic=" + italic);
        if (underlined != null) parts.add("underlined=" + underlined);
        if (strikethrough != null) parts.add("strikethrough=" + strikethrough);
        if (obfuscated != null) parts.add("obfuscated=" + obfuscated);
        if (clickEvent != null) parts.add("clickEvent=" + clickEvent);
        if (hoverEvent != null) parts.add("hoverEvent=" + hoverEvent);
        if (insertion != null) parts.add("insertion=" + insertion);
        if (font != null) parts.add("font=" + font);
        return "{" + String.join(",", parts) + "}";
    }
}
