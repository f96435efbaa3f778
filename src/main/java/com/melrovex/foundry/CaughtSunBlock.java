/*
 * Defines the anchor block of a caught sun, with a boolean SMALL state that selects the smaller
 * body. It creates a CaughtSunBlockEntity at its position and ticks that entity through
 * CaughtSunBlockEntity.serverTick, but only on the server.
 */
package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2746;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

/**
 * A caught sun's anchor, drawn by its renderer. Its block entity fills the
 * sun's body with part blocks and follows what the sun is linked to.
 */
public class CaughtSunBlock extends class_2237 {
    public static final MapCodec<CaughtSunBlock> CODEC = method_54094(CaughtSunBlock::new);
    /** The small sun over the dawnlens stand. */
    public static final class_2746 SMALL = class_2746.method_11825("small");

    public CaughtSunBlock(class_4970.class_2251 properties) {
        super(properties);
        // SMALL starts false, so an anchor placed without setting it gets the large body radius.
        method_9590(field_10647.method_11664().method_11657(SMALL, false));
    }

    @Override
    protected MapCodec<CaughtSunBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Registering SMALL here lets both the default state above and the block entity's small()
        // read it.
        builder.method_11667(SMALL);
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // An empty outline shape leaves the anchor with nothing to highlight.
        return class_259.method_1073();
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CaughtSunBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Clients get no ticker. On the server a ticker is returned only when the requested type
        // is CAUGHT_SUN. Filling the body and changing mode therefore run server-side, and clients
        // learn of them through block updates.
        return level.field_9236 ? null
                : method_31618(type, ModBlockEntities.CAUGHT_SUN, CaughtSunBlockEntity::serverTick);
    }
}
