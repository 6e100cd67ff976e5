/*
 * Delivers one balloon's render data from the server to the client and routes it to
 * WardrobeClient.handleBalloon. The record holds an id, a found flag, a position offset, a model
 * offset, leash and bobbing settings, a list of item stacks called bones, a frame count and a flat
 * list of floats called matrices. STREAM_CODEC writes the scalar fields first, then each list as a
 * count followed by its elements, and the reader consumes them in that same order.
 */
package net.quarovo.apexintegration.packets.wardrobe;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.quarovo.apexintegration.modules.wardrobe.WardrobeClient;

/** A balloon's render data sent to the client ({@code found} tells whether one was resolved). */
public record WardrobeBalloonPacket(String id, boolean found, double offsetX, double offsetY, double offsetZ,
                                    float modelOffsetY, boolean showLeash, float bobFrequency, float bobAmplitude,
                                    List<class_1799> bones, int frameCount, List<Float> matrices) implements class_8710 {

    public static final class_8710.class_9154<WardrobeBalloonPacket> TYPE = new class_8710.class_9154<>(class_2960.method_43902("apexintegration", "wardrobe_balloon"));

    public static final class_9139<class_9129, WardrobeBalloonPacket> STREAM_CODEC =
            class_9139.method_56437(
                    (buf, packet) -> {
                        buf.method_10814(packet.id);
                        buf.method_52964(packet.found);
                        buf.method_52940(packet.offsetX);
                        buf.method_52940(packet.offsetY);
                        buf.method_52940(packet.offsetZ);
                        buf.method_52941(packet.modelOffsetY);
                        buf.method_52964(packet.showLeash);
                        buf.method_52941(packet.bobFrequency);
                        buf.method_52941(packet.bobAmplitude);
                        // Lists go out as a length prefix and then their elements. With two bones
                        // the buffer holds 2 followed by two encoded stacks, and the reader loops
                        // exactly twice.
                        buf.method_10804(packet.bones.size());
                        for (class_1799 bone : packet.bones) class_1799.field_49268.encode(buf, bone);
                        // frameCount and the matrices length are written as separate values and
                        // nothing here checks one against the other, so on neither side is the
                        // float count derived from frameCount.
                        buf.method_10804(packet.frameCount);
                        buf.method_10804(packet.matrices.size());
                        for (float value : packet.matrices) buf.method_52941(value);
                    },
                    buf -> {
                        String id = buf.method_19772();
                        boolean found = buf.readBoolean();
                        double offsetX = buf.readDouble();
                        double offsetY = buf.readDouble();
                        double offsetZ = buf.readDouble();
                        float modelOffsetY = buf.readFloat();
                        boolean showLeash = buf.readBoolean();
                        float bobFrequency = buf.readFloat();
                        float bobAmplitude = buf.readFloat();
                        int boneCount = buf.method_10816();
                        // The capacity comes straight from the buffer. A zero count decodes to an
                        // empty list with no further reads, while a negative count makes the
                        // ArrayList constructor throw.
                        List<class_1799> bones = new ArrayList<>(boneCount);
                        for (int i = 0; i < boneCount; i++) bones.add(class_1799.field_49268.decode(buf));
                        int frameCount = buf.method_10816();
                        int valueCount = buf.method_10816();
                        List<Float> matrices = new ArrayList<>(valueCount);
                        for (int i = 0; i < valueCount; i++) matrices.add(buf.readFloat());
                        return new WardrobeBalloonPacket(id, found, offsetX, offsetY, offsetZ, modelOffsetY, showLeash,
                                bobFrequency, bobAmplitude, bones, frameCount, matrices);
                    }
            );

    public static void register() {
        // Registers the codec for server-to-client traffic and then the client handler, so an
        // incoming balloon packet is decoded with STREAM_CODEC before WardrobeClient.handleBalloon
        // receives it.
        PayloadTypeRegistry.playS2C().register(TYPE, STREAM_CODEC);
        ClientPlayNetworking.registerGlobalReceiver(TYPE, (packet, context) -> WardrobeClient.handleBalloon(packet));
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
