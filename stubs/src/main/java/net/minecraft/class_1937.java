// Stand-in for Minecraft's World (intermediary class_1937): a dimension with its key, registries, height
// range and scoreboard. The stand-in has no terrain: no chunk is loaded and every block is air.
package net.minecraft;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));

    private final class_5321<class_1937> registryKey;
    private final class_5455 registryManager;
    private final int bottomY;
    private final int height;

    protected class_1937(class_5321<class_1937> registryKey, class_5455 registryManager, int bottomY, int height) {
        this.registryKey = registryKey;
        this.registryManager = registryManager;
        this.bottomY = bottomY;
        this.height = height;
    }

    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    public class_5455 method_30349() {
        return registryManager;
    }

    public abstract class_269 method_8428();

    public abstract class_1297 method_8469(int id);

    public int method_31607() {
        return bottomY;
    }

    public int method_31600() {
        return bottomY + height;
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        return false;
    }

    /** The first free Y above the top block of a column: the bottom, as there are no blocks. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return bottomY;
    }

    public class_2680 method_8320(class_2338 pos) {
        return class_2246.field_10124.method_9564();
    }
}
