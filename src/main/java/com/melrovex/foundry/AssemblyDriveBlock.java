/*
 * A block whose server-side entity watches one linked bellstone and acts on it once. Every 10
 * ticks, on a phase taken from its position, it checks whether the bellstone is lit. When it is,
 * the entity stops the listed belt cells that are still running, turns air or molten glass in the
 * bridge cells into copper plate, plays two sounds and sets stopped, after which it does nothing.
 * link supplies all positions and clears stopped; all of it is saved as packed longs.
 */
package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2501;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * The assembly line's drive: it keeps the belt running until its bellstone
 * is lit, then stops every belt cell and lays the bridge across the sunken
 * hall. Then it is inert.
 */
public class AssemblyDriveBlock extends class_2237 {
    public static final MapCodec<AssemblyDriveBlock> CODEC = method_54094(AssemblyDriveBlock::new);

    public AssemblyDriveBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        // Returns the model render shape, since a block with an entity otherwise renders
        // invisible.
        return class_2464.field_11458;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Only the server ticks this entity.
        return level.field_9236 ? null
                : method_31618(type, ModBlockEntities.ASSEMBLY_DRIVE,
                (l, p, s, e) -> Entity.serverTick(l, p, s, (Entity) e));
    }

    public static class Entity extends class_2586 {
        /** The drive's bellstone; null = never linked. */
        @Nullable
        class_2338 bell;
        final List<class_2338> belt = new ArrayList<>();
        final List<class_2338> bridge = new ArrayList<>();
        /**
         * Once true, serverTick returns at once and the line is never touched again.
         */
        boolean stopped;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.ASSEMBLY_DRIVE, pos, state);
        }

        /** Links the bellstone, the belt cells and the bridge cells, and sets the line running. */
        public void link(class_2338 bell, List<class_2338> belt, List<class_2338> bridge) {
            this.bell = bell;
            this.belt.clear();
            this.belt.addAll(belt);
            this.bridge.clear();
            this.bridge.addAll(bridge);
            this.stopped = false;
            method_5431();
        }

        static void serverTick(class_1937 level, class_2338 pos, class_2680 state, Entity be) {
            // Drives check on different ticks: a position whose packed long gives 3 under floorMod
            // 10 checks on ticks 3, 13, 23 and so on. floorMod keeps the phase in 0..9 for
            // negative values.
            if (be.stopped || be.bell == null || level.method_8510() % 10 != Math.floorMod(pos.method_10063(), 10)) return;
            class_2680 b = level.method_8320(be.bell);
            // The drive keeps waiting while the bell position holds something other than a
            // bellstone or the bellstone is unlit.
            if (!(b.method_26204() instanceof BellstoneBlock) || !b.method_11654(BellstoneBlock.LIT)) return;

            // stopped is set and saved before the world edits, so the edits happen a single time.
            be.stopped = true;
            be.method_5431();
            for (class_2338 c : be.belt) {
                class_2680 s = level.method_8320(c);
                // Only cells that still hold a running belt are changed; any other block is left
                // alone.
                if (s.method_26204() instanceof AssemblyBeltBlock && s.method_11654(AssemblyBeltBlock.RUNNING))
                    level.method_8652(c, s.method_11657(AssemblyBeltBlock.RUNNING, false), 3);
            }
            for (class_2338 c : be.bridge) {
                class_2680 s = level.method_8320(c);
                // Bridge plates go only into air or molten glass, and other blocks in those cells
                // stay.
                if (s.method_26215() || s.method_27852(ModBlocks.MOLTEN_GLASS))
                    level.method_8652(c, ModBlocks.COPPER_PLATE.method_9564(), 3);
            }
            level.method_8396(null, pos, class_3417.field_15134, class_3419.field_15245, 1.2f, 0.5f);
            level.method_8396(null, pos, class_3417.field_19198, class_3419.field_15245, 1.0f, 0.7f);
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            // bell is written only when linked. Loading reads a missing key as null.
            if (bell != null) tag.method_10544("bell", bell.method_10063());
            // Belt and bridge are stored as arrays of packed positions.
            tag.method_10566("belt", new class_2501(belt.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10566("bridge", new class_2501(bridge.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10556("stopped", stopped);
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            bell = tag.method_10545("bell") ? class_2338.method_10092(tag.method_10537("bell")) : null;
            belt.clear();
            // A missing array reads as empty, and the list stays empty.
            for (long l : tag.method_10565("belt")) belt.add(class_2338.method_10092(l));
            bridge.clear();
            for (long l : tag.method_10565("bridge")) bridge.add(class_2338.method_10092(l));
            stopped = tag.method_10577("stopped");
        }
    }
}
