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

/** Particles of the siphon core: drain motes, and the bloom's motes and petals. */
@Environment(EnvType.CLIENT)
public final class SiphonParticles {

    private SiphonParticles() {}

    /** A teal mote drawn off by a siphon: quick, glowing, slowing as it goes. */
    @Environment(EnvType.CLIENT)
    public static class Mote extends class_4003 {
        private final float size0;

        protected Mote(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z);
            field_3852 = xd;
            field_3869 = yd;
            field_3850 = zd;
            field_28786 = 0.9F;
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
            float life = (float) field_3866 / field_3847;
            method_3083(life < 0.15F ? life / 0.15F : 1F - (life - 0.15F) / 0.85F);
            field_17867 = size0 * (1F - life * 0.6F);
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17829;
        }

        @Override
        protected int method_3068(float partialTick) {
            return 0xF000F0;
        }

        /** Makes motes from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider implements class_707<class_2400> {
            private final class_4002 sprites;

            public Provider(class_4002 sprites) {
                this.sprites = sprites;
            }

            @Override
            public class_703 method_3090(class_2400 options, class_638 level, double x, double y, double z,
                    double xd, double yd, double zd) {
                return new Mote(level, x, y, z, xd, yd, zd, sprites);
            }
        }
    }

    /** A warm mote rising slowly from a bloom. */
    @Environment(EnvType.CLIENT)
    public static class BloomMote extends class_4003 {
        private final float size0;

        protected BloomMote(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z);
            field_3852 = xd * 0.5;
            field_3869 = yd * 0.5;
            field_3850 = zd * 0.5;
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
            float life = (float) field_3866 / field_3847;
            method_3083(life < 0.15F ? life / 0.15F : 1F - (life - 0.15F) / 0.85F);
            field_17867 = size0 * (1F - life * 0.4F);
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17829;
        }

        @Override
        protected int method_3068(float partialTick) {
            return 0xF000F0;
        }

        /** Makes bloommotes from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider implements class_707<class_2400> {
            private final class_4002 sprites;

            public Provider(class_4002 sprites) {
                this.sprites = sprites;
            }

            @Override
            public class_703 method_3090(class_2400 options, class_638 level, double x, double y, double z,
                    double xd, double yd, double zd) {
                return new BloomMote(level, x, y, z, xd, yd, zd, sprites);
            }
        }
    }

    /** A rose petal falling and turning. */
    @Environment(EnvType.CLIENT)
    public static class Petal extends class_4003 {
        private final float size0;

        protected Petal(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z);
            field_3852 = xd;
            field_3869 = yd;
            field_3850 = zd;
            field_28786 = 0.96F;
            field_3844 = 0.05F;
            method_3077(40 + field_3840.method_43048(20));
            method_3084(0.95F, 0.6F, 0.75F);
            field_17867 = 0.08F + field_3840.method_43057() * 0.04F;
            size0 = field_17867;
            field_3839 = field_3840.method_43057() * 6.2832F;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            field_3857 = field_3839;
            field_3839 += 0.12F;
            super.method_3070();
            float life = (float) field_3866 / field_3847;
            method_3083(life < 0.15F ? life / 0.15F : 1F - (life - 0.15F) / 0.85F);
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17829;
        }

        /** Makes petals from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider implements class_707<class_2400> {
            private final class_4002 sprites;

            public Provider(class_4002 sprites) {
                this.sprites = sprites;
            }

            @Override
            public class_703 method_3090(class_2400 options, class_638 level, double x, double y, double z,
                    double xd, double yd, double zd) {
                return new Petal(level, x, y, z, xd, yd, zd, sprites);
            }
        }
    }
}
