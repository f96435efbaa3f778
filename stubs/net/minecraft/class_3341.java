// Stand-in for Minecraft's class_3341 (not served here): only what Melrovex calls.
package net.minecraft;

/** A box of block positions, both corners inclusive. */
public class class_3341 {
    private int minX;
    private int minY;
    private int minZ;
    private int maxX;
    private int maxY;
    private int maxZ;

    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        // Inverted corners are sorted silently here; Minecraft's box also sorts them, but it logs
        // an error about inverted bounds first.
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public class_3341(class_2338 pos) {
        this(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** fromCorners */
    public static class_3341 method_34390(class_2338 a, class_2338 b) {
        return new class_3341(a.method_10263(), a.method_10264(), a.method_10260(), b.method_10263(), b.method_10264(), b.method_10260());
    }

    /** minX */
    public int method_35415() {
        return minX;
    }

    /** minY */
    public int method_35416() {
        return minY;
    }

    /** minZ */
    public int method_35417() {
        return minZ;
    }

    /** maxX */
    public int method_35418() {
        return maxX;
    }

    /** maxY */
    public int method_35419() {
        return maxY;
    }

    /** maxZ */
    public int method_35420() {
        return maxZ;
    }

    /** isInside(Vec3i) */
    public boolean method_14662(class_2338 pos) {
        return pos.method_10263() >= minX && pos.method_10263() <= maxX && pos.method_10264() >= minY
                && pos.method_10264() <= maxY && pos.method_10260() >= minZ && pos.method_10260() <= maxZ;
    }

    /** intersects(BoundingBox) */
    public boolean method_14657(class_3341 o) {
        return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY;
    }

    /** encapsulate(BoundingBox): grows this box in place */
    public class_3341 method_35413(class_3341 o) {
        minX = Math.min(minX, o.minX);
        minY = Math.min(minY, o.minY);
        minZ = Math.min(minZ, o.minZ);
        maxX = Math.max(maxX, o.maxX);
        maxY = Math.max(maxY, o.maxY);
        maxZ = Math.max(maxZ, o.maxZ);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_3341 b && b.minX == minX && b.minY == minY && b.minZ == minZ
                && b.maxX == maxX && b.maxY == maxY && b.maxZ == maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        // Minecraft's box prints each bound by name instead, so code that reads this text will not
        // match the real format.
        return "BoundingBox[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]";
    }
}
