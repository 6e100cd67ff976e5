// Stand-in for Minecraft's Util (intermediary class_156): a millisecond clock, the IO worker pool, the nil UUID,
// and the operating system hook; opening a link prints "opened <url>" instead of starting a browser.
package net.minecraft;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class class_156 {
    /** NIL_UUID. */
    public static final UUID field_25140 = new UUID(0L, 0L);

    private static final AtomicInteger IO_THREADS = new AtomicInteger();
    private static final ExecutorService IO_WORKER = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "IO-Worker-" + IO_THREADS.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });
    private static final class_158 OPERATING_SYSTEM = new class_158();

    private class_156() {
    }

    /** getMeasuringTimeMs: a monotonic millisecond clock. */
    public static long method_658() {
        return System.nanoTime() / 1_000_000L;
    }

    /** getOperatingSystem. */
    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    /** getIoWorkerExecutor. */
    public static ExecutorService method_27958() {
        return IO_WORKER;
    }

    /** Util.OperatingSystem: here it prints what it is asked to open. */
    public static final class class_158 {
        private class_158() {
        }

        /** open(URI). */
        public void method_673(URI uri) {
            standin.Launcher.print("opened " + uri);
        }

        /** open(String). */
        public void method_670(String uri) {
            standin.Launcher.print("opened " + uri);
        }
    }
}
