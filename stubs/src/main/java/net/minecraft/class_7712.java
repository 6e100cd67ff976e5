// Stand-in for Minecraft's DataConfiguration (intermediary class_7712): the data packs and features a new world
// starts with.
package net.minecraft;

public final class class_7712 {
    /** SAFE_MODE: the vanilla data pack only. */
    public static final class_7712 field_40260 = new class_7712("vanilla");

    private final String enabledPacks;

    private class_7712(String enabledPacks) {
        this.enabledPacks = enabledPacks;
    }

    @Override
    public String toString() {
        return "DataConfiguration[" + enabledPacks + "]";
    }
}
