package com.melrovex.spire;

import com.melrovex.MelrovexConfig;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

import org.joml.Vector3f;

/**
 * A halo thrown by the Herald. Its flight is computed from synced launch
 * data: a curve out to the target, then a curve back to above the Herald.
 * On the server it strikes living things it passes, once per leg.
 */
public class HeraldHalo extends class_1297 {

    public static final int OUT = 13;             // ticks of the outward leg
    public static final int BACK = 15;            // ticks of the return leg

    /**
     * Launch data is synced so client and server compute the same path from the same numbers. The
     * thrower itself is held only in the herald field.
     */
    private static final class_2940<Integer> INDEX = class_2945.method_12791(HeraldHalo.class, class_2943.field_13327);
    private static final class_2940<Integer> HERALD = class_2945.method_12791(HeraldHalo.class, class_2943.field_13327);
    private static final class_2940<Vector3f> FROM = class_2945.method_12791(HeraldHalo.class, class_2943.field_42237);
    private static final class_2940<Vector3f> PULL = class_2945.method_12791(HeraldHalo.class, class_2943.field_42237);
    private static final class_2940<Vector3f> TO = class_2945.method_12791(HeraldHalo.class, class_2943.field_42237);
    private static final class_2940<Integer> LAUNCH = class_2945.method_12791(HeraldHalo.class, class_2943.field_13327);

    private Herald herald;                        // the thrower, used for striking and homing
    /**
     * Entity ids already struck on each leg. A target can be hit once going out and once coming
     * back.
     */
    private final Set<Integer> hitOut = new HashSet<>();
    private final Set<Integer> hitBack = new HashSet<>();

    public HeraldHalo(class_1299<? extends HeraldHalo> type, class_1937 level) {
        super(type, level);
        field_5960 = true;
        method_5875(true);
    }

    /** Launches the halo from {@code from} towards {@code to}, bowing out to one side. */
    void throwFrom(Herald herald, int index, class_243 from, class_243 to, int side) {
        this.herald = herald;

        class_243 along = to.method_1020(from);
        // Horizontal perpendicular to the throw, scaled to 0.3 of the throw length, with the sign
        // taken from side. A 10-block throw along x gives a 3-block offset along z.
        class_243 across = new class_243(-along.field_1350, 0, along.field_1352).method_1029()
                .method_1021(along.method_37267() * 0.3 * side);
        // Bezier control point: halfway along the throw, shifted sideways and raised 1.5 blocks.
        class_243 pull = from.method_1019(along.method_1021(0.5)).method_1019(across).method_1031(0.0, 1.5, 0.0);

        field_6011.method_12778(INDEX, index);
        field_6011.method_12778(HERALD, herald.method_5628());
        field_6011.method_12778(FROM, from.method_46409());
        field_6011.method_12778(PULL, pull.method_46409());
        field_6011.method_12778(TO, to.method_46409());
        // Game time is truncated to int. flown() measures the flight against it.
        field_6011.method_12778(LAUNCH, (int) herald.method_37908().method_8510());
        method_33574(from);
    }

    public int index() { return field_6011.method_12789(INDEX); }

    @Override protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(INDEX, 0);
        builder.method_56912(HERALD, -1);
        builder.method_56912(FROM, new Vector3f());
        builder.method_56912(PULL, new Vector3f());
        builder.method_56912(TO, new Vector3f());
        builder.method_56912(LAUNCH, 0);
    }

    /** Ticks since the Herald threw it. */
    public float flown(float partial) {
        return method_37908().method_8510() - field_6011.method_12789(LAUNCH) + partial;
    }

    /**
     * Position at flight time {@code t}: out to the target over {@link #OUT} ticks,
     * then back to above the Herald over {@link #BACK} ticks. null once the flight
     * is over or the Herald can't be found.
     */
    public class_243 at(float t, float partial) {
        class_243 from = new class_243(field_6011.method_12789(FROM));
        class_243 pull = new class_243(field_6011.method_12789(PULL));
        class_243 to = new class_243(field_6011.method_12789(TO));

        if (t <= OUT) {                                       // the swing out
            // Quadratic Bezier from, pull, to. t = 0 gives from and t = OUT gives to. Negative t
            // is clamped to the start.
            double s = Math.max(0.0F, t / OUT);
            double u = 1 - s;
            return from.method_1021(u * u).method_1019(pull.method_1021(2 * u * s)).method_1019(to.method_1021(s * s));
        }

        // the swing back, mirrored across the line from the start to the target
        double s = (t - OUT) / BACK;
        // The flight ends after OUT + BACK = 28 ticks.
        if (s >= 1) {
            return null;
        }
        class_1297 entity = method_37908().method_8469(field_6011.method_12789(HERALD));
        if (entity instanceof Herald owner) {
            // Home is recomputed on every call, so the return follows a Herald that moves.
            class_243 home = owner.method_30950(partial).method_1031(0.0, Herald.haloHomeHeight(index()), 0.0);
            // The return control point is the midpoint of target and home, pushed against the
            // outward bow by 0.8 of its size.
            class_243 mid = to.method_1019(home).method_1021(0.5)
                    .method_1019(pull.method_1020(from.method_1019(to).method_1021(0.5)).method_1021(-0.8));
            double u = 1 - s;
            return to.method_1021(u * u).method_1019(mid.method_1021(2 * u * s)).method_1019(home.method_1021(s * s));
        }
        // If the Herald id no longer resolves, the result is null too, and the tick treats the
        // flight as over.
        return null;
    }

    @Override public void method_5773() {
        super.method_5773();
        // Only throwFrom sets herald, so after a reload the halo is null-owned and discarded on
        // its first server tick.
        if (method_37908().field_9236) return;

        if (herald == null || !herald.method_5805()) {
            method_31472();
            return;
        }

        float t = flown(0);
        class_243 at = at(t, 0);
        if (at == null) {
            // Flight over: hand the halo back to the Herald.
            herald.haloHome(this);
            method_31472();
            return;
        }

        method_33574(at);
        // The set is chosen by leg, so the same entity can be struck again on the way back.
        strike((class_3218) method_37908(), t <= OUT ? hitOut : hitBack);

        // Chime every six ticks while in flight.
        if ((int) t % 6 == 0) {
            method_37908().method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_43154,
                    class_3419.field_15251, 0.6f, 1.6f);
        }
    }

    private void strike(class_3218 level, Set<Integer> hit) {
        MelrovexConfig c = MelrovexConfig.get();
        // A zero-size box at the halo, grown by the configured radius. Herald::canStrike filters
        // the candidates.
        for (class_1309 e : level.method_8390(class_1309.class,
                new class_238(method_19538(), method_19538()).method_1014(c.heraldHaloRadius), herald::canStrike)) {
            // The id is recorded before striking, so a target the strike refuses is not retried on
            // this leg.
            if (!hit.add(e.method_5628())) continue;             // once per leg

            if (!herald.strike(e, c.heraldHaloDamage)) continue;
            class_243 push = e.method_19538().method_1020(method_19538()).method_18805(1, 0, 1);
            // Knockback is skipped when the target is almost exactly under the halo, where the
            // horizontal direction can't be normalized. Otherwise it is 0.5 outward and 0.25 up.
            if (push.method_1027() > 1.0E-4) {
                e.method_5762(push.method_1029().field_1352 * 0.5, 0.25, push.method_1029().field_1350 * 0.5);
            }

            level.method_43128(null, e.method_23317(), e.method_23318(), e.method_23321(), class_3417.field_26942,
                    class_3419.field_15251, 1.0f, 1.4f);
        }
    }

    @Override public boolean method_5863() { return false; }
    /**
     * Nothing is saved, and without herald a reloaded halo removes itself.
     */
    @Override protected void method_5749(class_2487 tag) { }
    @Override protected void method_5652(class_2487 tag) { }
}
