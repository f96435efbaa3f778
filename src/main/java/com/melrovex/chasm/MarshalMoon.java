package com.melrovex.chasm;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

import org.joml.Vector3f;

/**
 * An unsaved entity that flies in legs between two points, arcing upward at the middle
 * of each leg; its displayed size and brightness are synced for rendering.
 *
 * <p>{@link #fly} carries it a leg from one point to the next over a set number of
 * ticks, rising by {@code bow} blocks at the middle of the leg.
 */
public class MarshalMoon extends class_1297 {

    private static final class_2940<Vector3f> FROM =
        class_2945.method_12791(MarshalMoon.class, class_2943.field_42237);
    private static final class_2940<Vector3f> TO =
        class_2945.method_12791(MarshalMoon.class, class_2943.field_42237);
    private static final class_2940<Integer> START =
        class_2945.method_12791(MarshalMoon.class, class_2943.field_13327);
    private static final class_2940<Integer> TICKS =
        class_2945.method_12791(MarshalMoon.class, class_2943.field_13327);
    private static final class_2940<Float> BOW =
        class_2945.method_12791(MarshalMoon.class, class_2943.field_13320);
    private static final class_2940<Float> SIZE =
        class_2945.method_12791(MarshalMoon.class, class_2943.field_13320);
    private static final class_2940<Float> LIT =
        class_2945.method_12791(MarshalMoon.class, class_2943.field_13320);

    public MarshalMoon(class_1299<? extends MarshalMoon> type, class_1937 level) {
        super(type, level);
        // No clipping and no gravity; the tick sets the position directly from the leg.
        field_5960 = true;
        method_5875(true);
    }

    /**
     * Flies the moon from {@code from} to {@code to} over {@code ticks} ticks, swelling
     * to {@code bow} blocks above the straight line at the middle of the leg and
     * coming to rest on {@code to}.
     */
    public void fly(class_243 from, class_243 to, int ticks, double bow) {
        field_6011.method_12778(FROM, from.method_46409());
        field_6011.method_12778(TO, to.method_46409());
        // The start is the world game time truncated to int; legTime measures from it.
        field_6011.method_12778(START, (int) method_37908().method_8510());
        // At least one tick, so at() never divides by zero.
        field_6011.method_12778(TICKS, Math.max(1, ticks));
        field_6011.method_12778(BOW, (float) bow);
        // The moon appears at the start point at once.
        method_33574(from);
    }

    /** Sets the displayed size and brightness. */
    public void look(float size, float lit) {
        field_6011.method_12778(SIZE, size);
        field_6011.method_12778(LIT, lit);
    }

    public float size() {
        return field_6011.method_12789(SIZE);
    }

    public float lit() {
        return field_6011.method_12789(LIT);
    }

    /** The moon's position {@code t} ticks into the current leg — pure, so both sides agree. */
    public class_243 at(float t) {
        class_243 from = new class_243(field_6011.method_12789(FROM));
        class_243 to = new class_243(field_6011.method_12789(TO));
        // Progress is clamped, so before the start and after arrival the moon holds at the end
        // points. Example: with 40 ticks and bow 3, t=20 gives s=0.5 and a lift of 3; t=10 gives a
        // lift of about 2.12.
        double s = Math.min(1.0f, Math.max(0.0f, t / (float) field_6011.method_12789(TICKS)));
        return from.method_35590(to, s).method_1031(0.0, Math.sin(Math.PI * s) * field_6011.method_12789(BOW), 0.0);
    }

    /** Ticks into the current leg, interpolated between server ticks. */
    public float legTime(float partial) {
        return method_37908().method_8510() - field_6011.method_12789(START) + partial;
    }

    public boolean arrived() {
        // Arrival is when the whole tick count has elapsed since the leg started.
        return legTime(0.0f) >= field_6011.method_12789(TICKS);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(FROM, new Vector3f());
        builder.method_56912(TO, new Vector3f());
        builder.method_56912(START, 0);
        // This default of 1 matches the guard in fly.
        builder.method_56912(TICKS, 1);
        builder.method_56912(BOW, 0.0f);
        builder.method_56912(SIZE, 1.0f);
        builder.method_56912(LIT, 1.0f);
    }

    @Override
    protected void method_5749(class_2487 tag) {
    }

    @Override
    protected void method_5652(class_2487 tag) {
    }

    @Override
    public boolean method_31746() {
        return false;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // Both sides place the moon from the synced leg data each tick rather than moving it by
        // velocity.
        method_33574(at(legTime(0.0f)));
        // Age is not reset by fly, so the moon is removed 400 ticks after spawning however many
        // legs it has flown.
        if (!method_37908().field_9236 && field_6012 > 400)
            method_31472(); // removed after 400 ticks
    }
}
