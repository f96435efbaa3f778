// Stand-in for Minecraft's class_2338 (not served here): only what Melrovex calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.util.Iterator;
import java.util.NoSuchElementException;

/** A block position. Equal to any other position (mutable or not) with the same coordinates. */
public class class_2338 implements Comparable<class_2338> {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;
    private static final long XZ_MASK = (1L << XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << Y_BITS) - 1L;
    private static final int X_OFFSET = Y_BITS + XZ_BITS;
    private static final int Z_OFFSET = Y_BITS;

    /** ZERO */
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);
    /** STREAM_CODEC: the packed long. */
    public static final class_9139<ByteBuf, class_2338> field_48404 = class_9139.method_56437(
            (buf, pos) -> buf.writeLong(pos.method_10063()),
            buf -> class_2338.method_10092(buf.readLong()));

    protected int x;
    protected int y;
    protected int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // ---- static helpers ----

    /** of(long) */
    public static class_2338 method_10092(long packed) {
        return new class_2338(method_10061(packed), method_10071(packed), method_10083(packed));
    }

    /** asLong(x, y, z) */
    public static long method_10064(int x, int y, int z) {
        long l = 0L;
        l |= ((long) x & XZ_MASK) << X_OFFSET;
        l |= ((long) y & Y_MASK);
        l |= ((long) z & XZ_MASK) << Z_OFFSET;
        return l;
    }

    /** getX(long) */
    public static int method_10061(long packed) {
        return (int) (packed << (64 - X_OFFSET - XZ_BITS) >> (64 - XZ_BITS));
    }

    /** getY(long) */
    public static int method_10071(long packed) {
        return (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
    }

    /** getZ(long) */
    public static int method_10083(long packed) {
        return (int) (packed << (64 - Z_OFFSET - XZ_BITS) >> (64 - XZ_BITS));
    }

    /** offset(long, Direction) */
    public static long method_10060(long packed, class_2350 dir) {
        return method_10064(method_10061(packed) + dir.method_10148(), method_10071(packed) + dir.method_10164(),
                method_10083(packed) + dir.method_10165());
    }

    /** containing(Position) */
    public static class_2338 method_49638(class_243 pos) {
        return method_49637(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /** containing(x, y, z) */
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    /** betweenClosed(a, b): every position in the box, one mutable cursor reused. */
    public static Iterable<class_2338> method_10097(class_2338 a, class_2338 b) {
        return method_10094(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z),
                Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }

    /** betweenClosed(minX, minY, minZ, maxX, maxY, maxZ): one mutable cursor reused. */
    public static Iterable<class_2338> method_10094(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        int sx = maxX - minX + 1;
        int sy = maxY - minY + 1;
        int sz = maxZ - minZ + 1;
        long total = (long) Math.max(sx, 0) * Math.max(sy, 0) * Math.max(sz, 0);
        return () -> new Iterator<>() {
            private final class_2339 cursor = new class_2339();
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public class_2338 next() {
                if (index >= total) {
                    throw new NoSuchElementException();
                }
                int i = (int) (index % sx);
                int j = (int) ((index / sx) % sy);
                int k = (int) (index / sx / sy);
                index++;
                return cursor.method_10103(minX + i, minY + j, minZ + k);
            }
        };
    }

    // ---- coordinates ----

    /** getX */
    public int method_10263() {
        return x;
    }

    /** getY */
    public int method_10264() {
        return y;
    }

    /** getZ */
    public int method_10260() {
        return z;
    }

    /** asLong */
    public long method_10063() {
        return method_10064(x, y, z);
    }

    // ---- offsets (always a new immutable position) ----

    /** offset(dx, dy, dz) */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? method_10062() : new class_2338(x + dx, y + dy, z + dz);
    }

    /** getCenter */
    public class_243 method_46558() {
        return class_243.method_24953(this);
    }

    /** offset(Vec3i) */
    public class_2338 method_10081(class_2338 other) {
        // This takes only a position, while Minecraft's offset and subtract accept any Vec3i, the
        // superclass of BlockPos that this stub lacks.
        return method_10069(other.x, other.y, other.z);
    }

    /** subtract(Vec3i) */
    public class_2338 method_10059(class_2338 other) {
        return method_10069(-other.x, -other.y, -other.z);
    }

    /** above */
    public class_2338 method_10084() {
        return method_10093(class_2350.field_11036);
    }

    /** above(n) */
    public class_2338 method_10086(int n) {
        return method_10079(class_2350.field_11036, n);
    }

    /** below */
    public class_2338 method_10074() {
        return method_10093(class_2350.field_11033);
    }

    /** below(n) */
    public class_2338 method_10087(int n) {
        return method_10079(class_2350.field_11033, n);
    }

    /** relative(Direction) */
    public class_2338 method_10093(class_2350 dir) {
        return new class_2338(x + dir.method_10148(), y + dir.method_10164(), z + dir.method_10165());
    }

    /** relative(Direction, n) */
    public class_2338 method_10079(class_2350 dir, int n) {
        return n == 0 ? method_10062()
                : new class_2338(x + dir.method_10148() * n, y + dir.method_10164() * n, z + dir.method_10165() * n);
    }

    /** immutable */
    public class_2338 method_10062() {
        return this;
    }

    /** mutable */
    public class_2339 method_25503() {
        return new class_2339(x, y, z);
    }

    // ---- distances ----

    /** distSqr */
    public double method_10262(class_2338 o) {
        double dx = x - o.x;
        double dy = y - o.y;
        double dz = z - o.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distToCenterSqr(x, y, z) */
    public double method_40081(double px, double py, double pz) {
        double dx = x + 0.5 - px;
        double dy = y + 0.5 - py;
        double dz = z + 0.5 - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    /** distToCenterSqr(Position) */
    public double method_19770(class_243 p) {
        return method_40081(p.field_1352, p.field_1351, p.field_1350);
    }

    /** distManhattan */
    public int method_19455(class_2338 o) {
        return Math.abs(o.x - x) + Math.abs(o.y - y) + Math.abs(o.z - z);
    }

    // ---- identity ----

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_2338 p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public int compareTo(class_2338 o) {
        if (y != o.y) {
            return Integer.compare(y, o.y);
        }
        return z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x);
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    /** MutableBlockPos: a cursor whose coordinates change in place. */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            this(0, 0, 0);
        }

        public class_2339(int x, int y, int z) {
            super(x, y, z);
        }

        public class_2339(double x, double y, double z) {
            this(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
        }

        /** set(x, y, z) */
        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        /** set(long): from a packed position */
        public class_2339 method_16363(long packed) {
            return method_10103(method_10061(packed), method_10071(packed), method_10083(packed));
        }

        /** setWithOffset(Vec3i, Direction) */
        public class_2339 method_25505(class_2338 pos, class_2350 dir) {
            return method_10103(pos.x + dir.method_10148(), pos.y + dir.method_10164(), pos.z + dir.method_10165());
        }

        /** setWithOffset(Vec3i, dx, dy, dz) */
        public class_2339 method_25504(class_2338 pos, int dx, int dy, int dz) {
            return method_10103(pos.x + dx, pos.y + dy, pos.z + dz);
        }

        /** move(Direction) */
        public class_2339 method_10098(class_2350 dir) {
            return method_10104(dir, 1);
        }

        /** move(Direction, n) */
        public class_2339 method_10104(class_2350 dir, int n) {
            return method_10103(x + dir.method_10148() * n, y + dir.method_10164() * n, z + dir.method_10165() * n);
        }

        /** move(dx, dy, dz) */
        public class_2339 method_10100(int dx, int dy, int dz) {
            return method_10103(x + dx, y + dy, z + dz);
        }

        @Override
        public class_2338 method_10062() {
            return new class_2338(x, y, z);
        }
    }
}
