// Stand-in for Minecraft's TextHandler (intermediary class_5225): wraps text into lines with the font's fixed
// advance (see class_327).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5225 {
    class_5225() {
    }

    /** wrapLines(StringVisitable, maxWidth, style): each line as styled text, the style laid under the text's own. */
    public List<class_5348> method_27495(class_5348 text, int maxWidth, class_2583 style) {
        List<class_327.Glyph> glyphs = new ArrayList<>();
        for (class_327.Glyph glyph : class_327.glyphs(text)) {
            glyphs.add(new class_327.Glyph(glyph.codePoint(), glyph.style().method_27702(style)));
        }
        List<class_5348> out = new ArrayList<>();
        for (List<class_327.Glyph> line : class_327.wrap(glyphs, maxWidth)) {
            out.add(class_327.visitable(line));
        }
        return out;
    }
}
