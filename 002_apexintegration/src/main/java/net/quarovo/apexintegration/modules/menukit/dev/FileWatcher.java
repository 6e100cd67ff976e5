/*
 * Runs one daemon thread, in dev mode only, that watches every dev folder and all of its
 * subfolders with a WatchService, and turns .xml changes into a set of class_2960 ids passed to
 * MenukitClient.filesChanged. start guards the thread field under the class lock, so only the
 * first successful call creates a watcher. watch owns the key-to-folder map and the pending map
 * from file to last change time, and only the watcher thread touches them. A file is reported only
 * after DEBOUNCE_MS has passed with no further event for it, so a burst of saves becomes one
 * report. register walks a folder tree so that new subfolders are watched and, when given the
 * pending map, queues the .xml files already in them.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.menukit.MenukitClient;
import net.quarovo.apexintegration.modules.menukit.xml.MenuFiles;

/** Watches the dev folders and reports changed menu files once they settle. */
public final class FileWatcher {

    /**
     * This is a quiet period per file. If a file gets events at 1000 ms and 1100 ms, its stamp
     * moves to 1100, and it is reported on the first pass at or after 1250.
     */
    private static final long DEBOUNCE_MS = 150L;
    /**
     * start sets this and nothing clears it, so the watcher is never started twice, even after
     * watch has exited on an error.
     */
    private static Thread thread;

    private FileWatcher() {}

    /** Starts the watcher in dev mode, once. */
    public static synchronized void start() {
        if (thread != null || !DevMode.enabled()) return;
        Map<Path, String> folders = MenuFiles.devFolders();
        // With no folders no thread is made and thread stays null, so a later call tries again.
        if (folders.isEmpty()) return;
        thread = new Thread(() -> watch(folders), "menukit-watch");
        // The thread is a daemon, so its endless loop does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static void watch(Map<Path, String> folders) {
        try (WatchService service = FileSystems.getDefault().newWatchService()) {
            Map<WatchKey, Path> keys = new HashMap<>();
            Map<Path, Long> pending = new HashMap<>();
            // The first registration passes null for pending, so files that exist at startup are
            // not reported.
            for (Path folder : folders.keySet()) register(service, keys, folder, null);
            while (true) {
                // With nothing pending the thread blocks until an event arrives. Otherwise it
                // wakes at least every 50 ms, so settled files are flushed even when no further
                // event comes.
                WatchKey key = pending.isEmpty() ? service.take() : service.poll(50, TimeUnit.MILLISECONDS);
                // One timestamp per pass serves both for new stamps and for the debounce check
                // below.
                long now = System.currentTimeMillis();
                if (key != null) {
                    Path folder = keys.get(key);
                    for (WatchEvent<?> event : key.pollEvents()) {
                        // An OVERFLOW means events were lost, and a key missing from keys has no
                        // folder to resolve against. In either case every root is walked again,
                        // which registers its directories again and marks every .xml file in it
                        // pending.
                        if (event.kind() == StandardWatchEventKinds.OVERFLOW || folder == null) {
                            for (Path root : folders.keySet()) register(service, keys, root, pending);
                            continue;
                        }
                        // The event context is relative to the watched folder.
                        Path path = folder.resolve((Path) event.context());
                        // A WatchService does not follow subfolders, so a new folder must be
                        // registered itself, and its .xml files are queued in case they appeared
                        // before registration. A deleted path is not a directory, so a deleted
                        // .xml file is queued as well.
                        if (Files.isDirectory(path)) register(service, keys, path, pending);
                        else if (path.getFileName().toString().endsWith(".xml")) pending.put(path, now);
                    }
                    // A false reset means the key can no longer be watched, so its entry is
                    // dropped.
                    if (!key.reset()) keys.remove(key);
                }
                Set<class_2960> ready = new HashSet<>();
                // Entries younger than DEBOUNCE_MS stay. Older ones are removed whether or not
                // they map to an id.
                pending.entrySet().removeIf(entry -> {
                    if (now - entry.getValue() < DEBOUNCE_MS) return false;
                    Path file = entry.getKey();
                    for (Map.Entry<Path, String> root : folders.entrySet()) {
                        // The first root that contains the file wins. A root mapped to "x" and the
                        // file root/a/b.xml give the namespace x and the path menukit/a/b.xml,
                        // with backslashes turned into slashes.
                        if (file.startsWith(root.getKey())) {
                            try {
                                ready.add(class_2960.method_60655(root.getValue(),
                                        "menukit/" + root.getKey().relativize(file).toString().replace('\\', '/')));
                            } catch (RuntimeException e) {
                                // A path that cannot form an id is logged and dropped, and the
                                // other files still go through.
                                ServerIntegrationMod.getLogger().error("[ACMENET] menukit: skipped " + file, e);
                            }
                            break;
                        }
                    }
                    return true;
                });
                // The set is handed to class_310.method_1551().execute, so filesChanged runs there
                // rather than on the watcher thread.
                if (!ready.isEmpty()) class_310.method_1551().execute(() -> MenukitClient.filesChanged(ready));
            }
        } catch (InterruptedException ignored) {
        } catch (IOException | RuntimeException e) {
            // Any other failure ends the loop and the thread for good. An interrupt ends them
            // without logging.
            ServerIntegrationMod.getLogger().error("[ACMENET] menukit: the file watcher stopped", e);
        }
    }

    private static void register(WatchService service, Map<WatchKey, Path> keys, Path folder,
            Map<Path, Long> changed) throws IOException {
        // Files.walk yields the start folder too, so that folder itself gets registered.
        try (Stream<Path> walk = Files.walk(folder)) {
            for (Path path : (Iterable<Path>) walk::iterator) {
                if (Files.isDirectory(path)) {
                    try {
                        // Registering a directory that is already watched returns the same key, so
                        // the map entry is just overwritten.
                        keys.put(path.register(service,
                                StandardWatchEventKinds.ENTRY_CREATE,
                                StandardWatchEventKinds.ENTRY_MODIFY,
                                StandardWatchEventKinds.ENTRY_DELETE), path);
                    } catch (NoSuchFileException ignored) {
                        // The folder was removed before it could be watched.
                    }
                } else if (changed != null && path.getFileName().toString().endsWith(".xml")) {
                    // Each file found gets the current time, so it waits the full debounce like
                    // any other change.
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
