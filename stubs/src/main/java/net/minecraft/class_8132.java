// Stand-in for Minecraft's ThreePartsLayoutWidget (intermediary class_8132): a screen's header, body and footer
// bands; here only the header height (33 px).
package net.minecraft;

public class class_8132 {
    private final int headerHeight = 33;

    public class_8132(class_437 screen) {
    }

    /** getHeaderHeight. */
    public int method_48998() {
        return headerHeight;
    }
}
