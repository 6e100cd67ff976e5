/*
 * A button with an empty click action whose hover tooltip lists inputs that no key mapping uses.
 * Each render while method_49606 holds, it collects the bound key of every mapping in
 * mc.field_1690.field_1839. It then filters the entries of InputKeyAccessor's name map, sorts them
 * by input type and code, and buckets the display names with group(). The buckets are emitted in a
 * fixed order and wrapped into tooltip lines. Nothing is cached, so a rebind shows up on the next
 * hovered frame.
 */
package net.quarovo.apexintegration.modules.keybinds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_5481;
import net.quarovo.apexintegration.mixins.accessors.InputKeyAccessor;

import org.lwjgl.glfw.GLFW;

/**
 * Hovering lists every key bound to nothing, grouped by kind and rebuilt on
 * each render.
 */
public class FreeKeysButton extends class_4185 {

    /**
     * Wrap width in pixels passed to method_1728 for each group's line.
     */
    private static final int TOOLTIP_WIDTH = 260;
    // Keyboard keys the game handles itself, never listed as free
    private static final Set<Integer> HARDCODED =
            Set.of(GLFW.GLFW_KEY_ESCAPE, GLFW.GLFW_KEY_F1, GLFW.GLFW_KEY_F3, GLFW.GLFW_KEY_F4);

    public FreeKeysButton() {
        super(0, 0, 74, 20, class_2561.method_43470("Free Keys"), button -> {}, field_40754);
    }

    @Override
    protected void method_48579(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.method_48579(gfx, mouseX, mouseY, partialTick);
        // Everything below runs only while method_49606 is true, and is recomputed every frame.
        if (!method_49606()) return;

        class_310 mc = class_310.method_1551();
        var bound = Arrays.stream(mc.field_1690.field_1839)
                .map(KeyBindingHelper::getBoundKeyOf)
                .collect(Collectors.toSet());

        // Within each group, names keep the sorted order from the stream. The order between groups
        // is set by the fixed list below.
        Map<String, List<String>> groups = new LinkedHashMap<>();
        // Dropped: the class_3675.field_16237 entry, names starting with "key.keyboard.world", and
        // any key in the bound set.
        InputKeyAccessor.getNAME_MAP().values().stream()
                .filter(key -> key != class_3675.field_16237
                        && !key.method_1441().startsWith("key.keyboard.world")
                        && !bound.contains(key))
                // Skip keyboard keys the game reserves
                .filter(key -> key.method_1442() != class_3675.class_307.field_1668
                        || !HARDCODED.contains(key.method_1444()))
                // Order by input type, then by key code
                .sorted(Comparator.comparing(class_3675.class_306::method_1442)
                        .thenComparingInt(class_3675.class_306::method_1444))
                .forEach(key -> groups.computeIfAbsent(group(key), g -> new ArrayList<>())
                        .add(key.method_27445().getString()));

        List<class_5481> lines = new ArrayList<>();
        // Groups with no free inputs are skipped. For example, if every letter is bound, no
        // "Letters" line appears.
        for (String group : List.of("Letters", "Numbers", "Function Keys", "Keypad", "Mouse", "Other")) {
            if (!groups.containsKey(group)) continue;
            // The label and the names are styled separately and joined, then wrapped, so a long
            // group can span several lines.
            lines.addAll(mc.field_1772.method_1728(class_2561.method_43470(group + ": ").method_27692(class_124.field_1080)
                    .method_10852(class_2561.method_43470(String.join(", ", groups.get(group)))
                            .method_27692(class_124.field_1068)), TOOLTIP_WIDTH));
        }
        // With nothing free, the tooltip shows the single line "None".
        if (lines.isEmpty()) lines.add(class_2561.method_43470("None").method_30937());

        // The tooltip is handed to mc.field_1755 anew on each hovered frame.
        mc.field_1755.method_47414(lines);
    }

    /**
     * Types field_1672 and field_1671 are decided first. Keyboard codes are then checked against
     * the GLFW ranges in order. For example, an arrow key such as GLFW_KEY_UP (265) matches none
     * of the ranges and lands in "Other", while GLFW_KEY_KP_5 falls in the keypad range.
     */
    private static String group(class_3675.class_306 key) {
        if (key.method_1442() == class_3675.class_307.field_1672) return "Mouse";
        if (key.method_1442() == class_3675.class_307.field_1671) return "Other";
        int code = key.method_1444();
        if (code >= GLFW.GLFW_KEY_A && code <= GLFW.GLFW_KEY_Z) return "Letters";
        if (code >= GLFW.GLFW_KEY_0 && code <= GLFW.GLFW_KEY_9) return "Numbers";
        if (code >= GLFW.GLFW_KEY_F1 && code <= GLFW.GLFW_KEY_F25) return "Function Keys";
        if (code >= GLFW.GLFW_KEY_KP_0 && code <= GLFW.GLFW_KEY_KP_EQUAL) return "Keypad";
        return "Other";
    }
}
