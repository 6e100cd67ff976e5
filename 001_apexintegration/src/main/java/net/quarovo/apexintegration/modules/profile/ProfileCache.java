package net.quarovo.apexintegration.modules.profile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_156;

/**
 * Client cache for profile answers. Keyed by (viewed player, data kind): a reopened viewer
 * reuses what was already fetched, while one player's answers never mix with another's.
 *
 * <p>Stored as {@link Object} per (target|key) slot: the wire sends the concrete record,
 * {@link net.quarovo.apexintegration.modules.profile.ui.ProfilePage#ask ask} downcasts with the
 * matching class. Entries never expire on a timer; they are only removed by {@link #drop} and
 * {@link #clear}.
 */
@Environment(EnvType.CLIENT)
public final class ProfileCache {
	/** Sentinel viewed-player: the local player's own profile. */
	public static final UUID SELF = new UUID(0L, 0L);

	private ProfileCache() {}

	/** Bumped on every store, drop and clear. */
	private static int version;

	private record Entry(Object answer, long at) {}

	private static final Map<String, Entry> ANSWERS = new HashMap<>();

	public static int version() {
		return version;
	}

	private static String slot(UUID target, String key) {
		// Slot key is "target|key", e.g. a UUID plus "badges:pvp" gives "<uuid>|badges:pvp".
		// ProfileNet builds its load-state keys with the same format.
		return target + "|" + key;
	}

	static void store(UUID target, String key, Object answer) {
		// The arrival time is stamped here, so age() measures from when the answer was stored, not
		// from when it was asked for.
		ANSWERS.put(slot(target, key), new Entry(answer, class_156.method_658()));
		// Any store changes version(), so callers can spot a cache change by comparing one int.
		version++;
	}

	/** The cached answer downcast to {@code type}, or null when absent/mismatched. */
	public static <T> T get(UUID target, String key, Class<T> type) {
		Entry entry = ANSWERS.get(slot(target, key));
		// A wrong-class answer reads as absent, so a caller asking with a different type sees null
		// and will re-request.
		return entry != null && type.isInstance(entry.answer()) ? type.cast(entry.answer()) : null;
	}

	/** Age of a cached answer in millis, or {@link Long#MAX_VALUE} when none. */
	public static long age(UUID target, String key) {
		Entry entry = ANSWERS.get(slot(target, key));
		// Long.MAX_VALUE marks "never answered". ProfilePage.load() tests for exactly this value,
		// and it is larger than any freshness window.
		return entry == null ? Long.MAX_VALUE : class_156.method_658() - entry.at();
	}

	/** Drops cached answers a mutation made stale, so the next ask re-fetches them. */
	static void drop(UUID target, List<String> keys) {
		// An empty stale list leaves version unchanged, so nothing sees a change.
		if (keys.isEmpty()) return;
		for (String key : keys) {
			ANSWERS.remove(slot(target, key));
		}
		version++;
	}

	/** Wipes everything. */
	public static void clear() {
		ANSWERS.clear();
		version++;
	}
}
