/*
 * A puzzle block whose entity holds three ring phases, the start time of each ring's last turn, a
 * solved flag and three lists of linked positions. Levers call turn(), which advances one ring and
 * checks whether all three phases match. On a match, solve() clears any linked moon seals to air,
 * plays a sound at each vault, wakes each linked well and schedules a tick for it. After every
 * turn the full NBT is sent to clients, where angle() eases each ring toward its new phase.
 */
package com.melrovex.chasm;

import com.mojang.serialization.MapCodec;
import com.melrovex.lift.LitanyWellBlock;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1922;
import net.minecraft.class_2237;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2487;
import net.minecraft.class_2501;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * The shrine's orrery, drawn by its renderer: three rings, each turned a
 * phase at a time by its lever on a ledge. When all three stand at the same
 * phase, the orrery opens the shrine's seals (the coffer vault and the centre
 * column) and wakes the wells below.
 */
public class OrreryBlock extends class_2237 {

    public static final MapCodec<OrreryBlock> CODEC = method_54094(OrreryBlock::new);
    /** Phases round a ring. */
    public static final int PHASES = 8;
    /** Ticks a ring takes to turn one phase. */
    public static final int TURN_TICKS = 20;

    public OrreryBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<OrreryBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        // Returns an empty shape for this query, so the orrery takes up no space in it.
        return class_259.method_1073();
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new Entity(pos, state);
    }

    /** The rings' phases and what the orrery opens once they align. */
    public static class Entity extends class_2586 {
        /** Each ring's phase; they start apart. */
        final int[] rings = {0, 3, 6};
        /** Game time each ring last started turning. */
        final long[] turnedAt = new long[3];
        /**
         * Once set, turn() ignores every later pull, so the puzzle can be solved only once.
         */
        boolean solved;
        long solvedAt;
        /**
         * Positions that are cleared to air on solve, but only if they still hold a moon seal.
         */
        private final List<class_2338> seals = new ArrayList<>();
        /**
         * Vault positions only get a sound when the orrery is solved.
         */
        private final List<class_2338> vaults = new ArrayList<>();
        /**
         * Wells that are set awake and ticked on solve.
         */
        private final List<class_2338> wells = new ArrayList<>();

        public Entity(class_2338 pos, class_2680 state) {
            super(ModBlockEntities.ORRERY, pos, state);
        }

        public void link(List<class_2338> seals, List<class_2338> vaults, List<class_2338> wells) {
            // Each list is replaced, not merged with what it held before.
            this.seals.clear();
            this.seals.addAll(seals);
            this.vaults.clear();
            this.vaults.addAll(vaults);
            this.wells.clear();
            this.wells.addAll(wells);
            method_5431();
        }

        public int ring(int i) { return rings[i]; }

        public boolean solved() { return solved; }

        public long solvedAt() { return solvedAt; }

        /** A ring's angle in turns at a game time, easing through its last step. */
        public float angle(int i, float time) {
            // Divides the ticks elapsed since the last turn by TURN_TICKS and clamps the result to
            // 0..1; before any turn turnedAt is 0, so k is 1 at any later time.
            float k = Math.min(1f, Math.max(0f, (time - turnedAt[i]) / TURN_TICKS));
            // A smoothstep that eases the start and end of the turn: k 0.5 stays 0.5, and k 0.25
            // becomes 0.15625.
            k = k * k * (3 - 2 * k);
            // The ring starts one phase back and moves to its current phase. A ring at phase 3
            // turned at tick 100 and drawn at tick 110 gives (3-1+0.5)/8 = 0.3125 turns, reaching
            // 3/8 at tick 120. A wrap from 7 to 0 runs from -1/8 to 0, the same place as 7/8, so
            // the motion stays continuous.
            return (rings[i] - 1 + k) / PHASES;
        }

        /** Turns a ring one phase on; solves the orrery when all three align. */
        void turn(class_3218 level, int i) {
            // Pulls after solving, and ring indices outside 0..2, change nothing.
            if (solved || i < 0 || i >= rings.length) return;
            // Phase 7 wraps back to 0.
            rings[i] = (rings[i] + 1) % PHASES;
            turnedAt[i] = level.method_8510();
            // The pitch rises with the new phase, from 0.6 at phase 0 to 1.3 at phase 7.
            level.method_8396(null, field_11867, class_3417.field_43154, class_3419.field_15245, 1.0f,
                0.6f + 0.1f * rings[i]);
            // Starting from {0,3,6}, five pulls on ring 1 and two on ring 2 bring all three to 0;
            // any shared phase solves the puzzle.
            if (rings[0] == rings[1] && rings[1] == rings[2]) solve(level);
            // Runs after solve, so the data sent to clients already includes solved.
            changed();
        }

        private void solve(class_3218 level) {
            solved = true;
            solvedAt = level.method_8510();
            level.method_8396(null, field_11867, class_3417.field_14703, class_3419.field_15245, 2.0f, 0.7f);
            for (class_2338 s : seals) {
                // Only seals still in place are cleared; any other block at that position is left
                // alone.
                if (!level.method_8320(s).method_27852(ModBlocks.MOON_SEAL)) continue;
                level.method_8652(s, class_2246.field_10124.method_9564(), 3);
                level.method_14199(class_2398.field_11207, s.method_10263() + 0.5, s.method_10264() + 0.5,
                    s.method_10260() + 0.5, 6, 0.3, 0.3, 0.3, 0.03);
            }
            for (class_2338 v : vaults) {
                level.method_8396(null, v, class_3417.field_43154, class_3419.field_15245, 1.5f, 1.5f);
            }
            for (class_2338 w : wells) {
                // The wake flag is set first, then a tick one game tick later is scheduled, but
                // only if a well block is still there.
                LitanyWellBlock.setAwake(level, w, true);
                if (level.method_8320(w).method_26204() instanceof LitanyWellBlock well) level.method_39279(w, well, 1);
            }
        }

        private void changed() {
            method_5431();
            // Sends a block update so clients receive the new rings through the update packet;
            // this step is skipped while the entity has no level.
            if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }

        @Override
        protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11007(tag, registries);
            // Stores copies so the tag never shares the live arrays.
            tag.method_10539("rings", rings.clone());
            tag.method_10564("turnedAt", turnedAt.clone());
            tag.method_10556("solved", solved);
            tag.method_10544("solvedAt", solvedAt);
            tag.method_10566("seals", new class_2501(seals.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10566("vaults", new class_2501(vaults.stream().mapToLong(class_2338::method_10063).toArray()));
            tag.method_10566("wells", new class_2501(wells.stream().mapToLong(class_2338::method_10063).toArray()));
        }

        @Override
        protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
            super.method_11014(tag, registries);
            int[] r = tag.method_10561("rings");
            // An array of any other length, including the empty array read for a missing key,
            // leaves the current values in place (initially {0,3,6} and zeros).
            if (r.length == 3) System.arraycopy(r, 0, rings, 0, 3);
            long[] t = tag.method_10565("turnedAt");
            if (t.length == 3) System.arraycopy(t, 0, turnedAt, 0, 3);
            // Missing keys read as false and 0.
            solved = tag.method_10577("solved");
            solvedAt = tag.method_10537("solvedAt");
            seals.clear();
            for (long l : tag.method_10565("seals")) seals.add(class_2338.method_10092(l));
            vaults.clear();
            for (long l : tag.method_10565("vaults")) vaults.add(class_2338.method_10092(l));
            wells.clear();
            for (long l : tag.method_10565("wells")) wells.add(class_2338.method_10092(l));
        }

        @Override
        public class_2596<class_2602> method_38235() {
            // The packet carries the NBT returned by the method below, which is the full saved
            // data, so clients get the rings, turn times and solved state.
            return class_2622.method_38585(this);
        }

        @Override
        public class_2487 method_16887(class_7225.class_7874 registries) {
            return method_38244(registries);
        }
    }
}
