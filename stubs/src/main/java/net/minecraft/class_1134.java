// Stand-in for Minecraft's LanServerQueryManager (intermediary class_1134): finding LAN worlds. class_1136
// is the list of found servers, class_1135 the thread that listens for them. The stand-in has no network,
// so the thread ends at once and the list stays empty.
package net.minecraft;

public class class_1134 {
    public static class class_1136 {
        public class_1136() {
        }
    }

    public static class class_1135 extends Thread {
        private final class_1136 entryList;

        public class_1135(class_1136 entryList) {
            super("LanServerDetector");
            this.entryList = entryList;
            setDaemon(true);
        }

        @Override
        public void run() {
            // No LAN announcements reach the stand-in.
        }
    }
}
