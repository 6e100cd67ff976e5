/*
 * Carries one player's whole profile overview from server to client in a single payload. It covers
 * identity and name display, worn items and armour, balances, playtime strings, pins with their
 * phases, guild, Gts slots, warps, gym seasons and battles, rankings, stats, social flags, bio and
 * two gradients. Each nested record has a static write/read pair, and STREAM_CODEC calls them in
 * one fixed sequence. Repeated parts go through ProfileBuf.writeList/readList, while the single
 * Guild, Gts, Gyms and Social values are written directly. register() binds the codec to
 * server-to-client traffic and routes decoded packets to ProfileClient.receive.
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

public record ProfileOverviewPacket(int requestId, UUID target, String name, boolean self, class_2561 nickname,
                                    String rankGlyph, String pinGlyph, class_2561 title, List<class_2561> nameLines,
                                    String skin, String status, String statusFor, List<Wear> wear, List<class_1799>
                                            armour, List<Balance> balances, String playtimeMap, String playtimeAll,
                                    String joinDate, String playtimeDay, String playtimeWeek, String playtimeMonth,
                                    List<Pin> pins, Guild guild, Gts gts, List<Warp> warps, Gyms gyms, List<Ranking>
                                            rankings, List<Stat> stats, Social social, String bio, class_2561 bioText,
                                    int bioMax, class_2561 titleGradient, class_2561 nicknameGradient,
                                    class_1799 titleGradientItem, class_1799 nicknameGradientItem)
        implements class_8710 {

    /**
     * The profile_overview id in the apexintegration namespace pairs this payload with its codec
     * and receiver in register().
     */
    public static final class_8710.class_9154<ProfileOverviewPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_overview"));

    /**
     * A Wear entry is three values in order: the slot string, the stack through
     * ProfileBuf.writeStack, then the name component. read() consumes them identically.
     */
    public record Wear(String slot, class_1799 stack, class_2561 name) {
        static void write(class_9129 buf, Wear w) { buf.method_10814(w.slot); ProfileBuf.writeStack(buf, w.stack); ProfileBuf.writeComponent(buf, w.name); }
        static Wear read(class_9129 buf) {
            return new Wear(buf.method_19772(), ProfileBuf.readStack(buf), ProfileBuf.readComponent(buf));
        }
    }

    /**
     * amount is a double at the end of each Balance. It is written with method_52940 and read with
     * readDouble, after the currency and glyph strings and the label component.
     */
    public record Balance(String currency, String glyph, class_2561 label, double amount) {
        static void write(class_9129 buf, Balance b) {
            buf.method_10814(b.currency); buf.method_10814(b.glyph); ProfileBuf.writeComponent(buf, b.label); buf.method_52940(b.amount);
        }
        static Balance read(class_9129 buf) {
            return new Balance(buf.method_19772(), buf.method_19772(), ProfileBuf.readComponent(buf), buf.readDouble());
        }
    }

    /**
     * Pin is the widest nested record, with fourteen fields, and write and read must list them in
     * the same order. nextTask is a component list handled by writeComponents. phases is a record
     * list handled by writeList and comes last, so a Pin's size varies with both lists.
     */
    public record Pin(String state, int unlockLevel, String key, class_1799 icon, class_2561 name, String tierId,
                      class_2561 tierName, List<class_2561> nextTask, int progress, int requirement, int nextTrophies,
                      boolean complete, int reached, List<PinPhase> phases) {
        static void write(class_9129 buf, Pin p) {
            buf.method_10814(p.state); buf.method_10804(p.unlockLevel); buf.method_10814(p.key);
            ProfileBuf.writeStack(buf, p.icon); ProfileBuf.writeComponent(buf, p.name); buf.method_10814(p.tierId);
            ProfileBuf.writeComponent(buf, p.tierName); ProfileBuf.writeComponents(buf, p.nextTask);
            // progress, requirement and nextTrophies are consecutive ints with one encoding.
            // Swapping two of them on one side only would not break decoding, but it would quietly
            // exchange their values.
            buf.method_10804(p.progress); buf.method_10804(p.requirement); buf.method_10804(p.nextTrophies);
            buf.method_52964(p.complete); buf.method_10804(p.reached);
            ProfileBuf.writeList(buf, p.phases, PinPhase::write);
        }
        static Pin read(class_9129 buf) {
            return new Pin(buf.method_19772(), buf.method_10816(), buf.method_19772(), ProfileBuf.readStack(buf),
                    ProfileBuf.readComponent(buf), buf.method_19772(), ProfileBuf.readComponent(buf),
                    ProfileBuf.readComponents(buf), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.readBoolean(), buf.method_10816(), ProfileBuf.readList(buf, PinPhase::read));
        }
    }

    /**
     * Each phase is tierId, tierName, then trophies. A Pin with two phases therefore ends with two
     * of these triples after its reached value.
     */
    public record PinPhase(String tierId, class_2561 tierName, int trophies) {
        static void write(class_9129 buf, PinPhase p) {
            buf.method_10814(p.tierId); ProfileBuf.writeComponent(buf, p.tierName); buf.method_10804(p.trophies);
        }
        static PinPhase read(class_9129 buf) {
            return new PinPhase(buf.method_19772(), ProfileBuf.readComponent(buf), buf.method_10816());
        }
    }

    /**
     * Guild is written once, not as a list, so packet.guild must be non-null. Guild.write reads
     * g.name at once and would throw a NullPointerException on null. inGuild is the final value.
     */
    public record Guild(class_2561 name, class_2561 tag, class_2561 role, String leader, int members, int memberLimit,
                        boolean inGuild) {
        static void write(class_9129 buf, Guild g) {
            ProfileBuf.writeComponent(buf, g.name); ProfileBuf.writeComponent(buf, g.tag);
            ProfileBuf.writeComponent(buf, g.role); buf.method_10814(g.leader);
            buf.method_10804(g.members); buf.method_10804(g.memberLimit); buf.method_52964(g.inGuild);
        }
        static Guild read(class_9129 buf) {
            return new Guild(ProfileBuf.readComponent(buf), ProfileBuf.readComponent(buf), ProfileBuf.readComponent(buf),
                    buf.method_19772(), buf.method_10816(), buf.method_10816(), buf.readBoolean());
        }
    }

    /**
     * Gts writes active before its Slots list. For example, two slot kinds give active, then the
     * two-entry list, each entry being kind, used, limit.
     */
    public record Gts(int active, List<Slots> slots) {
        static void write(class_9129 buf, Gts g) { buf.method_10804(g.active); ProfileBuf.writeList(buf, g.slots, Slots::write); }
        static Gts read(class_9129 buf) { return new Gts(buf.method_10816(), ProfileBuf.readList(buf, Slots::read)); }
    }

    public record Slots(String kind, int used, int limit) {
        static void write(class_9129 buf, Slots s) { buf.method_10814(s.kind); buf.method_10804(s.used); buf.method_10804(s.limit); }
        static Slots read(class_9129 buf) { return new Slots(buf.method_19772(), buf.method_10816(), buf.method_10816()); }
    }

    /**
     * A Warp carries name and category strings, then the lore component list through
     * writeComponents, then the trusted flag.
     */
    public record Warp(String name, String category, List<class_2561> lore, boolean trusted) {
        static void write(class_9129 buf, Warp w) {
            buf.method_10814(w.name); buf.method_10814(w.category); ProfileBuf.writeComponents(buf, w.lore); buf.method_52964(w.trusted);
        }
        static Warp read(class_9129 buf) {
            return new Warp(buf.method_19772(), buf.method_19772(), ProfileBuf.readComponents(buf), buf.readBoolean());
        }
    }

    /**
     * Gyms interleaves lists and scalars: the Season list, then e4Attempts and e4Completions, then
     * the Battle list, then hallOfFame. read() follows that exact sequence.
     */
    public record Gyms(List<Season> seasons, int e4Attempts, int e4Completions, List<Battle> battles, boolean hallOfFame) {
        static void write(class_9129 buf, Gyms g) {
            ProfileBuf.writeList(buf, g.seasons, Season::write);
            buf.method_10804(g.e4Attempts); buf.method_10804(g.e4Completions);
            ProfileBuf.writeList(buf, g.battles, Battle::write); buf.method_52964(g.hallOfFame);
        }
        static Gyms read(class_9129 buf) {
            return new Gyms(ProfileBuf.readList(buf, Season::read), buf.method_10816(), buf.method_10816(),
                    ProfileBuf.readList(buf, Battle::read), buf.readBoolean());
        }
    }

    /**
     * season, badges and total are ints sharing one encoding, split by the current flag. Only
     * their position tells them apart on the wire.
     */
    public record Season(int season, boolean current, int badges, int total) {
        static void write(class_9129 buf, Season s) {
            buf.method_10804(s.season); buf.method_52964(s.current); buf.method_10804(s.badges); buf.method_10804(s.total);
        }
        static Season read(class_9129 buf) {
            return new Season(buf.method_10816(), buf.readBoolean(), buf.method_10816(), buf.method_10816());
        }
    }

    /**
     * at is a long written with method_52974 and read with readLong. It follows the opponent
     * string and the won flag.
     */
    public record Battle(String opponent, boolean won, long at) {
        static void write(class_9129 buf, Battle b) { buf.method_10814(b.opponent); buf.method_52964(b.won); buf.method_52974(b.at); }
        static Battle read(class_9129 buf) { return new Battle(buf.method_19772(), buf.readBoolean(), buf.readLong()); }
    }

    public record Stat(String id, class_2561 value) {
        static void write(class_9129 buf, Stat s) { buf.method_10814(s.id); ProfileBuf.writeComponent(buf, s.value); }
        static Stat read(class_9129 buf) { return new Stat(buf.method_19772(), ProfileBuf.readComponent(buf)); }
    }

    /**
     * Each Ranking is an id, an int rank and a double percentile, the same rank-plus-percentile
     * pairing the ranks packet sends for its single ladder.
     */
    public record Ranking(String id, int rank, double percentile) {
        static void write(class_9129 buf, Ranking r) { buf.method_10814(r.id); buf.method_10804(r.rank); buf.method_52940(r.percentile); }
        static Ranking read(class_9129 buf) { return new Ranking(buf.method_19772(), buf.method_10816(), buf.readDouble()); }
    }

    /**
     * Social opens with three booleans, then two components, the discord string and the perks
     * flag. Position alone keeps online, friend and blocked apart.
     */
    public record Social(boolean online, boolean friend, boolean blocked, class_2561 partyNote, class_2561 tradeNote,
                         String discord, boolean perks) {
        static void write(class_9129 buf, Social s) {
            buf.method_52964(s.online); buf.method_52964(s.friend); buf.method_52964(s.blocked);
            ProfileBuf.writeComponent(buf, s.partyNote); ProfileBuf.writeComponent(buf, s.tradeNote);
            buf.method_10814(s.discord); buf.method_52964(s.perks);
        }
        static Social read(class_9129 buf) {
            return new Social(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), ProfileBuf.readComponent(buf),
                    ProfileBuf.readComponent(buf), buf.method_19772(), buf.readBoolean());
        }
    }

    /**
     * The writer and the reader must walk the record's components in the same order. The reader
     * passes values to the canonical constructor, whose arguments Java evaluates left to right, so
     * its argument list is both the read order and the record's declared component order.
     */
    public static final class_9139<class_9129, ProfileOverviewPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, packet) -> {
                buf.method_10804(packet.requestId); buf.method_10797(packet.target);
                buf.method_10814(packet.name); buf.method_52964(packet.self);
                ProfileBuf.writeComponent(buf, packet.nickname); buf.method_10814(packet.rankGlyph); buf.method_10814(packet.pinGlyph);
                ProfileBuf.writeComponent(buf, packet.title); ProfileBuf.writeComponents(buf, packet.nameLines);
                buf.method_10814(packet.skin); buf.method_10814(packet.status); buf.method_10814(packet.statusFor);
                ProfileBuf.writeList(buf, packet.wear, Wear::write);
                // armour has no record of its own because each element is a bare stack.
                // ProfileBuf::writeStack serves directly as the element writer, and
                // ProfileBuf::readStack as the element reader below.
                ProfileBuf.writeList(buf, packet.armour, ProfileBuf::writeStack);
                ProfileBuf.writeList(buf, packet.balances, Balance::write);
                // Six strings follow in a row: playtimeMap, playtimeAll, joinDate, then the day,
                // week and month playtimes. Reordering them on one side only swaps values rather
                // than failing.
                buf.method_10814(packet.playtimeMap); buf.method_10814(packet.playtimeAll); buf.method_10814(packet.joinDate);
                buf.method_10814(packet.playtimeDay); buf.method_10814(packet.playtimeWeek); buf.method_10814(packet.playtimeMonth);
                // Guild, Gts, Gyms and Social are each written as one value, so each must be
                // present. Their write methods dereference their argument immediately.
                ProfileBuf.writeList(buf, packet.pins, Pin::write); Guild.write(buf, packet.guild);
                Gts.write(buf, packet.gts); ProfileBuf.writeList(buf, packet.warps, Warp::write);
                Gyms.write(buf, packet.gyms); ProfileBuf.writeList(buf, packet.rankings, Ranking::write);
                ProfileBuf.writeList(buf, packet.stats, Stat::write); Social.write(buf, packet.social);
                // bio is a plain string and bioText a component. bioMax is an int sent alongside
                // them.
                buf.method_10814(packet.bio); ProfileBuf.writeComponent(buf, packet.bioText); buf.method_10804(packet.bioMax);
                ProfileBuf.writeComponent(buf, packet.titleGradient); ProfileBuf.writeComponent(buf, packet.nicknameGradient);
                // The two gradient stacks close the payload and the reader takes them last with
                // readStack. Any new field must be appended at the same point on both sides.
                ProfileBuf.writeStack(buf, packet.titleGradientItem); ProfileBuf.writeStack(buf, packet.nicknameGradientItem);
            },
            buf -> new ProfileOverviewPacket(
                    buf.method_10816(), buf.method_10790(), buf.method_19772(), buf.readBoolean(),
                    ProfileBuf.readComponent(buf), buf.method_19772(), buf.method_19772(), ProfileBuf.readComponent(buf),
                    ProfileBuf.readComponents(buf), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    ProfileBuf.readList(buf, Wear::read), ProfileBuf.readList(buf, ProfileBuf::readStack),
                    ProfileBuf.readList(buf, Balance::read), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    ProfileBuf.readList(buf, Pin::read), Guild.read(buf), Gts.read(buf),
                    ProfileBuf.readList(buf, Warp::read), Gyms.read(buf),
                    ProfileBuf.readList(buf, Ranking::read), ProfileBuf.readList(buf, Stat::read), Social.read(buf),
                    buf.method_19772(), ProfileBuf.readComponent(buf), buf.method_10816(),
                    ProfileBuf.readComponent(buf), ProfileBuf.readComponent(buf),
                    ProfileBuf.readStack(buf), ProfileBuf.readStack(buf)
            )
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // ctx is unused; each decoded overview goes straight to ProfileClient.receive.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (p, ctx) -> ProfileClient.receive(p));
    }

    /**
     * Returns TYPE, the id under which register() recorded STREAM_CODEC.
     */
    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
