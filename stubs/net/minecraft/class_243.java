// Stand-in for Minecraft's class_243 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Vector3f;

/** An immutable double vector. */
public class class_243 {
    /** ZERO */
    public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);

    /** x */
    public final double field_1352;
    /** y */
    public final double field_1351;
    /** z */
    public final double field_1350;

    public class_243(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }

    public class_243(Vector3f v) {
        this(v.x(), v.y(), v.z());
    }

    /** directionFromRotation(xRot, yRot): the unit look vector for pitch and yaw in degrees. */
    public static class_243 method_1030(float xRot, float yRot) {
        float f = class_3532.method_15362(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float g = class_3532.method_15374(-yRot * ((float) Math.PI / 180F) - (float) Math.PI);
        float h = -class_3532.method_15362(-xRot * ((float) Math.PI / 180F));
        float i = class_3532.method_15374(-xRot * ((float) Math.PI / 180F));
        return new class_243(g * h, i, f * h);
    }

    /** atCenterOf */
    public static class_243 method_24953(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
    }

    /** atLowerCornerOf */
    public static class_243 method_24954(class_2338 pos) {
        return new class_243(pos.method_10263(), pos.method_10264(), pos.method_10260());
    }

    /** atBottomCenterOf */
    public static class_243 method_24955(class_2338 pos) {
        return new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
    }

    /** add(Vec3) */
    public class_243 method_1019(class_243 v) {
        return method_1031(v.field_1352, v.field_1351, v.field_1350);
    }

    /** add(x, y, z) */
    public class_243 method_1031(double x, double y, double z) {
        return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
    }

    /** subtract(Vec3) */
    public class_243 method_1020(class_243 v) {
        return method_1031(-v.field_1352, -v.field_1351, -v.field_1350);
    }

    /** subtract(x, y, z) */
    public class_243 method_1023(double x, double y, double z) {
        return method_1031(-x, -y, -z);
    }

    /** scale */
    public class_243 method_1021(double f) {
        return new class_243(field_1352 * f, field_1351 * f, field_1350 * f);
    }

    /** multiply(x, y, z) */
    public class_243 method_18805(double x, double y, double z) {
        return new class_243(field_1352 * x, field_1351 * y, field_1350 * z);
    }

    /** normalize: zero stays zero */
    public class_243 method_1029() {
        double len = Math.sqrt(method_1027());
        return len < 1.0E-5 ? field_1353 : new class_243(field_1352 / len, field_1351 / len, field_1350 / len);
    }

    /** dot */
    public double method_1026(class_243 v) {
        return field_1352 * v.field_1352 + field_1351 * v.field_1351 + field_1350 * v.field_1350;
    }

    /** cross */
    public class_243 method_1036(class_243 v) {
        return new class_243(field_1351 * v.field_1350 - field_1350 * v.field_1351,
                field_1350 * v.field_1352 - field_1352 * v.field_1350,
                field_1352 * v.field_1351 - field_1351 * v.field_1352);
    }

    /** length */
    public double method_1033() {
        return Math.sqrt(method_1027());
    }

    /** lengthSqr */
    public double method_1027() {
        return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350;
    }

    /** horizontalDistance */
    public double method_37267() {
        return Math.sqrt(method_37268());
    }

    /** horizontalDistanceSqr */
    public double method_37268() {
        return field_1352 * field_1352 + field_1350 * field_1350;
    }

    /** distanceTo */
    public double method_1022(class_243 v) {
        return Math.sqrt(method_1025(v));
    }

    /** distanceToSqr(Vec3) */
    public double method_1025(class_243 v) {
        return method_1028(v.field_1352, v.field_1351, v.field_1350);
    }

    /** distanceToSqr(x, y, z) */
    public double method_1028(double x, double y, double z) {
        double dx = x - field_1352;
        double dy = y - field_1351;
        double dz = z - field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    /** lerp */
    public class_243 method_35590(class_243 to, double delta) {
        return new class_243(class_3532.method_16436(delta, field_1352, to.field_1352),
                class_3532.method_16436(delta, field_1351, to.field_1351),
                class_3532.method_16436(delta, field_1350, to.field_1350));
    }

    /** yRot: rotate about the Y axis by radians */
    public class_243 method_1024(float radians) {
        float c = class_3532.method_15362(radians);
        float s = class_3532.method_15374(radians);
        return new class_243(field_1352 * c + field_1350 * s, field_1351, field_1350 * c - field_1352 * s);
    }

    /** toVector3f */
    public Vector3f method_46409() {
        return new Vector3f((float) field_1352, (float) field_1351, (float) field_1350);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0
                && Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0;
    }

    @Override
    public int hashCode() {
        long h = Double.doubleToLongBits(field_1352);
        int r = (int) (h ^ h >>> 32);
        h = Double.doubleToLongBits(field_1351);
        r = 31 * r + (int) (h ^ h >>> 32);
        h = Double.doubleToLongBits(field_1350);
        return 31 * r + (int) (h ^ h >>> 32);
    }

    @Override
    public String toString() {
        return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")";
    }
}
