package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3419;

/**
 * A three-priest ritual around a target. The priests glide onto a ring around
 * it, sway while a dome of choral panes rises over the target, take turns
 * sweeping glass arcs through the dome, heal while the dome holds, and finally
 * collapse the dome, damaging whatever is inside according to how many
 * priests are still alive.
 */
public final class ChoralWaltz {
    static final int ENCIRCLE = 24;   // glide in + place on the ring
    static final int WALTZ = 80;      // the song
    static final int FINALE = 40;     // closing bell, then collapse
    static final int END = ENCIRCLE + WALTZ + FINALE;   // 144 ticks, 7.2 s

    /**
     * Beats start at song tick 4 and repeat every 20 ticks. Ticks 0 to 11 of a beat wind up and 12
     * to 14 hit, so the 80-tick song fits four arcs, beats 0 to 3.
     */
    static final int ARC_EVERY = 20;  // one priest flings an arc of glass...
    static final int ARC_FIRST = 4;   // ...this many ticks into the song
    static final int ARC_WIND = 12;   // ticks of wind-up before the arc hits
    static final int ARC_HOLD = 4;
    static final int ARC_SWEEP = 3;   // ticks the arc keeps hitting after the wind-up
    static final double RING = 4.5;   // where the vertices stand
    // Half-width of the dome's footprint.
    static final double DOME = 3.0;
    static final double SWAY = 25.0;  // half-angle of the slow turn, in degrees

    private static final List<ChoralWaltz> ACTIVE = new ArrayList<>();

    final class_3218 level;
    final class_2338 centre;
    final class_243 c;
    final double base;

    final CenserPriest[] slots = new CenserPriest[3];
    final class_243[] glideFrom = new class_243[3];
    /** Panes still to place, per slot: {pos, threshold}, sorted by threshold
     *  so the wall rises with the song. */
    final List<List<Object[]>> plan = new ArrayList<>();
    final Set<class_2338> placed = new HashSet<>();
    final Set<Integer> arcHit = new HashSet<>();

    int tick;
    boolean breached;

    /**
     * Needs at least one priest, since the first one fixes base: the angle from the centre to slot
     * 0's vertex. Sectors and ring positions are measured from it. Priests past the third are
     * ignored, and missing ones leave null slots that count as dead.
     */
    private ChoralWaltz(class_3218 level, class_1309 target, List<CenserPriest> priests) {
        this.level = level;
        this.centre = target.method_24515();
        this.c = class_243.method_24955(centre);
        CenserPriest lead = priests.get(0);
        this.base = Math.atan2(lead.method_23321() - c.field_1350, lead.method_23317() - c.field_1352);
        for (int i = 0; i < 3; i++) {
            plan.add(new ArrayList<>());
        }
        for (int i = 0; i < priests.size() && i < 3; i++) {
            slots[i] = priests.get(i);
            glideFrom[i] = priests.get(i).method_19538();
        }
        planDome();
    }

    public static void init() {
        // Shared by every world; each world's end tick steps only its own waltzes and drops those
        // whose step returns false.
        ServerTickEvents.END_WORLD_TICK.register(level ->
                ACTIVE.removeIf(w -> w.level == level && !w.step()));
    }

    /** Starts a waltz around the target with up to three priests. */
    static void start(class_3218 level, class_1309 target, List<CenserPriest> priests) {
        ChoralWaltz waltz = new ChoralWaltz(level, target, priests);
        for (CenserPriest p : waltz.slots) {
            if (p != null) p.joinWaltz(waltz);
        }
        ACTIVE.add(waltz);
        level.method_43128(null, waltz.c.field_1352, waltz.c.field_1351, waltz.c.field_1350,
                ModSounds.WALTZ_CHORD, class_3419.field_15251, 1.5F, 1.0F);
        Fx.send(level, waltz.c, 51, waltz.c.field_1352, waltz.c.field_1351,
                waltz.c.field_1350, DOME, 104.0);
    }

    /** A placed pane was broken: it is forgotten and the waltz counts as
     *  breached, which ends its shielding. */
    static void paneBroken(class_3218 level, class_2338 pos) {
        for (ChoralWaltz w : ACTIVE) {
            // Only positions this waltz placed count. Breaking any other block never breaches it,
            // and the removal keeps collapse off that spot.
            if (w.level == level && w.placed.remove(pos)) {
                // Only the first break plays the sound.
                if (!w.breached) {
                    level.method_8396(null, pos, ModSounds.WARD_BREAK, class_3419.field_15251, 1.0F, 0.8F);
                }
                w.breached = true;
            }
        }
    }

    /** True while the dome is unbroken and the waltz is past the glide in. */
    boolean shielding() {
        // Reads tick, which step has already advanced, so inside step this runs one tick ahead of
        // t.
        return !breached && tick >= ENCIRCLE && tick < END;
    }

    int alive() {
        int n = 0;
        for (CenserPriest p : slots) if (p != null && p.method_5805()) n++;
        return n;
    }

    private void planDome() {
        // The bands are tested in order, so a column 2.5 to 2.9 away gets the outer wall, not the
        // middle ring. For example, (2, 2) is 2.83 away and gets layers 0 and 1. Nothing beyond
        // 3.5 gets a pane.
        for (int dx = -4; dx <= 4; dx++) for (int dz = -4; dz <= 4; dz++) {
            double d = Math.sqrt(dx * dx + dz * dz);
            // Outer ring two high, a middle ring above it, and a cap.
            int[] layers = d >= 2.5 && d < 3.5 ? new int[]{0, 1}
                    : d >= 1.5 && d < 2.9 ? new int[]{2}
                    : d < 1.5 ? new int[]{3}
                    : new int[0];
            if (layers.length == 0) continue;
            double angle = Math.atan2(dz, dx) - base;   // relative to the lead priest's direction
            double deg = Math.toDegrees(angle);
            // Shifted by 60 degrees and wrapped into [0, 360), so slot i's 120-degree sector is
            // centred on its vertex at slotAngle(i). Slot 0 covers -60 to 60 degrees from the
            // lead.
            deg = ((deg + 60.0) % 360.0 + 360.0) % 360.0;
            // The centre column has no direction and goes to slot 0.
            int slot = dx == 0 && dz == 0 ? 0 : (int) (deg / 120.0);
            double u = (deg - slot * 120) / 120.0;
            if (slot % 2 == 1) u = 1 - u;   // odd slots build in the opposite direction
            for (int layer : layers) {
                int dy = layer == 0 ? 0 : layer == 1 ? 1 : layer == 2 ? 2 : 3;
                // Threshold (layer + u) / 4 lies in [0, 1), so each layer rises in turn and sweeps
                // across its sector. For example, layer 2 at u = 0.5 rises at 0.625 of the song.
                plan.get(slot).add(new Object[]{
                        centre.method_10069(dx, dy, dz), (layer + u) / 4.0});
            }
        }
        // Ascending order lets step stop at the first entry above the current progress.
        for (List<Object[]> p : plan) p.sort(Comparator.comparingDouble(o -> (double) o[1]));
    }

    /** The point on the ring at the given angle. */
    class_243 ringAt(double angle) {
        return new class_243(c.field_1352 + Math.cos(angle) * RING, c.field_1351,
                c.field_1350 + Math.sin(angle) * RING);
    }

    /** The un-swayed vertex angle of slot {@code i}. */
    double slotAngle(int i) {
        return base + Math.toRadians(120 * i);
    }

    private boolean step() {
        int t = tick++;
        // With every priest dead the waltz collapses at once and deals no damage.
        if (alive() == 0) {
            collapse(0);
            return false;
        }
        for (int i = 0; i < 3; i++) {
            CenserPriest p = slots[i];
            if (p == null || !p.method_5805()) continue;
            double angle = slotAngle(i);
            class_243 at;
            if (t < ENCIRCLE) {
                // The glide in, eased onto the ring.
                float f = t / (float) ENCIRCLE;
                // Smoothstep: 0 at the start, 1 on the ring, and 0.5 halfway at t = 12.
                float ease = f * f * (3 - 2 * f);
                at = glideFrom[i].method_35590(ringAt(angle), ease);
                if (t % 2 == 0) {
                    level.method_14199(ModParticles.CHOIR_MOTE, p.method_23317(),
                            p.method_23318() + 0.2, p.method_23321(), 1, 0.2, 0.05, 0.2, 0.01);
                }
            } else {
                int since = t - ENCIRCLE;
                // One full sway every 40 ticks, so two per song. Even slots turn one way and odd
                // slots the other, peaking at 25 degrees at song tick 10.
                double sway = t < ENCIRCLE + WALTZ
                        ? Math.toRadians(SWAY) * Math.sin(since * Math.PI * 2 / (FINALE)) * (i % 2 == 0 ? 1 : -1)
                        : 0;   // the finale stops the turning
                at = ringAt(angle + sway);
            }
            p.waltzPlace(at, c);
        }

        // The wall rises with the song.
        if (t >= ENCIRCLE && t < ENCIRCLE + WALTZ + 4) {
            // The 1.05 factor brings progress to 1 at song tick 77. Every threshold is below 1, so
            // the whole dome is due before the song ends; the four extra ticks only finish off.
            double progress = (t - ENCIRCLE) / (double) WALTZ * 1.05;
            int formed = 0;
            for (int i = 0; i < 3; i++) {
                CenserPriest p = slots[i];
                // A dead priest's sector stops building, and its remaining entries are never
                // placed.
                if (p == null || !p.method_5805()) continue;
                for (Object[] e : plan.get(i)) {
                    if ((double) e[1] > progress) break;
                    class_2338 pos = (class_2338) e[0];
                    // Panes only go into air.
                    if (!level.method_8320(pos).method_26215()) continue;
                    level.method_8652(pos, ModBlocks.CHORAL_PANE.method_9564(), 3);
                    placed.add(pos);
                    level.method_14199(ModParticles.CHOIR_SPARK, pos.method_10263() + 0.5,
                            pos.method_10264() + 0.5, pos.method_10260() + 0.5, 2, 0.25, 0.25, 0.25, 0.02);
                    formed++;
                }
                // Due entries are dropped even when the spot was not air, so an occupied spot is
                // skipped rather than retried.
                plan.get(i).removeIf(e -> (double) e[1] <= progress);
            }
            if (formed > 0 && t % 3 == 0) {
                level.method_43128(null, c.field_1352, c.field_1351 + 1.5, c.field_1350,
                        ModSounds.WALTZ_PANE, class_3419.field_15251, 0.8F,
                        0.9F + level.field_9229.method_43057() * 0.3F);
            }
        }

        // Arcs happen only during the song, never in the glide or the finale.
        if (t >= ENCIRCLE && t < END - FINALE) arcs(t - ENCIRCLE);
        if (shielding() && t % 20 == 0) {
            // Living priests heal once a second while the dome holds.
            for (CenserPriest p : slots) {
                if (p == null || !p.method_5805()) continue;
                p.method_6025((float) MelrovexConfig.get().priestWaltzHeal);
                level.method_14199(ModParticles.CHOIR_MOTE, p.method_23317(),
                        p.method_23318() + 1.2, p.method_23321(), 3, 0.25, 0.4, 0.25, 0.01);
            }
        }

        // Runs once, on the first finale tick (t = 104).
        if (t == ENCIRCLE + WALTZ) {
            for (CenserPriest p : slots) if (p != null && p.method_5805()) p.waltzFinale();
            level.method_43128(null, c.field_1352, c.field_1351 + 2, c.field_1350,
                    ModSounds.WALTZ_BELL, class_3419.field_15251, 2.0F, 1.0F);
            Fx.send(level, c, 50, c.field_1352, c.field_1351 + 0.05, c.field_1350, DOME + 0.4, 12.0);
        }
        if (t >= ENCIRCLE + WALTZ && t < END && t % 3 == 0) {
            level.method_14199(ModParticles.CHOIR_SPARK, c.field_1352, c.field_1351 + 4.2,
                    c.field_1350, 4, 0.3, 0.2, 0.3, 0.04);
        }
        if (t >= END) {
            collapse(alive());
            return false;
        }
        return true;
    }

    /** One arc per beat: a living priest, taken in turn, winds up and then
     *  sweeps a low or high band inside the dome, hitting each entity once
     *  and pulling it toward the centre. */
    private void arcs(int since) {
        if (since < ARC_FIRST) return;
        int beat = (since - ARC_FIRST) / ARC_EVERY;
        int in = (since - ARC_FIRST) % ARC_EVERY;
        if (in >= ARC_WIND + ARC_SWEEP) return;
        CenserPriest p = null;
        // Beat n starts with slot n % 3 and passes to the next living slot.
        for (int k = 0; k < 3 && p == null; k++) {
            CenserPriest q = slots[(beat + k) % 3];
            if (q != null && q.method_5805()) p = q;
        }
        if (p == null) return;
        // Even beats sweep the low band, 0 to 0.55 above the centre; odd beats sweep the high
        // band, 1.55 to 2.2.
        boolean low = beat % 2 == 0;
        double h0 = low ? 0.0 : 1.55, h1 = low ? 0.55 : 2.2;
        if (in == 0) {
            // Cleared at each wind-up so every entity can be hit once per arc.
            arcHit.clear();
            p.waltzArc(low);
            Fx.send(level, c, 52, p.method_5628(),
                    c.field_1352, c.field_1351, c.field_1350, 2.1, (h0 + h1) / 2.0, 12.0, 3.0, 4.0);
        }
        if (in == ARC_WIND) {
            level.method_43128(null, p.method_23317(), p.method_23318() + 1, p.method_23321(),
                    ModSounds.WALTZ_ARC, class_3419.field_15251, 1.2F, 1.0F);
        }
        if (in < ARC_WIND) return;

        class_238 band = new class_238(c.field_1352 - 3, c.field_1351 + h0, c.field_1350 - 3,
                c.field_1352 + 3, c.field_1351 + h1, c.field_1350 + 3);
        for (class_1309 e : level.method_8390(class_1309.class, band,
                e -> e.method_5805() && !CenserPriest.ally(e))) {
            // Marked before the circle and player checks. An entity outside the circle on the
            // first sweep tick stays unhit for the rest of that arc, even if it walks in.
            if (!arcHit.add(e.method_5628())) continue;
            // The band is a square of half-width 3; this trims it to a circle of radius 2.8.
            if (Math.hypot(e.method_23317() - c.field_1352, e.method_23321() - c.field_1350) > 2.8) {
                continue;   // outside the dome's circle
            }
            if (e instanceof class_1657 pl && (pl.method_7337() || pl.method_7325())) continue;
            if (e.method_5643(level.method_48963().method_48812(p),
                    (float) (MelrovexConfig.get().priestWaltzArcDamage * MelrovexConfig.get().melrovexMobDamageMultiplier))) {
                // Pulled toward the centre with a small lift.
                class_243 toMid = new class_243(c.field_1352 - e.method_23317(), 0, c.field_1350 - e.method_23321());
                // Within 0.1 blocks of the centre the vector is too short to normalise, so only
                // the lift is applied.
                e.method_18799(toMid.method_1027() > 0.01
                        ? toMid.method_1029().method_1021(0.15).method_1031(0, 0.1, 0)
                        : new class_243(0, 0.1, 0));
                e.field_6037 = true;
                class_243 at = e.method_19538().method_1031(0, (h0 + h1) / 2, 0);
                level.method_14199(ModParticles.CHOIR_GLASS, at.field_1352, at.field_1351, at.field_1350,
                        6, 0.2, 0.1, 0.2, 0.08);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                        ModSounds.PRIEST_HIT, class_3419.field_15251, 0.8F, 1.2F);
            }
        }
    }

    /** Removes every pane still standing, damages what is inside the dome
     *  when at least two priests survive, and releases the priests. */
    private void collapse(int priests) {
        MelrovexConfig cfg = MelrovexConfig.get();
        // Three survivors deal priestWaltzDamage3 and two deal priestWaltzDamage2. Fewer deal
        // none, but panes are still cleared and priests released.
        double damage = priests >= 3 ? cfg.priestWaltzDamage3
                : priests == 2 ? cfg.priestWaltzDamage2 : 0;
        for (class_2338 pos : placed) {
            // Only spots still holding a pane are cleared, so anything that replaced a pane stays.
            if (!level.method_8320(pos).method_27852(ModBlocks.CHORAL_PANE)) continue;
            level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            class_243 p = class_243.method_24953(pos);
            // A unit vector from the pane toward one block above the centre, scaled to 0.18. With
            // a particle count of 0 it becomes the shard's velocity.
            class_243 in = c.method_1031(0, 1.0, 0).method_1020(p).method_1029().method_1021(0.18);
            // A shard flying toward the centre...
            level.method_14199(ModParticles.CHOIR_GLASS, p.field_1352, p.field_1351, p.field_1350,
                    0, in.field_1352, in.field_1351, in.field_1350, 1.0);
            // ...and a small spray where the pane stood.
            level.method_14199(ModParticles.CHOIR_GLASS, p.field_1352, p.field_1351, p.field_1350,
                    1, 0.2, 0.2, 0.2, 0.05);
        }
        placed.clear();
        level.method_43128(null, c.field_1352, c.field_1351 + 1.5, c.field_1350,
                ModSounds.WALTZ_COLLAPSE, class_3419.field_15251, 2.0F,
                priests >= 3 ? 0.9F : 1.1F);

        if (damage > 0) {
            class_243 mid = c.method_1031(0, 1.0, 0);
            level.method_14199(ModParticles.CHOIR_SPARK, mid.field_1352, mid.field_1351, mid.field_1350,
                    30, 1.2, 0.8, 1.2, 0.15);
            Fx.send(level, mid, 13, mid.field_1352, mid.field_1351, mid.field_1350,
                    priests >= 3 ? 1.0 : 0.6);

            CenserPriest lead = null;
            // Ends on the last living slot.
            for (CenserPriest p : slots) if (p != null && p.method_5805()) lead = p;
            // Reaches from half a block below the centre to 4 above it, covering the cap at height
            // 3.
            class_238 inside = new class_238(c.field_1352 - DOME, c.field_1351 - 0.5,
                    c.field_1350 - DOME, c.field_1352 + DOME, c.field_1351 + 4.0, c.field_1350 + DOME);
            for (class_1309 e : level.method_8390(class_1309.class, inside,
                    e -> e.method_5805() && !CenserPriest.ally(e))) {
                if (Math.hypot(e.method_23317() - c.field_1352, e.method_23321() - c.field_1350) > 2.8)
                    continue;
                if (e instanceof class_1657 pl && (pl.method_7337() || pl.method_7325())) continue;
                // Attributed to a surviving priest when there is one.
                e.method_5643(lead != null ? level.method_48963().method_48812(lead)
                        : level.method_48963().method_48831(),
                        (float) (damage * cfg.melrovexMobDamageMultiplier));
            }
        }
        // Dead priests are released too.
        for (CenserPriest p : slots) if (p != null) p.leaveWaltz();
    }
}
