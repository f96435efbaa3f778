package com.melrovex.light;

import com.melrovex.registry.ModTags;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4275;

/**
 * Traces a beam of light through the world: straight runs through passable blocks, redirected by
 * {@link LightOptic}s and recoloured by filtering glass. Stateless.
 */
public final class LightTracer {
    /** Upper bound on the segments one trace may produce. */
    private static final int MAX_SEGMENTS = 64;

    /** One straight stretch of beam, its colour, and whether each end meets a block face. */
    public record Segment(class_2338 from, class_2338 to, class_2350 dir, int rgb, boolean startAtFace, boolean endAtFace) {}

    /** What a trace produced: the segments, the blocks met, the unloaded chunks it stopped at, and the blocks lit. */
    public static final class Result {
        /**
         * Segments are in breadth-first order: branches interleave and do not form one chain.
         */
        public final List<Segment> segments = new ArrayList<>();
        /** Every loaded block the beam reached. */
        public final LongOpenHashSet touched = new LongOpenHashSet();
        /** Unloaded chunks at which the beam was cut short. */
        public final LongOpenHashSet waitingChunks = new LongOpenHashSet();
        /** Blocks an optic reported as lit, with the light that reached them. */
        public final Long2ObjectOpenHashMap<BeamLight> lit = new Long2ObjectOpenHashMap<>();
    }

    /** One straight run still to be traced. */
    private record Step(class_2338 start, class_2350 dir, BeamLight light, int range, boolean startAtFace) {}

    /**
     * Follows a beam from {@code origin} breadth-first, branching at optics and filters, until it runs out of range,
     * is stopped, or the segment budget is spent.
     */
    public static Result trace(class_1937 level, class_2338 origin, class_2350 dir, BeamLight light, int range) {
        Result r = new Result();
        ArrayDeque<Step> queue = new ArrayDeque<>();
        // The key is the packed start position times 6 plus the direction ordinal, so a start and
        // direction pair already traced is skipped and loops between optics end.
        LongOpenHashSet visited = new LongOpenHashSet();
        queue.add(new Step(origin, dir, light, range, true));
        // Each step adds at most one segment, so no trace goes past 64; steps left in the queue
        // are dropped.
        while (!queue.isEmpty() && r.segments.size() < MAX_SEGMENTS) {
            Step s = queue.poll();
            if (!visited.add(s.start.method_10063() * 6L + s.dir.ordinal())) continue;
            class_2338 last = s.start;
            BeamLight l = s.light;
            boolean done = false;
            // Counting starts at 1, so the start block (the source or the optic that branched) is
            // never examined again.
            for (int i = 1; i <= s.range && !done; i++) {
                class_2338 p = s.start.method_10079(s.dir, i);
                // Loading is checked before the block is read, so a trace never loads chunks.
                if (!level.method_8477(p)) {
                    // Unloaded: end the segment here and record the chunk the beam is waiting on.
                    r.waitingChunks.add(class_1923.method_8331(p.method_10263() >> 4, p.method_10260() >> 4));
                    r.segments.add(new Segment(s.start, p, s.dir, l.rgb(), s.startAtFace, true));
                    done = true;
                    break;
                }
                r.touched.add(p.method_10063());
                class_2680 state = level.method_8320(p);
                if (state.method_26204() instanceof LightOptic optic) {
                    LightOptic.Outcome o = optic.interact(level, p, state, s.dir, l);
                    // The segment ends at a face only when the optic sends nothing on and lights
                    // nothing.
                    r.segments.add(new Segment(s.start, p, s.dir, l.rgb(), s.startAtFace, o.out().isEmpty() && !o.lights()));
                    if (o.lights()) r.lit.put(p.method_10063(), l);
                    // A fresh range restarts at the trace's full range; otherwise the rest carries
                    // over, e.g. 32 - 10 = 22 after an optic 10 blocks out.
                    for (class_2350 out : o.out()) queue.add(new Step(p, out, l, o.freshRange() ? range : s.range - i, false));
                    done = true;
                } else if (state.method_26204() instanceof class_4275 glass
                        && state.method_26164(ModTags.LIGHT_FILTERS)) {
                    // Filtering glass: light of the same colour passes, other light continues recoloured.
                    if (glass.method_10622() != l.colour()) {
                        // Light of the glass's own colour skips this branch and keeps going in the
                        // same segment.
                        r.segments.add(new Segment(s.start, p, s.dir, l.rgb(), s.startAtFace, false));
                        queue.add(new Step(p, s.dir, l.filtered(glass.method_10622()), s.range - i, false));
                        done = true;
                    }
                } else if (!passes(level, p, state)) {
                    r.segments.add(new Segment(s.start, p, s.dir, l.rgb(), s.startAtFace, true));
                    done = true;
                }
                last = p;
            }
            // Nothing stopped the run, so it ends mid-air at the last block; with range 0 that is
            // the start itself.
            if (!done) r.segments.add(new Segment(s.start, last, s.dir, l.rgb(), s.startAtFace, false));
        }
        return r;
    }

    /**
     * Air and blocks tagged to pass let light through; blocks tagged to stop never do; anything else passes only
     * without a collision shape or fluid.
     */
    public static boolean passes(class_1937 level, class_2338 pos, class_2680 state) {
        // The pass tag is checked first, so a block tagged both to pass and to stop lets light
        // through.
        if (state.method_26215() || state.method_26164(ModTags.LIGHT_PASSES)) return true;
        if (state.method_26164(ModTags.LIGHT_STOPS)) return false;
        // The block needs both an empty collision shape and no fluid.
        return state.method_26220(level, pos).method_1110() && state.method_26227().method_15769();
    }

    private LightTracer() {}
}
