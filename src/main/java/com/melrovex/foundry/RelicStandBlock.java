/*
 * Keeps at most one item on a stand whose Entity is set up by link (starting stack and seal cells)
 * and accept (the one item it will take). Using the accepted item on an empty stand moves one of
 * it from the hand onto the stand, saves, pushes a block update so clients see it, plays a sound
 * and, on a server level, calls MirrorMimic.offered. The other use handler, on a stand that holds
 * something, gives the stack back to the player and turns every air cell of the seal into molten
 * glass. The held stack, seal and accepted item are saved, but only the held stack goes into the
 * client update tag.
 */
package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2501;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_7225;
import net.minecraft.class_7923;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

/**
 * A stand that holds one relic. Offering the item it accepts places the relic
 * and tells the mirror mimic; taking the relic off hands it back and seals the
 * shaft's mouth with molten glass again.
 */
public class RelicStandBlock extends class_2237 {
    public static final MapCodec<RelicStandBlock> CODEC = method_54094(RelicStandBlock::new);
    /**
     * An outline box from 2 to 14 across x and z and 0 to 12 in height, in sixteenths of a block,
     * so the stand is narrower than a full block and three quarters tall.
     */
    private static final class_265 SHAPE = class_2248.method_9541(2, 0, 2, 14, 12, 14);

    public RelicStandBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level,
            class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Passes unless a stand entity is here, it holds nothing, it has an accepted item and the
        // offered stack is that item; a stand whose accepts is null never takes anything.
        if (!(level.method_8321(pos) instanceof Entity stand)
                || !stand.held.method_7960() || stand.accepts == null || !stack.method_31574(stand.accepts))
            return class_9062.field_47731;
        // The client reports success without changing anything; the move happens only on the
        // server below.
        if (level.field_9236) return class_9062.field_47728;

        // A one-item copy goes on the stand and the hand stack loses one, so offering from a stack
        // of 5 leaves 4 in hand and 1 on the stand.
        stand.held = stack.method_46651(1);
        stack.method_7934(1);
        stand.method_5431();
        level.method_8413(pos, state, state, 3); // sync the held relic to clients
        level.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 1.5f, 1.2f);

        // MirrorMimic is told only on a server level, and gets the stand's position.
        if (level instanceof class_3218 sl) MirrorMimic.offered(sl, pos);
        return class_9062.field_47729;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
            class_1657 player, class_3965 hit) {
        if (!(level.method_8321(pos) instanceof Entity stand) || stand.held.method_7960())
            return class_1269.field_5811;
        if (level.field_9236) return class_1269.field_5812;

        // Hand the relic back, then refill any open cells of the seal.
        class_1799 relic = stand.held.method_7972();
        // The stand is emptied and synced before the copy reaches the player, so the relic can't
        // be taken from it a second time.
        stand.held = class_1799.field_8037;
        stand.method_5431();
        level.method_8413(pos, state, state, 3);
        // If the inventory can't take the relic, the player drops it instead, so it is never lost.
        if (!player.method_31548().method_7394(relic)) player.method_7328(relic, false);
        level.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 1.5f, 0.8f);
        level.method_8396(null, pos, class_3417.field_19344, class_3419.field_15245, 1.0f, 1.2f);

        boolean shut = false;
        // Only air cells are refilled; a seal cell holding any other block is left as it is.
        for (class_2338 b : stand.seal)
            if (level.method_8320(b).method_26215()) {
                level.method_8652(b, ModBlocks.MOLTEN_GLASS.method_9564(), 3);
                shut = true;
            }
        // The sealing sound plays once, at the first seal cell, and only if at least one cell was
        // actually refilled.
        if (shut && !stand.seal.isEmpty())
            level.method_8396(null, stand.seal.get(0), class_3417.field_14576,
                    class_3419.field_15245, 2.0f, 0.5f);
        return class_1269.field_21466;
    }

    public static class Entity extends class_2586 {
        /** The relic on the stand; empty when nothing is held. */
        public class_1799 held = class_1799.field_8037;
        /** The shaft's mouth cells, refilled with molten glass when the relic is taken. */
        final List<class_2338> seal = new ArrayList<>();
        /** The only item this stand takes; null = it takes nothing. */
        @Nullable
        class_1792 accepts;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.RELIC_STAND, pos, state);
        }

        /**
         * Stores a copy of the given stack, so later changes to the caller's stack don't reach the
         * stand; accepts is left unchanged.
         */
        public void link(class_1799 held, List<class_2338> seal) {
            this.held = held.method_7972();
            this.seal.clear();
            this.seal.addAll(seal);
            method_5431();
        }

        public void accept(class_1792 relic) {
            this.accepts = relic;
            method_5431();
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            if (!held.method_7960()) tag.method_10566("held", held.method_57358(registries));
            tag.method_10566("seal", new class_2501(seal.stream().mapToLong(class_2338::method_10063).toArray()));
            if (accepts != null)
                tag.method_10582("accepts", class_7923.field_41178.method_10221(accepts).toString());
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            // A missing held entry, or one that fails to parse, leaves the stand empty.
            held = tag.method_10573("held", 10)
                    ? class_1799.method_57360(registries, tag.method_10562("held")).orElse(class_1799.field_8037)
                    : class_1799.field_8037;
            seal.clear();
            for (long l : tag.method_10565("seal")) seal.add(class_2338.method_10092(l));
            accepts = tag.method_10545("accepts")
                    ? class_7923.field_41178.method_10223(class_2960.method_60654(tag.method_10558("accepts")))
                    : null;
        }

        // So the client knows which relic the stand holds.
        @Override
        public class_2487 method_16887(class_7225.class_7874 registries) {
            // Only held is sent to clients; seal and accepts stay on the server.
            class_2487 tag = new class_2487();
            if (!held.method_7960()) tag.method_10566("held", held.method_57358(registries));
            return tag;
        }

        @Nullable
        @Override
        public class_2596<class_2602> method_38235() {
            return class_2622.method_38585(this);
        }
    }
}
