package net.quarovo.apexintegration.modules.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.quarovo.apexintegration.modules.menukit.net.LoadState;
import net.quarovo.apexintegration.modules.menukit.net.MenuNet;
import net.quarovo.apexintegration.modules.menukit.widgets.Button;
import net.quarovo.apexintegration.packets.profile.ProfileActionPacket;
import net.quarovo.apexintegration.packets.profile.ProfileBadgesPacket;
import net.quarovo.apexintegration.packets.profile.ProfileRequestPacket;
import net.quarovo.apexintegration.packets.profile.ProfileResultPacket;

/**
 * The profile menu's {@link MenuNet}: one request/action channel for all profile pages.
 * Fetch answers come back by request id via {@link #answer}, while
 * {@link ProfileResultPacket}s route here via {@link #result} by id. Cached answers are stored
 * per {@link #key}.
 */
@Environment(EnvType.CLIENT)
public final class ProfileNet {
	private ProfileNet() {}

	/** One request in flight: which answer slot it fills, and for whom. */
	private record Asked(UUID target, String key) {}

	/**
	 * Not final: reset() replaces it, so callers should fetch it through net() rather than keep an
	 * instance across disconnects.
	 */
	private static MenuNet net = new MenuNet("profile");

	/** Request id to its pending answer slot. */
	private static final Map<Integer, Asked> ASKED = new HashMap<>();
	/** Action request id to its viewed player, for cache drops. */
	private static final Map<Integer, UUID> ACTED = new HashMap<>();

	public static MenuNet net() {
		return net;
	}

	/** The cache/request key for a data kind, with an optional sub-key (badge category etc). */
	public static String key(String what, String arg) {
		// An empty arg gives the bare kind: key("badges", "") is "badges", key("badges", "pvp") is
		// "badges:pvp".
		return arg.isEmpty() ? what : what + ":" + arg;
	}

	/**
	 * Sends a fetch request for a data slot. A slot whose last fetch failed is only asked again
	 * when {@code retry} is set (the "Try again" link).
	 */
	public static void request(UUID target, String what, String arg, boolean retry) {
		String key = key(what, arg);
		// A failed slot stays failed on ordinary passes. Only the retry path asks it again.
		if (!retry && state(target, key) == LoadState.FAILED) return;
		int id = net.request(target + "|" + key, requestId -> new ProfileRequestPacket(
				8, requestId, what, target, arg).send());
		// Only non-negative ids are tracked. Any other return leaves nothing pending here for an
		// answer to match.
		if (id >= 0) ASKED.put(id, new Asked(target, key));
	}

	/** Load state of a slot. */
	public static LoadState state(UUID target, String key) {
		return net.state(target + "|" + key);
	}

	/** Sends a mutation; its result drops the named cache answers and resolves the busy state. */
	public static void action(Button source, String action, UUID target, String arg, String arg2) {
		int id = net.action(source, requestId -> new ProfileActionPacket(
				requestId, action, target, arg, arg2).send());
		// Untracked actions still resolve through MenuNet, but their results drop no cache
		// entries.
		if (id >= 0) ACTED.put(id, target);
	}

	/** A reply packet for a pending request: resolve it and fill the slot. */
	static void answer(int requestId, Object packet) {
		// Removing first means a duplicate or late answer for the same id finds nothing and is
		// ignored.
		Asked asked = ASKED.remove(requestId);
		if (asked == null) return;
		net.resolve(requestId);
		ProfileCache.store(asked.target(), asked.key(), packet);
		// A full-set badges answer also fills the slot of the category it carries.
		if (packet instanceof ProfileBadgesPacket badges && asked.key().equals("badges")) {
			// E.g. a full-set answer carrying category "pvp" also fills "badges:pvp", so a later
			// ask for that category needs no fetch.
			ProfileCache.store(asked.target(), "badges:" + badges.category(), packet);
		}
	}

	/** A result: refuses a failed fetch (returns false), or resolves/refuses an action and drops
	 *  its stale cache entries (returns true). */
	static boolean result(ProfileResultPacket packet) {
		// A failed fetch arrives as a result for a pending fetch request.
		Asked asked = ASKED.remove(packet.requestId());
		if (asked != null) {
			// ok is ignored for fetches: an empty message refuses without a reason.
			class_2561 reason = packet.message().getString().isEmpty() ? null : packet.message();
			net.refuse(packet.requestId(), reason);
			return false;
		}
		// Null when the action was not tracked. The busy state is still resolved or refused, but
		// no cache drop happens.
		UUID target = ACTED.remove(packet.requestId());
		if (packet.ok()) net.resolve(packet.requestId());
		else net.refuse(packet.requestId(), null);
		if (target != null) ProfileCache.drop(target, packet.stale());
		return true;
	}

	/** Disconnect: fresh net and empty id maps. */
	static void reset() {
		// A fresh MenuNet discards every load state and pending id from the old session, and the
		// maps are emptied to match.
		net = new MenuNet("profile");
		ASKED.clear();
		ACTED.clear();
	}
}
