// Stand-in for Minecraft's ResourceManager (intermediary class_3300): the client resources are the assets/ folders
// on the classpath (the mod's resources and whatever the run adds), with the enabled folder resource packs on top
// (options.txt resourcePacks entries "file/NAME" = run/resourcepacks/NAME/, later entries win), read again at each
// resource reload (reloadPacks); id ns:path is file assets/ns/path.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class class_3300 implements class_5912 {
    /** The enabled folder packs, highest priority first. */
    private volatile List<Path> packs = List.of();

    /**
     * Stand-in helper for the launcher (start and F3+T): reads options.txt in the game dir again and keeps the
     * enabled packs that are folders under resourcepacks/. Zip packs and the built-in "vanilla" are not read.
     */
    public void reloadPacks(Path gameDir) {
        List<Path> found = new ArrayList<>();
        Path options = gameDir.resolve("options.txt");
        try {
            if (Files.isRegularFile(options)) {
                for (String line : Files.readAllLines(options)) {
                    if (!line.startsWith("resourcePacks:")) continue;
                    for (com.google.gson.JsonElement entry
                            : com.google.gson.JsonParser.parseString(line.substring(14)).getAsJsonArray()) {
                        String name = entry.getAsString();
                        Path folder = gameDir.resolve("resourcepacks").resolve(name.substring(name.indexOf('/') + 1));
                        if (name.startsWith("file/") && Files.isDirectory(folder)) found.add(0, folder);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("[resources] options.txt resourcePacks not read: " + e);
        }
        packs = List.copyOf(found);
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : class_3300.class.getClassLoader();
    }

    @Override
    public Optional<class_3298> method_14486(class_2960 id) {
        String name = "assets/" + id.method_12836() + "/" + id.method_12832();
        for (Path pack : packs) {
            Path file = pack.resolve(name);
            if (Files.isRegularFile(file)) return Optional.of(new class_3298(() -> Files.newInputStream(file)));
        }
        URL url = loader().getResource(name);
        return url == null ? Optional.empty() : Optional.of(new class_3298(url::openStream));
    }

    /** findResources: every file under assets/NS/startingPath/ in any namespace whose id passes the filter. */
    public Map<class_2960, class_3298> method_14488(String startingPath, Predicate<class_2960> allowedPathPredicate) {
        Map<class_2960, class_3298> found = new TreeMap<>();
        try {
            List<Path> roots = new ArrayList<>();
            for (Path pack : packs) roots.add(pack.resolve("assets"));
            for (URL root : Collections.list(loader().getResources("assets"))) roots.add(path(root));
            for (Path assets : roots) {
                if (assets == null || !Files.isDirectory(assets)) continue;
                try (Stream<Path> namespaces = Files.list(assets)) {
                    for (Path namespace : namespaces.toList()) {
                        Path start = namespace.resolve(startingPath);
                        if (!Files.isDirectory(start)) continue;
                        try (Stream<Path> files = Files.walk(start)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                String path = namespace.relativize(file).toString().replace('\\', '/');
                                String ns = namespace.getFileName().toString().replace("/", "");
                                class_2960 id = class_2960.method_12829(ns + ":" + path);
                                if (id != null && allowedPathPredicate.test(id) && !found.containsKey(id)) {
                                    found.put(id, new class_3298(() -> Files.newInputStream(file)));
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found;
    }

    private static Path path(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.provider().getPath(uri);
            }
            return Path.of(uri);
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }
}
