// Stand-in for GeckoLib's Color (not served here): only what Melrovex calls.
package software.bernie.geckolib.util;

/** A colour as one ARGB int. */
public record Color(int argbInt) {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    /** From float channels (0..1). */
    public static Color ofRGBA(float red, float green, float blue, float alpha) {
        return new Color(channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue));
    }

    /** From float channels (0..1), alpha first. */
    public static Color ofARGB(float alpha, float red, float green, float blue) {
        return ofRGBA(red, green, blue, alpha);
    }

    /** An opaque colour from a 0xRRGGBB int. */
    public static Color ofOpaque(int rgb) {
        return new Color(0xFF000000 | rgb);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }
}
