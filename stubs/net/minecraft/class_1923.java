// Stand-in for Minecraft's class_1923 (not served here): only what Melrovex calls.
package net.minecraft;

/** A chunk position. */
public class class_1923 {
    /** x */
    public final int field_9181;
    /** z */
    public final int field_9180;

    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }

    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    public class_1923(long packed) {
        this((int) packed, (int) (packed >> 32));
    }

    /** asLong(x, z) */
    public static long method_8331(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    /** toLong */
    public long method_8324() {
        return method_8331(field_9181, field_9180);
    }

    /** getMinBlockX */
    public int method_8326() {
        return field_9181 << 4;
    }

    /** getMinBlockZ */
    public int method_8328() {
        return field_9180 << 4;
    }

    /** getMiddleBlockX */
    public int method_33940() {
        return (field_9181 << 4) + 8;
    }

    /** getMiddleBlockZ */
    public int method_33942() {
        return (field_9180 << 4) + 8;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180;
    }

    @Override
    public int hashCode() {
        // Hashes the packed long, so hash codes differ from Minecraft's chunk position, which
        // mixes x and z with its own formula.
        return Long.hashCode(method_8324());
    }

    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
}
