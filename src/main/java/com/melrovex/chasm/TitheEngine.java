/*
 * Runs a boss that waits under its arena, wakes when a player comes near the arena centre, and
 * then fights as a state machine driven once per server tick. The state id, phase, submerged flag
 * and several world-tick deadlines live in tracked data, and the animation code reads them through
 * acting(), cutting(), riseSpin() and gigaAt(). Each tick finds a foe, updates the boss bar,
 * handles reset and target choice, steps the drain, then dispatches on the state to one method.
 * That method counts moveTick and calls end() to fall back to IDLE after a pause. The damage
 * override gates hits by state, reduces low strikes, caps phase two at the last-stand floor and
 * turns a phase-one killing blow into the phase change. guard() supplies the arena; without it the
 * first tick falls back to the engine's own position.
 */
package com.melrovex.chasm;

import com.melrovex.ChampionCores;
import com.melrovex.Ultimates;
import com.melrovex.MelrovexConfig;
import com.melrovex.ally.Delving;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.spire.HeraldHold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2501;
import net.minecraft.class_2512;
import net.minecraft.class_2561;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.class_8111;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Tithe Engine: a boss that lies sunk under its arena floor and surfaces on a ring
 * around the arena centre once a player comes near.
 *
 * Moves: sweep, slam and dive; a phase change at the first killing blow; the cog
 * ultimate (stop the cogs fastest-first or be grabbed); the drain and its vents; and a
 * last stand that ends in a shatter or a meteor.
 *
 * Moves are played on the "action" controller, with "idle" / "move" as base clips.
 */
public class TitheEngine extends class_1588 implements GeoEntity, Ultimates.Boss {

    /** Action id → length in ticks; also how long {@link #acting()} holds after {@link #play}. */
    public static final Map<String, Integer> MOVES = new LinkedHashMap<>();

    static {
        // Insertion order is kept, so registerControllers registers the one-shot triggers in this
        // order. Several lengths match the tick at which the matching state method finishes:
        // "sweep" 40 and "slam" 44 end their moves at moveTick 40 and 44, "dive_up" 26 is the tail
        // after surfacing, and "change" and "arrival" both end at 100.
        MOVES.put("arrival", 100);
        MOVES.put("sweep", 40);
        MOVES.put("slam", 44);
        MOVES.put("dive_down", 20);
        MOVES.put("dive_up", 26);
        MOVES.put("stall", 60);
        MOVES.put("change", 100);
        MOVES.put("vents", 20);
        MOVES.put("last_rise", 50);
        MOVES.put("last_plunge", 20);
        MOVES.put("crashed", 20);
    }

    /**
     * State ids stored in STATE. DORMANT is the value at spawn, after reset() and after loading,
     * and it returns from the tick before the dispatch switch, so the switch's default branch in
     * practice serves IDLE.
     */
    public static final int DORMANT = 0;
    public static final int ARRIVAL = 1;
    public static final int IDLE = 2;
    public static final int SWEEP = 3;
    public static final int SLAM = 4;
    public static final int DIVE = 5;
    public static final int CHANGE = 6;         // phase one → phase two

    // The ultimate.
    public static final int ULT_DIG = 7;        // sink before the cogs rise
    public static final int ULT_COGS = 8;       // cogs up; stop them fastest-first
    public static final int ULT_STALL = 9;      // all cogs stopped: the engine is stunned
    public static final int ULT_GRAB = 10;      // wrong cog or time out: the victim is seized

    /**
     * VENTED is entered only from moonbreak(), LAST only from beginLast(), and CRASHED only from
     * shatter().
     */
    public static final int VENTED = 11;
    public static final int LAST = 12;
    public static final int CRASHED = 13;

    /**
     * Colours packed as 0xRRGGBB and handed to motes(), which wraps them in LightMoteOptions.
     */
    static final int MOONLIGHT = 0xA9C8F4, WHITE = 0xE8F1FF, TEAL = 0x6FF0DC;

    /**
     * These entries are registered on the tracked data with defaults set in method_5693, so each
     * value travels with the entity rather than staying a server-side field. STATE and PHASE hold
     * the ids above and 1 or 2.
     */
    private static final class_2940<Integer> STATE =
            class_2945.method_12791(TitheEngine.class, class_2943.field_13327);
    private static final class_2940<Integer> PHASE =
            class_2945.method_12791(TitheEngine.class, class_2943.field_13327);
    /**
     * World tick until which acting() is true. play() sets it to now plus the clip length, the
     * vents window and crash set it to their end ticks, beginLast pushes it 100000 ticks ahead,
     * and fail(), endVents() and reset() zero it.
     */
    private static final class_2940<Long> ACTING_UNTIL =
            class_2945.method_12791(TitheEngine.class, class_2943.field_39965);
    /**
     * World tick read by cutting(); cut() writes now + ticks + 2, and moonbreak and beginLast zero
     * it.
     */
    private static final class_2940<Long> CUT_UNTIL =
            class_2945.method_12791(TitheEngine.class, class_2943.field_39965);
    /**
     * Start tick and length of the surfacing spin; rise() writes both and riseSpin() turns them
     * into degrees.
     */
    private static final class_2940<Long> RISE_AT =
            class_2945.method_12791(TitheEngine.class, class_2943.field_39965);
    private static final class_2940<Integer> RISE_TICKS =
            class_2945.method_12791(TitheEngine.class, class_2943.field_13327);

    // Bit mask of torn vents (1 = one side, 2 = the other).
    private static final class_2940<Integer> TORN =
            class_2945.method_12791(TitheEngine.class, class_2943.field_13327);
    /**
     * Set to the world tick at moveTick 50 of the last stand, and zeroed at the plunge rewind, the
     * shatter, beginLast, reset and death.
     */
    private static final class_2940<Long> GIGA_AT =
            class_2945.method_12791(TitheEngine.class, class_2943.field_39965);

    /**
     * Defaults to true, so a new engine is submerged and refuses damage until arrive() raises it.
     */
    private static final class_2940<Boolean> UNDER =
            class_2945.method_12791(TitheEngine.class, class_2943.field_13323);

    /**
     * Base loops for the "main" controller; DEATH_A plays once and holds its final pose.
     */
    private static final RawAnimation IDLE_A = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MOVE_A = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation DEATH_A = RawAnimation.begin().thenPlayAndHold("death");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Shown only to players within 34 blocks of the centre through updateBar(); its colour is
     * switched every tick by phase, and its progress is set from health over max health.
     */
    private final class_3213 bossBar =
            (class_3213) new class_3213(
                    class_2561.method_43471("entity.melrovex.tithe_engine"),
                    class_1259.class_1260.field_5780,
                    class_1259.class_1261.field_5790).method_5406(true);

    /**
     * start() zeroes it and the tick increments it before dispatching, so the first state-method
     * call after start() sees 1.
     */
    private int moveTick;          // ticks since the current move began
    /**
     * World tick before which idle() will start neither a move nor the ultimate; written by end().
     */
    private long nextMove;
    /**
     * Per-move world ticks of readiness, set on arrival, at the end of the phase change, and when
     * each move finishes as now + cooldown × rate().
     */
    private long sweepReady, slamReady, diveReady;
    /**
     * World tick after which idle() starts the ultimate; first set on arrival, then after the
     * stall or the grab finishes.
     */
    private long ultReady;
    /**
     * Zero means no absence is being timed; the tick resets it to zero whenever a player is near.
     */
    private long lastAway;         // first tick with no player near
    /**
     * Written at dive tick 20 and refreshed every 5 ticks during the first half of the tremor; its
     * height is always the centre's height.
     */
    private class_243 diveTo;      // where the dive will surface
    private class_243 centre;      // the arena centre
    /**
     * home is where reset() and loading put the engine; moon is the block whose entity conquer()
     * notifies.
     */
    private class_2338 home, moon;
    /**
     * Positions filled by guard() and by loading; on death any that still hold MOON_SEAL become
     * air.
     */
    private final List<class_2338> seals = new ArrayList<>();
    private final TitheDrain drain = new TitheDrain(this);
    /**
     * Recomputed only inside drainTick(), so between drain steps it keeps the last result; it
     * scales the pause in end(), the cooldown rate() and the damage taken.
     */
    private boolean onGrey;        // the engine stands on grey ground
    /**
     * Vent tether state: tearSide is nonzero while a tether is pending until tearAt, tearBy is the
     * player credited with the tear, and tearLine is the spawned line entity. ventUntil is the end
     * of the vented window and grows with each tear.
     */
    private long ventUntil;
    private long tearAt;
    private int tearSide;          // vent being torn, 0 if none
    private class_1657 tearBy;
    private RiftLine tearLine;

    /**
     * No arena is wired here; guard() supplies it, and otherwise the first tick takes the current
     * position as centre and home.
     */
    public TitheEngine(class_1299<? extends TitheEngine> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 400;
        this.field_5960 = true;
        this.method_5875(true);
        this.method_5971();
    }

    /**
     * Max health is titheHealth times melrovexMobHealthMultiplier, read once when attributes are
     * built; for example 600 × 1.5 gives 900. The other three attributes are fixed.
     */
    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, c.titheHealth * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23724, 14.0)
                .method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_23717, 40.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // The superclass must register its own entries first; the defaults here make a fresh
        // engine dormant, submerged and in phase one.
        super.method_5693(builder);
        builder.method_56912(STATE, DORMANT);
        builder.method_56912(PHASE, 1);
        builder.method_56912(ACTING_UNTIL, 0L);
        builder.method_56912(CUT_UNTIL, 0L);
        builder.method_56912(UNDER, true);
        builder.method_56912(RISE_AT, 0L);
        builder.method_56912(RISE_TICKS, 0);
        builder.method_56912(TORN, 0);
        builder.method_56912(GIGA_AT, 0L);
    }

    /** Wires the arena: its centre, the engine's home, the seals and the moon block. */
    public void guard(class_243 centre, class_2338 home, List<class_2338> seals, class_2338 moon) {
        // Replaces the seal list rather than appending, so calling it again rewires the arena
        // cleanly.
        this.centre = centre;
        this.home = home;
        this.seals.clear();
        this.seals.addAll(seals);
        this.moon = moon;
    }

    /** For {@link Ultimates.Boss}: digging, cogs up or grabbing. */
    @Override
    public boolean inUltimate() {
        // ULT_STALL is left out, so a stunned engine does not count as in its ultimate.
        int s = state();
        return s == ULT_DIG || s == ULT_COGS || s == ULT_GRAB;
    }

    public int state() {
        return field_6011.method_12789(STATE);
    }

    public int phase() {
        return field_6011.method_12789(PHASE);
    }

    public boolean under() {
        return field_6011.method_12789(UNDER);
    }

    /** Starts the surfacing spin for the given number of ticks. */
    private void rise(int ticks) {
        // Only timestamps are stored; the spin itself is computed on demand by riseSpin().
        field_6011.method_12778(RISE_AT, method_37908().method_8510());
        field_6011.method_12778(RISE_TICKS, ticks);
    }

    /** The extra spin in degrees at the given sub-tick, easing out to a stop. 0 while not rising. */
    public float riseSpin(float partial) {
        // The full turn count is max(2, round(len / 9)). For len 24 that is round(2.67) = 3 turns;
        // halfway through, x = 0.5 and the eased fraction is 1 − 0.125 = 0.875, giving 945 of 1080
        // degrees. Outside the window or with no length it returns 0.
        int len = field_6011.method_12789(RISE_TICKS);
        float t = (method_37908().method_8510() - field_6011.method_12789(RISE_AT)) + partial;
        if (len <= 0 || t < 0 || t >= len) return 0f;
        float x = t / len;
        int turns = Math.max(2, Math.round(len / 9f));
        return 360f * turns * (1f - (1f - x) * (1f - x) * (1f - x)); // ease-out cubic
    }

    public boolean cutting() {
        // True until CUT_UNTIL; the sweep calls cut(7) at tick 17, so this holds for the next 9
        // ticks because of the extra 2.
        return method_37908().method_8510() < field_6011.method_12789(CUT_UNTIL);
    }

    private void cut(int ticks) {
        field_6011.method_12778(CUT_UNTIL, method_37908().method_8510() + ticks + 2L);
    }

    /**
     * Changes only the state id and moveTick; clips, deadlines and cooldowns are left to the
     * caller.
     */
    private void start(int id) {
        field_6011.method_12778(STATE, id);
        moveTick = 0;
    }

    /**
     * The pause is truncated to whole ticks after scaling; for example a pause of 10 with a grey
     * haste of 0.5 gives 5 ticks.
     */
    private void end(int pause) {
        start(IDLE);
        // On grey the pause between moves is scaled by the grey haste.
        nextMove = method_37908().method_8510()
                + (long) (pause * (onGrey ? MelrovexConfig.get().titheGreyHaste : 1.0));
    }

    // ---- fixed in place ----

    @Override protected void method_5959() {}
    @Override public boolean method_5974(double distance) { return false; }
    // Not hittable while submerged.
    @Override public boolean method_5863() { return !under() && super.method_5863(); }
    @Override public boolean method_5810() { return false; }
    /**
     * The same call the sweep and slam use to push foes is a no-op here, so hits never shove the
     * engine.
     */
    @Override public void method_6005(double strength, double x, double z) {}
    @Override public void method_5773() {
        super.method_5773();
        // Runs after the superclass tick so body and head always match whatever yaw face() or
        // ringPoint movement left.
        field_6283 = field_6241 = method_36454(); // body and head follow the yaw
    }

    @Override
    public void method_6007() {
        // Everything below runs only on the server and only while alive. The order matters: the
        // foe search and bar come first, a dormant engine stops there, then reset timing, target
        // choice, the drain step and the last-stand check run before moveTick advances and the
        // state is dispatched.
        super.method_6007();
        if (!(method_37908() instanceof class_3218 level) || !method_5805()) return;
        MelrovexConfig c = MelrovexConfig.get();
        if (centre == null) centre = method_19538();
        if (home == null) home = method_24515();
        // Velocity is zeroed every tick, so the engine moves only through the explicit position
        // calls in this class.
        method_18799(class_243.field_1353);
        bossBar.method_5408(method_6032() / method_6063());
        bossBar.method_5416(phase() == 2 ? class_1259.class_1260.field_5783
                : class_1259.class_1260.field_5780);

        // The foe search is centred on the arena, not on the engine, so this stays valid while the
        // engine is away on the ring or submerged.
        class_1657 near = nearestFoe(level);
        updateBar(level);

        // While dormant the reset timer, targeting and drain are all skipped; the first eligible
        // player wakes it.
        if (state() == DORMANT) {
            if (near != null) arrive(level, near);
            return;
        }

        // Reset: with no one near for a while it sinks back home at full health.
        if (near == null) {
            // For example with titheResetTicks 200 and the last player leaving at tick T, reset()
            // runs at tick T + 201.
            if (lastAway == 0) lastAway = level.method_8510();
            if (level.method_8510() - lastAway > c.titheResetTicks) reset(level);
        } else lastAway = 0;

        // A missing, dead, creative or spectating target is swapped for the nearest foe; with
        // nobody near, the old target is kept, so idle() may still see an invalid one.
        class_1309 t = method_5968();
        if (t == null || !t.method_5805() || (t instanceof class_1657 p && (p.method_7337() || p.method_7325()))) {
            if (near != null) { t = near; method_5980(near); }
        }

        // The drain advances every titheDrainStep ticks of this counter, not every tick.
        if (field_6012 % c.titheDrainStep == 0) drainTick(level);

        // A phase-two blow that reached the last-stand floor starts the last stand.
        if (lastDue && !under() && (state() == IDLE || state() == SWEEP || state() == SLAM)) beginLast(level);

        moveTick++;
        switch (state()) {
            case ARRIVAL -> {
                // Arrival timeline: a small burst at 8, the roar and a message to players within
                // 30 of the centre at 64, and return to IDLE at 100 with a 20-tick pause, matching
                // the 100-tick "arrival" clip.
                if (moveTick == 8) burst(level, method_19538(), false);
                if (moveTick == 64) {
                    roar(level);
                    for (class_3222 p : level.method_18766(p1 -> centre != null
                            && p1.method_19538().method_1022(centre) < 30.0))
                        Fx.sendTo(p, 101, -1, 110.0);
                }
                if (moveTick >= 100) end(20);
            }
            case SWEEP -> sweep(level, t);
            case SLAM -> slam(level, t);
            case DIVE -> dive(level, t);
            case CHANGE -> change(level);
            case ULT_DIG -> ultDig(level);
            case ULT_COGS -> ultCogs(level);
            case ULT_STALL -> stall(level);
            case ULT_GRAB -> ultGrab(level);
            case VENTED -> vented(level);
            case LAST -> lastStand(level);
            case CRASHED -> crashed(level);
            default -> idle(level, t);
        }
    }

    private class_1657 nearestFoe(class_3218 level) {
        // A player counts only inside a sphere of 20 around the centre, within 11 blocks
        // vertically and under 17 blocks horizontally; creative and spectator players are ignored.
        // Returns null when none qualify.
        class_243 m = centre;
        return level.method_8604(m.field_1352, m.field_1351, m.field_1350, 20.0,
                e -> e instanceof class_1657 p && !p.method_7337() && !p.method_7325()
                        && Math.abs(p.method_23318() - m.field_1351) < 11.0
                        && p.method_19538().method_1020(m).method_37267() < 17.0);
    }

    /**
     * The engine surfaces on the ring point for this player at the centre's height. Move readiness
     * starts from now: sweep after 140 ticks, slam after 160 and dive after 260, so with the
     * 100-tick arrival and its 20-tick pause the sweep is the first move that can be chosen.
     */
    private void arrive(class_3218 level, class_1657 p) {
        method_5980(p);
        class_243 at = ringPoint(p.method_19538());
        method_5859(at.field_1352, centre.field_1351, at.field_1350);
        face(p.method_19538());
        field_6011.method_12778(UNDER, false);
        start(ARRIVAL);
        play("arrival");
        rise(56);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_38067, class_3419.field_15251, 3.0F, 0.6F);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14703, class_3419.field_15251, 2.0F, 0.5F);
        long now = level.method_8510();
        sweepReady = now + 140;
        slamReady = now + 160;
        diveReady = now + 260;
        ultReady = now + MelrovexConfig.get().titheUltFirst;
    }

    /**
     * Sounds play 6 blocks above the engine; each player within 30 blocks of the engine gets the
     * shake message at strength 2.0.
     */
    private void roar(class_3218 level) {
        level.method_43128(null, method_23317(), method_23318() + 6.0, method_23321(), class_3417.field_14733, class_3419.field_15251, 3.0F, 0.5F);
        level.method_43128(null, method_23317(), method_23318() + 6.0, method_23321(), class_3417.field_19167, class_3419.field_15251, 3.0F, 0.5F);
        Fx.send(level, method_19538(), 11,
                method_23317(), method_23318() + 0.1, method_23321(), 12.0, 1.0);
        for (class_3222 p : level.method_18766(p1 -> p1.method_5739(this) < 30.0F)) {
            Fx.sendTo(p, 13, method_5628(), method_23317(), method_23318() + 5.0, method_23321(), 2.0);
        }
    }

    /** Sinks back home: full health, phase one, every summon and effect cleared. */
    private void reset(class_3218 level) {
        // This must run before start(DORMANT): endVents() only stops the vent pose while the state
        // is still VENTED.
        clearUlt(level); // cogs gone, any held player freed
        lastStand = false;
        lastDue = false;
        field_6011.method_12778(GIGA_AT, 0L);

        stopTriggeredAnim("action", null);
        endVents(level);
        if (centre != null) drain.clear(level, centre, false);
        toldDrill.clear(); // a returning player gets the drill hint again
        // Health is restored before the phase drops back to 1.
        method_6033(method_6063());
        field_6011.method_12778(PHASE, 1);
        method_5980(null);
        if (home != null) method_5859(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5);
        field_6011.method_12778(UNDER, true);
        field_6011.method_12778(ACTING_UNTIL, 0L);
        start(DORMANT);
        lastAway = 0;
    }

    /**
     * Visits every player in the level each tick, adding those within 34 blocks of the centre and
     * removing the rest; while dormant or dead everyone is removed.
     */
    private void updateBar(class_3218 level) {
        boolean show = state() != DORMANT && method_5805();
        for (class_3222 p : level.method_18456()) {
            boolean near = show && centre != null && p.method_19538().method_1022(centre) < 34.0;
            if (near && !bossBar.method_14092().contains(p)) bossBar.method_14088(p);
            else if (!near && bossBar.method_14092().contains(p)) bossBar.method_14089(p);
        }
    }

    @Override
    public void method_5742(class_3222 player) {
        // After the superclass call the player is also dropped from the boss bar.
        super.method_5742(player);
        bossBar.method_14089(player);
    }

    /** Between moves: the ultimate when ready, else a ready move, else slide along the ring. */
    private void idle(class_3218 level, class_1309 t) {
        // With no target the engine neither turns nor slides. The ultimate takes priority over
        // moves once both nextMove and ultReady have passed, unless Ultimates.beingStruck reports
        // this engine.
        if (t == null) return;
        MelrovexConfig c = MelrovexConfig.get();
        long now = level.method_8510();
        face(t.method_19538());
        double d = flatTo(t).method_1033();

        boolean two = phase() == 2;
        if (now >= nextMove && now >= ultReady && !Ultimates.beingStruck(this)) {
            beginUlt(level);
            return;
        }
        if (now >= nextMove) {
            // Moves are gated by horizontal distance d: sweep when d ≤ 8, slam when 3 ≤ d ≤ 10,
            // dive at any range. At d = 5 all three can be ready; at d = 9 only slam and dive; at
            // d = 2 only sweep and dive. One is picked uniformly from those ready.
            List<Integer> ready = new ArrayList<>();
            if (d <= 8 && now >= sweepReady) ready.add(SWEEP);
            if (d >= 3 && d <= 10 && now >= slamReady) ready.add(SLAM);
            if (now >= diveReady) ready.add(DIVE);
            if (!ready.isEmpty()) {
                begin(ready.get(field_5974.method_43048(ready.size())));
                return;
            }
        }
        // No move ready: slide toward the ring point for the target.
        class_243 want = ringPoint(t.method_19538());
        // The slide is capped at titheSpeed per tick, 1.4 times that in phase two; with titheSpeed
        // 0.2 a phase-two step is at most 0.28 blocks. Height stays pinned at the centre's.
        class_243 step = want.method_1020(method_19538());
        double speed = c.titheSpeed * (two ? 1.4 : 1.0);
        if (step.method_37267() > speed) step = step.method_1029().method_1021(speed);
        method_5814(method_23317() + step.field_1352, centre.field_1351, method_23321() + step.field_1350);
    }

    /**
     * The point on the ring around the centre that keeps {@code keep} blocks from
     * {@code toward}, on the same side of it as the engine stands now.
     */
    class_243 ringPoint(class_243 toward) {
        // With R = 12 and a target 10 from the centre, cos = (144 + 100 − 49) / 240 = 0.8125, so
        // delta ≈ 35.7° off the target's bearing. When the ring never comes within keep of the
        // target, for example at 25 from the centre (cos = 1.2), delta is 0 and the point lies
        // straight toward the target.
        double R = MelrovexConfig.get().titheRing, keep = 7.0;
        class_243 d = toward.method_1020(centre);
        double rp = Math.hypot(d.field_1352, d.field_1350);
        double th = rp < 1e-3 ? 0 : Math.atan2(d.field_1350, d.field_1352);
        // Angle off the target's bearing, by the law of cosines; clamped when out of reach.
        double cos = rp < 1e-3 ? -1 : (R * R + rp * rp - keep * keep) / (2 * R * rp);
        double delta = cos >= 1 ? 0 : cos <= -1 ? Math.PI / 2 : Math.acos(cos);
        // Keep to the side the engine is on now.
        class_243 me = method_19538().method_1020(centre);
        // The sign of sin(mine − th) says which side of the target's bearing the engine stands on,
        // so it keeps that side and does not swing across the target.
        double mine = Math.atan2(me.field_1350, me.field_1352);
        double side = Math.sin(mine - th) >= 0 ? 1 : -1;
        double a = th + side * delta;
        return centre.method_1031(Math.cos(a) * R, 0, Math.sin(a) * R);
    }

    /** Starts a move and its clip. */
    void begin(int id) {
        // Only sweep, slam and dive have clips here; any other id just sets the state.
        start(id);
        switch (id) {
            case SWEEP -> play("sweep");
            case SLAM -> play("slam");
            case DIVE -> play("dive_down");
            default -> {}
        }
    }

    /** Cooldown scale: shorter in phase two, scaled again on grey. */
    private double rate() {
        // For example phase two on grey with titheGreyHaste 0.5 gives 0.7 × 0.5 = 0.35, so a
        // 100-tick cooldown becomes 35.
        return (phase() == 2 ? 0.7 : 1.0)
                * (onGrey ? MelrovexConfig.get().titheGreyHaste : 1.0);
    }

    /** SWEEP — hits foes in front within 8.5 blocks and knocks them sideways. */
    private void sweep(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        // Facing tracks the target only for the first 13 ticks, then locks so the swing can be
        // dodged.
        if (k < 14 && t != null) face(t.method_19538());
        if (k == 4) level.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(),
                class_3417.field_14891, class_3419.field_15251, 2.0F, 0.6F);
        if (k == 17) cut(7);
        if (k == 19) { // IMPACT
            // Facing direction from the current yaw. A foe is hit when its flat direction has a
            // dot product above −0.2 with it, which is about 101.5 degrees to either side, within
            // 8.5 blocks horizontally.
            class_243 f = class_243.method_1030(0.0F, method_36454());
            level.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(),
                    class_3417.field_14706, class_3419.field_15251, 3.0F, 0.5F);
            for (class_1309 e : level.method_8390(class_1309.class,
                    method_5829().method_1009(8.0, 2.0, 8.0), this::foe)) {
                class_243 to = flat(e.method_19538().method_1020(method_19538()));
                if (flatTo(e).method_1033() <= 8.5 && to.method_1026(f) > -0.2
                        && e.method_5643(method_48923().method_48812(this), (float) c.titheSweepDamage)) {
                    // The push is along the axis across the facing and is applied only when the
                    // damage actually landed.
                    class_243 side = new class_243(f.field_1350, 0.0, -f.field_1352);
                    e.method_6005(1.2, side.field_1352, side.field_1350);
                    e.field_6037 = true;
                }
            }
        }
        // Ends at 40 to match the "sweep" clip; the cooldown starts only now, so an interrupted
        // sweep leaves sweepReady unchanged.
        if (k >= 40) {
            sweepReady = level.method_8510() + (long) (c.titheSweepCooldown * rate());
            end(10);
        }
    }

    /** SLAM — telegraphed impact 4.5 blocks ahead, with an outer ring for grounded foes. */
    private void slam(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        // The impact point sits 4.5 blocks ahead along the facing; facing is locked from tick 16,
        // when the telegraph is sent, so the marked spot and the impact at 23 agree.
        if (k < 16 && t != null) face(t.method_19538());
        class_243 f = class_243.method_1030(0.0F, method_36454());
        class_243 at = method_19538().method_1019(f.method_1021(4.5));
        if (k == 16) // TELL
            Fx.send(level, at, 6,
                    at.field_1352, at.field_1351 + 0.05, at.field_1350, c.titheSlamRadius, 8.0, 1.0);
        if (k == 23) { // IMPACT
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14833, class_3419.field_15251, 3.0F, 0.5F);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15152.comp_349(), class_3419.field_15251, 2.0F, 0.7F);

            Fx.send(level, at, 7,
                    at.field_1352, at.field_1351, at.field_1350, c.titheSlamRadius, 1.0);
            Fx.send(level, at, 11,
                    at.field_1352, at.field_1351 + 0.1, at.field_1350, c.titheSlamRadius * 2.0, 1.0);
            for (class_3222 p : level.method_18766(p1 -> p1.method_5739(this) < 20.0F))
                Fx.sendTo(p, 13, method_5628(), at.field_1352, at.field_1351 + 1.0, at.field_1350, 1.4);
            // The drain is knocked around the impact point with a radius 1.5 blocks wider than the
            // slam.
            drain.knock(level, 0, at, c.titheSlamRadius + 1.5);
            for (class_1309 e : level.method_8390(class_1309.class,
                    new class_238(at, at).method_1009(c.titheSlamRadius * 2.0, 3.0, c.titheSlamRadius * 2.0), this::foe)) {
                double dist = e.method_19538().method_1020(at).method_37267();
                // Grounded means on the ground or with feet less than 0.6 above the impact height;
                // only grounded foes can take the outer-ring hit.
                boolean grounded = e.method_24828() || e.method_23318() < at.field_1351 + 0.6;
                // Inside the slam radius the full damage lands and 0.6 is added upward. When that
                // hit is refused, the else branch is still tried, so a grounded foe inside the
                // radius may take the ring damage instead.
                if (dist <= c.titheSlamRadius && e.method_5643(method_48923().method_48812(this), (float) c.titheSlamDamage)) {
                    e.method_18799(e.method_18798().method_1031(0.0, 0.6, 0.0));
                    e.field_6037 = true; // sync the new velocity to the client
                } else if (dist <= c.titheSlamRadius * 2.0 && grounded
                        && e.method_5643(method_48923().method_48812(this), (float) c.titheSlamRingDamage)) {
                    // The outer ring only hits grounded foes and pulls them in.
                    class_243 away = flat(e.method_19538().method_1020(at));
                    e.method_6005(0.9, away.field_1352, away.field_1350);
                    e.field_6037 = true;
                }
            }
        }
        if (k >= 44) {
            slamReady = level.method_8510() + (long) (c.titheSlamCooldown * rate());
            end(10);
        }
    }

    /** DIVE — sinks, tracks the target for half the tremor, then bursts up under it. */
    private void dive(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        // The tremor scales with rate(); for example a tremor of 40 in phase two becomes 28. With
        // a tremor of 40 the timeline is: sound at 1, burst at 14, submerge at 20, retarget at 25,
        // 30 and 35, surface at 60, end at 86.
        int tremor = (int) (c.titheDiveTremor * rate());
        if (k == 1) level.method_43128(null, method_23317(), method_23318(), method_23321(),
                class_3417.field_38066, class_3419.field_15251, 3.0F, 0.6F);
        if (k == 14) burst(level, method_19538(), false);
        if (k == 20) {
            field_6011.method_12778(UNDER, true);
            // Aim at the target, but never closer than 6 blocks to the centre.
            class_243 to = t != null ? t.method_19538() : method_19538();
            class_243 off = to.method_1020(centre);
            // A point closer than 6 to the centre is pushed out to 6 along its bearing; at the
            // exact centre flat() falls back to +z.
            if (off.method_37267() < 6.0) to = centre.method_1019(flat(off).method_1021(6.0));
            diveTo = new class_243(to.field_1352, centre.field_1351, to.field_1350);
            Fx.send(level, diveTo, 6,
                    diveTo.field_1352, diveTo.field_1351 + 0.05, diveTo.field_1350, c.titheDiveRadius, tremor, 1.0); // TELL under the foe
        }
        // Retargeting happens only in the first half of the tremor; after that the surfacing spot
        // is fixed so it can be dodged.
        if (k > 20 && k < 20 + tremor) {
            if (k < 20 + tremor / 2 && t != null && k % 5 == 0) {
                class_243 to = t.method_19538();
                class_243 off = to.method_1020(centre);
                if (off.method_37267() < 6.0) to = centre.method_1019(flat(off).method_1021(6.0));
                diveTo = new class_243(to.field_1352, centre.field_1351, to.field_1350);
                // Re-send the marker with the remaining duration.
                Fx.send(level, diveTo, 6,
                        diveTo.field_1352, diveTo.field_1351 + 0.05, diveTo.field_1350, c.titheDiveRadius, 20 + tremor - k, 1.0);
            }
            if (k % 4 == 0) {
                motes(level, diveTo.method_1031(0.0, 0.2, 0.0), MOONLIGHT, 6, 1.2, 0.05);
                level.method_43128(null, diveTo.field_1352, diveTo.field_1351, diveTo.field_1350,
                        class_3417.field_28601, class_3419.field_15251, 1.5F, 0.5F);
            }
        }
        // The engine reappears at diveTo, and foes within titheDiveRadius of it horizontally take
        // damage and have titheDiveLaunch added to their upward speed.
        if (k == 20 + tremor) { // SURFACE
            method_5859(diveTo.field_1352, diveTo.field_1351, diveTo.field_1350);
            if (t != null) face(t.method_19538());
            field_6011.method_12778(UNDER, false);
            play("dive_up");
            rise(24);
            burst(level, diveTo, true);
            for (class_1309 e : level.method_8390(class_1309.class,
                    method_5829().method_1009(c.titheDiveRadius, 2.0, c.titheDiveRadius), this::foe)) {
                if (e.method_19538().method_1020(diveTo).method_37267() <= c.titheDiveRadius
                        && e.method_5643(method_48923().method_48812(this), (float) c.titheDiveDamage)) {
                    e.method_18799(e.method_18798().method_1031(0.0, c.titheDiveLaunch, 0.0));
                    e.field_6037 = true;
                }
            }
        }
        // The final 26 ticks match the "dive_up" clip.
        if (k >= 20 + tremor + 26) {
            diveReady = level.method_8510() + (long) (c.titheDiveCooldown * rate());
            end(10);
        }
    }

    private void burst(class_3218 level, class_243 at, boolean up) {
        // The upward burst is wider and louder; the shake goes to players within 24 blocks of the
        // engine, not of the burst point.
        Fx.send(level, at, 7,
                at.field_1352, at.field_1351, at.field_1350, up ? 4.5 : 3.0, 1.0);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15152.comp_349(), class_3419.field_15251, up ? 2.5F : 1.6F, 0.6F);
        for (class_3222 p : level.method_18766(p1 -> p1.method_5739(this) < 24.0F))
            Fx.sendTo(p, 13, method_5628(), at.field_1352, at.field_1351 + 1.0, at.field_1350, up ? 1.6 : 0.8);
    }

    // ============ THE ULTIMATE ============

    private final List<EngineCog> cogs = new ArrayList<>();
    /**
     * Players who have already seen the drill hint; add() returns false for repeats, and reset()
     * clears the set.
     */
    private final Set<UUID> toldDrill = new HashSet<>();
    private class_1309 victim;
    private HeraldHold hold;
    private class_243 grabAt;
    /**
     * Once set by beginLast, lastStand stays true until reset and turns off the phase-two floor in
     * the damage handler.
     */
    private boolean lastStand;

    /**
     * lastDue is raised by a floor-reaching hit and consumed by beginLast; lastMet holds the
     * outcome of the latest plunge check.
     */
    private boolean lastDue;
    private boolean lastMet;

    /**
     * Extra wind-up ticks after tick 80 of the last stand; titheLastWind at first,
     * titheLastWindAgain after a miss.
     */
    private int lastWind;

    private long crashUntil;

    /** Sink and announce. */
    private void beginUlt(class_3218 level) {
        // The dig mirrors the dive's opening: a burst at tick 14, then at 20 the engine submerges
        // and the cogs rise.
        start(ULT_DIG);
        play("dive_down");
        level.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(),
                class_3417.field_38066, class_3419.field_15251, 3.0F, 0.5F);
        level.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(),
                class_3417.field_14891, class_3419.field_15251, 3.0F, 0.4F);
        tell(level, class_2561.method_43471("tithe.melrovex.ult_dig"));
    }

    private void ultDig(class_3218 level) {
        if (moveTick == 14) burst(level, method_19538(), false);
        if (moveTick == 20) {
            field_6011.method_12778(UNDER, true);
            // raiseCogs runs before start(), so the cog countdown starts at moveTick 1 on the next
            // tick.
            raiseCogs(level);
            start(ULT_COGS);
        }
    }

    private void raiseCogs(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        List<Double> speeds = new ArrayList<>();
        for (double s : c.titheCogSpeeds) speeds.add(s);
        // The speeds are shuffled with a fresh Random seeded from the entity's own random, so
        // which position gets the fastest cog varies each time.
        Collections.shuffle(speeds, new Random(field_5974.method_43055()));
        // With base 30 the cogs stand at 30, 120, 210 and 300 degrees. At most four are raised,
        // fewer when the config lists fewer speeds or a spawn returns null.
        double base = field_5974.method_43058() * 90; // cogs 90° apart, rotated as a group
        for (int i = 0; i < 4 && i < speeds.size(); i++) {
            double a = Math.toRadians(base + i * 90);
            class_243 at = centre.method_1031(Math.cos(a) * c.titheCogRing, 0.0, Math.sin(a) * c.titheCogRing);
            EngineCog cog = ModEntities.ENGINE_COG.method_5883(level);
            if (cog == null) continue;
            class_243 in = centre.method_1020(at);
            // The yaw uses the same atan2(−x, z) formula as face(), so each cog faces the centre.
            cog.method_5808(at.field_1352, at.field_1351, at.field_1350, (float) Math.toDegrees(Math.atan2(-in.field_1352, in.field_1350)), 0.0F);
            cog.set(speeds.get(i).floatValue(), method_5628());
            level.method_8649(cog);
            cogs.add(cog);
            Fx.send(level, at, 7,
                    at.field_1352, at.field_1351, at.field_1350, 0.8, 1.0);
            motes(level, at.method_1031(0.0, 1.5, 0.0), TEAL, 14, 0.8, 0.05);
        }
        level.method_43128(null, centre.field_1352, centre.field_1351, centre.field_1350,
                class_3417.field_15134, class_3419.field_15251, 3.0F, 0.4F);
    }

    /** Countdown each second; fails when the time runs out. */
    private void ultCogs(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        if (k % 20 == 1) {
            // Integer (remaining + 19) / 20 rounds the remaining seconds up; with titheUltCogTicks
            // 200, tick 1 shows 10 and tick 21 shows 9. The sound's volume grows from 1.5 toward
            // 3.5 as time runs out.
            int left = Math.max(0, (c.titheUltCogTicks - k + 19) / 20);
            tell(level, class_2561.method_43469("tithe.melrovex.cogs", new Object[]{left}));
            level.method_43128(null, centre.field_1352, centre.field_1351, centre.field_1350, class_3417.field_38068,
                    class_3419.field_15251, 1.5F + (float) k / c.titheUltCogTicks * 2.0F, 0.5F);
        }
        if (k % 6 == 0) {
            double a = field_5974.method_43058() * Math.PI * 2.0;
            double r = 4.0 + field_5974.method_43058() * 10.0;
            motes(level, centre.method_1031(Math.cos(a) * r, 0.2, Math.sin(a) * r), MOONLIGHT, 4, 0.6, 0.03);
        }
        if (k >= c.titheUltCogTicks) fail(level); // out of time
    }

    void cogClicked(EngineCog cog, class_1657 p) {
        // Clicks count only during ULT_COGS, on a cog not yet stopped, and only for a cog in this
        // engine's current list.
        if (!(method_37908() instanceof class_3218 level) || state() != ULT_COGS
                || cog.stopped() || !cogs.contains(cog)) return;
        EngineCog fastest = null;
        // The strict comparison means that among equal speeds the earliest cog in the list is the
        // fastest; clicking an equally fast later cog counts as wrong.
        for (EngineCog g : cogs)
            if (!g.stopped() && (fastest == null || g.speed() > fastest.speed())) fastest = g;
        if (cog != fastest) {
            level.method_43128(null, cog.method_23317(), cog.method_23318() + 1.8, cog.method_23321(),
                    class_3417.field_14833, class_3419.field_15251, 2.0F, 0.5F);
            tell(level, class_2561.method_43471("tithe.melrovex.cogs_wrong"));
            fail(level);
            return;
        }
        cog.stop();
        // With four cogs the second sound's pitch climbs 0.9, 1.1, 1.3, 1.5 as each is stopped.
        long stopped = cogs.stream().filter(EngineCog::stopped).count();
        // Pitch rises with each cog stopped.
        level.method_43128(null, cog.method_23317(), cog.method_23318() + 1.8, cog.method_23321(),
                class_3417.field_14785, class_3419.field_15251, 1.5F, 1.3F);
        level.method_43128(null, cog.method_23317(), cog.method_23318() + 1.8, cog.method_23321(),
                class_3417.field_17265, class_3419.field_15251, 1.5F, 0.7F + 0.2F * stopped);
        motes(level, cog.method_19538().method_1031(0.0, 1.8, 0.0), WHITE, 12, 0.6, 0.05);
        if (stopped == cogs.size()) cancelUlt(level); // every cog stopped: the ultimate is cancelled
    }

    /** The ultimate is broken: the engine surfaces on the ring, stunned. */
    private void cancelUlt(class_3218 level) {
        // With no target, the surfacing spot is the ring point for a place 10 blocks from the
        // centre along +z.
        clearCogs(level, false);
        class_1309 t = method_5968();
        class_243 at = ringPoint(t != null ? t.method_19538() : centre.method_1031(0.0, 0.0, 10.0));
        method_5859(at.field_1352, centre.field_1351, at.field_1350);
        if (t != null) face(t.method_19538());
        field_6011.method_12778(UNDER, false);
        // Stunned for 60 ticks, the length of the "stall" clip; stall() then starts the ultimate
        // cooldown.
        start(ULT_STALL);
        play("stall");
        rise(20);
        burst(level, at, false);
        tell(level, class_2561.method_43471("tithe.melrovex.ult_stopped"));
        level.method_43128(null, at.field_1352, at.field_1351 + 4.0, at.field_1350, class_3417.field_19344,
                class_3419.field_15251, 3.0F, 0.6F);
    }

    private void stall(class_3218 level) {
        if (moveTick % 8 == 0)
            motes(level, method_19538().method_1031(0.0, 6.0, 0.0), MOONLIGHT, 6, 1.2, 0.02);
        if (moveTick >= 60) {
            // The cooldown is counted from the end of the stall, not from the start of the
            // ultimate.
            ultReady = level.method_8510() + MelrovexConfig.get().titheUltCooldown;
            end(10);
        }
    }

    /** Failed: the cogs shatter and the target (or nearest foe) is grabbed. */
    private void fail(class_3218 level) {
        // Cogs are shattered before the victim is chosen. Only players can be grabbed: the target
        // if it is a player foe, otherwise the nearest foe near the centre. With neither, the
        // ultimate ends as if broken.
        clearCogs(level, true);
        class_1309 t = method_5968();
        class_1657 v = t instanceof class_1657 p && foe(p) ? p : nearestFoe(level);
        if (v == null) {
            cancelUlt(level); // nobody to grab
            return;
        }
        if (v instanceof class_3222 sp) Ultimates.cut(sp);
        victim = v;
        grabAt = new class_243(v.method_23317(), centre.field_1351, v.method_23321());
        start(ULT_GRAB);
        // The clip is cleared so the main controller is not held while the grab runs.
        field_6011.method_12778(ACTING_UNTIL, 0L);
        stopTriggeredAnim("action", null);
        // Hold the victim in place by seating them on a holder entity.
        HeraldHold h = ModEntities.HERALD_HOLD.method_5883(level);
        if (h != null) {
            h.lift(v.method_19538(), v.method_19538().method_1031(0.0, -1.0, 0.0));
            level.method_8649(h);
            v.method_5848();
            // If seating fails the holder is removed and hold stays null; the grab still runs, but
            // the victim is not held in place.
            if (v.method_5873(h, true)) hold = h;
            else h.method_31472();
        }
        // The status effect lasts 10 ticks beyond TitheCutscene.LENGTH and is removed again in
        // releaseVictim().
        v.method_6092(new class_1293(class_1294.field_5905,
                TitheCutscene.LENGTH + 10, 0, false, false, false));
        burst(level, grabAt, true);
        level.method_43128(null, v.method_23317(), v.method_23318(), v.method_23321(),
                class_3417.field_14833, class_3419.field_15251, 2.5F, 0.5F);
        if (v instanceof class_3222 sp) Fx.sendTo(sp, 99, method_5628());
        tell(level, class_2561.method_43469("tithe.melrovex.ult_grab", new Object[]{v.method_5476()}));
    }

    /** The grab: timed hits, the launch, then the engine surfaces again. */
    private void ultGrab(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        class_1309 v = victim;
        // A lost victim skips straight to the launch.
        if (v == null || !v.method_5805() || v.method_31481()) moveTick = Math.max(moveTick, TitheCutscene.LAUNCH);
        int k = moveTick;

        // One hit for each entry in TitheCutscene.PASS, at the tick TitheCutscene.hit(i) gives,
        // each with a pitch 0.08 higher than the last.
        for (int i = 0; i < TitheCutscene.PASS.length; i++) {
            if (k == TitheCutscene.hit(i) && v != null && v.method_5805()) {
                v.method_5643(ModDamageTypes.source(level, ModDamageTypes.TITHE, this),
                        (float) c.titheUltPassDamage);
                level.method_43128(null, grabAt.field_1352, grabAt.field_1351, grabAt.field_1350,
                        class_3417.field_14833, class_3419.field_15251, 0.8F, 0.6F + i * 0.08F);
            }
        }
        if (k < TitheCutscene.LAUNCH && k % 5 == 0) {
            motes(level, grabAt.method_1031(0.0, 0.2, 0.0), MOONLIGHT, 5, 0.8, 0.04);
            level.method_43128(null, grabAt.field_1352, grabAt.field_1351, grabAt.field_1350,
                    class_3417.field_16865, class_3419.field_15251, 1.2F, 0.5F + k / 400.0F);
        }
        if (k == TitheCutscene.LAUNCH) releaseVictim(level, true);
        if (k == TitheCutscene.LAUNCH + 10) {
            class_243 off = grabAt.method_1020(centre);
            // The surfacing spot is the grab point, pushed out to 6 blocks from the centre when
            // closer, as in the dive.
            class_243 at = off.method_37267() < 6.0 ? centre.method_1019(flat(off).method_1021(6.0)) : grabAt;
            method_5859(at.field_1352, centre.field_1351, at.field_1350);
            class_1309 t = method_5968();
            if (t != null) face(t.method_19538());
            field_6011.method_12778(UNDER, false);
            play("dive_up");
            rise(24);
            burst(level, at, true);
        }
        // Ends 36 ticks after the launch and starts the ultimate cooldown from now.
        if (k >= TitheCutscene.LAUNCH + 36) {
            ultReady = level.method_8510() + c.titheUltCooldown;
            end(20);
        }
    }

    private void releaseVictim(class_3218 level, boolean launch) {
        // The holder is removed first, even when the victim is already gone. victim is cleared
        // before the checks, so a second call does nothing to the player.
        if (hold != null) { hold.method_5772(); hold.method_31472(); hold = null; }
        class_1309 v = victim;
        victim = null;
        if (v == null || !v.method_5805()) return;
        v.method_6016(class_1294.field_5905);
        if (grabAt != null) v.method_5859(grabAt.field_1352, grabAt.field_1351 + 0.1, grabAt.field_1350);
        if (launch) {
            MelrovexConfig c = MelrovexConfig.get();
            // The launch sets the velocity outright rather than adding to it, then damage follows.
            v.method_18800(0.0, c.titheUltLaunch, 0.0);
            v.field_6037 = true;
            v.method_5643(ModDamageTypes.source(level, ModDamageTypes.TITHE, this),
                    (float) c.titheUltLaunchDamage);
            burst(level, grabAt, true);
        }
    }

    private void clearCogs(class_3218 level, boolean shatter) {
        for (EngineCog g : cogs) {
            // Cogs already removed are skipped; the list is emptied afterwards either way.
            if (g.method_31481()) continue;
            motes(level, g.method_19538().method_1031(0.0, 1.8, 0.0), shatter ? WHITE : MOONLIGHT,
                    shatter ? 24 : 10, 0.9, shatter ? 0.12 : 0.03);
            if (shatter) level.method_43128(null, g.method_23317(), g.method_23318() + 1.8, g.method_23321(),
                    class_3417.field_24065, class_3419.field_15251, 1.5F, 0.6F);
            g.method_31472();
        }
        cogs.clear();
    }

    /** Tear the ultimate down — reset, death, removal. */
    private void clearUlt(class_3218 level) {
        // Quiet teardown: cogs fade without shattering and the victim is freed without a launch.
        clearCogs(level, false);
        releaseVictim(level, false);
    }

    private void tell(class_3218 level, class_2561 text) {
        // Sent with the overlay flag to players within 30 blocks of the centre; with no centre
        // nobody is told.
        for (class_3222 p : level.method_18766(p1 -> centre != null && p1.method_19538().method_1022(centre) < 30.0))
            p.method_7353(text, true);
    }

    // ============ THE DRAIN ============

    /** Whether a player stands on grey ground — delegates to {@link TitheDrain#onGrey}. */
    public static boolean onGrey(class_1657 p) {
        return TitheDrain.onGrey(p);
    }

    public int torn() {
        return field_6011.method_12789(TORN);
    }

    /**
     * One drain step. Skipped while vented, changing phase or dead. On grey the engine
     * heals; when the drain reports everything covered, the moonbreak starts.
     */
    private void drainTick(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int s = state();
        if (s == VENTED || s == CHANGE || method_29504()) { onGrey = false; return; }
        // The flag passed to the drain is true only while the engine is above ground and not
        // arriving, in the last stand or crashed.
        boolean all = drain.step(level, centre, !under() && s != ARRIVAL && s != LAST && s != CRASHED,
                phase() == 2);
        onGrey = !under() && s != LAST && s != CRASHED && drain.greyAt(method_24515());
        if (onGrey) {
            // titheGreyHeal is per second, spread over the step; with a heal of 4 and a step of 10
            // ticks that is 2 health per step.
            method_6025((float) (c.titheGreyHeal * c.titheDrainStep / 20.0));
            motes(level, method_19538().method_1031(0.0, 0.6, 0.0), 0x9AA3B2, 6, 1.6, 0.05);
        }
        // A full drain reported while submerged or in another move does not start the moonbreak on
        // this step.
        if (all && !under()
                && (s == IDLE || s == SWEEP || s == SLAM)) moonbreak(level);
    }

    /**
     * THE MOONBREAK: the drain is cleared and the engine opens its vents for a while.
     * Tethering a vent tears it and hurts the engine.
     */
    private void moonbreak(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        long now = level.method_8510();
        // The switch to VENTED abandons a sweep or slam in progress without setting its cooldown.
        drain.clear(level, centre, true);
        start(VENTED);
        stopTriggeredAnim("action", null);
        triggerAnim("action", "vents_hold");
        ventUntil = now + c.titheVentTicks;
        // ACTING_UNTIL runs to the end of the vents window, so the main controller stays stopped
        // while the held vent pose plays.
        field_6011.method_12778(ACTING_UNTIL, ventUntil);
        field_6011.method_12778(CUT_UNTIL, 0L);
        field_6011.method_12778(TORN, 0);
        class_243 top = method_19538().method_1031(0.0, 6.0, 0.0);
        Fx.send(level, method_19538(), 7,
                method_23317(), method_23318(), method_23321(), 3.0, 1.0);
        motes(level, top, MOONLIGHT, 40, 2.5, 0.12);
        motes(level, top, WHITE, 20, 2.0, 0.2);
        level.method_43128(null, method_23317(), method_23318() + 6.0, method_23321(), class_3417.field_19344, class_3419.field_15251, 3.0F, 0.7F);
        level.method_43128(null, method_23317(), method_23318() + 6.0, method_23321(), class_3417.field_43154, class_3419.field_15251, 3.0F, 0.5F);
        level.method_43128(null, method_23317(), method_23318() + 6.0, method_23321(), class_3417.field_17265, class_3419.field_15251, 3.0F, 0.6F);
        level.method_43128(null, method_23317(), method_23318() + 7.0, method_23321(), class_3417.field_14567, class_3419.field_15251, 3.0F, 0.5F);
        tell(level, class_2561.method_43471("tithe.melrovex.moonbreak"));
    }

    /** Vents open until the window runs out; a pending tear resolves first. */
    private void vented(class_3218 level) {
        long now = level.method_8510();
        if (moveTick % 3 == 0) // torn vents leak more
            for (int side = 1; side <= 2; side++)
                motes(level, ventPoint(side), TEAL, (torn() & side) != 0 ? 6 : 2, 0.4, 0.1);

        // A pending tear resolves first, and the window cannot close while a tether is pending, so
        // a tear landing late still counts and extends the window.
        if (tearSide != 0 && now >= tearAt) tear(level);
        if (now >= ventUntil && tearSide == 0) {
            // endVents() must run before end() changes the state, because it only stops the vent
            // pose while the state is VENTED.
            endVents(level);
            roar(level);
            drain.knock(level, MelrovexConfig.get().titheMirrorsKnocked, null, 0.0);
            end(30);
        }
    }

    /** Drop any tether and clear the torn vents. */
    private void endVents(class_3218 level) {
        // Safe to call in any state: the tether and torn mask are cleared always, the pose and
        // ACTING_UNTIL only when vented.
        if (tearLine != null) tearLine.method_31472();
        tearLine = null;
        tearSide = 0;
        tearBy = null;
        // Only stop the vent pose if the engine is actually vented.
        if (state() == VENTED) {
            stopTriggeredAnim("action", "vents_hold");
            field_6011.method_12778(ACTING_UNTIL, 0L);
        }
        field_6011.method_12778(TORN, 0);
    }

    /** World position of a vent, left or right of the crest per side. */
    class_243 ventPoint(int side) {
        // Each vent sits 7.1 blocks up and 0.9 ahead along the facing, 1.75 blocks to the side:
        // side 1 along the yaw + 90° direction, side 2 the opposite way.
        class_243 f = class_243.method_1030(0.0F, method_36454());
        class_243 r = class_243.method_1030(0.0F, method_36454() + 90.0F);
        return method_19538().method_1031(0.0, 7.1, 0.0).method_1019(f.method_1021(0.9)).method_1019(r.method_1021(side == 1 ? 1.75 : -1.75));
    }

    public boolean ventsOpen() {
        // Closed while a tear is pending or once both bits of the torn mask are set.
        return state() == VENTED && tearSide == 0 && torn() != 3;
    }

    /** Tether a vent: the side of the hit picks the vent, or the other one if that is torn. */
    public boolean tetherVent(class_1657 p, class_243 hit) {
        if (!(method_37908() instanceof class_3218 level) || !ventsOpen()) return false;
        class_243 right = class_243.method_1030(0.0F, method_36454() + 90.0F);
        // The hit's offset is projected on the yaw + 90° direction; a non-negative result picks
        // side 1, like ventPoint(1). Because ventsOpen() excludes both torn, swapping 1↔2 always
        // lands on an untorn vent.
        int side = hit.method_1020(method_19538()).method_1026(right) >= 0.0 ? 1 : 2;
        if ((torn() & side) != 0) side = 3 - side; // that vent is already torn: take the other
        class_243 vent = ventPoint(side);
        RiftLine line = RiftLine.make(p, RiftLine.PENDING, null, vent);
        level.method_8649(line);
        tearLine = line;
        tearSide = side;
        tearBy = p;
        // The tear resolves titheTearDelay ticks later in vented(), not at once.
        tearAt = level.method_8510() + MelrovexConfig.get().titheTearDelay;
        level.method_43128(null, vent.field_1352, vent.field_1351, vent.field_1350, class_3417.field_24063,
                class_3419.field_15248, 2.0F, 0.6F);
        level.method_43128(null, vent.field_1352, vent.field_1351, vent.field_1350, class_3417.field_14819,
                class_3419.field_15251, 1.5F, 0.5F);
        motes(level, vent, WHITE, 8, 0.3, 0.06);
        return true;
    }

    /** The tether lands: the vent tears and the engine takes damage. */
    private void tear(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        class_243 vent = ventPoint(tearSide);
        if (tearLine != null) tearLine.method_31472();
        tearLine = null;
        // Bits are ORed, so tearing the same side twice cannot happen and tearing both gives 3,
        // which closes ventsOpen().
        field_6011.method_12778(TORN, torn() | tearSide);
        tearSide = 0;
        ventUntil += (long) c.titheTearStagger; // each tear extends the window
        field_6011.method_12778(ACTING_UNTIL, ventUntil);

        level.method_43128(null, vent.field_1352, vent.field_1351, vent.field_1350, class_3417.field_14665, class_3419.field_15251, 2.5F, 0.5F);
        level.method_43128(null, vent.field_1352, vent.field_1351, vent.field_1350, class_3417.field_24065, class_3419.field_15251, 2.5F, 0.6F);
        level.method_43128(null, vent.field_1352, vent.field_1351, vent.field_1350, class_3417.field_21076, class_3419.field_15251, 2.5F, 0.5F);
        Fx.send(level, vent, 7,
                vent.field_1352, vent.field_1351, vent.field_1350, 1.2, 1.0);
        motes(level, vent, TEAL, 30, 0.6, 0.25);
        motes(level, vent, WHITE, 16, 0.5, 0.2);

        class_1657 by = tearBy;
        tearBy = null;
        // The damage is credited to the tethering player when known. It passes through this
        // class's own damage handler, so in phase one it can set off the phase change and in phase
        // two it is capped at the last-stand floor.
        method_5643(by != null ? method_48923().method_48815(by, by) : method_48923().method_48831(),
                (float) c.titheTearDamage);
    }

    // ============ THE END — last stand → shatter / meteor ============
    public long gigaAt() { return field_6011.method_12789(GIGA_AT); }

    private void beginLast(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        lastDue = false;
        // lastWind is set only on the first entry; coming back from the crash keeps the current
        // value, which may already be the shorter repeat.
        if (!lastStand) { lastStand = true; lastWind = c.titheLastWind; }
        endVents(level);
        start(LAST);
        stopTriggeredAnim("action", null);
        triggerAnim("action", "last_rise_hold");
        // The far deadline keeps acting() true for the whole stand, so the main controller stays
        // stopped under the held clips.
        field_6011.method_12778(ACTING_UNTIL, level.method_8510() + 100000L);
        field_6011.method_12778(CUT_UNTIL, 0L);
        field_6011.method_12778(GIGA_AT, 0L);
        roar(level);
        drain.knock(level, 4, null, 0.0);
        tell(level, class_2561.method_43471("tithe.melrovex.last_stand"));
    }

    /**
     * THE LAST STAND: the engine moves to the centre and winds up under the moon. At the
     * plunge the drain is checked against the mark: aimed means the shatter, otherwise
     * the meteor falls and the wind-up starts again.
     */
    private void lastStand(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        // For example a lastWind of 60 puts the plunge at 140, the check at 146 and, on a miss,
        // the rewind at 170.
        int plunge = 80 + lastWind;
        long now = level.method_8510();

        // Drift back to the centre, at most half a block per tick.
        class_243 to = centre.method_1020(method_19538());
        if (to.method_37267() > 0.05) {
            // At most half a block per tick, so the engine covers 6 blocks to the centre in 12
            // ticks.
            class_243 d = flat(to).method_1021(Math.min(to.method_37267(), 0.5));
            method_5814(method_23317() + d.field_1352, centre.field_1351, method_23321() + d.field_1350);
        }

        class_243 moon = centre.method_1031(0.0, c.titheMoonHeight, 0.0);
        if (k == 30) {
            // The moon effect lasts plunge − 30 ticks, so it runs out right at the plunge.
            Fx.send(level, moon, 19,
                    moon.field_1352, moon.field_1351, moon.field_1350, 4.5, plunge - 30, 0.43, 0.94, 0.86);
            level.method_43128(null, moon.field_1352, moon.field_1351, moon.field_1350, class_3417.field_14891, class_3419.field_15251, 3.0F, 0.5F);
            level.method_43128(null, moon.field_1352, moon.field_1351, moon.field_1350, class_3417.field_43154, class_3419.field_15251, 3.0F, 0.6F);
        }
        if (k >= 22 && k < plunge && k % 4 == 0) motes(level, moon, TEAL, 8, 3.0, 0.08);

        if (k == 50) {
            field_6011.method_12778(GIGA_AT, now);
            level.method_43128(null, method_23317(), method_23318() + 6.0, method_23321(), class_3417.field_15134, class_3419.field_15251, 3.0F, 0.4F);
            level.method_43128(null, method_23317(), method_23318() + 6.0, method_23321(), class_3417.field_16865, class_3419.field_15251, 3.0F, 0.4F);
        }
        // The mark is refreshed every 10 ticks from 80 until the plunge. Pitch and shake rise
        // linearly over lastWind; with a lastWind of 0 the plunge is at 80, this range is empty
        // and no division by zero occurs.
        if (k >= 80 && k < plunge) {
            if (k % 10 == 0) // the mark around the centre
                Fx.send(level, centre, 6,
                        centre.field_1352, centre.field_1351 + 0.05, centre.field_1350, c.titheLastMark, 12.0, 1.0);
            if (k == 80) tell(level, class_2561.method_43471("tithe.melrovex.last_mark"));
            // Rising pitch and shake as the wind-up runs out.
            if (k % 20 == 0) {
                level.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(), class_3417.field_38068, class_3419.field_15251, 2.5F, 0.5F + (float) (k - 80) / lastWind * 0.5F);
                for (class_3222 p : level.method_18766(p1 -> p1.method_19538().method_1022(centre) < 30.0))
                    Fx.sendTo(p, 13, method_5628(), centre.field_1352, centre.field_1351, centre.field_1350,
                            0.4 + 0.6 * (k - 80) / lastWind);
            }
        }

        if (k == plunge) {
            stopTriggeredAnim("action", null);
            triggerAnim("action", "last_plunge_hold");
            level.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(), class_3417.field_38831, class_3419.field_15251, 3.0F, 0.6F);
        }
        if (k == plunge + 6) {
            // Checked 6 ticks after the plunge clip starts, so the outcome follows the swing.
            lastMet = drain.markAimed(level, centre, c.titheLastMark);
            if (lastMet) shatter(level); else meteor(level);
        }
        // Missed: wind up again with the shorter repeat wind-up.
        if (!lastMet && k >= plunge + 30) {
            lastWind = c.titheLastWindAgain;
            start(LAST);
            moveTick = 12;
            stopTriggeredAnim("action", null);
            triggerAnim("action", "last_rise_hold");
            field_6011.method_12778(GIGA_AT, 0L);
        }
    }

    /** Aimed: the moon glass shatters and the engine crashes for a while. */
    private void shatter(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        field_6011.method_12778(GIGA_AT, 0L);
        // The raw state id of the moon glass block is passed to the effect four times, stacked 1.4
        // blocks apart from the floor up.
        int shard = class_2248.method_9507(ModBlocks.MOON_GLASS.method_9564());
        for (int k = 0; k < 4; k++)
            Fx.send(level, centre, 24,
                    centre.field_1352, centre.field_1351 + 0.5 + k * 1.4, centre.field_1350, shard);
        Fx.send(level, centre, 7,
                centre.field_1352, centre.field_1351, centre.field_1350, 5.0, 1.0);
        motes(level, centre.method_1031(0.0, 3.0, 0.0), MOONLIGHT, 60, 3.0, 0.15);
        motes(level, centre.method_1031(0.0, 3.0, 0.0), WHITE, 30, 2.5, 0.2);
        level.method_43128(null, centre.field_1352, centre.field_1351 + 3.0, centre.field_1350, class_3417.field_15081, class_3419.field_15251, 3.0F, 0.5F);
        level.method_43128(null, centre.field_1352, centre.field_1351 + 3.0, centre.field_1350, class_3417.field_26979, class_3419.field_15251, 3.0F, 0.6F);
        level.method_43128(null, centre.field_1352, centre.field_1351 + 3.0, centre.field_1350, class_3417.field_17265, class_3419.field_15251, 3.0F, 0.5F);
        for (class_3222 p : level.method_18766(p1 -> p1.method_19538().method_1022(centre) < 30.0))
            Fx.sendTo(p, 13, method_5628(), centre.field_1352, centre.field_1351 + 2.0, centre.field_1350, 1.6);
        start(CRASHED);
        stopTriggeredAnim("action", null);
        triggerAnim("action", "crashed_hold");
        // While crashed, damage skips the glance and grey rules, and since lastStand is set no
        // floor applies, so this is the window in which the engine can be brought down.
        crashUntil = level.method_8510() + c.titheCrashTicks;
        field_6011.method_12778(ACTING_UNTIL, crashUntil);
        tell(level, class_2561.method_43471("tithe.melrovex.shattered"));
    }

    /** Missed: the meteor — heavy damage near the centre, lighter out to the far ring. */
    private void meteor(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        burst(level, centre, true);
        Fx.send(level, centre, 7,
                centre.field_1352, centre.field_1351, centre.field_1350, c.titheLastNear * 1.5, 1.0);
        Fx.send(level, centre, 11,
                centre.field_1352, centre.field_1351 + 0.1, centre.field_1350, c.titheLastFar, 1.0);
        level.method_43128(null, centre.field_1352, centre.field_1351, centre.field_1350,
                class_3417.field_15152.comp_349(), class_3419.field_15251, 3.0F, 0.5F);
        level.method_43128(null, centre.field_1352, centre.field_1351, centre.field_1350,
                class_3417.field_14833, class_3419.field_15251, 3.0F, 0.4F);
        for (class_3222 p : level.method_18766(p1 -> p1.method_19538().method_1022(centre) < 30.0))
            Fx.sendTo(p, 13, method_5628(), centre.field_1352, centre.field_1351 + 1.0, centre.field_1350, 2.0);
        // The box reaches titheLastFar horizontally and 6 blocks vertically; the distance check
        // then trims it to a horizontal circle. Within titheLastNear the heavy damage applies,
        // beyond it the light one, and each landed hit adds titheLastLaunch upward.
        for (class_1309 e : level.method_8390(class_1309.class,
                new class_238(centre, centre).method_1009(c.titheLastFar, 6.0, c.titheLastFar), this::foe)) {
            double d = e.method_19538().method_1020(centre).method_37267();
            if (d > c.titheLastFar) continue;
            float dmg = (float) (d <= c.titheLastNear ? c.titheLastNearDamage : c.titheLastFarDamage);
            if (e.method_5643(method_48923().method_48812(this), dmg)) {
                e.method_18799(e.method_18798().method_1031(0.0, c.titheLastLaunch, 0.0));
                e.field_6037 = true;
            }
        }
    }

    /** Crashed until {@link MelrovexConfig#titheCrashTicks} pass, then the last stand resumes. */
    private void crashed(class_3218 level) {
        if (moveTick % 3 == 0)
            for (int side = 1; side <= 2; side++)
                motes(level, ventPoint(side).method_1031(0.0, -2.2, 0.0), TEAL, 3, 0.4, 0.1);
        // When the crash ends the last stand starts over from tick 0 with the current lastWind.
        if (level.method_8510() >= crashUntil) beginLast(level);
    }

    // ============ DAMAGE ============

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Off the server the superclass handles everything; sources carrying the checked tag also
        // bypass every rule below.
        if (!(method_37908() instanceof class_3218 level)) return super.method_5643(source, amount);
        if (source.method_48789(class_8103.field_42242))
            return super.method_5643(source, amount);

        // Immune while dormant, arriving, changing phase, in the last stand, or submerged.
        if (state() == DORMANT || state() == ARRIVAL || state() == CHANGE
                || state() == LAST || under()) return false;

        // Stunned in the stall, only the stall multiplier applies. Vented or crashed, hits land
        // unreduced. Otherwise a strike point below titheBodyFrom above the feet glances, and grey
        // ground multiplies again.
        if (state() == ULT_STALL) amount *= (float) MelrovexConfig.get().titheStallTaken;
        else if (state() != VENTED && state() != CRASHED) {
            // Hits below the body glance off.
            class_243 at = strikePoint(source);
            if (at != null && at.field_1351 < method_23318() + MelrovexConfig.get().titheBodyFrom)
                amount = glance(level, source, at, amount);
            if (onGrey) amount *= (float) MelrovexConfig.get().titheGreyTaken;
        }

        // Phase two: damage stops at the last-stand floor, and the last stand becomes due.
        if (phase() == 2 && !lastStand) {
            // For example with 1000 max health and titheLastStand 0.25 the floor is 250. At 300
            // health an 80 hit becomes 50 and marks the stand due; at 250 any further hit becomes
            // 0 and is refused until beginLast sets lastStand.
            float floor = (float) (method_6063() * MelrovexConfig.get().titheLastStand);
            if (method_6032() - amount <= floor) {
                amount = Math.max(0.0F, method_6032() - floor);
                lastDue = true;
                if (amount <= 0.0F) return false;
            }
        }

        // Phase one: a killing blow leaves it at 1 health and starts the phase change.
        if (phase() == 1 && amount >= method_6032()) {
            // Vents are closed first so a vented engine drops its pose. The blow is applied as
            // health − 1 and health is then forced to exactly 1 whatever the superclass did with
            // the amount.
            endVents(level);
            boolean hurt = super.method_5643(source, method_6032() - 1.0F);
            method_6033(1.0F);
            start(CHANGE);
            play("change");
            // play() already sets the same deadline; writing it again keeps it at 100 ticks from
            // now.
            field_6011.method_12778(ACTING_UNTIL, level.method_8510() + 100L);
            return hurt;
        }
        return super.method_5643(source, amount);
    }

    /**
     * Where the engine is struck. A projectile: where its path enters the padded box, or
     * the nearest box point to it. A melee attacker: where a player's view ray meets the
     * box, else the nearest box point to the eye. Otherwise null.
     */
    private class_243 strikePoint(class_1282 source) {
        // A direct entity that is not living, or is not the attacker, is treated as a projectile:
        // its 1.5-tick path is tested against the box padded by 0.6, falling back to the nearest
        // box point.
        class_1297 direct = source.method_5526();
        class_238 box = method_5829();
        if (direct != null && (!(direct instanceof class_1309) || direct != source.method_5529())) {
            class_243 from = direct.method_19538();
            return box.method_1014(0.6)
                    .method_992(from, from.method_1019(direct.method_18798().method_1021(1.5)))
                    .orElse(clampInto(box, from));
        }
        // For a living direct attacker with one of the three listed damage types, a player's
        // 8-block view ray is tried against the unpadded box first, otherwise the box point
        // nearest the eye. Any other source gives null, and the damage handler then skips the
        // glance check.
        if (direct instanceof class_1309 striker && (source.method_49708(class_8111.field_42320)
                || source.method_49708(class_8111.field_42360)
                || source.method_49708(class_8111.field_42319))) {
            class_243 eye = striker.method_33571();
            if (striker instanceof class_1657) {
                Optional<class_243> aim = box.method_992(eye,
                        eye.method_1019(striker.method_5828(1.0F).method_1021(8.0)));
                if (aim.isPresent()) return aim.get();
            }
            return clampInto(box, eye);
        }
        return null;
    }

    /** Nearest point inside the box. */
    private static class_243 clampInto(class_238 box, class_243 p) {
        // Clamps each axis separately; a point 2 blocks left of a box face comes back on that
        // face, with its other coordinates kept when inside the box's range.
        return new class_243(class_3532.method_15350(p.field_1352, box.field_1323, box.field_1320),
                class_3532.method_15350(p.field_1351, box.field_1322, box.field_1325),
                class_3532.method_15350(p.field_1350, box.field_1321, box.field_1324));
    }

    /** A glancing hit: sparks, a one-time hint per player, a chance of backlash, and reduced damage. */
    private float glance(class_3218 level, class_1282 source, class_243 at, float amount) {
        MelrovexConfig c = MelrovexConfig.get();
        motes(level, at, WHITE, 6, 0.25, 0.12);
        motes(level, at, MOONLIGHT, 4, 0.3, 0.06);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14785, class_3419.field_15251, 0.6F, 1.7F + field_5974.method_43057() * 0.2F);

        // The hint reaches each server player once per fight, since reset() clears the set.
        if (source.method_5529() instanceof class_3222 p && toldDrill.add(p.method_5667()))
            p.method_7353(class_2561.method_43471("tithe.melrovex.drill"), true);
        // Melee strikers may be hurt and flung back.
        if (source.method_5526() instanceof class_1309 striker
                && striker == source.method_5529()
                && field_5974.method_43058() < c.titheDrillBacklashChance) {
            striker.method_5643(ModDamageTypes.source(level, ModDamageTypes.TITHE_DRILL, this),
                    (float) c.titheDrillBacklash);
            class_243 away = flat(striker.method_19538().method_1020(method_19538()));
            striker.method_5762(away.field_1352 * c.titheDrillFling, 0.25, away.field_1350 * c.titheDrillFling);
            striker.field_6037 = true;
            motes(level, at, TEAL, 10, 0.4, 0.15);
            level.method_43128(null, striker.method_23317(), striker.method_23318() + 1.0, striker.method_23321(),
                    class_3417.field_16865, class_3419.field_15251, 1.0F, 1.6F);
        }
        // The reduced amount is returned whether or not backlash fired.
        return amount * (float) c.titheDrillTaken;
    }

    // ============ THE PHASE CHANGE ============
    private void change(class_3218 level) {
        // The engine is immune throughout. From tick 17 to 76 it heals max/60 per tick, 60 ticks
        // in all, at 70 it enters phase two and is set to full health, at 76 it roars, and at 100
        // it returns to IDLE with the moves ready after 40, 60 and 120 ticks.
        int k = moveTick;
        if (k == 1)
            level.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(), class_3417.field_19344, class_3419.field_15251, 3.0F, 0.5F);
        if (k > 16 && k <= 76) {
            method_6025(method_6063() / 60.0F);
            if (k % 4 == 0)
                motes(level, method_19538().method_1031(0.0, 2.0 + (k - 16) * 0.12, 0.0), TEAL, 8, 1.6, 0.05);
        }
        if (k == 70) { // phase two begins
            field_6011.method_12778(PHASE, 2);
            method_6033(method_6063());
        }
        if (k == 76) roar(level);
        if (k >= 100) {
            long now = level.method_8510();
            sweepReady = now + 40;
            slamReady = now + 60;
            diveReady = now + 120;
            end(10);
        }
    }

    @Override
    protected void method_6108() {
        // On the first death tick the ultimate, vents, last-stand stamp and drain are torn down,
        // so no cog, holder or tether outlives the engine.
        if (field_6213 == 0) {
            if (method_37908() instanceof class_3218 srv) {
                clearUlt(srv);
                endVents(srv);
                field_6011.method_12778(GIGA_AT, 0L);
                if (centre != null) drain.clear(srv, centre, false);
            }
            field_6011.method_12778(ACTING_UNTIL, 0L);
            stopTriggeredAnim("action", null);
            if (method_37908() instanceof class_3218 srv)
                srv.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(), class_3417.field_19344, class_3419.field_15251, 3.0F, 0.4F);
        }
        ++field_6213;
        if (method_37908() instanceof class_3218 level) {
            if (field_6213 % 10 == 0 && field_6213 < 90)
                motes(level, method_19538().method_1031(0.0, 4.0, 0.0), MOONLIGHT, 10, 2.0, 0.04);
            // The reward runs once at the 100th tick; the removal check keeps it from repeating.
            if (field_6213 >= 100 && !method_31481()) {
                class_243 at = method_19538().method_1031(0.0, 4.0, 0.0);
                Fx.send(level, at, 17,
                        at.field_1352, at.field_1351, at.field_1350, 7.0);
                motes(level, at, WHITE, 60, 2.5, 0.12);
                level.method_43128(null, method_23317(), method_23318() + 4.0, method_23321(), class_3417.field_19167, class_3419.field_15251, 4.0F, 0.5F);

                // Every living, non-spectator player within 40 blocks shares the reward.
                List<class_3222> fought = level.method_18766(p1 -> !p1.method_7325() && p1.method_5805()
                        && p1.method_19538().method_1022(centre != null ? centre : method_19538()) < 40.0);
                dropCore(level, fought);
                for (class_3222 p : fought) Delving.learn(p);
                conquer(level);
                bossBar.method_14094();
                this.method_5650(class_1297.class_5529.field_26998);
            }
        }
    }

    /** Drops the engine core for the players who fought. */
    private void dropCore(class_3218 level, List<class_3222> fought) {
        // The core drops 1.4 blocks above the arena floor, or above the engine's own height
        // without a centre.
        double floor = centre != null ? centre.field_1351 : method_23318();
        class_243 at = new class_243(method_23317(), floor + 1.4, method_23321());
        ChampionCores.drop(level, at, ModItems.ENGINE_CORE, fought);
        Fx.send(level, at, 13,
                at.field_1352, at.field_1351, at.field_1350, 1.0);
        Fx.send(level, at, 11,
                at.field_1352, floor + 0.05, at.field_1350, 2.5, 1.0);
        motes(level, at, MOONLIGHT, 20, 0.8, 0.04);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14703, class_3419.field_15251, 3.0F, 1.0F);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26980, class_3419.field_15251, 3.0F, 0.6F);
    }

    /** Opens the seals and marks the moon block conquered. */
    private void conquer(class_3218 level) {
        // Only positions still holding MOON_SEAL are replaced with air, using update flags 3. The
        // sound plays at the first seal position whenever the list is not empty, even if no seal
        // was replaced.
        for (class_2338 s : seals)
            if (level.method_8320(s).method_27852(ModBlocks.MOON_SEAL)) {
                level.method_8652(s, class_2246.field_10124.method_9564(), 3);
                motes(level, class_243.method_24953(s), MOONLIGHT, 6, 0.3, 0.03);
            }
        if (!seals.isEmpty()) {
            level.method_8396(null, seals.get(0), class_3417.field_19344, class_3419.field_15245, 3.0F, 1.2F);
        }
        if (moon != null && level.method_8321(moon) instanceof ChasmMoonBlockEntity m) m.conquer();
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Runs on any removal reason, so cogs, a held victim and a pending tether do not linger
        // after the engine is gone.
        if (method_37908() instanceof class_3218 level) clearUlt(level);
        if (tearLine != null) tearLine.method_31472();
        bossBar.method_14094();
        super.method_5650(reason);
    }

    // ============ PLUMBING ============

    private boolean foe(class_1309 e) {
        // Players count unless creative or spectating; any other living entity counts only when it
        // is the current target. The engine itself never counts.
        return e != this && e.method_5805() && !(e instanceof class_1657 p && (p.method_7337() || p.method_7325()))
                && (e instanceof class_1657 || e == method_5968());
    }

    private class_243 flatTo(class_1297 e) {
        // Horizontal offset, not normalised; idle() uses its length for the range checks.
        return new class_243(e.method_23317() - method_23317(), 0.0, e.method_23321() - method_23321());
    }

    /** Turn to {@code at} — yaw, head and body together. */
    void face(class_243 at) {
        class_243 d = at.method_1020(method_19538());
        if (d.method_37268() < 1e-4) return;
        // Yaw is atan2(−dx, dz) in degrees: a point due +x gives −90, one due +z gives 0. Nearly
        // coincident points leave the facing unchanged.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        method_36456(yaw);
        field_6241 = yaw;
        field_6283 = yaw;
    }

    /** Horizontal unit vector of {@code d}, or {@code (0,0,1)} when it has no horizontal part. */
    static class_243 flat(class_243 d) {
        class_243 f = new class_243(d.field_1352, 0.0, d.field_1350);
        // The (0,0,1) fallback is why a target exactly at the centre is pushed out along +z by the
        // 6-block clamps.
        return f.method_1027() < 1e-4 ? new class_243(0.0, 0.0, 1.0) : f.method_1029();
    }

    static void motes(class_3218 level, class_243 at, int rgb, int n, double spread, double speed) {
        // Sends n particles with the same spread on all three axes.
        level.method_14199(new LightMoteOptions(rgb), at.field_1352, at.field_1351, at.field_1350,
                n, spread, spread, spread, speed);
    }

    // ---- audio ----

    @Override protected class_3414 method_6011(class_1282 source) { return class_3417.field_21922; }
    @Override protected class_3414 method_6002() { return class_3417.field_19344; }
    @Override protected float method_6107() { return 2.0F; }

    // ---- persistence ----

    @Override
    public void method_5652(class_2487 tag) {
        // Only the arena wiring is saved; state, phase, health progress and cooldowns are not, and
        // loading starts the fight over.
        super.method_5652(tag);
        if (home != null) tag.method_10566("home", class_2512.method_10692(home));
        if (moon != null) tag.method_10566("moon", class_2512.method_10692(moon));
        if (centre != null) {
            tag.method_10549("cx", centre.field_1352);
            tag.method_10549("cy", centre.field_1351);
            tag.method_10549("cz", centre.field_1350);
        }
        tag.method_10566("seals", new class_2501(
                seals.stream().mapToLong(class_2338::method_10063).toArray()));
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        home = class_2512.method_10691(tag, "home").orElse(null);
        moon = class_2512.method_10691(tag, "moon").orElse(null);
        // Without "cx" the centre stays null and the first tick falls back to the engine's
        // position.
        if (tag.method_10545("cx")) centre = new class_243(tag.method_10574("cx"), tag.method_10574("cy"), tag.method_10574("cz"));
        seals.clear();
        for (long l : tag.method_10565("seals")) seals.add(class_2338.method_10092(l));
        // A loaded engine starts over: full health, phase one, dormant at home.
        method_6033(method_6063());
        field_6011.method_12778(PHASE, 1);
        field_6011.method_12778(STATE, DORMANT);
        field_6011.method_12778(UNDER, true);
        // Placed at the centre of the home block.
        if (home != null) method_5814(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5);
    }

    @Override
    public void method_5665(class_2561 name) {
        // The boss bar title follows a custom name.
        super.method_5665(name);
        bossBar.method_5413(method_5476());
    }

    // ---- animation ----

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The main controller blends over 4 ticks; the action controller blends over 0 and its
        // handler always returns STOP, so it plays only triggered clips.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            if (method_29504()) return state.setAndContinue(DEATH_A);
            // While a move plays, the action controller owns the body.
            if (acting()) return PlayState.STOP;
            // "move" only when idle and actually moved since the last tick.
            return state.setAndContinue(state() == IDLE
                    && (method_23317() != field_6014 || method_23321() != field_5969) ? MOVE_A : IDLE_A);
        }));
        // One-shot triggers for every move, plus held variants.
        AnimationController<TitheEngine> action = new AnimationController<>(
                this, "action", 0, state -> PlayState.STOP);
        // Every MOVES key becomes a one-shot trigger of the same name; the held variants add
        // "_hold" and play the clip and then hold its last frame.
        for (String move : MOVES.keySet())
            action.triggerableAnim(move, RawAnimation.begin().thenPlay(move));
        action.triggerableAnim("vents_hold", RawAnimation.begin().thenPlayAndHold("vents"));
        for (String held : new String[]{"last_rise", "last_plunge", "crashed"})
            action.triggerableAnim(held + "_hold", RawAnimation.begin().thenPlayAndHold(held));
        controllers.add(action);
    }

    /** Play a move — the {@link #MOVES} map gives its length. */
    public void play(String move) {
        // Unknown names are ignored silently, leaving the clip and ACTING_UNTIL as they were.
        Integer len = MOVES.get(move);
        if (len == null) return;
        triggerAnim("action", move);
        field_6011.method_12778(ACTING_UNTIL, method_37908().method_8510() + len);
    }

    /**
     * Returns the hitbox widened by 6 blocks on every side.
     */
    @Override public class_238 method_5830() { return method_5829().method_1014(6.0); }
    /**
     * Compares d against 128 squared, that is 16384.
     */
    @Override public boolean method_5640(double d) { return d < 128 * 128; }

    /**
     * Compares world time with ACTING_UNTIL, so it is false once the stored tick passes or after a
     * write of 0.
     */
    boolean acting() { return method_37908().method_8510() < field_6011.method_12789(ACTING_UNTIL); }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
