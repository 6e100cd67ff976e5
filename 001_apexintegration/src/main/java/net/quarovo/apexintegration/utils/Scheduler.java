package net.quarovo.apexintegration.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_310;
import net.quarovo.apexintegration.FlavorConfig;
import net.quarovo.apexintegration.ServerIntegrationMod;

/**
 * Runs tasks on the client thread a number of client ticks later (20 ticks a second).
 */
public class Scheduler {
    private static final List<Task> tasks = new ArrayList<>();
    private static boolean created = false;

    /**
     * Hooks the scheduler into the end of every client tick. Later calls do nothing.
     */
    public static void create() {
        if (created) return;
        created = true;
        ClientTickEvents.END_CLIENT_TICK.register(Scheduler::tick);
    }

    /**
     * The task runs at the end of the tick once that many ticks have passed; zero or less runs it
     * at the end of the next tick.
     */
    public static void schedule(int ticks, Consumer<class_310> task) {
        synchronized (tasks) {
            tasks.add(new Task(task, ticks));
        }
    }

    private static void tick(class_310 client) {
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            Iterator<Task> it = tasks.iterator();
            while (it.hasNext()) {
                Task task = it.next();
                if (--task.ticksLeft <= 0) {
                    it.remove();
                    due.add(task);
                }
            }
        }
        // Run outside the lock, so a task may schedule another one.
        for (Task task : due) {
            try {
                task.action.accept(client);
            } catch (RuntimeException e) {
                ServerIntegrationMod.getLogger().error(FlavorConfig.LOG_PREFIX + "Scheduled task failed", e);
            }
        }
    }

    private static final class Task {
        final Consumer<class_310> action;
        int ticksLeft;

        Task(Consumer<class_310> action, int ticksLeft) {
            this.action = action;
            this.ticksLeft = ticksLeft;
        }
    }
}
