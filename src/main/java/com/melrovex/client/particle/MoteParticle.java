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

/**
 * What the mod's simple particles share: they set off on the spawn's motion, keep their starting size,
 * fade in over the first 15% of their life and out over the rest, and draw translucent.
 */
@Environment(EnvType.CLIENT)
abstract class MoteParticle extends class_4003 {
    protected float size0;

    protected MoteParticle(class_638 level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z);
        // Assigned after super, so the spawn's motion replaces anything the superclass constructor
        // set.
        field_3852 = xd;
        field_3869 = yd;
        field_3850 = zd;
    }

    /** Sets the alpha for this tick and returns how far through its life the particle is, 0 to 1. */
    protected float fade() {
        float life = (float) field_3866 / field_3847;
        // Alpha rises from 0 to 1 by life 0.15, then falls linearly to 0 at life 1. Both halves
        // give 1 at 0.15, so there is no jump. At life 0.5 the alpha is 1 − 0.35/0.85 ≈ 0.59.
        method_3083(life < 0.15F ? life / 0.15F : 1F - (life - 0.15F) / 0.85F);
        return life;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }

    /** A particle's constructor, as its provider calls it. */
    @FunctionalInterface
    interface Factory {
        class_703 make(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                class_4002 sprites);
    }

    /** Makes one kind of particle from its type's sprites. */
    @Environment(EnvType.CLIENT)
    static class Provider implements class_707<class_2400> {
        private final class_4002 sprites;
        /**
         * A subclass constructor reference such as Spark::new, so one Provider class serves every
         * particle kind.
         */
        private final Factory factory;

        Provider(class_4002 sprites, Factory factory) {
            this.sprites = sprites;
            this.factory = factory;
        }

        @Override
        public class_703 method_3090(class_2400 options, class_638 level, double x, double y, double z,
                double xd, double yd, double zd) {
            // options is never read, so particles of one type differ only by their constructor's
            // randomness.
            return factory.make(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
