/*
 * Adds a "Voice Visualizer Settings" button to the voice chat screen, but only when the
 * svcvisualizer mod is loaded. The AFTER_INIT hook runs after every screen init and acts only on
 * the screen whose class name matches exactly. It then measures the bounding box of that screen's
 * existing buttons and places one 20-pixel-high button below them.
 */
package net.quarovo.apexintegration.modules.voicechat;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_339;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class VoiceChatMenuClient {

    private VoiceChatMenuClient() {}

    public static void init() {
        if (!FabricLoader.getInstance().isModLoaded("svcvisualizer")) return;

        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (!screen.getClass().getName().equals("de.maxhenkel.voicechat.gui.VoiceChatScreen")) return;

            // left starts at Integer.MAX_VALUE so the first widget's x always replaces it, while
            // right and bottom grow to the furthest right and lower edges seen.
            int left = Integer.MAX_VALUE, right = 0, bottom = 0;
            for (class_339 widget : Screens.getButtons(screen)) {
                left = Math.min(left, widget.method_46426());
                right = Math.max(right, widget.method_46426() + widget.method_25368());
                bottom = Math.max(bottom, widget.method_46427() + widget.method_25364());
            }
            if (right == 0) return;  // no button found; fail silently

            // The new button is 5 px wider than the button block on each side and sits 10 px below
            // it; for example, left 100, right 300 and bottom 150 give x 95, y 160 and width 210.
            int bx = left - 5, by = bottom + 10;
            int bw = (right - left) + 10;

            Screens.getButtons(screen).add(class_4185.method_46430(
                    class_2561.method_43470("Voice Visualizer Settings"),
                    b -> {
                        try {
                            // The config class is looked up by name only when clicked, and its
                            // constructor taking a parent screen is given the voice chat screen.
                            Class<?> cfg = Class.forName("com.techwave.svcvisualizer.gui.VisualizerConfigScreen");
                            client.method_1507((class_437) cfg.getConstructor(class_437.class).newInstance(screen));
                        } catch (ReflectiveOperationException e) {
                            e.printStackTrace();
                        }
                    }
            ).method_46434(bx, by, bw, 20).method_46431());
        });
    }
}
