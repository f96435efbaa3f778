/*
 * Runs one siphon as a resumable job spread over ticks. tickDrain walks the edge columns nearest
 * first, converts blocks and biome cells in place, and logs each original as an index into a
 * palette. startBloom sorts those logs by noisy distance from the core, and tickBloom replays them
 * outward, restoring only cells that still show the drained form. Anything whose chunk is not
 * loaded goes into a retry list that is swept every retryIntervalTicks, and draining ends only
 * once both its cursor and its retry list are exhausted. save and load carry cursors, retry lists
 * and palettes, so every stored index stays valid across a restart.
 */
package com.melrovex.siphon;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModTags;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntArrays;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1314;
import net.minecraft.class_1321;
import net.minecraft.class_1429;
import net.minecraft.class_1480;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2512;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_6880;
import net.minecraft.class_7871;
import net.minecraft.class_7924;

/**
 * One siphon's work, from first drain to last bloom.
 *
 * <p>The drain walks every column of the drain edge and writes soil drained state
 * directly into the world, logging each original against a palette. That palette is
 * the whole of what comes back: the operation never snapshots terrain and never
 * reaches for worldgen. The bloom restores only those logged cells, outward from
 * the core.
 */
final class SiphonOperation {

    /** Block updates sent to clients, without neighbour shape updates. */
    private static final int FLAGS = 18;

    /**
     * tickDrain moves DRAINING to DRAINED once every column is handled, and startBloom sets
     * BLOOMING; save stores the name and load reads it back with valueOf.
     */
    enum Phase { DRAINING, DRAINED, BLOOMING }

    /**
     * Used by retry: returning false keeps the index waiting for the next sweep, and true drops
     * it.
     */
    private interface IndexTask {
        boolean run(int index);
    }

    final class_2338 core;
    final int radius;
    /**
     * A fresh operation starts here; load overwrites it with the saved phase.
     */
    Phase phase = Phase.DRAINING;
    /**
     * One counter shared by the drain and bloom phases, driving both the retry sweeps and the
     * chime interval; it is not saved, so it restarts at zero after load.
     */
    private int ticks;

    /**
     * Derived only from the core position, so an operation rebuilt by load gets the same noisy
     * edge that it drained with.
     */
    private final long seed;
    /**
     * An index into columnOrder, not a packed offset; columns before it have been tried at least
     * once.
     */
    private int drainCursor;
    /**
     * Holds slots of columnOrder whose chunk was not loaded, so a retry looks up the same offset
     * again.
     */
    private final IntArrayList drainRetry = new IntArrayList();
    /** Edge offsets packed as {@code (dx + 1024) << 11 | (dz + 1024)}, nearest first. */
    private int[] columnOrder;

    /** Quart columns already converted, so each is handled only once. */
    private final LongOpenHashSet biomeColumnsDone = new LongOpenHashSet();

    // Block log: world position plus a palette index for the original state.
    private final LongArrayList blockPositions = new LongArrayList();
    /**
     * Parallel to blockPositions: entry i is the palette index of the state that stood at position
     * i before draining.
     */
    private final IntArrayList blockOriginals = new IntArrayList();
    /**
     * Palette position is the stored index, so entries are only ever appended and their order must
     * survive save and load.
     */
    private final List<class_2680> statePalette = new ArrayList<>();
    /**
     * Reverse lookup into statePalette, so that a repeated state reuses its index instead of
     * adding a duplicate.
     */
    private final Object2IntOpenHashMap<class_2680> stateIds = new Object2IntOpenHashMap<>();

    // Biome log: packed quart position plus a palette index for the original biome.
    private final LongArrayList biomeCells = new LongArrayList();
    /**
     * Parallel to biomeCells, holding indices into biomePalette.
     */
    private final IntArrayList biomeOriginals = new IntArrayList();
    /**
     * Stores registry keys rather than live entries, so save can write them as identifiers.
     */
    private final List<class_5321<class_1959>> biomePalette = new ArrayList<>();
    private final Object2IntOpenHashMap<class_5321<class_1959>> biomeIds = new Object2IntOpenHashMap<>();

    /**
     * Walks the block log after startBloom has sorted it nearest first; entries before it have
     * been attempted once.
     */
    private int bloomBlockCursor;
    /**
     * The biome cursor can lag the block cursor, because tickBloom holds cells back behind the
     * leading block.
     */
    private int bloomBiomeCursor;
    /**
     * Indices into the sorted block log whose chunk was unloaded on their first attempt.
     */
    private final IntArrayList bloomRetryBlocks = new IntArrayList();
    private final IntArrayList bloomRetryBiomes = new IntArrayList();

    SiphonOperation(class_2338 core, int radius) {
        this.core = core;
        this.radius = radius;
        // Multiplying the packed core position by a large odd constant spreads neighbouring cores
        // across distinct seeds.
        this.seed = core.method_10063() * -7046029254386353131L + 20816;
    }

    /**
     * Called each tick while draining; the per-tick budget caps fresh columns, while a retry sweep
     * can add more work on top.
     */
    void tickDrain(class_3218 level, SiphonData data) {
        MelrovexConfig config = MelrovexConfig.get();
        int[] order = columnOrder();

        for (int done = 0; done < config.drainColumnsPerTick && drainCursor < order.length; done++) {
            int slot = drainCursor++;
            // The slot, not the offset, is queued so that save can persist it as a plain int.
            if (!drainColumn(level, data, order[slot])) {
                drainRetry.add(slot);
            }
        }

        // Retries fire every retryIntervalTicks ticks; for example, with an interval of 20, on
        // ticks 20, 40 and so on.
        if (++ticks % config.retryIntervalTicks == 0 && !drainRetry.isEmpty()) {
            // Failures are gathered into a new list because drainRetry cannot be changed while it
            // is being iterated.
            IntArrayList stillWaiting = new IntArrayList();
            for (int slot : drainRetry) {
                if (!drainColumn(level, data, order[slot])) {
                    stillWaiting.add(slot);
                }
            }
            drainRetry.clear();
            drainRetry.addAll(stillWaiting);
        }

        // Draining is only complete when no fresh column is left and no column is still waiting on
        // an unloaded chunk.
        if (drainCursor >= order.length && drainRetry.isEmpty()) {
            phase = Phase.DRAINED;
            // Switches the core block out of its draining state; this does nothing if its chunk is
            // unloaded or the state already matches.
            setCoreDraining(level, false);
        }
        data.method_80();
    }

    /** Drains one column. Returns {@code false} only when its chunk is not loaded yet. */
    private boolean drainColumn(class_3218 level, SiphonData data, int offset) {
        MelrovexConfig config = MelrovexConfig.get();
        // Unpacks the offset stored by packOffset back into a column relative to the core.
        int dx = offsetX(offset);
        int dz = offsetZ(offset);
        int x = core.method_10263() + dx;
        int z = core.method_10260() + dz;

        // The chunk lookup yields null for a chunk that is not loaded, which becomes a false
        // return and a later retry.
        class_2818 chunk = level.method_14178().method_21730(x >> 4, z >> 4);
        if (chunk == null) {
            return false;
        }

        // Height difference from the core adds to the noisy distance, so the edge
        // pulls in on ground that rises or falls away from the core.
        int maxY = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
        // Positive when the surface here sits above the core block and negative below it; each
        // direction has its own cost.
        int yOff = maxY - core.method_10264();
        // For example, a noisy distance of 20 with the surface 3 blocks up and edgeUphillCost 2
        // gives 26, so with radius 24 the column is skipped.
        double margin = SiphonEdge.noisyDistance(seed, dx, dz)
                + (yOff > 0 ? yOff * config.edgeUphillCost : -yOff * config.edgeDownhillCost);
        if (margin > radius) {
            // Outside the edge counts as handled, so the column never goes into the retry list.
            return true;
        }

        // The scan starts from a second height query, while maxY stays the reference for the
        // margin and the biome depth.
        int top = level.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
        // The scan is capped at drainMaxColumnScan blocks below top and never goes under the world
        // floor.
        int minY = Math.max(level.method_31607(), top - config.drainMaxColumnScan);

        class_2338.class_2339 pos = new class_2338.class_2339();
        // Separate counters, so soil and deep layers each stop the scan at their own configured
        // depth.
        int dirtRun = 0;
        int terracottaRun = 0;
        int waterRun = 0;
        for (int y = top; y >= minY; y--) {
            pos.method_10103(x, y, z);
            class_2680 state = level.method_8320(pos);
            // Air is skipped and does not count toward any depth.
            if (state.method_26215()) {
                continue;
            }
            class_2680 baked = SiphonConversions.drained(state);
            if (baked == null || PlacedBlocks.isPlaced(level, pos)) {
                // Blocks with no drained form, and player-placed ones, are left alone.
                // Solid blocks and fluids other than water end the scan.
                if (!state.method_26227().method_15769()) {
                    if (!state.method_26227().method_15767(class_3486.field_15517)) {
                        break;
                    }
                    // Counts water blocks passed without converting them; more than
                    // drainWaterDepth of them, or a solid waterlogged block, ends the scan.
                    if (++waterRun > config.drainWaterDepth || state.method_51366()) {
                        break; // too deep, or a solid waterlogged block
                    }
                } else if (state.method_51366()) {
                    // A solid block with no fluid blocks further descent; a non-solid one is
                    // skipped over.
                    break;
                }
                continue;
            }

            // The original is logged before the world changes, so the bloom can restore exactly
            // this state.
            recordBlock(pos.method_10063(), state);
            // The block is placed straight into the world with FLAGS.
            level.method_8652(pos, baked, FLAGS);

            // Stop once enough soil or deep layers are drained, or at the first crust.
            switch (SiphonConversions.kind(baked)) {
                // Each exit path drains the biome column before returning, so a drained block
                // column always also passes through the quart biome check.
                case CRUST: drainBiomeColumn(level, data, chunk, x, z, maxY); return true;
                case SOIL: if (++dirtRun >= config.drainSoilDepth) { drainBiomeColumn(level, data, chunk, x, z, maxY); return true; }
                    break;
                case DEEP: if (++terracottaRun >= config.drainTerracottaDepth) { drainBiomeColumn(level, data, chunk, x, z, maxY); return true; }
                    break;
                // Other kinds are converted but neither count toward a depth nor stop the scan.
                default:
                    break;
            }
        }
        // Reached when the scan runs out of range or breaks on a fluid or solid block; the biome
        // step still runs.
        drainBiomeColumn(level, data, chunk, x, z, maxY);
        return true;
    }

    private void drainBiomeColumn(class_3218 level, SiphonData data, class_2818 chunk, int x, int z, int maxY) {
        // Converts block coordinates to quart coordinates; block x 13 becomes quart 3, so 16 block
        // columns share one quart column.
        int cx = class_5742.method_33100(x);
        int cz = class_5742.method_33100(z);
        // Only the first block column to reach a quart column converts it, so that column's maxY
        // sets the biome depth for the whole 4 by 4 area.
        if (!biomeColumnsDone.add(class_2338.method_10064(cx, 0, cz))) {
            return;
        }

        // Biome cells run from biomeDepthBelowSurface blocks under the surface up to the top of
        // the world, all in quart units.
        int minY = class_5742.method_33100(Math.max(level.method_31607(),
                maxY - MelrovexConfig.get().biomeDepthBelowSurface));
        int maxQy = class_5742.method_33100(level.method_31600() - 1);

        class_2378<class_1959> registry = level.method_30349().method_30530(class_7924.field_41236);
        // Changes are batched per chunk so they can be applied and resent in one call.
        Long2ObjectOpenHashMap<class_6880<class_1959>> updates = new Long2ObjectOpenHashMap<>();
        for (int cy = minY; cy <= maxQy; cy++) {
            class_6880<class_1959> current = chunk.method_16359(cx, cy, cz);
            class_5321<class_1959> target = SiphonBiomes.drained(current);
            var original = current.method_40230();
            // A cell with no drained form is skipped, and so is a biome entry without a registry
            // key, since only keys can be logged and saved.
            if (target == null || original.isEmpty()) {
                continue;
            }
            long key = SiphonBiomes.packCell(cx, cy, cz);
            // The original is logged before the update so the bloom can restore it.
            recordBiome(key, original.get());
            updates.put(key, registry.method_40290(target));
        }
        // Nothing is applied and no chunk is resent when no cell in the column changed.
        if (!updates.isEmpty()) {
            SiphonBiomes.apply(level, chunk, updates);
            data.resend(chunk);
        }
    }

    /** Steers animals standing on siphoned ground away from the core. */
    void nudgeWildlife(class_3218 level) {
        MelrovexConfig config = MelrovexConfig.get();
        // Reach past the radius by the edge noise, as far as the edge can extend.
        double reach = radius + config.edgeNoiseAmplitude;
        // The box reaches 32 blocks up and down from the core, and horizontally as far as the
        // noisy edge can reach.
        class_238 box = new class_238(core).method_1009(reach, 32, reach);
        class_243 coreCenter = class_243.method_24953(core);
        // Only entities of the two tested types are considered.
        for (class_1314 mob : level.method_8390(class_1314.class, box,
                m -> m instanceof class_1429 || m instanceof class_1480)) {
            if (mob instanceof class_1321 pet && pet.method_6181()) {
                continue; // tamed animals are left alone
            }
            if (mob.method_60953() || mob.method_5782() || mob.method_5765()) {
                continue;
            }
            // Whether a mob is on siphoned ground is checked at its own block position.
            if (!SiphonBiomes.isSiphoned(level, mob.method_24515())) {
                continue;
            }
            // Flattening to the horizontal plane keeps the push from steering animals up or down.
            class_243 push = mob.method_19538().method_1020(coreCenter).method_18805(1, 0, 1);
            // Within about 0.1 blocks of the core centre the direction is undefined, so a fixed +x
            // push is used.
            if (push.method_1027() < 0.01) {
                push = new class_243(1, 0, 0);
            }
            // The target lies animalNudgeDistance blocks away from the core along the normalised
            // push.
            class_243 target = mob.method_19538().method_1019(push.method_1029()
                    .method_1021(config.animalNudgeDistance));
            mob.method_5942().method_6337(target.field_1352, target.field_1351, target.field_1350,
                    config.animalNudgeSpeed);
        }
    }

    /**
     * Both logs are reordered here by distance from the core, so the bloom moves outward as a
     * wave.
     */
    void startBloom() {
        phase = Phase.BLOOMING;
        bloomBlockCursor = 0;
        bloomBiomeCursor = 0;
        // Any columns still waiting to drain are dropped once blooming begins.
        drainRetry.clear();
        // Both lists are permuted together, so each position keeps its own palette index.
        sortByDistance(blockPositions, blockOriginals, false);
        sortByDistance(biomeCells, biomeOriginals, true);
    }

    /**
     * Called each tick while blooming; blocks restore up to bloomBlocksPerTick per tick and biome
     * cells up to 512.
     */
    void tickBloom(class_3218 level, SiphonData data) {
        MelrovexConfig config = MelrovexConfig.get();
        // lead ends up as the last block tried this tick; it feeds the biome gate and the chime.
        class_2338 lead = null;
        // Negative infinity means that when no block was tried this tick, every biome cell waits
        // unless the block log is finished.
        double leadDistance = Double.NEGATIVE_INFINITY;

        for (int done = 0; done < config.bloomBlocksPerTick && bloomBlockCursor < blockPositions.size(); done++) {
            int index = bloomBlockCursor++;
            class_2338 pos = class_2338.method_10092(blockPositions.getLong(index));
            if (!restoreBlock(level, index, pos)) {
                bloomRetryBlocks.add(index);
            }
            // lead advances even when a block goes to retry, so the wave front keeps moving.
            lead = pos;
            leadDistance = distanceOf(pos.method_10263(), pos.method_10260());
        }

        // Biome follows the wave rather than racing ahead of it, but is never held
        // back by blocks parked in the retry list at the very front.
        boolean blocksDrained = bloomBlockCursor >= blockPositions.size();
        Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<class_6880<class_1959>>> restores = new Long2ObjectOpenHashMap<>();
        for (int done = 0; done < 512 && bloomBiomeCursor < biomeCells.size(); done++) {
            long cell = biomeCells.getLong(bloomBiomeCursor);
            // For example, with the lead block at noisy distance 10.3, a cell centred at 12.1
            // waits for a later tick, while once the block log is finished nothing is held back.
            if (!blocksDrained && cellDistance(cell) > leadDistance) break;
            // The cursor always advances; an unloaded cell moves into the retry list instead of
            // stalling the cursor.
            if (!collectBiomeRestore(level, bloomBiomeCursor, restores)) bloomRetryBiomes.add(bloomBiomeCursor);
            bloomBiomeCursor++;
        }

        if (++ticks % config.retryIntervalTicks == 0) {
            // Blocks on retry are looked up by their log index, which stays valid because
            // startBloom is the only code that reorders the log.
            retry(bloomRetryBlocks, index -> restoreBlock(level, index, class_2338.method_10092(blockPositions.getLong(index))));
            // Retried biome cells join the same per-chunk batch as this tick's new ones.
            retry(bloomRetryBiomes, index -> collectBiomeRestore(level, index, restores));
        }
        // All biome restores for the tick are applied once per chunk after collection and retries.
        applyBiomeRestores(level, data, restores);

        // The chime plays at the newest wave position, and only on ticks where a block was tried.
        if (lead != null && ticks % config.bloomChimeIntervalTicks == 0) {
            // The pitch is 0.9 plus up to 0.7, so it falls between 0.9 and 1.6.
            level.method_8396(null, lead, class_3417.field_26980,
                    class_3419.field_15245, 1.6f, 0.9f + level.field_9229.method_43057() * 0.7f);
        }
        data.method_80();
    }

    /**
     * Only true while blooming, and only once both cursors are at the end and neither retry list
     * holds anything.
     */
    boolean isFinishedBlooming() {
        return phase == Phase.BLOOMING
                && bloomBlockCursor >= blockPositions.size() && bloomBiomeCursor >= biomeCells.size()
                && bloomRetryBlocks.isEmpty() && bloomRetryBiomes.isEmpty();
    }

    /** Restores one block if the world still holds its drained form. */
    private boolean restoreBlock(class_3218 level, int index, class_2338 pos) {
        // A false return for an unloaded chunk puts the index in bloomRetryBlocks.
        if (level.method_14178().method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4) == null) {
            return false;
        }
        class_2680 original = statePalette.get(blockOriginals.getInt(index));
        // The drained form is recomputed from the original rather than logged, so only the block
        // type is compared, not its properties.
        class_2680 drained = SiphonConversions.drained(original);
        if (drained == null || !level.method_8320(pos).method_27852(drained.method_26204())) {
            return true; // something else has replaced it; leave it alone
        }
        // Uses the same FLAGS as the drain.
        level.method_8652(pos, original, FLAGS);
        bloomEffects(level, pos, original);
        return true;
    }

    /** Spawns bloom particles by chance, with petals for plant-like originals. */
    private void bloomEffects(class_3218 level, class_2338 pos, class_2680 original) {
        MelrovexConfig config = MelrovexConfig.get();
        // A random draw at or above bloomParticleChance skips the effect; a chance of 0.25 shows
        // effects on about a quarter of restored blocks.
        if (level.field_9229.method_43058() >= config.bloomParticleChance) {
            return;
        }
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.0;
        double z = pos.method_10260() + 0.5;
        // Motes appear half a block above the centre of the block's top face.
        level.method_14199(ModParticles.BLOOM_MOTE, x, y, z, 2, 0.35, 0.25, 0.35, 0.01);
        boolean plantLike = original.method_26164(class_3481.field_15503)
                || original.method_26164(ModTags.DRAINS_TO_PALE_STALKS)
                || original.method_26164(ModTags.DRAINS_TO_TALL_PALE_STALKS)
                || original.method_26164(ModTags.DRAINS_TO_SIPHONED_TURF);
        // Petals appear only when the original state carries one of the four tags tested.
        if (plantLike) {
            level.method_14199(ModParticles.BLOOM_PETAL, x, y - 0.2, z, 2, 0.4, 0.2, 0.4, 0.0);
        }
    }

    /** Queues one biome cell's original for restoring; false if its chunk is not loaded. */
    private boolean collectBiomeRestore(class_3218 level, int index,
            Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<class_6880<class_1959>>> restores) {
        // The quart position is unpacked with the same block-position layout that packCell is read
        // back with here.
        long cell = biomeCells.getLong(index);
        int cx = class_2338.method_10061(cell);
        int cy = class_2338.method_10071(cell);
        int cz = class_2338.method_10083(cell);
        // Four quarts make one chunk, so a shift by 2 gives the chunk coordinate.
        class_2818 chunk = level.method_14178().method_21730(cx >> 2, cz >> 2); // quart to chunk
        if (chunk == null) {
            return false;
        }
        // Cells no longer tagged as siphoned count as handled and are never retried.
        if (!chunk.method_16359(cx, cy, cz).method_40220(ModTags.SIPHONED_BIOMES)) {
            return true; // no longer siphoned; leave whatever is there
        }
        var original = level.method_30349().method_30530(class_7924.field_41236)
                .method_40264(biomePalette.get(biomeOriginals.getInt(index)));
        // A key that no longer resolves in the registry is dropped but still counts as handled.
        if (original.isPresent()) {
            // Groups cells by chunk; the chunk key holds x in the low 32 bits and z in the high
            // 32, as applyBiomeRestores unpacks it.
            restores.computeIfAbsent(chunk.method_12004().method_8324(), k -> new Long2ObjectOpenHashMap<>())
                    .put(cell, original.get());
        }
        return true;
    }

    private static void applyBiomeRestores(class_3218 level, SiphonData data,
            Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<class_6880<class_1959>>> restores) {
        for (var group : restores.long2ObjectEntrySet()) {
            long packed = group.getLongKey();
            class_2818 chunk = level.method_14178().method_21730((int) packed, (int) (packed >> 32));
            // A chunk that unloaded since collection is skipped, and its cells are not requeued.
            if (chunk == null) {
                continue;
            }
            SiphonBiomes.apply(level, chunk, group.getValue());
            data.resend(chunk);
        }
    }

    /** Sets the core block's draining state, only on a change and only when loaded. */
    void setCoreDraining(class_3218 level, boolean draining) {
        // Reading the core block in an unloaded chunk is avoided; the call simply does nothing.
        if (level.method_14178().method_21730(core.method_10263() >> 4, core.method_10260() >> 4) == null) {
            return;
        }
        class_2680 state = level.method_8320(core);
        // Only a siphon core block whose draining property differs is written, so repeated calls
        // cause no extra updates.
        if (state.method_27852(ModBlocks.SIPHON_CORE)
                && state.method_11654(SiphonCoreBlock.DRAINING) != draining) {
            level.method_8652(core, state.method_11657(SiphonCoreBlock.DRAINING, draining), 3);
        }
    }

    /** The drain edge columns nearest first, computed once per operation. */
    private int[] columnOrder() {
        // Not saved; after load it is rebuilt from the same seed and radius, and the saved
        // drainCursor and drainRetry slots point into the rebuilt list.
        if (columnOrder != null) {
            return columnOrder;
        }
        // Reach past the radius by the noise amplitude so no column inside the noisy
        // edge is missed.
        int reach = radius + (int) Math.ceil(MelrovexConfig.get().edgeNoiseAmplitude) + 1;
        IntArrayList columns = new IntArrayList();
        DoubleArrayList distances = new DoubleArrayList();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                double distance = SiphonEdge.noisyDistance(seed, dx, dz);
                if (distance <= radius) {
                    columns.add(packOffset(dx, dz));
                    distances.add(distance);
                }
            }
        }
        // Sort indices by distance, then replace each index with its packed offset.
        int[] order = new int[columns.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Indices are sorted instead of packed values because the distances live in a separate
        // parallel list.
        IntArrays.quickSort(order, (a, b) -> Double.compare(distances.getDouble(a), distances.getDouble(b)));
        for (int i = 0; i < order.length; i++) {
            order[i] = columns.getInt(order[i]);
        }
        columnOrder = order;
        return order;
    }

    private double distanceOf(int x, int z) {
        // Takes absolute block coordinates and measures from the core with the same seeded noise
        // used by the drain edge.
        return SiphonEdge.noisyDistance(seed, x - core.method_10263(), z - core.method_10260());
    }

    private double cellDistance(long cell) {
        // Quarts are turned back into blocks and shifted by 2 to the middle of the 4-block cell;
        // quart 3 maps to block 12 and then to 14.
        return distanceOf(class_5742.method_33101(class_2338.method_10061(cell)) + 2,
                class_5742.method_33101(class_2338.method_10083(cell)) + 2);
    }

    private void sortByDistance(LongArrayList positions, IntArrayList originals, boolean cells) {
        // The cells flag selects the quart-centre distance for biome cells and the block distance
        // for block positions.
        int n = positions.size();
        // Sort indices by distance, then rebuild both lists in that order.
        double[] keys = new double[n];
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            long pos = positions.getLong(i);
            keys[i] = cells ? cellDistance(pos)
                    : distanceOf(class_2338.method_10061(pos), class_2338.method_10083(pos));
            order[i] = i;
        }
        // Keys are computed once up front so the comparator does not recompute noise on every
        // comparison.
        IntArrays.quickSort(order, (a, b) -> Double.compare(keys[a], keys[b]));
        long[] sortedPositions = new long[n];
        int[] sortedOriginals = new int[n];
        for (int i = 0; i < n; i++) {
            sortedPositions[i] = positions.getLong(order[i]);
            sortedOriginals[i] = originals.getInt(order[i]);
        }
        // Both lists are refilled in place, since the fields that hold them are final.
        positions.clear();
        positions.addElements(0, sortedPositions);
        originals.clear();
        originals.addElements(0, sortedOriginals);
    }

    /** Runs {@code task} on each index; failures stay in {@code waiting} for the next sweep. */
    private static void retry(IntArrayList waiting,
            IndexTask task) {
        if (waiting.isEmpty()) {
            return;
        }
        // The same gather-and-replace scheme as the drain retry, since the list cannot change
        // while it is being iterated.
        IntArrayList stillWaiting = new IntArrayList();
        for (int index : waiting) {
            if (!task.run(index)) {
                stillWaiting.add(index);
            }
        }
        waiting.clear();
        waiting.addAll(stillWaiting);
    }

    private void recordBlock(long packedPos, class_2680 original) {
        blockPositions.add(packedPos);
        // Deduplicates states: grass, then stone, then grass again log as 0, 1, 0, with the
        // palette growing only on a first sighting.
        blockOriginals.add(stateIds.computeIfAbsent(original, state -> {
            statePalette.add(original);
            return statePalette.size() - 1;
        }));
    }

    private void recordBiome(long cell, class_5321<class_1959> original) {
        biomeCells.add(cell);
        // The same palette scheme as recordBlock, applied to biome keys.
        biomeOriginals.add(biomeIds.computeIfAbsent(original, key -> {
            biomePalette.add(original);
            return biomePalette.size() - 1;
        }));
    }

    private static int packOffset(int dx, int dz) {
        // Shifting by 1024 makes each offset non-negative in 11 bits, so dx and dz must lie from
        // -1024 to 1023; dx -3 and dz 5 pack to 2092037.
        return ((dx + 1024) << 11) | (dz + 1024);
    }

    private static int offsetX(int packed) {
        // 2092037 shifted right by 11 is 1021, and taking away 1024 gives -3.
        return (packed >> 11) - 1024;
    }

    private static int offsetZ(int packed) {
        // The low 11 bits of 2092037 are 1029, and taking away 1024 gives 5.
        return (packed & 0x7FF) - 1024;
    }

    class_2487 save() {
        class_2487 tag = new class_2487();
        // The core is saved as its packed long, from which load recomputes the seed through the
        // constructor.
        tag.method_10544("core", core.method_10063());
        tag.method_10569("radius", radius);
        tag.method_10582("phase", phase.name());
        tag.method_10569("drainCursor", drainCursor);
        // The retry slots are saved so that columns on unloaded chunks are still drained after a
        // reload.
        tag.method_10539("drainRetry", drainRetry.toIntArray());

        class_2499 states = new class_2499();
        // Palette order is written as is, because the saved blockOriginals values are positions in
        // this list.
        for (class_2680 state : statePalette) {
            states.add(class_2512.method_10686(state));
        }
        tag.method_10566("statePalette", states);
        tag.method_10564("blockPositions", blockPositions.toLongArray());
        tag.method_10539("blockOriginals", blockOriginals.toIntArray());

        class_2499 biomes = new class_2499();
        for (class_5321<class_1959> biome : biomePalette) {
            // Biomes are saved as identifier strings, which load turns back into registry keys.
            biomes.add(class_2519.method_23256(biome.method_29177().toString()));
        }
        tag.method_10566("biomePalette", biomes);
        tag.method_10564("biomeCells", biomeCells.toLongArray());
        tag.method_10539("biomeOriginals", biomeOriginals.toIntArray());

        tag.method_10569("bloomBlockCursor", bloomBlockCursor);
        tag.method_10569("bloomBiomeCursor", bloomBiomeCursor);
        tag.method_10539("bloomRetryBlocks", bloomRetryBlocks.toIntArray());
        tag.method_10539("bloomRetryBiomes", bloomRetryBiomes.toIntArray());
        return tag;
    }

    static SiphonOperation load(class_2487 tag, class_7871<class_2248> blockLookup) {
        SiphonOperation op = new SiphonOperation(class_2338.method_10092(tag.method_10537("core")),
                tag.method_10550("radius"));
        op.phase = Phase.valueOf(tag.method_10558("phase"));
        op.drainCursor = tag.method_10550("drainCursor");
        op.drainRetry.addElements(0, tag.method_10561("drainRetry"));

        // Type 10 reads the list as compounds; each state's palette index is its position,
        // matching how save wrote it.
        for (class_2520 element : tag.method_10554("statePalette", 10)) {
            // States are decoded against blockLookup.
            class_2680 state = class_2512.method_10681(blockLookup, (class_2487) element);
            op.stateIds.put(state, op.statePalette.size());
            op.statePalette.add(state);
        }
        op.blockPositions.addElements(0, tag.method_10565("blockPositions"));
        op.blockOriginals.addElements(0, tag.method_10561("blockOriginals"));

        // Type 8 reads the list as strings, in the same order that save wrote them.
        for (class_2520 element : tag.method_10554("biomePalette", 8)) {
            class_5321<class_1959> biome = class_5321.method_29179(class_7924.field_41236,
                    class_2960.method_60654(element.method_10714()));
            op.biomeIds.put(biome, op.biomePalette.size());
            op.biomePalette.add(biome);
        }
        op.biomeCells.addElements(0, tag.method_10565("biomeCells"));
        op.biomeOriginals.addElements(0, tag.method_10561("biomeOriginals"));

        // Restores the bloom cursors, so a restart resumes the wave where it stopped.
        op.bloomBlockCursor = tag.method_10550("bloomBlockCursor");
        op.bloomBiomeCursor = tag.method_10550("bloomBiomeCursor");
        op.bloomRetryBlocks.addElements(0, tag.method_10561("bloomRetryBlocks"));
        op.bloomRetryBiomes.addElements(0, tag.method_10561("bloomRetryBiomes"));
        return op;
    }
}
