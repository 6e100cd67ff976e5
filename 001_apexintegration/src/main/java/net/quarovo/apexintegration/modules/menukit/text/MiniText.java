/*
 * Turns a markup string into a styled text object in two passes. The scan in render walks the
 * string and hands each tag body to tag, which pushes or pops entries on a stack of open styles.
 * Each visible letter becomes a cell that snapshots the decorations open at it and the innermost
 * colouring entry. Gradient and rainbow entries count their letters during the scan, so colours
 * are only placed in the second pass, once each span's total is known. Unknown or unmatched tags,
 * lone colons and unclosed brackets print as literal text.
 */
package net.quarovo.apexintegration.modules.menukit.text;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

/**
 * MiniText — a tiny style markup. A renderer, not a DSL: tags stack from where they
 * open and pop at a close. Colours fill letters left to right, a gradient shapes the run
 * from its first colour to its last, a rainbow runs the hues; such a span ends at its
 * close tag, or at {@code <reset>}.
 */
@Environment(EnvType.CLIENT)
public final class MiniText {

    private MiniText() {}

    /**
     * Extra colour names for tags. tag consults this table only after colour(String) finds nothing
     * for the tag name.
     */
    private static final Map<String, Integer> NAMED = Map.ofEntries(
            Map.entry("fire", 0xFF0000), Map.entry("crimson", 0xDC143C), Map.entry("rust", 0xB45019),
            Map.entry("tangerine", 0xEF8E38), Map.entry("dandelion", 0xFFC31C), Map.entry("lime", 0xB7FF00),
            Map.entry("leaf", 0x618A3D), Map.entry("olive", 0x929D40), Map.entry("mint", 0x50C878),
            Map.entry("ice", 0x0BDDEE), Map.entry("sky", 0x00C8FF), Map.entry("baby_blue", 0x0FD2F6),
            Map.entry("midnight", 0x007BFF), Map.entry("indigo", 0x726EFF), Map.entry("royal_purple", 0x7851A9),
            Map.entry("violet", 0x9C6EFF), Map.entry("lavender", 0x4B0082), Map.entry("lilac", 0xC8A2C8),
            Map.entry("fuchsia", 0xFF00FF), Map.entry("blush", 0xE69296), Map.entry("beige", 0xFFC8A9),
            Map.entry("amaranth", 0xE52B50), Map.entry("brown", 0x964B00), Map.entry("eggshell", 0xF0ECC7),
            Map.entry("smoke", 0x708C98), Map.entry("alt_red", 0xD86E6E), Map.entry("alt_green", 0x92D58D),
            Map.entry("alt_gray", 0x8B93AF));

    /**
     * One open tag on the stack. name is the aliased tag name that a close tag must match, and tag
     * sets just one of decoration, colour, stops or rainbow. letters counts the letters captured
     * under a gradient or rainbow entry and ends as the span's total, which colour(Cell) divides
     * by.
     */
    private static final class Open {
        final String name;
        class_124 decoration;
        /**
         * False for a negated tag such as <!b>, which switches the decoration off for the letters
         * inside it.
         */
        boolean on = true;
        Integer colour;
        List<Integer> stops;
        boolean rainbow;
        boolean reversed;
        int letters;

        Open(String name) {
            this.name = name;
        }

        boolean colours() {
            return colour != null || stops != null || rainbow;
        }
    }

    /**
     * A piece of output: one code point, a newline or an emoji glyph. decorations and source are
     * taken from the stack when the cell is made, and index is the cell's slot in its counted
     * span, or 0 otherwise.
     */
    private record Cell(String text, boolean emoji, Map<class_124, Boolean> decorations, Open source, int index) {
    }

    /** Render markup into a text component, emoji codes replaced with their glyphs. */
    public static class_5250 render(String raw, Map<String, String> emojis) {
        // Pass one reads one token per turn; each branch either consumes input and continues or
        // falls through to the plain-letter case at the bottom.
        List<Open> stack = new ArrayList<>();
        List<Cell> cells = new ArrayList<>();
        int i = 0;
        while (i < raw.length()) {
            char at = raw.charAt(i);
            // A backslash before '<' yields a literal '<', styled like any letter, and skips both
            // characters, so "\<b>" prints "<b>" instead of opening bold.
            if (at == '\\' && i + 1 < raw.length() && raw.charAt(i + 1) == '<') {
                cells.add(letter("<", stack));
                i += 2;
                continue;
            }
            if (at == '<') {
                int end = raw.indexOf('>', i);
                int nextOpen = raw.indexOf('<', i + 1);
                // With no '>' at all, end is -1 and the body stays empty, so neither the
                // line-break check nor tag matches.
                String body = end > i ? raw.substring(i + 1, end).toLowerCase() : "";
                // Line breaks carry no source or decorations, so they never take a gradient slot
                // or a colour.
                if (body.equals("newline") || body.equals("br")) {
                    cells.add(new Cell("\n", false, Map.of(), null, 0));
                    i = end + 1;
                    continue;
                }
                // A tag is read only if a '>' exists, the body is non-empty and no other '<' comes
                // first, so in "<a<b>" the first '<' prints and "<b>" is the tag. If tag rejects
                // the body, the '<' drops to the letter case and the rest prints letter by letter.
                if (end > i + 1 && (nextOpen < 0 || nextOpen > end)
                        && tag(raw.substring(i + 1, end), stack)) {
                    i = end + 1;
                    continue;
                }
            }
            // A code runs from this colon to the next and is looked up with both colons. On a
            // miss, only this colon prints: in "a:b:smile:" the code ":b:" misses, then ":smile:"
            // is found from the second colon.
            if (at == ':') {
                int end = raw.indexOf(':', i + 1);
                String glyph = end > i ? emojis.get(raw.substring(i, end + 1)) : null;
                if (glyph != null) {
                    cells.add(new Cell(glyph, true, Map.of(), null, 0));
                    i = end + 1;
                    continue;
                }
            }
            // Advance by a whole code point, so a surrogate pair stays in one cell and takes one
            // gradient slot.
            int next = raw.offsetByCodePoints(i, 1);
            cells.add(letter(raw.substring(i, next), stack));
            i = next;
        }

        // Pass two: every letter count is now final, so each cell can be placed along its span.
        class_5250 text = class_2561.method_43473();
        for (Cell cell : cells) {
            // Emoji glyphs get a fixed style with all five decorations set false, so no open tag's
            // decoration or colour reaches them.
            if (cell.emoji()) {
                text.method_10852(class_2561.method_43470(cell.text()).method_27696(class_2583.field_24360
                        .method_10977(class_124.field_1068).method_10982(false).method_10978(false)
                        .method_30938(false).method_36140(false).method_36141(false)));
                continue;
            }
            class_2583 style = class_2583.field_24360;
            for (Map.Entry<class_124, Boolean> decoration : cell.decorations().entrySet()) {
                style = switch (decoration.getKey()) {
                    case field_1067 -> style.method_10982(decoration.getValue());
                    case field_1056 -> style.method_10978(decoration.getValue());
                    case field_1073 -> style.method_30938(decoration.getValue());
                    case field_1055 -> style.method_36140(decoration.getValue());
                    default -> style.method_36141(decoration.getValue());
                };
            }
            Integer colour = colour(cell);
            if (colour != null) {
                style = style.method_27703(class_5251.method_27717(colour));
            }
            text.method_10852(class_2561.method_43470(cell.text()).method_27696(style));
        }
        return text;
    }

    /** Capture a letter with the recipe open at it; counted colour spans get its slot. */
    private static Cell letter(String text, List<Open> stack) {
        // The stack is walked outermost to innermost, so a later entry overwrites an earlier one
        // for the same decoration (<b><!b>x is not bold), and the innermost colouring entry
        // becomes the source.
        Map<class_124, Boolean> decorations = new EnumMap<>(class_124.class);
        Open source = null;
        for (Open open : stack) {
            if (open.decoration != null) {
                decorations.put(open.decoration, open.on);
            }
            if (open.colours()) {
                source = open;
            }
        }
        // Only gradient and rainbow sources hand out slots. The post-increment gives the first
        // letter slot 0 and leaves letters as the running total.
        boolean counted = source != null && source.colour == null;
        int slot = counted ? source.letters++ : 0;
        return new Cell(text, false, decorations, source, slot);
    }

    /** A fixed colour wins; gradients shape the run, rainbows run the hues. */
    private static Integer colour(Cell cell) {
        Open source = cell.source();
        if (source == null) {
            return null;
        }
        if (source.colour != null) {
            return source.colour;
        }
        int count = source.letters;
        // reversed mirrors the slot, so slot 0 of 5 reads as 4.
        int index = source.reversed ? count - 1 - cell.index() : cell.index();
        if (source.rainbow) {
            // Hue is index/count, so the span never returns to its start hue: 4 letters get hues
            // 0, 0.25, 0.5 and 0.75. The mask drops the alpha byte HSBtoRGB sets.
            return Color.HSBtoRGB(count <= 0 ? 0 : (float) index / count, 1f, 1f) & 0xFFFFFF;
        }
        List<Integer> stops = source.stops;
        // One stop or one letter leaves nothing to spread, and count - 1 below would be zero.
        if (stops.size() == 1 || count <= 1) {
            return stops.getFirst();
        }
        // With 5 letters and 3 stops, slots 0 to 4 give along 0, 0.5, 1, 1.5 and 2. from is
        // clamped to the last segment, so along = 2 becomes segment 1 at t = 1, exactly the final
        // stop.
        float along = (float) index / (count - 1) * (stops.size() - 1);
        int from = Math.min((int) along, stops.size() - 2);
        return lerp(stops.get(from), stops.get(from + 1), along - from);
    }

    /**
     * Blends each 8-bit channel separately with method_16439 at t, then rounds and repacks them
     * without alpha.
     */
    private static int lerp(int from, int to, float t) {
        int r = Math.round(class_3532.method_16439(t, from >> 16 & 0xFF, to >> 16 & 0xFF));
        int g = Math.round(class_3532.method_16439(t, from >> 8 & 0xFF, to >> 8 & 0xFF));
        int b = Math.round(class_3532.method_16439(t, from & 0xFF, to & 0xFF));
        return r << 16 | g << 8 | b;
    }

    private static boolean tag(String body, List<Open> stack) {
        // A close tag ignores ':' arguments and matches the nearest open entry with the same
        // aliased name, popping it and everything opened after it. With no match it returns false,
        // and the close tag prints as text.
        if (body.startsWith("/")) {
            String name = alias(body.substring(1).split(":", 2)[0]);
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).name.equals(name)) {
                    stack.subList(i, stack.size()).clear();
                    return true;
                }
            }
            return false;
        }
        // parts[0] is the name; later parts are arguments, as in gradient:#ff0000:#0000ff.
        String[] parts = body.split(":");
        String name = alias(parts[0]);
        if (name.equals("reset")) {
            stack.clear();
            return true;
        }
        Open open = new Open(name);
        // The entry keeps the '!' in its name, so <!b> closes with </!b>.
        boolean negated = name.startsWith("!");
        class_124 decoration = decoration(negated ? alias(name.substring(1)) : name);
        Integer colour = colour(parts[0]);
        if (colour == null) {
            colour = NAMED.get(name);
        }
        // Checks run in order: decoration, single colour, color:<value>, gradient, rainbow. The
        // first hit decides, and anything else is rejected without touching the stack.
        if (decoration != null) {
            open.decoration = decoration;
            open.on = !negated;
        } else if (colour != null) {
            open.colour = colour;
        } else if (name.equals("color") && parts.length > 1 && colour(parts[1]) != null) {
            open.colour = colour(parts[1]);
        } else if (name.equals("gradient")) {
            List<Integer> stops = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
                Integer stop = colour(parts[i]);
                if (stop != null) {
                    stops.add(stop);
                }
            }
            // Stops that don't parse are dropped; with none left, a two-stop default keeps the
            // list non-empty for colour(Cell).
            open.stops = stops.isEmpty() ? List.of(0xFFFFFF, 0x000000) : stops;
        } else if (name.equals("rainbow")) {
            open.rainbow = true;
            // A first argument starting with '!', as in rainbow:!, runs the hues from the far end.
            open.reversed = parts.length > 1 && parts[1].startsWith("!");
        } else {
            return false;
        }
        stack.add(open);
        return true;
    }

    /**
     * Lower-cases the name and maps short forms onto the long names that decoration() and tag
     * compare against.
     */
    private static String alias(String name) {
        String lower = name.toLowerCase();
        return switch (lower) {
            case "colour", "c" -> "color";
            case "b" -> "bold";
            case "i", "em" -> "italic";
            case "u" -> "underlined";
            case "st" -> "strikethrough";
            case "obf" -> "obfuscated";
            default -> lower;
        };
    }

    private static class_124 decoration(String name) {
        return switch (name) {
            case "bold" -> class_124.field_1067;
            case "italic" -> class_124.field_1056;
            case "underlined" -> class_124.field_1073;
            case "strikethrough" -> class_124.field_1055;
            case "obfuscated" -> class_124.field_1051;
            default -> null;
        };
    }

    private static Integer colour(String raw) {
        // "grey" becomes "gray" first. Only '#' plus six hex digits is parsed here, so #FF8800
        // gives 0xFF8800. Other names go to method_533 and count only when method_543 holds,
        // giving method_532.
        String name = raw.toLowerCase().replace("grey", "gray");
        if (name.matches("#[0-9a-f]{6}")) {
            return Integer.parseInt(name.substring(1), 16);
        }
        class_124 format = class_124.method_533(name);
        return format != null && format.method_543() ? format.method_532() : null;
    }
}
