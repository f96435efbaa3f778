// Stand-in for Minecraft's class_2350 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Iterator;
import java.util.function.Predicate;

/** The six directions. */
public enum class_2350 implements class_3542 {
    /** DOWN */
    field_11033(0, 1, -1, 0, -1, 0, class_2351.field_11052),
    /** UP */
    field_11036(1, 0, -1, 0, 1, 0, class_2351.field_11052),
    /** NORTH */
    field_11043(2, 3, 2, 0, 0, -1, class_2351.field_11051),
    /** SOUTH */
    field_11035(3, 2, 0, 0, 0, 1, class_2351.field_11051),
    /** WEST */
    field_11039(4, 5, 1, -1, 0, 0, class_2351.field_11048),
    /** EAST */
    field_11034(5, 4, 3, 1, 0, 0, class_2351.field_11048);

    private static final class_2350[] BY_3D = {field_11033, field_11036, field_11043, field_11035, field_11039, field_11034};
    /** 2D data values: SOUTH, WEST, NORTH, EAST. */
    private static final class_2350[] BY_2D = {field_11035, field_11039, field_11043, field_11034};

    private final int data3d;
    private final int opposite;
    private final int data2d;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final class_2351 axis;

    class_2350(int data3d, int opposite, int data2d, int stepX, int stepY, int stepZ, class_2351 axis) {
        this.data3d = data3d;
        this.opposite = opposite;
        this.data2d = data2d;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.axis = axis;
    }

    /** getName: "down", "up", "north", ... */
    public String method_10151() {
        return switch (this) {
            case field_11033 -> "down";
            case field_11036 -> "up";
            case field_11043 -> "north";
            case field_11035 -> "south";
            case field_11039 -> "west";
            case field_11034 -> "east";
        };
    }

    @Override
    public String method_15434() {
        return method_10151();
    }

    /** getStepX */
    public int method_10148() {
        return stepX;
    }

    /** getStepY */
    public int method_10164() {
        return stepY;
    }

    /** getStepZ */
    public int method_10165() {
        return stepZ;
    }

    /** getNormal */
    public class_2338 method_10163() {
        return new class_2338(stepX, stepY, stepZ);
    }

    /** getAxis */
    public class_2351 method_10166() {
        return axis;
    }

    /** getOpposite */
    public class_2350 method_10153() {
        return BY_3D[opposite];
    }

    /** getClockWise (about Y) */
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise (about Y) */
    public class_2350 method_10160() {
        return switch (this) {
            case field_11043 -> field_11039;
            case field_11039 -> field_11035;
            case field_11035 -> field_11034;
            case field_11034 -> field_11043;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** get3DDataValue */
    public int method_10146() {
        return data3d;
    }

    /** toYRot: SOUTH 0, WEST 90, NORTH 180, EAST 270 */
    public float method_10144() {
        return (float) ((data2d & 3) * 90);
    }

    /** from3DDataValue */
    public static class_2350 method_10143(int value) {
        // floorMod wraps negative values differently from Minecraft, which takes the absolute
        // remainder: -1 gives EAST (5) here but UP (1) in Minecraft.
        return BY_3D[Math.floorMod(value, 6)];
    }

    /** from2DDataValue */
    public static class_2350 method_10139(int value) {
        // Negative values differ here too: -1 gives EAST (index 3) here, while Minecraft's
        // absolute remainder gives WEST (index 1).
        return BY_2D[Math.floorMod(value, 4)];
    }

    /** fromYRot */
    public static class_2350 method_10150(double yRot) {
        return method_10139(class_3532.method_15357(yRot / 90.0 + 0.5) & 3);
    }

    /** getNearest(x, y, z): the direction closest to a vector */
    public static class_2350 method_10142(double x, double y, double z) {
        return method_10147((float) x, (float) y, (float) z);
    }

    /** getNearest(float x, y, z) */
    public static class_2350 method_10147(float x, float y, float z) {
        class_2350 best = field_11043;
        float bestDot = Float.MIN_VALUE;
        for (class_2350 d : BY_3D) {
            float dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    /** fromAxisAndDirection: positive or negative along an axis */
    public static class_2350 method_10156(class_2351 axis, boolean positive) {
        return switch (axis) {
            case field_11048 -> positive ? field_11034 : field_11039;
            case field_11052 -> positive ? field_11036 : field_11033;
            case field_11051 -> positive ? field_11035 : field_11043;
        };
    }

    /** Axis */
    public enum class_2351 implements class_3542, Predicate<class_2350> {
        /** X */
        field_11048("x"),
        /** Y */
        field_11052("y"),
        /** Z */
        field_11051("z");

        private final String name;

        class_2351(String name) {
            this.name = name;
        }

        /** byName */
        public static class_2351 method_10177(String name) {
            for (class_2351 a : values()) {
                if (a.name.equals(name)) {
                    return a;
                }
            }
            return null;
        }

        /** getName */
        public String method_10174() {
            return name;
        }

        @Override
        public String method_15434() {
            return name;
        }

        /** isVertical */
        public boolean method_10178() {
            return this == field_11052;
        }

        /** isHorizontal */
        public boolean method_10179() {
            return this != field_11052;
        }

        /** choose(int x, int y, int z) */
        public int method_10173(int x, int y, int z) {
            return switch (this) {
                case field_11048 -> x;
                case field_11052 -> y;
                case field_11051 -> z;
            };
        }

        /** choose(double x, double y, double z) */
        public double method_10172(double x, double y, double z) {
            return switch (this) {
                case field_11048 -> x;
                case field_11052 -> y;
                case field_11051 -> z;
            };
        }

        /** getPlane */
        public class_2353 method_10180() {
            return this == field_11052 ? class_2353.field_11064 : class_2353.field_11062;
        }

        @Override
        public boolean test(class_2350 d) {
            return d != null && d.method_10166() == this;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** Plane */
    public enum class_2353 implements Iterable<class_2350>, Predicate<class_2350> {
        /** HORIZONTAL */
        field_11062(new class_2350[] {class_2350.field_11043, class_2350.field_11034, class_2350.field_11035, class_2350.field_11039}),
        /** VERTICAL */
        field_11064(new class_2350[] {class_2350.field_11036, class_2350.field_11033});

        private final class_2350[] faces;

        class_2353(class_2350[] faces) {
            this.faces = faces;
        }

        @Override
        public boolean test(class_2350 d) {
            return d != null && d.method_10166().method_10180() == this;
        }

        @Override
        public Iterator<class_2350> iterator() {
            return Arrays.asList(faces).iterator();
        }
    }

    @Override
    public String toString() {
        return method_10151();
    }
}
