package com.melrovex.foundry;

import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

/**
 * A caught sun: fills its body with part blocks once, and shows one of three
 * modes. 0: burning white, its beam down into what it feeds. 1: amber and
 * smaller, once what it is linked to is spent (the furnace heart solved, or
 * the stand below it emptied). 2: an ember, dim and still, once conquered.
 */
public class CaughtSunBlockEntity extends class_2586 {
    /** Radius of the large sun's body, and of the small one's. */
    public static final double REACH = 3.5, SMALL_REACH = 1.2;

    /** Every sun loaded on either side, for {@link #conquerNear}. */
    private static final Set<CaughtSunBlockEntity> LIVE = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    @Nullable
    private class_2338 heart;
    @Nullable
    private class_2338 stand;
    private int mode;
    private boolean conquered;
    private boolean parts;

    public CaughtSunBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.CAUGHT_SUN, pos, state);
        // Added on both sides. The weak set lets an entry fall away once nothing else holds the
        // sun.
        LIVE.add(this);
    }

    /** Links the furnace heart (large sun) or the relic stand (small sun) the sun follows. */
    public void link(@Nullable class_2338 heart, @Nullable class_2338 stand) {
        this.heart = heart;
        this.stand = stand;
        method_5431();
    }

    public int mode() {
        return mode;
    }

    public boolean small() {
        return method_11010().method_11654(CaughtSunBlock.SMALL);
    }

    public boolean conquered() {
        return conquered;
    }

    /** Turns every sun within radius chunks of a position into an ember. */
    public static void conquerNear(class_3218 level, class_2338 pos, int radius) {
        List<CaughtSunBlockEntity> suns;
        // Iterating a synchronized set needs its lock, so copy under the lock and work on the
        // copy.
        synchronized (LIVE) {
            suns = new ArrayList<>(LIVE);
        }
        // ">> 4" floors to chunk coordinates: x = -1 is chunk -1, and x = 17 is chunk 1. The test
        // below is a square of chunks, and radius 0 takes only the chunk holding pos.
        int cx = pos.method_10263() >> 4, cz = pos.method_10260() >> 4;
        for (CaughtSunBlockEntity sun : suns) {
            // Skip suns of other levels, client copies among them, and removed ones the weak set
            // still holds.
            if (sun.field_11863 != level || sun.method_11015()) continue;
            class_2338 p = sun.field_11867;
            if (Math.abs((p.method_10263() >> 4) - cx) > radius || Math.abs((p.method_10260() >> 4) - cz) > radius) continue;
            sun.conquered = true;
            sun.update(level);
        }
    }

    /** The cells of the sun's body round the anchor, leaving out the anchor itself. */
    List<class_2338> body() {
        double reach = small() ? SMALL_REACH : REACH;
        List<class_2338> cells = new ArrayList<>();
        // Scan the cube of half-side ceil(reach) and keep cells within reach. Large: r = 4, 9³ =
        // 729 cells scanned, kept where distance² ≤ 12.25. Small: r = 2, and distance² ≤ 1.44
        // keeps only the six face neighbours.
        int r = (int) Math.ceil(reach);
        for (class_2338 p : class_2338.method_10097(field_11867.method_10069(-r, -r, -r), field_11867.method_10069(r, r, r))) {
            double dx = p.method_10263() - field_11867.method_10263();
            double dy = p.method_10264() - field_11867.method_10264();
            double dz = p.method_10260() - field_11867.method_10260();
            // The iteration reuses one mutable position, so each kept cell is copied.
            if (dx * dx + dy * dy + dz * dz <= reach * reach && !p.equals(field_11867)) cells.add(p.method_10062());
        }
        return cells;
    }

    static void serverTick(class_1937 level, class_2338 pos, class_2680 state, CaughtSunBlockEntity sun) {
        // Runs once every 20 ticks, staggered by position. floorMod keeps the phase in 0..19 when
        // the packed position is negative.
        if (level.method_8510() % 20 != Math.floorMod(pos.method_10063(), 20)) return;
        if (!sun.parts) {
            // Fill the body once every cell of it is loaded.
            List<class_2338> cells = sun.body();
            // One unloaded cell ends this round before update(); it retries 20 ticks later.
            for (class_2338 p : cells) if (!level.method_8477(p)) return;
            class_2680 part = ModBlocks.CAUGHT_SUN_PART.method_9564().method_11657(CaughtSunPartBlock.LIT, sun.mode != 2);
            // Only air is filled, and flag 2 skips neighbour updates. Parts placed for a conquered
            // sun start dim.
            for (class_2338 p : cells) if (level.method_8320(p).method_26215()) level.method_8652(p, part, 2);
            sun.parts = true;
            sun.method_5431();
        }
        sun.update(level);
    }

    /** Works out the mode from the link; on a change, relights the body and tells clients. */
    private void update(class_1937 level) {
        int next = 0;
        // Conquest outranks the link; with no link, or a link still in play, the mode is 0.
        if (conquered) {
            next = 2;
        } else if (heart != null && level.method_8321(heart) instanceof FurnaceHeartBlock.Entity h && h.solved()) {
            next = 1;
        } else if (stand != null && level.method_8321(stand) instanceof RelicStandBlock.Entity s && s.held.method_7960()) {
            next = 1;
        }
        if (next == mode) return;
        // LIT only differs between ember and not, so a 0 ↔ 1 change leaves the body as it is.
        boolean relight = (next == 2) != (mode == 2);
        mode = next;
        if (relight) {
            for (class_2338 p : body()) {
                class_2680 s = level.method_8320(p);
                if (s.method_27852(ModBlocks.CAUGHT_SUN_PART)) level.method_8652(p, s.method_11657(CaughtSunPartBlock.LIT, mode != 2), 2);
            }
        }
        method_5431();
        // Flag 3 resends the entity, so clients redraw in the new mode.
        level.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // A missing key reads back as null below.
        if (heart != null) tag.method_10544("heart", heart.method_10063());
        if (stand != null) tag.method_10544("stand", stand.method_10063());
        tag.method_10569("mode", mode);
        tag.method_10556("conquered", conquered);
        tag.method_10556("parts", parts);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        heart = tag.method_10545("heart") ? class_2338.method_10092(tag.method_10537("heart")) : null;
        stand = tag.method_10545("stand") ? class_2338.method_10092(tag.method_10537("stand")) : null;
        mode = tag.method_10550("mode");
        conquered = tag.method_10577("conquered");
        parts = tag.method_10577("parts");
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }
}
