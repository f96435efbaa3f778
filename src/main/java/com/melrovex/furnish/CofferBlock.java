/*
 * Places a facing box whose item slots live in a CofferBlockEntity created for each placed coffer.
 * Using the box on the server opens that entity's menu. Replacing it with a different block
 * scatters the entity's contents before the default removal runs.
 */
package com.melrovex.furnish;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2753;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

/** A coffer: a chest-like box of 27 slots, filled from a loot table when first opened. */
public class CofferBlock extends class_2237 {
    public static final MapCodec<CofferBlock> CODEC = method_54094(CofferBlock::new);
    public static final class_2753 FACING = class_2383.field_11177;

    private static final class_265 SHAPE = class_2248.method_9541(1, 0, 1, 15, 14, 15);

    public CofferBlock(class_4970.class_2251 properties) {
        super(properties);
        // FACING is the only property registered in method_9515, so the default state holds just
        // the north facing.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<CofferBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Uses the opposite of the player's facing, so the front turns toward the player; a player
        // looking north places a box facing south.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // On the client it returns at once and opens nothing; the menu is opened only from the
        // server side.
        if (level.field_9236) return class_1269.field_5812;
        // If no CofferBlockEntity is found at this position, nothing opens but the same result is
        // still returned.
        if (level.method_8321(pos) instanceof CofferBlockEntity coffer) player.method_17355(coffer);
        return class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Contents are scattered only when the block itself changes, so a state change such as a
        // new facing keeps the items. This runs before super so that the entity is still there to
        // be read.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof CofferBlockEntity coffer) {
            class_1264.method_5451(level, pos, coffer);
        }
        super.method_9536(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every placed coffer gets its own entity, and that entity owns the 27 slots.
        return new CofferBlockEntity(pos, state);
    }
}
