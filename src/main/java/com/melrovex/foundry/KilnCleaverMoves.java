package com.melrovex.foundry;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;
import net.minecraft.server.MinecraftServer;

/**
 * The Kiln Cleaver's four moves, simulated on the server: the server owns the timings, hit areas,
 * cooldowns and heat.
 *
 * <ul>
 * <li><b>Tap</b> — <i>Cleave</i>: a forward chop sweeping along the look line.
 * <li><b>Hold → release</b> — <i>Kiln Spin</i>: a blow all around you; charge it to reach
 * farther and hit harder.
 * <li><b>Sneak+tap</b> — <i>Quench</i>: drive it into the ground in front of you; radius and
 * damage grow with the blade's heat, and a hot blade sets targets burning. Resets the heat.
 * <li><b>Sneak hold → release</b> — <i>Leap of Ash</i>: holding aims a landing spot (ring
 * preview), release arcs you there; the landing hits everything around it.
 * </ul>
 *
 * Fx type 113 carries the move state to the client: {@code data[0]} picks the record
 * ({@code 0} pose, {@code 1} cooldown, {@code 2} leap arc). For a pose, {@code data[1]} is the
 * pose id and {@code data[2]} how fast to blend into it.
 */
public final class KilnCleaverMoves {
    private KilnCleaverMoves() {}

    /**
     * Move kinds double as indexes into the READY_AT arrays, and COUNT is their length.
     */
    public static final int CLEAVE = 0, SPIN = 1, QUENCH = 2, LEAP = 3, COUNT = 4;

    // Pose ids sent to the client.
    public static final int POSE_NONE = 0,
            POSE_CLEAVE = 1, POSE_SPIN_CHARGE = 2, POSE_SPIN = 3, POSE_QUENCH = 4,
            POSE_LEAP_CHARGE = 5, POSE_LEAP = 6, POSE_LAND = 7;

    // Timings (ticks).
    public static final int CLEAVE_UP = 6, CLEAVE_HOLD = 4, CLEAVE_RUN = 6, CLEAVE_AFTER = 10;
    public static final int SPIN_FULL = 20, SPIN_TICKS = 10, QUENCH_DOWN = 6, QUENCH_TICKS = 16;
    public static final int LEAP_FLIGHT = 14, LEAP_AFTER = 10;
    static final int SUN = 2;

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(KilnCleaverMoves::tick);
        // Clears this player's move, hold and cooldowns. Soft-landing entries are dropped by
        // tick() once the player is gone.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            MOVES.remove(handler.field_14140.method_5667());
            HOLDS.remove(handler.field_14140.method_5667());
            READY_AT.remove(handler.field_14140.method_5667());
        });
        // Near-full-strength hits build heat; a hit at full heat queues a Kiln Burst and spends half of it.
        AttackEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            if (!level.field_9236 && player instanceof class_3222 p && target instanceof class_1309 foe
                    && target.method_5805()) {
                class_1799 stack = p.method_6047();
                // The value must be at least 0.9. Because it is written as a negated "<", a NaN
                // also passes.
                if (stack.method_7909() instanceof KilnCleaverItem && !(p.method_7261(0.5f) < 0.9f)) {
                    MelrovexConfig c = MelrovexConfig.get();
                    int heat = KilnCleaverItem.heat(stack);
                    // At 100 or more, the heat drops to 50 and a burst is queued instead of adding
                    // heat. Below that, heat rises by the per-hit amount. Any clamping happens
                    // only in setHeat.
                    if (heat >= 100) {
                        BURSTS.add(new Object[]{p, foe});
                        KilnCleaverItem.setHeat(stack, 50, level.method_8510());
                    } else {
                        KilnCleaverItem.setHeat(stack, heat + c.cleaverHeatPerHit, level.method_8510());
                    }
                }
            }
            return class_1269.field_5811;
        });
    }

    // --- Server state -----------------------------------------------------

    static final class Move {
        final int kind;
        int tick;
        float charge;  // spin: hold time normalized 0..1
        class_243 from, to, dir;
        final Set<class_1309> struck = new HashSet<>();

        Move(int kind) {
            this.kind = kind;
        }
    }

    private static final Map<UUID, Move> MOVES = new HashMap<>();
    private static final Map<UUID, Move> HOLDS = new HashMap<>();
    private static final Map<UUID, long[]> READY_AT = new HashMap<>(); // [cleave,spin,quench,leap]
    private static final List<Object[]> BURSTS = new ArrayList<>();   // {player, victim}

    public static boolean busy(class_1657 p) { return MOVES.containsKey(p.method_5667()); }

    static boolean ready(class_1657 p, int slot) {
        long[] at = READY_AT.get(p.method_5667());
        // A player with no record is always ready. Otherwise the game time must reach the stored
        // tick.
        return at == null || p.method_37908().method_8510() >= at[slot];
    }

    static void cooldown(class_3222 p, int slot, int ticks) {
        long[] at = READY_AT.computeIfAbsent(p.method_5667(), k -> new long[COUNT]);
        at[slot] = p.method_37908().method_8510() + ticks;
        // 1.0 selects the cooldown record; slot and length in ticks follow.
        Fx.sendTo(p, 113, -1, 1.0, slot, ticks); // tell the client about the cooldown
    }

    static void pose(class_3222 p, int pose, int fade) {
        // 0.0 selects the pose record.
        Fx.send(p.method_51469(), p.method_19538(), 113, p.method_5628(), new double[]{0.0, pose, fade});
    }

    static class_1799 cleaver(class_1657 p) {
        class_1799 s = p.method_6047();
        // Returns the empty stack when the cleaver is not in the main hand; callers test for
        // empty.
        return s.method_7909() instanceof KilnCleaverItem ? s : class_1799.field_8037;
    }

    static void heatBy(class_3222 p, int by) {
        class_1799 s = cleaver(p);
        if (!s.method_7960()) KilnCleaverItem.setHeat(s, KilnCleaverItem.heat(s) + by, p.method_37908().method_8510());
    }

    static class_243 flatLook(class_1657 p) {
        class_243 l = p.method_5720();
        class_243 f = new class_243(l.field_1352, 0, l.field_1350);
        // Looking straight up or down has no horizontal part, so the direction falls back to +Z.
        return f.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : f.method_1029();
    }

    /** A use-tap. */
    static void tap(class_3222 p, boolean sneak) {
        int kind = sneak ? QUENCH : CLEAVE;
        // Taps are refused while any move runs or that move's cooldown is pending.
        if (busy(p) || !ready(p, kind)) return;
        Move m = new Move(kind);
        m.dir = flatLook(p);
        m.from = p.method_19538();
        MOVES.put(p.method_5667(), m);
        pose(p, sneak ? POSE_QUENCH : POSE_CLEAVE, 1);
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_14970,
                class_3419.field_15248, 0.5f, 0.6f);
    }

    /** Use-hold begins. */
    static void beginHold(class_3222 p, boolean sneak) {
        int kind = sneak ? LEAP : SPIN;
        if (busy(p) || !ready(p, kind)) return;
        // A new hold replaces any earlier hold for the same player.
        HOLDS.put(p.method_5667(), new Move(kind));
        pose(p, sneak ? POSE_LEAP_CHARGE : POSE_SPIN_CHARGE, 3);
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_15013,
                class_3419.field_15248, 0.5f, 0.6f);
    }

    /** Held ticks climbing — charge ring building. */
    static void holdTick(class_3222 p, int held, boolean sneak) {
        Move h = HOLDS.get(p.method_5667());
        if (h == null) return;
        class_3218 level = p.method_51469();
        MelrovexConfig c = MelrovexConfig.get();
        if (h.kind == SPIN) {
            // Example: held 10 gives charge 0.5; held 20 or more gives 1.0.
            h.charge = Math.min(1.0f, held / (float) SPIN_FULL);
            if (held % 4 == 0) {
                double r = spinRadius(h.charge);
                Fx.send(level, p.method_19538(), 11, p.method_23317(), p.method_23318() + 0.05,
                        p.method_23321(), r, 2.0);
            }
            // Uses equality, so the ping fires once as held passes SPIN_FULL.
            if (held == SPIN_FULL) { // fully charged: one bright ping
                level.method_8396(null, p.method_24515(), class_3417.field_19167, class_3419.field_15248, 1f, 1.6f);
                level.method_14199(new LightMoteOptions(0xF2F4FF), p.method_23317(),
                        p.method_23318() + 1.0, p.method_23321(), 12, 0.4, 0.5, 0.4, 0.04);
            }
        } else {
            // Aim the leap: ground under the look point, ≤ range away (preview ring).
            class_243 eye = p.method_33571();
            // The aim is recomputed on every hold tick, so release uses the spot from the last
            // holdTick. The look ray runs up to range; if it misses, its end point is used. A
            // second ray then drops from 0.5 above that point down by range. If it finds no floor,
            // to becomes null and the leap cannot launch.
            class_243 end = eye.method_1019(p.method_5720().method_1021(c.cleaverLeapRange));
            class_239 hit = level.method_17742(new class_3959(eye, end,
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            class_243 at = hit.method_17783() == class_239.class_240.field_1333
                    ? end : hit.method_17784();
            class_239 floor = level.method_17742(new class_3959(at.method_1031(0, 0.5, 0),
                    at.method_1031(0, -c.cleaverLeapRange, 0),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, p));
            h.to = floor.method_17783() == class_239.class_240.field_1333
                    ? null : floor.method_17784();
            if (h.to != null && held % 4 == 0) {
                Fx.send(level, h.to, 11, h.to.field_1352, h.to.field_1351 + 0.05,
                        h.to.field_1350, c.cleaverLeapRadius, 2.0);
            }
        }
    }

    static double spinRadius(float charge) {
        MelrovexConfig c = MelrovexConfig.get();
        // This is the base radius plus the charged bonus scaled by charge. At charge 0 only the
        // base applies; at 1 the full bonus is added.
        return c.cleaverSpinRadius + c.cleaverSpinRadiusCharged * charge;
    }

    /** Use-release: launch the held move. */
    static void release(class_3222 p, int held, boolean sneak) {
        Move h = HOLDS.remove(p.method_5667());
        // The hold is removed even when the release is refused for being busy, so that hold is
        // simply dropped.
        if (h == null || busy(p)) return;
        if (h.kind == SPIN) {
            h.charge = Math.min(1.0f, held / (float) SPIN_FULL);
            h.from = p.method_19538();
            MOVES.put(p.method_5667(), h);
            pose(p, POSE_SPIN, 0);
            return;
        }
        // A leap with no aimed floor ends here with no cooldown and no heat.
        if (h.to == null) {                 // no landing — the leap fizzles back to idle
            pose(p, POSE_NONE, 4);
            return;
        }
        h.from = p.method_19538();
        h.dir = h.to.method_1020(h.from).method_18805(1, 0, 1).method_1029();
        MOVES.put(p.method_5667(), h);
        pose(p, POSE_LEAP, 0);
        double apex = 3.5 + h.from.method_1022(h.to) * 0.25;  // parabola apex, higher for longer leaps
        // Hand the leaper's client the endpoints, flight time and apex of the arc the server steps.
        Fx.sendTo(p, 113, -1, 2.0,
                h.from.field_1352, h.from.field_1351, h.from.field_1350,
                h.to.field_1352, h.to.field_1351, h.to.field_1350,
                LEAP_FLIGHT, apex);
        p.method_51469().method_8396(null, p.method_24515(), class_3417.field_15013,
                class_3419.field_15248, 1.2f, 0.5f);
        // Applies the first arc velocity at release, so the flight starts before the next server
        // tick.
        step(p, h, 0);
    }

    // --- Tick simulation --------------------------------------------------

    private static void tick(net.minecraft.server.MinecraftServer server) {
        // Kiln Burst — deferred out of the hit callback to the next server tick.
        for (Object[] b : new ArrayList<>(BURSTS)) {
            if (b[0] instanceof class_3222 p && b[1] instanceof class_1309 victim && p.method_5805()) {
                kilnBurst(p.method_51469(), p, victim);
            }
        }
        BURSTS.clear();
        SOFT_LANDING.entrySet().removeIf(e -> {
            class_3222 p = server.method_3760().method_14602(e.getKey());
            if (p == null) return true;
            p.method_38785(); // clear the fall distance while the landing window lasts
            return p.method_37908().method_8510() > e.getValue();
        });
        // Iterates over a copy because finished or cancelled moves are removed from MOVES inside
        // the loop.
        for (Map.Entry<UUID, Move> e : new ArrayList<>(MOVES.entrySet())) {
            class_3222 p = server.method_3760().method_14602(e.getKey());
            Move m = e.getValue();
            // The move is cancelled if the player is offline, dead, or no longer holding the
            // cleaver in the main hand. The pose is reset only for an online player. A move
            // cancelled before its strike tick sets no cooldown, because cooldowns are only set
            // when the strike happens.
            if (p == null || !p.method_5805() || cleaver(p).method_7960()) {
                MOVES.remove(e.getKey());
                if (p != null) pose(p, POSE_NONE, 4);
                continue;
            }
            // t is the value before the increment, so the first tick of every move sees t = 0.
            int t = m.tick++;
            boolean done = switch (m.kind) {
                case CLEAVE -> cleaveTick(p, m, t);
                case SPIN -> spinTick(p, m, t);
                case QUENCH -> quenchTick(p, m, t);
                default -> leapTick(p, m, t);
            };
            if (done) MOVES.remove(e.getKey());
        }
    }

    /**
     * The search box extends r horizontally and 2 blocks vertically. Callers then apply their own
     * round or distance check.
     */
    static List<class_1309> near(class_3218 level, class_3222 p, class_243 at, double r) {
        return level.method_8390(class_1309.class,
                new class_238(at, at).method_1009(r, 2, r),
                e -> e != p && e.method_5805()
                        // creative and spectator players, and the wielder's teammates, are spared
                        && (!(e instanceof class_1657 q) || (!q.method_7337() && !q.method_7325()))
                        && !e.method_5722(p));
    }

    // — Cleave — a hit sweeping forward along the look line.
    private static boolean cleaveTick(class_3222 p, Move m, int t) {
        class_3218 level = p.method_51469();
        MelrovexConfig c = MelrovexConfig.get();
        // Cleave timeline: the windup line at t = 6, the chop and cooldown at t = 10, sweep
        // segments on t = 10..15, and the end at t ≥ 26.
        int chop = CLEAVE_UP + CLEAVE_HOLD;
        if (t == CLEAVE_UP) { // windup charge line
            for (double s = 1.0; s <= c.cleaverCleaveLength; s += 0.8) {
                class_243 q = m.from.method_1019(m.dir.method_1021(s));
                level.method_14199(new LightMoteOptions(0xF2F4FF), q.field_1352, q.field_1351 + 0.15, q.field_1350, 1, 0.02, 0, 0.02, 0);
            }
        }
        if (t == chop) { // the chop
            class_243 at = m.from.method_1019(m.dir.method_1021(1.5));
            Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 0.45, p.method_5628());
            level.method_8396(null, p.method_24515(), class_3417.field_14833, class_3419.field_15248, 0.6f, 0.7f);
            level.method_8396(null, p.method_24515(), class_3417.field_15081, class_3419.field_15248, 1.2f, 0.6f);
            cooldown(p, CLEAVE, c.cleaverCleaveCooldown);
            heatBy(p, c.cleaverHeatPerMove);
        }
        if (t >= chop && t < chop + CLEAVE_RUN) { // the sweep, one segment per tick
            int k = t - chop;
            // The sweep covers 1 to 1 + length blocks ahead of m.from, which is the stance at tap,
            // so it does not follow the player's later movement. Example: length 6 makes segment k
            // = 0 span 1..2, centred at 1.5.
            double s0 = 1.0 + c.cleaverCleaveLength * k / (double) CLEAVE_RUN;
            double s1 = 1.0 + c.cleaverCleaveLength * (k + 1) / (double) CLEAVE_RUN;
            class_243 q = m.from.method_1019(m.dir.method_1021((s0 + s1) / 2));
            Fx.send(level, q, 7, q.field_1352, q.field_1351, q.field_1350, 1.3, 2.0);
            for (class_1309 e : near(level, p, q, 1.6)) {
                // An entity caught by several sweep segments is damaged only once per cleave.
                if (m.struck.contains(e)) continue;
                m.struck.add(e);
                // Fire is set only when the damage call reports that the hit landed.
                if (e.method_5643(level.method_48963().method_48802(p), (float) c.cleaverCleaveDamage)) {
                    e.method_56073(60);
                }
            }
        }
        return t >= chop + CLEAVE_RUN + CLEAVE_AFTER;
    }

    // — Kiln Spin — a blow all around you, outward knock.
    private static boolean spinTick(class_3222 p, Move m, int t) {
        class_3218 level = p.method_51469();
        MelrovexConfig c = MelrovexConfig.get();
        double r = spinRadius(m.charge);
        // The spin strikes once at t = 2 and ends at t ≥ 10.
        if (t == 2) { // the whirl
            class_243 at = p.method_19538();
            Fx.send(level, at, 11, at.field_1352, at.field_1351 + 0.05, at.field_1350, r, 2.0);
            Fx.send(level, at, 13, at.field_1352, at.field_1351 + 1.0, at.field_1350,
                    0.3 + 0.3 * m.charge, p.method_5628());
            for (int k = 0; k < 8; k++) {
                double a = Math.PI * 2 * k / 8;
                class_243 q = at.method_1031(Math.cos(a) * r * 0.85, 0, Math.sin(a) * r * 0.85);
                Fx.send(level, q, 7, q.field_1352, q.field_1351, q.field_1350, 1.0, 2.0);
            }
            level.method_8396(null, p.method_24515(), class_3417.field_14706, class_3419.field_15248, 1.2f, 0.6f);
            level.method_8396(null, p.method_24515(), class_3417.field_15013, class_3419.field_15248, 1.0f, 0.8f);
            float dmg = (float) (c.cleaverSpinDamage + c.cleaverSpinDamageCharged * m.charge);
            for (class_1309 e : near(level, p, at, r)) {
                if (Math.hypot(e.method_23317() - at.field_1352, e.method_23321() - at.field_1350)
                        > r + e.method_17681() / 2) continue; // round area, not the search box
                if (e.method_5643(level.method_48963().method_48802(p), dmg)) {
                    class_243 out = e.method_19538().method_1020(at).method_18805(1, 0, 1).method_1029();
                    // The direction is negated so the push points away from the centre. Strength
                    // runs from 0.6 uncharged to 1.2 at full charge.
                    e.method_6005(0.6 + 0.6 * m.charge, -out.field_1352, -out.field_1350);
                    e.method_56073(40);
                }
            }
            cooldown(p, SPIN, c.cleaverSpinCooldown);
            heatBy(p, c.cleaverHeatPerMove);
        }
        return t >= SPIN_TICKS;
    }

    // — Quench — burst ring in front; wider, harder and burning when the cleaver is hot.
    private static boolean quenchTick(class_3222 p, Move m, int t) {
        class_3218 level = p.method_51469();
        MelrovexConfig c = MelrovexConfig.get();
        if (t == QUENCH_DOWN) {
            class_1799 s = cleaver(p);
            // Heat 0..100 maps to 0..1. It is read before the reset below, so the burst uses the
            // pre-quench heat.
            float heat = KilnCleaverItem.heat(s) / 100f;
            // The centre is 0.8 ahead of the current position, along the direction captured at
            // tap.
            class_243 at = p.method_19538().method_1019(m.dir.method_1021(0.8));
            double r = c.cleaverQuenchRadius + c.cleaverQuenchRadiusHot * heat;
            Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350,
                    0.35 + 0.4 * heat, p.method_5628());
            Fx.send(level, at, 11, at.field_1352, at.field_1351 + 0.05, at.field_1350, r, 2.0);
            // more and larger splinters the hotter the blade
            int n = 6 + (int) (10 * heat);
            for (int k = 0; k < n; k++) {
                double a = Math.PI * 2 * k / n;
                // The first ring sits at min(1.5, r) and rings are spaced max(1.5, r/2). Example:
                // r = 4 gives rings at 1.5 and 3.5; r = 1 gives a single ring at 1.
                for (double rr = Math.min(1.5, r); rr <= r; rr += Math.max(1.5, r / 2)) {
                    class_243 q = at.method_1031(Math.cos(a) * rr, 0, Math.sin(a) * rr);
                    Fx.send(level, q, 7, q.field_1352, q.field_1351, q.field_1350, 0.9 + heat * 0.5, 2.0);
                }
            }
            float dmg = (float) (c.cleaverQuenchDamage + c.cleaverQuenchDamageHot * heat);
            for (class_1309 e : near(level, p, at, r)) {
                if (Math.hypot(e.method_23317() - at.field_1352, e.method_23321() - at.field_1350)
                        > r + e.method_17681() / 2) continue;
                // Burning needs heat above 30 and a hit that landed.
                if (e.method_5643(level.method_48963().method_48802(p), dmg) && heat > 0.3f) {
                    e.method_56073(60);
                }
            }
            level.method_8396(null, p.method_24515(), class_3417.field_15102, class_3419.field_15248, 1.4f, 0.6f);
            level.method_8396(null, p.method_24515(), class_3417.field_15081, class_3419.field_15248, 1.2f, 0.5f);
            level.method_14199(new LightMoteOptions(0xF2F4FF), at.field_1352, at.field_1351 + 0.6, at.field_1350,
                    20, 0.3, 0.8, 0.3, 0.05);
            // The heat is reset even when nothing was hit.
            KilnCleaverItem.setHeat(s, 0, level.method_8510()); // the burst quenches it
            cooldown(p, QUENCH, c.cleaverQuenchCooldown);
        }
        return t >= QUENCH_TICKS;
    }

    // — Leap of Ash — arc to the aimed spot; ember trail; burst on landing.
    /** The Leap's airborne spot at step k — a parabola from stance to the landing spot,
     *  rising 4·apex·f·(1−f) (f held at 1 from LEAP_FLIGHT on). */
    static class_243 arc(Move m, int k) {
        double f = Math.min(1.0, k / (double) LEAP_FLIGHT);
        // This must stay the same formula as the apex sent to the client at release, or the
        // client's arc and the server's arc disagree. Example: a 10-block leap gives 3.5 + 2.5 =
        // 6.0, and at k = 7 (f = 0.5) the height is 4 · 6 · 0.25 = 6.0, so apex is the peak
        // height.
        double apex = 3.5 + m.from.method_1022(m.to) * 0.25;
        class_243 flat = m.from.method_35590(m.to, f);
        return flat.method_1031(0, 4 * apex * f * (1 - f), 0);
    }

    /** One leap step: glide from arc(k) to arc(k+1) by velocity. */
    static void step(class_3222 p, Move m, int k) {
        class_243 v = arc(m, k + 1).method_1020(arc(m, k));
        p.method_18799(v);
        // Marks the velocity as changed so it is pushed to the client.
        p.field_6037 = true; // push the new velocity to the client
        // the arc must never count as a fall
        p.method_38785();
    }

    // Leapers whose fall distance is cleared every tick until the stored game time.
    private static final Map<UUID, Long> SOFT_LANDING = new HashMap<>();

    private static boolean leapTick(class_3222 p, Move m, int t) {
        class_3218 level = p.method_51469();
        MelrovexConfig c = MelrovexConfig.get();
        // This is refreshed on every leap tick, so fall distance keeps being cleared until 20
        // ticks after the last leap tick. tick() drops the entry once game time passes it or the
        // player is gone.
        SOFT_LANDING.put(p.method_5667(), level.method_8510() + 20L);
        if (t < LEAP_FLIGHT) {
            // Release already applied step 0, so flight tick t applies step t+1. At t = 13 the
            // step is arc(15) − arc(14), which is zero because f is clamped to 1 from step 14 on.
            // The leaper is therefore still when t = 14 lands.
            step(p, m, t + 1); // place at the next arc point (the first step runs the tick after release)
            if (t % 2 == 0) level.method_14199(new LightMoteOptions(0xFF8A28), p.method_23317(),
                    p.method_23318() + 0.5, p.method_23321(), 3, 0.2, 0.2, 0.2, 0.01);
            return false;
        }
        if (t == LEAP_FLIGHT) { // land: stop, landing pose, then the hit around the spot
            p.method_18799(class_243.field_1353);
            p.field_6037 = true;
            pose(p, POSE_LAND, 0);
            class_243 at = m.to;
            Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 1.0, p.method_5628());
            // This is sent only to the leaper.
            Fx.sendTo(p, 27, -1, at.field_1352, at.field_1351 + 0.5, at.field_1350, 4.0);
            Fx.send(level, at, 7, at.field_1352, at.field_1351, at.field_1350,
                    c.cleaverLeapRadius, 2.0);
            Fx.send(level, at, 11, at.field_1352, at.field_1351 + 0.05, at.field_1350,
                    c.cleaverLeapRadius * 1.4, 2.0);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_15152.comp_349(),
                    class_3419.field_15248, 0.8f, 1.3f);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_15081, class_3419.field_15248, 1.4f, 0.5f);
            for (class_1309 e : near(level, p, at, c.cleaverLeapRadius)) {
                if (Math.hypot(e.method_23317() - at.field_1352, e.method_23321() - at.field_1350)
                        > c.cleaverLeapRadius + e.method_17681() / 2) continue;
                if (e.method_5643(level.method_48963().method_48802(p), (float) c.cleaverLeapDamage)) {
                    class_243 out = e.method_19538().method_1020(at).method_18805(1, 0, 1).method_1029();
                    e.method_6005(0.9, -out.field_1352, -out.field_1350);
                    e.method_18799(e.method_18798().method_1031(0, 0.35, 0)); // knocked up off the ring
                    e.method_56073(80);
                }
            }
            cooldown(p, LEAP, c.cleaverLeapCooldown);
            // The leap adds twice the per-move heat.
            heatBy(p, c.cleaverHeatPerMove * 2);
        }
        return t >= LEAP_FLIGHT + LEAP_AFTER;
    }

    // — Kiln Burst — a hit at full heat bursts around the target (tick-deferred).
    static void kilnBurst(class_3218 level, class_3222 p, class_1309 foe) {
        MelrovexConfig c = MelrovexConfig.get();
        class_243 at = foe.method_19538();
        Fx.send(level, at, 7, at.field_1352, at.field_1351, at.field_1350,
                c.cleaverBurstRadius, 2.0);
        Fx.send(level, at, 13, at.field_1352, at.field_1351 + 1.0, at.field_1350,
                0.6, p.method_5628());
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_15013, class_3419.field_15248, 1.4f, 0.5f);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_15081, class_3419.field_15248, 1.2f, 0.7f);
        for (class_1309 e : near(level, p, at, c.cleaverBurstRadius)) {
            // This uses a 3D distance with one block of slack past the burst radius.
            if (e.method_5707(at) > (c.cleaverBurstRadius + 1.0) * (c.cleaverBurstRadius + 1.0)) continue;
            // This clears every entity in range, not only the struck foe. The burst runs a tick
            // after the swing, while the foe may still be protected.
            e.field_6008 = 0; // skip the per-swing i-frame so the payoff isn't thrown away
            if (e.method_5643(level.method_48963().method_48802(p), (float) c.cleaverBurstDamage)) {
                e.method_56073(80);
            }
        }
    }
}
