// Stand-in for Fabric Loader's loader implementation: reads every fabric.mod.json on the classpath
// (mod id, version, name, entrypoints) and answers FabricLoader's questions from them.
// -Dfabric.stub.mods=id[@version],... adds further mod ids as loaded (no files, version as given or "").
// -Dfabric.development=true turns on the development environment.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Builds the mod list once, on first use, from each fabric.mod.json the class loader finds plus
 * the ids named in fabric.stub.mods, and answers mod queries from that list; unlike Fabric Loader,
 * it resolves no dependencies and adds no built-in mods such as minecraft or java.
 */
public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private Map<String, Mod> mods;
    private String[] launchArguments = new String[0];

    private FabricLoaderImpl() {
    }

    /** One mod: its metadata, the folder its files sit in (null for -Dfabric.stub.mods ids) and its entrypoints. */
    public record Mod(String id, String version, String name, Path root, Map<String, List<String>> entrypoints)
            implements ModContainer, ModMetadata, Version {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public Optional<Path> findPath(String file) {
            if (root == null) return Optional.empty();
            Path path = root.resolve(file);
            return Files.exists(path) ? Optional.of(path) : Optional.empty();
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Version getVersion() {
            return this;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getFriendlyString() {
            return version;
        }
    }

    private synchronized Map<String, Mod> mods() {
        if (mods != null) return mods;
        Map<String, Mod> found = new LinkedHashMap<>();
        try {
            ClassLoader loader = FabricLoaderImpl.class.getClassLoader();
            Enumeration<URL> files = loader.getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                Mod mod = read(files.nextElement());
                // A later fabric.mod.json whose id has already been seen is silently dropped,
                // whereas Fabric Loader stops with an error on duplicate mod ids.
                found.putIfAbsent(mod.id(), mod);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("could not read fabric.mod.json", e);
        }
        String extra = System.getProperty("fabric.stub.mods", "");
        for (String entry : extra.split(",")) {
            entry = entry.strip();
            if (entry.isEmpty()) continue;
            int at = entry.indexOf('@');
            String id = at < 0 ? entry : entry.substring(0, at);
            String version = at < 0 ? "" : entry.substring(at + 1);
            found.putIfAbsent(id, new Mod(id, version, id, null, Map.of()));
        }
        mods = found;
        return mods;
    }

    private static Mod read(URL url) throws IOException {
        JsonObject json;
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String id = json.get("id").getAsString();
        String version = json.has("version") ? json.get("version").getAsString() : "";
        String name = json.has("name") ? json.get("name").getAsString() : id;
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> kind : json.getAsJsonObject("entrypoints").entrySet()) {
                List<String> names = new ArrayList<>();
                for (JsonElement element : kind.getValue().getAsJsonArray()) {
                    names.add(element.isJsonObject()
                            ? element.getAsJsonObject().get("value").getAsString()
                            : element.getAsString());
                }
                entrypoints.put(kind.getKey(), names);
            }
        }
        return new Mod(id, version, name, rootOf(url), entrypoints);
    }

    /** The folder (or jar root) that holds fabric.mod.json. */
    private static Path rootOf(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.getPath("/");
            }
            return Path.of(uri).getParent();
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods().get(id));
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods().values());
    }

    @Override
    public boolean isModLoaded(String id) {
        return mods().containsKey(id);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return Boolean.getBoolean("fabric.development");
    }

    @Override
    public EnvType getEnvironmentType() {
        // This is always the client here; Fabric Loader reports the side the game was actually
        // launched on.
        return EnvType.CLIENT;
    }

    @Override
    public Path getGameDir() {
        // This is a fixed run folder under the working directory, created if missing; Fabric
        // Loader uses the game directory passed in at launch.
        return directory(Path.of("run"));
    }

    @Override
    public Path getConfigDir() {
        return directory(getGameDir().resolve("config"));
    }

    private static Path directory(Path path) {
        Path dir = path.toAbsolutePath().normalize();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    /** Set by the launcher: the command-line arguments the game was started with. */
    public void setLaunchArguments(String[] arguments) {
        launchArguments = arguments.clone();
    }

    @Override
    public String[] getLaunchArguments(boolean sanitize) {
        if (!sanitize) return launchArguments.clone();
        List<String> kept = new ArrayList<>();
        for (int i = 0; i < launchArguments.length; i++) {
            if (launchArguments[i].equals("--accessToken")) {
                i++;
                continue;
            }
            kept.add(launchArguments[i]);
        }
        return kept.toArray(new String[0]);
    }

    /** Creates the entrypoint objects of one kind ("main", "client", "jade"), mod by mod, in file order. */
    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Mod mod : mods().values()) {
            for (String name : mod.entrypoints().getOrDefault(key, List.of())) {
                // Every call builds new entrypoint objects; Fabric Loader creates each entrypoint
                // once and hands back the same object on later calls.
                result.add(type.cast(create(name)));
            }
        }
        return result;
    }

    private static Object create(String name) {
        try {
            int field = name.indexOf("::");
            if (field >= 0) {
                Class<?> owner = Class.forName(name.substring(0, field));
                return owner.getField(name.substring(field + 2)).get(null);
            }
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not create entrypoint " + name, e);
        }
    }
}
