package net.quarovo.apexintegration.modules.menukit.anim;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.quarovo.apexintegration.modules.menukit.theme.Theme;

/**
 * The runtime: owns the running sequences, advanced once per frame with the
 * screen clock ({@link #advance(long)}). Under reduced motion sequences jump
 * to their end values via {@link Sequence#finish} unless they opt out with
 * {@link Sequence#always}.
 */
public final class Animator {

    private final Supplier<Theme> theme;
    private final List<Sequence> running = new ArrayList<>();

    public Animator(Supplier<Theme> theme) {
        this.theme = theme;
    }

    Theme theme() {
        return theme.get();
    }

    void add(Sequence sequence) {
        running.add(sequence);
    }

    void remove(Sequence sequence) {
        running.remove(sequence);
    }

    /** Shorthand: a started sequence holding one tween. */
    public Sequence tween(float from, float to, int millis, Easing easing, Tween.Apply apply) {
        // Already started: under reduced motion the tween lands at its end value before this
        // returns.
        return sequence().then(Tween.of(from, to, millis, easing, apply)).start();
    }

    public Sequence sequence() {
        return new Sequence(this);
    }

    /** Advances every running sequence; callbacks due this frame run after. */
    public void advance(long now) {
        List<Runnable> due = new ArrayList<>();
        // Iterates a copy because finishing or removing a sequence changes the running list.
        for (Sequence sequence : new ArrayList<>(running)) {
            if (sequence.advance(now, due)) {
                running.remove(sequence);
            }
        }
        // Callbacks run only after every sequence has applied its frame. A sequence started inside
        // a callback is first advanced on the next frame.
        for (Runnable call : due) {
            call.run();
        }
    }

    /** Lands every running sequence at its end values. */
    public void finishAll() {
        // finish() calls remove() on this animator, so iterating the live list would fail.
        for (Sequence sequence : new ArrayList<>(running)) {
            sequence.finish();
        }
    }

    /** Drops everything mid-flight without landing. */
    public void cancelAll() {
        for (Sequence sequence : new ArrayList<>(running)) {
            sequence.cancel();
        }
    }
}
