package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.light.MirrorBlock;
import com.melrovex.light.MirrorFacing;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModParticles;

import java.util.function.BiConsumer;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2604;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3231;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * A floating segment that bobs on a sine wave around its base height, with a
 * configurable period and phase. It can be pinned in place for a number of
 * ticks, and can carry a mirror facing which it places as a mirror block
 * above itself when pinned at its lock height, taking it back once it drifts
 * again.
 */
public class DriftingSegment extends class_1297 {
    /**
     * Base, phase, pin and the shown mirror are tracked data so clients see the same values. The
     * period travels in the spawn packet instead.
     */
    private static final class_2940<Float> BASE = class_2945.method_12791(DriftingSegment.class, class_2943.field_13320);
    private static final class_2940<Float> PHASE = class_2945.method_12791(DriftingSegment.class, class_2943.field_13320);
    // Height the segment is held at while pinned.
    private static final class_2940<Float> PIN_Y = class_2945.method_12791(DriftingSegment.class, class_2943.field_13320);
    private static final class_2940<Integer> PIN_LEFT = class_2945.method_12791(DriftingSegment.class, class_2943.field_13327);
    // The carried mirror facing shown on the segment: the MirrorFacing
    // ordinal, -1 = none (also -1 while the mirror is placed as a block).
    private static final class_2940<Integer> MIRROR = class_2945.method_12791(DriftingSegment.class, class_2943.field_13327);

    /** Client: called with how far the segment rose this tick. Bound
     *  client-side. */
    public static BiConsumer<DriftingSegment, Double> clientCarry = (s, y) -> {};

    private int period = 160;
    // The carried mirror facing ordinal (-1 = none) and the height at which
    // it gets placed as a block.
    private int mirror = -1;
    private double lockTop = Double.NaN;
    // Where the carried mirror was placed as a block, or null.
    private class_2338 mirrorAt;

    public DriftingSegment(class_1299<? extends DriftingSegment> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
        this.method_5875(true);
    }

    /** Creates a segment at the given position; the caller adds it to the
     *  world. */
    public static DriftingSegment place(class_1937 level, double x, double base, double z, int period, float phase) {
        DriftingSegment s = new DriftingSegment(ModEntities.DRIFTING_SEGMENT, level);
        s.field_6011.method_12778(BASE, (float) base);
        s.field_6011.method_12778(PHASE, phase);
        s.period = period;
        s.method_5814(x, base, z);
        return s;
    }

    /** Sets the carried mirror facing and its lock height. Returns
     *  {@code this}. */
    public DriftingSegment carrying(MirrorFacing m, double lockTop) {
        this.mirror = m.ordinal();
        this.lockTop = lockTop;
        this.field_6011.method_12778(MIRROR, this.mirror);
        return this;
    }

    /** The mirror facing shown on the segment, or null. */
    public MirrorFacing ridingMirror() {
        int m = this.field_6011.method_12789(MIRROR);
        return m >= 0 && m < MirrorFacing.values().length ? MirrorFacing.values()[m] : null;
    }

    /** Changes the carried facing; if the mirror is placed as a block, the
     *  block is updated instead. Does nothing when no mirror is carried. */
    public void resetMirror(MirrorFacing facing) {
        if (mirror < 0) return;
        this.mirror = facing.ordinal();
        if (mirrorAt != null && this.method_37908().method_8320(mirrorAt).method_26204() instanceof MirrorBlock) {
            this.method_37908().method_8652(mirrorAt,
                    this.method_37908().method_8320(mirrorAt).method_11657(MirrorBlock.MIRROR, facing),
                    3);
        } else {
            this.field_6011.method_12778(MIRROR, this.mirror);
        }
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(BASE, 0.0F);
        builder.method_56912(PHASE, 0.0F);
        builder.method_56912(PIN_Y, 0.0F);
        builder.method_56912(PIN_LEFT, 0);
        builder.method_56912(MIRROR, -1);
    }

    public boolean pinned() {
        return field_6011.method_12789(PIN_LEFT) > 0;
    }

    public float pinLeft() {
        return field_6011.method_12789(PIN_LEFT);
    }

    /** Holds the segment at its current height for the given ticks. If it
     *  carries a mirror and sits near its lock height, it snaps to just
     *  below the lock height and places the mirror as a block there. */
    public void pin(int ticks) {
        // The current height is held even if no mirror is placed below.
        this.field_6011.method_12778(PIN_Y, (float) this.method_23318());
        this.field_6011.method_12778(PIN_LEFT, ticks);
        // The mirrorAt check stops a second placement while a block already stands. Accepted
        // heights keep y + 0.5 within 0.75 of lockTop: for lockTop 70, y may be 68.75 to 70.25.
        if (this.mirror >= 0 && this.mirrorAt == null && !Double.isNaN(this.lockTop)
                && Math.abs(this.method_23318() + 0.5 - this.lockTop) <= 0.75) {
            // The 0.01 nudge keeps a lockTop a hair under a whole number from flooring into the
            // block below.
            class_2338 at = class_2338.method_49637(this.method_23317(), this.lockTop + 0.01, this.method_23321());
            // Places only into air; otherwise the segment is pinned where it is and keeps its
            // mirror.
            if (this.method_37908().method_8320(at).method_26215()) {
                this.field_6011.method_12778(PIN_Y, (float) (this.lockTop - 0.5));
                // Snapped so y + 0.5 equals lockTop, right under the new block.
                this.method_5814(this.method_23317(), this.lockTop - 0.5, this.method_23321());
                this.method_37908().method_8652(at,
                        ModBlocks.MIRRORS[0].method_9564().method_11657(MirrorBlock.MIRROR, MirrorFacing.values()[this.mirror]),
                        3);
                this.mirrorAt = at;
                this.field_6011.method_12778(MIRROR, -1);  // the block shows the mirror now
            }
        }
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                class_3417.field_23118, class_3419.field_15245, 0.8F, 1.6F);
    }

    private double drift(float partial) {
        float rise = (float) MelrovexConfig.get().driftingSegmentRise;
        // Driven by world time rather than entity age, so segments with equal period and phase
        // move together. Periods below 20 count as 20. For example, period 160, phase 0 and time
        // 40 give sin(pi/2) = 1, the top at base + rise.
        float t = (this.method_37908().method_8510() + partial)
                / (float) Math.max(20, period) * (2.0F * (float) Math.PI) + this.field_6011.method_12789(PHASE);
        return this.field_6011.method_12789(BASE) + rise * class_3532.method_15374(t);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        double before = this.method_23318();
        if (this.pinned()) {
            this.method_5814(this.method_23317(), this.field_6011.method_12789(PIN_Y), this.method_23321());
            if (!this.method_37908().field_9236) {
                // The server counts the pin down.
                this.field_6011.method_12778(PIN_LEFT, this.field_6011.method_12789(PIN_LEFT) - 1);
            }
        } else {
            // Drifting again: take a placed mirror back first.
            if (!this.method_37908().field_9236 && mirrorAt != null) takeMirrorBack();
            this.method_5814(this.method_23317(), this.drift(0.0F), this.method_23321());
        }
        // Client: report upward movement so riders can be carried along.
        double dy = this.method_23318() - before;
        if (this.method_37908().field_9236 && dy > 0.0) clientCarry.accept(this, dy);
        // Server: an occasional spark below the segment.
        if (!this.method_37908().field_9236 && this.field_6012 % 10 == 0 && this.method_37908() instanceof class_3218 sl) {
            sl.method_14199(ModParticles.FOLD_SPARK, this.method_23317() + (this.field_5974.method_43058() - 0.5) * 2.4,
                    this.method_23318() - 0.2, this.method_23321() + (this.field_5974.method_43058() - 0.5) * 2.4,
                    1, 0.0, -0.02, 0.0, 0.0);
        }
    }

    /** Removes the placed mirror block and carries its facing again; if the
     *  block is gone, the mirror is lost. */
    private void takeMirrorBack() {
        class_2680 state = this.method_37908().method_8320(mirrorAt);
        if (state.method_26204() instanceof MirrorBlock) {
            // The facing is read from the block, so changes made to the placed block are kept.
            this.mirror = state.method_11654(MirrorBlock.MIRROR).ordinal();
            this.method_37908().method_8652(mirrorAt, class_2246.field_10124.method_9564(), 3);
        } else {
            this.mirror = -1;
        }
        this.mirrorAt = null;
        this.field_6011.method_12778(MIRROR, this.mirror);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // A placed mirror block is removed together with the segment.
        if (!this.method_37908().field_9236 && mirrorAt != null && reason.method_31486()
                && this.method_37908().method_8320(mirrorAt).method_26204() instanceof MirrorBlock) {
            // Runs only for a destroying removal while the block is still a mirror. On unload the
            // block stays and mirrorAt is saved with it.
            this.method_37908().method_8652(mirrorAt, class_2246.field_10124.method_9564(), 3);
        }
        super.method_5650(reason);
    }

    @Override
    public boolean method_30948() { return true; }

    @Override
    public boolean method_5863() { return true; }

    @Override
    public boolean method_5810() { return false; }

    @Override
    public boolean method_5643(class_1282 source, float amount) { return false; }

    @Override
    protected void method_5749(class_2487 tag) {
        this.field_6011.method_12778(BASE, tag.method_10583("base"));
        this.field_6011.method_12778(PHASE, tag.method_10583("phase"));
        // Pin state is not saved, so a reloaded segment drifts at once and, if mirrorAt was saved,
        // takes its mirror back on its first tick.
        this.period = tag.method_10545("period") ? tag.method_10550("period") : 160;
        this.mirror = tag.method_10545("mirror") ? tag.method_10550("mirror") : -1;
        this.lockTop = tag.method_10545("lockTop") ? tag.method_10574("lockTop") : Double.NaN;
        this.mirrorAt = tag.method_10545("mirrorAt")
                ? class_2338.method_10092(tag.method_10537("mirrorAt")) : null;
        // While the mirror is placed as a block, the segment doesn't show it.
        this.field_6011.method_12778(MIRROR, this.mirrorAt != null ? -1 : this.mirror);
    }

    @Override
    protected void method_5652(class_2487 tag) {
        tag.method_10548("base", this.field_6011.method_12789(BASE));
        tag.method_10548("phase", this.field_6011.method_12789(PHASE));
        tag.method_10569("period", this.period);
        // Absent keys stand for -1 and NaN, which the reader restores as defaults.
        if (this.mirror >= 0) tag.method_10569("mirror", this.mirror);
        if (!Double.isNaN(this.lockTop)) tag.method_10549("lockTop", this.lockTop);
        if (this.mirrorAt != null) tag.method_10544("mirrorAt", this.mirrorAt.method_10063());
    }

    @Override
    public class_2596<class_2602> method_18002(class_3231 entity) {
        // The period travels as the spawn packet's data value so the client's drift matches.
        return new class_2604(this, entity, this.period);
    }

    @Override
    public void method_31471(class_2604 packet) {
        super.method_31471(packet);
        // Clamped to at least 20 ticks, the same floor drift uses.
        this.period = Math.max(20, packet.method_11166());
    }
}
