// Stand-in for Minecraft's ResourcePackSource (intermediary class_5352): where a pack comes from.
package net.minecraft;

public interface class_5352 {
    /** NONE. */
    class_5352 field_25347 = new class_5352() {
        @Override
        public String toString() {
            return "none";
        }
    };
}
