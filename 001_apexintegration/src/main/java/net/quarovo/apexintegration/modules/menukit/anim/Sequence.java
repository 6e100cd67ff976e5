package net.quarovo.apexintegration.modules.menukit.anim;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.quarovo.apexintegration.modules.menukit.theme.Theme;

/**
 * A fluent timeline of tweens/sounds/callbacks:
 * {@code then} for chained steps, {@code with} for parallel-group members,
 * {@code wait} for pauses, {@code sound}/{@code call} interleaved at any point.
 * Under reduced motion {@link #start()} settles every remaining tween to its
 * end value and fires its callbacks immediately; {@link #always} opts out.
 */
public final class Sequence {

    /** One scheduled effect: a tween, a sound, or a callback, firing at its offset. */
    private static final class Step {
        long at;
        Tween tween;
        Theme.Sound sound;
        Runnable call;
        boolean done;
    }

    private final Animator animator;
    private final List<Step> steps = new ArrayList<>();
    private long cursor;
    private long lastStart;
    /**
     * -1 means not started, so running() is false until start().
     */
    private long started = -1;
    private boolean over;
    private boolean always;

    Sequence(Animator animator) {
        this.animator = animator;
    }

    private Step step(long at) {
        Step step = new Step();
        step.at = at;
        steps.add(step);
        return step;
    }

    /** Appends a tween after everything scheduled so far; later steps chain after it. */
    public Sequence then(Tween tween) {
        step(cursor).tween = tween;
        // with() joins this start point. then(200).then(100) puts steps at 0 and 200 with cursor
        // 300; a following with(500) starts at 200 and pushes cursor to 700.
        lastStart = cursor;
        cursor += tween.millis();
        return this;
    }

    /** A tween parallel to the last {@code then}/{@code with}. */
    public Sequence with(Tween tween) {
        step(lastStart).tween = tween;
        cursor = Math.max(cursor, lastStart + tween.millis());
        return this;
    }

    /** A pause -- reduced motion settles it with the rest. */
    public Sequence wait(int millis) {
        // Only the cursor moves; lastStart stays, so a later with() still joins the group before
        // the pause.
        cursor += millis;
        return this;
    }

    /** A sound at the current point; reduced motion keeps the final cue. */
    public Sequence sound(String id) {
        step(cursor).sound = animator.theme().parseSound(id);
        return this;
    }

    public Sequence sound(String id, float volume, float pitch) {
        step(cursor).sound = new Theme.Sound(animator.theme().parseSound(id).id(), volume, pitch);
        return this;
    }

    /** A callback at the current point. */
    public Sequence call(Runnable call) {
        step(cursor).call = call;
        return this;
    }

    /** Opts out of reduced-motion settling. */
    public Sequence always() {
        always = true;
        return this;
    }

    /** Starts the timeline on the animator's clock (reduced motion settles instantly). */
    public Sequence start() {
        started = class_156.method_658();
        if (Motion.reduced() && !always) {
            Theme.Sound last = null;
            for (Step step : steps) {
                if (step.sound != null) {
                    last = step.sound; // settling keeps the timeline's last audio cue
                }
            }
            // finish() never plays sounds, so only the saved last cue sounds while settling.
            finish();
            if (last != null) {
                last.play();
            }
        } else {
            animator.add(this);
        }
        return this;
    }

    public boolean running() {
        return started >= 0 && !over;
    }

    /** Advances one frame; returns true once the whole timeline has played. */
    boolean advance(long now, List<Runnable> due) {
        // now must come from the same clock as class_156.method_658 in start().
        long elapsed = now - started;
        for (Step step : steps) {
            // A long frame can make several steps due at once; they all fire in this pass.
            if (step.done || elapsed < step.at) {
                continue;
            }
            if (step.tween != null) {
                step.tween.at(elapsed - step.at);
                // Marked done only once the end value has been applied.
                step.done = elapsed - step.at >= step.tween.millis();
            } else {
                step.done = true; // calls defer until after the frame's applies
                if (step.sound != null) {
                    step.sound.play();
                }
                if (step.call != null) {
                    due.add(step.call);
                }
            }
        }
        // Ends only when the cursor is passed, so a trailing wait keeps the sequence running; an
        // empty sequence ends on its first frame.
        over = elapsed >= cursor;
        return over;
    }

    /** Lands every tween at its end value and runs the callbacks (teardown/reduced motion). */
    public void finish() {
        // Safe to call twice; after cancel() or a natural end this does nothing.
        if (over) {
            return;
        }
        over = true;
        animator.remove(this);
        // Steps not yet reached land too, and their callbacks run at once, in timeline order.
        for (Step step : steps) {
            if (step.done) {
                continue;
            }
            step.done = true;
            if (step.tween != null) {
                step.tween.at(step.tween.millis());
            }
            if (step.call != null) {
                step.call.run();
            }
        }
    }

    /** Drops the timeline without landing. */
    public void cancel() {
        // Values stay where the last frame left them; pending callbacks never run.
        over = true;
        animator.remove(this);
    }
}
