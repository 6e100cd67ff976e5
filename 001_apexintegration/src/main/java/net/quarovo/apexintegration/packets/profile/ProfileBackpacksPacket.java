/*
 * Delivers a player's backpack information from server to client, echoing the requestId it
 * answers. The packet nests a list of Size entries, and each Size holds its own list of Backpack
 * entries. Every level writes and reads its fields through static write and read helpers, with
 * lists, components and stacks going through ProfileBuf. register() adds the codec to the
 * server-to-client registry and passes each received packet to ProfileClient.receive.
 */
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
 * Server -> client: backpack data for the profile - whether it is enabled, a reason text, the
 * claimed flag, the global maximum, and one {@link Size} per backpack size.
 */
public record ProfileBackpacksPacket(int requestId, boolean enabled, class_2561 reason, boolean claimed,
                                     int globalMax, List<Size> sizes) implements class_8710 {

    /** One backpack size with its owned backpacks. */
    public record Size(String size, class_2561 name, int rows, int max,
                       class_1799 icon, List<Backpack> owned,
                       boolean canMake, class_2561 makeNote) {
        /**
         * The field order here is the wire format and must match read below field for field. The
         * owned backpacks are handed to Backpack.write once per entry through
         * ProfileBuf.writeList.
         */
        static void write(class_9129 buf, Size size) {
            buf.method_10814(size.size());
            ProfileBuf.writeComponent(buf, size.name());
            buf.method_10804(size.rows());
            buf.method_10804(size.max());
            ProfileBuf.writeStack(buf, size.icon());
            ProfileBuf.writeList(buf, size.owned(), Backpack::write);
            buf.method_52964(size.canMake());
            ProfileBuf.writeComponent(buf, size.makeNote());
        }

        /**
         * Arguments are evaluated left to right, so the reads run in write's order: size, name,
         * rows, max, icon, owned, canMake, makeNote. rows and max use the same int read, so
         * exchanging them on one side only would decode with no error but with swapped values.
         */
        static Size read(class_9129 buf) {
            return new Size(buf.method_19772(), ProfileBuf.readComponent(buf),
                    buf.method_10816(), buf.method_10816(), ProfileBuf.readStack(buf),
                    ProfileBuf.readList(buf, Backpack::read), buf.readBoolean(),
                    ProfileBuf.readComponent(buf));
        }
    }

    /** One owned backpack. */
    public record Backpack(String id, int number, class_2561 name, boolean carried) {
        /**
         * Writes id, number, name, carried, and read below consumes the same four fields in that
         * order.
         */
        static void write(class_9129 buf, Backpack pack) {
            buf.method_10814(pack.id());
            buf.method_10804(pack.number());
            ProfileBuf.writeComponent(buf, pack.name());
            buf.method_52964(pack.carried());
        }

        static Backpack read(class_9129 buf) {
            return new Backpack(buf.method_19772(), buf.method_10816(),
                    ProfileBuf.readComponent(buf), buf.readBoolean());
        }
    }

    public static final class_8710.class_9154<ProfileBackpacksPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_backpacks"));

    /**
     * The top-level fields are written before the sizes list, and the reader takes them in the
     * same order through the constructor arguments. enabled and claimed share a boolean read, so
     * their positions must stay matched on both sides.
     */
    public static final class_9139<class_9129, ProfileBackpacksPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, pkt) -> {
                buf.method_10804(pkt.requestId());
                buf.method_52964(pkt.enabled());
                ProfileBuf.writeComponent(buf, pkt.reason());
                buf.method_52964(pkt.claimed());
                buf.method_10804(pkt.globalMax());
                ProfileBuf.writeList(buf, pkt.sizes(), Size::write);
            },
            buf -> new ProfileBackpacksPacket(buf.method_10816(), buf.readBoolean(),
                    ProfileBuf.readComponent(buf), buf.readBoolean(), buf.method_10816(),
                    ProfileBuf.readList(buf, Size::read))
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        // The receiver hands the packet to ProfileClient.receive, the same entry point that
        // ProfileBadgePacket's receiver uses.
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (pkt, ctx) ->
                ProfileClient.receive(pkt));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
