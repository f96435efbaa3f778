/*
 * A full-bright mote whose colour comes from the spawn's LightMoteOptions rather than being fixed.
 * Its Provider passes options.rgb() and the held sprite set into the constructor, which unpacks
 * the colour and sets motion and size. Each tick then recomputes alpha and size from how far
 * through its life the mote is.
 */
package com.melrovex.client.particle;

import com.melrovex.light.LightMoteOptions;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_3999;
import net.minecraft.class_4002;
import net.minecraft.class_4003;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/** A coloured mote of light: drifts on its own motion, glows full bright, shrinks and fades out. */
@Environment(EnvType.CLIENT)
public class LightMoteParticle extends class_4003 {
    private final float size0;

    protected LightMoteParticle(class_638 level, double x, double y, double z, double xd, double yd, double zd,
            int rgb, class_4002 sprites) {
        super(level, x, y, z);
        field_3852 = xd;
        field_3869 = yd;
        field_3850 = zd;
        field_28786 = 0.94F;
        field_3844 = -0.01F; // rises a little
        method_3077(20 + field_3840.method_43048(20));
        // Unpacks 0xRRGGBB into 0..1 channels. For example, 0xFFA040 gives 255/255 = 1, 160/255 ≈
        // 0.63 and 64/255 ≈ 0.25. The masks drop any bits above the low 24.
        method_3084((rgb >> 16 & 0xFF) / 255F, (rgb >> 8 & 0xFF) / 255F, (rgb & 0xFF) / 255F);
        field_17867 = 0.05F + field_3840.method_43057() * 0.05F;
        size0 = field_17867;
        method_18140(sprites);
    }

    @Override
    public void method_3070() {
        super.method_3070();
        float life = (float) field_3866 / field_3847;
        // Fades in over the first 20% of life and out over the rest, a wider ramp than
        // MoteParticle's 15%. Life 0.1 gives an alpha of 0.5, and life 0.6 gives 1 - 0.4/0.8 =
        // 0.5.
        method_3083(life < 0.2F ? life / 0.2F : 1F - (life - 0.2F) / 0.8F);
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

    /** Makes light motes tinted by their options. */
    @Environment(EnvType.CLIENT)
    public static class Provider implements class_707<LightMoteOptions> {
        private final class_4002 sprites;

        public Provider(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(LightMoteOptions options, class_638 level, double x, double y, double z,
                double xd, double yd, double zd) {
            return new LightMoteParticle(level, x, y, z, xd, yd, zd, options.rgb(), sprites);
        }
    }
}
