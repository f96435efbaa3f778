/*
 * A horizontal-facing block whose block entity keeps a list of linked iris positions and an open
 * flag. A server-side use flips the flag and writes it into the OPEN property of each linked
 * position that still holds a moon iris. It then plays a click whose pitch tells opening from
 * shutting. Links come only from link(), and both the list and the flag are saved in the entity's
 * NBT.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;
import com.melrovex.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.class_2501;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * A moon wheel: turning it opens its linked moon irises, or shuts them again,
 * raising or sinking the tide stones under them.
 */
public class MoonWheelBlock extends class_2383 implements class_2343 {

    public static final MapCodec<MoonWheelBlock> CODEC = method_54094(MoonWheelBlock::new);

    public MoonWheelBlock(class_4970.class_2251 properties) {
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
        // The wheel faces opposite the placing player's horizontal facing, so its front looks back
        // at whoever placed it.
        return method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        // Turns the facing along with a rotation, such as when a structure containing the wheel is
        // rotated.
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
        // The client returns success at once; all changes happen on the server.
        if (level.field_9236) return class_1269.field_5812;
        // Without its block entity the wheel passes and does nothing.
        if (!(level.method_8321(pos) instanceof Entity wheel)) return class_1269.field_5811;
        wheel.turn(level);
        // Reads open after turn(), so pitch 0.8 means the irises have just opened and 0.6 means
        // they have just shut.
        level.method_8396(null, pos, class_3417.field_14962, class_3419.field_15245, 0.9f, wheel.open ? 0.8f : 0.6f);
        return class_1269.field_21466;
    }

    /** The wheel's irises and whether it holds them open. */
    public static class Entity extends class_2586 {
        private final List<class_2338> irises = new ArrayList<>();
        /**
         * Package-private so the block can read it directly; open() exposes it publicly.
         */
        boolean open;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.MOON_WHEEL, pos, state);
        }

        public void link(List<class_2338> irises) {
            // Replaces the list rather than appending to it, so relinking drops the old irises.
            this.irises.clear();
            this.irises.addAll(irises);
            method_5431();
        }

        public boolean open() { return open; }

        /** Opens the linked irises if they are shut, or shuts them. */
        void turn(class_1937 level) {
            // The flag flips first, and every iris is then set to the new value rather than
            // toggled, so all of them stay in step with the wheel.
            open = !open;
            for (class_2338 i : irises) {
                class_2680 s = level.method_8320(i);
                // A position that no longer holds a moon iris is skipped, but it stays in the
                // list.
                if (s.method_26204() instanceof MoonIrisBlock) level.method_8652(i, s.method_11657(MoonIrisBlock.OPEN, open), 3);
            }
            method_5431();
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            tag.method_10556("open", open);
            // Each position is packed into a long and restored with fromLong in the read method,
            // keeping list order.
            tag.method_10566("irises", new class_2501(irises.stream().mapToLong(class_2338::method_10063).toArray()));
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            // A missing key reads as false and an empty array, so a bare tag gives a shut wheel
            // with no irises.
            open = tag.method_10577("open");
            irises.clear();
            for (long l : tag.method_10565("irises")) irises.add(class_2338.method_10092(l));
        }
    }
}
