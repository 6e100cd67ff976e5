/*
 * Sends a player's trinket collection from server to client: a request id, an inert flag, and one
 * row per trinket. The outer codec writes the id, the flag and then the list, handing each row to
 * Trinket.write, and reads them back in the same order through Trinket.read. Trinket owns the
 * per-row layout, so its write and read must change together. register binds the codec and passes
 * each decoded payload to ProfileClient.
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
 * Server → client. A player's trinket collection: every trinket with its {@link #state} and the
 * item it renders, plus the {@link #inert} flag.
 */
public record ProfileTrinketsPacket(int requestId, boolean inert, List<Trinket> trinkets)
        implements class_8710 {

    public static final class_8710.class_9154<ProfileTrinketsPacket> TYPE =
            new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "profile_trinkets"));

    public static final class_9139<class_9129, ProfileTrinketsPacket> STREAM_CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10804(p.requestId());
                buf.method_52964(p.inert());
                // The list comes after requestId and inert, and the reader must consume those two
                // before reading the list.
                ProfileBuf.writeList(buf, p.trinkets(), Trinket::write);
            },
            buf -> new ProfileTrinketsPacket(
                    buf.method_10816(), buf.readBoolean(), ProfileBuf.readList(buf, Trinket::read)));

    /** Registers the payload type and its client-side receiver. */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(
                TYPE, (payload, context) -> ProfileClient.receive(payload));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    /**
     * One collection row: id, group, display name, hidden flag, state, icon stack, description
     * lines, unlock lines, effect magnitude and tag.
     */
    public record Trinket(
            String trinket,
            String group,
            class_2561 name,
            boolean hidden,
            String state,
            class_1799 icon,
            List<class_2561> description,
            List<class_2561> unlock,
            double effect,
            String tag) {

        /**
         * Wire order is trinket, group, name, hidden, state, icon, description, unlock, effect,
         * tag, and read must follow it exactly. Several neighbours share a type (trinket and
         * group, description and unlock), so a one-sided reorder there decodes without error but
         * puts the values in the wrong fields.
         */
        static void write(class_9129 buf, Trinket trinket) {
            buf.method_10814(trinket.trinket());
            buf.method_10814(trinket.group());
            ProfileBuf.writeComponent(buf, trinket.name());
            buf.method_52964(trinket.hidden());
            buf.method_10814(trinket.state());
            ProfileBuf.writeStack(buf, trinket.icon());
            ProfileBuf.writeComponents(buf, trinket.description());
            ProfileBuf.writeComponents(buf, trinket.unlock());
            buf.method_52940(trinket.effect());
            buf.method_10814(trinket.tag());
        }

        static Trinket read(class_9129 buf) {
            // Java evaluates these arguments left to right, so this list's order is the read order
            // and must match the write sequence above one to one.
            return new Trinket(
                    buf.method_19772(),
                    buf.method_19772(),
                    ProfileBuf.readComponent(buf),
                    buf.readBoolean(),
                    buf.method_19772(),
                    ProfileBuf.readStack(buf),
                    ProfileBuf.readComponents(buf),
                    ProfileBuf.readComponents(buf),
                    buf.readDouble(),
                    buf.method_19772());
        }
    }
}
