// Stand-in for Minecraft's TextRenderer (intermediary class_327): one fixed-advance font. Every glyph is 6 px wide
// (GUI px, spacing included) and a line is 9 px high; section-sign codes take no room. Measuring, trimming and
// wrapping work on the styled code points of the text; drawing through a vertex consumer provider paints onto the
// draw context that provider belongs to (class_332.method_51450), and does nothing for world buffers.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_327 {
    /** Advance of every glyph, in GUI px. */
    public static final int ADVANCE = 6;

    /** fontHeight. */
    public final int field_2000 = 9;
    /** The line height under its other name in the mod's code. */
    public final int field_1711 = 9;

    private final class_5225 handler = new class_5225();

    /** One styled code point. */
    record Glyph(int codePoint, class_2583 style) {
    }

    /** getWidth(String). */
    public int method_1727(String text) {
        return glyphs(text).size() * ADVANCE;
    }

    /** getWidth(StringVisitable). */
    public int method_27525(class_5348 text) {
        return glyphs(text).size() * ADVANCE;
    }

    /** getWidth(OrderedText). */
    public int method_30880(class_5481 text) {
        return glyphs(text).size() * ADVANCE;
    }

    /** trimToWidth(StringVisitable, width): the longest start of the text that fits. */
    public class_5348 method_1714(class_5348 text, int width) {
        List<Glyph> glyphs = glyphs(text);
        int fit = Math.max(0, Math.min(glyphs.size(), width / ADVANCE));
        return visitable(glyphs.subList(0, fit));
    }

    /** wrapLines(StringVisitable, width). */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> out = new ArrayList<>();
        for (List<Glyph> line : wrap(glyphs(text), width)) {
            out.add(ordered(line));
        }
        return out;
    }

    /** getTextHandler. */
    public class_5225 method_27527() {
        return handler;
    }

    /** draw(String, ...) through a vertex consumer provider; returns the end x (+1 with a shadow). */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        return drawVia(glyphs(text), x, y, color, shadow, matrix, consumers, backgroundColor);
    }

    /** draw(Text, ...) through a vertex consumer provider. */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        return drawVia(glyphs(text), x, y, color, shadow, matrix, consumers, backgroundColor);
    }

    /** draw(OrderedText, ...) through a vertex consumer provider. */
    public int method_22942(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        return drawVia(glyphs(text), x, y, color, shadow, matrix, consumers, backgroundColor);
    }

    private int drawVia(List<Glyph> glyphs, float x, float y, int color, boolean shadow, Matrix4f matrix,
                        class_4597 consumers, int backgroundColor) {
        class_332 target = consumers instanceof class_4597.class_4598 immediate ? immediate.target() : null;
        if (target != null) {
            if ((backgroundColor >>> 24) != 0) {
                target.paintRect(matrix, x - 1, y - 1, x + glyphs.size() * ADVANCE, y + field_2000 - 1, backgroundColor);
            }
            target.paintGlyphs(glyphs, x, y, color, shadow, matrix);
        }
        return (int) (x + glyphs.size() * ADVANCE) + (shadow ? 1 : 0);
    }

    // ---- glyph lists (shared with the draw context and the text handler) ----

    static List<Glyph> glyphs(String text) {
        List<Glyph> out = new ArrayList<>();
        class_5223.method_27479(text, class_2583.field_24360, (index, style, codePoint) -> out.add(new Glyph(codePoint, style)));
        return out;
    }

    static List<Glyph> glyphs(class_5348 text) {
        if (text instanceof class_2561 component) {
            return glyphs(component.method_30937());
        }
        return glyphs(class_2477.method_10517().method_30934(text));
    }

    static List<Glyph> glyphs(class_5481 text) {
        List<Glyph> out = new ArrayList<>();
        text.accept((index, style, codePoint) -> out.add(new Glyph(codePoint, style)));
        return out;
    }

    static class_5481 ordered(List<Glyph> glyphs) {
        List<Glyph> copy = List.copyOf(glyphs);
        return visitor -> {
            for (int i = 0; i < copy.size(); i++) {
                if (!visitor.accept(i, copy.get(i).style(), copy.get(i).codePoint())) return false;
            }
            return true;
        };
    }

    static class_5348 visitable(List<Glyph> glyphs) {
        List<class_5348> runs = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        class_2583 runStyle = null;
        for (Glyph glyph : glyphs) {
            if (runStyle != null && !runStyle.equals(glyph.style())) {
                runs.add(class_5348.method_29431(run.toString(), runStyle));
                run.setLength(0);
            }
            runStyle = glyph.style();
            run.appendCodePoint(glyph.codePoint());
        }
        if (runStyle != null) runs.add(class_5348.method_29431(run.toString(), runStyle));
        return runs.isEmpty() ? class_5348.field_25310 : class_5348.method_29432(runs);
    }

    /** Breaks at newlines and, when a line grows past the width, after its last space (else before the glyph). */
    static List<List<Glyph>> wrap(List<Glyph> glyphs, int width) {
        List<List<Glyph>> lines = new ArrayList<>();
        if (glyphs.isEmpty()) return lines;
        int perLine = Math.max(1, width / ADVANCE);
        List<Glyph> line = new ArrayList<>();
        for (Glyph glyph : glyphs) {
            if (glyph.codePoint() == '\n') {
                lines.add(line);
                line = new ArrayList<>();
                continue;
            }
            line.add(glyph);
            if (line.size() > perLine) {
                int space = -1;
                for (int i = line.size() - 1; i >= 0; i--) {
                    if (line.get(i).codePoint() == ' ') {
                        space = i;
                        break;
                    }
                }
                if (space > 0) {
                    lines.add(new ArrayList<>(line.subList(0, space)));
                    line = new ArrayList<>(line.subList(space + 1, line.size()));
                } else {
                    lines.add(new ArrayList<>(line.subList(0, line.size() - 1)));
                    line = new ArrayList<>(line.subList(line.size() - 1, line.size()));
                }
            }
        }
        lines.add(line);
        return lines;
    }

    /** TextRenderer.TextLayerType. */
    public enum class_6415 {
        /** NORMAL. */
        field_33993,
        /** SEE_THROUGH. */
        field_33994,
        /** POLYGON_OFFSET. */
        field_33995
    }
}
