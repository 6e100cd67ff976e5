package net.quarovo.apexintegration.modules.menukit.xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2960;
import net.quarovo.apexintegration.modules.menukit.dev.DevMode;

/**
 * Finds and parses Menu Kit files.
 *
 * <p>Each file is read once and kept, together with the error if it failed to
 * parse, until {@link #drop} or {@link #clear} forgets it.
 */
public final class MenuFiles {
    /** The default namespace, used when an id names none. */
    public static final String NAMESPACE = "apexintegration";

    /** A file maps to its parsed tree, or to the error of parsing it. */
    private static final Map<class_2960, Object> CACHE = new HashMap<>();

    private MenuFiles() {}

    /** A layout, named the way a menu refers to another menu. */
    public static class_2960 layout(String id) {
        // Only the first colon splits: "x:a:b" has namespace x and path "a:b". Without a colon the
        // default namespace applies.
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? NAMESPACE : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        // Files kept together with the system, not with any one menu.
        String folder = path.startsWith("shared/") ? "menukit/" : "menukit/layouts/";
        // E.g. "shared/frame" becomes menukit/shared/frame.xml and "main" becomes
        // menukit/layouts/main.xml, both in the default namespace.
        return class_2960.method_60655(namespace, folder + path + ".xml");
    }

    public static class_2960 theme(String id) {
        // Themes always live in the default namespace; a colon in the id is not split off.
        return class_2960.method_60655(NAMESPACE, "menukit/themes/" + id + ".xml");
    }

    /**
     * The parsed file.
     *
     * @throws MenuXmlException Why the file could not be read or parsed.
     *     The failure is cached too, so it is thrown again until the file is dropped.
     */
    public static XmlNode get(class_2960 file) {
        // A missing entry means the file has not been read since it was last dropped.
        Object cached = CACHE.get(file);
        if (cached == null) {
            // try-with-resources skips closing a null resource, so the not-found case shares this
            // block.
            try (InputStream in = open(file)) {
                // A missing file is cached as a failure like a parse error, so it is not looked
                // for again until dropped.
                cached = in == null
                    ? new MenuXmlException(file, 0, 0, notFound(file))
                    : XmlParser.parse(file, in);
            } catch (MenuXmlException e) {
                cached = e;
            } catch (IOException e) {
                cached = new MenuXmlException(file, 0, 0,
                    "Could not read the file: " + e.getMessage());
            }
            CACHE.put(file, cached);
        }
        if (cached instanceof MenuXmlException failure) {
            throw failure;
        }
        return (XmlNode) cached;
    }

    /** The file wherever it lives, or null if it lives nowhere. */
    private static InputStream open(class_2960 file) throws IOException {
        String asset = asset(file);
        // The source comes before the build: the file being edited is the one being read.
        for (Path root : DevMode.roots()) {
            Path path = root.resolve(asset);
            if (Files.isRegularFile(path)) {
                return Files.newInputStream(path);
            }
        }
        Optional<Path> packed = owner(file.method_12836()).flatMap(mod -> mod.findPath(asset));
        // Null when neither a root nor the owning mod has the file, including when no mod owns the
        // namespace.
        return packed.isPresent() ? Files.newInputStream(packed.get()) : null;
    }

    private static String asset(class_2960 file) {
        return "assets/" + file.method_12836() + "/" + file.method_12832();
    }

    /** The mod that owns a namespace; ours belongs to a mod with a different id. */
    private static Optional<ModContainer> owner(String namespace) {
        return FabricLoader.getInstance()
            .getModContainer(namespace.equals(NAMESPACE) ? "ggplaysintegration" : namespace);
    }

    /** Says whether the mod itself is missing, not only the file. */
    private static String notFound(class_2960 file) {
        return owner(file.method_12836()).isPresent()
            ? "File not found"
            : "File not found: no mod has the id '" + file.method_12836() + "'";
    }

    /** Forgets these, so the next opening reads them from disk once more. */
    public static void drop(Collection<class_2960> files) {
        files.forEach(CACHE::remove);
    }

    public static void clear() {
        CACHE.clear();
    }

    /**
     * Where the menu files sit in the source, by the namespace they belong to.
     * {@link LinkedHashMap} keeps the folders in the order of the roots.
     */
    public static Map<Path, String> devFolders() {
        Map<Path, String> folders = new LinkedHashMap<>();
        for (Path root : DevMode.roots()) {
            Path assets = root.resolve("assets");
            if (!Files.isDirectory(assets)) continue;
            // Closed here, or every directory read leaks a file handle.
            try (Stream<Path> namespaces = Files.list(assets)) {
                namespaces.forEach(folder -> {
                    String namespace = folder.getFileName().toString();
                    Path menukit = folder.resolve("menukit");
                    // Only valid namespaces that actually have a menukit folder.
                    if (class_2960.method_20209(namespace) && Files.isDirectory(menukit)) {
                        folders.put(menukit, namespace);
                    }
                });
            } catch (IOException ignored) {}
        }
        return folders;
    }

    /** Every menu file that exists, from the source folders and from the loaded mods. */
    public static List<class_2960> all() {
        Map<Path, String> folders = devFolders();
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            // Our mod's files are filed under our namespace rather than its id.
            String id = mod.getMetadata().getId();
            String namespace = id.equals("ggplaysintegration") ? NAMESPACE : id;
            // Only the mod that owns the namespace contributes its folder.
            if (owner(namespace).orElse(null) != mod) continue;
            mod.findPath("assets/" + namespace + "/menukit")
                .ifPresent(menukit -> folders.put(menukit, namespace));
        }
        // Sorted, and duplicate ids from source and packed copies collapse into one.
        TreeSet<class_2960> found = new TreeSet<>();
        for (Map.Entry<Path, String> entry : folders.entrySet()) {
            Path folder = entry.getKey();
            if (!Files.isDirectory(folder)) continue;
            try (Stream<Path> walk = Files.walk(folder)) {
                walk.filter(path -> path.getFileName().toString().endsWith(".xml"))
                    .forEach(path -> {
                        try {
                            found.add(class_2960.method_60655(entry.getValue(),
                                "menukit/" + folder.relativize(path).toString().replace('\\', '/')));
                        } catch (RuntimeException skipped) {
                            // A file whose name is not a valid id is left out of the listing.
                        }
                    });
            } catch (IOException ignored) {}
        }
        return List.copyOf(found);
    }
}
