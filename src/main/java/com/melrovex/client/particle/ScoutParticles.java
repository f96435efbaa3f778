/*
 * Hit effects for the scouts as two MoteParticle kinds. Spark shrinks the most of any of these
 * particles and returns a fixed packed light value. Shard keeps its size and steps field_3839 each
 * tick, as the choir glass does. Each Provider hands its constructor to MoteParticle.Provider,
 * which builds one particle per spawn from the spawn's position and motion and the type's sprites.
 */
package com.melrovex.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4002;
import net.minecraft.class_638;

/** Particles of the Vesperine scouts: hit sparks and glass shards. */
@Environment(EnvType.CLIENT)
public final class ScoutParticles {

    private ScoutParticles() {}

    /** A hit spark: fast, falling, glowing, shrinking. */
    @Environment(EnvType.CLIENT)
    public static class Spark extends MoteParticle {
        protected Spark(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            field_28786 = 0.9F;
            field_3844 = 0.6F;
            // 6 is the lowest lifetime base among these particle kinds.
            method_3077(6 + field_3840.method_43048(6));
            method_3084(0.85F, 1.0F, 0.97F);
            field_17867 = 0.05F + field_3840.method_43057() * 0.03F;
            size0 = field_17867;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            float life = fade();
            // Ends at 20% of size0, because at life 1 the factor is 1 - 0.8 = 0.2; at life 0.25
            // the factor is 0.8.
            field_17867 = size0 * (1F - life * 0.8F);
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

    /** A glass shard thrown off a hit: tumbling and falling. */
    @Environment(EnvType.CLIENT)
    public static class Shard extends MoteParticle {
        protected Shard(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            field_28786 = 0.96F;
            field_3844 = 0.8F;
            method_3077(20 + field_3840.method_43048(10));
            method_3084(0.8F, 0.95F, 1.0F);
            field_17867 = 0.06F + field_3840.method_43057() * 0.04F;
            field_3839 = field_3840.method_43057() * 6.2832F;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            field_3857 = field_3839;
            // Steps field_3839 by 0.3 per tick, which is faster than the choir glass's 0.25 and
            // the petal's 0.12. field_3857 has already kept the previous value.
            field_3839 += 0.3F;
            super.method_3070();
            // Only the alpha matters here. Shard never sets size0, so its size stays as the
            // constructor set it.
            fade();
        }

        /** Makes shards from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider extends MoteParticle.Provider {
            public Provider(class_4002 sprites) {
                super(sprites, Shard::new);
            }
        }
    }
}
