// Stand-in for Minecraft's PacketCodecs (intermediary class_9135): codecs for booleans, strings, lists and maps.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Holds only a boolean codec, a string codec, map codecs and a list collector, whereas Minecraft's
 * PacketCodecs also offers many more, such as var-int, float and NBT codecs.
 */
public final class class_9135 {
    /** BOOL. */
    public static final class_9139<ByteBuf, Boolean> field_48547 = new class_9139<>() {
        @Override
        public Boolean decode(ByteBuf buf) {
            return buf.readBoolean();
        }

        @Override
        public void encode(ByteBuf buf, Boolean value) {
            buf.writeBoolean(value);
        }
    };

    /** STRING (at most 32767 characters). */
    public static final class_9139<ByteBuf, String> field_48554 = method_56364(class_2540.DEFAULT_MAX_STRING_LENGTH);

    private class_9135() {
    }

    /** string(maxLength). */
    public static class_9139<ByteBuf, String> method_56364(int maxLength) {
        return new class_9139<>() {
            @Override
            public String decode(ByteBuf buf) {
                return class_2540.readString(buf, maxLength);
            }

            @Override
            public void encode(ByteBuf buf, String value) {
                class_2540.writeString(buf, value, maxLength);
            }
        };
    }

    /** map: a var-int count, then key and value for each entry. */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> class_9139<B, M> method_56377(
            IntFunction<? extends M> factory, class_9139<? super B, K> keyCodec, class_9139<? super B, V> valueCodec) {
        return method_57992(factory, keyCodec, valueCodec, Integer.MAX_VALUE);
    }

    /** map with at most maxSize entries. */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> class_9139<B, M> method_57992(
            IntFunction<? extends M> factory, class_9139<? super B, K> keyCodec, class_9139<? super B, V> valueCodec,
            int maxSize) {
        return new class_9139<>() {
            @Override
            public M decode(B buf) {
                int count = class_2540.readVarInt(buf);
                checkSize(count, maxSize, true);
                M map = factory.apply(Math.min(count, 65536));
                for (int i = 0; i < count; i++) {
                    K key = keyCodec.decode(buf);
                    V value = valueCodec.decode(buf);
                    map.put(key, value);
                }
                return map;
            }

            @Override
            public void encode(B buf, M map) {
                checkSize(map.size(), maxSize, false);
                class_2540.writeVarInt(buf, map.size());
                for (Map.Entry<K, V> entry : map.entrySet()) {
                    keyCodec.encode(buf, entry.getKey());
                    valueCodec.encode(buf, entry.getValue());
                }
            }
        };
    }

    /** toList(maxLength): for collect, a var-int count then the elements. */
    public static <B extends ByteBuf, V> class_9139.class_9140<B, V, List<V>> method_58000(int maxLength) {
        return codec -> new class_9139<>() {
            @Override
            public List<V> decode(B buf) {
                int count = class_2540.readVarInt(buf);
                checkSize(count, maxLength, true);
                List<V> list = new ArrayList<>(Math.min(count, 65536));
                for (int i = 0; i < count; i++) {
                    list.add(codec.decode(buf));
                }
                return list;
            }

            @Override
            public void encode(B buf, List<V> list) {
                checkSize(list.size(), maxLength, false);
                class_2540.writeVarInt(buf, list.size());
                for (V value : list) {
                    codec.encode(buf, value);
                }
            }
        };
    }

    private static void checkSize(int size, int max, boolean decoding) {
        if (size < 0 || size > max) {
            String message = size + " elements exceeded max size of: " + max;
            throw decoding ? new DecoderException(message) : new EncoderException(message);
        }
    }
}
