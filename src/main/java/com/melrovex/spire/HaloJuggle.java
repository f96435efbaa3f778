/*
 * Runs a timed attack in which up to three sentinels hold slots round a target and throw halos to
 * one another, then merge their rings into one large halo that falls on the target. A shared list
 * of running juggles is stepped after each world tick, and the step counter alone picks the phase:
 * 24 ticks gliding into place, three 20-tick passes (an 8-tick tell, then a 12-tick flight), then
 * the finale of gathering, holding aloft, falling, landing and sending rings home. The holding and
 * fumbled arrays and the incoming map are the state that throwPass, arrive, struck and finale read
 * and change. When no slot lives or over is set, finish discards the tracked halos and releases
 * every sentinel; a fixed tick cap also drops the juggle from the list.
 */
package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3419;

public final class HaloJuggle {

    /* ---- The body of the passes: rise, score to the beat, fall home. ---- */
    static final int SPREAD = 24;                       //    rings lift into their scores
    static final int TELL = 8;                          //    ticks showing the pass line
    static final int FLIGHT = 12;                       //    one pass across the target
    static final int PASS = TELL + FLIGHT;              //    a pass lands clear of the next
    static final int PASSES = 3;                        //    passes until the great round
    static final int GATHER = 10;                       //    the rings meet above the target
    static final int HOLD = 30;                         //    a moment of sky
    /**
     * Ticks the great halo takes to fall from its height to the floor.
     */
    static final int DROP = 3;
    /**
     * Ticks each ring takes to fly from the landing point back to its sentinel.
     */
    static final int HOME = 12;

    /* ---- Where the stack lives around the target. ---- */
    static final double R0 = 5.0;                       //   the first score, out at the rim
    static final double TIGHTEN = 0.8;                  //   each score nearer the target
    static final double LIFT = 1.2;                     //   height above the centre, at rest
    static final double GREAT_Y = 3.6;                  //   the great round, high
    /**
     * Added to a slot's place so pass lines run between eye heights rather than feet.
     */
    static final double EYE = 1.125;

    /**
     * Shared by every level; the tick hook steps only the juggles of the level just ticked.
     */
    private static final List<HaloJuggle> ACTIVE = new ArrayList<>();

    final class_3218 level;
    final class_1309 target;
    final HaloSentinel[] slots;

    final int n;
    /**
     * holding is cleared when a slot throws and set again by arrive; fumbled is set only by struck
     * and never cleared, so a fumbled slot neither throws nor receives again.
     */
    final boolean[] holding;
    final boolean[] fumbled;
    final class_243[] glideFrom;
    /**
     * Each halo in flight, mapped to the slot index it is flying to.
     */
    final Map<ThrownHalo, Integer> incoming = new HashMap<>();

    class_243 centre;                       // the target's position, drifting after it
    class_243 greatAt = class_243.field_1353;
    final double base;                      // the angle the first slot holds

    int tick;
    int gathered;                           // rings that met above
    /**
     * Finale tick just after landing, or -1 until land sets it.
     */
    int homeAt = -1;
    /**
     * Set from GATHER until land discards it; while set, the centre stops following the target.
     */
    ThrownHalo great;

    /**
     * Set by finale; the next step calls finish and returns false.
     */
    boolean over;

    private HaloJuggle(class_3218 level, class_1309 target, List<HaloSentinel> sentinels) {
        this.level = level;
        this.target = target;
        this.n = Math.min(3, sentinels.size());
        this.slots = new HaloSentinel[n];
        this.holding = new boolean[n];
        this.fumbled = new boolean[n];
        this.glideFrom = new class_243[n];
        this.centre = target.method_19538();

        // An empty sentinel list throws here, so callers must pass at least one.
        HaloSentinel lead = sentinels.get(0);
        // Radians in the x-z plane from the target to the lead sentinel, so slot 0's first score
        // lies on the lead's side.
        this.base = Math.atan2(lead.method_23321() - centre.field_1350, lead.method_23317() - centre.field_1352);
        for (int i = 0; i < n; i++) {
            this.slots[i] = sentinels.get(i);
            this.glideFrom[i] = slots[i].method_19538();
            this.holding[i] = true;
        }
    }

    public static void init() {
        // removeIf both steps each juggle and removes it once step returns false.
        ServerTickEvents.END_WORLD_TICK.register(level ->
                ACTIVE.removeIf(j -> j.level == level && !j.step()));
    }

    static void start(class_3218 level, class_1309 target, List<HaloSentinel> sentinels) {
        HaloJuggle j = new HaloJuggle(level, target, sentinels);
        for (HaloSentinel s : j.slots) s.joinJuggle(j);
        ACTIVE.add(j);
        level.method_43128(null, j.centre.field_1352, j.centre.field_1351 + 2, j.centre.field_1350,
                ModSounds.SENTINEL_FOCUS, class_3419.field_15251, 2.0f, 0.7f);
    }

    boolean alive(int i) { return slots[i] != null && slots[i].method_5805(); }

    /** Where a slot holds in a given score: even angles round the target, tightening score by score. */
    class_243 place(int i, int k) {
        // Negative scores clamp to 0, so during the first pass the from and to places match and
        // slots stay put. Worked: n = 3, slot 1, score 2 gives r = 5 - 1.6 = 3.4 and angle base +
        // 120 + 80 = base + 200 degrees.
        int kk = Math.max(0, k);
        double r = R0 - TIGHTEN * kk;
        double a = base + Math.toRadians(360.0 * i / n + 40 * kk);
        return new class_243(centre.field_1352 + Math.cos(a) * r, centre.field_1351 + LIFT,
                centre.field_1350 + Math.sin(a) * r);
    }

    class_243 eyeAt(class_243 pos) { return pos.method_1031(0, EYE, 0); }
    /** The control point every pass arc rides through, just above the centre. */
    class_243 control() { return centre.method_1031(0, 0.9, 0); }

    /** Who held on, walking the ring from a slot, skipping the fumbled. */
    int receiver(int i) {
        // With n = 3, slot 2 tries 0 then 1. Holding is not checked, so a slot that throws can
        // still receive; -1 means no other live, unfumbled slot.
        for (int k = 1; k < n; k++) {
            int j = (i + k) % n;
            if (alive(j) && !fumbled[j]) return j;
        }
        return -1;
    }

    /* =============================================================== */

    private boolean step() {
        // t is this step's index; tick already holds the next one, which land relies on for
        // homeAt.
        int t = tick++;
        int living = 0;
        for (int i = 0; i < n; i++) if (alive(i)) living++;
        if (living == 0 || over) { finish(); return false; }

        if (target.method_5805() && !target.method_31481() && great == null) {
            // Eases 4% of the way to the target each tick, so the formation trails a moving
            // target.
            centre = centre.method_35590(target.method_19538(), 0.04);
        }

        // 24 + 3 * 20 = 84, the step at which the finale begins.
        int finaleTick = SPREAD + PASSES * PASS;
        if (t < finaleTick) {
            for (int i = 0; i < n; i++) {
                if (!alive(i)) continue;
                class_243 from, to;
                float s;
                if (t < SPREAD) {
                    from = glideFrom[i]; to = place(i, 0); s = t / (float) SPREAD;
                } else {
                    // t = 52 gives k = 1, in = 8, the throw tick of the second pass. Slots move to
                    // the new score over the TELL ticks, then hold still during the flight.
                    int k = (t - SPREAD) / PASS, in = (t - SPREAD) % PASS;
                    from = place(i, k - 1); to = place(i, k);
                    s = Math.min(1f, in / (float) TELL);
                }
                // Smoothstep easing: s = 0.25 gives 0.15625, s = 0.5 gives 0.5, so motion starts
                // and ends slowly.
                float e = s * s * (3 - 2 * s);
                slots[i].juggleGlide(from.method_35590(to, e), target.method_33571());
            }

            if (t >= SPREAD) {
                int k = (t - SPREAD) / PASS, in = (t - SPREAD) % PASS;
                if (in == 0) tellPass(k);
                if (in == TELL) throwPass(k);
            }
        } else {
            for (int i = 0; i < n; i++) {
                if (alive(i)) slots[i].juggleGlide(slots[i].method_19538(),
                        great != null ? great.method_19538() : target.method_33571());
            }
            finale(t - finaleTick);
        }
        // Cap of 84 + 10 + 30 + 3 + 12 + 40 = 179: from t = 179 on, step returns false.
        return t < finaleTick + GATHER + HOLD + DROP + HOME + 40;
    }

    /* ---- The call, across the gap. ---------------------------------- */

    private void tellPass(int k) {
        // The tell duration comes first; each pass then adds nine numbers, the thrower's eye, the
        // control point and the receiver's eye at score k.
        List<Double> data = new ArrayList<>(List.of((double) TELL));
        for (int i = 0; i < n; i++) {
            int j = receiver(i);
            if (!alive(i) || !holding[i] || fumbled[i] || j < 0) continue;
            class_243 a = eyeAt(place(i, k)), b = eyeAt(place(j, k)), c = control();
            for (class_243 v : new class_243[]{a, c, b}) {
                data.add(v.field_1352); data.add(v.field_1351); data.add(v.field_1350);
            }
        }
        // The list always holds the duration, so anything more means at least one pass.
        if (data.size() > 1) {
            Fx.send(level, centre, 55,
                    data.stream().mapToDouble(Double::doubleValue).toArray());
        }
    }

    private void throwPass(int k) {
        MelrovexConfig c = MelrovexConfig.get();
        boolean any = false;
        for (int i = 0; i < n; i++) {
            int j = receiver(i);
            // Same test as in tellPass, so the throws follow the lines just shown while no slot
            // has changed since.
            if (!alive(i) || !holding[i] || fumbled[i] || j < 0) continue;
            HaloSentinel from = slots[i], to = slots[j];

            holding[i] = false;
            from.setFrameOut(true);           // the stack loses a ring mid-pass

            // The leg ends at to::eye, read during flight, so the halo follows a moving receiver;
            // on arrival control goes to arrive.
            ThrownHalo h = ThrownHalo.launch(level, from,
                    new ThrownHalo.Leg(from.eye(), control(), to::eye, FLIGHT,
                            c.sentinelJugglePassDamage),
                    halo -> { arrive(j, halo); return null; });
            // Lets struck find and drop this halo if the receiver is hit mid-flight.
            incoming.put(h, j);
            any = true;
        }
        if (any) {
            level.method_43128(null, centre.field_1352, centre.field_1351 + 1.5, centre.field_1350,
                    ModSounds.SENTINEL_THROW, class_3419.field_15251, 1.4f, 1f);
        }
    }

    private void arrive(int j, ThrownHalo h) {
        incoming.remove(h);
        // A dead or fumbled receiver cannot catch, so the halo drops and that slot stays empty.
        if (!alive(j) || fumbled[j]) { h.drop(level); return; }
        holding[j] = true;
        slots[j].juggleCatch();               // snaps back in
    }

    /** This slot was hit: a halo in flight to it is dropped and the slot fumbles. */
    void struck(HaloSentinel s) {
        // Only an unfumbled slot with a halo still flying to it fumbles; a hit with nothing
        // incoming changes nothing. The entry set is copied because the loop removes from
        // incoming.
        for (int j = 0; j < n; j++) {
            if (slots[j] != s || fumbled[j]) continue;
            for (var e : new ArrayList<>(incoming.entrySet())) {
                if (e.getValue() != j) continue;
                fumbled[j] = true;
                incoming.remove(e.getKey());
                e.getKey().drop(level);
                level.method_43128(null, s.method_23317(), s.method_23318() + 1, s.method_23321(),
                        ModSounds.SENTINEL_HURT, class_3419.field_15251, 1.4f, 0.6f);
                return;
            }
        }
    }

    /* ---- The great round. -------------------------------------------- */

    private void finale(int f) {
        MelrovexConfig c = MelrovexConfig.get();

        // the stack climbs out
        if (f == 0) {
            int holders = 0;
            for (int i = 0; i < n; i++)
                if (alive(i) && holding[i] && !fumbled[i]) holders++;
            // With fewer than two rings in hand the great round is skipped and the next step ends
            // the juggle.
            if (holders < 2) { over = true; return; }           // needs at least two holders

            greatAt = centre.method_1031(0, GREAT_Y, 0);
            for (int i = 0; i < n; i++) {
                if (!alive(i) || !holding[i] || fumbled[i]) continue;
                holding[i] = false;
                slots[i].setFrameOut(true);
                gathered++;
                // Each ring arcs over a point halfway between its sentinel's eye and greatAt,
                // raised 1.5, reaching greatAt after GATHER ticks with no damage.
                ThrownHalo.launch(level, slots[i],
                        new ThrownHalo.Leg(slots[i].eye(),
                                slots[i].eye().method_35590(greatAt, 0.5).method_1031(0, 1.5, 0),
                                () -> greatAt, GATHER, 0),
                        h -> null);
            }
        }

        // the great round stands: the braid flares, scale follows the number in it
        if (f == GATHER) {
            // The last live, unfumbled slot becomes holder, and every such sentinel's entity id
            // joins the beam data, whether or not it gave a ring.
            HaloSentinel holder = null;
            List<Double> beams = new ArrayList<>(List.of(
                    (double) HOLD, greatAt.field_1352, greatAt.field_1351, greatAt.field_1350));
            for (int i = 0; i < n; i++) {
                if (alive(i) && !fumbled[i]) {
                    holder = slots[i];
                    beams.add((double) slots[i].method_5628());
                }
            }
            if (holder == null) { over = true; return; }

            // Three rings give scale 2.6 and radius 2.47; two give 1.9 and 1.805. land computes
            // the same radius again.
            float scale = gathered >= 3 ? 2.6f : 1.9f;
            double radius = 0.95 * scale;
            class_243 floor = new class_243(greatAt.field_1352, centre.field_1351, greatAt.field_1350);

            // A counter the lambda can change: the first leg end returns the DROP-tick fall to
            // just above the floor, and the second returns null, ending the flight.
            final int[] legs = {0};
            great = ThrownHalo.launch(level, holder,
                    new ThrownHalo.Leg(greatAt, greatAt, () -> greatAt, HOLD, 0),
                    h -> legs[0]++ == 0
                            ? new ThrownHalo.Leg(greatAt, greatAt,
                                    () -> floor.method_1031(0, 0.1, 0), DROP, 0)
                            : null);
            great.setScale(scale);

            Fx.send(level, greatAt, 56,
                    beams.stream().mapToDouble(Double::doubleValue).toArray());
            Fx.send(level, floor, 51,
                    floor.field_1352, floor.field_1351 + 0.02, floor.field_1350, radius, 33.0);
            level.method_43128(null, greatAt.field_1352, greatAt.field_1351, greatAt.field_1350,
                    ModSounds.SENTINEL_CATCH, class_3419.field_15251, 2.0f, 0.6f);
        }

        // the flight hums
        if (f > GATHER && f < GATHER + HOLD && f % 4 == 0) {
            // Every fourth tick strictly between GATHER and GATHER + HOLD, so f = 12, 16, up to
            // 36.
            level.method_14199(ModParticles.HALO_SPARK, greatAt.field_1352, greatAt.field_1351, greatAt.field_1350,
                    6, 1.5, 0.1, 1.5, 0.02);
        }

        // the fall
        if (f == GATHER + HOLD + DROP) land(c);

        // home
        if (homeAt >= 0 && f >= homeAt + HOME + 2) over = true;
    }

    private void land(MelrovexConfig c) {
        double damage = gathered >= 3 ? c.sentinelJuggleDamage3 : c.sentinelJuggleDamage2;
        double radius = 0.95 * (gathered >= 3 ? 2.6 : 1.9);
        class_243 at = new class_243(greatAt.field_1352, centre.field_1351, greatAt.field_1350);
        // land runs at f = 43, after the 30-tick hold and 3-tick fall; clearing the field lets the
        // centre follow the target again.
        if (great != null) great.method_31472();
        great = null;

        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                ModSounds.SENTINEL_SLAM, class_3419.field_15251, 2.5f, 0.8f);
        Fx.send(level, at, 50, at.field_1352, at.field_1351 + 0.05, at.field_1350, radius + 3, 12.0);
        Fx.send(level, at, 13, at.field_1352, at.field_1351 + 0.5, at.field_1350,
                gathered >= 3 ? 1.0 : 0.6);

        // The block half a block below the landing point; its dust is added only when it is not
        // air.
        class_2680 floor = level.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350));
        if (!floor.method_26215()) {
            level.method_14199(new class_2388(class_2398.field_11217, floor), at.field_1352,
                    at.field_1351 + 0.1, at.field_1350, 50, radius * 0.6, 0.1, radius * 0.6, 0.15);
        }
        level.method_14199(new class_2388(class_2398.field_11217,
                        class_2246.field_28892.method_9564()), at.field_1352, at.field_1351 + 0.3, at.field_1350,
                30, radius * 0.6, 0.2, radius * 0.6, 0.12);
        level.method_14199(ModParticles.HALO_SPARK, at.field_1352, at.field_1351 + 0.2, at.field_1350, 30,
                radius * 0.7, 0.1, radius * 0.7, 0.1);

        HaloSentinel source = null;
        // The last live slot, if any, is named as the attacker; otherwise the hit has no source
        // entity.
        for (int i = 0; i < n; i++) if (alive(i)) source = slots[i];

        for (class_1309 e : level.method_8390(class_1309.class,
                new class_238(at.field_1352 - radius, at.field_1351 - 0.5, at.field_1350 - radius,
                         at.field_1352 + radius, at.field_1351 + 2.0, at.field_1350 + radius),
                mob -> mob.method_5805() && !CenserPriest.ally(mob))) {

            class_243 out = new class_243(e.method_23317() - at.field_1352, 0, e.method_23321() - at.field_1350);
            // Trims the square box to a circle widened by half the entity's width: with radius
            // 2.47, a 0.6-wide entity is hit up to 2.77 blocks out.
            if (out.method_1033() > radius + e.method_17681() / 2) continue;
            if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) continue;
            // Knockback follows only damage the entity actually took.
            if (!e.method_5643(source != null ? level.method_48963().method_48812(source)
                            : level.method_48963().method_48831(),
                    (float) (damage * c.melrovexMobDamageMultiplier))) continue;

            // Within 0.1 blocks of the centre there is no usable direction, so the push goes along
            // +x.
            class_243 push = out.method_1027() < 0.01 ? new class_243(1, 0, 0) : out.method_1029();
            // Knockback moves against the x and z it is given, so negating the outward vector
            // pushes the entity away from the landing point.
            e.method_6005(1.0, -push.field_1352, -push.field_1350);
            e.field_6037 = true;
        }

        // home, all rings at once
        homeAt = tick - SPREAD - PASSES * PASS;
        for (int i = 0; i < n; i++) {
            // Fumbled slots get no ring back.
            if (!alive(i) || fumbled[i]) continue;
            HaloSentinel s = slots[i];
            ThrownHalo.launch(level, s,
                    new ThrownHalo.Leg(at.method_1031(0, 0.3, 0),
                            at.method_35590(s.eye(), 0.5).method_1031(0, 1.5, 0), s::eye, HOME, 0),
                    h -> { s.juggleCatch(); return null; });
        }
    }

    /* ---- The stack comes apart. --------------------------------------- */

    private void finish() {
        // Discards every tracked halo and the great one, then releases each non-null sentinel,
        // dead or alive.
        for (ThrownHalo h : incoming.keySet()) h.method_31472();
        incoming.clear();
        if (great != null) great.method_31472();
        for (int i = 0; i < n; i++) if (slots[i] != null) slots[i].leaveJuggle();
    }
}
