/*
 * Carries six strings describing a Discord rich presence from server to client; once register()
 * has installed the codec and receiver, each packet goes to DiscordPresenceUpdator.updatePacket.
 * The last string packs optional start and end epoch-millisecond times as start/end, which
 * startTimestamp and endTimestamp parse on demand. Equality and hashing ignore that timestamp
 * string, so packets that differ only in their times compare equal.
 */
package net.quarovo.apexintegration.packets.discord;

import io.netty.buffer.ByteBuf;

import java.time.Instant;
import java.util.Objects;
import java.util.Optional;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.ServerIntegrationMod;
import net.quarovo.apexintegration.modules.discord.DiscordPresenceUpdator;
import net.quarovo.apexintegration.modules.options.UserOptions;

public record PresencePacket(
        String details, String state, String smallImage, String largeImage, String partySize, String startEndTimestamps
) implements class_8710 {
    public static final class_8710.class_9154<PresencePacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "presence"));
    public static final class_9139<ByteBuf, PresencePacket> STREAM_CODEC = class_9139.method_58025(
            class_9135.field_48554, PresencePacket::details,
            class_9135.field_48554, PresencePacket::state,
            class_9135.field_48554, PresencePacket::smallImage,
            class_9135.field_48554, PresencePacket::largeImage,
            class_9135.field_48554, PresencePacket::partySize,
            class_9135.field_48554, PresencePacket::startEndTimestamps,
            PresencePacket::new
    );

    public static void register() {
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> {

            if (UserOptions.getMisc().isDebugMode()) {
                ServerIntegrationMod.getLogger().info("[GGPLAYS] Received PresencePacket: " + packet.toString());
            }

            // Any Throwable from the updater, including errors, is caught and printed so that it
            // does not escape the receiver.
            try {
                DiscordPresenceUpdator.updatePacket(packet);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    public Optional<Instant> startTimestamp() {
        // Given "5000/9000" this yields 5000. A leading empty part, as in "/9000", or a part of
        // "0" means no start, and a non-numeric part makes parseLong throw NumberFormatException.
        String[] split = startEndTimestamps.split("/");
        if (split[0].isEmpty() || split[0].equalsIgnoreCase("0")) return Optional.empty();
        else return Optional.of(Instant.ofEpochMilli(Long.parseLong(split[0])));
    }

    public Optional<Instant> endTimestamp() {
        String[] split = startEndTimestamps.split("/");
        // split drops trailing empty strings, so "5000" and "5000/" both give one element and no
        // end. "5000/9000" gives an end 9000 ms after the epoch, and an end of "0" counts as
        // absent.
        if (split.length != 2 || split[1].isEmpty() || split[1].equalsIgnoreCase("0")) return Optional.empty();
        else return Optional.of(Instant.ofEpochMilli(Long.parseLong(split[1])));
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }

    @Override
    public boolean equals(Object o) {
        // startEndTimestamps is left out here and in hashCode, which keeps the two consistent: two
        // packets whose only difference is the time range are equal.
        return o instanceof PresencePacket that &&
                Objects.equals(state(), that.state()) &&
                Objects.equals(details(), that.details()) &&
                Objects.equals(partySize(), that.partySize()) &&
                Objects.equals(smallImage(), that.smallImage()) &&
                Objects.equals(largeImage(), that.largeImage());
    }

    @Override
    public int hashCode() {
        return Objects.hash(details(), state(), smallImage(), largeImage(), partySize());
    }

    @Override
    public String toString() {
        return "PresencePacket{" +
                "details='" + details + '\'' +
                ", state='" + state + '\'' +
                ", smallImage='" + smallImage + '\'' +
                ", largeImage='" + largeImage + '\'' +
                ", partySize='" + partySize + '\'' +
                ", startEndTimestamps='" + startEndTimestamps + '\'' +
                '}';
    }
}
