package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * An invisible, shapeless block whose entity places the abyss machinery in the world and,
 * on the client, emits light motes each time one of its pistons comes down.
 */
public class MachineryBlock extends class_2237 {

    public static final MapCodec<MachineryBlock> CODEC = method_54094(MachineryBlock::new);
    /**
     * Colour passed to every strike mote.
     */
    static final int MOTE = 0x6FF0DC;

    public MachineryBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<MachineryBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The empty outline shape means the block cannot be targeted.
        return class_259.method_1073();
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    @Override
    public @Nullable <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Only the client ticks: the motes are purely visual.
        return level.field_9236
            ? method_31618(type, ModBlockEntities.MACHINERY, (l, p, s, e) -> e.clientTick(l))
            : null;
    }

    /**
     * Stores the frame that maps the machinery's own coordinates into the world.
     */
    public static class Entity extends class_2586 {

        /** Frame direction (dx, dz) and origin offset (ox, oy, oz). */
        public int dx = 1, dz = 0;
        public int ox, oy, oz;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.MACHINERY, pos, state);
        }

        /** Sets the frame and marks the entity changed. */
        public void set(int dx, int dz, int ox, int oy, int oz) {
            this.dx = dx;
            this.dz = dz;
            this.ox = ox;
            this.oy = oy;
            this.oz = oz;
            method_5431();
        }

        /** Maps frame coordinates to world coordinates. */
        public double[] world(double u, double y, double v) {
            return new double[] {
                field_11867.method_10263() - ox + u * dx - v * dz,
                field_11867.method_10264() - oy + y,
                field_11867.method_10260() - oz + u * dz + v * dx };
        }

        /** Emits the strike-mote as each piston comes down on its beat. Gated by the block. */
        void clientTick(class_1937 level) {
            // Game time is in seconds, and "before" is one tick (0.05 s) earlier.
            double t = level.method_8510() / 20.0;
            double before = t - 0.05;
            for (AbyssMachinery.Piston p : AbyssMachinery.PISTONS) {
                // Each piston runs a 2.4-second cycle shifted by its phase. The double modulo
                // keeps the result in [0, 1) even for negative values.
                double s0 = ((before / 2.4 + p.phase()) % 1 + 1) % 1;
                double s1 = ((t / 2.4 + p.phase()) % 1 + 1) % 1;
                // The cycle position drops back when a cycle boundary is crossed between the two
                // times. This catches every beat because one tick is far shorter than 2.4 s.
                if (s1 < s0) { // it has just come down
                    double[] at = world(p.u(), p.y(), p.v());
                    // Six motes on a random ring of radius 0.55, 1.6 below the piston point,
                    // drifting outward at 0.04 and upward at 0.03–0.06.
                    for (int i = 0; i < 6; i++) {
                        double a = level.field_9229.method_43058() * Math.PI * 2;
                        level.method_8406(new LightMoteOptions(MOTE),
                            at[0] + Math.cos(a) * 0.55, at[1] - 1.6, at[2] + Math.sin(a) * 0.55,
                            Math.cos(a) * 0.04, 0.03 + level.field_9229.method_43058() * 0.03, Math.sin(a) * 0.04);
                    }
                }
            }
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 reg) {
            super.method_11007(tag, reg);
            // The frame is saved as exactly five ints in this order.
            tag.method_10539("frame", new int[] { dx, dz, ox, oy, oz });
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 reg) {
            super.method_11014(tag, reg);
            int[] f = tag.method_10561("frame");
            // Any other length, including an empty array, keeps the current frame values.
            if (f.length == 5) {
                dx = f[0]; dz = f[1]; ox = f[2]; oy = f[3]; oz = f[4];
            }
        }

        @Override
        public class_2596<class_2602> method_38235() {
            // The full data goes to clients because clientTick needs the frame to place motes.
            return class_2622.method_38585(this);
        }

        @Override
        public class_2487 method_16887(class_7225.class_7874 reg) {
            return method_38244(reg);
        }
    }
}
