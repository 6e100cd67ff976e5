package net.quarovo.apexintegration.modules.battlearcade.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/** The arcade's own sound ids. */
@Environment(EnvType.CLIENT)
public class RouletteSounds {
    /** The ball hopping onto the next pocket, played at the spin's ease-out cadence. */
    public static final class_2960 BALL_TICK = class_2960.method_43902("apexintegration", "battlearcade.roulette_ball_tick");

    /**
     * Holds only constants and is never instantiated.
     */
    private RouletteSounds() {
    }
}
