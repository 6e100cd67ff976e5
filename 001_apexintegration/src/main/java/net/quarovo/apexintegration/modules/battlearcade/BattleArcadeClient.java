/*
 * Routes battle-arcade packets to BattleArcadeScreen: init registers the arcade-wheel XML widget,
 * handleOpen shows a new screen, and result and close packets go to whichever arcade screen is
 * open. Each handler defers its work to the client thread through execute, so screen changes
 * happen there whatever thread calls them.
 */
package net.quarovo.apexintegration.modules.battlearcade;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.quarovo.apexintegration.modules.battlearcade.ui.RouletteWheel;
import net.quarovo.apexintegration.modules.menukit.xml.WidgetFactory;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeOpenPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeResultPacket;

/**
 * Client entry point: registers the {@code arcade-wheel} XML widget and opens/updates/closes
 * {@link BattleArcadeScreen} when the server sends open/result/close packets.
 * <p>
 * All work is run on the Minecraft client thread.
 */
@Environment(EnvType.CLIENT)
public class BattleArcadeClient {

    private BattleArcadeClient() {
    }

    /** Entry point */
    public static void init() {
        WidgetFactory.register("arcade-wheel", RouletteWheel::new);
    }


    public static void handleOpen(BattleArcadeOpenPacket packet) {
        class_310 mc = class_310.method_1551();
        // The screen is built inside the task, so its construction also runs on the client thread.
        mc.execute(() -> mc.method_1507(new BattleArcadeScreen(packet)));
    }

    public static void handleResult(BattleArcadeResultPacket packet) {
        updateScreen(screen -> screen.applyResult(packet));
    }

    public static void handleClose() {
        updateScreen(BattleArcadeScreen::closeFromServer);
    }

    private static void updateScreen(Consumer<BattleArcadeScreen> action) {
        class_310 mc = class_310.method_1551();
        mc.execute(() -> {
            // The current screen is read when the task runs, not when the packet arrived; if the
            // player has already left the arcade screen, the result or close is dropped.
            class_437 current = mc.field_1755;
            if (current instanceof BattleArcadeScreen arcade) action.accept(arcade);
        });
    }

}
