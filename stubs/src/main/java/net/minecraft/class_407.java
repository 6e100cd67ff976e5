// Stand-in for Minecraft's ConfirmLinkScreen (intermediary class_407): asks before a link opens. The stand-in takes
// the yes at once: the link is opened (printed "opened <url>") and the parent screen comes back, as after a click
// on "Open".
package net.minecraft;

public final class class_407 {
    private class_407() {
    }

    /** open(parent, url). */
    public static void method_49623(class_437 parent, String url) {
        class_156.method_668().method_670(url);
        class_310.method_1551().method_1507(parent);
    }
}
