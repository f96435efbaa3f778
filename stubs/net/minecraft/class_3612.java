// Stand-in for Minecraft's class_3612 (not served here): only what Melrovex calls.
package net.minecraft;

/** The fluids. */
public final class class_3612 {
    public static final class_3611 field_15906 = new class_3611("empty");
    /**
     * There is no flowing water or lava, unlike Minecraft.
     */
    public static final class_3609 field_15910 = new class_3609("water");
    public static final class_3609 field_15908 = new class_3609("lava");

    private class_3612() {
    }
}
