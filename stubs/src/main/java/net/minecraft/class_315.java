// Stand-in for Minecraft's GameOptions (intermediary class_315): the options the mod reads (GUI scale, hidden HUD,
// text background) and the vanilla key bindings. The GUI scale starts at 2 (1280x720 -> 640x360); options.txt in
// the game directory is read at start (guiScale, hideGui, key_ bindings) and written by method_1640.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike Minecraft's GameOptions, whose GUI scale defaults to 0 (automatic), only the GUI scale,
 * hidden HUD and key bindings are read from and written to options.txt here, and the other
 * settings are fixed values.
 */
public class class_315 {
    private static final String MOVEMENT = "key.categories.movement";
    private static final String GAMEPLAY = "key.categories.gameplay";
    private static final String INVENTORY = "key.categories.inventory";
    private static final String MULTIPLAYER = "key.categories.multiplayer";
    private static final String MISC = "key.categories.misc";
    private static final String CREATIVE = "key.categories.creative";

    private final File optionsFile;
    /** The key_ lines of options.txt: binding translation key to bound key translation key. */
    private final Map<String, String> savedKeys = new LinkedHashMap<>();
    /**
     * Changing the scale runs an empty callback here, whereas Minecraft's option recomputes the
     * scaled window size when the scale changes.
     */
    private final class_7172<Integer> guiScale = new class_7172<>("options.guiScale", 2, value -> { });
    /**
     * Both text background settings are constants here, while Minecraft keeps them as options that
     * the player can change and that are saved in options.txt.
     */
    private final boolean backgroundForChatOnly = true;
    private final double textBackgroundOpacity = 0.5;

    /** hudHidden. */
    public boolean field_1842;
    /** useKey. */
    public final class_304 field_1904;
    /** inventoryKey. */
    public final class_304 field_1822;
    /** chatKey. */
    public final class_304 field_1890;
    /** commandKey. */
    public final class_304 field_1845;
    /** pickItemKey. */
    public final class_304 field_1871;
    /** allKeys: the vanilla bindings; the launcher appends the ones mods registered. */
    public class_304[] field_1839;

    public class_315(class_310 client, File gameDir) {
        this.optionsFile = new File(gameDir, "options.txt");
        List<class_304> keys = new ArrayList<>();
        keys.add(new class_304("key.attack", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT, GAMEPLAY));
        field_1904 = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GAMEPLAY);
        keys.add(field_1904);
        keys.add(new class_304("key.forward", GLFW.GLFW_KEY_W, MOVEMENT));
        keys.add(new class_304("key.left", GLFW.GLFW_KEY_A, MOVEMENT));
        keys.add(new class_304("key.back", GLFW.GLFW_KEY_S, MOVEMENT));
        keys.add(new class_304("key.right", GLFW.GLFW_KEY_D, MOVEMENT));
        keys.add(new class_304("key.jump", GLFW.GLFW_KEY_SPACE, MOVEMENT));
        keys.add(new class_304("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, MOVEMENT));
        keys.add(new class_304("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, MOVEMENT));
        keys.add(new class_304("key.drop", GLFW.GLFW_KEY_Q, GAMEPLAY));
        field_1822 = new class_304("key.inventory", GLFW.GLFW_KEY_E, INVENTORY);
        keys.add(field_1822);
        field_1890 = new class_304("key.chat", GLFW.GLFW_KEY_T, MULTIPLAYER);
        keys.add(field_1890);
        keys.add(new class_304("key.playerlist", GLFW.GLFW_KEY_TAB, MULTIPLAYER));
        field_1871 = new class_304("key.pickItem", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, GAMEPLAY);
        keys.add(field_1871);
        field_1845 = new class_304("key.command", GLFW.GLFW_KEY_SLASH, MULTIPLAYER);
        keys.add(field_1845);
        keys.add(new class_304("key.socialInteractions", GLFW.GLFW_KEY_P, MULTIPLAYER));
        keys.add(new class_304("key.screenshot", GLFW.GLFW_KEY_F2, MISC));
        keys.add(new class_304("key.togglePerspective", GLFW.GLFW_KEY_F5, MISC));
        keys.add(new class_304("key.smoothCamera", class_3675.field_16237.method_1444(), MISC));
        keys.add(new class_304("key.fullscreen", GLFW.GLFW_KEY_F11, MISC));
        keys.add(new class_304("key.spectatorOutlines", class_3675.field_16237.method_1444(), MISC));
        keys.add(new class_304("key.swapOffhand", GLFW.GLFW_KEY_F, INVENTORY));
        keys.add(new class_304("key.saveToolbarActivator", GLFW.GLFW_KEY_C, CREATIVE));
        keys.add(new class_304("key.loadToolbarActivator", GLFW.GLFW_KEY_X, CREATIVE));
        keys.add(new class_304("key.advancements", GLFW.GLFW_KEY_L, MISC));
        for (int slot = 1; slot <= 9; slot++) {
            keys.add(new class_304("key.hotbar." + slot, GLFW.GLFW_KEY_1 + slot - 1, INVENTORY));
        }
        field_1839 = keys.toArray(new class_304[0]);
        load();
        for (class_304 key : field_1839) {
            applySavedKey(key);
        }
    }

    /** Stand-in helper: binds a key binding to the key options.txt saved for it, if any. */
    public void applySavedKey(class_304 binding) {
        String saved = savedKeys.get(binding.method_1431());
        if (saved == null) return;
        try {
            binding.method_1422(class_3675.method_15981(saved));
        } catch (IllegalArgumentException e) {
            System.err.println("Unknown key in options: " + saved);
        }
    }

    /** getGuiScale. */
    public class_7172<Integer> method_42474() {
        return guiScale;
    }

    /** getTextBackgroundOpacity(fallback): the fallback while the background is for chat only. */
    public float method_19343(float fallback) {
        return backgroundForChatOnly ? fallback : (float) textBackgroundOpacity;
    }

    /** getTextBackgroundColor(fallbackOpacity): that opacity as the alpha of a black colour. */
    public int method_19345(float fallbackOpacity) {
        return (int) (method_19343(fallbackOpacity) * 255.0F) << 24 & 0xFF000000;
    }

    /** write: saves options.txt (lines of options the stand-in does not keep are carried over as they were). */
    public void method_1640() {
        Map<String, String> lines = new LinkedHashMap<>();
        try {
            if (optionsFile.isFile()) {
                for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) lines.put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        } catch (IOException e) {
            System.err.println("Failed to read options: " + e);
        }
        lines.put("guiScale", String.valueOf(guiScale.method_41753()));
        lines.put("hideGui", String.valueOf(field_1842));
        for (class_304 key : field_1839) {
            lines.put("key_" + key.method_1431(), key.method_1428());
        }
        List<String> out = new ArrayList<>();
        lines.forEach((name, value) -> out.add(name + ":" + value));
        try {
            Files.createDirectories(optionsFile.toPath().toAbsolutePath().getParent());
            Files.write(optionsFile.toPath(), out, StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }

    private void load() {
        if (!optionsFile.isFile()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                if (name.equals("guiScale")) {
                    guiScale.method_41748(Integer.parseInt(value.trim()));
                } else if (name.equals("hideGui")) {
                    field_1842 = Boolean.parseBoolean(value.trim());
                } else if (name.startsWith("key_")) {
                    savedKeys.put(name.substring(4), value.trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            System.err.println("Failed to load options: " + e);
        }
    }
}
