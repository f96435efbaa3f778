package com.melrovex.light;

import net.minecraft.class_1767;

/**
 * What a beam carries: its kind, which decides what answers it, and an optional dye colour from a
 * filter, which decides how it looks.
 */
public record BeamLight(Kind kind, class_1767 colour) {

    public enum Kind {
        FONT(0xFFF0C8),
        SUN(0xFFF4D8),
        MOON(0xBFD8FF);

        public final int rgb;

        Kind(int rgb) {
            this.rgb = rgb;
        }
    }

    /** An unfiltered light of the given kind. */
    public static BeamLight of(Kind kind) {
        // A null colour marks unfiltered light, and rgb() then falls back to the kind's colour.
        return new BeamLight(kind, null);
    }

    public BeamLight filtered(class_1767 dye) {
        return new BeamLight(kind, dye);
    }

    public int rgb() {
        // A dye colour overrides the kind's colour. It is masked to 24 bits.
        return colour == null ? kind.rgb : colour.method_7787() & 0xFFFFFF;
    }
}
