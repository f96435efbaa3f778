package com.melrovex.siphon;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2791;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.class_7924;

/**
 * Per-level saved data holding the in-progress {@link SiphonOperation}s, and the loop that ticks
 * them. An operation only advances while its core's chunk is loaded.
 */
public class SiphonData extends class_18 {
    private static final String NAME = "melrovex_siphons";

    /**
     * Several operations can share a core position, but startDrain adds a new one only when all
     * existing ones at that core are blooming.
     */
    private final List<SiphonOperation> operations = new ArrayList<>();
    /** Chunks queued to be sent to watching players on the next tick. */
    private final Set<class_2818> pendingResends = new LinkedHashSet<>();

    public static SiphonData get(class_3218 level) {
        return level.method_17983().method_17924(new class_18.class_8645(SiphonData::new, SiphonData::load, null), NAME);
    }

    /** Called by SiphonCoreBlockEntity. Does nothing if this core already has a non-blooming operation. */
    public void startDrain(class_3218 level, class_2338 core, int radius) {
        for (SiphonOperation op : operations) {
            if (op.core.equals(core) && op.phase != SiphonOperation.Phase.BLOOMING) return;
        }
        // The requested radius is capped here, not in the block entity.
        operations.add(new SiphonOperation(core.method_10062(),
                Math.min(radius, MelrovexConfig.get().siphonRadiusCap)));
        method_80();
    }

    /** The core is gone: its operation switches to blooming. */
    public void startBloom(class_3218 level, class_2338 core) {
        // Sounds and particles play only when an operation actually switches; a core with none, or
        // only blooming ones, gets no effects here.
        for (SiphonOperation op : operations) {
            if (op.core.equals(core) && op.phase != SiphonOperation.Phase.BLOOMING) {
                op.startBloom();
                method_80();
                level.method_8396(null, core, class_3417.field_17265, class_3419.field_15245, 2.0F, 1.6F);
                level.method_8396(null, core, class_3417.field_14725.comp_349(), class_3419.field_15245, 2.0F, 1.2F);
                level.method_14199(ModParticles.BLOOM_MOTE,
                        core.method_10263() + 0.5, core.method_10264() + 0.5, core.method_10260() + 0.5,
                        40, 0.8, 0.8, 0.8, 0.05);
                level.method_14199(ModParticles.BLOOM_PETAL,
                        core.method_10263() + 0.5, core.method_10264() + 1.0, core.method_10260() + 0.5,
                        30, 1.2, 0.5, 1.2, 0.0);
            }
        }
    }

    /** True if {@code pos} is within {@code distance} of a core whose operation is not blooming. */
    public boolean isNearActiveCore(class_2338 pos, double distance) {
        for (SiphonOperation op : operations) {
            if (op.phase == SiphonOperation.Phase.BLOOMING) continue;
            // Squared distances are compared, so no square root is taken: a distance of 8 checks
            // against 64.
            if (op.core.method_10262(pos) <= distance * distance) return true;
        }
        return false;
    }

    /** Queues a chunk to be sent to watching players on the next tick. */
    void resend(class_2818 chunk) {
        pendingResends.add(chunk);
    }

    public void tick(class_3218 level) {
        if (operations.isEmpty()) return;
        int nudgeInterval = MelrovexConfig.get().animalNudgeIntervalTicks;
        // animalNudgeIntervalTicks must be positive; zero makes the remainder throw.
        boolean nudge = level.method_8510() % nudgeInterval == 0L;

        // Iterates a copy because the removal below changes operations while the loop runs.
        for (SiphonOperation op : new ArrayList<>(operations)) {
            // Only non-blooming operations wait for a loaded chunk; blooming ones tick on every
            // call, loaded or not.
            if (op.phase != SiphonOperation.Phase.BLOOMING) {
                // Shifting by 4 turns block x and z into chunk coordinates, e.g. x = 37 gives
                // chunk 2.
                if (level.method_14178().method_21730(op.core.method_10263() >> 4, op.core.method_10260() >> 4) == null)
                    continue; // unloaded — drain paused, resumes on reload
                if (!level.method_8320(op.core).method_27852(ModBlocks.SIPHON_CORE)) {
                    // There is no continue here: the now-blooming operation falls through and gets
                    // its first bloom tick in this same call.
                    startBloom(level, op.core); // backstop: core removed without the listener firing
                } else {
                    // A non-blooming phase other than DRAINING only nudges wildlife.
                    if (op.phase == SiphonOperation.Phase.DRAINING) op.tickDrain(level, this);
                    if (nudge) op.nudgeWildlife(level);
                    continue;
                }
            }
            op.tickBloom(level, this);
            if (op.isFinishedBlooming()) {
                operations.remove(op);
                method_80();
            }
        }

        // Send the queued chunks to watching players in one batch.
        if (!pendingResends.isEmpty()) {
            List<class_2791> batch = new ArrayList<>(pendingResends);
            // Cleared before sending, so each queued chunk goes out in exactly one batch.
            pendingResends.clear();
            level.method_14178().field_17254.method_49421(batch);
        }
    }

    // ---- persistence ----

    @Override
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (SiphonOperation op : operations) list.add(op.save());
        tag.method_10566("operations", list);
        return tag;
    }

    private static SiphonData load(class_2487 tag, class_7225.class_7874 registries) {
        SiphonData data = new SiphonData();
        class_7225.class_7226<class_2248> lookup = registries.method_46762(class_7924.field_41254);
        for (class_2520 entry : tag.method_10554("operations", 10)) {
            data.operations.add(SiphonOperation.load((class_2487) entry, lookup));
        }
        return data;
    }
}
