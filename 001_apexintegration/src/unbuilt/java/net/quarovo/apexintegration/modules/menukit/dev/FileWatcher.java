/*
 * Watches every menukit asset folder under the dev roots on one daemon thread and passes changed
 * XML files, as identifiers in the apexintegration namespace, to MenukitClient.filesChanged
 * through class_310.method_1551().execute. start launches the thread at most once. watch registers
 * each folder tree with a WatchService and records each changed .xml path with a timestamp in a
 * pending map. A path is released only after it has been quiet for DEBOUNCE_MS, so a burst of
 * saves becomes one report. register watches every subfolder and, during rescans, also queues the
 * XML files it finds.
 */
package net.quarovo.apexintegration.modules.menukit.dev;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.MenukitClient;

/** Dev mode: watches the XML folder and reloads menus when a file changes. */
public final class FileWatcher {

    /**
     * Quiet time in milliseconds that a file's last event must age before the file is reported;
     * while changes are pending, poll waits a third of this (50 ms).
     */
    private static final long DEBOUNCE_MS = 150;
    /**
     * Set by start and never cleared, so later start calls return early once a thread has been
     * created.
     */
    private static Thread thread;

    private FileWatcher() {}

    /** Starts the watcher thread once, if dev mode is on and a source folder exists. */
    public static synchronized void start() {
        // Because the method is synchronized around this check, two concurrent callers cannot both
        // start a thread.
        if (thread != null || !DevMode.enabled()) return;
        List<Path> folders = new ArrayList<>();
        for (Path root : DevMode.roots()) {
            Path folder = root.resolve("assets").resolve("apexintegration").resolve("menukit");
            if (Files.isDirectory(folder)) folders.add(folder);
        }
        // No thread is started when no root has the folder; thread stays null, so a later call
        // checks again.
        if (folders.isEmpty()) return;
        thread = new Thread(() -> watch(folders), "menukit-watch");
        // A daemon thread, so the endless loop in watch does not keep the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    private static void watch(List<Path> folders) {
        try (WatchService service = FileSystems.getDefault().newWatchService()) {
            Map<WatchKey, Path> keys = new HashMap<>();
            Map<Path, Long> pending = new HashMap<>();
            // With null for the pending map, files present at startup are watched but not
            // reported.
            for (Path folder : folders) register(service, keys, folder, null);

            while (true) {
                // Blocks indefinitely when nothing is pending; with pending paths it wakes every
                // 50 ms even without events, so their debounce can expire.
                WatchKey key = pending.isEmpty()
                        ? service.take()
                        : service.poll(DEBOUNCE_MS / 3, TimeUnit.MILLISECONDS);
                long now = System.currentTimeMillis();

                if (key != null) {
                    Path folder = keys.get(key);
                    for (WatchEvent<?> event : key.pollEvents()) {
                        // An overflow or an unknown key means events were lost, so rescan everything.
                        if (event.kind() == StandardWatchEventKinds.OVERFLOW || folder == null) {
                            // Rescans with pending passed in, so every XML file under the roots is
                            // queued as changed.
                            for (Path root : folders) register(service, keys, root, pending);
                            continue;
                        }
                        // The event context is relative to the watched folder, so it is resolved
                        // against the folder this key was registered for.
                        Path path = folder.resolve((Path) event.context());
                        if (Files.isDirectory(path)) {
                            // A new or changed subfolder is registered with its whole subtree, and
                            // XML files already inside it are queued, because they may have
                            // appeared before the watch existed.
                            register(service, keys, path, pending);
                        } else if (path.getFileName().toString().endsWith(".xml")) {
                            // Each new event overwrites the path's timestamp, which restarts its
                            // debounce.
                            pending.put(path, now);
                        }
                    }
                    // A key that can no longer be reset is invalid, for example because its folder
                    // was deleted, so it is dropped from the map.
                    if (!key.reset()) keys.remove(key);
                }

                Set<class_2960> ready = new HashSet<>();
                pending.entrySet().removeIf(entry -> {
                    // An event stamped 1000 stays pending until a loop pass at 1150 or later.
                    if (now - entry.getValue() < DEBOUNCE_MS) return false;
                    // Separators are normalized to "/", and the id is taken from the last
                    // "/menukit/" segment onward, so
                    // ".../assets/apexintegration/menukit/layouts/home.xml" gives
                    // "menukit/layouts/home.xml". A path without that segment is removed without
                    // being reported.
                    String inside = entry.getKey().toString().replace('\\', '/');
                    int at = inside.lastIndexOf("/menukit/");
                    if (at >= 0) ready.add(class_2960.method_60655("apexintegration", inside.substring(at + 1)));
                    return true;
                });
                // The whole batch is passed to MenukitClient.filesChanged as one task given to
                // class_310.method_1551().execute, not called from the watcher thread.
                if (!ready.isEmpty()) class_310.method_1551().execute(() -> MenukitClient.filesChanged(ready));
            }
        } catch (InterruptedException ignored) {
            // normal shutdown
        } catch (IOException | RuntimeException e) {
            // Any IO or runtime failure ends the loop permanently, and start will not launch a new
            // thread because thread stays set.
            ServerIntegrationMod.getLogger().error("[GGPLAYS] menukit: the file watcher stopped", e);
        }
    }

    /**
     * Adds create, modify and delete watches to each folder in the tree. When changed is not null,
     * each XML file found is queued with the current time.
     */
    private static void register(WatchService service, Map<WatchKey, Path> keys, Path folder, Map<Path, Long> changed)
            throws IOException {
        try (Stream<Path> walk = Files.walk(folder)) {
            // Files.walk yields the starting folder itself first, so the root is registered too.
            for (Path path : (Iterable<Path>) walk::iterator) {
                if (Files.isDirectory(path)) {
                    try {
                        keys.put(path.register(service,
                                StandardWatchEventKinds.ENTRY_CREATE,
                                StandardWatchEventKinds.ENTRY_MODIFY,
                                StandardWatchEventKinds.ENTRY_DELETE), path);
                    } catch (NoSuchFileException ignored) {
                        // The folder was removed before it could be watched.
                    }
                } else if (changed != null && path.getFileName().toString().endsWith(".xml")) {
                    changed.put(path, System.currentTimeMillis());
                }
            }
        } catch (NoSuchFileException ignored) {
            // The folder was removed before the walk started.
        } catch (UncheckedIOException e) {
            // A folder removed during the walk ends the walk; other errors still propagate.
            if (!(e.getCause() instanceof NoSuchFileException)) throw e;
        }
    }
}
