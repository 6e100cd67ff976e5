package net.quarovo.apexintegration.modules.emojipicker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.utils.Utils;

/** Emoji use counts per server and the picker's collapsed sections, saved in the config directory. */
@Environment(EnvType.CLIENT)
public final class RecentEmojis {

    /**
     * The file holds use counts for every server plus the collapsed set.
     */
    private static final File FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(),
            "ggplaysintegration_emoji_picker.json");
    private static final Gson GSON = new GsonBuilder().create();

    /** Per server; past this the least-used are forgotten. */
    private static final int KEPT_PER_SERVER = 60;

    private static final class Use {
        int count;
        long last;      // ties break towards whatever you reached for most recently
    }

    private static final class Store {
        Map<String, Map<String, Use>> servers = new HashMap<>();
        /** Ids of the sections folded away in the picker. */
        Set<String> collapsed = new HashSet<>();
    }

    private static Store store;

    private RecentEmojis() {}

    /** In use order — highest count first, ties to the latest use. */
    public static List<String> top(int limit) {
        List<Map.Entry<String, Use>> uses = new ArrayList<>(server().entrySet());
        // reversed() applies to the whole chain: count descending, then latest use first. E.g. {a:
        // 3 uses, b: 3 uses but used later, c: 5 uses} gives c, b, a.
        uses.sort(Comparator.<Map.Entry<String, Use>>comparingInt(e -> e.getValue().count)
                .thenComparingLong(e -> e.getValue().last).reversed());

        List<String> ids = new ArrayList<>();
        // A limit of zero or less gives an empty list.
        for (int i = 0; i < Math.min(limit, uses.size()); i++) ids.add(uses.get(i).getKey());
        return ids;
    }

    public static void used(List<String> ids) {
        if (ids.isEmpty()) return;

        Map<String, Use> uses = server();
        long now = System.currentTimeMillis();
        for (String id : ids) {
            // An id listed twice in one call counts twice.
            Use use = uses.computeIfAbsent(id, k -> new Use());
            use.count++;
            use.last = now;
        }

        // Past the cap, drop the least-used ids.
        while (uses.size() > KEPT_PER_SERVER) {
            String weakest = null;
            for (Map.Entry<String, Use> e : uses.entrySet()) {
                if (ids.contains(e.getKey())) continue;       // never the one you just used
                if (weakest == null || e.getValue().count < uses.get(weakest).count) weakest = e.getKey();
            }
            if (weakest == null) break;
            uses.remove(weakest);
        }

        save();
    }

    public static boolean collapsed(String section) { return load().collapsed.contains(section); }

    public static void toggleCollapsed(String section) {
        Set<String> collapsed = load().collapsed;
        // remove returns false when the id was absent, so this flips the state.
        if (!collapsed.remove(section)) collapsed.add(section);
        save();
    }

    /** The current server's use counts, keyed by its lowercased address ("local" without one). The map is
     *  filled in place, so {@link #top} sees new uses without re-reading the file. */
    private static Map<String, Use> server() {
        class_642 data = class_310.method_1551().method_1558();
        // With no current server entry the counts go under "local".
        String address = data == null ? "local" : data.field_3761.toLowerCase(Locale.ROOT);
        return load().servers.computeIfAbsent(address, server -> new HashMap<>());
    }

    /** Read from disk once, then kept in memory. */
    private static Store load() {
        if (store != null) return store;

        // store is set before reading, so a failed or missing read leaves empty data and the file
        // is not read again. The next save overwrites it.
        store = new Store();
        if (!FILE.exists()) return store;
        try {
            Store read = GSON.fromJson(Utils.readFile(FILE), Store.class);
            if (read != null) {
                // Fields missing from the JSON keep their empty defaults instead of becoming null.
                if (read.servers != null) store.servers = read.servers;
                if (read.collapsed != null) store.collapsed = read.collapsed;
            }
        } catch (Exception e) {
            ServerIntegrationMod.getLogger().warn("Couldn't read the emoji picker's recent emojis, starting fresh", e);
        }
        return store;
    }

    private static void save() {
        try {
            Utils.writeFile(FILE, GSON.toJson(load()));
        } catch (Exception e) {
            ServerIntegrationMod.getLogger().warn("Couldn't save the emoji picker's recent emojis", e);
        }
    }
}
