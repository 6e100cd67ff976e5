package net.quarovo.apexintegration.modules.profile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_8710;
import net.quarovo.apexintegration.modules.options.UserOptions;
import net.quarovo.apexintegration.packets.profile.ProfileActionPacket;
import net.quarovo.apexintegration.packets.profile.ProfileBackpacksPacket;
import net.quarovo.apexintegration.packets.profile.ProfileBadgePacket;
import net.quarovo.apexintegration.packets.profile.ProfileBadgesPacket;
import net.quarovo.apexintegration.packets.profile.ProfileHelloPacket;
import net.quarovo.apexintegration.packets.profile.ProfileLevelsPacket;
import net.quarovo.apexintegration.packets.profile.ProfileOpenPacket;
import net.quarovo.apexintegration.packets.profile.ProfileOverviewPacket;
import net.quarovo.apexintegration.packets.profile.ProfilePerksPacket;
import net.quarovo.apexintegration.packets.profile.ProfileRanksPacket;
import net.quarovo.apexintegration.packets.profile.ProfileRequestPacket;
import net.quarovo.apexintegration.packets.profile.ProfileResultPacket;
import net.quarovo.apexintegration.packets.profile.ProfileSettingsPacket;
import net.quarovo.apexintegration.packets.profile.ProfileTrinketsPacket;

/**
 * Client wiring for the profile menu: keybind, handshake, packet receivers and availability.
 *
 * <p>Handshake: some ticks after join the client sends {@link ProfileRequestPacket} {@code hello}
 * with protocol 8; the server answers its own protocol plus an enabled flag. The menu is
 * available only when the server enabled it, the protocols agree, and the player has not opted
 * into classic menus. The hello is re-sent when the classic option flips.
 *
 * <p>Protocol mismatch never errors: the menu is simply unavailable.
 */
@Environment(EnvType.CLIENT)
public final class ProfileClient {
	private ProfileClient() {}

	private static class_304 openKey;
	/** Countdown (ticks) until the handshake send, -1 when idle. */
	private static int helloIn = -1;
	/** The classic-menus value the last hello reported, to detect option flips. */
	private static boolean toldClassic;

	/** Server's protocol from the last hello (-1 until received). */
	private static int serverVersion = -1;
	private static boolean serverEnabled;

	public static void init() {
		ProfileHelloPacket.register();
		ProfileOpenPacket.register();
		ProfileResultPacket.register();
		ProfileLevelsPacket.register();
		ProfileOverviewPacket.register();
		ProfileBadgesPacket.register();
		ProfileBadgePacket.register();
		ProfileRanksPacket.register();
		ProfileTrinketsPacket.register();
		ProfilePerksPacket.register();
		ProfileBackpacksPacket.register();
		ProfileSettingsPacket.register();
		ProfileRequestPacket.register();
		ProfileActionPacket.register();

		openKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.ggplaysintegration.profile",
				class_3675.class_307.field_1668,
				-1,
				"category.apexintegration.keys"));

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			// Reset before arming the countdown so a previous session's server protocol or cache
			// can never make the menu look available.
			reset();
			// The hello goes out 40 ticks after join. The countdown only advances while a player
			// exists.
			helloIn = 40;
		});
		// Reset is queued through client.execute, the same path receive() uses, so it is ordered
		// with packet handling and ticks.
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(ProfileClient::reset));
		ClientTickEvents.END_CLIENT_TICK.register(ProfileClient::tick);
	}

	private static void reset() {
		helloIn = -1;
		serverVersion = -1;
		serverEnabled = false;
		ProfileCache.clear();
		ProfileNet.reset();
		net.quarovo.apexintegration.modules.profile.ui.ProfileScreen.forget();
	}

	private static void tick(class_310 client) {
		// With no player, the countdown is paused and neither hello nor the key is processed.
		if (client.field_1724 == null) return;
		boolean classic = UserOptions.getClientMenus().profileUseClassicMenus();

		// Initial send after the join delay; afterwards only re-send when the classic option
		// differs from what the last hello reported.
		if (helloIn > 0 && --helloIn == 0) hello(classic);
		else if (helloIn < 0 && classic != toldClassic) hello(classic);

		// Draining every queued press stops presses carrying into a later tick. A press while any
		// screen is open is discarded.
		while (openKey.method_1436()) {
			if (client.field_1755 == null && isAvailable()) {
				client.method_1507(net.quarovo.apexintegration.modules.profile.ui.ProfileScreen.reopen());
			}
		}
	}

	/** True when a request can be sent right now: a network handler exists and the server
	 *  accepts profile requests. */
	public static boolean connected() {
		class_310 client = class_310.method_1551();
		if (client.method_1562() == null) return false;
		try {
			// An IllegalStateException from canSend counts as not connected.
			return ClientPlayNetworking.canSend(ProfileRequestPacket.TYPE);
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private static void hello(boolean classic) {
		// Both fields update before the connection check. A hello that cannot send is not retried
		// every tick, only on the next join or classic flip.
		helloIn = -1;
		toldClassic = classic;
		if (!connected()) return; // no live session to handshake on
		// Protocol 8 must match the 8 in isAvailable() and ProfileNet.request(). The last field
		// tells the server which menu mode the player chose.
		new ProfileRequestPacket(8, 0, "hello", ProfileCache.SELF, classic ? "classic" : "screen").send();
	}

	/** Whether the modded menu can serve this player: server enabled it, protocols match, and
	 *  the player does not use classic menus. */
	public static boolean isAvailable() {
		// The classic option is read live, so turning it on hides the menu at once, before any new
		// hello reply.
		return !UserOptions.getClientMenus().profileUseClassicMenus()
				&& connected()
				&& serverVersion == 8
				&& serverEnabled;
	}

	/** Opens the menu locally on the given page of the player's own profile. */
	public static void open(String page) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) return;
		client.method_1507(net.quarovo.apexintegration.modules.profile.ui.ProfileScreen
				.open(page, ProfileCache.SELF, "", ""));
	}

	/** Dispatch from the packet receivers; marshals to the render thread. */
	public static void receive(class_8710 packet) {
		class_310 client = class_310.method_1551();
		client.execute(() -> {
			switch (packet) {
				case ProfileHelloPacket hello -> {
					// Stored as sent. isAvailable() compares them on every call, so a mismatched
					// protocol just leaves the menu unavailable.
					serverVersion = hello.version();
					serverEnabled = hello.enabled();
				}
				case ProfileOpenPacket open -> {
					// An open request arriving with no player is dropped.
					if (client.field_1724 != null) {
						client.method_1507(net.quarovo.apexintegration.modules.profile.ui.ProfileScreen
								.fromServer(open.page(), open.target(), open.targetName(), open.arg()));
					}
				}
				case ProfileResultPacket result -> {
					// ProfileNet handles the result first, so the screen's handler sees the
					// resolved state and the dropped cache entries.
					boolean action = ProfileNet.result(result);
					if (client.field_1755 instanceof net.quarovo.apexintegration.modules.profile.ui.ProfileScreen s) {
						s.onResult(result, action);
					}
				}
				// Fetch answers route by id to the pending request; unknown ids are ignored.
				case ProfileLevelsPacket levels -> ProfileNet.answer(levels.requestId(), levels);
				case ProfileOverviewPacket overview -> ProfileNet.answer(overview.requestId(), overview);
				case ProfileBadgesPacket badges -> ProfileNet.answer(badges.requestId(), badges);
				case ProfileBadgePacket badge -> ProfileNet.answer(badge.requestId(), badge);
				case ProfileRanksPacket ranks -> ProfileNet.answer(ranks.requestId(), ranks);
				case ProfileTrinketsPacket trinkets -> ProfileNet.answer(trinkets.requestId(), trinkets);
				case ProfilePerksPacket perks -> ProfileNet.answer(perks.requestId(), perks);
				case ProfileBackpacksPacket backpacks -> ProfileNet.answer(backpacks.requestId(), backpacks);
				case ProfileSettingsPacket settings -> ProfileNet.answer(settings.requestId(), settings);
				// Any other payload type is ignored.
				default -> {}
			}
		});
	}
}
