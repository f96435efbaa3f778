// Stand-in for Minecraft's class_3532 (not served here): only what Melrovex calls.
package net.minecraft;

/** Math helpers. */
public final class class_3532 {
    private class_3532() {
    }

    /** sin */
    public static float method_15374(float radians) {
        // Minecraft's sin reads a precomputed lookup table, so its results are approximate; this
        // stub returns the exact Math.sin value.
        return (float) Math.sin(radians);
    }

    /** cos */
    public static float method_15362(float radians) {
        // Minecraft's cos reads the same sine table, offset by a quarter turn; this stub uses
        // exact Math.cos.
        return (float) Math.cos(radians);
    }

    /** floor */
    public static int method_15357(double value) {
        return (int) Math.floor(value);
    }

    /** clamp(float) */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** clamp(int) */
    public static int method_15340(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /** clamp(double) */
    public static double method_15350(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    /** lerp(double) */
    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    /** lerp(float) */
    public static float method_16439(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /** atan2 */
    public static double method_15349(double y, double x) {
        // Minecraft's atan2 is its own table-based approximation; this stub defers to exact
        // Math.atan2.
        return Math.atan2(y, x);
    }

    /** wrapDegrees(double): into [-180, 180) */
    public static double method_15338(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) {
            d -= 360.0;
        }
        if (d < -180.0) {
            d += 360.0;
        }
        return d;
    }

    /** wrapDegrees(float): into [-180, 180) */
    public static float method_15393(float degrees) {
        float f = degrees % 360.0F;
        if (f >= 180.0F) {
            f -= 360.0F;
        }
        if (f < -180.0F) {
            f += 360.0F;
        }
        return f;
    }

    /** approachDegrees: from current toward target by at most maxDelta, the short way round. */
    public static float method_15388(float current, float target, float maxDelta) {
        float diff = method_15393(target - current);
        float step = method_15363(diff, -Math.abs(maxDelta), Math.abs(maxDelta));
        return current + step;
    }

    /** rotLerp: angle lerp the short way round. */
    public static float method_17821(float delta, float start, float end) {
        return start + delta * method_15393(end - start);
    }
}
