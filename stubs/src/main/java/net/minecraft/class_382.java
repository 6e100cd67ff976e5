// Stand-in for Minecraft's GlyphRenderer (intermediary class_382): how one glyph is drawn, here its code point.
package net.minecraft;

public class class_382 {
    private final int codePoint;

    public class_382(int codePoint) {
        this.codePoint = codePoint;
    }

    @Override
    public String toString() {
        return "glyph " + codePoint;
    }
}
