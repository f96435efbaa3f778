// Stand-in for Minecraft's class_765 (not served here): only what Melrovex calls.
package net.minecraft;

/** The light map: packs block and sky light (0..15 each) into one int. */
public class class_765 {
    /** Full brightness: block 15, sky 15. */
    public static final int field_32767 = 0xF000F0;

    /** Block light in bits 4..7, sky light in bits 20..23. */
    public static int method_23687(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    /** The block light of a packed value. */
    public static int method_24186(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    /** The sky light of a packed value. */
    public static int method_24187(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
