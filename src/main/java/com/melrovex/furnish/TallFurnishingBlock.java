/*
 * Extends FurnishingBlock to two stacked states told apart by HALF, with a second shape map for
 * the upper half beside the superclass's lower map. Placement first needs room above inside the
 * height limit and a replaceable square there, then takes the facing from the superclass. The
 * after-placement hook writes the upper half above with the same facing. Neighbour updates drop a
 * half whose partner above or below is no longer the opposite half, and the creative-break hook
 * clears the lower half first.
 */
package com.melrovex.furnish;

import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2756;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/**
 * A furnishing two blocks tall (a tank, a banner). Placing it sets the upper half above; breaking
 * either half takes the other with it. Each half has its own shape.
 */
public class TallFurnishingBlock extends FurnishingBlock {
    /**
     * The codec builds both halves with empty shapes and no effect.
     */
    public static final MapCodec<TallFurnishingBlock> CODEC = method_54094(
            p -> new TallFurnishingBlock(p, class_259.method_1077(), class_259.method_1077(), Effect.NONE));

    public static final class_2754<class_2756> HALF = class_2754.method_11850("half", class_2756.class);

    /**
     * Filled in the constructor for the four horizontal facings, just like the superclass's
     * lower-half map.
     */
    private final Map<class_2350, class_265> upperShapes = new EnumMap<>(class_2350.class);

    public TallFurnishingBlock(class_4970.class_2251 properties, class_265 lower, class_265 upper, Effect effect) {
        // The lower shape goes to the superclass; there is no lore, and the piece is never
        // hanging.
        super(properties, lower, effect, null, 0, false);
        for (class_2350 d : new class_2350[]{class_2350.field_11043, class_2350.field_11035,
                class_2350.field_11034, class_2350.field_11039}) {
            upperShapes.put(d, turn(upper, d));
        }
        // The default is the lower half, so states from placement and the codec start at the lower
        // half.
        method_9590(method_9564().method_11657(HALF, class_2756.field_12607));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        super.method_9515(builder);
        builder.method_11667(HALF);
    }

    @Override
    protected class_265 shapeOf(class_2680 state) {
        // The upper half reads its own map, and the lower half falls through to the superclass
        // map.
        return state.method_11654(HALF) == class_2756.field_12609
                ? upperShapes.get(state.method_11654(field_11177)) : super.shapeOf(state);
    }

    @Nullable
    @Override
    public class_2680 method_9605(class_1750 context) {
        class_2338 pos = context.method_8037();
        class_1937 level = context.method_8045();
        // Fails when the height is at least method_31600() minus one, or when the square above
        // can't be replaced in this context.
        if (pos.method_10264() >= level.method_31600() - 1
                || !level.method_8320(pos.method_10084()).method_26166(context)) return null;
        // Because hanging is false here, the superclass's support check always passes; its state
        // carries the facing turned toward the player.
        class_2680 state = super.method_9605(context);
        return state == null ? null : state.method_11657(HALF, class_2756.field_12607);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer,
                            class_1799 stack) {
        // The upper half copies the placed state with only HALF changed, so both halves share the
        // facing.
        level.method_8652(pos.method_10084(), state.method_11657(HALF, class_2756.field_12609), 3);
    }

    /** A half whose partner is gone goes too. */
    @Override
    protected class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighbour,
                                     class_1936 level, class_2338 pos, class_2338 neighbourPos) {
        boolean lower = state.method_11654(HALF) == class_2756.field_12607;
        // The lower half watches upward and the upper half watches downward. If the upper half is
        // broken, the lower half sees air above it and becomes air too.
        if (direction == (lower ? class_2350.field_11036 : class_2350.field_11033)
                && !(neighbour.method_27852(this) && neighbour.method_11654(HALF) != state.method_11654(HALF))) {
            return class_2246.field_10124.method_9564();
        }
        return super.method_9559(state, direction, neighbour, level, pos, neighbourPos);
    }

    /** Breaking the upper half in creative takes the lower without a drop. */
    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // Runs only on the server, for a creative player breaking the upper half.
        if (!level.field_9236 && player.method_31549().field_7477 && state.method_11654(HALF) == class_2756.field_12609) {
            class_2338 below = pos.method_10074();
            // The lower half is removed only if the square below still holds this block.
            if (level.method_8320(below).method_27852(this)) level.method_8652(below, class_2246.field_10124.method_9564(), 35);
        }
        return super.method_9576(level, pos, state, player);
    }
}
