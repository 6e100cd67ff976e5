package net.quarovo.apexintegration;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The mod's log lines (slf4j-simple writes them to standard error): copies standard error, line by line, while
 * still printing it. Install before GameRun.start to see what the start logs.
 */
public final class LogLines {
    private static final List<String> LINES = new ArrayList<>();
    private static boolean installed;

    private LogLines() {}

    public static synchronized void install() {
        if (installed) return;
        installed = true;
        PrintStream original = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                original.write(b);
                synchronized (LINES) {
                    if (b == '\n') {
                        LINES.add(line.toString(StandardCharsets.UTF_8));
                        line.reset();
                    } else {
                        line.write(b);
                    }
                }
            }
        }, true, StandardCharsets.UTF_8));
    }

    /** The lines logged since the last call, then forgets them. */
    public static List<String> since() {
        synchronized (LINES) {
            List<String> copy = List.copyOf(LINES);
            LINES.clear();
            return copy;
        }
    }

    /** How many lines logged since the last call contain the text; forgets them all. */
    public static long count(String text) {
        return since().stream().filter(l -> l.contains(text)).count();
    }
}
