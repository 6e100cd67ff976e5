// Stand-in for Minecraft's DataComponentTypes (intermediary class_9334): the item component types the mod reads
// and writes, each with the stream codec that carries it in item stacks where it can be sent.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public final class class_9334 {
    private static final class_9139<ByteBuf, Integer> VAR_INT = class_9139.method_56437(
            (buf, value) -> class_2540.writeVarInt(buf, value), class_2540::readVarInt);

    /** CUSTOM_DATA. */
    public static final class_9331<class_9279> field_49628 = of("custom_data", class_9279.PACKET_CODEC);
    /** MAX_DAMAGE. */
    public static final class_9331<Integer> field_50072 = of("max_damage", VAR_INT);
    /** DAMAGE. */
    public static final class_9331<Integer> field_49629 = of("damage", VAR_INT);
    /** CUSTOM_NAME. */
    public static final class_9331<class_2561> field_49631 = of("custom_name", class_8824.field_49666);
    /** LORE. */
    public static final class_9331<class_9290> field_49632 = of("lore", class_9139.method_56437(
            (class_9129 buf, class_9290 lore) -> {
                buf.method_10804(lore.comp_2400().size());
                for (class_2561 line : lore.comp_2400()) {
                    class_8824.field_49666.encode(buf, line);
                }
            },
            buf -> {
                int count = buf.method_10816();
                List<class_2561> lines = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    lines.add(class_8824.field_49666.decode(buf));
                }
                return new class_9290(lines);
            }));
    /** ENCHANTMENTS (not sent: the stand-in has no enchantment registry on the wire). */
    public static final class_9331<class_9304> field_49633 = of("enchantments", null);
    /** CUSTOM_MODEL_DATA. */
    public static final class_9331<class_9280> field_49637 = of("custom_model_data",
            VAR_INT.method_56432(class_9280::new, class_9280::comp_2382));
    /** STORED_ENCHANTMENTS (not sent, as ENCHANTMENTS). */
    public static final class_9331<class_9304> field_49643 = of("stored_enchantments", null);
    /** DYED_COLOR: an int colour and a boolean. */
    public static final class_9331<class_9282> field_49644 = of("dyed_color", class_9139.method_56437(
            (ByteBuf buf, class_9282 color) -> {
                buf.writeInt(color.comp_2384());
                buf.writeBoolean(color.comp_2385());
            },
            buf -> new class_9282(buf.readInt(), buf.readBoolean())));
    /** BUNDLE_CONTENTS: a count, then the stacks. */
    public static final class_9331<class_9276> field_49650 = of("bundle_contents", class_9139.method_56437(
            (class_9129 buf, class_9276 bundle) -> {
                buf.method_10804(bundle.stacks().size());
                for (class_1799 stack : bundle.stacks()) {
                    class_1799.field_49268.encode(buf, stack);
                }
            },
            buf -> {
                int count = buf.method_10816();
                List<class_1799> stacks = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    stacks.add(class_1799.field_49268.decode(buf));
                }
                return new class_9276(stacks);
            }));
    /** TRIM (not sent: trims name registry entries). */
    public static final class_9331<class_8053> field_49607 = of("trim", null);

    private class_9334() {
    }

    private static <T> class_9331<T> of(String path, @Nullable class_9139<? super class_9129, T> codec) {
        return new class_9331<>(class_2960.method_60655("minecraft", path), codec);
    }
}
