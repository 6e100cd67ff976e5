package net.quarovo.apexintegration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.class_310;

import standin.Launcher;

/**
 * Starts the program as the launcher does (one boot per test JVM: Surefire forks a JVM per test class), with a
 * fresh game dir {@code run/} that a test class may fill first, and collects every line the stand-in prints
 * about the outside world (sent payloads, commands, links, Discord activity).
 */
public final class GameRun {
    public static final Path GAME_DIR = Path.of("run");
    private static final List<String> LINES = new ArrayList<>();

    private GameRun() {}

    /** Empties run/, lets the caller write files into it, boots the program and runs a few ticks. */
    public static class_310 start(Prepare prepare, String... args) {
        if (Launcher.client() != null) return Launcher.client();
        try {
            if (Files.exists(GAME_DIR)) {
                try (Stream<Path> files = Files.walk(GAME_DIR)) {
                    for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
                }
            }
            Files.createDirectories(GAME_DIR.resolve("config"));
            prepare.into(GAME_DIR);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Launcher.out = line -> {
            synchronized (LINES) {
                LINES.add(line);
            }
        };
        class_310 client = Launcher.start(args);
        Launcher.tick(5);
        return client;
    }

    public static class_310 start() {
        return start(dir -> {});
    }

    /** Runs one console line (join, leave, recv, key, command, chat, wait ...), then one tick. */
    public static void console(String line) {
        Launcher.console(line);
        Launcher.tick();
    }

    public static void tick(int n) {
        Launcher.tick(n);
    }

    /** The lines printed since the last call, then forgets them. */
    public static List<String> lines() {
        synchronized (LINES) {
            List<String> copy = List.copyOf(LINES);
            LINES.clear();
            return copy;
        }
    }

    /** The first line printed since the last call that starts with the prefix, or null; forgets all. */
    public static String line(String prefix) {
        return lines().stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null);
    }

    public interface Prepare {
        void into(Path gameDir) throws IOException;
    }
}
