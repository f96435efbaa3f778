/*
 * A horizontal-facing block whose block entity stores one orrery position and a ring index. A
 * server-side use plays a click and, if an orrery entity stands at the stored position, asks it to
 * turn that ring one phase. The orrery decides whether the turn counts. Links are set through
 * link() and survive saves through the entity's NBT.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * An orrery lever on a shrine ledge: each pull turns its ring of the orrery
 * one phase further round.
 */
public class OrreryLeverBlock extends class_2383 implements class_2343 {

    public static final MapCodec<OrreryLeverBlock> CODEC = method_54094(OrreryLeverBlock::new);

    public OrreryLeverBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends class_2383> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The lever faces opposite the placer's horizontal facing, so it points back toward them.
        return method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_11177, rotation.method_10503(state.method_11654(field_11177)));
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos,
                                      class_1657 player, class_3965 hit) {
        // The client returns success at once; the turn happens only on the server, which is where
        // the level is cast to the server level below.
        if (level.field_9236) return class_1269.field_5812;
        // An unlinked lever, one whose orrery is null, passes without making a sound.
        if (!(level.method_8321(pos) instanceof Entity lever) || lever.orrery == null) return class_1269.field_5811;
        // The click plays before the orrery lookup, so a lever linked to a position with no orrery
        // entity still clicks but turns nothing.
        level.method_8396(null, pos, class_3417.field_14962, class_3419.field_15245, 0.8f, 1.1f);
        if (level.method_8321(lever.orrery) instanceof OrreryBlock.Entity orrery)
            orrery.turn((class_3218) level, lever.index);
        return class_1269.field_21466;
    }

    /** The orrery this lever drives, and which of its rings. */
    public static class Entity extends class_2586 {
        @Nullable
        class_2338 orrery;
        /**
         * Picks which entry of the orrery's rings array this lever drives; it defaults to 0.
         */
        int index;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.ORRERY_LEVER, pos, state);
        }

        public void link(class_2338 orrery, int index) {
            this.orrery = orrery;
            this.index = index;
            method_5431();
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            // The key is left out while the lever is unlinked, and reading it back maps the
            // missing key to null.
            if (orrery != null) tag.method_10544("orrery", orrery.method_10063());
            tag.method_10569("index", index);
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            orrery = tag.method_10545("orrery") ? class_2338.method_10092(tag.method_10537("orrery")) : null;
            // A missing index reads as 0, the first ring.
            index = tag.method_10550("index");
        }
    }
}
