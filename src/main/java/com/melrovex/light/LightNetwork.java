package com.melrovex.light;

import com.melrovex.MelrovexConfig;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * The light of one level: every source casting a beam (light fonts and sky lenses by their block
 * position, entities by {@link #entityKey}), what each beam last reached, and the receivers it lit.
 *
 * <p>A source marked dirty is traced again on the next tick. A changed block re-dirties every
 * source whose beam reached it, or that was waiting on its chunk. A receiver stays lit while some
 * beam lights it or a pulse holds it; bellstones ask {@link #isLit} to go dark on their own. Nothing
 * is saved: every source registers itself again on its first tick.
 */
public final class LightNetwork {

    /**
     * Weak keys let a level that is gone be collected along with its network.
     */
    private static final Map<class_3218, LightNetwork> NETWORKS = new WeakHashMap<>();

    /** Entity keys set the top bit, which puts them outside any real block position. */
    private static final long ENTITY_BIT = Long.MIN_VALUE;

    /** Something other than a block that casts a beam into the network. */
    public interface EntitySource {
        /** Traces the beam it casts now, or null when it casts none. */
        @Nullable LightTracer.Result traceLight();

        /** Takes the path its beam follows after a trace. */
        void lightPath(List<LightTracer.Segment> segments);
    }

    /** Lit receivers that failed one check already; bellstones keep this themselves. */
    public final LongOpenHashSet suspects = new LongOpenHashSet();

    private final LongOpenHashSet dirty = new LongOpenHashSet();
    private final Long2ObjectOpenHashMap<EntitySource> entitySources = new Long2ObjectOpenHashMap<>();
    /** The last trace of each source. */
    private final Long2ObjectOpenHashMap<LightTracer.Result> traces = new Long2ObjectOpenHashMap<>();
    /** Block -> the sources whose beams reached it. */
    private final Long2ObjectOpenHashMap<LongOpenHashSet> touchedBy = new Long2ObjectOpenHashMap<>();
    /** Unloaded chunk -> the sources whose beams stopped at it. */
    private final Long2ObjectOpenHashMap<LongOpenHashSet> waitingOn = new Long2ObjectOpenHashMap<>();
    /** Receiver -> the sources lighting it. */
    private final Long2ObjectOpenHashMap<LongOpenHashSet> litBy = new Long2ObjectOpenHashMap<>();
    /** Receiver -> the game time its pulse ends. */
    private final Long2LongOpenHashMap pulses = new Long2LongOpenHashMap();

    public static void init() {
        // This runs after each level's tick. A level that never asked for its network has none and
        // is skipped.
        ServerTickEvents.END_WORLD_TICK.register(level -> {
            LightNetwork network = NETWORKS.get(level);
            if (network != null) network.tick(level);
        });
    }

    public static LightNetwork get(class_3218 level) {
        return NETWORKS.computeIfAbsent(level, l -> new LightNetwork());
    }

    /** Ticks between the safety re-traces of each source. */
    public static int safetyTicks() {
        return Math.max(1, MelrovexConfig.get().lightSafetyRecheckTicks);
    }

    /** The network key of an entity source. */
    public static long entityKey(int entityId) {
        // Masking to 32 unsigned bits keeps a negative id from filling the top half; id -1 gives
        // 0x80000000FFFFFFFF.
        return ENTITY_BIT | (entityId & 0xFFFFFFFFL);
    }

    /**
     * Lights the receiver at {@code pos} for {@code ticks} if it answers {@code light}; a bellstone
     * rings at once.
     */
    public static void pulse(class_3218 level, class_2338 pos, BeamLight light, int ticks) {
        class_2680 state = level.method_8320(pos);
        if (!(state.method_26204() instanceof BellstoneBlock) || !BellstoneBlock.answers(state, light)) return;
        LightNetwork network = get(level);
        long key = pos.method_10063();
        long until = level.method_8510() + ticks;
        // A missing key reads as 0, so a first pulse always sets. A later pulse only lengthens the
        // time, never shortens it.
        if (network.pulses.get(key) < until) network.pulses.put(key, until);
        // The receiver has just been lit, so it starts its checks clean.
        network.suspects.remove(key);
        BellstoneBlock.setLit(level, pos, true);
    }

    /** A block changed in the level: re-trace the beams that met it or waited on its chunk. */
    public static void blockChanged(class_3218 level, class_2338 pos) {
        LightNetwork network = NETWORKS.get(level);
        // No network means no source has registered in this level yet, so there is nothing to
        // re-trace.
        if (network == null) return;
        long key = pos.method_10063();
        LongOpenHashSet sources = network.touchedBy.get(key);
        if (sources != null) network.dirty.addAll(sources);
        // A shift by 4 divides by 16 rounding down, giving the chunk, so block x -1 falls in chunk
        // -1.
        LongOpenHashSet waiting = network.waitingOn.get(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
        if (waiting != null) network.dirty.addAll(waiting);
        // A source's own block changed: it may shine differently now.
        if (network.traces.containsKey(key)) network.dirty.add(key);
    }

    public void markDirty(class_2338 pos) {
        markDirty(pos.method_10063());
    }

    public void markDirty(long key) {
        dirty.add(key);
    }

    /** Registers an entity source under its key, or drops it when {@code source} is null. */
    public void setEntitySource(long key, @Nullable EntitySource source) {
        if (source == null) {
            // Passing true also drops the entity entry itself.
            forget(key, true);
            return;
        }
        entitySources.put(key, source);
        dirty.add(key);
    }

    /**
     * Drops a source and everything its beam reached. {@code entity} says whether the key is an
     * entity source's rather than a block position.
     */
    public void forget(long key, boolean entity) {
        if (entity) entitySources.remove(key);
        dirty.remove(key);
        // traces.remove gives null for a key never traced, and unindex ignores that.
        unindex(key, traces.remove(key));
    }

    /** Whether some beam or pulse lights the receiver at {@code pos}. */
    public boolean isLit(class_2338 pos) {
        return isLit(pos.method_10063());
    }

    private boolean isLit(long key) {
        LongOpenHashSet by = litBy.get(key);
        // Pulses are purged at the start of each tick, so an entry here has not yet run out as of
        // that tick.
        return (by != null && !by.isEmpty()) || pulses.containsKey(key);
    }

    /** Whether a beam passes through or ends at {@code pos}. */
    public boolean inBeam(class_2338 pos) {
        LongOpenHashSet by = touchedBy.get(pos.method_10063());
        return by != null && !by.isEmpty();
    }

    /** Whether a lit receiver lies within {@code radius} of {@code pos}. */
    public boolean litReceiverNear(class_2338 pos, double radius) {
        double r2 = radius * radius;
        for (LongIterator it = litBy.keySet().iterator(); it.hasNext(); ) {
            long key = it.nextLong();
            // This compares squared distance between block positions against radius squared. Each
            // call scans every lit receiver.
            if (isLit(key) && class_2338.method_10092(key).method_10262(pos) <= r2) return true;
        }
        // A receiver lit only by a pulse has no litBy entry, hence this second scan.
        for (LongIterator it = pulses.keySet().iterator(); it.hasNext(); ) {
            if (class_2338.method_10092(it.nextLong()).method_10262(pos) <= r2) return true;
        }
        return false;
    }

    // -- Ticking ---------------------------------------------------------------------

    private void tick(class_3218 level) {
        long now = level.method_8510();
        // Expired pulses go first, so a receiver whose pulse ends this tick reads unlit during the
        // re-traces.
        pulses.long2LongEntrySet().removeIf(e -> e.getLongValue() <= now);
        if (dirty.isEmpty()) return;
        // Changes made while tracing (bellstones ringing) dirty sources for the next tick.
        long[] keys = dirty.toLongArray();
        // The keys are copied before clearing. Keys that retrace adds land in the emptied set for
        // the next tick instead of changing the set mid-loop.
        dirty.clear();
        for (long key : keys) retrace(level, key);
    }

    private void retrace(class_3218 level, long key) {
        LightTracer.Result result;
        EntitySource entity = entitySources.get(key);
        if (entity != null) {
            result = entity.traceLight();
            // An entity source gets its path even when it casts nothing, as an empty list.
            entity.lightPath(result == null ? List.of() : result.segments);
        } else {
            class_2338 pos = class_2338.method_10092(key);
            if (!level.method_8477(pos)) {
                // The source's chunk is gone; it registers again when it loads.
                forget(key, false);
                return;
            }
            class_2586 be = level.method_8321(pos);
            if (!(be instanceof LightSourceBlockEntity source)) {
                // The block no longer holds a light source, so it stays dropped until something
                // registers it again.
                forget(key, false);
                return;
            }
            result = source.trace();
            source.setPath(result == null ? List.of() : result.segments);
        }
        LightTracer.Result old = traces.remove(key);
        // Old entries come out before new ones go in, so the indexes only ever hold each source's
        // latest trace.
        unindex(key, old);
        // A source with no beam stays registered with an empty trace, so its block is still watched.
        LightTracer.Result kept = result == null ? new LightTracer.Result() : result;
        traces.put(key, kept);
        index(key, kept);
        for (LongIterator it = kept.lit.keySet().iterator(); it.hasNext(); ) {
            long lit = it.nextLong();
            suspects.remove(lit);
            // Every receiver in the trace is set lit on each re-trace; going dark is left to the
            // bellstone.
            BellstoneBlock.setLit(level, class_2338.method_10092(lit), true);
        }
    }

    private void index(long source, LightTracer.Result r) {
        // index and unindex must walk the same three sets, or stale source keys stay behind.
        for (LongIterator it = r.touched.iterator(); it.hasNext(); ) add(touchedBy, it.nextLong(), source);
        for (LongIterator it = r.waitingChunks.iterator(); it.hasNext(); ) add(waitingOn, it.nextLong(), source);
        for (LongIterator it = r.lit.keySet().iterator(); it.hasNext(); ) add(litBy, it.nextLong(), source);
    }

    private void unindex(long source, @Nullable LightTracer.Result r) {
        if (r == null) return;
        for (LongIterator it = r.touched.iterator(); it.hasNext(); ) remove(touchedBy, it.nextLong(), source);
        for (LongIterator it = r.waitingChunks.iterator(); it.hasNext(); ) remove(waitingOn, it.nextLong(), source);
        for (LongIterator it = r.lit.keySet().iterator(); it.hasNext(); ) remove(litBy, it.nextLong(), source);
    }

    private static void add(Long2ObjectOpenHashMap<LongOpenHashSet> map, long key, long source) {
        LongOpenHashSet set = map.get(key);
        if (set == null) map.put(key, set = new LongOpenHashSet());
        set.add(source);
    }

    private static void remove(Long2ObjectOpenHashMap<LongOpenHashSet> map, long key, long source) {
        LongOpenHashSet set = map.get(key);
        // Empty sets are dropped, so any key with a set has at least one source.
        if (set != null && set.remove(source) && set.isEmpty()) map.remove(key);
    }

    private LightNetwork() {}
}
