package com.melrovex.spire;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

import org.joml.Vector3f;

/**
 * A seat that lifts its rider from one point to another and then holds it
 * there with a slight bob. It drops its passengers and removes itself once
 * empty or when its lifetime runs out.
 */
public class HeraldHold extends class_1297 {

    /** Ticks the lift takes. */
    public static final int LIFT = 20;

    private static final class_2940<Vector3f> FROM = class_2945.method_12791(HeraldHold.class, class_2943.field_42237);
    private static final class_2940<Vector3f> TO = class_2945.method_12791(HeraldHold.class, class_2943.field_42237);
    private static final class_2940<Integer> LAUNCH = class_2945.method_12791(HeraldHold.class, class_2943.field_13327);

    /**
     * Lifetime in ticks. holdAt replaces it.
     */
    private int life = 200;

    public HeraldHold(class_1299<? extends HeraldHold> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    /** Starts a lift from {@code from} to {@code to}. */
    public void lift(class_243 from, class_243 to) {
        field_6011.method_12778(FROM, from.method_46409());
        field_6011.method_12778(TO, to.method_46409());
        field_6011.method_12778(LAUNCH, (int) method_37908().method_8510());
        method_33574(from);
    }

    /** Holds in place at {@code at} for up to {@code life} ticks, skipping the lift. */
    public void holdAt(class_243 at, int life) {
        field_6011.method_12778(FROM, at.method_46409());
        field_6011.method_12778(TO, at.method_46409());
        // Launch is set LIFT ticks in the past so at() starts with s = 1: no lift, only the bob.
        field_6011.method_12778(LAUNCH, (int) method_37908().method_8510() - LIFT);

        this.life = life;
        method_33574(at);
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(FROM, new Vector3f());
        builder.method_56912(TO, new Vector3f());
        builder.method_56912(LAUNCH, 0);
    }

    class_243 at(float t) {
        class_243 from = new class_243(field_6011.method_12789(FROM));
        class_243 to = new class_243(field_6011.method_12789(TO));

        // Smoothstep along the lift with an arc upwards, then a slight bob once arrived.
        double s = Math.min(1.0F, Math.max(0.0F, t / LIFT));
        double e = s * s * (3 - 2 * s);
        class_243 p = from.method_35590(to, e).method_1031(0, Math.sin(Math.PI * s) * 1.2, 0);
        // The bob is ±0.03 on x and y, applied only once the lift is finished.
        return s >= 1 ? p.method_1031(Math.sin(t * 1.7) * 0.03, Math.sin(t * 2.3) * 0.03, 0) : p;
    }

    @Override public void method_5773() {
        super.method_5773();

        // Computed on both sides from synced data, so client and server place the seat alike.
        float t = method_37908().method_8510() - field_6011.method_12789(LAUNCH);
        method_33574(at(t));

        // Reads as (past 2 ticks and empty) or past life. The first two ticks let a rider get on
        // before the seat counts as empty.
        if (!method_37908().field_9236 && (field_6012 > 2 && method_5685().isEmpty() || field_6012 > life)) {
            method_5772();
            method_31472();
        }
    }

    @Override protected void method_5865(class_1297 passenger, class_1297.class_4738 move) {
        // The passenger sits exactly at the seat's position with no offset.
        move.accept(passenger, method_23317(), method_23318(), method_23321());
    }

    @Override protected boolean method_5818(class_1297 passenger) {
        // Only one rider at a time.
        return method_5685().isEmpty();
    }

    /** Riders get off right where they are. */
    @Override public class_243 method_24829(class_1309 passenger) {
        return passenger.method_19538();
    }

    @Override protected double method_7490() {
        return 0.0;
    }

    @Override public boolean method_5863() { return false; }
    @Override protected void method_5749(class_2487 tag) { }
    @Override protected void method_5652(class_2487 tag) { }
}
