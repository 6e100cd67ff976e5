// Stand-in for Minecraft's EntityType (intermediary class_1299): an entity kind with its id and size.
package net.minecraft;

public class class_1299<T extends class_1297> {
    public static final class_1299<class_8113.class_8122> field_42456 = new class_1299<>("item_display", 0.0F, 0.0F);
    public static final class_1299<class_1657> field_6097 = new class_1299<>("player", 0.6F, 1.8F);

    private final String id;
    private final float width;
    private final float height;

    /** id is "namespace:path" or a plain path in the minecraft namespace. */
    public class_1299(String id, float width, float height) {
        this.id = id.contains(":") ? id : "minecraft:" + id;
        this.width = width;
        this.height = height;
    }

    public String method_5882() {
        return "entity." + id.replace(':', '.');
    }

    public class_2561 method_5897() {
        return class_2561.method_43471(method_5882());
    }

    public float method_17685() {
        return width;
    }

    public float method_17686() {
        return height;
    }

    @Override
    public String toString() {
        return id;
    }
}
