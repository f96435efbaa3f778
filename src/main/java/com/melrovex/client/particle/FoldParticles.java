/*
 * Two fold particle kinds built on MoteParticle. Spark is a brief violet glint that shrinks from
 * size0 and returns a fixed packed light value. Grit keeps its size and picks a different value
 * from method_18122. Each nested Provider hands its constructor to MoteParticle.Provider, which
 * builds one particle per spawn from the given position, the given motion and the type's sprites.
 */
package com.melrovex.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_638;

/** Particles of folded space: sparks and grit. */
@Environment(EnvType.CLIENT)
public final class FoldParticles {

    private FoldParticles() {}

    /** A fold spark: a short-lived violet glint. */
    @Environment(EnvType.CLIENT)
    public static class Spark extends MoteParticle {
        protected Spark(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            // Differs from the choir spark only in field_28786 (0.88 against 0.9), in field_3844
            // (0.1 against 0.2) and in colour.
            field_28786 = 0.88F;
            field_3844 = 0.1F;
            method_3077(8 + field_3840.method_43048(6));
            method_3084(0.72F, 0.4F, 0.79F);
            field_17867 = 0.05F + field_3840.method_43057() * 0.03F;
            size0 = field_17867;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            float life = fade();
            // At life 1 the factor is 1 - 0.7 = 0.3, so a spark ends at 30% of size0.
            field_17867 = size0 * (1F - life * 0.7F);
        }

        @Override
        protected int method_3068(float partialTick) {
            return 0xF000F0;
        }

        /** Makes sparks from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider extends MoteParticle.Provider {
            public Provider(class_4002 sprites) {
                super(sprites, Spark::new);
            }
        }
    }

    /** Grit shaken loose by a fold: falls like dust. */
    @Environment(EnvType.CLIENT)
    public static class Grit extends MoteParticle {
        protected Grit(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            field_28786 = 0.96F;
            // 1.0 is the highest field_3844 that any of these particle kinds sets.
            field_3844 = 1.0F;
            method_3077(20 + field_3840.method_43048(10));
            method_3084(0.55F, 0.5F, 0.46F);
            field_17867 = 0.04F + field_3840.method_43057() * 0.03F;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            // fade() is called only for the alpha. Grit never sets size0, so it keeps its starting
            // size.
            fade();
        }

        @Override
        public class_3999 method_18122() {
            // Replaces MoteParticle's field_17829 with field_17828, so grit is the one kind in
            // this file that is not drawn with the inherited render type.
            return class_3999.field_17828;
        }

        /** Makes grits from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider extends MoteParticle.Provider {
            public Provider(class_4002 sprites) {
                super(sprites, Grit::new);
            }
        }
    }
}
