package net.quarovo.apexintegration.packets.profile;

import java.util.List;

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
 * Server -> client: one badge category for a player - the category tab strip, the answered
 * category's badges, the tier ladder (index = phase - 1), the pin slots and the pinned
 * "category:badgeId" entries.
 */
public record ProfileBadgesPacket(int requestId, String category, List<Category> categories,
                                  List<Badge> badges, List<Tier> tiers, int pinSlots, List<String> pinned)
        implements class_8710 {

    /** One tab of the strip: counts of completed badges, badges and trophies in the category. */
    public record Category(String id, class_2561 name, boolean hasNew, int complete, int badges,
                           int trophies, int trophiesTotal) {
        static void write(class_9129 buf, Category c) {
            buf.method_10814(c.id); ProfileBuf.writeComponent(buf, c.name); buf.method_52964(c.hasNew);
            buf.method_10804(c.complete); buf.method_10804(c.badges);
            buf.method_10804(c.trophies); buf.method_10804(c.trophiesTotal);
        }
        static Category read(class_9129 buf) {
            return new Category(buf.method_19772(), ProfileBuf.readComponent(buf), buf.readBoolean(),
                    buf.method_10816(), buf.method_10816(), buf.method_10816(), buf.method_10816());
        }
    }

    /**
     * One badge card: its phases reached out of its total, completion time (0 while not done),
     * progress towards the next requirement, and the next phase's task, rewards and trophies.
     */
    public record Badge(String id, class_2561 name, class_1799 icon, int reached, int phases, long completedAt,
                        boolean isNew, int progress, int nextRequirement, List<class_2561> nextTask,
                        List<class_2561> nextRewards, int nextTrophies, int trophies, int trophiesTotal) {
        static void write(class_9129 buf, Badge b) {
            buf.method_10814(b.id); ProfileBuf.writeComponent(buf, b.name); ProfileBuf.writeStack(buf, b.icon);
            buf.method_10804(b.reached); buf.method_10804(b.phases); buf.method_52974(b.completedAt);
            buf.method_52964(b.isNew); buf.method_10804(b.progress); buf.method_10804(b.nextRequirement);
            ProfileBuf.writeComponents(buf, b.nextTask); ProfileBuf.writeComponents(buf, b.nextRewards);
            buf.method_10804(b.nextTrophies); buf.method_10804(b.trophies); buf.method_10804(b.trophiesTotal);
        }
        /** Relies on left-to-right evaluation: nextTask is read before nextRewards, matching write(). */
        static Badge read(class_9129 buf) {
            return new Badge(buf.method_19772(), ProfileBuf.readComponent(buf), ProfileBuf.readStack(buf),
                    buf.method_10816(), buf.method_10816(), buf.readLong(),
                    buf.readBoolean(), buf.method_10816(), buf.method_10816(),
                    ProfileBuf.readComponents(buf), ProfileBuf.readComponents(buf),
                    buf.method_10816(), buf.method_10816(), buf.method_10816());
        }
    }

    /** One tier of the ladder: its id (the badge art) and its tinted name. Shared by ProfileBadgePacket. */
    public record Tier(String id, class_2561 name) {
        static void write(class_9129 buf, Tier t) {
            buf.method_10814(t.id); ProfileBuf.writeComponent(buf, t.name);
        }
        static Tier read(class_9129 buf) {
            return new Tier(buf.method_19772(), ProfileBuf.readComponent(buf));
        }
    }

    public static final class_8710.class_9154<ProfileBadgesPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_badges"));

    /**
     * Field order mirrors the record header: requestId, category, categories, badges, tiers,
     * pinSlots, pinned.
     */
    public static final class_9139<class_9129, ProfileBadgesPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.requestId); buf.method_10814(p.category);
                ProfileBuf.writeList(buf, p.categories, Category::write);
                ProfileBuf.writeList(buf, p.badges, Badge::write);
                ProfileBuf.writeList(buf, p.tiers, Tier::write);
                buf.method_10804(p.pinSlots); ProfileBuf.writeStrings(buf, p.pinned);
            },
            buf -> new ProfileBadgesPacket(buf.method_10816(), buf.method_19772(),
                    ProfileBuf.readList(buf, Category::read), ProfileBuf.readList(buf, Badge::read),
                    ProfileBuf.readList(buf, Tier::read), buf.method_10816(), ProfileBuf.readStrings(buf))
    );

    /** Registers the server-to-client codec and routes received categories to ProfileClient.receive. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (p, ctx) -> ProfileClient.receive(p));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
