/*
 * Bundles everything a client needs for one player's profile view into a server-to-client payload
 * and hands it to ProfileClient.receive. STREAM_CODEC writes the top-level fields in declaration
 * order. It delegates components, item stacks and lists to ProfileBuf, and each nested record to
 * that record's own static write/read pair. Decoding reads the same sequence back. The fields sit
 * back to back with no markers between them, so every write must be mirrored by a read of the same
 * kind at the same position, or every later field is misread. register() must run before a profile
 * packet can be decoded.
 */
package net.quarovo.apexintegration.packets.profile;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.profile.ProfileClient;

/**
 * Server -> client: profile overview handed to {@link ProfileClient}, sent as a single packet.
 */
public record ProfileOverviewPacket(
	int requestId,
	UUID target,
	String name,
	boolean self,
	class_2561 nickname,
	String rankGlyph,
	String pinGlyph,
	class_2561 title,
	List<class_2561> nameLines,
	String skin,
	String status,
	String statusFor,
	List<Wear> wear,
	List<class_1799> armour,
	List<Balance> balances,
	String playtimeMap,
	String playtimeAll,
	String joinDate,
	String playtimeDay,
	String playtimeWeek,
	String playtimeMonth,
	List<Pin> pins,
	Guild guild,
	Gts gts,
	List<Warp> warps,
	Gyms gyms,
	List<Ranking> rankings,
	List<Stat> stats,
	Social social,
	String bio,
	class_2561 bioText,
	int bioMax,
	class_2561 titleGradient,
	class_2561 nicknameGradient,
	class_1799 titleGradientItem,
	class_1799 nicknameGradientItem
) implements class_8710 {

	/**
	 * The channel id sits under the apexintegration namespace. The same TYPE is registered with
	 * the codec and returned by method_56479, which keeps the codec and the receiver linked.
	 */
	public static final class_8710.class_9154<ProfileOverviewPacket> TYPE =
		new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_overview"));

	public static final class_9139<class_9129, ProfileOverviewPacket> STREAM_CODEC =
		class_9139.method_56437(
			(buf, p) -> {
				// The order of these writes is the wire format. To add a field, insert its write
				// here and its read at the same position in the reader below.
				buf.method_10804(p.requestId());
				buf.method_10797(p.target());
				buf.method_10814(p.name());
				buf.method_52964(p.self());
				ProfileBuf.writeComponent(buf, p.nickname());
				buf.method_10814(p.rankGlyph());
				buf.method_10814(p.pinGlyph());
				ProfileBuf.writeComponent(buf, p.title());
				// Component lists such as nameLines go through writeComponents. Lists of records
				// use writeList with a per-element writer such as Wear::write.
				ProfileBuf.writeComponents(buf, p.nameLines());
				buf.method_10814(p.skin());
				buf.method_10814(p.status());
				buf.method_10814(p.statusFor());
				ProfileBuf.writeList(buf, p.wear(), Wear::write);
				ProfileBuf.writeList(buf, p.armour(), ProfileBuf::writeStack);
				ProfileBuf.writeList(buf, p.balances(), Balance::write);
				// These six writes are all strings, so reordering them here or in the reader would
				// decode without error. It would, however, put each playtime or join value under
				// the wrong name.
				buf.method_10814(p.playtimeMap());
				buf.method_10814(p.playtimeAll());
				buf.method_10814(p.joinDate());
				buf.method_10814(p.playtimeDay());
				buf.method_10814(p.playtimeWeek());
				buf.method_10814(p.playtimeMonth());
				ProfileBuf.writeList(buf, p.pins(), Pin::write);
				// Guild, Gts, Gyms and Social are single nested values. Each is written in place
				// by its own write method, with no count in front of it.
				Guild.write(buf, p.guild());
				Gts.write(buf, p.gts());
				ProfileBuf.writeList(buf, p.warps(), Warp::write);
				Gyms.write(buf, p.gyms());
				ProfileBuf.writeList(buf, p.rankings(), Ranking::write);
				ProfileBuf.writeList(buf, p.stats(), Stat::write);
				Social.write(buf, p.social());
				buf.method_10814(p.bio());
				ProfileBuf.writeComponent(buf, p.bioText());
				buf.method_10804(p.bioMax());
				ProfileBuf.writeComponent(buf, p.titleGradient());
				ProfileBuf.writeComponent(buf, p.nicknameGradient());
				ProfileBuf.writeStack(buf, p.titleGradientItem());
				ProfileBuf.writeStack(buf, p.nicknameGradientItem());
			},
			buf -> new ProfileOverviewPacket(
				buf.method_10816(),
				buf.method_10790(),
				buf.method_19772(),
				buf.readBoolean(),
				ProfileBuf.readComponent(buf),
				buf.method_19772(),
				buf.method_19772(),
				ProfileBuf.readComponent(buf),
				ProfileBuf.readComponents(buf),
				buf.method_19772(),
				buf.method_19772(),
				buf.method_19772(),
				ProfileBuf.readList(buf, Wear::read),
				ProfileBuf.readList(buf, ProfileBuf::readStack),
				ProfileBuf.readList(buf, Balance::read),
				buf.method_19772(),
				buf.method_19772(),
				buf.method_19772(),
				buf.method_19772(),
				buf.method_19772(),
				buf.method_19772(),
				ProfileBuf.readList(buf, Pin::read),
				Guild.read(buf),
				Gts.read(buf),
				ProfileBuf.readList(buf, Warp::read),
				Gyms.read(buf),
				ProfileBuf.readList(buf, Ranking::read),
				ProfileBuf.readList(buf, Stat::read),
				Social.read(buf),
				buf.method_19772(),
				ProfileBuf.readComponent(buf),
				buf.method_10816(),
				ProfileBuf.readComponent(buf),
				ProfileBuf.readComponent(buf),
				ProfileBuf.readStack(buf),
				ProfileBuf.readStack(buf)));

	/**
	 * Registers the codec for play server-to-client traffic, then a global client receiver that
	 * passes each decoded packet straight to ProfileClient.receive.
	 */
	public static void register() {
		PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
		ClientPlayNetworking.registerGlobalReceiver(TYPE, (p, ctx) -> ProfileClient.receive(p));
	}

	@Override
	public class_8710.class_9154<? extends class_8710> method_56479() {
		return TYPE;
	}

	/**
	 * One worn entry holds a slot key, its stack and a display name, encoded in that order.
	 */
	public record Wear(String slot, class_1799 stack, class_2561 name) {
		static void write(class_9129 buf, Wear wear) {
			buf.method_10814(wear.slot());
			ProfileBuf.writeStack(buf, wear.stack());
			ProfileBuf.writeComponent(buf, wear.name());
		}

		static Wear read(class_9129 buf) {
			return new Wear(buf.method_19772(), ProfileBuf.readStack(buf), ProfileBuf.readComponent(buf));
		}
	}

	/**
	 * A balance's amount travels as an eight-byte double, matching the reader's readDouble, so
	 * fractional values keep their precision.
	 */
	public record Balance(String currency, String glyph, class_2561 label, double amount) {
		static void write(class_9129 buf, Balance balance) {
			buf.method_10814(balance.currency());
			buf.method_10814(balance.glyph());
			ProfileBuf.writeComponent(buf, balance.label());
			buf.method_52940(balance.amount());
		}

		static Balance read(class_9129 buf) {
			return new Balance(buf.method_19772(), buf.method_19772(), ProfileBuf.readComponent(buf), buf.readDouble());
		}
	}

	/**
	 * A pin carries fourteen fields. Scalars and components are interleaved, nextTask is a
	 * component list, and the nested PinPhase list comes last.
	 */
	public record Pin(String state, int unlockLevel, String key, class_1799 icon, class_2561 name,
		String tierId, class_2561 tierName, List<class_2561> nextTask, int progress, int requirement,
		int nextTrophies, boolean complete, int reached, List<PinPhase> phases) {
		static void write(class_9129 buf, Pin pin) {
			buf.method_10814(pin.state());
			buf.method_10804(pin.unlockLevel());
			buf.method_10814(pin.key());
			ProfileBuf.writeStack(buf, pin.icon());
			ProfileBuf.writeComponent(buf, pin.name());
			buf.method_10814(pin.tierId());
			ProfileBuf.writeComponent(buf, pin.tierName());
			ProfileBuf.writeComponents(buf, pin.nextTask());
			buf.method_10804(pin.progress());
			buf.method_10804(pin.requirement());
			buf.method_10804(pin.nextTrophies());
			buf.method_52964(pin.complete());
			buf.method_10804(pin.reached());
			ProfileBuf.writeList(buf, pin.phases(), PinPhase::write);
		}

		/**
		 * The reader takes three int reads in a row for progress, requirement and nextTrophies,
		 * then the boolean complete, then reached. The three ints share a type, so reordering them
		 * would decode silently but mislabel the values.
		 */
		static Pin read(class_9129 buf) {
			return new Pin(buf.method_19772(), buf.method_10816(), buf.method_19772(), ProfileBuf.readStack(buf),
				ProfileBuf.readComponent(buf), buf.method_19772(), ProfileBuf.readComponent(buf),
				ProfileBuf.readComponents(buf), buf.method_10816(), buf.method_10816(), buf.method_10816(),
				buf.readBoolean(), buf.method_10816(), ProfileBuf.readList(buf, PinPhase::read));
		}
	}

	/**
	 * A phase pairs a tier id and its display name with a trophy count.
	 */
	public record PinPhase(String tierId, class_2561 tierName, int trophies) {
		static void write(class_9129 buf, PinPhase phase) {
			buf.method_10814(phase.tierId());
			ProfileBuf.writeComponent(buf, phase.tierName());
			buf.method_10804(phase.trophies());
		}

		static PinPhase read(class_9129 buf) {
			return new PinPhase(buf.method_19772(), ProfileBuf.readComponent(buf), buf.method_10816());
		}
	}

	/**
	 * A guild is written as three components, the leader string, members and memberLimit as two
	 * ints, and finally the inGuild flag.
	 */
	public record Guild(class_2561 name, class_2561 tag, class_2561 role, String leader, int members,
		int memberLimit, boolean inGuild) {
		static void write(class_9129 buf, Guild guild) {
			ProfileBuf.writeComponent(buf, guild.name());
			ProfileBuf.writeComponent(buf, guild.tag());
			ProfileBuf.writeComponent(buf, guild.role());
			buf.method_10814(guild.leader());
			buf.method_10804(guild.members());
			buf.method_10804(guild.memberLimit());
			buf.method_52964(guild.inGuild());
		}

		static Guild read(class_9129 buf) {
			return new Guild(ProfileBuf.readComponent(buf), ProfileBuf.readComponent(buf),
				ProfileBuf.readComponent(buf), buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.readBoolean());
		}
	}

	/**
	 * Gts is written as an active count followed by a list of Slots.
	 */
	public record Gts(int active, List<Slots> slots) {
		static void write(class_9129 buf, Gts gts) {
			buf.method_10804(gts.active());
			ProfileBuf.writeList(buf, gts.slots(), Slots::write);
		}

		static Gts read(class_9129 buf) {
			return new Gts(buf.method_10816(), ProfileBuf.readList(buf, Slots::read));
		}
	}

	/**
	 * Usage is sent as kind, used, limit. For example, used 3 with limit 5 goes out as the kind
	 * string, then 3, then 5.
	 */
	public record Slots(String kind, int used, int limit) {
		static void write(class_9129 buf, Slots slots) {
			buf.method_10814(slots.kind());
			buf.method_10804(slots.used());
			buf.method_10804(slots.limit());
		}

		static Slots read(class_9129 buf) {
			return new Slots(buf.method_19772(), buf.method_10816(), buf.method_10816());
		}
	}

	/**
	 * A warp is written as its name, category and lore lines, with the trusted flag last on the
	 * wire.
	 */
	public record Warp(String name, String category, List<class_2561> lore, boolean trusted) {
		static void write(class_9129 buf, Warp warp) {
			buf.method_10814(warp.name());
			buf.method_10814(warp.category());
			ProfileBuf.writeComponents(buf, warp.lore());
			buf.method_52964(warp.trusted());
		}

		static Warp read(class_9129 buf) {
			return new Warp(buf.method_19772(), buf.method_19772(), ProfileBuf.readComponents(buf), buf.readBoolean());
		}
	}

	/**
	 * Gyms interleaves three nested lists with scalars: seasons, two ints, battles, a flag, led,
	 * and finally leaderStatsHidden. The read method mirrors this sequence exactly.
	 */
	public record Gyms(List<Season> seasons, int e4Attempts, int e4Completions, List<Battle> battles,
		boolean hallOfFame, List<Led> led, boolean leaderStatsHidden) {
		static void write(class_9129 buf, Gyms gyms) {
			ProfileBuf.writeList(buf, gyms.seasons(), Season::write);
			buf.method_10804(gyms.e4Attempts());
			buf.method_10804(gyms.e4Completions());
			ProfileBuf.writeList(buf, gyms.battles(), Battle::write);
			buf.method_52964(gyms.hallOfFame());
			ProfileBuf.writeList(buf, gyms.led(), Led::write);
			buf.method_52964(gyms.leaderStatsHidden());
		}

		static Gyms read(class_9129 buf) {
			return new Gyms(ProfileBuf.readList(buf, Season::read), buf.method_10816(), buf.method_10816(),
				ProfileBuf.readList(buf, Battle::read), buf.readBoolean(), ProfileBuf.readList(buf, Led::read),
				buf.readBoolean());
		}
	}

	/**
	 * The win, loss and open counts follow the name component as three ints.
	 */
	public record Led(class_2561 name, int wins, int losses, int open) {
		static void write(class_9129 buf, Led led) {
			ProfileBuf.writeComponent(buf, led.name());
			buf.method_10804(led.wins());
			buf.method_10804(led.losses());
			buf.method_10804(led.open());
		}

		static Led read(class_9129 buf) {
			return new Led(ProfileBuf.readComponent(buf), buf.method_10816(), buf.method_10816(), buf.method_10816());
		}
	}

	/**
	 * The season number and current flag come before badges and total. For example, season 2 with
	 * 5 of 8 badges writes 2, the flag, 5, 8.
	 */
	public record Season(int season, boolean current, int badges, int total) {
		static void write(class_9129 buf, Season season) {
			buf.method_10804(season.season());
			buf.method_52964(season.current());
			buf.method_10804(season.badges());
			buf.method_10804(season.total());
		}

		static Season read(class_9129 buf) {
			return new Season(buf.method_10816(), buf.readBoolean(), buf.method_10816(), buf.method_10816());
		}
	}

	/**
	 * at is a long, written with method_52974 and read back with readLong as eight bytes.
	 */
	public record Battle(String opponent, boolean won, long at) {
		static void write(class_9129 buf, Battle battle) {
			buf.method_10814(battle.opponent());
			buf.method_52964(battle.won());
			buf.method_52974(battle.at());
		}

		static Battle read(class_9129 buf) {
			return new Battle(buf.method_19772(), buf.readBoolean(), buf.readLong());
		}
	}

	public record Stat(String id, class_2561 value) {
		static void write(class_9129 buf, Stat stat) {
			buf.method_10814(stat.id());
			ProfileBuf.writeComponent(buf, stat.value());
		}

		static Stat read(class_9129 buf) {
			return new Stat(buf.method_19772(), ProfileBuf.readComponent(buf));
		}
	}

	/**
	 * rank is written as an int and percentile as an eight-byte double, both after the id.
	 */
	public record Ranking(String id, int rank, double percentile) {
		static void write(class_9129 buf, Ranking ranking) {
			buf.method_10814(ranking.id());
			buf.method_10804(ranking.rank());
			buf.method_52940(ranking.percentile());
		}

		static Ranking read(class_9129 buf) {
			return new Ranking(buf.method_19772(), buf.method_10816(), buf.readDouble());
		}
	}

	/**
	 * Social holds three booleans, two note components, a string, and then perks.
	 */
	public record Social(boolean online, boolean friend, boolean blocked, class_2561 partyNote,
		class_2561 tradeNote, String discord, boolean perks) {
		static void write(class_9129 buf, Social social) {
			buf.method_52964(social.online());
			buf.method_52964(social.friend());
			buf.method_52964(social.blocked());
			ProfileBuf.writeComponent(buf, social.partyNote());
			ProfileBuf.writeComponent(buf, social.tradeNote());
			buf.method_10814(social.discord());
			buf.method_52964(social.perks());
		}

		/**
		 * The first three readBoolean calls fill online, friend and blocked in that order,
		 * matching the first three writes.
		 */
		static Social read(class_9129 buf) {
			return new Social(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(),
				ProfileBuf.readComponent(buf), ProfileBuf.readComponent(buf), buf.method_19772(), buf.readBoolean());
		}
	}
}
