/*
 * Block entity state for a spire bell: the horizontal offset (dx, dz) of the shell's centre from
 * the block, whether the shell is built, the last toll time and a silent flag. On the server it
 * builds an octagonal shell once its area is loaded, and it tolls on a fixed period while a player
 * is near. A toll goes out as a block event, which SpireBellBlock turns into tolledAt, and the
 * client then sprays particles for 40 ticks. lastToll rings once more and sets silent, after which
 * toll does nothing.
 */
package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModBlockEntities;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_7225;

public class SpireBellBlockEntity extends class_2586 {
    private float dx, dz;
    /**
     * This starts far in the past, so a fresh bell shows no toll particles. It is not written to
     * the tag.
     */
    private long tolledAt = -100_000;
    /**
     * This becomes true once placeParts has built the shell, and it stops serverTick from trying
     * again.
     */
    private boolean parts;
    /** Set once the last toll has rung; a silent bell no longer tolls. */
    private boolean silent;

    public boolean silent() {
        return silent;
    }

    /** The final toll; after it the bell stays silent. */
    public static void lastToll(class_3218 level, class_2338 pos) {
        if (!(level.method_8321(pos) instanceof SpireBellBlockEntity bell) || bell.silent) return;
        // The block event makes clients record the toll time, and the lower pitches (0.35 and 0.4,
        // against 0.5 and 0.6) set this ring apart from an ordinary toll.
        level.method_8427(pos, bell.method_11010().method_26204(), 1, 0);
        level.method_8396(null, pos.method_10086(4), class_3417.field_17265, class_3419.field_15245, 6.0f, 0.35f);
        level.method_8396(null, pos.method_10086(4), class_3417.field_19167, class_3419.field_15245, 5.0f, 0.4f);
        bell.silent = true;
        bell.method_5431();
        // Flag 2 resends the block so that clients receive the new silent value.
        level.method_8413(pos, bell.method_11010(), bell.method_11010(), 2);
    }

    public SpireBellBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.SPIRE_BELL, pos, state);
    }

    /**
     * This sets where the shell is centred relative to this block and marks the entity for saving.
     */
    public void set(double dx, double dz) {
        this.dx = (float) dx;
        this.dz = (float) dz;
        method_5431();
    }

    public float dx() {
        return dx;
    }

    public float dz() {
        return dz;
    }

    public long tolledAt() {
        return tolledAt;
    }

    void tolled(long at) {
        tolledAt = at;
    }

    /** One ring: block event plus bell sounds, unless the bell has gone silent. */
    public static void toll(class_3218 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        // The toll is skipped if the block is no longer a bell, or if its entity is silent. A bell
        // without an entity still tolls.
        if (!(state.method_26204() instanceof SpireBellBlock)
                || (level.method_8321(pos) instanceof SpireBellBlockEntity be && be.silent)) return;
        level.method_8427(pos, state.method_26204(), 1, 0);
        level.method_8396(null, pos.method_10086(4), class_3417.field_17265, class_3419.field_15245, 6.0f, 0.5f);
        level.method_8396(null, pos.method_10086(4), class_3417.field_19167, class_3419.field_15245, 4.0f, 0.6f);
    }

    /** Outer radius of the bell shell for each layer above the bell block. */
    private static final float[] BODY = {5.0f, 4.66f, 4.33f, 4.06f, 3.71f, 3.42f, 2.66f, 1.6f, 1.6f};

    /** Places the shell blocks into air once every cell is loaded; returns false until then. */
    boolean placeParts(class_3218 level) {
        // (ax, az) is the shell's centre: the block centre plus the saved offset.
        double ax = field_11867.method_10263() + 0.5 + dx, az = field_11867.method_10260() + 0.5 + dz;
        List<class_2338> cells = new ArrayList<>();
        for (int j = 0; j < BODY.length; j++) {
            // 0.924 is cos 22.5°, which turns the outer radius into the distance to the octagon's
            // flat sides. For example, layer 0 gives 5.0 × 0.924 = 4.62.
            float face = BODY[j] * 0.924f;
            // Layers 6 to 8 are filled solid rather than built as a ring.
            boolean cap = j >= 6;
            for (int i = -6; i <= 6; i++) for (int k = -6; k <= 6; k++) {
                class_2338 p = field_11867.method_10069(i, j, k);
                double x = Math.abs(p.method_10263() + 0.5 - ax), z = Math.abs(p.method_10260() + 0.5 - az);
                // This is an octagonal distance, the larger of the square distance and the
                // diagonal distance (x+z)/√2, so equal values lie on a regular octagon.
                double oct = Math.max(Math.max(x, z), (x + z) / Math.sqrt(2.0));
                // A wall cell lies from 1.0 inside to 0.35 outside the flat-side distance, which
                // is about one block thick. For example, layer 0 keeps 3.62 ≤ oct ≤ 4.97.
                if (oct <= face + 0.35 && (cap || oct >= face - 1.0)) cells.add(p);
            }
        }
        for (class_2338 p : cells) {
            // Nothing is placed until every cell is loaded, so the shell is never half built;
            // serverTick retries every 20 ticks.
            if (!level.method_8477(p)) return false;
        }
        for (class_2338 p : cells) {
            // Only air is replaced, so blocks already in the shell's path remain.
            if (level.method_8320(p).method_26215()) {
                level.method_8652(p, ModBlocks.SPIRE_BELL_PART.method_9564(), 2);
            }
        }
        parts = true;
        method_5431();
        return true;
    }

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, SpireBellBlockEntity bell) {
        if (!bell.parts && level.method_8510() % 20 == 0) bell.placeParts((class_3218) level);
        // Offset by position so separate bells don't toll on the same tick.
        int every = Math.max(200, MelrovexConfig.get().spireBellTollTicks);
        // floorMod keeps the remainder non-negative even when the packed position is negative.
        if (Math.floorMod(level.method_8510() + pos.method_10063(), every) != 0) return;
        // Only toll when a player is within 96 blocks.
        if (level.method_18459(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, 96, false) == null) return;
        toll((class_3218) level, pos);
    }

    public static void clientTick(class_1937 level, class_2338 pos, class_2680 state, SpireBellBlockEntity bell) {
        // This is the number of ticks since the last toll, and particles show while it is between
        // 0 and 40.
        long t = level.method_8510() - bell.tolledAt;
        if (t < 0 || t > 40) return;
        for (int i = 0; i < 3; i++) {
            // Each tick three motes start on a circle of radius 5 round the shell centre and drift
            // outward and slightly down.
            float a = level.field_9229.method_43057() * 6.2831855f;
            double x = pos.method_10263() + 0.5 + bell.dx + class_3532.method_15362(a) * 5f;
            double z = pos.method_10260() + 0.5 + bell.dz + class_3532.method_15374(a) * 5f;
            level.method_8406(ModParticles.CHOIR_MOTE, x, pos.method_10264() + 0.3, z,
                    class_3532.method_15362(a) * 0.15, -0.02, class_3532.method_15374(a) * 0.15);
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        tag.method_10548("dx", dx);
        tag.method_10548("dz", dz);
        tag.method_10556("parts", parts);
        tag.method_10556("silent", silent);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // A tag without these keys gives no offset, an unbuilt shell and a bell that still tolls.
        dx = tag.method_10583("dx");
        dz = tag.method_10583("dz");
        parts = tag.method_10577("parts");
        silent = tag.method_10577("silent");
    }

    @Override
    public class_2596<class_2602> method_38235() {
        // The update packet carries the tag below, so clients receive the offset and the silent
        // flag.
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }
}
