// Stand-in for Minecraft's Language (intermediary class_2477): the en_us translations from every
// assets/<namespace>/lang/en_us.json on the classpath. A missing key translates to the key itself.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class class_2477 {
    private static final String LANG_FILE = "lang/en_us.json";
    private static volatile class_2477 instance;

    private final Map<String, String> translations;

    private class_2477(Map<String, String> translations) {
        this.translations = translations;
    }

    /** getInstance: loads the lang files on first use. */
    public static class_2477 method_10517() {
        class_2477 current = instance;
        if (current == null) {
            synchronized (class_2477.class) {
                if (instance == null) {
                    instance = new class_2477(load());
                }
                current = instance;
            }
        }
        return current;
    }

    /** get(key): the translation, or the key itself. */
    public String method_4679(String key) {
        return method_48307(key, key);
    }

    /** get(key, fallback). */
    public String method_48307(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    /** hasTranslation. */
    public boolean method_4678(String key) {
        return translations.containsKey(key);
    }

    /** reorder: the visitable as styled code points (left to right), reading section-sign codes. */
    public class_5481 method_30934(class_5348 text) {
        return visitor -> text.method_27658((style, string) ->
                class_5223.method_27479(string, style, visitor) ? Optional.empty() : Optional.of(Boolean.FALSE),
                class_2583.field_24360).isEmpty();
    }

    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_2477.class.getClassLoader();
        }
        for (String namespace : namespaces(loader)) {
            try {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/" + LANG_FILE);
                for (URL file : Collections.list(files)) {
                    try (InputStream in = file.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                        JsonElement json = JsonParser.parseReader(reader);
                        if (json.isJsonObject()) {
                            JsonObject object = json.getAsJsonObject();
                            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                                if (entry.getValue().isJsonPrimitive()) {
                                    // Values are kept exactly as written and non-primitive values
                                    // are silently skipped here, while Minecraft's loader throws
                                    // on a non-primitive value and rewrites %d and %f style codes,
                                    // with any index or width, to %s.
                                    out.put(entry.getKey(), entry.getValue().getAsString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        System.err.println("[stand-in] Failed to read " + file + ": " + e);
                    }
                }
            } catch (IOException e) {
                System.err.println("[stand-in] Failed to list lang files for " + namespace + ": " + e);
            }
        }
        return out;
    }

    /** Every directory name under assets/ in the classpath's folders and jars. */
    private static Set<String> namespaces(ClassLoader loader) {
        Set<String> out = new LinkedHashSet<>();
        try {
            for (URL root : Collections.list(loader.getResources("assets"))) {
                scanUrl(root, out);
            }
        } catch (IOException e) {
            System.err.println("[stand-in] Failed to list assets: " + e);
        }
        String classPath = System.getProperty("java.class.path", "");
        for (String entry : classPath.split(File.pathSeparator)) {
            if (!entry.isEmpty()) {
                scanClassPathEntry(Paths.get(entry), out);
            }
        }
        return out;
    }

    private static void scanUrl(URL root, Set<String> out) {
        try {
            if ("file".equals(root.getProtocol())) {
                listDirs(Paths.get(root.toURI()), out);
            } else if ("jar".equals(root.getProtocol())) {
                URLConnection connection = root.openConnection();
                if (connection instanceof JarURLConnection jar) {
                    scanJar(jar.getJarFile(), out);
                }
            }
        } catch (Exception e) {
            System.err.println("[stand-in] Failed to scan " + root + ": " + e);
        }
    }

    private static void scanClassPathEntry(Path entry, Set<String> out) {
        try {
            if (Files.isDirectory(entry)) {
                listDirs(entry.resolve("assets"), out);
            } else if (Files.isRegularFile(entry) && entry.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(entry.toFile())) {
                    scanJar(jar, out);
                }
            }
        } catch (IOException e) {
            System.err.println("[stand-in] Failed to scan " + entry + ": " + e);
        }
    }

    private static void listDirs(Path assets, Set<String> out) throws IOException {
        if (!Files.isDirectory(assets)) {
            return;
        }
        try (Stream<Path> children = Files.list(assets)) {
            children.filter(Files::isDirectory).forEach(dir -> out.add(dir.getFileName().toString()));
        }
    }

    private static void scanJar(JarFile jar, Set<String> out) {
        for (JarEntry entry : Collections.list(jar.entries())) {
            String name = entry.getName();
            if (name.startsWith("assets/") && name.endsWith("/" + LANG_FILE)) {
                String rest = name.substring("assets/".length());
                int slash = rest.indexOf('/');
                if (slash > 0) {
                    out.add(rest.substring(0, slash));
                }
            }
        }
    }
}
