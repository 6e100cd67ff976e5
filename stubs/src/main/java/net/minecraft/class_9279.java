// Stand-in for Minecraft's NbtComponent (intermediary class_9279): the custom_data item component, an NBT compound.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class class_9279 {
    /** DEFAULT: no data. */
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    /** Wire form: the compound as network NBT (type byte, then the nameless payload). */
    public static final class_9139<ByteBuf, class_9279> PACKET_CODEC = new class_9139<>() {
        @Override
        public class_9279 decode(ByteBuf buf) {
            try {
                DataInputStream in = new DataInputStream(new ByteBufInputStream(buf));
                byte type = in.readByte();
                // An END type byte decodes here to the empty default, whereas Minecraft's compound
                // codec rejects a missing tag with a DecoderException.
                if (type == class_2520.END_TYPE) {
                    return field_49302;
                }
                if (type != class_2520.COMPOUND_TYPE) {
                    throw new DecoderException("Expected a compound tag, got type " + type);
                }
                return new class_9279((class_2487) class_2520.readPayload(type, in, 0));
            } catch (IOException e) {
                throw new DecoderException(e);
            }
        }

        @Override
        public void encode(ByteBuf buf, class_9279 value) {
            try {
                DataOutputStream out = new DataOutputStream(new ByteBufOutputStream(buf));
                out.writeByte(class_2520.COMPOUND_TYPE);
                value.nbt.method_10713(out);
                out.flush();
            } catch (IOException e) {
                throw new EncoderException(e);
            }
        }
    };

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of: holds a copy of the compound. */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10707());
    }

    /** copyNbt. */
    public class_2487 method_57461() {
        return nbt.method_10707();
    }

    /** contains(key). */
    public boolean method_57450(String key) {
        return nbt.method_10545(key);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && nbt.equals(other.nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
