// Stand-in for Minecraft's TrackedData (intermediary class_2940): a typed key into an entity's data tracker.
package net.minecraft;

public final class class_2940<T> {
    private final int id;
    private final String name;

    public class_2940(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String toString() {
        return "TrackedData{" + name + "#" + id + "}";
    }
}
