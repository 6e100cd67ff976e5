package net.quarovo.apexintegration.modules.hud;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9014;
import net.minecraft.class_9015;
import net.minecraft.class_9020;
import net.minecraft.class_9022;
import net.minecraft.class_9025;

import org.jetbrains.annotations.Nullable;

/**
 * The vanilla scoreboard sidebar as a movable HUD element. Vanilla still draws the rows; this
 * measures them and moves the pose to the laid-out rect. While the HUD editor is open it also fills
 * an empty sidebar slot with a sample objective, so there is something to place.
 */
@Environment(EnvType.CLIENT)
public final class ScoreboardHud implements HudElement {

    public static final ScoreboardHud INSTANCE = new ScoreboardHud();

    /** How long a draw counts as current after the last frame that reported one. */
    private static final long SHOWN_NANOS = 250_000_000L;

    /**
     * These heights rebuild the vanilla sidebar's box, so they must match what vanilla draws or
     * the measured rect drifts from the drawn rows.
     */
    private static final int ROW_H = 9;
    private static final int HEADER_H = 10;
    /** Objective shown in the sidebar while the HUD editor is open. */
    private static final String SAMPLE_OBJECTIVE = "apexintegration_hud_sample";
    private static final String[] SAMPLE_LINES = {"location", "time", "pokemon", "",
            "defeated", "shiny", "ha"};
    /**
     * Paired by index with SAMPLE_LINES, so both arrays must keep the same length.
     */
    private static final class_124[] SAMPLE_COLOURS = {class_124.field_1065, class_124.field_1075,
            class_124.field_1065, class_124.field_1068, class_124.field_1061, class_124.field_1065,
            class_124.field_1065};

    /**
     * Written by place on every drawn frame; until the first draw they are zero.
     */
    private int naturalY;
    private int naturalW;
    private int naturalH;
    private long drawnAt;
    /** {@link #overhaulFrame}'s clock, the same shape as {@link #drawnAt}. */
    private long overhaulAt;

    private ScoreboardHud() {
    }

    @Override
    public String id() {
        return "scoreboard";
    }

    @Override
    public class_2561 label() {
        return class_2561.method_43471("hud.apexintegration.scoreboard");
    }

    private boolean shown() {
        // 250,000,000 ns is a quarter second, so the sidebar counts as gone about 0.25 s after
        // vanilla stops drawing it.
        return System.nanoTime() - drawnAt < SHOWN_NANOS;
    }

    /** Whether {@link #overhaulFrame} was called recently. */
    public boolean overhaulActive() {
        return System.nanoTime() - overhaulAt < SHOWN_NANOS;
    }

    public void overhaulFrame() {
        overhaulAt = System.nanoTime();
    }

    /** Whether the player has placed the scoreboard in the layout. */
    public boolean placed() {
        // True once the scoreboard has a config entry, whether or not it is currently visible.
        return HudConfig.get().elements.containsKey(id());
    }

    // Zero unless the sidebar was drawn recently, so there is nothing for the editor to grab.
    @Override
    public int width() {
        return shown() ? naturalW : 0;
    }

    @Override
    public int height() {
        return shown() ? naturalH : 0;
    }

    // The natural spot is where vanilla put the sidebar on the last drawn frame.
    @Override
    public int naturalX(int screenW, int screenH, int w, int h) {
        return screenW - w - 1;
    }

    @Override
    public int naturalY(int screenW, int screenH, int w, int h) {
        // Keeps the laid-out box centred on vanilla's box when its height differs. Example:
        // naturalY 100, naturalH 60, h 40 gives 100 + (60 - 40) / 2 = 110.
        return naturalY + (naturalH - h) / 2;
    }

    /**
     * Records where vanilla would draw the sidebar and returns the x translation, y translation and
     * scale that move it onto the laid-out rect. Null when the scoreboard is hidden outside the editor.
     */
    @Nullable
    public float[] place(int x, int y, int w, int h, int screenW, int screenH) {
        // In the editor the sidebar is measured even when hidden, so it can still be placed.
        if (!HudLayout.editing() && HudLayout.hidden(this)) return null;
        naturalY = y;
        naturalW = w;
        naturalH = h;
        drawnAt = System.nanoTime();
        HudRect box = HudLayout.bounds(this, screenW, screenH);
        // The translation is chosen so that t + x * scale lands on the box. Example: box x 20,
        // scale 0.5, vanilla x 300 gives t = 20 - 150 = -130, and -130 + 300 * 0.5 = 20.
        return new float[]{box.x() - x * box.scale(), box.y() - y * box.scale(), box.scale()};
    }

    /**
     * Measures the sidebar vanilla is about to draw for {@code objective} and pushes the pose that
     * moves it into place. Returns false, with nothing pushed, when the scoreboard is hidden.
     */
    public boolean beginVanilla(class_332 graphics, class_266 objective) {
        class_327 font = class_310.method_1551().field_1772;
        class_269 scoreboard = objective.method_1117();
        class_9022 format = objective.method_55380(class_9025.field_47567);

        // Same rows as the vanilla sidebar: 15 at most, highest score first, then name.
        List<class_9011> scores = scoreboard.method_1184(objective).stream()
                .filter(score -> !score.method_55385())
                .sorted(Comparator.comparing(class_9011::comp_2128).reversed()
                        .thenComparing(class_9011::comp_2127, String.CASE_INSENSITIVE_ORDER))
                .limit(15)
                .toList();

        int separator = font.method_1727(": ");
        int lineWidth = font.method_27525(objective.method_1114());
        for (class_9011 score : scores) {
            int count = font.method_27525(score.method_55386(format));
            class_2561 name = class_268.method_1142(
                    scoreboard.method_1164(score.comp_2127()), score.method_55387());
            // The score column adds width only when its text is non-empty, and then adds the ": "
            // separator as well.
            lineWidth = Math.max(lineWidth, font.method_27525(name) + (count > 0 ? separator + count : 0));
        }

        // Same vertical placement as the vanilla sidebar.
        int rows = scores.size();
        int rowsH = rows * ROW_H;
        // The bottom sits a third of the row block below mid-screen. Example: height 240 with 5
        // rows gives rowsH 45 and bottom 120 + 15 = 135, so the top is 135 - 45 - 10 = 80.
        int bottom = graphics.method_51443() / 2 + rowsH / 3;
        float[] place = place(graphics.method_51421() - lineWidth - 5, bottom - rowsH - HEADER_H,
                lineWidth + 4, rowsH + HEADER_H, graphics.method_51421(), graphics.method_51443());
        // Hidden: nothing has been pushed, so the caller must not pop.
        if (place == null) return false;

        // On a true return exactly one entry is pushed, and the caller pops it after vanilla
        // draws.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(place[0], place[1], 0.0F);
        graphics.method_51448().method_22905(place[2], place[2], 1.0F);
        return true;
    }

    /**
     * Puts a sample objective in the sidebar while the HUD editor is open, so there is a sidebar to
     * move, and removes it once the editor closes.
     * <p>
     * Only ever fills an empty slot. A sidebar the server shows is left alone.
     */
    void tickSample(class_310 minecraft) {
        if (minecraft.field_1687 == null) return;
        class_269 scoreboard = minecraft.field_1687.method_8428();
        class_266 sample = scoreboard.method_1170(SAMPLE_OBJECTIVE);
        class_266 sidebar = scoreboard.method_1189(class_8646.field_45157);

        // Wanted only while the slot is empty or already holds the sample, so a sidebar the server
        // shows is never replaced.
        boolean wanted = HudLayout.editing() && (sidebar == null || sidebar == sample);
        // The sample is created once and reused while it exists.
        if (wanted && sample == null) {
            sample = scoreboard.method_1168(SAMPLE_OBJECTIVE, class_274.field_1468,
                    class_2561.method_43471("hud.apexintegration.scoreboard_sample.title")
                            .method_27695(class_124.field_1060, class_124.field_1067),
                    class_274.class_275.field_1472, false, class_9020.field_47557);
            for (int i = 0; i < SAMPLE_LINES.length; i++) {
                // Each holder name is the objective name plus the index, so every line gets its
                // own entry.
                class_9014 line = scoreboard.method_1180(class_9015.method_55422(SAMPLE_OBJECTIVE + i), sample);
                // Scores run from SAMPLE_LINES.length down to 1, so with highest first the lines
                // show in array order.
                line.method_55410(SAMPLE_LINES.length - i);
                line.method_55411(SAMPLE_LINES[i].isEmpty()
                        ? class_2561.method_43473()
                        : class_2561.method_43471("hud.apexintegration.scoreboard_sample." + SAMPLE_LINES[i])
                                .method_27692(SAMPLE_COLOURS[i]));
            }
        }
        if (wanted && sidebar == null) scoreboard.method_1158(class_8646.field_45157, sample);
        // Runs once the editor closes, or once a server sidebar takes the slot.
        if (!wanted && sample != null) scoreboard.method_1194(sample);
    }
}
