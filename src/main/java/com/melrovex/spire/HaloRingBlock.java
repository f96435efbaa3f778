/*
 * A block with an entity for a halo ring hanging in the air: the cube is never drawn and its
 * outline shape is empty. The entity holds the ring's offsets, radius and put-out time. On the
 * client a ticker sheds idle motes; on the server a scheduled tick waits until GO_OUT ticks after
 * the put-out time, then puffs motes and replaces the block with air.
 */
package com.melrovex.spire;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModParticles;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

/**
 * A halo ring hanging in the air. While it holds it sheds motes; once put out it fades
 * after a short delay and the block is removed.
 */
public class HaloRingBlock extends class_2237 {
    public static final MapCodec<HaloRingBlock> CODEC = method_54094(HaloRingBlock::new);

    public HaloRingBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override
    protected MapCodec<HaloRingBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // The cube itself is not drawn.
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(
            class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // No outline, and so nothing to stand on.
        return class_259.method_1073();
    }

    @Override
    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new HaloRingBlockEntity(pos, state);
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
        // No ring entity, or a ring still holding with outAt at -1, leaves the scheduled tick with
        // nothing to do.
        if (!(world.method_8321(pos) instanceof HaloRingBlockEntity ring)
                || ring.outAt() < 0) return;

        if (world.method_8510() < ring.outAt() + HaloRingBlockEntity.GO_OUT) {
            // An early tick is scheduled again for the ticks left: put out at 1000 and ticked at
            // 1020, it waits 30 more.
            world.method_39279(pos, this,
                    (int) (ring.outAt() + HaloRingBlockEntity.GO_OUT - world.method_8510()));
            return;
        }

        // A soft puff of motes where the ring was, and the cube gone.
        double x = pos.method_10263() + 0.5 + ring.dx();
        double y = pos.method_10264() + 0.5 + ring.dy();
        double z = pos.method_10260() + 0.5 + ring.dz();
        double r = ring.radius();
        // The puff grows with the radius but stops at 40 motes: a radius of 3 gives 15.
        world.method_14199(ModParticles.CHOIR_MOTE, x, y, z,
                (int) Math.min(40, 6 + r * 3), r * 0.6, 0.1, r * 0.6, 0.0);
        // Flag 3 updates neighbours and sends the change to clients.
        world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    @Override
    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 world, class_2680 state, class_2591<T> type) {
        // The server gets no ticker; fading there runs through scheduled ticks.
        return world.field_9236
                ? method_31618(type, ModBlockEntities.HALO_RING,
                        (w, pos, st, be) -> HaloRingBlockEntity.clientTick(w, pos, st, be))
                : null;
    }
}
