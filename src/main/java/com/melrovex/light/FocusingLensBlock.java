/*
 * Gives a lens block a single AXIS that is chosen at placement, swapped by quarter turns, and
 * checked against each passing beam. As a LightOptic, interact passes a beam travelling along the
 * axis on in the same direction through Outcome.focused. Any other direction gets Outcome.STOP.
 */
package com.melrovex.light;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2465;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_4970;

/**
 * A lens set across its {@link #AXIS}: a beam travelling along the axis passes through refocused,
 * with its full range again; a beam meeting the lens edge-on is stopped by the rim.
 */
public class FocusingLensBlock extends class_2248 implements LightOptic {

    public static final MapCodec<FocusingLensBlock> CODEC = method_54094(FocusingLensBlock::new);
    public static final class_2754<class_2350.class_2351> AXIS = class_2465.field_11459;

    public FocusingLensBlock(class_4970.class_2251 properties) {
        super(properties);
        // A fresh lens lies on field_11052 until placement sets the axis from the placing context.
        method_9590(field_10647.method_11664().method_11657(AXIS, class_2350.class_2351.field_11052));
    }

    @Override
    protected MapCodec<? extends class_2248> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(AXIS);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Only the axis of method_7715 is kept, so two opposite directions give the same lens.
        return method_9564().method_11657(AXIS, context.method_7715().method_10166());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Only these two rotations swap field_11048 and field_11051; every other rotation returns
        // the state unchanged, and so does field_11052 under any rotation.
        if (rotation != class_2470.field_11463 && rotation != class_2470.field_11465) return state;
        class_2350.class_2351 axis = state.method_11654(AXIS);
        if (axis == class_2350.class_2351.field_11048) return state.method_11657(AXIS, class_2350.class_2351.field_11051);
        if (axis == class_2350.class_2351.field_11051) return state.method_11657(AXIS, class_2350.class_2351.field_11048);
        return state;
    }

    @Override
    public Outcome interact(class_1937 level, class_2338 pos, class_2680 state, class_2350 travel, BeamLight light) {
        // For example, a lens on field_11048 lets a beam travelling along that axis through in
        // either direction, while a beam along field_11052 stops; the BeamLight passed in plays no
        // part in this choice.
        if (travel.method_10166() != state.method_11654(AXIS)) return Outcome.STOP;
        return Outcome.focused(travel);
    }
}
