// Stand-in for Minecraft's class_4608 (not served here): only what Melrovex calls.
package net.minecraft;

/** The overlay texture: packs the (u, v) overlay coordinates of a vertex into one int. */
public class class_4608 {
    /** No overlay: u 0, v 10. */
    public static final int field_21444 = method_23625(0, 10);

    /** Packs u into the low 16 bits and v into the high 16 bits. */
    public static int method_23625(int u, int v) {
        return u | v << 16;
    }

    /** The u coordinate for a white flash amount in 0..1 (0..15). */
    public static int method_23210(float whiteness) {
        return (int) (whiteness * 15.0F);
    }

    /** The v coordinate: 3 for the red hurt tint, 10 otherwise. */
    public static int method_23212(boolean hurt) {
        return hurt ? 3 : 10;
    }

    /** Both coordinates at once. */
    public static int method_23624(float whiteness, boolean hurt) {
        return method_23625(method_23210(whiteness), method_23212(hurt));
    }
}
