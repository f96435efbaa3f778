/*
 * Three siphon particle kinds on MoteParticle. Mote and BloomMote glow with a fixed packed light
 * value and shrink from size0 as their life runs. Petal keeps its size and turns by stepping
 * field_3839 each tick. Mote leaves field_3844 at zero, and BloomMote halves its spawn motion.
 * Each nested Provider hands its constructor to MoteParticle.Provider, so a spawn builds one from
 * the type's sprites.
 */
package com.melrovex.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4002;
import net.minecraft.class_638;

/** Particles of the siphon core: drain motes, and the bloom's motes and petals. */
@Environment(EnvType.CLIENT)
public final class SiphonParticles {

    private SiphonParticles() {}

    /** A teal mote drawn off by a siphon: quick, glowing, slowing as it goes. */
    @Environment(EnvType.CLIENT)
    public static class Mote extends MoteParticle {
        protected Mote(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            field_28786 = 0.9F;
            // Zero here, while every other kind in these files sets a non-zero field_3844.
            field_3844 = 0.0F;
            method_3077(16 + field_3840.method_43048(8));
            method_3084(0.44F, 0.94F, 0.86F);
            field_17867 = 0.06F + field_3840.method_43057() * 0.04F;
            size0 = field_17867;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            float life = fade();
            // At life 1 the factor is 1 - 0.6 = 0.4, so a mote ends at 40% of size0; at life 0.5
            // the factor is 0.7.
            field_17867 = size0 * (1F - life * 0.6F);
        }

        @Override
        protected int method_3068(float partialTick) {
            return 0xF000F0;
        }

        /** Makes motes from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider extends MoteParticle.Provider {
            public Provider(class_4002 sprites) {
                super(sprites, Mote::new);
            }
        }
    }

    /** A warm mote rising slowly from a bloom. */
    @Environment(EnvType.CLIENT)
    public static class BloomMote extends MoteParticle {
        protected BloomMote(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            // Halves the spawn motion before MoteParticle stores it, so a spawn speed of 0.1
            // starts the mote at 0.05.
            super(level, x, y, z, xd * 0.5, yd * 0.5, zd * 0.5);
            field_28786 = 0.96F;
            field_3844 = -0.02F;
            method_3077(30 + field_3840.method_43048(20));
            method_3084(1.0F, 0.85F, 0.6F);
            field_17867 = 0.05F + field_3840.method_43057() * 0.05F;
            size0 = field_17867;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            float life = fade();
            // The gentlest shrink of all these kinds: the factor only falls to 0.6 by life 1.
            field_17867 = size0 * (1F - life * 0.4F);
        }

        @Override
        protected int method_3068(float partialTick) {
            return 0xF000F0;
        }

        /** Makes bloommotes from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider extends MoteParticle.Provider {
            public Provider(class_4002 sprites) {
                super(sprites, BloomMote::new);
            }
        }
    }

    /** A rose petal falling and turning. */
    @Environment(EnvType.CLIENT)
    public static class Petal extends MoteParticle {
        protected Petal(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            field_28786 = 0.96F;
            field_3844 = 0.05F;
            // 40 is the longest lifetime base among these particle kinds.
            method_3077(40 + field_3840.method_43048(20));
            method_3084(0.95F, 0.6F, 0.75F);
            field_17867 = 0.08F + field_3840.method_43057() * 0.04F;
            field_3839 = field_3840.method_43057() * 6.2832F;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            field_3857 = field_3839;
            // field_3857 takes the previous field_3839 first, then field_3839 advances by 0.12.
            // This is the slowest turn of the tumbling kinds; glass steps 0.25 and shard 0.3.
            field_3839 += 0.12F;
            super.method_3070();
            // Sets the alpha only. The returned life is unused because Petal keeps its size.
            fade();
        }

        /** Makes petals from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider extends MoteParticle.Provider {
            public Provider(class_4002 sprites) {
                super(sprites, Petal::new);
            }
        }
    }
}
