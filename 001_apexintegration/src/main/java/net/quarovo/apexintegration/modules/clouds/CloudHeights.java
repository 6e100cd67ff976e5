/*
 * Registers one dimension-effects object per entry of a fixed world-to-height table, all under the
 * "apex" namespace, through Fabric's DimensionRenderingRegistry. Each object overrides
 * method_28108 to return that world's height, and init() registers every entry in one pass.
 */
package net.quarovo.apexintegration.modules.clouds;

import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.DimensionRenderingRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_5294;

public class CloudHeights {
    private static final Map<String, Float> HEIGHTS = Map.of("areazero", 600f, "dungeons", 192f, "fishing", 192f, "mining", 192f, "safari", 192f, "warps", 192f);

    public static void init() {
        HEIGHTS.forEach((world, height) -> {
            DimensionRenderingRegistry.registerDimensionEffects(class_2960.method_60655("apex", world), new class_5294.class_5297() {
                @Override
                public float method_28108() {
                    return height;
                }
            });
        });
    }
}
