/*
 * Computes the slab's height from five synced values (low, high, rising flag, start height, turn
 * time) rather than storing it: height() ramps linearly at SPEED blocks per tick from FROM toward
 * HIGH or LOW and clamps there. Only the server reads the iris block. When its open state differs
 * from RISING, it restarts the ramp from the current y and the current game time. Both sides then
 * place the slab at height(0) on every update, so the client follows the same ramp while
 * method_5759 keeps its y. Saving keeps low, high, rising and the iris, and loading resumes at the
 * end of the current direction.
 */
package com.melrovex.chasm;

import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModParticles;

import java.util.function.BiConsumer;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * A floating stone slab that moves between a low and a high height,
 * rising while its moon iris is open and sinking while it is shut.
 * Upward movement is handed to {@link #clientCarry} on the client.
 */
public class TideStone extends class_1297 {

    private static final class_2940<Float> LOW =
            class_2945.method_12791(TideStone.class, class_2943.field_13320);
    private static final class_2940<Float> HIGH =
            class_2945.method_12791(TideStone.class, class_2943.field_13320);
    private static final class_2940<Boolean> RISING =
            class_2945.method_12791(TideStone.class, class_2943.field_13323);
    private static final class_2940<Float> FROM =
            class_2945.method_12791(TideStone.class, class_2943.field_13320);
    private static final class_2940<Long> TURNED =
            class_2945.method_12791(TideStone.class, class_2943.field_39965);

    /** Blocks per tick. */
    static final double SPEED = 0.06;

    /** Client-side hook called with the slab's upward movement each tick. */
    public static BiConsumer<TideStone, Double> clientCarry = (stone, dy) -> {};

    /** The iris governing this slab: open = high. */
    private class_2338 iris;

    public TideStone(class_1299<? extends TideStone> type, class_1937 level) {
        super(type, level);
        this.field_5960 = true;
        this.method_5875(true);
    }

    public static TideStone place(class_1937 level, double x, double low, double high, double z,
                                  class_2338 iris) {
        // RISING and TURNED keep their defaults (false, 0), and FROM equals low, so height()
        // resolves to low until the iris is first seen open.
        TideStone s = new TideStone(ModEntities.TIDE_STONE, level);
        s.field_6011.method_12778(LOW, (float) low);
        s.field_6011.method_12778(HIGH, (float) high);
        s.field_6011.method_12778(FROM, (float) low);
        s.iris = iris;
        s.method_5814(x, low, z);
        return s;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(LOW, 0F);
        builder.method_56912(HIGH, 0F);
        builder.method_56912(RISING, false);
        builder.method_56912(FROM, 0F);
        builder.method_56912(TURNED, 0L);
    }

    /** The slab's y: climbing off {@code FROM} toward the current target. */
    double height(float partial) {
        // Example: FROM 10, HIGH 14, RISING true, TURNED 100, game time 150. Then moved is 50 ×
        // 0.06 = 3, giving y 13; from time 167 on, the result clamps at 14.
        float from = field_6011.method_12789(FROM);
        float to = field_6011.method_12789(RISING) ? field_6011.method_12789(HIGH) : field_6011.method_12789(LOW);
        // Math.max(0, …) keeps moved at zero if the game time is ever behind TURNED, so the slab
        // stays at FROM instead of moving backwards.
        double moved = Math.max(0, (method_37908().method_8510() + partial
                - field_6011.method_12789(TURNED)) * SPEED);
        // The direction comes from comparing FROM with the target, not from RISING. A reversal
        // started above or below the target therefore still closes in on it and stops there.
        return from < to ? Math.min(to, from + moved) : Math.max(to, from - moved);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        double before = method_23318();
        // The iris is read only on the server, only with an iris set, and only when field_6012 is
        // a multiple of four. The resulting change reaches the client through the synced values.
        if (!method_37908().field_9236 && iris != null && field_6012 % 4 == 0) {
            // Follow the iris: open means rise, anything else means sink.
            class_2680 s = method_37908().method_8320(iris);
            // A missing or replaced iris block counts as shut, so the slab sinks to LOW.
            boolean open = s.method_26204() instanceof MoonIrisBlock
                    && s.method_11654(MoonIrisBlock.OPEN);
            if (open != field_6011.method_12789(RISING)) {
                // Redirect from wherever the slab is — never snap.
                field_6011.method_12778(FROM, (float) method_23318());
                field_6011.method_12778(TURNED, method_37908().method_8510());
                field_6011.method_12778(RISING, open);
                method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                        open ? class_3417.field_14703 : class_3417.field_19344,
                        class_3419.field_15245, 0.7F, open ? 1.6F : 1.3F);
            }
        }
        // Both sides recompute y from the same synced values, so they stay in step without
        // position updates for y.
        method_5814(method_23317(), height(0F), method_23321());
        double dy = method_23318() - before;
        // Only upward movement on the client is passed on; sinking and server-side movement never
        // reach the hook.
        if (method_37908().field_9236 && dy > 0) clientCarry.accept(this, dy);
        // Occasional sparks drifting down from under the slab.
        if (!method_37908().field_9236 && field_6012 % 12 == 0
                && method_37908() instanceof class_3218 server) {
            server.method_14199(ModParticles.FOLD_SPARK,
                    this.method_23317() + (field_5974.method_43058() - 0.5) * 2.4,
                    this.method_23318() - 0.1,
                    this.method_23321() + (field_5974.method_43058() - 0.5) * 2.4,
                    1, 0, -0.02, 0, 0);
        }
    }

    /**
     * Incoming positions update x and z only, and y stays whatever height() last produced locally.
     */
    @Override public void method_5759(double x, double y, double z, float yRot, float xRot, int steps) {
        // The slab moves itself — never yank it back to the server's keyframe.
        method_5814(x, method_23318(), z);
    }

    @Override public boolean method_5863() { return true; }
    @Override public boolean method_5810() { return false; }
    @Override public boolean method_30948() { return true; }
    @Override public boolean method_5643(class_1282 source, float amount) { return false; }

    @Override
    protected void method_5749(class_2487 tag) {
        // FROM is set to the endpoint matching RISING, and TURNED to 0, so moved becomes game time
        // × 0.06. In practice that puts the slab at its target at once: after 1000 ticks moved is
        // already 60 blocks.
        field_6011.method_12778(LOW, tag.method_10583("low"));
        field_6011.method_12778(HIGH, tag.method_10583("high"));
        boolean rising = tag.method_10577("rising");
        field_6011.method_12778(RISING, rising);
        field_6011.method_12778(FROM, tag.method_10583(rising ? "high" : "low"));
        field_6011.method_12778(TURNED, 0L);
        iris = tag.method_10545("iris") ? class_2338.method_10092(tag.method_10537("iris")) : null;
    }

    @Override
    protected void method_5652(class_2487 tag) {
        // FROM and TURNED are not written, so a slab saved mid-travel reloads at the end of its
        // current direction.
        tag.method_10548("low", field_6011.method_12789(LOW));
        tag.method_10548("high", field_6011.method_12789(HIGH));
        tag.method_10556("rising", field_6011.method_12789(RISING));
        if (iris != null) tag.method_10544("iris", iris.method_10063());
    }
}
