/*
 * Finds, parses and caches the XML menu files under the mod's assets. layout and theme turn short
 * ids into namespaced paths, and get parses each file once. It caches either the tree or the
 * failure, so later calls rethrow the same exception. Lookup tries loose files under the DevMode
 * roots first and then the mod container. drop and clear evict entries so the next get reads the
 * file again.
 */
package net.quarovo.apexintegration.modules.menukit.xml;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.quarovo.apexintegration.modules.menukit.dev.DevMode;

public final class MenuFiles {

    public static final String NAMESPACE = "apexintegration";
    private static final String ASSETS = "assets/" + NAMESPACE + "/";
    /**
     * Each value is either an XmlNode or a MenuXmlException.
     */
    private static final Map<class_2960, Object> CACHE = new HashMap<>();

    private MenuFiles() {}

    public static class_2960 layout(String id) {
        // layout("shared/classes") gives "menukit/shared/classes.xml", and layout("options") gives
        // "menukit/layouts/options.xml".
        String folder = id.startsWith("shared/") ? "menukit/" : "menukit/layouts/";
        return class_2960.method_60655(NAMESPACE, folder + id + ".xml");
    }

    public static class_2960 theme(String id) {
        return class_2960.method_60655(NAMESPACE, "menukit/themes/" + id + ".xml");
    }

    /** The parsed tree, or the error, so a broken file reports the same failure for every screen that needs it. */
    public static XmlNode get(class_2960 file) {
        Object cached = CACHE.get(file);
        if (cached == null) {
            try (InputStream in = open(file)) {
                // A null stream means the file was found nowhere; that is cached as a "File not
                // found" error at position 0, 0.
                cached = in == null ? new MenuXmlException(file, 0, 0, "File not found") : XmlParser.parse(file, in);
            } catch (MenuXmlException broken) {
                cached = broken;
            } catch (IOException broken) {
                cached = new MenuXmlException(file, 0, 0, "Could not read the file: " + broken.getMessage());
            }
            CACHE.put(file, cached);
        }
        // The same exception instance is thrown on every call until the entry is dropped.
        if (cached instanceof MenuXmlException broken) throw broken;
        return (XmlNode) cached;
    }

    private static InputStream open(class_2960 file) throws IOException {
        // The first root that has the file wins, and loose files take precedence over the packed
        // copy.
        for (Path root : DevMode.roots()) {
            Path path = root.resolve(ASSETS + file.method_12832());
            if (Files.isRegularFile(path)) return Files.newInputStream(path);
        }
        Optional<Path> packed = FabricLoader.getInstance().getModContainer("ggplaysintegration")
                .flatMap(mod -> mod.findPath(ASSETS + file.method_12832()));
        return packed.isPresent() ? Files.newInputStream(packed.get()) : null;
    }

    public static void drop(Collection<class_2960> files) {
        // Removes only the listed files, such as the set the Conditions constructor adds the
        // classes file to.
        files.forEach(CACHE::remove);
    }

    public static void clear() {
        CACHE.clear();
    }

    /** Every menu file, loose and packed. */
    public static List<class_2960> all() {
        List<Path> folders = new ArrayList<>();
        for (Path root : DevMode.roots()) folders.add(root.resolve(ASSETS + "menukit"));
        FabricLoader.getInstance().getModContainer("ggplaysintegration")
                .flatMap(mod -> mod.findPath(ASSETS + "menukit"))
                .ifPresent(folders::add);

        // The TreeSet removes files that appear both loose and packed, and sorts the result; a
        // folder that cannot be walked adds nothing further.
        TreeSet<class_2960> found = new TreeSet<>();
        for (Path folder : folders) {
            if (!Files.isDirectory(folder)) continue;
            try (Stream<Path> walk = Files.walk(folder)) {
                walk.filter(path -> path.getFileName().toString().endsWith(".xml"))
                        .forEach(path -> found.add(class_2960.method_60655(NAMESPACE,
                                "menukit/" + folder.relativize(path).toString().replace('\\', '/'))));
            } catch (IOException ignored) {}
        }
        return List.copyOf(found);
    }
}
