package com.melrovex.client.particle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2400;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/** Particles of folded space: sparks and grit. */
@Environment(EnvType.CLIENT)
public final class FoldParticles {

    private FoldParticles() {}

    /** A fold spark: a short-lived violet glint. */
    @Environment(EnvType.CLIENT)
    public static class Spark extends class_4003 {
        private final float size0;

        protected Spark(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z);
            field_3852 = xd;
            field_3869 = yd;
            field_3850 = zd;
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
            float life = (float) field_3866 / field_3847;
            method_3083(life < 0.15F ? life / 0.15F : 1F - (life - 0.15F) / 0.85F);
            field_17867 = size0 * (1F - life * 0.7F);
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17829;
        }

        @Override
        protected int method_3068(float partialTick) {
            return 0xF000F0;
        }

        /** Makes sparks from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider implements class_707<class_2400> {
            private final class_4002 sprites;

            public Provider(class_4002 sprites) {
                this.sprites = sprites;
            }

            @Override
            public class_703 method_3090(class_2400 options, class_638 level, double x, double y, double z,
                    double xd, double yd, double zd) {
                return new Spark(level, x, y, z, xd, yd, zd, sprites);
            }
        }
    }

    /** Grit shaken loose by a fold: falls like dust. */
    @Environment(EnvType.CLIENT)
    public static class Grit extends class_4003 {
        private final float size0;

        protected Grit(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z);
            field_3852 = xd;
            field_3869 = yd;
            field_3850 = zd;
            field_28786 = 0.96F;
            field_3844 = 1.0F;
            method_3077(20 + field_3840.method_43048(10));
            method_3084(0.55F, 0.5F, 0.46F);
            field_17867 = 0.04F + field_3840.method_43057() * 0.03F;
            size0 = field_17867;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            super.method_3070();
            float life = (float) field_3866 / field_3847;
            method_3083(life < 0.15F ? life / 0.15F : 1F - (life - 0.15F) / 0.85F);
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17828;
        }

        /** Makes grits from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider implements class_707<class_2400> {
            private final class_4002 sprites;

            public Provider(class_4002 sprites) {
                this.sprites = sprites;
            }

            @Override
            public class_703 method_3090(class_2400 options, class_638 level, double x, double y, double z,
                    double xd, double yd, double zd) {
                return new Grit(level, x, y, z, xd, yd, zd, sprites);
            }
        }
    }
}
