/*
 * Runs each player's dive as a four-phase state machine keyed by player UUID. use() pays the
 * Spiral cost and starts BORE, and the end-of-tick handler advances a phase once it has lasted its
 * configured number of ticks. burst() damages and launches nearby entities. Every phase change
 * goes through next(), which restamps the start time, reapplies attribute modifiers and reports
 * the phase to clients. The damage filter reads the same map, and stop() tears a dive down on
 * death or disconnect, removing the entry, the modifiers and the invisibility.
 */
package com.melrovex.tithe;

import com.melrovex.Ultimates;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1322;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * The suited dive: spend Spiral to sink into the ground, move hidden for a while, then surface and
 * burst, damaging and launching everything nearby.
 */
public final class TitheDive {

    /**
     * tell() sends these phase values to clients, so they matter outside this class as well as in
     * the switches here.
     */
    public static final int BORE = 0;  // sinking into the ground
    public static final int UNDER = 1; // moving underground
    public static final int BEAM = 2;  // surfaced, held before the burst
    public static final int RISE = 3;  // burst done, winding down

    /** Active dives by player. */
    private static final Map<UUID, State> DIVES = new ConcurrentHashMap<>();

    /**
     * phaseAt holds the level game time when the current phase began, so a phase's age is the
     * current time minus phaseAt.
     */
    private static final class State {
        int phase = BORE;
        long phaseAt;
    }

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TitheDive::tick);
        // Hidden divers only take unstoppable damage.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((e, source, amount) -> {
            if (!(e instanceof class_3222 p)) return true;
            return !hidden(p) || Ultimates.unstoppable(source);
        });
        // A death mid-dive ends the dive and its modifiers.
        ServerLivingEntityEvents.AFTER_DEATH.register((e, source) -> {
            if (e instanceof class_3222 p) stop(p);
        });
        // Disconnect also goes through stop(), so the dive's modifiers and invisibility are taken
        // off the leaving player.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> stop(handler.method_32311()));
    }

    /** Diving and not yet in the final phase. */
    public static boolean hidden(class_3222 p) {
        var s = DIVES.get(p.method_5667());
        return s != null && s.phase != RISE;
    }

    public static boolean active(class_3222 p) {
        return DIVES.containsKey(p.method_5667());
    }

    // ---- entry & phase machine ------------------------------------------------------------------------------------

    static void use(class_3222 p) {
        var c = MelrovexConfig.get();
        var s = DIVES.get(p.method_5667());
        // A running dive is never restarted: only UNDER reacts to a second use, by surfacing
        // early, while BORE, BEAM and RISE ignore it.
        if (s != null) {
            if (s.phase == UNDER) surface(p, s); // a second use surfaces early
            return;
        }
        var stack = p.method_6047();
        if (!TitheSuit.worn(p) || p.method_7357().method_7904(ModItems.TITHE)) return;
        if (!p.method_24828()) return; // it is a drop; there must be ground
        if (TitheItem.spiral(stack) < c.titheSuitDiveCost) {
            p.method_7353(class_2561.method_43471("item.melrovex.tithe.no_dive"), true);
            return;
        }

        // The cost comes out of the main-hand stack's stored Spiral, and the check above keeps the
        // result at zero or more; for example, 40 stored with a cost of 25 leaves 15.
        class_9279.method_57452(class_9334.field_49628, stack,
                t -> t.method_10569(TitheItem.SPIRAL, t.method_10550(TitheItem.SPIRAL) - c.titheSuitDiveCost));
        s = new State();
        s.phaseAt = p.method_37908().method_8510();
        DIVES.put(p.method_5667(), s);

        modifiers(p, BORE);
        var level = p.method_51469();
        level.method_60511(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_14806, class_3419.field_15248, 1.2f, 0.7f);
        level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), class_3417.field_16865, class_3419.field_15248, 1.0f, 0.6f);
        tell(p, s);
    }

    private static void tick(net.minecraft.server.MinecraftServer server) {
        var c = MelrovexConfig.get();
        // DIVES is a ConcurrentHashMap, so removing entries while iterating over it here does not
        // throw.
        for (var e : DIVES.entrySet()) {
            var p = server.method_3760().method_14602(e.getKey());
            var s = e.getValue();
            if (p == null) { DIVES.remove(e.getKey()); continue; } // logged out mid-dive
            var level = p.method_51469();
            // Each phase compares this age against its own limit; for example, with a BORE limit
            // of 20 the dive moves to UNDER on the tick where 20 ticks have passed since use().
            long age = level.method_8510() - s.phaseAt;

            switch (s.phase) {
                case BORE -> {
                    dust(level, p, 6); // the soil breaks over his shoulders
                    if (age >= c.titheSuitDiveBore) {
                        next(p, s, UNDER);
                        // Turn invisible, unless an invisibility effect already handles that.
                        if (!p.method_6059(net.minecraft.class_1294.field_5905)) p.method_5648(true);
                    }
                }
                case UNDER -> {
                    if (age % 3L == 0L) dust(level, p, 2);
                    // Mobs targeting him lose track while he is under.
                    if (age % 10L == 0L) {
                        // The search covers a box grown 32 blocks on every side, not a sphere, and
                        // runs every tenth tick of UNDER.
                        for (var m : level.method_8390(net.minecraft.class_1308.class,
                                p.method_5829().method_1014(32), mob -> mob.method_5968() == p)) {
                            m.method_5980(null);
                        }
                    }
                    // UNDER ends in one of three ways: this time limit, taking the suit off, or a
                    // second use. All three go through surface().
                    if (age >= c.titheSuitDiveMax || !TitheSuit.worn(p)) surface(p, s);
                }
                case BEAM -> {
                    if (age >= c.titheSuitDiveBeam) burst(p, s);
                }
                case RISE -> {
                    // RISE lasts a fixed 12 ticks; until the entry is removed, active() stays true
                    // while hidden() is already false.
                    if (age >= 12) DIVES.remove(e.getKey());
                }
            }
        }
    }

    /** Ends the underground phase and holds the player before the burst. */
    private static void surface(class_3222 p, State s) {
        // Only starts the BEAM hold; tick() calls burst() once titheSuitDiveBeam ticks have
        // passed.
        next(p, s, BEAM);
        var level = p.method_51469();
        level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                net.minecraft.class_3417.field_14891, class_3419.field_15248, 1.4f, 1.3f);
    }

    private static void burst(class_3222 p, State s) {
        var c = MelrovexConfig.get();
        // Moving to RISE first ends hidden(), so the diver can be hurt again from the burst
        // onward.
        next(p, s, RISE);
        if (!p.method_6059(net.minecraft.class_1294.field_5905)) p.method_5648(false);

        // The cooldown starts on the burst; the Spiral was paid on entry.
        p.method_7357().method_7906(ModItems.TITHE, c.titheSuitDiveCooldown);

        var level = p.method_51469();
        Fx.send(level, p.method_19538(), 7, p.method_23317(), p.method_23318(), p.method_23321(), c.titheSuitDiveRadius, 1);
        Fx.send(level, p.method_19538(), 13, p.method_23317(), p.method_23318() + 1, p.method_23321(), 1, p.method_5628());
        level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(), net.minecraft.class_3417.field_15152.comp_349(), class_3419.field_15248, 0.8f, 1.3f);
        level.method_60511(null, p.method_23317(), p.method_23318(), p.method_23321(), net.minecraft.class_3417.field_14717, class_3419.field_15248, 1.2f, 0.9f);
        dust(level, p, 30);

        // Targets every living entity other than the diver inside the box grown by the radius, so
        // entities near the box corners are hit beyond the radius.
        for (var e : level.method_8390(net.minecraft.class_1309.class,
                p.method_5829().method_1014(c.titheSuitDiveRadius), other -> other != p && other.method_5805())) {
            if (!e.method_5643(p.method_48923().method_48802(p), (float) c.titheSuitDiveDamage)) continue;
            // Gives the horizontal unit vector from diver to target; y is zeroed before
            // normalizing, so height differences do not weaken the push.
            var away = e.method_19538().method_1020(p.method_19538()).method_18805(1, 0, 1).method_1029();
            // Adds 0.4 outward and titheSuitDiveLaunch upward to the target's current velocity
            // instead of replacing it.
            e.method_18799(e.method_18798().method_1019(away.method_1021(0.4)).method_1031(0, c.titheSuitDiveLaunch, 0));
            e.field_6037 = true; // hurtMarked — the launch would not reach them without it
        }
    }

    private static void dust(net.minecraft.class_3218 level, class_3222 p, int count) {
        var below = p.method_24515().method_10074();
        var ground = level.method_8320(below);
        if (ground.method_26215()) return;
        level.method_14199(new net.minecraft.class_2388(net.minecraft.class_2398.field_11217, ground),
                p.method_23317(), p.method_23318() + 0.1, p.method_23321(), count, 0.6, 0.1, 0.6, 0.15);
    }

    // ---- modifiers & teardown -------------------------------------------------------------------------------------

    private static void next(class_3222 p, State s, int phase) {
        // Phase and start time are set before modifiers() and tell() run, so both see the new
        // phase at age zero.
        s.phase = phase;
        s.phaseAt = p.method_37908().method_8510();
        modifiers(p, phase);
        tell(p, s);
    }

    static void stop(class_3222 p) {
        // Returns early for players who are not diving, so the death and disconnect handlers can
        // call it for any player.
        if (DIVES.remove(p.method_5667()) == null) return;
        // Phase -1 matches no flag, so every dive modifier gets amount zero and is removed.
        modifiers(p, -1);
        if (!p.method_6059(net.minecraft.class_1294.field_5905)) p.method_5648(false);
    }

    /** Sends the current phase and its age to clients. */
    private static void tell(class_3222 p, State s) {
        // Every caller sets phaseAt on the same tick first, so the age sent is zero.
        Fx.send(p.method_51469(), p.method_19538(), 104, p.method_5628(),
                s.phase, p.method_37908().method_8510() - s.phaseAt);
    }

    /**
     * Recomputes all four modifiers from the phase alone: BORE and BEAM hold the player, and UNDER
     * adds speed and step height. Step gets titheSuitDiveStep minus 0.6 added, making the config
     * value the total height on a 0.6 base; for example, 1.5 adds 0.9.
     */
    private static void modifiers(class_3222 p, int phase) {
        var c = MelrovexConfig.get();
        boolean hold = phase == BORE || phase == BEAM;
        boolean under = phase == UNDER;
        set(p, class_5134.field_23719, "tithe_dive_hold", hold ? -1 : 0, class_1322.class_1323.field_6331);
        // No jumping while held in place or while underground.
        set(p, class_5134.field_23728, "tithe_dive_hold_jump", hold | under ? -1 : 0, class_1322.class_1323.field_6331);
        // Extra speed while underground.
        set(p, class_5134.field_23719, "tithe_dive_fast", under ? c.titheSuitDiveSpeed : 0, class_1322.class_1323.field_6331);
        // Raised step height while underground.
        set(p, class_5134.field_47761, "tithe_dive_step", under ? c.titheSuitDiveStep - 0.6 : 0, class_1322.class_1323.field_6328);
    }

    /**
     * Removing by id before adding keeps at most one modifier per id, so phase changes replace
     * modifiers rather than stacking them. A zero amount only removes the modifier, and a missing
     * attribute is skipped.
     */
    private static void set(class_3222 p, net.minecraft.class_6880<net.minecraft.class_1320> attribute, String name, double amount, class_1322.class_1323 op) {
        var a = p.method_5996(attribute);
        if (a == null) return;
        a.method_6200(Melrovex.id(name));
        if (amount != 0) a.method_26835(new class_1322(Melrovex.id(name), amount, op));
    }

    private TitheDive() {}
}
