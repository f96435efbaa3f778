/*
 * Display-only rock entity. The server sets its block state and size through setup and can freeze
 * it with setStill, and all three values travel to clients as tracked data. The server also
 * discards the boulder after 200 ticks. Each client tick advances spin, keeping the previous value
 * in spinO, and sometimes scatters FOLD_GRIT particles just below it. Both save hooks are empty,
 * so nothing is written or read.
 */
package com.melrovex.device;

import com.melrovex.registry.ModParticles;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

/** A rock held in the air by the fold. Not saved, not pickable, no physics. */
public class FoldBoulder extends class_1297 {

    /**
     * Tracked so that clients see the values the server sets; the starting defaults are registered
     * in method_5693.
     */
    private static final class_2940<class_2680> BLOCK =
            class_2945.method_12791(FoldBoulder.class, class_2943.field_13312);
    private static final class_2940<Float> SIZE =
            class_2945.method_12791(FoldBoulder.class, class_2943.field_13320);
    private static final class_2940<Boolean> STILL =
            class_2945.method_12791(FoldBoulder.class, class_2943.field_13323);

    public float spin;
    public float spinO;

    public FoldBoulder(class_1299<? extends FoldBoulder> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
    }

    /**
     * Both values go through tracked data, so calling this after the entity exists still reaches
     * clients.
     */
    public void setup(class_2680 state, float size) {
        this.field_6011.method_12778(BLOCK, state);
        this.field_6011.method_12778(SIZE, size);
    }

    public class_2680 block() {
        return this.field_6011.method_12789(BLOCK);
    }

    public float size() {
        return this.field_6011.method_12789(SIZE);
    }

    /** Stops or resumes the boulder's client-side spin. */
    public void setStill(boolean still) {
        this.field_6011.method_12778(STILL, still);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(BLOCK, class_2246.field_10340.method_9564());
        // Size defaults to 1.5 until setup gives another value.
        builder.method_56912(SIZE, 1.5f);
        builder.method_56912(STILL, false);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The server only enforces the lifetime and returns early, so the spin and particle code
        // below runs on clients alone.
        if (!method_37908().field_9236) {
            if (field_6012 > 200) method_31472();   // server-side lifetime cap
            return;
        }
        // Last tick's angle is saved before spin grows by 3, so spinO always trails spin by one
        // tick; with STILL set the two become equal.
        this.spinO = this.spin;
        if (!this.field_6011.method_12789(STILL)) this.spin += 3.0F;
        // Roughly one tick in three spawns grit, offset randomly by up to about 0.3 times the size
        // and drifting down at 0.08. Example: a size of 1.5 gives a scale of 0.45.
        if (this.field_5974.method_43048(3) == 0) {
            method_37908().method_8406(ModParticles.FOLD_GRIT,
                    this.method_23317() + this.field_5974.method_43059() * size() * 0.3,
                    this.method_23318() - 0.1,
                    this.method_23321() + this.field_5974.method_43059() * size() * 0.3,
                    0.0, -0.08, 0.0);
        }
    }

    /**
     * Empty, like the write hook below, so a boulder keeps no state between loads.
     */
    @Override
    protected void method_5749(class_2487 tag) {}

    @Override
    protected void method_5652(class_2487 tag) {}

    @Override
    public boolean method_31746() {
        return false;
    }

    @Override
    public boolean method_5863() {
        return false;
    }

    @Override
    public boolean method_5640(double distance) {
        // Returns true for arguments below 16384, which is 128 squared.
        return distance < 128.0 * 128.0;
    }
}
