package net.quarovo.apexintegration.modules.battlearcade.ui;

import java.util.List;
import java.util.Optional;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_7833;
import net.quarovo.apexintegration.modules.menukit.core.Dim;
import net.quarovo.apexintegration.modules.menukit.core.DrawContext;
import net.quarovo.apexintegration.modules.menukit.core.Widget;
import net.quarovo.apexintegration.modules.menukit.xml.AttrTable;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeOpenPacket;
import net.quarovo.apexintegration.packets.battlearcade.BattleArcadeResultPacket;

/**
 * The roulette visual: a wheel texture that rotates, a ball that orbits and lands on a pocket,
 * and up to twelve space icons placed around the ring.
 * <p>
 * The wheel texture holds the outer dial and the inner pocket ring as one piece, so the whole
 * texture is drawn rotated by the wheel angle - the pockets turn with the dial.
 */
@Environment(EnvType.CLIENT)
public class RouletteWheel extends Widget {

    public static final AttrTable<RouletteWheel> ATTRS = AttrTable.extend(Widget.ATTRS, RouletteWheel.class);

    /** The wheel artwork's drawn size. */
    private static final float WHEEL_DIAMETER = 169.2F;

    /** Fallback chip colours per space target: green / red / blue / gold. */
    private static final int[] TARGET_FILL = {0xFF1D4A2E, 0xFF4A1D1D, 0xFF1D2E4A, 0xFF4A3D1D};
    /**
     * Indexed by clamped target in the same order as TARGET_FILL; both tables need four entries.
     */
    private static final int[] TARGET_BORDER = {0xFF54D67A, 0xFFD65454, 0xFF5488D6, 0xFFD6B554};

    private Spin spin;
    private IntConsumer onFrame;

    @Override
    public AttrTable<? extends RouletteWheel> attrs() {
        return ATTRS;
    }

    public RouletteWheel spin(Spin spin) {
        this.spin = spin;
        return this;
    }

    /** Called every frame with the wedge under the ball, for event-panel sync. */
    public RouletteWheel onFrame(IntConsumer onFrame) {
        this.onFrame = onFrame;
        return this;
    }

    @Override
    protected Dim measureContent(int availW, int availH) {
        // Fixed at 170x170, just above WHEEL_DIAMETER, whatever space is available.
        return new Dim(170, 170);
    }

    @Override
    public void tick() {
        if (spin != null) spin.tick();
    }

    @Override
    protected void draw(DrawContext ctx) {
        if (spin == null) return;
        // Adding the partial tick lets the wheel and ball move smoothly between ticks.
        float time = spin.ticks() + ctx.partialTick;

        float wheelAngle = spin.wheelAngle(time); // in draw space (0 = top, clockwise)

        // Scale the wheel in steps of 0.5 (at least 0.5) so it grows with the widget while
        // staying pixel-aligned.
        float wheelScale = Math.max(0.5F, (float) Math.floor(Math.min(w, h) / WHEEL_DIAMETER * 2) / 2F);

        // Worked scale: a 340-pixel side gives floor(4.02)/2 = 2.0, and a 200-pixel side gives
        // floor(2.36)/2 = 1.0. Any side below 169.2 stays at the 0.5 floor.
        class_4587 pose = ctx.graphics.method_51448();
        pose.method_22903();
        // From here on everything is drawn relative to the widget centre, so icon and ball
        // positions are plain radius offsets.
        pose.method_46416(x + w / 2F, y + h / 2F, 0);
        pose.method_22905(wheelScale, wheelScale, 1);

        // The wheel texture - outer dial + inner ring in one 256x256 sheet - drawn rotated about
        // its pivot so both rings turn together.
        pose.method_22903();
        // wheelAngle falls as time grows, so the wheel turns anticlockwise in draw space.
        pose.method_22907(class_7833.field_40718.rotationDegrees(wheelAngle));
        ctx.blit(RouletteArt.WHEEL, -RouletteArt.WHEEL_PIVOT_X, -RouletteArt.WHEEL_PIVOT_Y, 256, 256,
                0, 0, 256, 256, 256, 256, -1);
        pose.method_22909();

        // Up to twelve space icons turning with the wheel (a coloured chip as the fallback for
        // spaces whose type has no icon texture).
        List<BattleArcadeOpenPacket.Space> spaces = spin.spaces();
        // Capped at twelve to match the pockets; extra spaces are not drawn.
        for (int i = 0; i < spaces.size() && i < 12; i++) {
            BattleArcadeOpenPacket.Space space = spaces.get(i);
            // Each icon sits mid-wedge: slot 0 at 15 degrees, slot 1 at 45, and so on, plus the
            // current wheel angle.
            double angle = Math.toRadians(wheelAngle + i * 30 + 15);
            // sin and -cos put 0 degrees straight up; the -8 centres the 16x16 icon on its point.
            int iconX = (int) Math.round(Math.sin(angle) * 72) - 8;
            int iconY = (int) Math.round(-Math.cos(angle) * 72) - 8;
            Optional<class_2960> icon = EventIcons.icon(space.typeId());
            if (icon.isPresent()) {
                ctx.blit(icon.get(), iconX, iconY, 16, 16, 0, 0, 16, 16, 16, 16, -1);
            } else {
                int target = Math.clamp(space.target(), 0, TARGET_FILL.length - 1);
                // The fallback chip is the inner 8x8 of the 16x16 icon cell.
                ctx.fill(iconX + 4, iconY + 4, 8, 8, TARGET_FILL[target]);
                ctx.outline(iconX + 4, iconY + 4, 8, 8, TARGET_BORDER[target]);
            }
        }

        // The ball, spinning on its own angle and riding the ease-out radius.
        double angle = Math.toRadians(spin.ballAngle(time));
        float distance = spin.ballDistance(time);
        int ballX = (int) Math.round(Math.sin(angle) * distance) - 8;
        int ballY = (int) Math.round(-Math.cos(angle) * distance) - 8;
        ctx.blit(RouletteArt.BALL, ballX, ballY, 16, 16, 0, 0, 16, 16, 16, 16, -1);

        pose.method_22909();

        // Reported after drawing, for the same partial time, so the panel matches the frame just
        // drawn.
        if (onFrame != null) onFrame.accept(spin.currentWedge(time));
    }

    /**
     * Owns the tick clock and spin animation state. The wheel widget advances it every tick and
     * only reads from it when drawing.
     */
    public static final class Spin {
        /** The wheel's constant spin rate (draw space). */
        private static final float WHEEL_DEGREES_PER_TICK = 1.0F;
        /** Number of pockets on the wheel. */
        private static final int WHEEL_SLOTS = 12;
        /**
         * 360 / 12 = 30 degrees per pocket, which makes ICON_MIDPOINT 15.
         */
        private static final int DEGREES_PER_SLOT = 360 / WHEEL_SLOTS;
        /** The icon centres' angle from a wedge's start (half a wedge). */
        private static final int ICON_MIDPOINT = DEGREES_PER_SLOT / 2;
        /** The ball's distance from the centre at the start of the spin. */
        private static final int BALL_SPIN_DISTANCE = 72;

        private static final float BALL_TICK_VOLUME = 0.5F;
        /** How much the tick speed has dropped by the end of the spin. */
        private static final float BALL_TICK_FALLOFF = 0.89F;
        /**
         * Gaps between ball clicks always stay within 1-3 ticks, whatever the speed.
         */
        private static final int BALL_TICK_MIN_GAP = 1;
        private static final int BALL_TICK_MAX_GAP = 3;

        /** Radius of the icon ring, also where the ball starts. */
        private static final int ICON_DISTANCE = 72;

        /** Pocket centre offsets from the wheel centre. */
        private static final float[] POCKET_X = {11.5F, 33.5F, 48.5F, 48.5F, 33.5F, 11.5F, -11.5F, -33.5F, -48.5F, -48.5F, -33.5F, -11.5F};
        /**
         * There must be twelve entries, matching WHEEL_SLOTS. Pocket 0 is at about 13.3 degrees
         * and pocket 1 at 45. Most pockets sit about 49.8 from the centre, but the diagonal ones
         * (1, 4, 7, 10) sit about 47.4.
         */
        private static final float[] POCKET_Y = {-48.5F, -33.5F, -11.5F, 11.5F, 33.5F, 48.5F, 48.5F, 33.5F, 11.5F, -11.5F, -33.5F, -48.5F};

        /** The ball orbits at least this many degrees before it lands. */
        private static final int SWEEP_BASE_DEGREES = 720 * 1;

        /** Full spin length in ticks - both sweeps below are fixed for the whole animation. */
        private final int spinDurationTicks;
        /**
         * Always 0-11 after floorMod, so it can index the pocket tables safely: -1 becomes 11 and
         * 13 becomes 1.
         */
        private final int winningIndex;
        private final List<BattleArcadeOpenPacket.Space> spaces;
        /** Where the ball dives in, and for how many degrees - fixed at construction, so nothing jumps past the end. */
        private final float startBallAngle;
        /**
         * Example from start 0 with target 305: a normal sweep is 720 + 305 = 1025, and an erratic
         * one is -(720 + 55) = -775. Both end at 305 modulo 360.
         */
        private final float sweepDegrees;
        /**
         * Null until the server result arrives. Once it is set, the ball sits on the winning
         * pocket whatever the progress.
         */
        private BattleArcadeResultPacket result = null;
        private int nextBallTick = 0;
        private int localTick = 0;

        public Spin(BattleArcadeOpenPacket packet) {
            // At least 1 tick, which also keeps the progress divisions from dividing by zero.
            this.spinDurationTicks = Math.max(1, packet.spinDurationTicks());
            this.winningIndex = Math.floorMod(packet.winningIndex(), WHEEL_SLOTS);
            this.spaces = packet.spaces();

            // Java % keeps the sign, so negative game values fall to the default of 0. For
            // example, game 5 gives 1, which starts at 180.
            this.startBallAngle = switch (packet.game() % 4) {
                case 1 -> 180;
                case 2 -> 90;
                case 3 -> 270;
                default -> 0;
            };

            // The ball's angular target at the end of the spin: where the winning pocket has
            // rotated to by the landing instant (wheel angle included).
            float wheelAtLanding = -spinDurationTicks * WHEEL_DEGREES_PER_TICK;
            // Example: a 100-tick spin ends with the wheel at -100. With pocket 1 at 45, the
            // target is wrap(-55) = 305.
            float targetAbsolute = wrap(wheelAtLanding + pocketAngle(winningIndex));

            // Erratic spins sweep the opposite way. Either way the sweep is SWEEP_BASE_DEGREES plus
            // the start-to-target remainder, so it ends exactly on the target.
            this.sweepDegrees = packet.erratic()
                    ? -(SWEEP_BASE_DEGREES + wrap(startBallAngle - targetAbsolute))
                    : SWEEP_BASE_DEGREES + wrap(targetAbsolute - startBallAngle);
        }

        public List<BattleArcadeOpenPacket.Space> spaces() {
            return spaces;
        }

        public int winningIndex() {
            return winningIndex;
        }

        public int ticks() {
            return localTick;
        }

        public BattleArcadeResultPacket result() {
            return result;
        }

        /**
         * Stores the server's result; from then on the spin counts as landed and the ball sits
         * on the winning pocket.
         */
        public void result(BattleArcadeResultPacket packet) {
            this.result = packet;
        }

        void tick() {
            localTick++;
            updateBallTicks();
        }

        /**
         * Plays a tick sound each time the ball steps to the next pocket. The gap between ticks
         * grows as the ball slows, so the clicks thin out until it lands.
         */
        private void updateBallTicks() {
            // No clicks once landed, including when the result arrives before the spin ends.
            if (landed(localTick)) return;
            if (localTick < nextBallTick) return;

            float progress = Math.clamp(localTick / (float) spinDurationTicks, 0, 1);
            float speed = 1 - BALL_TICK_FALLOFF * progress;

            // Example: progress 0 gives speed 1 and a 1-tick gap. Progress 0.5 gives speed 0.555,
            // so round(1.8) = 2. Progress 1 gives speed 0.11, so round(9.1) = 9, which is clamped
            // to 3. Speed never reaches 0 because the falloff is below 1.
            nextBallTick = localTick + Math.clamp(Math.round(1 / speed), BALL_TICK_MIN_GAP, BALL_TICK_MAX_GAP);

            class_310.method_1551().method_1483().method_4873(new class_1109(
                    RouletteSounds.BALL_TICK, class_3419.field_15250, BALL_TICK_VOLUME, 1.0F, class_1113.method_43221(), false, 0, class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true));
        }

        /**
         * Takes fractional time so that draws between ticks agree with the tick logic.
         */
        private boolean landed(float time) {
            return result != null || time >= spinDurationTicks;
        }

        private float wheelAngle(float time) {
            return -time * WHEEL_DEGREES_PER_TICK;
        }

        private float ballAngle(float time) {
            // Once landed, the ball rides the winning pocket while the wheel keeps turning. A
            // timed landing matches the end of the sweep, but an early result makes the ball jump
            // straight there.
            if (landed(time)) return wheelAngle(time) + pocketAngle(winningIndex);
            return startBallAngle + sweepDegrees * eased(time / spinDurationTicks);
        }

        /** Dive in from the outer track, settle on the winning pocket's radius. */
        private float ballDistance(float time) {
            float landedDistance = pocketRadius(winningIndex);
            if (landed(time)) return landedDistance;
            // Halfway through, eased is 0.875, so the radius is 72 - (72 - 49.8) * 0.875, about
            // 52.6.
            return ICON_DISTANCE - (ICON_DISTANCE - landedDistance) * eased(time / spinDurationTicks);
        }

        /** Draw-space angle (clockwise from top) of a pocket. */
        private static float pocketAngle(int slot) {
            // atan2(x, -y) measures clockwise from straight up because screen y grows downward.
            return (float) Math.toDegrees(Math.atan2(POCKET_X[slot], -POCKET_Y[slot]));
        }

        private static float pocketRadius(int slot) {
            return (float) Math.hypot(POCKET_X[slot], POCKET_Y[slot]);
        }

        /** Cubic ease-out: fast at the start, settling gently towards the end. */
        private float eased(float progress) {
            // Progress outside 0-1 is clamped, so times past the end hold the final position.
            float clamped = Math.clamp(progress, 0, 1);
            float inverse = 1 - clamped;
            return 1 - inverse * inverse * inverse;
        }

        private int currentWedge(float time) {
            if (landed(time)) return winningIndex;
            float relative = wrap(ballAngle(time) - wheelAngle(time));
            // relative is the ball's angle on the wheel in [0, 360). For example, 75 degrees falls
            // in wedge 2 (60-90).
            return (int) (relative / DEGREES_PER_SLOT) % WHEEL_SLOTS;
        }

        private static float wrap(float degrees) {
            // Maps any angle into [0, 360): -30 becomes 330 and 725 becomes 5.
            return ((degrees % 360) + 360) % 360;
        }
    }
}
