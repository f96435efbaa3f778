/*
 * Runs the furnace heart puzzle from a server-ticked block entity, whose positions all come from
 * link. On its first due tick with every high mirror loaded, it turns each mirror askew and
 * darkens the feed bells. Later ticks watch the turn bells and turn the mirror at the same index
 * on each rising edge. The puzzle solves once every feed bell is lit at the same check. Solving
 * happens once: it sets molten top blocks to copper plate, plays the core's breath and wakes the
 * linked wells. All lists, flags and last-seen bell states are saved, so a reload resumes
 * mid-puzzle.
 */
package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;
import com.melrovex.lift.LitanyWellBlock;
import com.melrovex.light.BellstoneBlock;
import com.melrovex.light.MirrorBlock;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2501;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * The furnace heart under the furnace hall. The light from the fonts above
 * reaches the four feed bells only through the four high mirrors, which the
 * heart knocks askew when it wakes; ringing a turn bell turns its mirror a
 * quarter round. Once all four feeds ring together the heart is solved: the
 * molten top sets to plate, the core breathes out and the wells to the
 * terrace wake.
 */
public class FurnaceHeartBlock extends class_2237 {
    public static final MapCodec<FurnaceHeartBlock> CODEC = method_54094(FurnaceHeartBlock::new);

    public FurnaceHeartBlock(class_4970.class_2251 properties) {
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
        // Clients get no ticker. The server's ticker is returned only for FURNACE_HEART, and its
        // lambda casts the entity to Entity.
        return level.field_9236 ? null
                : method_31618(type, ModBlockEntities.FURNACE_HEART,
                (l, p, s, e) -> Entity.serverTick(l, p, s, (Entity) e));
    }

    public static class Entity extends class_2586 {
        /** Quarter turns each high mirror is knocked askew by on waking (four is none). */
        static final int[] ASKEW = {1, 2, 3, 1};

        /**
         * The lists pair by index: turnBells[i] turns mirrors[i], and mirror i is knocked askew by
         * ASKEW[i % 4], so a fifth mirror gets one quarter turn again. A turn bell with no mirror
         * at its index turns nothing.
         */
        final List<class_2338> feeds = new ArrayList<>();
        final List<class_2338> mirrors = new ArrayList<>();
        final List<class_2338> turnBells = new ArrayList<>();
        final List<class_2338> top = new ArrayList<>();
        final List<class_2338> wells = new ArrayList<>();
        @Nullable
        class_2338 core, coreOut;
        /** Whether the mirrors have been knocked askew yet. */
        boolean armed;
        boolean solved;
        /** Last seen lit state of each turn bell, for their rising edges. */
        boolean[] wasLit = new boolean[0];

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.FURNACE_HEART, pos, state);
        }

        public void link(List<class_2338> feeds, List<class_2338> mirrors, List<class_2338> turnBells,
                         List<class_2338> top, List<class_2338> wells, class_2338 core, class_2338 coreOut) {
            this.feeds.clear();
            this.feeds.addAll(feeds);
            this.mirrors.clear();
            this.mirrors.addAll(mirrors);
            this.turnBells.clear();
            this.turnBells.addAll(turnBells);
            this.top.clear();
            this.top.addAll(top);
            this.wells.clear();
            this.wells.addAll(wells);
            this.core = core;
            this.coreOut = coreOut;
            // Relinking resizes wasLit to the new bell count and clears both flags. The heart
            // therefore knocks the mirrors askew again on its next due tick.
            this.wasLit = new boolean[turnBells.size()];
            this.armed = false;
            this.solved = false;
            method_5431();
        }

        public boolean solved() {
            return solved;
        }

        private static boolean lit(class_1937 level, class_2338 bell) {
            class_2680 s = level.method_8320(bell);
            // A position that no longer holds a bellstone counts as unlit, so a missing feed bell
            // holds off solving.
            return s.method_26204() instanceof BellstoneBlock && s.method_11654(BellstoneBlock.LIT);
        }

        /** Turns a high mirror a quarter round, if it is still a mirror. */
        private static void turn(class_1937 level, class_2338 at, int times) {
            class_2680 s = level.method_8320(at);
            if (!(s.method_26204() instanceof MirrorBlock)) return;
            var f = s.method_11654(MirrorBlock.MIRROR);
            for (int i = 0; i < times; i++) f = f.turned();
            level.method_8652(at, s.method_11657(MirrorBlock.MIRROR, f), 3);
        }

        static void serverTick(class_1937 level, class_2338 pos, class_2680 state, Entity be) {
            // The heart acts every fifth game tick, offset by its packed position: if the packed
            // value is 12, it acts when time % 5 is 2. floorMod keeps negative packed values
            // within 0..4. An unlinked heart (no feeds) or a solved one returns at once.
            if (be.solved || be.feeds.isEmpty() || level.method_8510() % 5 != Math.floorMod(pos.method_10063(), 5)) return;
            if (!be.armed) {
                // Arming is all-or-nothing: if any mirror is unloaded, the tick ends and arming is
                // retried five ticks later.
                for (class_2338 m : be.mirrors) if (!level.method_8477(m)) return;
                for (int i = 0; i < be.mirrors.size(); i++) turn(level, be.mirrors.get(i), ASKEW[i % ASKEW.length]);
                // The light no longer reaches the feeds: they go dark, for the player to light again.
                for (class_2338 f : be.feeds) if (lit(level, f)) level.method_8652(f, level.method_8320(f).method_11657(BellstoneBlock.LIT, false), 3);
                be.armed = true;
                be.method_5431();
                // Returning here means bell watching only starts on the next due tick.
                return;
            }
            // A turn bell as it starts to ring turns its mirror.
            if (be.wasLit.length != be.turnBells.size()) be.wasLit = new boolean[be.turnBells.size()];
            for (int i = 0; i < be.turnBells.size(); i++) {
                boolean now = lit(level, be.turnBells.get(i));
                // Only the change from unlit to lit turns a mirror, so a bell that stays lit turns
                // it once. The size check keeps extra bells from reading past the mirror list.
                if (now && !be.wasLit[i] && i < be.mirrors.size()) {
                    class_2338 m = be.mirrors.get(i);
                    turn(level, m, 1);
                    level.method_8396(null, m, class_3417.field_14962, class_3419.field_15245, 0.8f, 1.2f);
                }
                // Changes to wasLit are marked dirty, so after a reload an edge already handled
                // does not turn its mirror again.
                if (now != be.wasLit[i]) {
                    be.wasLit[i] = now;
                    be.method_5431();
                }
            }
            // One dark feed ends the check until the next due tick.
            for (class_2338 f : be.feeds) if (!lit(level, f)) return;
            be.solve((class_3218) level);
        }

        private void solve(class_3218 level) {
            // solved is set first, so every later tick returns at once.
            solved = true;
            method_5431();
            // The molten top sets…
            for (class_2338 c : top)
                if (level.method_8320(c).method_27852(ModBlocks.MOLTEN_GLASS))
                    level.method_8652(c, ModBlocks.COPPER_PLATE.method_9564(), 3);
            // …the core breathes out through its mouth…
            if (core != null && coreOut != null) {
                double dx = coreOut.method_10263() - core.method_10263(), dz = coreOut.method_10260() - core.method_10260();
                // Five puffs are spaced along the line from core to mouth at t = 0, 0.25, 0.5,
                // 0.75 and 1. With coreOut four blocks east of core, they fall at x offsets 0, 1,
                // 2, 3 and 4, each centred in its block.
                for (int k = 0; k <= 4; k++) {
                    double t = k / 4.0;
                    level.method_14199(class_2398.field_11240, core.method_10263() + 0.5 + dx * t, core.method_10264() + 0.6,
                            core.method_10260() + 0.5 + dz * t, 6, 0.2, 0.2, 0.2, 0.02);
                }
                level.method_8396(null, coreOut, class_3417.field_15134, class_3419.field_15245, 1.5f, 0.6f);
            }
            // …and the wells to the terrace wake.
            for (class_2338 w : wells) {
                LitanyWellBlock.setAwake(level, w, true);
                // After setting the well awake, a block tick is scheduled one game tick later, but
                // only if the position still holds a litany well.
                if (level.method_8320(w).method_26204() instanceof LitanyWellBlock well) level.method_39279(w, well, 1);
            }
            level.method_8396(null, field_11867, class_3417.field_14576, class_3419.field_15245, 2.0f, 0.6f);
            level.method_8396(null, field_11867, class_3417.field_19198, class_3419.field_15245, 1.5f, 0.5f);
        }

        private static long[] longs(List<class_2338> cells) {
            // Positions are saved as packed longs. read clears its target list first, so loading
            // never appends to old entries.
            return cells.stream().mapToLong(class_2338::method_10063).toArray();
        }

        private static void read(List<class_2338> into, long[] cells) {
            into.clear();
            for (long l : cells) into.add(class_2338.method_10092(l));
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            tag.method_10566("feeds", new class_2501(longs(feeds)));
            tag.method_10566("mirrors", new class_2501(longs(mirrors)));
            tag.method_10566("turnBells", new class_2501(longs(turnBells)));
            tag.method_10566("top", new class_2501(longs(top)));
            tag.method_10566("wells", new class_2501(longs(wells)));
            if (core != null) tag.method_10544("core", core.method_10063());
            if (coreOut != null) tag.method_10544("coreOut", coreOut.method_10063());
            tag.method_10556("armed", armed);
            tag.method_10556("solved", solved);
            int[] lit = new int[wasLit.length];
            for (int i = 0; i < lit.length; i++) lit[i] = wasLit[i] ? 1 : 0;
            // wasLit is written as an int array of 1s and 0s.
            tag.method_10539("wasLit", lit);
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            read(feeds, tag.method_10565("feeds"));
            read(mirrors, tag.method_10565("mirrors"));
            read(turnBells, tag.method_10565("turnBells"));
            read(top, tag.method_10565("top"));
            read(wells, tag.method_10565("wells"));
            core = tag.method_10545("core") ? class_2338.method_10092(tag.method_10537("core")) : null;
            coreOut = tag.method_10545("coreOut") ? class_2338.method_10092(tag.method_10537("coreOut")) : null;
            armed = tag.method_10577("armed");
            solved = tag.method_10577("solved");
            int[] lit = tag.method_10561("wasLit");
            // wasLit is sized from turnBells, which must already have been read above. Copying
            // only the overlap means a saved array of the wrong length cannot overflow; any
            // entries beyond it stay false.
            wasLit = new boolean[turnBells.size()];
            for (int i = 0; i < Math.min(lit.length, wasLit.length); i++) wasLit[i] = lit[i] != 0;
        }
    }
}
