/*
 * Runs a one-shot watch on the server: the block makes an Entity, link gives it a bellstone
 * position plus bridge and curtain cells, and a ticker registered only on the server calls
 * serverTick. Once the linked bellstone reads LIT, the entity flags itself out, clears curtain
 * cells that hold molten glass or glass, turns molten glass on the bridge cells to copper plate
 * and plays three sounds. The bell, both cell lists and the out flag are saved and loaded with the
 * entity, so a fired bridge stays inert after a reload and an unlinked one never fires.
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
import net.minecraft.class_2246;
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

public class PourBridgeBlock extends class_2237 {
    public static final MapCodec<PourBridgeBlock> CODEC = method_54094(PourBridgeBlock::new);

    public PourBridgeBlock(class_4970.class_2251 properties) {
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

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Client levels get no ticker, so the check and the block changes run only on the server;
        // the cast to Entity relies on the ticker being tied to the POUR_BRIDGE type.
        return level.field_9236 ? null
                : method_31618(type, ModBlockEntities.POUR_BRIDGE,
                (l, p, s, e) -> Entity.serverTick(l, p, s, (Entity) e));
    }

    /**
     * Owns one pour's bridge: watches its bellstone and, once it's lit, clears
     * the curtain, sets the bridge's molten glass back to copper plate and plays
     * the strike. Then it's inert.
     */
    public static class Entity extends class_2586 {
        /** The pour's bellstone; null = never linked. */
        class_2338 bell;
        /** Bridge cells; molten glass among them becomes copper plate. */
        final List<class_2338> bridge = new ArrayList<>();
        /** Curtain cells; molten glass or glass among them is cleared. */
        final List<class_2338> curtain = new ArrayList<>();
        /**
         * True once the bridge has fired; serverTick then returns at once, and only link sets it
         * back to false.
         */
        boolean out;

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.POUR_BRIDGE, pos, state);
        }

        /** Links the bellstone and cells and rearms the bridge. */
        public void link(class_2338 bell, List<class_2338> bridge, List<class_2338> curtain) {
            this.bell = bell;
            // Each list is cleared and refilled, so the entity keeps its own copy and a relink
            // replaces the old cells instead of adding to them.
            this.bridge.clear();
            this.bridge.addAll(bridge);
            this.curtain.clear();
            this.curtain.addAll(curtain);
            this.out = false;
            // Marking the entity changed gets the new link and the cleared out flag saved.
            method_5431();
        }

        static void serverTick(class_1937 level, class_2338 pos, class_2680 state, Entity be) {
            // Checked every tenth tick, staggered by position.
            if (be.out || be.bell == null || level.method_8510() % 10 != Math.floorMod(pos.method_10063(), 10)) return;
            class_2680 b = level.method_8320(be.bell);
            // A bell cell that no longer holds a bellstone, or one that is unlit, leaves the
            // bridge armed for the next check.
            if (!(b.method_26204() instanceof BellstoneBlock) || !b.method_11654(BellstoneBlock.LIT)) return;

            // out is set before any cell changes, so the edits run at most once per link.
            be.out = true;
            be.method_5431();
            // The curtain gives way…
            for (class_2338 c : be.curtain)
                if (level.method_8320(c).method_27852(ModBlocks.MOLTEN_GLASS) || level.method_8320(c).method_27852(class_2246.field_10033))
                    level.method_8652(c, class_2246.field_10124.method_9564(), 3);
            // …and the molten bridge cells set back to plate
            for (class_2338 c : be.bridge)
                if (level.method_8320(c).method_27852(ModBlocks.MOLTEN_GLASS))
                    level.method_8652(c, ModBlocks.COPPER_PLATE.method_9564(), 3);
            level.method_8396(null, pos, class_3417.field_15134, class_3419.field_15245, 1.2f, 0.6f);
            level.method_8396(null, pos, class_3417.field_19198, class_3419.field_15245, 1.0f, 0.8f);
            level.method_8396(null, pos, class_3417.field_24063, class_3419.field_15245, 1.0f, 0.7f);
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            // No bell key is written while unlinked; loading reads a missing key back as null.
            if (bell != null) tag.method_10544("bell", bell.method_10063());
            // Cells are stored as packed longs in list order, and loading unpacks them back in
            // that order.
            tag.method_10566("bridge", new class_2501(bridge.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10566("curtain", new class_2501(curtain.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10556("out", out);
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            bell = tag.method_10545("bell") ? class_2338.method_10092(tag.method_10537("bell")) : null;
            bridge.clear();
            for (long l : tag.method_10565("bridge")) bridge.add(class_2338.method_10092(l));
            curtain.clear();
            for (long l : tag.method_10565("curtain")) curtain.add(class_2338.method_10092(l));
            out = tag.method_10577("out");
        }
    }
}
