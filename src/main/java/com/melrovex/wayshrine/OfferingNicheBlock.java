/*
 * Acts as a shrine's offering niche: a container block that faces its placer and carries a sealed
 * flag. While sealed, a click only shows a message and the block hands its entity a server ticker,
 * which watches for a ringing bellstone. Once the flag clears, the same click opens the stored
 * inventory instead, and no ticker is given. Breaking the niche, but not changing its state,
 * spills the inventory before the block entity goes.
 */
package com.melrovex.wayshrine;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * A wayshrine's offering niche. It is {@link #SEALED} until the shrine's bellstone rings beside it;
 * opening it solves the shrine, and from then on it is a container of the offerings left there.
 */
public class OfferingNicheBlock extends class_2237 {

    /**
     * Builds the block from its settings alone; the codec carries no other fields.
     */
    public static final MapCodec<OfferingNicheBlock> CODEC = method_54094(OfferingNicheBlock::new);
    /**
     * Horizontal facing only: north, south, east or west.
     */
    public static final class_2753 FACING = class_2741.field_12481;
    /**
     * True while the niche is closed. The block entity clears it once, on solving.
     */
    public static final class_2746 SEALED = class_2746.method_11825("sealed");

    public OfferingNicheBlock(class_4970.class_2251 properties) {
        super(properties);
        // Default state is north-facing and sealed, so a newly placed niche starts closed.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043).method_11657(SEALED, true));
    }

    @Override
    protected MapCodec<OfferingNicheBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Both properties must be registered here, or setting them in the default state fails.
        builder.method_11667(FACING, SEALED);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Uses the opposite of the placer's horizontal facing, so the front of the niche looks
        // back at the placer.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Rotates the facing with structure rotation so shrines rotated during generation keep
        // their niches aligned.
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // The base class this block extends renders nothing by default, so the model render type
        // is needed for the block to be drawn.
        return class_2464.field_11458;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // The client always reports success; what happens is decided on the server.
        if (level.field_9236) return class_1269.field_5812;
        if (state.method_11654(SEALED)) {
            // The true flag shows the message on the action bar rather than in chat.
            player.method_7353(class_2561.method_43471("message.melrovex.offering_niche.sealed"), true);
            return class_1269.field_21466;
        }
        // Opens the menu only if a niche block entity is really present; otherwise the click is
        // still consumed with nothing opened.
        if (level.method_8321(pos) instanceof OfferingNicheBlockEntity niche) player.method_17355(niche);
        return class_1269.field_21466;
    }

    /** Breaking the niche spills what is left in it. */
    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // Skips the spill when only the state changes. Unsealing swaps the state of the same
        // block, and spilling then would empty a freshly solved niche onto the floor.
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof OfferingNicheBlockEntity niche) {
            // Scatters every stack left in the niche as item entities at the block.
            class_1264.method_5451(level, pos, niche);
        }
        // Super runs after the spill, because it removes the block entity whose items are being
        // dropped.
        super.method_9536(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every niche has its own inventory entity.
        return new OfferingNicheBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // No ticker on the client or once unsealed, so an opened niche costs nothing per tick.
        if (level.field_9236 || !state.method_11654(SEALED)) return null;
        // Returns the ticker only if the requested type is the niche's entity type.
        return method_31618(type, ModBlockEntities.OFFERING_NICHE, OfferingNicheBlockEntity::serverTick);
    }
}
