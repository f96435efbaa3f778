/*
 * Three choir particle kinds, each a MoteParticle subclass. Each constructor sets field_28786,
 * field_3844, a base lifetime, a colour and a starting field_17867, then takes its sprite from the
 * set its Provider holds. Each nested Provider passes its constructor to MoteParticle.Provider,
 * which calls it on every spawn with the spawn's position and motion. Spark and Mote shrink from
 * size0 as fade() reports their life and return a fixed packed light value. Glass keeps its size
 * and instead steps field_3839 each tick.
 */
package com.melrovex.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4002;
import net.minecraft.class_638;

/** Particles of the spire choir: sparks, glass flecks and motes. */
@Environment(EnvType.CLIENT)
public final class ChoirParticles {

    /**
     * Private and empty, because the class only groups the nested particle kinds.
     */
    private ChoirParticles() {}

    /** An amber choir spark. */
    @Environment(EnvType.CLIENT)
    public static class Spark extends MoteParticle {
        protected Spark(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            field_28786 = 0.9F;
            field_3844 = 0.2F;
            method_3077(8 + field_3840.method_43048(6));
            // The channels 1.0, 0.8 and 0.4 equal the bytes 255, 204 and 102. This is the same
            // 0..1 scale that LightMoteParticle builds from its rgb by dividing by 255.
            method_3084(1.0F, 0.8F, 0.4F);
            field_17867 = 0.05F + field_3840.method_43057() * 0.03F;
            // size0 keeps the starting size, so each tick rescales from it rather than from a
            // value that has already shrunk.
            size0 = field_17867;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            float life = fade();
            // Scales size0 by how far through its life the spark is. At life 0.5 the factor is 1 -
            // 0.35 = 0.65, and at life 1 the spark is 30% of its starting size.
            field_17867 = size0 * (1F - life * 0.7F);
        }

        @Override
        protected int method_3068(float partialTick) {
            // Returns the same packed value, 0xF000F0, whatever partialTick is; LightMoteParticle
            // returns this value to glow full bright.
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

    /** A fleck of choir glass: tumbling and falling. */
    @Environment(EnvType.CLIENT)
    public static class Glass extends MoteParticle {
        protected Glass(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            field_28786 = 0.95F;
            field_3844 = 0.7F;
            method_3077(20 + field_3840.method_43048(14));
            method_3084(0.9F, 0.95F, 1.0F);
            field_17867 = 0.05F + field_3840.method_43057() * 0.04F;
            // Draws the start of field_3839 from field_3840, scaled by 6.2832 (about 2π), so
            // flecks do not all begin at the same angle.
            field_3839 = field_3840.method_43057() * 6.2832F;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            // field_3857 takes the old field_3839 before field_3839 advances by 0.25, so the two
            // always hold consecutive steps. Both are set before super.method_3070() runs.
            field_3857 = field_3839;
            field_3839 += 0.25F;
            super.method_3070();
            // Glass keeps its size, so fade() is called only for the alpha and the life it returns
            // is dropped.
            fade();
        }

        /** Makes glasss from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider extends MoteParticle.Provider {
            public Provider(class_4002 sprites) {
                super(sprites, Glass::new);
            }
        }
    }

    /** A golden choir mote floating up. */
    @Environment(EnvType.CLIENT)
    public static class Mote extends MoteParticle {
        protected Mote(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            // Motion is halved before it reaches MoteParticle, so a mote spawned with speed 0.2
            // starts at 0.1.
            super(level, x, y, z, xd * 0.5, yd * 0.5, zd * 0.5);
            field_28786 = 0.95F;
            // The value is negative, like LightMoteParticle's -0.01 that is marked as rising.
            field_3844 = -0.02F;
            method_3077(30 + field_3840.method_43048(20));
            method_3084(1.0F, 0.9F, 0.62F);
            field_17867 = 0.05F + field_3840.method_43057() * 0.05F;
            size0 = field_17867;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            float life = fade();
            // Shrinks to half of size0 over its life; at life 0.4 the factor is 1 - 0.2 = 0.8.
            field_17867 = size0 * (1F - life * 0.5F);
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
}
