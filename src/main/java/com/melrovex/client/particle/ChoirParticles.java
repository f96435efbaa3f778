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

/** Particles of the spire choir: sparks, glass flecks and motes. */
@Environment(EnvType.CLIENT)
public final class ChoirParticles {

    private ChoirParticles() {}

    /** An amber choir spark. */
    @Environment(EnvType.CLIENT)
    public static class Spark extends class_4003 {
        private final float size0;

        protected Spark(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z);
            field_3852 = xd;
            field_3869 = yd;
            field_3850 = zd;
            field_28786 = 0.9F;
            field_3844 = 0.2F;
            method_3077(8 + field_3840.method_43048(6));
            method_3084(1.0F, 0.8F, 0.4F);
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

    /** A fleck of choir glass: tumbling and falling. */
    @Environment(EnvType.CLIENT)
    public static class Glass extends class_4003 {
        private final float size0;

        protected Glass(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z);
            field_3852 = xd;
            field_3869 = yd;
            field_3850 = zd;
            field_28786 = 0.95F;
            field_3844 = 0.7F;
            method_3077(20 + field_3840.method_43048(14));
            method_3084(0.9F, 0.95F, 1.0F);
            field_17867 = 0.05F + field_3840.method_43057() * 0.04F;
            size0 = field_17867;
            field_3839 = field_3840.method_43057() * 6.2832F;
            method_18140(sprites);
        }

        @Override
        public void method_3070() {
            field_3857 = field_3839;
            field_3839 += 0.25F;
            super.method_3070();
            float life = (float) field_3866 / field_3847;
            method_3083(life < 0.15F ? life / 0.15F : 1F - (life - 0.15F) / 0.85F);
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17829;
        }

        /** Makes glasss from the type's sprites. */
        @Environment(EnvType.CLIENT)
        public static class Provider implements class_707<class_2400> {
            private final class_4002 sprites;

            public Provider(class_4002 sprites) {
                this.sprites = sprites;
            }

            @Override
            public class_703 method_3090(class_2400 options, class_638 level, double x, double y, double z,
                    double xd, double yd, double zd) {
                return new Glass(level, x, y, z, xd, yd, zd, sprites);
            }
        }
    }

    /** A golden choir mote floating up. */
    @Environment(EnvType.CLIENT)
    public static class Mote extends class_4003 {
        private final float size0;

        protected Mote(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites) {
            super(level, x, y, z);
            field_3852 = xd * 0.5;
            field_3869 = yd * 0.5;
            field_3850 = zd * 0.5;
            field_28786 = 0.95F;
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
            float life = (float) field_3866 / field_3847;
            method_3083(life < 0.15F ? life / 0.15F : 1F - (life - 0.15F) / 0.85F);
            field_17867 = size0 * (1F - life * 0.5F);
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
}
