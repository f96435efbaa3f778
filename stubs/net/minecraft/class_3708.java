// Stand-in for Minecraft's class_3708 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.MapCodec;

import org.jetbrains.annotations.Nullable;

/**
 * A barrel: faces any way, open or shut. It holds a container block entity of 27 slots (which may hold a
 * loot table until first read or opened); using it opens the container, and its contents drop when it goes.
 */
public class class_3708 extends class_2248 implements class_2343 {
    public static final MapCodec<class_3708> CODEC = method_54094(class_3708::new);
    public static final class_2753 field_16320 = class_2741.field_12525;
    public static final class_2746 OPEN = class_2741.OPEN;

    public class_3708(class_4970.class_2251 properties) {
        super(properties);
        method_9590(method_9564().method_11657(field_16320, class_2350.field_11043).method_11657(OPEN, false));
    }

    @Override
    protected MapCodec<? extends class_3708> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_16320, OPEN);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(field_16320, context.method_7715().method_10153());
    }

    @Override
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(field_16320, rotation.method_10503(state.method_11654(field_16320)));
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
            class_3965 hit) {
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        // Unlike Minecraft's barrel, which on opening also awards the open-barrel statistic and
        // angers nearby piglins, this stub only opens the container menu.
        if (level.method_8321(pos) instanceof BarrelEntity barrel) {
            player.method_17355(barrel);
        }
        return class_1269.field_21466;
    }

    @Override
    protected void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        if (!state.method_27852(newState.method_26204()) && level.method_8321(pos) instanceof BarrelEntity barrel) {
            class_1264.method_5451(level, pos, barrel);
        }
        super.method_9536(state, level, pos, newState, moved);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BarrelEntity(pos, state);
    }

    /** The barrel's block entity type, minecraft:barrel, registered when the first barrel entity is made. */
    private static final class Type {
        /**
         * Minecraft registers minecraft:barrel at bootstrap together with the other block entity
         * types, not lazily on first use as this holder does.
         */
        static final class_2591<BarrelEntity> BARREL = class_2378.method_10230(class_7923.field_41181,
                class_2960.method_60656("barrel"),
                class_2591.class_2592.method_20528(BarrelEntity::new, class_2246.field_16328).method_11034(null));
    }

    /** The barrel's 27 slots, saved with the block (or only its loot table while it still holds one). */
    public static final class BarrelEntity extends class_2621 {
        private static final int SIZE = 27;

        private class_2371<class_1799> items = class_2371.method_10213(SIZE, class_1799.field_8037);

        /**
         * Unlike Minecraft's barrel entity, this one keeps no count of open viewers, so nothing
         * here sets OPEN or plays the open and close sounds.
         */
        public BarrelEntity(class_2338 pos, class_2680 state) {
            super(Type.BARREL, pos, state);
        }

        @Override
        protected class_2371<class_1799> method_11282() {
            return items;
        }

        @Override
        protected void method_11281(class_2371<class_1799> items) {
            this.items = items;
        }

        @Override
        public int method_5439() {
            return SIZE;
        }

        @Override
        protected class_2561 method_17823() {
            return class_2561.method_43471("container.barrel");
        }

        @Override
        protected class_1703 method_5465(int containerId, class_1661 inventory) {
            return class_1707.method_19245(containerId, inventory, this);
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            if (!method_54872(tag)) {
                class_1262.method_5426(tag, items, registries);
            }
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            items = class_2371.method_10213(method_5439(), class_1799.field_8037);
            if (!method_54871(tag)) {
                class_1262.method_5429(tag, items, registries);
            }
        }
    }
}
