// Stand-in for Minecraft's class_3999 (not served here): only what Melrovex calls.
package net.minecraft;

/** How a particle's quads are batched: by sheet and blending. Named, nothing drawn. */
public interface class_3999 {
    /** Opaque particle sheet. */
    class_3999 field_17828 = named("PARTICLE_SHEET_OPAQUE");
    /** Translucent particle sheet. */
    class_3999 field_17829 = named("PARTICLE_SHEET_TRANSLUCENT");
    /** Lit particle sheet. */
    class_3999 field_17830 = named("PARTICLE_SHEET_LIT");
    /** Drawn by the particle itself. */
    class_3999 field_17831 = named("CUSTOM");
    /** Not drawn. */
    class_3999 field_17832 = named("NO_RENDER");

    private static class_3999 named(String name) {
        return new class_3999() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
