/*
 * One particle kind, a pale MoteParticle that drifts on its spawn motion, fades through
 * MoteParticle.fade() and shrinks to half of size0 by the end of its life. It returns a fixed
 * packed light value. Its Provider hands the constructor to MoteParticle.Provider, so each spawn
 * builds one from the type's sprites.
 */
package com.melrovex.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4002;
import net.minecraft.class_638;

/** Particles of the lifts. */
@Environment(EnvType.CLIENT)
public final class LiftParticles {

    private LiftParticles() {}

    /** A pale mote rising through a lift. */
    @Environment(EnvType.CLIENT)
    public static class Mote extends MoteParticle {
        protected Mote(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z, xd, yd, zd);
            field_28786 = 0.95F;
            field_3844 = -0.03F;
            method_3077(24 + field_3840.method_43048(16));
            method_3084(0.78F, 0.96F, 0.94F);
            field_17867 = 0.05F + field_3840.method_43057() * 0.04F;
            size0 = field_17867;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            float life = fade();
            // At life 0.5 the factor is 1 - 0.25 = 0.75, and at life 1 it is 0.5.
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
