// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a netty ByteBuf (every ByteBuf call goes to the
// wrapped buffer) plus the game's encodings: var-ints and var-longs, UTF-8 strings with a var-int byte length,
// ids, UUIDs, enums (var-int ordinal), block positions (packed long), collections and optional values.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Each instance method here calls the static helpers with this as the buffer, so reading or
 * writing the game's encodings moves the indexes of the single wrapped buffer, which the helpers
 * reach through the forwarding ByteBuf methods. The chained writers return this wrapper, but the
 * forwarded calls that create another buffer (copy, slice, duplicate, readBytes(int), order)
 * return the wrapped buffer's result, which is not wrapped.
 */
public class class_2540 extends ByteBuf {
    public static final int DEFAULT_MAX_STRING_LENGTH = 32767;

    private final ByteBuf parent;

    public class_2540(ByteBuf parent) {
        this.parent = parent;
    }

    // ---- encodings on any ByteBuf (shared with the stream codecs) ----

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new DecoderException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) {
                throw new DecoderException("VarLong too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static String readString(ByteBuf buf, int maxLength) {
        int maxBytes = maxLength * 3;
        int length = readVarInt(buf);
        if (length > maxBytes) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxBytes + ")");
        }
        if (length < 0) {
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (length > buf.readableBytes()) {
            throw new DecoderException("Not enough bytes in buffer, expected " + length + ", but got " + buf.readableBytes());
        }
        String string = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + length);
        if (string.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        }
        return string;
    }

    public static void writeString(ByteBuf buf, String string, int maxLength) {
        if (string.length() > maxLength) {
            throw new EncoderException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new EncoderException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public static UUID readUuid(ByteBuf buf) {
        return new UUID(buf.readLong(), buf.readLong());
    }

    public static void writeUuid(ByteBuf buf, UUID uuid) {
        buf.writeLong(uuid.getMostSignificantBits());
        buf.writeLong(uuid.getLeastSignificantBits());
    }

    // ---- the game's PacketByteBuf methods ----

    /** readVarInt. */
    public int method_10816() {
        return readVarInt(this);
    }

    /** writeVarInt. */
    public class_2540 method_10804(int value) {
        writeVarInt(this, value);
        return this;
    }

    /** readVarLong. */
    public long method_10792() {
        return readVarLong(this);
    }

    /** writeVarLong. */
    public class_2540 method_10791(long value) {
        writeVarLong(this, value);
        return this;
    }

    /** readString (at most 32767 characters). */
    public String method_19772() {
        return readString(this, DEFAULT_MAX_STRING_LENGTH);
    }

    /** readString(maxLength). */
    public String method_10800(int maxLength) {
        return readString(this, maxLength);
    }

    /** writeString (at most 32767 characters). */
    public class_2540 method_10814(String string) {
        writeString(this, string, DEFAULT_MAX_STRING_LENGTH);
        return this;
    }

    /** writeString(string, maxLength). */
    public class_2540 method_10788(String string, int maxLength) {
        writeString(this, string, maxLength);
        return this;
    }

    /** readUuid. */
    public UUID method_10790() {
        return readUuid(this);
    }

    /** writeUuid. */
    public class_2540 method_10797(UUID uuid) {
        writeUuid(this, uuid);
        return this;
    }

    /** readIdentifier. */
    public class_2960 method_10810() {
        return class_2960.method_60654(method_19772());
    }

    /** writeIdentifier. */
    public class_2540 method_10812(class_2960 id) {
        return method_10814(id.toString());
    }

    /** readBlockPos: a packed long. */
    public class_2338 method_10811() {
        return class_2338.method_10092(readLong());
    }

    /** writeBlockPos. */
    public class_2540 method_10807(class_2338 pos) {
        writeLong(pos.method_10063());
        return this;
    }

    /** readEnumConstant: a var-int ordinal. */
    public <T extends Enum<T>> T method_10818(Class<T> type) {
        return type.getEnumConstants()[method_10816()];
    }

    /** writeEnumConstant. */
    public class_2540 method_10817(Enum<?> value) {
        return method_10804(value.ordinal());
    }

    /** readList: a var-int count, then the elements. */
    public <T> List<T> method_34066(class_9141<? super class_2540, T> reader) {
        int count = method_10816();
        List<T> out = new ArrayList<>(Math.min(count, 65536));
        for (int i = 0; i < count; i++) {
            out.add(reader.decode(this));
        }
        return out;
    }

    /** writeCollection. */
    public <T> void method_34062(Collection<T> collection, class_9142<? super class_2540, T> writer) {
        method_10804(collection.size());
        for (T value : collection) {
            writer.encode(this, value);
        }
    }

    /** readOptional: a boolean, then the value when it is true. */
    public <T> Optional<T> method_37436(class_9141<? super class_2540, T> reader) {
        return readBoolean() ? Optional.of(reader.decode(this)) : Optional.empty();
    }

    /** writeOptional. */
    public <T> void method_37435(Optional<T> value, class_9142<? super class_2540, T> writer) {
        if (value.isPresent()) {
            writeBoolean(true);
            writer.encode(this, value.get());
        } else {
            writeBoolean(false);
        }
    }

    /** writeBoolean (chained as PacketByteBuf). */
    public class_2540 method_52964(boolean value) {
        parent.writeBoolean(value);
        return this;
    }

    /** writeByte. */
    public class_2540 method_52997(int value) {
        parent.writeByte(value);
        return this;
    }

    /** writeInt. */
    public class_2540 method_53002(int value) {
        parent.writeInt(value);
        return this;
    }

    /** writeLong. */
    public class_2540 method_52974(long value) {
        parent.writeLong(value);
        return this;
    }

    /** writeFloat. */
    public class_2540 method_52941(float value) {
        parent.writeFloat(value);
        return this;
    }

    /** writeDouble. */
    public class_2540 method_52940(double value) {
        parent.writeDouble(value);
        return this;
    }

    // ---- io.netty.buffer.ByteBuf, delegated to the wrapped buffer ----

    @Override
    public boolean equals(java.lang.Object arg0) {
        return parent.equals(arg0);
    }

    @Override
    public boolean getBoolean(int arg0) {
        return parent.getBoolean(arg0);
    }

    @Override
    public boolean hasArray() {
        return parent.hasArray();
    }

    @Override
    public boolean hasMemoryAddress() {
        return parent.hasMemoryAddress();
    }

    @Override
    public boolean isDirect() {
        return parent.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return parent.isReadOnly();
    }

    @Override
    public boolean isReadable() {
        return parent.isReadable();
    }

    @Override
    public boolean isReadable(int arg0) {
        return parent.isReadable(arg0);
    }

    @Override
    public boolean isWritable() {
        return parent.isWritable();
    }

    @Override
    public boolean isWritable(int arg0) {
        return parent.isWritable(arg0);
    }

    @Override
    public boolean readBoolean() {
        return parent.readBoolean();
    }

    @Override
    public boolean release() {
        return parent.release();
    }

    @Override
    public boolean release(int arg0) {
        return parent.release(arg0);
    }

    @Override
    public byte getByte(int arg0) {
        return parent.getByte(arg0);
    }

    @Override
    public byte readByte() {
        return parent.readByte();
    }

    @Override
    public byte[] array() {
        return parent.array();
    }

    @Override
    public char getChar(int arg0) {
        return parent.getChar(arg0);
    }

    @Override
    public char readChar() {
        return parent.readChar();
    }

    @Override
    public double getDouble(int arg0) {
        return parent.getDouble(arg0);
    }

    @Override
    public double readDouble() {
        return parent.readDouble();
    }

    @Override
    public float getFloat(int arg0) {
        return parent.getFloat(arg0);
    }

    @Override
    public float readFloat() {
        return parent.readFloat();
    }

    @Override
    public int arrayOffset() {
        return parent.arrayOffset();
    }

    @Override
    public int bytesBefore(byte arg0) {
        return parent.bytesBefore(arg0);
    }

    @Override
    public int bytesBefore(int arg0, byte arg1) {
        return parent.bytesBefore(arg0, arg1);
    }

    @Override
    public int bytesBefore(int arg0, int arg1, byte arg2) {
        return parent.bytesBefore(arg0, arg1, arg2);
    }

    @Override
    public int capacity() {
        return parent.capacity();
    }

    @Override
    public int compareTo(io.netty.buffer.ByteBuf arg0) {
        return parent.compareTo(arg0);
    }

    @Override
    public int ensureWritable(int arg0, boolean arg1) {
        return parent.ensureWritable(arg0, arg1);
    }

    @Override
    public int forEachByte(int arg0, int arg1, io.netty.util.ByteProcessor arg2) {
        return parent.forEachByte(arg0, arg1, arg2);
    }

    @Override
    public int forEachByte(io.netty.util.ByteProcessor arg0) {
        return parent.forEachByte(arg0);
    }

    @Override
    public int forEachByteDesc(int arg0, int arg1, io.netty.util.ByteProcessor arg2) {
        return parent.forEachByteDesc(arg0, arg1, arg2);
    }

    @Override
    public int forEachByteDesc(io.netty.util.ByteProcessor arg0) {
        return parent.forEachByteDesc(arg0);
    }

    @Override
    public int getBytes(int arg0, java.nio.channels.FileChannel arg1, long arg2, int arg3) throws java.io.IOException {
        return parent.getBytes(arg0, arg1, arg2, arg3);
    }

    @Override
    public int getBytes(int arg0, java.nio.channels.GatheringByteChannel arg1, int arg2) throws java.io.IOException {
        return parent.getBytes(arg0, arg1, arg2);
    }

    @Override
    public int getInt(int arg0) {
        return parent.getInt(arg0);
    }

    @Override
    public int getIntLE(int arg0) {
        return parent.getIntLE(arg0);
    }

    @Override
    public int getMedium(int arg0) {
        return parent.getMedium(arg0);
    }

    @Override
    public int getMediumLE(int arg0) {
        return parent.getMediumLE(arg0);
    }

    @Override
    public int getUnsignedMedium(int arg0) {
        return parent.getUnsignedMedium(arg0);
    }

    @Override
    public int getUnsignedMediumLE(int arg0) {
        return parent.getUnsignedMediumLE(arg0);
    }

    @Override
    public int getUnsignedShort(int arg0) {
        return parent.getUnsignedShort(arg0);
    }

    @Override
    public int getUnsignedShortLE(int arg0) {
        return parent.getUnsignedShortLE(arg0);
    }

    @Override
    public int hashCode() {
        return parent.hashCode();
    }

    @Override
    public int indexOf(int arg0, int arg1, byte arg2) {
        return parent.indexOf(arg0, arg1, arg2);
    }

    @Override
    public int maxCapacity() {
        return parent.maxCapacity();
    }

    @Override
    public int maxWritableBytes() {
        return parent.maxWritableBytes();
    }

    @Override
    public int nioBufferCount() {
        return parent.nioBufferCount();
    }

    @Override
    public int readBytes(java.nio.channels.FileChannel arg0, long arg1, int arg2) throws java.io.IOException {
        return parent.readBytes(arg0, arg1, arg2);
    }

    @Override
    public int readBytes(java.nio.channels.GatheringByteChannel arg0, int arg1) throws java.io.IOException {
        return parent.readBytes(arg0, arg1);
    }

    @Override
    public int readInt() {
        return parent.readInt();
    }

    @Override
    public int readIntLE() {
        return parent.readIntLE();
    }

    @Override
    public int readMedium() {
        return parent.readMedium();
    }

    @Override
    public int readMediumLE() {
        return parent.readMediumLE();
    }

    @Override
    public int readUnsignedMedium() {
        return parent.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return parent.readUnsignedMediumLE();
    }

    @Override
    public int readUnsignedShort() {
        return parent.readUnsignedShort();
    }

    @Override
    public int readUnsignedShortLE() {
        return parent.readUnsignedShortLE();
    }

    @Override
    public int readableBytes() {
        return parent.readableBytes();
    }

    @Override
    public int readerIndex() {
        return parent.readerIndex();
    }

    @Override
    public int refCnt() {
        return parent.refCnt();
    }

    @Override
    public int setBytes(int arg0, java.io.InputStream arg1, int arg2) throws java.io.IOException {
        return parent.setBytes(arg0, arg1, arg2);
    }

    @Override
    public int setBytes(int arg0, java.nio.channels.FileChannel arg1, long arg2, int arg3) throws java.io.IOException {
        return parent.setBytes(arg0, arg1, arg2, arg3);
    }

    @Override
    public int setBytes(int arg0, java.nio.channels.ScatteringByteChannel arg1, int arg2) throws java.io.IOException {
        return parent.setBytes(arg0, arg1, arg2);
    }

    @Override
    public int setCharSequence(int arg0, java.lang.CharSequence arg1, java.nio.charset.Charset arg2) {
        return parent.setCharSequence(arg0, arg1, arg2);
    }

    @Override
    public int writableBytes() {
        return parent.writableBytes();
    }

    @Override
    public int writeBytes(java.io.InputStream arg0, int arg1) throws java.io.IOException {
        return parent.writeBytes(arg0, arg1);
    }

    @Override
    public int writeBytes(java.nio.channels.FileChannel arg0, long arg1, int arg2) throws java.io.IOException {
        return parent.writeBytes(arg0, arg1, arg2);
    }

    @Override
    public int writeBytes(java.nio.channels.ScatteringByteChannel arg0, int arg1) throws java.io.IOException {
        return parent.writeBytes(arg0, arg1);
    }

    @Override
    public int writeCharSequence(java.lang.CharSequence arg0, java.nio.charset.Charset arg1) {
        return parent.writeCharSequence(arg0, arg1);
    }

    @Override
    public int writerIndex() {
        return parent.writerIndex();
    }

    @Override
    public io.netty.buffer.ByteBuf asReadOnly() {
        return parent.asReadOnly();
    }

    @Override
    public io.netty.buffer.ByteBuf capacity(int arg0) {
        parent.capacity(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf clear() {
        parent.clear();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf copy() {
        return parent.copy();
    }

    @Override
    public io.netty.buffer.ByteBuf copy(int arg0, int arg1) {
        return parent.copy(arg0, arg1);
    }

    @Override
    public io.netty.buffer.ByteBuf discardReadBytes() {
        parent.discardReadBytes();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf discardSomeReadBytes() {
        parent.discardSomeReadBytes();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf duplicate() {
        return parent.duplicate();
    }

    @Override
    public io.netty.buffer.ByteBuf ensureWritable(int arg0) {
        parent.ensureWritable(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int arg0, byte[] arg1) {
        parent.getBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int arg0, byte[] arg1, int arg2, int arg3) {
        parent.getBytes(arg0, arg1, arg2, arg3);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int arg0, io.netty.buffer.ByteBuf arg1) {
        parent.getBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int arg0, io.netty.buffer.ByteBuf arg1, int arg2) {
        parent.getBytes(arg0, arg1, arg2);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int arg0, io.netty.buffer.ByteBuf arg1, int arg2, int arg3) {
        parent.getBytes(arg0, arg1, arg2, arg3);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int arg0, java.io.OutputStream arg1, int arg2) throws java.io.IOException {
        parent.getBytes(arg0, arg1, arg2);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf getBytes(int arg0, java.nio.ByteBuffer arg1) {
        parent.getBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf markReaderIndex() {
        parent.markReaderIndex();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf markWriterIndex() {
        parent.markWriterIndex();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf order(java.nio.ByteOrder arg0) {
        return parent.order(arg0);
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(byte[] arg0) {
        parent.readBytes(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(byte[] arg0, int arg1, int arg2) {
        parent.readBytes(arg0, arg1, arg2);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(int arg0) {
        return parent.readBytes(arg0);
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf arg0) {
        parent.readBytes(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf arg0, int arg1) {
        parent.readBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(io.netty.buffer.ByteBuf arg0, int arg1, int arg2) {
        parent.readBytes(arg0, arg1, arg2);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(java.io.OutputStream arg0, int arg1) throws java.io.IOException {
        parent.readBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(java.nio.ByteBuffer arg0) {
        parent.readBytes(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf readRetainedSlice(int arg0) {
        return parent.readRetainedSlice(arg0);
    }

    @Override
    public io.netty.buffer.ByteBuf readSlice(int arg0) {
        return parent.readSlice(arg0);
    }

    @Override
    public io.netty.buffer.ByteBuf readerIndex(int arg0) {
        parent.readerIndex(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf resetReaderIndex() {
        parent.resetReaderIndex();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf resetWriterIndex() {
        parent.resetWriterIndex();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf retain() {
        parent.retain();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf retain(int arg0) {
        parent.retain(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf retainedDuplicate() {
        return parent.retainedDuplicate();
    }

    @Override
    public io.netty.buffer.ByteBuf retainedSlice() {
        return parent.retainedSlice();
    }

    @Override
    public io.netty.buffer.ByteBuf retainedSlice(int arg0, int arg1) {
        return parent.retainedSlice(arg0, arg1);
    }

    @Override
    public io.netty.buffer.ByteBuf setBoolean(int arg0, boolean arg1) {
        parent.setBoolean(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setByte(int arg0, int arg1) {
        parent.setByte(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int arg0, byte[] arg1) {
        parent.setBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int arg0, byte[] arg1, int arg2, int arg3) {
        parent.setBytes(arg0, arg1, arg2, arg3);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int arg0, io.netty.buffer.ByteBuf arg1) {
        parent.setBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int arg0, io.netty.buffer.ByteBuf arg1, int arg2) {
        parent.setBytes(arg0, arg1, arg2);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int arg0, io.netty.buffer.ByteBuf arg1, int arg2, int arg3) {
        parent.setBytes(arg0, arg1, arg2, arg3);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setBytes(int arg0, java.nio.ByteBuffer arg1) {
        parent.setBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setChar(int arg0, int arg1) {
        parent.setChar(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setDouble(int arg0, double arg1) {
        parent.setDouble(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setFloat(int arg0, float arg1) {
        parent.setFloat(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setIndex(int arg0, int arg1) {
        parent.setIndex(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setInt(int arg0, int arg1) {
        parent.setInt(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setIntLE(int arg0, int arg1) {
        parent.setIntLE(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setLong(int arg0, long arg1) {
        parent.setLong(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setLongLE(int arg0, long arg1) {
        parent.setLongLE(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setMedium(int arg0, int arg1) {
        parent.setMedium(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setMediumLE(int arg0, int arg1) {
        parent.setMediumLE(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setShort(int arg0, int arg1) {
        parent.setShort(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setShortLE(int arg0, int arg1) {
        parent.setShortLE(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf setZero(int arg0, int arg1) {
        parent.setZero(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf skipBytes(int arg0) {
        parent.skipBytes(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf slice() {
        return parent.slice();
    }

    @Override
    public io.netty.buffer.ByteBuf slice(int arg0, int arg1) {
        return parent.slice(arg0, arg1);
    }

    @Override
    public io.netty.buffer.ByteBuf touch() {
        parent.touch();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf touch(java.lang.Object arg0) {
        parent.touch(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf unwrap() {
        return parent.unwrap();
    }

    @Override
    public io.netty.buffer.ByteBuf writeBoolean(boolean arg0) {
        parent.writeBoolean(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeByte(int arg0) {
        parent.writeByte(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(byte[] arg0) {
        parent.writeBytes(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(byte[] arg0, int arg1, int arg2) {
        parent.writeBytes(arg0, arg1, arg2);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf arg0) {
        parent.writeBytes(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf arg0, int arg1) {
        parent.writeBytes(arg0, arg1);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(io.netty.buffer.ByteBuf arg0, int arg1, int arg2) {
        parent.writeBytes(arg0, arg1, arg2);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeBytes(java.nio.ByteBuffer arg0) {
        parent.writeBytes(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeChar(int arg0) {
        parent.writeChar(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeDouble(double arg0) {
        parent.writeDouble(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeFloat(float arg0) {
        parent.writeFloat(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeInt(int arg0) {
        parent.writeInt(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeIntLE(int arg0) {
        parent.writeIntLE(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeLong(long arg0) {
        parent.writeLong(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeLongLE(long arg0) {
        parent.writeLongLE(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeMedium(int arg0) {
        parent.writeMedium(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeMediumLE(int arg0) {
        parent.writeMediumLE(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeShort(int arg0) {
        parent.writeShort(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeShortLE(int arg0) {
        parent.writeShortLE(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writeZero(int arg0) {
        parent.writeZero(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf writerIndex(int arg0) {
        parent.writerIndex(arg0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBufAllocator alloc() {
        return parent.alloc();
    }

    @Override
    public java.lang.CharSequence getCharSequence(int arg0, int arg1, java.nio.charset.Charset arg2) {
        return parent.getCharSequence(arg0, arg1, arg2);
    }

    @Override
    public java.lang.CharSequence readCharSequence(int arg0, java.nio.charset.Charset arg1) {
        return parent.readCharSequence(arg0, arg1);
    }

    @Override
    public java.lang.String toString() {
        return parent.toString();
    }

    @Override
    public java.lang.String toString(int arg0, int arg1, java.nio.charset.Charset arg2) {
        return parent.toString(arg0, arg1, arg2);
    }

    @Override
    public java.lang.String toString(java.nio.charset.Charset arg0) {
        return parent.toString(arg0);
    }

    @Override
    public java.nio.ByteBuffer internalNioBuffer(int arg0, int arg1) {
        return parent.internalNioBuffer(arg0, arg1);
    }

    @Override
    public java.nio.ByteBuffer nioBuffer() {
        return parent.nioBuffer();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer(int arg0, int arg1) {
        return parent.nioBuffer(arg0, arg1);
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers() {
        return parent.nioBuffers();
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers(int arg0, int arg1) {
        return parent.nioBuffers(arg0, arg1);
    }

    @Override
    public java.nio.ByteOrder order() {
        return parent.order();
    }

    @Override
    public long getLong(int arg0) {
        return parent.getLong(arg0);
    }

    @Override
    public long getLongLE(int arg0) {
        return parent.getLongLE(arg0);
    }

    @Override
    public long getUnsignedInt(int arg0) {
        return parent.getUnsignedInt(arg0);
    }

    @Override
    public long getUnsignedIntLE(int arg0) {
        return parent.getUnsignedIntLE(arg0);
    }

    @Override
    public long memoryAddress() {
        return parent.memoryAddress();
    }

    @Override
    public long readLong() {
        return parent.readLong();
    }

    @Override
    public long readLongLE() {
        return parent.readLongLE();
    }

    @Override
    public long readUnsignedInt() {
        return parent.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return parent.readUnsignedIntLE();
    }

    @Override
    public short getShort(int arg0) {
        return parent.getShort(arg0);
    }

    @Override
    public short getShortLE(int arg0) {
        return parent.getShortLE(arg0);
    }

    @Override
    public short getUnsignedByte(int arg0) {
        return parent.getUnsignedByte(arg0);
    }

    @Override
    public short readShort() {
        return parent.readShort();
    }

    @Override
    public short readShortLE() {
        return parent.readShortLE();
    }

    @Override
    public short readUnsignedByte() {
        return parent.readUnsignedByte();
    }
}
