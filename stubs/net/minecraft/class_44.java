// Stand-in for Minecraft's class_44 (not served here): only what Melrovex calls.
package net.minecraft;

/** ConstantValue: always the same number. */
public record class_44(float value) implements class_5658 {
    /** exactly */
    public static class_44 method_32448(float value) {
        return new class_44(value);
    }

    @Override
    public float getFloat(class_47 context) {
        return value;
    }
}
