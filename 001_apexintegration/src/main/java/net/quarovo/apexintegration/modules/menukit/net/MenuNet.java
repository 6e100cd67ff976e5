/*
 * Tracks outstanding server round trips for one feature. Each one gets an increasing integer id,
 * which the caller's send callback carries and which a later resolve or refuse settles. Keyed
 * requests record a LoadState per key and will not start while that key is already LOADING.
 * Actions instead mark their button as pending, and only one outstanding action per button is
 * allowed. tick must be called regularly to drop entries past their deadline: a timed-out request
 * marks its key FAILED, while a timed-out action clears its button and reports a no-answer message
 * through onMessage.
 */
package net.quarovo.apexintegration.modules.menukit.net;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.IntConsumer;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;

public final class MenuNet {

    /**
     * Timeouts are added to the clock read by class_156.method_658; tick() compares deadlines
     * against the same clock.
     */
    private static final long REQUEST_MS = 10_000;
    private static final long ACTION_MS = 5_000;

    public final String feature;
    private final Map<Integer, Pending> pending = new HashMap<>();
    private final Map<String, LoadState> states = new HashMap<>();
    private int nextId = 1;
    private BiConsumer<class_2561, Boolean> onMessage;

    public MenuNet(String feature) {
        this.feature = feature;
    }

    public MenuNet onMessage(BiConsumer<class_2561, Boolean> onMessage) {
        this.onMessage = onMessage;
        return this;
    }

    /**
     * Returns -1 without sending if the key is already LOADING. Otherwise the entry is registered
     * before send runs, so a reply that arrives synchronously inside send still finds it.
     */
    public int request(String key, IntConsumer send) {
        if (states.get(key) == LoadState.LOADING) return -1;
        int id = nextId++;
        pending.put(id, new Pending(key, null, class_156.method_658() + REQUEST_MS));
        states.put(key, LoadState.LOADING);
        send.accept(id);
        return id;
    }

    /**
     * A null source never blocks a new action; it only gets a deadline and the timeout message.
     */
    public int action(Button source, IntConsumer send) {
        // One outstanding action per button at a time
        for (Pending waiting : pending.values()) if (source != null && waiting.button() == source) return -1;
        int id = nextId++;
        pending.put(id, new Pending(null, source, class_156.method_658() + ACTION_MS));
        if (source != null) source.pending(true);
        send.accept(id);
        return id;
    }

    /**
     * Unknown or already settled ids are ignored, so a reply arriving after a timeout or a second
     * reply changes nothing.
     */
    private void settle(int id, LoadState state) {
        Pending done = pending.remove(id);
        if (done == null) return;
        if (done.key() != null) states.put(done.key(), state);
        if (done.button() != null) done.button().pending(false);
    }

    public void resolve(int id) {
        settle(id, LoadState.READY);
    }

    /**
     * A null reason settles the entry without any message.
     */
    public void refuse(int id, class_2561 reason) {
        settle(id, LoadState.FAILED);
        if (onMessage != null && reason != null) onMessage.accept(reason, false);
    }

    public LoadState state(String key) {
        return states.getOrDefault(key, LoadState.IDLE);
    }

    public void tick() {
        tick(class_156.method_658());
    }

    /**
     * Entries are dropped through the iterator so the map can shrink during the scan; a timed-out
     * keyed request sends no message, only the FAILED state.
     */
    public void tick(long now) {
        Iterator<Map.Entry<Integer, Pending>> entries = pending.entrySet().iterator();
        while (entries.hasNext()) {
            Pending waiting = entries.next().getValue();
            if (now < waiting.deadline()) continue;
            entries.remove();
            if (waiting.key() != null) states.put(waiting.key(), LoadState.FAILED);
            else {
                if (waiting.button() != null) waiting.button().pending(false);
                if (onMessage != null) onMessage.accept(class_2561.method_43471("menukit.no_answer"), false);
            }
        }
    }

    /**
     * key is set only for request entries and button only for action entries, where it may also be
     * null.
     */
    private record Pending(String key, Button button, long deadline) {
    }
}
