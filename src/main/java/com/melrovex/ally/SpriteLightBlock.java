/*
 * An invisible, collision-free, replaceable block that lives only while a lit light bearer is
 * near. Placing it schedules a tick. Each tick scans for entities around the cell and then either
 * schedules the next check or removes the block, so it clears itself without outside help.
 */
package com.melrovex.ally;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1297;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * The light a lit Wayfinder Sprite leaves in its cell: an invisible, shapeless, replaceable block
 * that removes itself once no lit light bearer is nearby.
 */
public class SpriteLightBlock extends class_2248 {

    public static final MapCodec<SpriteLightBlock> CODEC = method_54094(SpriteLightBlock::new);
    /**
     * Ticks between presence checks, so a light outlasts its bearer leaving or going dark by at
     * most ten ticks.
     */
    public static final int CHECK_TICKS = 10;

    public SpriteLightBlock(class_4970.class_2251 props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    /**
     * Returns true for every placement context, so a block placed into this cell replaces the
     * light.
     */
    @Override
    protected boolean method_9616(class_2680 state, class_1750 context) {
        return true;
    }

    /** Start the periodic check for a nearby lit bearer. */
    @Override
    protected void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean moving) {
        level.method_39279(pos, this, CHECK_TICKS);
    }

    @Override
    protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // The box is the block's unit cell grown by 1.5 on every side, a 4x4x4 region centred on
        // it. Only living entities that are LightBearers reporting lit() count.
        boolean litAround = !level.method_8390(class_1297.class,
                new class_238(pos).method_1014(1.5),
                entity -> entity.method_5805() && entity instanceof LightBearer bearer && bearer.lit()).isEmpty();
        if (litAround) {
            level.method_39279(pos, this, CHECK_TICKS);
        } else {
            // Nothing schedules another tick on this branch, so removing the block ends the check
            // chain.
            level.method_8650(pos, false);
        }
    }
}
