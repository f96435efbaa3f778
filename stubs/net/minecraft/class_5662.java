// Stand-in for Minecraft's class_5662 (not served here): only what Melrovex calls.
package net.minecraft;

/** UniformGenerator: a number between min and max; as an int, min..max inclusive. */
public record class_5662(float min, float max) implements class_5658 {
    /** between */
    public static class_5662 method_32462(float min, float max) {
        return new class_5662(min, max);
    }

    @Override
    public float getFloat(class_47 context) {
        return min + context.random().method_43057() * (max - min);
    }

    @Override
    public int getInt(class_47 context) {
        int lo = Math.round(min);
        int hi = Math.round(max);
        return hi <= lo ? lo : lo + context.random().method_43048(hi - lo + 1);
    }
}
