package net.quarovo.apexintegration.modules.battlearcade.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * The roulette textures: a 256x256 wheel sheet holding the dial and the pocket ring, and a
 * 16x16 ball.
 */
@Environment(EnvType.CLIENT)
public class RouletteArt {
    /** The wheel texture: outer dial + inner ring in one 256x256 sheet. */
    public static final class_2960 WHEEL = class_2960.method_60655("apexintegration", "textures/gui/battlearcade/wheel.png");
    /** The ball's 16x16 source texture. */
    public static final class_2960 BALL = class_2960.method_60655("apexintegration", "textures/gui/battlearcade/ball.png");

    // The point of the wheel texture, in texture pixels, that sits on the wheel's centre and
    // that the wheel rotates around.
    public static final int WHEEL_PIVOT_X = 116;
    /**
     * The pivot is not the sheet centre (128, 128). The sheet is blitted at minus the pivot so
     * that this point lands on the rotation origin.
     */
    public static final int WHEEL_PIVOT_Y = 84;

    private RouletteArt() {
    }
}
