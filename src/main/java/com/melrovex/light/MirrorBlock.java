/*
 * Mirror block that the light tracer treats as an optic. Its MIRROR state holds a MirrorFacing,
 * which placement sets from the placer's direction and right-clicks turn or tilt. interact sends
 * an arriving beam along that facing's reflect, so both the orientation and the side the beam
 * comes from decide where it goes.
 */
package com.melrovex.light;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModSounds;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2470;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/** Bends any emitter's beam 90°; {@link MirrorFacing} has the geometry. Right-click turns it, sneak-right-click tilts it. */
public class MirrorBlock extends class_2248 implements LightOptic {
    public static final MapCodec<MirrorBlock> CODEC = method_54094(MirrorBlock::new);
    public static final class_2754<MirrorFacing> MIRROR = class_2754.method_11850("mirror", MirrorFacing.class);
    /**
     * A 14-wide, full-height column inset one pixel on each horizontal side, returned as the
     * outline shape for every state.
     */
    private static final class_265 SHAPE = class_2248.method_9541(1, 0, 1, 15, 16, 15);

    public MirrorBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(MIRROR, MirrorFacing.FLAT_NORTH));
    }

    /**
     * Counts quarter turns for the rotation and applies turned() that many times. The tilt is kept
     * because turned() only changes the heading, and any other rotation leaves the state as it is.
     */
    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        MirrorFacing out = state.method_11654(MIRROR);
        for (int i = 0; i < switch (rotation) {
            case field_11463 -> 1; case field_11464 -> 2; case field_11465 -> 3; default -> 0;
        }; i++) out = out.turned();
        return state.method_11657(MIRROR, out);
    }

    @Override protected MapCodec<? extends class_2248> method_53969() { return CODEC; }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(MIRROR);
    }

    /**
     * The heading is the opposite of the placer's horizontal facing: a placer facing north gets
     * FLAT_SOUTH, which reflects between south and west.
     */
    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(MIRROR, MirrorFacing.flat(context.method_8042().method_10153()));
    }

    /**
     * Sneaking cycles the tilt; otherwise the heading turns one step clockwise. Flag 3 notifies
     * neighbours and sends the change to clients.
     */
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        MirrorFacing f = state.method_11654(MIRROR);
        level.method_8652(pos, state.method_11657(MIRROR, player.method_21823() ? f.tilted() : f.turned()),
                3);
        turnSound(level, pos);
        return class_1269.method_29236(level.field_9236);
    }

    static void turnSound(class_1937 level, class_2338 pos) {
        level.method_8396(null, pos, ModSounds.MIRROR_TURN, class_3419.field_15245, 1, 1);
    }

    /**
     * A null from reflect means the beam met a side the mirror does not reflect, so it stops here
     * and the tracer ends its segment at the block face.
     */
    @Override
    public Outcome interact(class_1937 level, class_2338 pos, class_2680 state, class_2350 travel, BeamLight light) {
        class_2350 out = state.method_11654(MIRROR).reflect(travel);
        return out == null ? Outcome.STOP : Outcome.to(out);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
