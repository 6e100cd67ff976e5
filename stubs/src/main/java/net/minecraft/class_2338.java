// Stand-in for Minecraft's BlockPos (intermediary class_2338): integer block coordinates, packed to a long
// (26 bits x, 26 bits z, 12 bits y) for the network codec; class_2339 is the mutable variant.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_2338 {
    public static final class_9139<ByteBuf, class_2338> field_48404 = class_9139.method_56437(
            (buf, pos) -> buf.writeLong(pos.method_10063()),
            buf -> method_10092(buf.readLong()));

    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;

    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }

    public long method_10063() {
        long mask = (1L << BITS_XZ) - 1;
        return ((long) x & mask) << (BITS_XZ + BITS_Y) | ((long) z & mask) << BITS_Y | (long) y & ((1L << BITS_Y) - 1);
    }

    public static class_2338 method_10092(long packed) {
        int px = (int) (packed >> (BITS_XZ + BITS_Y));
        int py = (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
        int pz = (int) (packed << (64 - BITS_XZ - BITS_Y) >> (64 - BITS_XZ));
        return new class_2338(px, py, pz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public class_2339 method_10100(int dx, int dy, int dz) {
            return method_10103(x + dx, y + dy, z + dz);
        }
    }
}
