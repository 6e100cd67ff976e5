// Stand-in for Minecraft's FontStorage (intermediary class_377): the glyphs of one font, indexed by advance (used
// for obfuscated text). The stand-in font is the fixed-advance class_327, which has every glyph 6 px wide.
package net.minecraft;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

public class class_377 {
    /** charactersByWidth. */
    private final Int2ObjectMap<IntList> field_2249 = new Int2ObjectOpenHashMap<>();

    /** getGlyphRenderer. */
    public class_382 method_2014(int codePoint) {
        return new class_382(codePoint);
    }

    /** getObfuscatedGlyphRenderer: a glyph of the same advance as the given one. */
    public class_382 method_2013(class_379 glyph) {
        IntList same = field_2249.get((int) Math.ceil(glyph.method_16798(false)));
        return same == null || same.isEmpty() ? method_2014(' ') : method_2014(same.getInt(0));
    }

    /** Rebuilds the advance index (printable ASCII at the fixed advance) and returns it. */
    private Int2ObjectMap<IntList> method_57037() {
        field_2249.clear();
        IntList all = new IntArrayList();
        for (int codePoint = 32; codePoint < 127; codePoint++) all.add(codePoint);
        field_2249.put(class_327.ADVANCE, all);
        return field_2249;
    }
}
