// Stand-in for Minecraft's EntityAttachments (intermediary class_9066): attachment points of an entity of a
// given size; the name tag sits on top, at the entity's height.
package net.minecraft;

public class class_9066 {
    private final float width;
    private final float height;

    public class_9066(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The index-th point of that type turned by the yaw, or null when the type has no such point. */
    public class_243 method_55675(class_9064 type, int index, float yaw) {
        if (index != 0) return null;
        class_243 point = switch (type) {
            case field_47745 -> new class_243(0.0, height, 0.0);
        };
        double angle = -yaw * Math.PI / 180.0;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        return new class_243(point.field_1352 * cos + point.field_1350 * sin, point.field_1351,
                point.field_1350 * cos - point.field_1352 * sin);
    }

    @Override
    public String toString() {
        return "EntityAttachments[" + width + "x" + height + "]";
    }
}
