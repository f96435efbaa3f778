/*
 * A plain block with an OPEN boolean state that is shut by default. Its client-side random display
 * tick spawns two slowly falling particles just under the block each time it runs while open, and
 * nothing while shut.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * The moon iris: a block with an open state.
 *
 * <p>Open, it lets fine particles trickle down from its underside; shut, it shows nothing.
 */
public class MoonIrisBlock extends class_2248 {

    public static final MapCodec<MoonIrisBlock> CODEC = method_54094(MoonIrisBlock::new);
    public static final class_2746 OPEN = class_2746.method_11825("open");

    public MoonIrisBlock(class_4970.class_2251 properties) {
        super(properties);
        // Starts from the state manager's default and pins OPEN to false, so a newly placed iris
        // is shut.
        method_9590(field_10647.method_11664().method_11657(OPEN, false));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(OPEN);
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level,
                            class_2338 pos, class_5819 r) {
        // A shut iris returns before any particle is made.
        if (!state.method_11654(OPEN))
            return;
        // Particles drifting slowly downward out of the open iris.
        for (int i = 0; i < 2; i++) {
            // Each particle starts 0.1 below the block and within 0.4 of its centre on x and z. It
            // drifts sideways by at most 0.005 per tick and falls at 0.12 to 0.20 per tick. For
            // example, a random value of 0.75 on x gives an offset of +0.2.
            level.method_8406(class_2398.field_11207,
                pos.method_10263() + 0.5 + (r.method_43058() - 0.5) * 0.8,
                pos.method_10264() - 0.1,
                pos.method_10260() + 0.5 + (r.method_43058() - 0.5) * 0.8,
                (r.method_43058() - 0.5) * 0.01, -0.12 - r.method_43058() * 0.08,
                (r.method_43058() - 0.5) * 0.01);
        }
    }
}
