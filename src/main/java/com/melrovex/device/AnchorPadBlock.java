package com.melrovex.device;

import com.mojang.serialization.MapCodec;
import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModParticles;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * A short-lived pad of folded light set under an anchor's stand when a player snaps to an anchor
 * with nothing beneath it. It lasts {@code anchorPadTicks}, then is gone.
 */
public class AnchorPadBlock extends class_2248 {
    public static final MapCodec<AnchorPadBlock> CODEC = method_54094(AnchorPadBlock::new);

    /**
     * The top quarter of the block space, from 12 to 16 pixels high.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0, 12, 0, 16, 16, 16);

    public AnchorPadBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    /** The pad's time starts when it is set. */
    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean moving) {
        // Every time the pad is set, its removal is scheduled anchorPadTicks later.
        level.method_39279(pos, this, MelrovexConfig.get().anchorPadTicks);
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // Twelve sparks at the pad's height just before it goes.
        level.method_14199(ModParticles.FOLD_SPARK, pos.method_10263() + 0.5, pos.method_10264() + 0.9,
                pos.method_10260() + 0.5, 12, 0.4, 0.05, 0.4, 0.02);
        level.method_8650(pos, false);
    }
}
