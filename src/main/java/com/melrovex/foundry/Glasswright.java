/*
 * A boss mob whose behaviour runs from its server-side movement tick. While dormant it waits for a
 * player near its arena centre. Once awake it runs one timed move at a time, kept in the MOVE
 * tracker and counted by moveTick, and idle picks the next move from distance, line of sight and
 * per-move cooldowns. Each tick it also moves the darts and feathers in flight, runs the sky
 * attacks (the glass rake, plus the noonfall in phase two) and keeps the ring of ward blocks
 * standing. Synced tracker values (phase, move, lit rays, timing windows) let the client choose
 * animations and embers. Losing phase one's health starts the turn into phase two, High Noon is a
 * staged ultimate with a mirror clash, and death runs its own timeline before the drop and
 * removal.
 */
package com.melrovex.foundry;

import com.melrovex.ChampionCores;
import com.melrovex.Ultimates;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.spire.HeraldHold;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1259;
import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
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

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Glasswright extends class_1588 implements GeoEntity, Ultimates.Boss {

    /**
     * Animation name to length in ticks. play() uses the length to set ACTING_UNTIL, and
     * registerControllers registers every key, in insertion order, as a triggerable animation on
     * the action controller.
     */
    public static final Map<String, Integer> MOVES = new LinkedHashMap<>();
    static {
        // Each base attack is entered twice, as itself and with a "2" suffix at the same length,
        // so play() can swap in the phase-two animation without changing how long the move blocks
        // the main controller.
        for (String two : new String[]{"", "2"}) {
            MOVES.put("cleave" + two, 48);
            MOVES.put("sweep" + two, 44);
            MOVES.put("lunge" + two, 36);
            MOVES.put("fist" + two, 36);
            MOVES.put("rays" + two, 40);
            MOVES.put("charge" + two, 62);
            MOVES.put("scatter" + two, 40);
        }
        MOVES.put("step", 12);
        MOVES.put("volley", 26);
        MOVES.put("fallingsun", 68);
        MOVES.put("glide", 52);
        MOVES.put("grab", 40);
        MOVES.put("grab_carry", 72);
        MOVES.put("turn", 150);
        MOVES.put("ult_rise", 30);
        MOVES.put("ult_raise", 30);
        MOVES.put("ult_hold", 40);
        MOVES.put("ult_fall", 10);
        MOVES.put("ult_bind", 15);
        MOVES.put("ult_land", 20);
        MOVES.put("noon_carry", 16);
        MOVES.put("noon_throw", 20);
        MOVES.put("noon_ready", 16);
        MOVES.put("noon_slash", 12);
        MOVES.put("noon_cut", 52);
        MOVES.put("noon_dive", 8);
        MOVES.put("rb_parried", 10);
        MOVES.put("rb_broken", 38);
        MOVES.put("rb_lifted", 22);
        MOVES.put("rb_tumble", 20);
        MOVES.put("rb_jolt", 10);
        MOVES.put("rb_driven", 12);
        MOVES.put("stunned", 120);
    }
    /**
     * Values stored in the MOVE tracker. The tick switch dispatches on them, and the same ints key
     * the ready map of cooldowns. CARRY records its cooldown under GRAB and STUNNED under ULT, so
     * neither has a ready entry of its own.
     */
    public static final int DORMANT = 0, IDLE = 1, CLEAVE = 2, SWEEP = 3, LUNGE = 4, FIST = 5, RAYS = 6,
            CHARGE = 7, VOLLEY = 8, FALL = 9, GLIDE = 10, GRAB = 11, CARRY = 12, TURN = 13, WAKE = 14, ULT = 15,
            STUNNED = 16, SCATTER = 17, STEP = 18;
    /**
     * Tick marks inside scatter and step. Scatter flies from tick 11 to 26 along scatterPath and
     * ends at 40. Step jumps at tick 6, reappears at 11 (a 5-tick gone window) and ends at 12,
     * when it chains straight into sweep or cleave.
     */
    public static final int SCATTER_APART = 10, SCATTER_FLIGHT = 16, SCATTER_LEN = 40;
    public static final int STEP_GONE = 6, STEP_BACK = 11, STEP_LEN = 12;
    /**
     * Glass rake timeline counted in glassTick: it aims for 20 ticks, is dragged toward the target
     * for the next 60 (ticks 20 to 79), then erupts along its trail at tick 88.
     */
    static final int GLASS_AIM = 20, GLASS_DRAG = 60, GLASS_ERUPT = 88;
    /**
     * Turn timeline in moveTick: the slam down at 26, the phase flip at 40, the rise from 60 to
     * 80, the roar and push-back at 100, the descent from 128, and the end at 150.
     */
    public static final int TURN_DOWN = 26, TURN_CASES = 40, TURN_RISE0 = 60, TURN_RISEN = 80, TURN_ROAR = 100,
            TURN_LAND0 = 128, TURN_END = 150;
    /**
     * RISE is the height in blocks gained and lost during the turn. ARENA_R and ARENA_UP bound
     * inArena: a horizontal radius of 16 blocks and a vertical gap under 14 from the centre.
     */
    static final double RISE = 4.5;
    static final double ARENA_R = 16.0;
    static final double ARENA_UP = 14.0;

    /**
     * Blade points in the boss's own frame as {ahead, up, right}. local() turns them into world
     * positions. sideAt reads indices 0 and 2 to find how far to the right the blade lies at a
     * given distance ahead.
     */
    static final double[] LUNGE_FIST = {2.48, 2.48, 1.8},
            LUNGE_TIP = {12.51, 0.34, 1.1};
    static final double[] STAB_FIST = {2.46, 2.23, 1.8},
            STAB_TIP = {6.82, 1.15, 1.65},
            STAB_HELD = {5.51, 1.47, 1.69};
    static final double[] HOLD_HELD = {5.1, 5.04, 1.8};
    static final double[] CLEAVE_FLOOR = {2.7, 0.0, 2.0};
    /**
     * Colours picked at random for every ember mote, on the server and on the client.
     */
    static final int[] EMBER = {0xFFE6A0, 0xFFB848, 0xFF8A2A, 0xE0601E};
    static final int BLEND_IN = 3;

    /**
     * Synced tracker keys, registered with their defaults in method_5693. PHASE is 1 or 2.
     * RAYS_LIT is how many of the 16 wheel rays are lit. ACTING_UNTIL and CUT_UNTIL are world-time
     * ends of the current animation and of the blade-cut window. TURN_AT is the world time the
     * turn began, or -1 when none is running.
     */
    private static final class_2940<Integer> PHASE = class_2945.method_12791(Glasswright.class, class_2943.field_13327);
    private static final class_2940<Integer> MOVE = class_2945.method_12791(Glasswright.class, class_2943.field_13327);
    private static final class_2940<Integer> RAYS_LIT = class_2945.method_12791(Glasswright.class, class_2943.field_13327);
    private static final class_2940<Long> ACTING_UNTIL = class_2945.method_12791(Glasswright.class, class_2943.field_39965);
    private static final class_2940<Long> CUT_UNTIL = class_2945.method_12791(Glasswright.class, class_2943.field_39965);
    private static final class_2940<Long> TURN_AT = class_2945.method_12791(Glasswright.class, class_2943.field_39965);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Boss bar that updateBar shows only to players inside the arena while the boss is awake. turn
     * and reset change its colour.
     */
    private final class_3213 bossBar = (class_3213) new class_3213(class_2561.method_43471("entity.melrovex.glasswright"),
            class_1259.class_1260.field_5782, class_1259.class_1261.field_5790).method_5406(true);

    /**
     * moveTick counts ticks since start() or end(), and each move reads it as k. nextMove is the
     * earliest world time idle may pick a move. lastAway is the world time no foe was first seen
     * in the arena, and 0 while one is present.
     */
    private int moveTick;
    private long nextMove;
    private long lastAway;
    /**
     * Per move key, the earliest world time that move may be chosen again. A missing key reads as
     * 0 through readyAt, so a move never used is ready at once.
     */
    private final Map<Integer, Long> ready = new HashMap<>();

    /**
     * Arena anchors: the home block, its centre point, a focus point above the arena and the lens
     * point beyond it. guard() sets them, the tick fills any still null, and NBT saves and
     * restores them.
     */
    private class_2338 home;
    private class_243 centre;
    private class_243 focus;
    private class_243 lensPoint;
    /**
     * dir is the heading fixed at a move's commit tick, so later turning cannot bend the attack.
     * flyFrom and flyTo are the endpoints of the current flight, and mark is the current target
     * ground point.
     */
    private class_243 dir = new class_243(0, 0, -1);
    private class_243 flyFrom = class_243.field_1353;
    private class_243 flyTo = class_243.field_1353;
    private class_243 mark = class_243.field_1353;

    /**
     * glassTick is -1 while no glass rake is running. struck holds the entity ids already hit by
     * the current move; start() clears it, so checks repeated over several ticks hit each entity
     * at most once per move.
     */
    private int glassTick = -1;
    private final Set<UUID> struck = new HashSet<>();

    /**
     * Looping idle and walk animations and hold-at-end death animations for the main controller,
     * chosen by phase and by whether the boss is moving.
     */
    private static final RawAnimation IDLE_A = RawAnimation.begin().thenLoop("idle"),
            IDLE2_A = RawAnimation.begin().thenLoop("idle2"),
            WALK_A = RawAnimation.begin().thenLoop("walk"),
            WALK2_A = RawAnimation.begin().thenLoop("walk2"),
            DEATH_A = RawAnimation.begin().thenPlayAndHold("death"),
            DEATH2_A = RawAnimation.begin().thenPlayAndHold("death2");

    public Glasswright(class_1299<? extends Glasswright> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 500;
        method_5971();
    }

    /**
     * Attribute set for the boss. Max health is the configured health times the global mob
     * multiplier, so a configured 600 with multiplier 1.5 gives 900; the other attribute values
     * are fixed here.
     */
    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, c.glasswrightHealth * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23724, 14.0)
                .method_26868(class_5134.field_23719, c.glasswrightSpeed)
                .method_26868(class_5134.field_23717, 40.0)
                .method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_47761, 1.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(PHASE, 1);
        builder.method_56912(MOVE, DORMANT);
        builder.method_56912(RAYS_LIT, 16);
        builder.method_56912(ACTING_UNTIL, 0L);
        builder.method_56912(CUT_UNTIL, 0L);
        builder.method_56912(TURN_AT, -1L);
        builder.method_56912(GONE_FROM, 0L);
        builder.method_56912(GONE_UNTIL, 0L);
    }

    /**
     * True while world time lies in the half-open window [GONE_FROM, GONE_UNTIL). While gone,
     * incoming damage is refused and client embers stop.
     */
    public boolean gone() {
        long now = method_37908().method_8510();
        return now >= field_6011.method_12789(GONE_FROM) && now < field_6011.method_12789(GONE_UNTIL);
    }

    /**
     * Writes the gone window as start plus length. goneFor(0, 0) empties it, since no time can be
     * at least 0 and also below 0.
     */
    private void goneFor(long from, int ticks) {
        field_6011.method_12778(GONE_FROM, from);
        field_6011.method_12778(GONE_UNTIL, from + ticks);
    }

    /** Eased arc between two points; the apex rises with the distance. */
    public static class_243 scatterPath(class_243 a, class_243 b, double u) {
        // s is a smoothstep ease on the clamped u, and lift follows sin(πu), so it is zero at both
        // ends and peaks at the midpoint. From a to b 10 blocks apart at u = 0.5: s = 0.5, and
        // lift = 1 × (2.5 + 10 × 0.15) = 4.0 blocks above the straight line.
        u = class_3532.method_15350(u, 0, 1);
        double s = u * u * (3.0 - 2.0 * u);
        double lift = Math.sin(Math.PI * u) * (2.5 + a.method_1022(b) * 0.15);
        return new class_243(a.field_1352 + (b.field_1352 - a.field_1352) * s,
                a.field_1351 + (b.field_1351 - a.field_1351) * s + lift,
                a.field_1350 + (b.field_1350 - a.field_1350) * s);
    }
    /**
     * Gone-window tracker keys, registered with the others in method_5693 and read and written
     * only through gone() and goneFor().
     */
    private static final class_2940<Long> GONE_FROM = class_2945.method_12791(Glasswright.class, class_2943.field_39965);
    private static final class_2940<Long> GONE_UNTIL = class_2945.method_12791(Glasswright.class, class_2943.field_39965);

    /**
     * Sets the arena anchors directly. The tick only fills anchors that are null, so values given
     * here are kept.
     */
    public void guard(class_243 centre, class_2338 home, class_243 focus, class_243 lensPoint) {
        this.centre = centre;
        this.home = home;
        this.focus = focus;
        this.lensPoint = lensPoint;
    }

    public int phase() {
        return field_6011.method_12789(PHASE);
    }

    public int move() {
        return field_6011.method_12789(MOVE);
    }

    public int raysLit() {
        return field_6011.method_12789(RAYS_LIT);
    }

    public long turnAt() {
        return field_6011.method_12789(TURN_AT);
    }

    /**
     * True until CUT_UNTIL. cut() adds a two-tick margin past the requested length.
     */
    public boolean cutting() {
        return method_37908().method_8510() < field_6011.method_12789(CUT_UNTIL);
    }

    /**
     * True while an action animation is still running. The main animation controller stops while
     * this holds, so the triggered animation shows alone.
     */
    boolean acting() {
        return method_37908().method_8510() < field_6011.method_12789(ACTING_UNTIL);
    }

    /**
     * A phase-two boss plays the "2" variant when MOVES has one. A name with no entry does nothing
     * at all, so ACTING_UNTIL is left unchanged. Example: play("cleave") in phase two triggers
     * "cleave2" and sets ACTING_UNTIL to now + 48.
     */
    public void play(String move) {
        String name = phase() == 2 && MOVES.containsKey(move + "2") ? move + "2" : move;
        Integer len = MOVES.get(name);
        if (len == null) {
            return;
        }
        triggerAnim("action", name);
        field_6011.method_12778(ACTING_UNTIL, method_37908().method_8510() + len);
    }

    /**
     * play() sets ACTING_UNTIL from the MOVES length; this then overwrites it with the given tick
     * count, for stages whose length is set elsewhere.
     */
    private void playFor(String move, int ticks) {
        play(move);
        field_6011.method_12778(ACTING_UNTIL, method_37908().method_8510() + ticks);
    }

    private void cut(int ticks) {
        field_6011.method_12778(CUT_UNTIL, method_37908().method_8510() + ticks + 2);
    }

    /**
     * Enters a move: it sets MOVE, restarts moveTick at 0, forgets entities already hit and stops
     * path navigation. The move's own method runs from the next tick, when moveTick has become 1.
     */
    private void start(int move) {
        field_6011.method_12778(MOVE, move);
        moveTick = 0;
        struck.clear();
        method_5942().method_6340();
    }

    /**
     * Leaves a move back to IDLE. The move's cooldown is scaled in phase two, so a 100-tick
     * cooldown with a phase-two factor of 0.7 becomes 70. The next pick waits the configured
     * pause, except that in phase two a finished cleave, sweep, lunge or fist may chain at once
     * with the configured chance. Gravity is switched back on.
     */
    private void end(int move, int cooldown) {
        MelrovexConfig c = MelrovexConfig.get();
        long now = method_37908().method_8510();
        boolean two = phase() == 2;
        ready.put(move, now + (long) (cooldown * (two ? c.glasswrightPhase2Cooldowns : 1.0)));
        field_6011.method_12778(MOVE, IDLE);
        moveTick = 0;
        nextMove = now + (long) (c.glasswrightPause * (two ? c.glasswrightPhase2Pause : 1.0));
        if (two && (move == CLEAVE || move == SWEEP || move == LUNGE || move == FIST)
                && field_5974.method_43058() < c.glasswrightChainChance) {
            nextMove = now;
        }
        method_5875(false);
    }

    /**
     * Left empty so no AI goals are added; all behaviour comes from the movement tick below.
     */
    protected void method_5959() {
    }

    @Override
    public boolean method_5974(double distance) {
        return false;
    }

    @Override
    public boolean method_5810() {
        return false;
    }

    /**
     * Knockback calls are ignored, so only the boss's own code moves it.
     */
    @Override
    public void method_6005(double strength, double x, double z) {
    }

    /**
     * Fall handling returns false and does nothing, so landings after flights, jumps and the turn
     * never hurt the boss.
     */
    @Override
    public boolean method_5747(float distance, float multiplier, class_1282 source) {
        return false;
    }

    @Override
    public class_238 method_5830() {
        return super.method_5830().method_1014(6.0);
    }

    @Override
    public void method_5773() {
        // Body and head yaw are copied from the entity yaw after the base tick, so turns set by
        // the move code show at once.
        super.method_5773();
        field_6283 = field_6241 = method_36454();
    }

    @Override
    public void method_6007() {
        super.method_6007();
        if (method_37908().field_9236) {
            clientEmbers();
            return;
        }
        if (!(method_37908() instanceof class_3218 level) || !method_5805()) {
            return;
        }
        // Lazy anchors for a boss spawned without guard(): home is the block it stands on, and
        // centre is that block's centre.
        if (home == null) {
            home = method_24515();
        }
        if (centre == null) {
            centre = class_243.method_24955(home);
        }
        // Without a saved focus, the focus is 9 blocks ahead of the current facing and 7 up from
        // the centre, and the lens point 12 blocks further along the same heading.
        if (focus == null) {
            class_243 f = class_243.method_1030(0.0F, method_36454());
            focus = centre.method_1019(f.method_1021(9.0)).method_1031(0.0, 7.0, 0.0);
            lensPoint = focus.method_1019(f.method_1021(12.0));
        }
        // Bar progress is health over max health, 0 to 1.
        bossBar.method_5408(method_6032() / method_6063());
        class_1657 near = nearestFoe(level);
        updateBar(level);
        flyShots(level);
        // Dormant: only vertical velocity is kept so the boss stays in place. It wakes when the
        // nearest foe is within 12 blocks horizontally of the centre (144 is 12 squared) and
        // within 5 blocks vertically.
        if (move() == DORMANT) {
            method_18799(method_18798().method_18805(0.0, 1.0, 0.0));
            if (near != null && near.method_5649(centre.field_1352, near.method_23318(), centre.field_1350) < 144.0
                    && Math.abs(near.method_23318() - centre.field_1351) < 5.0) {
                wake(level, near);
            }
            return;
        }
        // Every 40 ticks the ward is rebuilt, refilling any ring cells that are air again.
        if (field_6012 % 40 == 0) {
            raiseWard(level);
        }
        // The absence timer runs only while no foe is in the arena and the boss is not turning.
        // After glasswrightResetTicks the fight resets to dormant; a foe coming back sets lastAway
        // to 0.
        if (near == null && move() != TURN) {
            if (lastAway == 0) {
                lastAway = level.method_8510();
            }
            if (level.method_8510() - lastAway > MelrovexConfig.get().glasswrightResetTicks) {
                reset(level);
            }
        } else {
            lastAway = 0;
        }
        // Retargets to the nearest foe when the current target is missing, dead, outside the
        // arena, or a creative or spectator player. If no foe is present and the target is out of
        // the arena, the target is cleared for this tick, so moves run with a null target.
        class_1309 t = method_5968();
        if ((t == null || !t.method_5805() || !inArena(t)
                || (t instanceof class_1657 p && (p.method_7337() || p.method_7325())))
                && near != null) {
            t = near;
            method_5980(near);
        }
        if (t != null && !inArena(t) && near == null) {
            t = null;
        }
        // moveTick advances before dispatch, so a move started last tick sees k = 1 on its first
        // handled tick.
        moveTick++;
        // Exactly one handler runs per tick. WAKE has no handler: it just waits 34 ticks, ends
        // with no cooldown and falls through to idle.
        switch (move()) {
            case CLEAVE -> cleave(level, t);
            case SWEEP -> sweep(level, t);
            case LUNGE -> lunge(level, t);
            case FIST -> fist(level, t);
            case RAYS -> rays(level, t);
            case CHARGE -> charge(level, t);
            case VOLLEY -> volley(level, t);
            case FALL -> fall(level, t);
            case GLIDE -> glide(level, t);
            case GRAB -> grab(level, t);
            case CARRY -> carry(level);
            case TURN -> turn(level);
            case WAKE -> {
                if (moveTick >= 34) {
                    end(WAKE, 0);
                }
            }
            case ULT -> highNoon(level);
            case STUNNED -> stunned(level);
            case SCATTER -> scatter(level, t);
            case STEP -> step(level, t);
            default -> idle(level, t);
        }
        // Sky attacks run only while alive, after the move handler, so skyQuiet sees the move just
        // chosen or ended this tick.
        if (method_5805()) {
            skyLight(level, t);
        }
    }

    /**
     * A cylinder test: horizontal distance from the centre under 16 blocks and vertical gap under
     * 14. With no centre nothing counts as in the arena.
     */
    private boolean inArena(class_1297 e) {
        return centre != null && e.method_5649(centre.field_1352, e.method_23318(), centre.field_1350) < ARENA_R * ARENA_R
                && Math.abs(e.method_23318() - centre.field_1351) < ARENA_UP;
    }

    /**
     * Returns the closest living player in the arena, by squared distance, who is neither creative
     * nor spectator, or null.
     */
    private class_1657 nearestFoe(class_3218 level) {
        class_1657 best = null;
        double bd = Double.MAX_VALUE;
        for (class_3222 p : level.method_18456()) {
            if (!p.method_7337() && !p.method_7325() && p.method_5805() && inArena(p)) {
                double d = p.method_5858(this);
                if (d < bd) {
                    bd = d;
                    best = p;
                }
            }
        }
        return best;
    }

    /**
     * Living entities in the box, other than this boss and any other Glasswright, that attacks may
     * hit.
     */
    private List<class_1309> foes(class_3218 level, class_238 box) {
        List<class_1309> l = new ArrayList<>();
        for (class_1309 e : level.method_8390(class_1309.class, box, e -> e != this && e.method_5805() && !(e instanceof Glasswright))) {
            // Creative and spectator players are skipped. A non-player is kept only if it is the
            // current target, so stray mobs in the arena are never struck.
            if ((e instanceof class_1657 p && (p.method_7337() || p.method_7325()))
                    || (!(e instanceof class_1657) && e != method_5968())) {
                continue;
            }
            l.add(e);
        }
        return l;
    }

    /**
     * Wakes the boss: it targets the player, plays the rays animation as a roar, raises the ward,
     * holds off the first move for 40 ticks, and schedules the first ultimate and the first glass
     * rake from their configured delays.
     */
    private void wake(class_3218 level, class_1657 p) {
        method_5980(p);
        start(WAKE);
        play("rays");
        face(p.method_19538());
        level.method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_14703, class_3419.field_15251, 2.5F, 0.8F);
        level.method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_19167, class_3419.field_15251, 2.0F, 0.7F);
        Fx.send(level, method_19538(), 114, method_5628(),
                new double[]{7, method_23317(), method_23318(), method_23321(), 9, 30});
        Fx.send(level, method_19538(), 114, method_5628(), new double[]{30, TITLE_TICKS});
        raiseWard(level);
        nextMove = level.method_8510() + 40;
        ready.put(ULT, level.method_8510() + MelrovexConfig.get().glasswrightUltFirst);
        glassNext = level.method_8510() + MelrovexConfig.get().glasswrightGlassFirst;
    }

    /**
     * Puts the fight back to its starting state: ward lowered, any ultimate aborted, captives and
     * shots dropped, phase 1 at full health, no target, no cooldowns, sky attacks stopped, the
     * boss back at home, and dormant.
     */
    private void reset(class_3218 level) {
        lowerWard(level);
        if (move() == ULT) {
            abortHighNoon(level);
        }
        releaseCaught();
        shots.clear();
        field_6011.method_12778(PHASE, 1);
        field_6011.method_12778(TURN_AT, -1L);
        field_6011.method_12778(RAYS_LIT, 16);
        bossBar.method_5416(class_1259.class_1260.field_5782);
        method_6033(method_6063());
        method_5980(null);
        method_5875(false);
        ready.clear();
        quietSky(level);
        goneFor(0, 0);
        if (home != null) {
            method_5859(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5);
        }
        field_6011.method_12778(MOVE, DORMANT);
        lastAway = 0;
    }

    /**
     * Adds arena players to the bar and removes everyone else, and hides it from all while dormant
     * or dead. The contains checks avoid adding or removing a player twice.
     */
    private void updateBar(class_3218 level) {
        boolean show = move() != DORMANT && method_5805();
        for (class_3222 p : level.method_18456()) {
            boolean nearby = show && inArena(p);
            if (nearby && !bossBar.method_14092().contains(p)) {
                bossBar.method_14088(p);
            } else if (!nearby && bossBar.method_14092().contains(p)) {
                bossBar.method_14089(p);
            }
        }
    }

    /**
     * The bar is also removed from any player this boss stops being tracked by, so no bar is left
     * on screens out of range.
     */
    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
        bossBar.method_14089(player);
    }

    /**
     * A custom name is copied to the boss bar title.
     */
    @Override
    public void method_5665(class_2561 name) {
        super.method_5665(name);
        bossBar.method_5413(method_5476());
    }

    private long readyAt(int move) {
        return ready.getOrDefault(move, 0L);
    }

    /**
     * Resets the wheel to 16 lit rays. With no target it only stops navigating. When nextMove has
     * passed it may start the ultimate or pick a random ready move; otherwise, or when none
     * qualifies, it turns toward the target and walks up to within 4.5 blocks.
     */
    private void idle(class_3218 level, class_1309 t) {
        field_6011.method_12778(RAYS_LIT, 16);
        if (t == null) {
            method_5942().method_6340();
            return;
        }
        MelrovexConfig c = MelrovexConfig.get();
        long now = level.method_8510();
        // d is the horizontal distance, and to is the unit horizontal direction, to the target.
        double d = horizontal(t.method_19538().method_1020(method_19538())).method_1033();
        class_243 to = horizontal(t.method_19538().method_1020(method_19538())).method_1029();
        class_243 f = class_243.method_1030(0.0F, method_36454());
        // Behind means the dot product with the facing is under 0.3, more than about 72.5 degrees
        // off the facing.
        boolean behind = to.method_1026(f) < 0.3;
        if (now >= nextMove) {
            boolean two = phase() == 2;
            boolean sight = method_6057(t);
            // The ultimate comes first and bypasses the other picks. It needs a server player
            // target outside creative and spectator, the ULT cooldown passed, and the boss not
            // being struck by an ultimate itself.
            if (t instanceof class_3222 sp && !sp.method_7337() && !sp.method_7325()
                    && now >= readyAt(ULT) && !Ultimates.beingStruck(this)) {
                beginHighNoon(level, sp);
                return;
            }
            List<Integer> pick = new ArrayList<>();
            // A target behind within 5.5 blocks allows only the fist; the rest of the list is
            // built only when the target is in front or farther than 5.5.
            if (behind && d <= 5.5 && now >= readyAt(FIST)) {
                pick.add(FIST);
            }
            // Example at d = 7 in front, in phase one with all ready and in sight: cleave (≤6) and
            // sweep (≤6.5) fail; lunge joins if the reach is at least 7; rays (≥5), charge (6 to
            // 14) and scatter (≥7) join. Then one is picked at random.
            if (!behind || d > 5.5) {
                if (d <= 6.0 && now >= readyAt(CLEAVE)) {
                    pick.add(CLEAVE);
                }
                if (d <= 6.5 && now >= readyAt(SWEEP)) {
                    pick.add(SWEEP);
                }
                if (d >= 4.0 && d <= c.glasswrightLungeReach && sight && now >= readyAt(LUNGE)) {
                    pick.add(LUNGE);
                }
                if (d >= 5.0 && sight && now >= readyAt(RAYS)) {
                    pick.add(RAYS);
                }
                if (d >= 6.0 && d <= 14.0 && sight && now >= readyAt(CHARGE)) {
                    pick.add(CHARGE);
                }
                if (two && d >= 5.0 && sight && now >= readyAt(VOLLEY)) {
                    pick.add(VOLLEY);
                }
                if (two && now >= readyAt(FALL)) {
                    pick.add(FALL);
                }
                if (two && d >= 6.0 && d <= 14.0 && sight && now >= readyAt(GLIDE)) {
                    pick.add(GLIDE);
                }
                if (two && d >= 3.0 && d <= 6.5 && sight && now >= readyAt(GRAB)
                        && t instanceof class_1657) {
                    pick.add(GRAB);
                }
                if (d >= 7.0 && now >= readyAt(SCATTER)) {
                    pick.add(SCATTER);
                }
                if (two && d >= 4.5 && now >= readyAt(STEP)) {
                    pick.add(STEP);
                }
            }
            // The pick is uniform among candidates, so a move's chance falls as more moves are
            // ready.
            if (!pick.isEmpty()) {
                begin(level, pick.get(field_5974.method_43048(pick.size())), t);
                return;
            }
        }
        // Turning is capped at 8 degrees a tick; walking uses the phase-two speed factor only in
        // phase two.
        turnToward(t.method_19538(), 8.0F);
        if (d > 4.5) {
            method_5942().method_6335(t, phase() == 2 ? MelrovexConfig.get().glasswrightPhase2Walk : 1.0);
        } else {
            method_5942().method_6340();
        }
    }

    /**
     * Enters the move and triggers its animation. FALL uses the animation "fallingsun", and the
     * other moves use their lowercase name.
     */
    private void begin(class_3218 level, int mv, class_1309 t) {
        start(mv);
        switch (mv) {
            case CLEAVE -> play("cleave");
            case SWEEP -> play("sweep");
            case LUNGE -> play("lunge");
            case FIST -> play("fist");
            case RAYS -> play("rays");
            case CHARGE -> play("charge");
            case VOLLEY -> play("volley");
            case FALL -> play("fallingsun");
            case GLIDE -> play("glide");
            case GRAB -> play("grab");
            case SCATTER -> play("scatter");
            case STEP -> play("step");
            default -> {
            }
        }
    }

    /**
     * Blade cleave: it aims until tick 13, fixes heading and floor mark at 14, opens the cut
     * window at 22, strikes along an 8-block line at 25, then the line burns in pulses until the
     * end at 48.
     */
    private void cleave(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        hold();
        // aimBlade turns so the blade, which sits 2.0 blocks to the right, lines up on the target,
        // not the boss's centre.
        if (k < 14 && t != null) {
            aimBlade(t.method_19538(), CLEAVE_FLOOR[2], 12.0F);
        }
        if (k == 1) {
            sound(level, class_3417.field_14891, 1.6F, 0.7F);
        }
        // The heading and start point are locked here, so the strike at tick 25 lands where the
        // warning line was drawn even if the target moved.
        if (k == 14) {
            dir = forward();
            mark = local(CLEAVE_FLOOR);
            class_243 far = mark.method_1019(dir.method_1021(8.0));
            Fx.send(level, mark, 114, method_5628(), new double[]{0, mark.field_1352, mark.field_1351 + 0.05, mark.field_1350,
                    far.field_1352, far.field_1351 + 0.05, far.field_1350, 11});
            sound(level, class_3417.field_15013, 1.2F, 0.6F);
        }
        if (k == 22) {
            cut(4);
        }
        // The hit segment starts 1.7 blocks behind the mark and runs to 8 ahead, with a 1.5-block
        // reach, so targets standing at the blade root are caught too.
        if (k == 25) {
            class_243 far = mark.method_1019(dir.method_1021(8.0));
            for (class_1309 e : foes(level, method_5829().method_1009(12, 3, 12))) {
                if (alongLine(e.method_19538(), mark.method_1020(dir.method_1021(1.7)), far, 1.5)) {
                    strike(level, e, (float) c.glasswrightCleaveDamage, dir.method_1021(0.8), 0.35, mobHit());
                }
            }
            Fx.send(level, mark, 114, method_5628(), new double[]{2, mark.field_1352, mark.field_1351 + 0.02, mark.field_1350,
                    far.field_1352, far.field_1351 + 0.02, far.field_1350, 32});
            Fx.send(level, mark, 114, method_5628(), new double[]{4, mark.field_1352, mark.field_1351 + 0.03, mark.field_1350, 3, field_5974.method_43048(1000)});
            Fx.send(level, mark, 13, mark.field_1352, mark.field_1351, mark.field_1350, 0.9);
            embers(level, mark, 24, 0.2);
            sound(level, class_3417.field_14833, 1.4F, 0.5F);
            sound(level, class_3417.field_14970, 1.6F, 0.6F);
        }
        // Burning line pulses on ticks divisible by 6 after 25: 30, 36, 42 and 48, the last
        // running in the same tick as the end check. Each pulse ignites and deals line damage to
        // foes within 0.9 of the line and below 1.5 above the mark.
        if (k > 25 && k < 52 && k % 6 == 0) {
            class_243 far = mark.method_1019(dir.method_1021(8.0));
            for (class_1309 e : foes(level, new class_238(mark, far).method_1009(1.5, 2.0, 1.5))) {
                if (alongLine(e.method_19538(), mark, far, 0.9) && e.method_23318() < mark.field_1351 + 1.5) {
                    e.method_5639(3.0F);
                    e.method_5643(method_48923().method_48794(), (float) c.glasswrightLineDamage);
                }
            }
        }
        if (k >= 48) {
            end(CLEAVE, c.glasswrightCleaveCooldown);
        }
    }

    /**
     * Spin around the boss: the warning ring at tick 1, turning until 11, the cut window from 12,
     * one hit at 16 on every foe within the configured radius plus 0.3 and under 3 blocks
     * vertically, and the end at 44.
     */
    private void sweep(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        hold();
        if (k < 12 && t != null) {
            turnToward(t.method_19538(), 10.0F);
        }
        if (k == 1) {
            Fx.send(level, method_19538(), 114, method_5628(),
                    new double[]{1, method_23317(), method_23318() + 0.05, method_23321(), c.glasswrightSweepRadius, 14});
            sound(level, class_3417.field_14891, 1.4F, 0.9F);
        }
        if (k == 12) {
            cut(7);
        }
        if (k == 14) {
            sound(level, class_3417.field_14706, 2.0F, 0.5F);
        }
        // Each foe hit is pushed straight away from the boss, 1.0 horizontally and 0.3 up.
        if (k == 16) {
            for (class_1309 e : foes(level, method_5829().method_1009(c.glasswrightSweepRadius + 1, 2, c.glasswrightSweepRadius + 1))) {
                class_243 off = horizontal(e.method_19538().method_1020(method_19538()));
                if (off.method_1033() <= c.glasswrightSweepRadius + 0.3 && Math.abs(e.method_23318() - method_23318()) < 3.0) {
                    strike(level, e, (float) c.glasswrightSweepDamage, off.method_1029().method_1021(1.0), 0.3, mobHit());
                }
            }
            sound(level, class_3417.field_14970, 1.4F, 0.7F);
        }
        if (k == 38) {
            sound(level, class_3417.field_24063, 1.6F, 0.6F);
        }
        if (k >= 44) {
            end(SWEEP, c.glasswrightSweepCooldown);
        }
    }

    /**
     * Long thrust: it aims until tick 15, draws the reach line on ticks 10, 12, 14 and 16, fixes
     * the heading at 16, opens the cut at 18, and at tick 20 hits only the closest foe on the
     * line.
     */
    private void lunge(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        hold();
        // The side offset used for aiming is read at the target's own distance, since the blade
        // runs at a slant from fist to tip.
        if (k < 16 && t != null) {
            aimBlade(t.method_19538(), sideAt(LUNGE_FIST, LUNGE_TIP,
                    Math.sqrt(t.method_5649(method_23317(), t.method_23318(), method_23321()))), 10.0F);
        }
        // The line runs from the fist position along the fist-to-tip direction for
        // glasswrightLungeReach blocks, recomputed each tick from the current facing.
        class_243 from = local(LUNGE_FIST);
        class_243 along = local(LUNGE_TIP).method_1020(from).method_1029();
        if (k >= 10 && k <= 16 && k % 2 == 0) {
            class_243 to = from.method_1019(along.method_1021(c.glasswrightLungeReach));
            Fx.send(level, from, 114, method_5628(), new double[]{0, from.field_1352, from.field_1351, from.field_1350,
                    to.field_1352, to.field_1351, to.field_1350, 3});
        }
        if (k == 10) {
            sound(level, class_3417.field_14891, 1.4F, 1.2F);
        }
        if (k == 16) {
            dir = forward();
        }
        if (k == 18) {
            cut(5);
        }
        if (k == 19) {
            sound(level, class_3417.field_15001.comp_349(), 2.0F, 0.6F);
        }
        // Foes are tested at mid-height with a 1.4 reach; among those on the line only the one
        // with the smallest squared distance to the boss is struck, so the thrust stops at its
        // first body.
        if (k == 20) {
            class_243 to = from.method_1019(along.method_1021(c.glasswrightLungeReach));
            class_1309 first = null;
            double best = Double.MAX_VALUE;
            for (class_1309 e : foes(level, new class_238(from, to).method_1014(1.5))) {
                if (alongLine(e.method_19538().method_1031(0, e.method_17682() / 2.0F, 0), from, to, 1.4)) {
                    double d = e.method_5858(this);
                    if (d < best) {
                        best = d;
                        first = e;
                    }
                }
            }
            if (first != null) {
                strike(level, first, (float) c.glasswrightLungeDamage, dir.method_1021(0.7), 0.25, mobHit());
                embers(level, first.method_19538().method_1031(0, 1, 0), 14, 0.15);
            }
        }
        if (k == 28) {
            sound(level, class_3417.field_24063, 1.6F, 0.7F);
        }
        if (k >= 36) {
            end(LUNGE, c.glasswrightLungeCooldown);
        }
    }

    /**
     * Ground punch used against foes behind: it turns up to 22 degrees a tick until 11, warns at
     * 12, and at 21 hits everything within 4.2 blocks of a point 2 ahead and 1.4 to the left.
     */
    private void fist(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        hold();
        if (k < 12 && t != null) {
            turnToward(t.method_19538(), 22.0F);
        }
        class_243 f = forward();
        // Left of the facing f is (f.z, 0, -f.x), a quarter turn that keeps unit length.
        class_243 left = new class_243(f.field_1350, 0, -f.field_1352);
        class_243 at = method_19538().method_1019(f.method_1021(2.0)).method_1019(left.method_1021(1.4));
        if (k == 4) {
            sound(level, class_3417.field_14991, 1.6F, 0.6F);
        }
        if (k == 12) {
            Fx.send(level, at, 114, method_5628(), new double[]{1, at.field_1352, at.field_1351 + 0.05, at.field_1350, 4, 10});
        }
        if (k == 21) {
            for (class_1309 e : foes(level, new class_238(at, at).method_1009(5.0, 3.0, 5.0))) {
                class_243 off = horizontal(e.method_19538().method_1020(at));
                if (off.method_1033() <= 4.2 && Math.abs(e.method_23318() - at.field_1351) < 3.0) {
                    strike(level, e, (float) c.glasswrightFistDamage, off.method_1029().method_1021(1.3), 0.55, mobHit());
                }
            }
            Fx.send(level, at, 114, method_5628(), new double[]{4, at.field_1352, at.field_1351 + 0.03, at.field_1350, 3.2, field_5974.method_43048(1000)});
            Fx.send(level, at, 114, method_5628(), new double[]{3, at.field_1352, at.field_1351 + 0.03, at.field_1350, 4, 18});
            Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 1.0);
            embers(level, at, 20, 0.2);
            sound(level, class_3417.field_14833, 1.8F, 0.4F);
            sound(level, class_3417.field_14970, 1.4F, 0.5F);
        }
        if (k >= 36) {
            end(FIST, c.glasswrightFistCooldown);
        }
    }

    /**
     * Ray burst: the wheel lights over 16 ticks, holds, and at tick 26 fires 8 darts over 80
     * degrees from the wheel at the target's chest, then relights while the move runs out to 40.
     */
    private void rays(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        hold();
        if (t != null && k < 24) {
            turnToward(t.method_19538(), 8.0F);
        }
        // Lit count by tick: k while under 16, then 16 until 25, then k - 26 capped at 16. At k =
        // 10 it is 10, at 20 it is 16, and at 30 it is 4.
        int lit = k < 16 ? k : k < 26 ? 16 : Math.min(16, k - 26);
        field_6011.method_12778(RAYS_LIT, lit);
        if (k % 3 == 0 && k < 26) {
            sound(level, class_3417.field_26980, 1.2F, 0.6F + k * 0.05F);
        }
        // With no target at tick 26 nothing is fired, but the move still runs to its end and
        // cooldown.
        if (k == 26 && t != null) {
            class_243 from = wheelAt();
            class_243 aim = t.method_19538().method_1031(0, 1, 0).method_1020(from).method_1029();
            loose(level, from, aim, 8, 80, c.glasswrightDartSpeed, 32, false);
            sound(level, class_3417.field_14970, 2.0F, 0.8F);
            sound(level, class_3417.field_19344, 1.4F, 1.6F);
        }
        if (k >= 40) {
            end(RAYS, c.glasswrightRaysCooldown);
        }
    }

    /**
     * Charge: it turns until 13, locks the heading at 14, moves from tick 18 to 42 with per-foe
     * one-time hits, then slides to a stop by 50 and ends at 62.
     */
    private void charge(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        if (k < 14 && t != null) {
            turnToward(t.method_19538(), 12.0F);
        }
        // Velocity is zeroed only outside the dash and the slide; during them horizontal motion
        // comes from the move calls below.
        if (k <= 14 || k > 42) {
            hold();
        }
        if (k == 2) {
            sound(level, class_3417.field_14733, 1.4F, 0.6F);
        }
        if (k == 14) {
            dir = forward();
        }
        if (k >= 18 && k <= 42) {
            // Speed ramps in over ticks 18 to 20 at a quarter, half and three quarters, then stays
            // full. The horizontal velocity is cleared each tick, so only the move call drives the
            // dash.
            double speed = c.glasswrightChargeSpeed * (k < 21 ? (k - 17) / 4.0 : 1.0);
            method_5784(class_1313.field_6308, dir.method_1021(speed));
            method_18800(0, method_18798().field_1351, 0);
            if (k % 2 == 0) {
                Fx.send(level, method_19538(), 114, method_5628(), new double[]{12, method_23317(), method_23318(), method_23321(), 4, 14});
            }
            if (k % 4 == 0) {
                sound(level, class_3417.field_21920, 2.0F, 0.6F);
            }
            // struck.add returns false for an id already hit this charge, so each foe takes at
            // most one hit per dash.
            for (class_1309 e : foes(level, method_5829().method_1014(0.6))) {
                if (!struck.add(e.method_5667())) {
                    continue;
                }
                strike(level, e, (float) c.glasswrightChargeDamage, dir.method_1021(1.6), 0.6, mobHit());
                sound(level, class_3417.field_14833, 1.6F, 0.6F);
            }
            // Once the collision flag it tests is set after tick 21, moveTick jumps to 42, so the
            // next tick starts the slide and skips the rest of the dash.
            if (field_5976 && k > 21) {
                moveTick = 42;
                Fx.send(level, method_19538(), 13, method_23317(), method_23318() + 1, method_23321(), 1.0);
                sound(level, class_3417.field_14833, 1.6F, 0.5F);
            }
        }
        // Slide speed falls linearly, from 0.7 of charge speed at tick 43 down to 0 at 50.
        if (k > 42 && k <= 50) {
            method_5784(class_1313.field_6308, dir.method_1021(c.glasswrightChargeSpeed * (50 - k) / 10.0));
            if (k % 2 == 0) {
                Fx.send(level, method_19538(), 114, method_5628(), new double[]{12, method_23317(), method_23318(), method_23321(), 3, 10});
            }
        }
        if (k >= 62) {
            end(CHARGE, c.glasswrightChargeCooldown);
        }
    }

    /**
     * Feather volley: it turns until 11, fires 9 feathers over 72 degrees from above and just
     * behind the boss at tick 14, and ends at 26. No target at 14 means no shot.
     */
    private void volley(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        hold();
        if (t != null && k < 12) {
            turnToward(t.method_19538(), 10.0F);
        }
        if (k == 4) {
            sound(level, class_3417.field_14550, 1.6F, 1.2F);
        }
        if (k == 14 && t != null) {
            class_243 from = method_19538().method_1031(0, 4.2, 0).method_1020(forward().method_1021(0.6));
            class_243 aim = t.method_19538().method_1031(0, 1, 0).method_1020(from).method_1029();
            loose(level, from, aim, 9, 72, c.glasswrightFeatherSpeed, 34, true);
            sound(level, class_3417.field_14550, 2.0F, 0.8F);
        }
        if (k >= 26) {
            end(VOLLEY, c.glasswrightVolleyCooldown);
        }
    }

    /**
     * Leap and dive: it rises over ticks 1 to 16 to a point 7 above the mark, keeps pulling the
     * mark toward the target until 23, dives from 27 to 34 with a quadratic ease, lands at 34, and
     * ends at 68.
     */
    private void fall(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        // Velocity is zeroed every tick and position is set directly, so physics never drifts the
        // leap.
        method_18799(class_243.field_1353);
        if (k == 1) {
            method_5875(true);
            flyFrom = method_19538();
            mark = t != null ? t.method_19538() : method_19538().method_1019(forward().method_1021(5.0));
            // The hover point sits 7 blocks above the mark and 1.4 blocks back toward the boss, so
            // the landing stops just short of the mark.
            flyTo = mark.method_1031(0, 7, 0).method_1019(horizontal(method_19538().method_1020(mark)).method_1029().method_1021(1.4));
            sound(level, class_3417.field_14550, 2.0F, 0.8F);
        }
        if (k <= 16) {
            method_33574(lerp(flyFrom, flyTo, smooth(k / 16.0)));
        }
        // Each tick the mark moves 30% of the way to the target and the boss 30% of the way to the
        // new hover point; a fleeing target is followed, but with lag.
        if (k > 16 && k < 24 && t != null) {
            mark = mark.method_35590(t.method_19538(), 0.3);
            flyTo = mark.method_1031(0, 7, 0).method_1019(horizontal(method_19538().method_1020(mark)).method_1029().method_1021(1.4));
            method_33574(method_19538().method_35590(flyTo, 0.3));
        }
        // Warning rings are drawn on ticks 2, 6, 10 and so on up to 26 at the current mark.
        if (k >= 2 && k <= 26 && k % 4 == 2) {
            Fx.send(level, mark, 114, method_5628(), new double[]{1, mark.field_1352, mark.field_1351 + 0.05, mark.field_1350, 2.2, 6});
            Fx.send(level, mark, 114, method_5628(), new double[]{1, mark.field_1352, mark.field_1351 + 0.05, mark.field_1350, 1.2, 6});
        }
        if (t != null && k < 26) {
            turnToward(mark, 12.0F);
        }
        if (k == 26) {
            flyFrom = method_19538();
            flyTo = mark.method_1019(horizontal(method_19538().method_1020(mark)).method_1029().method_1021(1.4));
            sound(level, class_3417.field_14717.comp_349(), 2.0F, 0.6F);
        }
        // The squared ease starts slow and finishes fast: at k = 30 it covers (4/8)² = a quarter
        // of the drop.
        if (k > 26 && k <= 34) {
            method_33574(lerp(flyFrom, flyTo, Math.pow((k - 26) / 8.0, 2.0)));
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{12, method_23317(), method_23318() + 2, method_23321(), 2, 8});
        }
        // Landing hits every foe within 3.8 blocks of the mark and under 3 vertically, pushing
        // them outward. Method_5643 raises damage taken on ticks 35 to 55 while the boss is stuck.
        if (k == 34) {
            method_5875(false);
            for (class_1309 e : foes(level, new class_238(mark, mark).method_1009(4.5, 3.0, 4.5))) {
                class_243 off = horizontal(e.method_19538().method_1020(mark));
                if (off.method_1033() <= 3.8 && Math.abs(e.method_23318() - mark.field_1351) < 3.0) {
                    strike(level, e, (float) c.glasswrightFallDamage, off.method_1029().method_1021(1.4), 0.5, mobHit());
                }
            }
            Fx.send(level, mark, 114, method_5628(), new double[]{3, mark.field_1352, mark.field_1351 + 0.03, mark.field_1350, 3.6, 20});
            Fx.send(level, mark, 114, method_5628(), new double[]{4, mark.field_1352, mark.field_1351 + 0.03, mark.field_1350, 3.6, field_5974.method_43048(1000)});
            Fx.send(level, mark, 114, method_5628(), new double[]{7, mark.field_1352, mark.field_1351, mark.field_1350, 8, 22});
            Fx.send(level, mark, 13, mark.field_1352, mark.field_1351, mark.field_1350, 1.2);
            embers(level, mark, 30, 0.25);
            sound(level, class_3417.field_14833, 2.0F, 0.4F);
            sound(level, class_3417.field_14970, 2.0F, 0.5F);
        }
        if (k > 34 && k < 54 && k % 5 == 0) {
            embers(level, mark, 4, 0.08);
        }
        if (k >= 68) {
            end(FALL, c.glasswrightFallCooldown);
        }
    }

    /**
     * Flying pass beside the target with a blade held to the right: it lifts 1.5 blocks over 12
     * ticks, flies a curved 30-tick path from 13 to 42, drops 1.6 blocks over 43 to 46, and ends
     * at 52.
     */
    private void glide(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        method_18799(class_243.field_1353);
        // The path passes 2.4 blocks to the left of the target and ends 7 blocks past it, so the
        // blade on the boss's right sweeps across where the target stood.
        if (k == 1) {
            method_5875(true);
            flyFrom = method_19538();
            class_243 at = t != null ? t.method_19538() : method_19538().method_1019(forward().method_1021(6.0));
            class_243 across = horizontal(at.method_1020(method_19538())).method_1029();
            class_243 right = new class_243(-across.field_1350, 0, across.field_1352);
            mark = at.method_1020(right.method_1021(2.4));
            flyTo = mark.method_1019(across.method_1021(7.0));
            // Endpoints are pulled in toward the centre, to 10.5 blocks for the end and 11 for the
            // midpoint, so the flight stays inside the ward ring.
            if (centre != null) {
                class_243 off = horizontal(flyTo.method_1020(centre));
                class_243 offM = horizontal(mark.method_1020(centre));
                if (off.method_1033() > 10.5) {
                    flyTo = new class_243(centre.field_1352, flyTo.field_1351, centre.field_1350)
                            .method_1019(off.method_1029().method_1021(10.5));
                }
                if (offM.method_1033() > 11.0) {
                    mark = new class_243(centre.field_1352, mark.field_1351, centre.field_1350)
                            .method_1019(offM.method_1029().method_1021(11.0));
                }
            }
            sound(level, class_3417.field_14550, 2.0F, 0.9F);
        }
        if (k <= 12) {
            method_33574(method_19538().method_1031(0, 0.125, 0));
        }
        // u runs from 0 to 1 over ticks 13 to 42. Heights are taken from the start height, not the
        // ground under the path.
        if (k > 12 && k <= 42) {
            double u = (k - 12) / 30.0;
            class_243 a = new class_243(flyFrom.field_1352, flyFrom.field_1351 + 1.5, flyFrom.field_1350);
            class_243 m = new class_243(mark.field_1352, flyFrom.field_1351 + 1.2, mark.field_1350);
            class_243 e = new class_243(flyTo.field_1352, flyFrom.field_1351 + 1.6, flyTo.field_1350);
            // Quadratic Bezier control ctl = 2m - (a + e)/2 makes the curve pass through m at u =
            // 0.5, since 0.25a + 0.5ctl + 0.25e then equals m.
            class_243 ctl = m.method_1021(2.0).method_1020(a.method_1019(e).method_1021(0.5));
            class_243 p = a.method_1021((1 - u) * (1 - u))
                    .method_1019(ctl.method_1021(2 * u * (1 - u)))
                    .method_1019(e.method_1021(u * u));
            // Yaw follows the flight direction whenever the step is long enough to give one; a
            // near-zero step keeps the old yaw.
            class_243 step = p.method_1020(method_19538());
            if (step.method_37268() > 1.0E-4) {
                method_36456((float) Math.toDegrees(Math.atan2(-step.field_1352, step.field_1350)));
            }
            method_33574(p);
            if (k == 14) {
                cut(26);
            }
            if (k % 3 == 0) {
                Fx.send(level, method_19538(), 114, method_5628(), new double[]{12, method_23317(), method_23318() + 1, method_23321(), 2, 8});
            }
            class_243 f = forward();
            class_243 right = new class_243(-f.field_1350, 0, f.field_1352);
            class_243 blade = method_19538().method_1019(right.method_1021(2.8)).method_1031(0, 1.2, 0);
            // The blade box sits 2.8 to the right and 1.2 up; foes inside it from tick 14 to 40
            // are hit once each and pushed to the right.
            if (k >= 14 && k <= 40) {
                for (class_1309 v : foes(level, new class_238(blade, blade).method_1009(2.4, 1.8, 2.4))) {
                    if (!struck.add(v.method_5667())) {
                        continue;
                    }
                    strike(level, v, (float) c.glasswrightGlideDamage, right.method_1021(0.9), 0.35, mobHit());
                    sound(level, class_3417.field_14706, 1.8F, 0.6F);
                }
            }
        }
        if (k > 42 && k <= 46) {
            method_33574(method_19538().method_1031(0, -0.4, 0));
        }
        if (k == 46) {
            method_5875(false);
            sound(level, class_3417.field_21920, 2.0F, 0.5F);
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{12, method_23317(), method_23318(), method_23321(), 6, 16});
        }
        if (k >= 52) {
            end(GLIDE, c.glasswrightGlideCooldown);
        }
    }

    /**
     * Blade stab that can skewer a player: it aims until 11, draws the thrust on 12, 14 and 16,
     * and at 16 steps 2 blocks forward and stabs. A player it hurts is caught and the move turns
     * into CARRY; otherwise it ends at 40.
     */
    private void grab(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        hold();
        // The target distance is reduced by 2 before reading the side offset, matching the 2-block
        // step taken at the stab.
        if (k < 12 && t != null) {
            aimBlade(t.method_19538(), sideAt(STAB_FIST, STAB_TIP,
                    Math.sqrt(t.method_5649(method_23317(), t.method_23318(), method_23321())) - 2.0), 10.0F);
        }
        if (k >= 12 && k <= 16 && k % 2 == 0) {
            class_243 step = forward().method_1021(2.0);
            class_243 from = local(STAB_FIST).method_1019(step);
            class_243 to = local(STAB_TIP).method_1019(step);
            Fx.send(level, from, 114, method_5628(), new double[]{0, from.field_1352, from.field_1351, from.field_1350,
                    to.field_1352, to.field_1351, to.field_1350, 3});
        }
        if (k == 12) {
            dir = forward();
            sound(level, class_3417.field_14891, 1.6F, 1.4F);
        }
        if (k == 15) {
            sound(level, class_3417.field_14550, 1.8F, 1.1F);
        }
        if (k == 16) {
            method_5784(class_1313.field_6308, dir.method_1021(2.0));
            class_243 from = local(STAB_FIST);
            class_243 to = local(STAB_TIP);
            for (class_1309 e : foes(level, new class_238(from, to).method_1014(1.5))) {
                // Only server players can be caught. The return skips this tick's end check, since
                // CARRY has already been started.
                if (e instanceof class_3222 p && alongLine(e.method_19538().method_1031(0, 1, 0), from, to, 1.3)) {
                    boolean hurt = e.method_5643(mobHit(), (float) c.glasswrightStabDamage);
                    if (hurt) {
                        catchOnBlade(level, p);
                        return;
                    }
                }
            }
            sound(level, class_3417.field_15001.comp_349(), 1.8F, 0.7F);
        }
        if (k >= 40) {
            end(GRAB, c.glasswrightGrabCooldown);
        }
    }

    /**
     * Spawns a hold entity at the blade tip, lifts the player into it and mounts them on it. If
     * the hold cannot be created or the mount fails, the player is left free and GRAB runs on to
     * its normal end.
     */
    private void catchOnBlade(class_3218 level, class_3222 p) {
        HeraldHold h = ModEntities.HERALD_HOLD.method_5883(level);
        if (h == null) {
            return;
        }
        class_243 tip = local(STAB_HELD);
        h.lift(p.method_19538(), tip.method_1031(0, -1, 0));
        level.method_8649(h);
        // The player is dismounted first, so any ride they were on does not stop the mount.
        p.method_5848();
        if (!p.method_5873(h, true)) {
            h.method_31472();
            return;
        }
        hold = h;
        caught = p;
        start(CARRY);
        play("grab_carry");
        embers(level, tip, 24, 0.2);
        sound(level, class_3417.field_15213, 2.0F, 0.6F);
        sound(level, class_3417.field_14970, 1.6F, 0.7F);
    }

    /**
     * Flies the captive to a pose beside the focus facing the lens, charges the lens until 46,
     * then burns the captive with three beam hits before dropping them at 66 and ending at 72.
     * Losing the captive or the hold at any point ends the move early.
     */
    private void carry(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        method_18799(class_243.field_1353);
        if (caught == null || !caught.method_5805() || hold == null || hold.method_31481()) {
            releaseCaught();
            end(GRAB, c.glasswrightGrabCooldown);
            return;
        }
        // toLens is the horizontal unit direction from the focus to the lens; the pose and the
        // sidestep later are laid out in that frame.
        class_243 toLens = horizontal(lensPoint.method_1020(focus)).method_1029();
        if (k == 1) {
            method_5875(true);
            flyFrom = method_19538();
            class_243 right = new class_243(-toLens.field_1350, 0, toLens.field_1352);
            // HOLD_HELD is read as {back from focus, down, left} here, placing the boss so its
            // held point lands on the focus, where the hold lifts the captive to one block below.
            flyTo = focus.method_1020(toLens.method_1021(HOLD_HELD[0]))
                    .method_1020(right.method_1021(HOLD_HELD[2]))
                    .method_1031(0, -HOLD_HELD[1], 0);
            hold.lift(caught.method_19538(), focus.method_1031(0, -1, 0));
            if (caught instanceof class_3222 sp) {
                Fx.sendTo(sp, 114, method_5628(), 14,
                        lensPoint.field_1352, lensPoint.field_1351, lensPoint.field_1350, 65);
            }
            sound(level, class_3417.field_14550, 2.0F, 0.8F);
        }
        if (k <= 24) {
            method_33574(lerp(flyFrom, flyTo, smooth(k / 24.0)));
            face(lensPoint);
            if (k % 6 == 0) {
                sound(level, class_3417.field_14550, 1.6F, 0.9F);
            }
        }
        if (k == 24) {
            class_243 w = wheelAt();
            Fx.send(level, focus, 114, method_5628(), new double[]{8, lensPoint.field_1352, lensPoint.field_1351, lensPoint.field_1350,
                    5, w.field_1352, w.field_1351, w.field_1350, 22});
            sound(level, class_3417.field_14703, 2.4F, 0.6F);
        }
        if (k > 24 && k < 46 && k % 4 == 0) {
            sound(level, class_3417.field_43154, 1.8F, 0.5F + (k - 24) * 0.04F);
        }
        // At 46 the lens fires a beam through the focus 44 blocks onward, and the boss steps 5
        // blocks sideways and 2 down over the next 10 ticks.
        if (k == 46) {
            flyFrom = method_19538();
            class_243 side = new class_243(toLens.field_1350, 0, -toLens.field_1352);
            flyTo = method_19538().method_1019(side.method_1021(5.0)).method_1031(0, -2, 0);
            class_243 to = lensPoint.method_1019(focus.method_1020(lensPoint).method_1029().method_1021(44.0));
            Fx.send(level, focus, 114, method_5628(), new double[]{10, focus.field_1352, focus.field_1351, focus.field_1350, 22});
            Fx.send(level, focus, 114, method_5628(), new double[]{9,
                    lensPoint.field_1352, lensPoint.field_1351, lensPoint.field_1350,
                    to.field_1352, to.field_1351, to.field_1350, 1.4, 20});
            sound(level, class_3417.field_19344, 2.4F, 0.5F);
            sound(level, class_3417.field_15152.comp_349(), 1.4F, 1.6F);
        }
        if (k > 46 && k <= 56) {
            method_33574(lerp(flyFrom, flyTo, smooth((k - 46) / 10.0)));
        }
        // Three beam hits 8 ticks apart, at 48, 56 and 64.
        if (k == 48 || k == 56 || k == 64) {
            caught.method_5643(beam(caught.method_19538()), (float) c.glasswrightRayDamage);
            embers(level, caught.method_19538().method_1031(0, 1, 0), 16, 0.2);
        }
        // The captive is set on fire and given a 60-tick effect, then released before the boss
        // regains gravity.
        if (k == 66) {
            caught.method_5639(3.0F);
            caught.method_6092(new class_1293(class_1294.field_5906, 60, 0, false, false));
            releaseCaught();
            method_5875(false);
        }
        if (k >= 72) {
            end(GRAB, c.glasswrightGrabCooldown);
        }
    }

    @Override
    public boolean inUltimate() {
        return move() == ULT;
    }

    /**
     * Death timeline ticks used in method_6108: the blade plants at 20, a sound plays at 46, and
     * the shatter with ward removal and drop comes at 64.
     */
    static final int TITLE_TICKS = 110;
    static final int DEATH_PLANT = 20, DEATH_LOOK = 46, DEATH_SHATTER = 64;

    /**
     * hold and caught are the hold entity and the entity in it; releaseCaught always clears both.
     */
    private HeraldHold hold;
    private class_1309 caught;
    /**
     * ultStage is the current High Noon stage, -1 when none is running. ultCall is the rise point,
     * ultBind the spot where the boss binds to the mirror, ultMirror the mirror point and ultYaw
     * the locked facing. ultBlocked and ultWon record the block and the clash result, and
     * mirrorLeft which arm the mirror is on.
     */
    private int ultStage = -1;
    private class_3222 ultFoe;
    private class_243 ultCall = class_243.field_1353;
    private class_243 ultBind = class_243.field_1353;
    private class_243 ultMirror = class_243.field_1353;
    private float ultYaw;
    private boolean ultBlocked, ultWon, mirrorLeft;
    private int clashSeed;
    private int[] clashHeard = new int[0];
    /**
     * Clash-time lens rays: next ray time per player, plus marked spots and their strike times in
     * two parallel lists kept in step by index.
     */
    private final Map<UUID, Long> rayNext = new HashMap<>();
    private final List<class_243[]> raysMarked = new ArrayList<>();
    private final List<Long> raysAt = new ArrayList<>();

    /**
     * Starts the ultimate on one player: it clears the per-cast state and fixes the rise point 2.5
     * blocks past the focus toward the lens and 2 up.
     */
    private void beginHighNoon(class_3218 level, class_3222 p) {
        start(ULT);
        ultFoe = p;
        ultWon = false;
        ultBlocked = false;
        rayNext.clear();
        raysMarked.clear();
        raysAt.clear();
        class_243 toLens = horizontal(lensPoint.method_1020(focus)).method_1029();
        ultCall = focus.method_1019(toLens.method_1021(2.5)).method_1031(0, 2, 0);
        ultStage(HighNoon.RISE);
    }

    /**
     * Marks a stage change. highNoon resets ultAt on the first tick it sees, so each stage's k
     * starts at 0 even when the change happened partway through a tick.
     */
    private void ultStage(int stage) {
        ultStage = stage;
        ultFresh = true;
        ultAt = method_37908().method_8510();
    }

    /** Whether the player is blocking with the mimic's mirror. */
    static boolean mirrorRaised(class_1657 p) {
        return p.method_6039() && p.method_6030().method_7909() instanceof MimicsMirrorItem;
    }

    /**
     * Runs the current High Noon stage with k counted from the stage's first handled tick. The foe
     * must stay valid until stage 5, or the ultimate aborts.
     */
    private void highNoon(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        // Without this reset, a stage entered during a tick would first be seen at k = 1, and its
        // k == 0 setup would never run.
        if (ultFresh) {
            ultFresh = false;
            ultAt = level.method_8510();
        }
        int k = (int) (level.method_8510() - ultAt);
        class_3222 p = ultFoe;
        // Before stage 5 the foe must be alive, in this world, in the arena and not creative or
        // spectator; from stage 5 on, checks are left to the stages.
        if (ultStage < 5 && (p == null || !p.method_5805() || p.method_37908() != level
                || !inArena(p) || p.method_7325() || p.method_7337())) {
            abortHighNoon(level);
            return;
        }
        method_18799(class_243.field_1353);
        switch (ultStage) {
            // Rise: it flies from where it stood to the call point with an eased curve over
            // RISE_TICKS, facing the foe, with a pulse sound every 8 ticks.
            case HighNoon.RISE -> {
                if (k == 0) {
                    method_5875(true);
                    flyFrom = method_19538();
                    play("ult_rise");
                    if (phase() == 2) {
                        sound(level, class_3417.field_14550, 2.4F, 0.8F);
                    }
                    sound(level, class_3417.field_14891, 2.4F, 0.5F);
                }
                method_33574(lerp(flyFrom, ultCall, smooth(Math.min(1.0, k / (double) HighNoon.RISE_TICKS))));
                face(p.method_19538());
                if (k % 8 == 4) {
                    if (phase() == 2) {
                        sound(level, class_3417.field_14550, 1.8F, 0.9F);
                    } else {
                        sound(level, class_3417.field_43154, 1.8F, 0.6F + k * 0.01F);
                    }
                }
                // The stage change takes effect next tick, when k restarts at 0.
                if (k >= HighNoon.RISE_TICKS) {
                    ultStage(HighNoon.RAISE);
                }
            }
            case HighNoon.RAISE -> {
                if (k == 0) {
                    play("ult_raise");
                    class_243 blade = method_19538().method_1031(0, 6, 0);
                    Fx.send(level, lensPoint, 114, method_5628(), new double[]{8,
                            lensPoint.field_1352, lensPoint.field_1351, lensPoint.field_1350,
                            5, blade.field_1352, blade.field_1351, blade.field_1350, HighNoon.RAISE_TICKS + c.glasswrightUltWindow});
                    sound(level, class_3417.field_14703, 3.0F, 0.6F);
                }
                face(p.method_19538());
                if (k >= HighNoon.RAISE_TICKS) {
                    ultStage(HighNoon.WINDOW);
                }
            }
            // Block window: the foe has glasswrightUltWindow ticks to raise the mirror. Raising it
            // in any tick marks the cast blocked and goes to the fall at once; otherwise the fall
            // comes when the window closes, unblocked.
            case HighNoon.WINDOW -> {
                if (k == 0) {
                    playFor("ult_hold", c.glasswrightUltWindow + 2);
                    Fx.send(level, method_19538(), 114, method_5628(), new double[]{15, c.glasswrightUltWindow + HighNoon.FALL_TICKS});
                    Fx.send(level, p.method_19538(), 114, method_5628(), new double[]{16, p.method_5628(), 4, c.glasswrightUltWindow});
                    sound(level, class_3417.field_14891, 3.0F, 1.4F);
                    sound(level, class_3417.field_19167, 3.0F, 0.6F);
                }
                face(p.method_19538());
                if (k % 10 == 0) {
                    sound(level, class_3417.field_43154, 2.0F, 0.5F + k * 0.012F);
                }
                if (mirrorRaised(p)) {
                    ultBlocked = true;
                    ultStage(HighNoon.FALL);
                } else if (k >= c.glasswrightUltWindow) {
                    ultStage(HighNoon.FALL);
                }
            }
            case HighNoon.FALL -> highNoonFall(level, p, k);
            case HighNoon.CLASH -> clash(level, p, k);
            // Burst: an unblocked foe is held for the burst and the noon scene plus 20 ticks. At k
            // = 3 the foe is added to HighNoon.HIDDEN, and after BURST_TICKS it moves to NOON.
            case HighNoon.BURST -> {
                if (k == 0) {
                    Fx.send(level, ultMirror, 114, method_5628(), new double[]{11,
                            ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350, 8, 26});
                    Fx.send(level, ultMirror, 13, ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350, 1.6);
                    sound(level, class_3417.field_15152.comp_349(), 2.6F, 1.4F);
                    sound(level, class_3417.field_19167, 3.0F, 0.8F);
                    sound(level, class_3417.field_19344, 3.0F, 0.6F);
                    // A blocked foe is already held from the fall stage, so no second hold is made
                    // here.
                    if (!ultBlocked) {
                        holdFoe(level, p, HighNoon.BURST_TICKS + HighNoon.sceneTicks(ultWon) + 20);
                    }
                    Fx.sendTo(p, 114, method_5628(), 22);
                    Fx.send(level, ultMirror, 114, method_5628(), new double[]{19, p.method_5628(), 0});
                }
                if (k == 3) {
                    Fx.send(level, ultMirror, 114, method_5628(), new double[]{18, 13 + HighNoon.sceneTicks(ultWon) + 2,
                            method_5628(), p.method_5628()});
                    HighNoon.HIDDEN.add(p.method_5667());
                }
                if (k >= HighNoon.BURST_TICKS) {
                    ultStage(HighNoon.NOON);
                }
            }
            // Noon scene: it sends the foe the result and the scene length, keeps the action
            // controller busy for the scene plus 2 ticks, then returnFromNoon resolves the
            // outcome.
            case HighNoon.NOON -> {
                int len = HighNoon.sceneTicks(ultWon);
                if (k == 0) {
                    if (p != null) {
                        Fx.sendTo(p, 114, method_5628(), 21, ultWon ? 1.0 : 0.0, len);
                    }
                    field_6011.method_12778(ACTING_UNTIL, level.method_8510() + len + 2);
                }
                if (k >= len) {
                    returnFromNoon(level, p);
                }
            }
            // Dive after a lost or unblocked noon: it falls from DIVE_FROM above the bind point
            // with a squared ease, lands at DIVE_TICKS, and ends the ultimate with the full
            // cooldown.
            case HighNoon.DIVE -> {
                method_5875(true);
                double u = Math.min(1.0, k / (double) HighNoon.DIVE_TICKS);
                method_33574(lerp(ultBind.method_1031(0, HighNoon.DIVE_FROM, 0), ultBind, u * u));
                if (k == 0) {
                    playFor("noon_dive", 16);
                    sound(level, class_3417.field_14550, 2.6F, 0.7F);
                    Fx.send(level, method_19538(), 114, method_5628(), new double[]{9,
                            ultBind.field_1352, ultBind.field_1351 + 40, ultBind.field_1350,
                            ultBind.field_1352, ultBind.field_1351 + 0.2, ultBind.field_1350, 1.2, 20});
                }
                if (k >= HighNoon.DIVE_TICKS) {
                    method_5875(false);
                    method_33574(ultBind);
                    play("ult_land");
                    Fx.send(level, ultBind, 114, method_5628(), new double[]{4, ultBind.field_1352, ultBind.field_1351 + 0.03,
                            ultBind.field_1350, 3.4, field_5974.method_43048(1000)});
                    Fx.send(level, ultBind, 13, ultBind.field_1352, ultBind.field_1351 + 1, ultBind.field_1350, 1.2);
                    sound(level, class_3417.field_14833, 2.6F, 0.5F);
                    sound(level, class_3417.field_15152.comp_349(), 2.0F, 1.2F);
                    embers(level, ultBind.method_1031(0, 1, 0), 30, 0.3);
                    ultStage = -1;
                    ultFoe = null;
                    end(ULT, c.glasswrightUltCooldown);
                }
            }
            case HighNoon.REFLECT -> reflect(level, p, k);
            case HighNoon.SLAM -> slam(level, k);
            default -> abortHighNoon(level);
        }
    }

    /**
     * Fall onto the mirror. On the first tick it places the mirror in front of the foe toward the
     * boss and derives the bind point and facing from it. The boss then glides to the bind point,
     * ending in the clash if blocked or in the burst if not.
     */
    private void highNoonFall(class_3218 level, class_3222 p, int k) {
        MelrovexConfig c = MelrovexConfig.get();
        if (k == 0) {
            class_243 at = p.method_19538();
            class_243 toIt = horizontal(method_19538().method_1020(at));
            // If the boss is straight above the foe there is no horizontal direction, so the
            // reverse of the boss's facing is used.
            toIt = toIt.method_1027() < 1.0E-4 ? forward().method_1021(-1) : toIt.method_1029();
            ultMirror = at.method_1019(toIt.method_1021(HighNoon.MIRROR_AHEAD)).method_1031(0, HighNoon.MIRROR_UP, 0);
            class_243 f = toIt.method_1021(-1);
            // ultYaw faces from the mirror back toward the foe, and every later stage pins the
            // boss to it.
            ultYaw = (float) Math.toDegrees(Math.atan2(-f.field_1352, f.field_1350));
            class_243 right = class_243.method_1030(0.0F, ultYaw + 90.0F);
            ultBind = ultMirror.method_1020(f.method_1021(HighNoon.BIND_CONTACT[0]))
                    .method_1020(right.method_1021(HighNoon.BIND_CONTACT[2]))
                    .method_1031(0, -HighNoon.BIND_CONTACT[1], 0);
            flyFrom = method_19538();
            play("ult_fall");
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{15, HighNoon.FALL_TICKS});
            Fx.send(level, p.method_19538(), 114, method_5628(), new double[]{16, p.method_5628(), 0.7, 2});
            class_243 top = method_19538().method_1031(0, 7, 0);
            Fx.send(level, ultMirror, 114, method_5628(), new double[]{9, top.field_1352, top.field_1351, top.field_1350,
                    ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350, 1.6, 14});
            sound(level, class_3417.field_14896.comp_349(), 2.6F, 1.2F);
            sound(level, class_3417.field_19344, 2.6F, 0.6F);
            Ultimates.cut(p);
            // A blocked foe is held now for the fall, the clash and a further fixed span plus 20
            // ticks; returnFromNoon or an abort releases the hold sooner.
            if (ultBlocked) {
                holdFoe(level, p, HighNoon.FALL_TICKS + HighNoon.clashTicks(c.glasswrightClashPrompts) + Math.max(264, 237) + 20);
            }
        }
        method_33574(lerp(flyFrom, ultBind, smooth(Math.min(1.0, k / (double) HighNoon.FALL_TICKS))));
        method_36456(ultYaw);
        field_6283 = field_6241 = ultYaw;
        if (k >= HighNoon.FALL_TICKS) {
            if (ultBlocked) {
                Fx.send(level, ultMirror, 13, ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350, 1.2);
                Fx.send(level, ultMirror, 114, method_5628(), new double[]{17,
                        ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350, 1});
                sound(level, class_3417.field_14833, 2.4F, 0.5F);
                sound(level, class_3417.field_15081, 2.0F, 0.6F);
                ultStage(HighNoon.CLASH);
            } else {
                ultWon = false;
                ultStage(HighNoon.BURST);
            }
        }
    }

    /**
     * Holds the foe in place for life ticks inside a hold entity. Any earlier captive is released
     * first, and if spawning or mounting fails the foe stays free.
     */
    private void holdFoe(class_3218 level, class_3222 p, int life) {
        releaseCaught();
        HeraldHold h = ModEntities.HERALD_HOLD.method_5883(level);
        if (h == null) {
            return;
        }
        h.holdAt(p.method_19538(), life);
        level.method_8649(h);
        p.method_5848();
        if (!p.method_5873(h, true)) {
            h.method_31472();
            return;
        }
        hold = h;
        caught = p;
    }

    /**
     * Mirror clash: the boss is pinned at the bind point while the foe answers n timed prompts.
     * Unanswered prompts fail on their own, lens rays harass other players, and at the end enough
     * answered prompts mean REFLECT, fewer mean BURST.
     */
    private void clash(class_3218 level, class_3222 p, int k) {
        MelrovexConfig c = MelrovexConfig.get();
        int n = c.glasswrightClashPrompts;
        method_33574(ultBind);
        method_36456(ultYaw);
        field_6283 = field_6241 = ultYaw;
        if (k == 0) {
            // The seed is sent to the foe and passed to HighNoon, so prompt times match on both
            // sides.
            clashSeed = field_5974.method_43048(1 << 20);
        }
        int len = HighNoon.clashTicks(clashSeed, n);
        if (k == 0) {
            playFor("ult_bind", len + 2);
            clashHeard = new int[n];
            mirrorLeft = mirrorArm(p) == class_1306.field_6182;
            Fx.sendTo(p, 114, method_5628(), 20, n, clashSeed, c.glasswrightClashLeeway,
                    c.glasswrightClashToWin, ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350);
            Fx.send(level, ultMirror, 114, method_5628(), new double[]{19, p.method_5628(), mirrorLeft ? 1 : 2});
        }
        // A sound leads each prompt by 2 ticks. A prompt still unanswered more than 14 ticks past
        // its due time plus leeway is scored as a miss.
        for (int i = 0; i < n; i++) {
            long due = HighNoon.due(clashSeed, n, 0, i);
            if (k == due - 2) {
                sound(level, class_3417.field_21922, 2.0F, 0.6F + 0.04F * i);
            }
            if (clashHeard[i] == 0 && k > due + HighNoon.leeway(n, i, c.glasswrightClashLeeway) + 14.0) {
                beat(level, i, false);
            }
        }
        lensRays(level, p);
        // clashHeard holds 0 for unanswered, 1 for answered and 2 for missed; only 1s count. With
        // 5 prompts and glasswrightClashToWin of 3, three answers win.
        if (k >= len) {
            int struck = 0;
            for (int h : clashHeard) {
                if (h == 1) {
                    struck++;
                }
            }
            ultWon = struck >= c.glasswrightClashToWin;
            ultStage(ultWon ? HighNoon.REFLECT : HighNoon.BURST);
        }
    }

    /** Which arm the mirror rests on for a given foe. */
    static class_1306 mirrorArm(class_1657 p) {
        // The mirror hand is the hand in use if it holds the mirror, else the off hand if the off
        // hand holds it, else the main hand. Main hand maps to the main arm, and the off hand to
        // the opposite arm.
        class_1268 hand = p.method_6115() && p.method_6030().method_7909() instanceof MimicsMirrorItem
                ? p.method_6058() : p.method_6079().method_7909() instanceof MimicsMirrorItem
                ? class_1268.field_5810 : class_1268.field_5808;
        return hand == class_1268.field_5808 ? p.method_6068() : p.method_6068().method_5928();
    }

    /** A clash prompt answered by a player; only the current foe's unanswered prompts count. */
    public void clashBeat(class_3222 from, int index, boolean struck) {
        // Answers count only during the ultimate's stage 4, only from the current foe, only for a
        // valid index, and only once per prompt, so repeats and late packets change nothing.
        if (move() != ULT || ultStage != 4 || from != ultFoe
                || index < 0 || index >= clashHeard.length || clashHeard[index] != 0) {
            return;
        }
        beat((class_3218) method_37908(), index, struck);
    }

    /**
     * Records the answer as 1 for hit or 2 for miss and plays matching feedback; a hit's pitch
     * rises with the prompt index.
     */
    private void beat(class_3218 level, int i, boolean struck) {
        clashHeard[i] = struck ? 1 : 2;
        Fx.send(level, ultMirror, 114, method_5628(), new double[]{17,
                ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350, struck ? 1 : 0});
        if (struck) {
            sound(level, class_3417.field_14833, 1.6F, 1.3F);
            sound(level, class_3417.field_26980, 2.0F, 0.8F + i * 0.08F);
        } else {
            sound(level, class_3417.field_14833, 1.6F, 0.5F);
        }
    }

    /** Rays from the lens at the other players in the arena during the clash. */
    private void lensRays(class_3218 level, class_3222 foe) {
        MelrovexConfig c = MelrovexConfig.get();
        long now = level.method_8510();
        for (class_3222 o : level.method_18456()) {
            if (o == foe || o.method_7337() || o.method_7325() || !o.method_5805() || !inArena(o)) {
                continue;
            }
            // A player first seen gets a 10-tick grace before their first ray; after each ray the
            // next comes after glasswrightClashRayEvery plus 0 to 9 random ticks.
            long next = rayNext.computeIfAbsent(o.method_5667(), u -> now + 10);
            if (now < next) {
                continue;
            }
            class_243 spot = o.method_19538();
            Fx.send(level, spot, 114, method_5628(), new double[]{1, spot.field_1352, spot.field_1351 + 0.05, spot.field_1350, 1.8, 16});
            raysMarked.add(new class_243[]{spot});
            raysAt.add(now + 16);
            rayNext.put(o.method_5667(), now + c.glasswrightClashRayEvery + field_5974.method_43048(10));
            sound(level, class_3417.field_14891, 1.4F, 1.6F);
        }
        // Each marked spot strikes 16 ticks after marking. The loop runs backward so removing an
        // index does not shift entries not yet visited, and both lists are removed at the same
        // index to stay aligned.
        for (int i = raysAt.size() - 1; i >= 0; i--) {
            if (now >= raysAt.get(i)) {
                class_243 spot = raysMarked.get(i)[0];
                raysAt.remove(i);
                raysMarked.remove(i);
                Fx.send(level, spot, 114, method_5628(), new double[]{9,
                        lensPoint.field_1352, lensPoint.field_1351, lensPoint.field_1350,
                        spot.field_1352, spot.field_1351, spot.field_1350, 0.8, 12});
                Fx.send(level, spot, 114, method_5628(), new double[]{4, spot.field_1352, spot.field_1351 + 0.03, spot.field_1350,
                        1.6, field_5974.method_43048(1000)});
                level.method_43128(null, spot.field_1352, spot.field_1351, spot.field_1350,
                        class_3417.field_14970, class_3419.field_15251, 1.6F, 0.7F);
                // The strike checks every player except the foe, not just the one marked, so
                // anyone within 1.8 blocks and under 3 vertically is burned.
                for (class_3222 o : level.method_18456()) {
                    if (o == foe || o.method_7337() || o.method_7325() || !o.method_5805()) {
                        continue;
                    }
                    if (horizontal(o.method_19538().method_1020(spot)).method_1033() <= 1.8
                            && Math.abs(o.method_23318() - spot.field_1351) < 3.0) {
                        o.method_5643(beam(spot), (float) c.glasswrightClashRayDamage);
                        o.method_5639(2.0F);
                    }
                }
            }
        }
    }

    private boolean ultFresh;
    private long ultAt;

    /**
     * Ends the noon scene: it unhides and frees the foe and puts the boss back at the bind point
     * no lower than the foe. A won clash lifts the foe 7 blocks and goes to SLAM; a lost one deals
     * High Noon damage, throws the foe away, and goes to DIVE.
     */
    private void returnFromNoon(class_3218 level, class_3222 p) {
        MelrovexConfig c = MelrovexConfig.get();
        if (p != null) {
            HighNoon.HIDDEN.remove(p.method_5667());
        }
        releaseCaught();
        Fx.send(level, ultMirror, 114, method_5628(), new double[]{18, 0, method_5628(), p != null ? p.method_5628() : -1});
        if (!ultWon) {
            Fx.send(level, ultMirror, 114, method_5628(), new double[]{11,
                    ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350, 4, 14});
        }
        ultStage = -1;
        // Standing height is the higher of the bind point and the foe's height, or the bind point
        // alone when there is no foe.
        double floor = p != null ? p.method_23318() : ultBind.field_1351;
        method_5814(ultBind.field_1352, Math.max(ultBind.field_1351, floor), ultBind.field_1350);
        method_5875(false);
        // On a win the foe is lifted 7 blocks and given a 70-tick effect, and the boss starts
        // SLAM_FROM above the bind point with gravity off.
        if (ultWon) {
            if (p != null && p.method_5805()) {
                p.method_5859(p.method_23317(), p.method_23318() + 7, p.method_23321());
                p.method_6092(new class_1293(class_1294.field_5906, 70, 0, false, false));
                p.method_38785();
                Fx.send(level, p.method_19538(), 114, method_5628(), new double[]{29, p.method_5628(), 70});
                gesture(level, p, 5);
            }
            method_33574(ultBind.method_1031(0, HighNoon.SLAM_FROM, 0));
            method_5875(true);
            ultStage(HighNoon.SLAM);
        } else {
            if (p != null && p.method_5805()) {
                p.method_5643(ModDamageTypes.source(level, ModDamageTypes.HIGH_NOON, this),
                        (float) c.glasswrightHighNoonDamage);
                // The throw goes away from the bind point, or along the boss's facing if the foe
                // stands exactly on it.
                class_243 away = horizontal(p.method_19538().method_1020(ultBind));
                away = away.method_1027() < 1.0E-4 ? forward() : away.method_1029();
                p.method_18800(away.field_1352 * 1.1, 0.5, away.field_1350 * 1.1);
                p.field_6037 = true;
                Fx.send(level, p.method_19538(), 114, method_5628(), new double[]{9,
                        p.method_23317(), p.method_23318() + 40, p.method_23321(),
                        p.method_23317(), p.method_23318() + 0.2, p.method_23321(), 1.6, 12});
                Fx.send(level, p.method_19538(), 13, p.method_23317(), p.method_23318() + 1, p.method_23321(), 1.0);
            }
            method_33574(ultBind.method_1031(0, HighNoon.DIVE_FROM, 0));
            ultStage(HighNoon.DIVE);
        }
    }

    /**
     * Reflected blade: the boss stays at the bind point and is lifted as the cut lands and the
     * pillar rises, while numbered gestures and effects play at fixed ticks. The foe is hidden at
     * R_GONE and NOON follows at R_END.
     */
    private void reflect(class_3218 level, class_3222 p, int k) {
        class_243 chest = ultBind.method_1031(0, 2.6, 0);
        // Lift is 0 up to R_CUT_HIT, then grows 0.25 a tick up to a cap of 1.6, reached 7 ticks
        // later, plus 0.5 × (k - R_PILLAR)² past R_PILLAR. Four ticks after the cut it is 1.0; two
        // ticks into the pillar the added term is 2.0.
        double lift = k <= HighNoon.R_CUT_HIT ? 0.0 : Math.min(1.6, (k - HighNoon.R_CUT_HIT) * 0.25)
                + (k > HighNoon.R_PILLAR ? Math.pow(k - HighNoon.R_PILLAR, 2.0) * 0.5 : 0.0);
        // Gravity is off only while lifted, so before the cut the boss rests on the ground.
        method_5875(lift > 0);
        method_33574(ultBind.method_1031(0, lift, 0));
        method_36456(ultYaw);
        field_6283 = field_6241 = ultYaw;
        if (k == 0) {
            play("rb_parried");
            Fx.send(level, ultMirror, 114, method_5628(), new double[]{23, ultMirror.field_1352, ultMirror.field_1351 + 0.3, ultMirror.field_1350});
            Fx.sendTo(p, 114, method_5628(), 22, 68);
            Fx.send(level, ultMirror, 13, ultMirror.field_1352, ultMirror.field_1351, ultMirror.field_1350, 0.9);
            gesture(level, p, 0);
            sound(level, class_3417.field_14833, 2.4F, 1.8F);
            sound(level, class_3417.field_19167, 2.6F, 1.4F);
            sound(level, class_3417.field_15081, 2.2F, 1.2F);
        }
        if (k == 10) {
            play("rb_broken");
            field_6011.method_12778(RAYS_LIT, 0);
            Fx.send(level, chest, 114, method_5628(), new double[]{25, chest.field_1352, chest.field_1351, chest.field_1350, 2.6, 30});
            gesture(level, p, 1);
            sound(level, class_3417.field_15081, 2.6F, 0.6F);
            sound(level, class_3417.field_26979, 2.2F, 0.7F);
            sound(level, class_3417.field_14833, 2.0F, 0.5F);
        }
        if (k == 26) {
            gesture(level, p, 2);
            Fx.send(level, ultMirror, 114, method_5628(), new double[]{26, p.method_5628(), mirrorLeft ? 1 : 0, 44});
            sound(level, class_3417.field_14703, 2.4F, 1.3F);
            sound(level, class_3417.field_43154, 2.4F, 0.8F);
        }
        if (k == 40) {
            sound(level, class_3417.field_26980, 2.6F, 1.4F);
        }
        if (k == 48) {
            gesture(level, p, 3);
            sound(level, class_3417.field_14706, 2.4F, 0.6F);
        }
        if (k == HighNoon.R_CUT_HIT) {
            play("rb_lifted");
            Fx.send(level, chest, 114, method_5628(), new double[]{27,
                    ultMirror.field_1352, ultMirror.field_1351 - 1.4, ultMirror.field_1350,
                    chest.field_1352, chest.field_1351, chest.field_1350});
            Fx.send(level, chest, 13, chest.field_1352, chest.field_1351, chest.field_1350, 1.3);
            sound(level, class_3417.field_15152.comp_349(), 2.4F, 1.4F);
            sound(level, class_3417.field_15016, 2.4F, 0.8F);
            sound(level, class_3417.field_19167, 2.6F, 1.0F);
        }
        if (k == HighNoon.R_PILLAR) {
            Fx.send(level, ultBind, 114, method_5628(), new double[]{28,
                    ultBind.field_1352, ultBind.field_1351, ultBind.field_1350, 60, 20, 1});
            gesture(level, p, 4);
            sound(level, class_3417.field_14703, 2.6F, 0.7F);
            sound(level, class_3417.field_14865, 2.0F, 1.6F);
        }
        if (k == HighNoon.R_GONE) {
            if (p != null) {
                Fx.send(level, ultMirror, 114, method_5628(), new double[]{18, 169, method_5628(), p.method_5628()});
                HighNoon.HIDDEN.add(p.method_5667());
            }
        }
        if (k >= HighNoon.R_END) {
            ultStage(HighNoon.NOON);
        }
    }

    /**
     * Slam after a won clash: the boss falls from SLAM_FROM above the bind point with a squared
     * ease, then on landing takes a configured share of its own max health and, if that did not
     * start the turn, is stunned.
     */
    private void slam(class_3218 level, int k) {
        MelrovexConfig c = MelrovexConfig.get();
        method_5875(true);
        double u = Math.min(1.0, k / (double) HighNoon.SLAM_TICKS);
        method_33574(lerp(ultBind.method_1031(0, HighNoon.SLAM_FROM, 0), ultBind, u * u));
        if (k == 0) {
            playFor("rb_driven", 12);
            Fx.send(level, ultBind, 114, method_5628(), new double[]{28,
                    ultBind.field_1352, ultBind.field_1351, ultBind.field_1350, 60, 24, 1});
            sound(level, class_3417.field_14865, 2.6F, 0.8F);
        }
        // Every tick before SLAM_TICKS stops here; the landing below runs once.
        if (k < HighNoon.SLAM_TICKS) {
            return;
        }
        method_5875(false);
        method_33574(ultBind);
        Fx.send(level, ultBind, 114, method_5628(), new double[]{4, ultBind.field_1352, ultBind.field_1351 + 0.03, ultBind.field_1350, 4, field_5974.method_43048(1000)});
        Fx.send(level, ultBind, 114, method_5628(), new double[]{11, ultBind.field_1352, ultBind.field_1351 + 1, ultBind.field_1350, 6, 18});
        Fx.send(level, ultBind, 13, ultBind.field_1352, ultBind.field_1351 + 1, ultBind.field_1350, 1.6);
        sound(level, class_3417.field_14833, 2.8F, 0.4F);
        sound(level, class_3417.field_15152.comp_349(), 2.6F, 0.8F);
        sound(level, class_3417.field_15081, 2.6F, 0.5F);
        sound(level, class_3417.field_19167, 2.6F, 0.6F);
        embers(level, ultBind.method_1031(0, 1, 0), 40, 0.35);
        ultStage = -1;
        class_3222 foe = ultFoe;
        ultFoe = null;
        // The damage is glasswrightReflectedShare of max health, 0.2 of 900 being 180, with a
        // source built from the foe when one is known. It goes through method_5643, so the
        // phase-one clamp can turn it into the turn.
        method_5643(foe != null ? method_48923().method_48802(foe) : method_48923().method_48831(),
                (float) (method_6063() * c.glasswrightReflectedShare));
        // If the hit started the turn, MOVE is already TURN and the stun is skipped.
        if (method_5805() && move() != TURN) {
            start(STUNNED);
            play("stunned");
            field_6011.method_12778(RAYS_LIT, 0);
        }
    }

    /** Sends a numbered mirror gesture for the foe. */
    private void gesture(class_3218 level, class_3222 p, int which) {
        if (p != null) {
            Fx.send(level, p.method_19538(), 114, method_5628(),
                    new double[]{24, p.method_5628(), which, mirrorLeft ? 1 : 0});
        }
    }

    /**
     * Cancels the ultimate. It unhides the foe and clears its effects, frees any captive, and
     * clears the ultimate state. If the ultimate was still the move it ends it with half the usual
     * cooldown.
     */
    private void abortHighNoon(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        if (ultFoe != null) {
            HighNoon.HIDDEN.remove(ultFoe.method_5667());
            Fx.sendTo(ultFoe, 114, method_5628(), 22);
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{19, ultFoe.method_5628(), 0});
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{18, 0, method_5628(), ultFoe.method_5628()});
        }
        releaseCaught();
        ultStage = -1;
        ultFoe = null;
        method_5875(false);
        if (move() == ULT) {
            end(ULT, c.glasswrightUltCooldown / 2);
        }
    }

    /**
     * Stun: no movement and no lit rays for 120 ticks, then the rays relight and the ultimate's
     * cooldown starts, recorded under ULT.
     */
    private void stunned(class_3218 level) {
        hold();
        field_6011.method_12778(RAYS_LIT, 0);
        if (moveTick >= 120) {
            field_6011.method_12778(RAYS_LIT, 16);
            end(ULT, MelrovexConfig.get().glasswrightUltCooldown);
        }
    }

    /**
     * Dismounts and removes the hold entity if there is one, then clears both fields, so it can be
     * called repeatedly.
     */
    private void releaseCaught() {
        if (hold != null) {
            hold.method_5772();
            hold.method_31472();
        }
        hold = null;
        caught = null;
    }

    /**
     * Picks the scatter landing spot around the target, measured from a direction pointing from
     * the target back toward the boss. The first standable candidate wins; with none, or no
     * target, the boss's own position is returned and it flies in place.
     */
    private class_243 scatterSpot(class_3218 level, class_1309 t) {
        if (t == null) {
            return method_19538();
        }
        class_243 at = new class_243(t.method_23317(), floorY(), t.method_23321());
        class_243 away = horizontal(method_19538().method_1020(at));
        if (away.method_1027() < 1.0E-4) {
            away = forward().method_1021(-1);
        }
        away = away.method_1029();
        // A far boss, more than 9 blocks away, tries spots near that direction (0, ±35, ±70
        // degrees) at 4.5 blocks. A close boss tries wide angles (±110, ±140, ±80) at 5 blocks, so
        // it ends up past or beside the target.
        boolean far = horizontal(method_19538().method_1020(at)).method_1033() > 9.0;
        double[] turns = far ? new double[]{0, 35, -35, 70, -70}
                : new double[]{110, -110, 140, -140, 80, -80};
        // side randomly mirrors all the angles, so left and right are equally likely.
        double side = field_5974.method_43056() ? 1 : -1;
        for (double turn : turns) {
            // A standard 2D rotation of the away direction by the signed angle; for 0 degrees the
            // spot lies straight toward the boss.
            double a = Math.toRadians(turn * side);
            class_243 dir = new class_243(away.field_1352 * Math.cos(a) - away.field_1350 * Math.sin(a), 0,
                    away.field_1352 * Math.sin(a) + away.field_1350 * Math.cos(a));
            class_243 spot = at.method_1019(dir.method_1021(far ? 4.5 : 5.0));
            if (standable(level, spot)) {
                return spot;
            }
        }
        return method_19538();
    }

    /**
     * Short blink: it faces the target, jumps to a spot behind it at tick 6 with a 5-tick gone
     * window, faces the target again at 11, and at 12 ends and immediately begins a sweep or a
     * cleave.
     */
    private void step(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        hold();
        if (t != null && k < STEP_GONE) {
            face(t.method_19538());
        }
        if (k == 1) {
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{37, method_23317(), method_23318(), method_23321(), 5});
            sound(level, class_3417.field_14891, 1.6F, 1.5F);
        }
        if (k == STEP_GONE) {
            flyFrom = method_19538();
            flyTo = stepSpot(level, t);
            goneFor(level.method_8510(), STEP_BACK - STEP_GONE);
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{32,
                    flyFrom.field_1352, flyFrom.field_1351, flyFrom.field_1350, flyTo.field_1352, flyTo.field_1351, flyTo.field_1350, 5});
            method_33574(flyTo);
            sound(level, class_3417.field_15081, 2.0F, 1.1F);
            level.method_43128(null, flyFrom.field_1352, flyFrom.field_1351 + 2, flyFrom.field_1350,
                    class_3417.field_15013, class_3419.field_15251, 1.6F, 1.4F);
        }
        if (k == STEP_BACK) {
            if (t != null) {
                face(t.method_19538());
            }
            sound(level, class_3417.field_26945, 2.0F, 0.8F);
        }
        // A sweep is chosen when it is ready and either cleave is still cooling down or a coin
        // flip says so; otherwise cleave starts even if it is on cooldown.
        if (k >= STEP_LEN) {
            end(STEP, c.glasswrightStepCooldown);
            if (t != null && t.method_5805()) {
                long now = level.method_8510();
                boolean sweep = now >= readyAt(SWEEP)
                        && (now < readyAt(CLEAVE) || field_5974.method_43056());
                begin(level, sweep ? SWEEP : CLEAVE, t);
            }
        }
    }

    /**
     * Finds a spot 3.2 blocks from the target, preferring behind it by its look direction, then
     * the two rear diagonals, the two sides, and finally in front. The boss's own position is
     * returned when none is standable.
     */
    private class_243 stepSpot(class_3218 level, class_1309 t) {
        if (t == null) {
            return method_19538();
        }
        class_243 at = new class_243(t.method_23317(), floorY(), t.method_23321());
        // The look direction is flattened. If the target looks straight up or down it falls back
        // to the boss-to-target direction, then to the boss's facing.
        class_243 look = horizontal(t.method_5720());
        if (look.method_1027() < 1.0E-4) {
            look = horizontal(at.method_1020(method_19538()));
        }
        if (look.method_1027() < 1.0E-4) {
            look = forward();
        }
        look = look.method_1029();
        class_243 side = new class_243(-look.field_1350, 0, look.field_1352)
                .method_1021(field_5974.method_43056() ? 1 : -1);
        class_243[] ways = {look.method_1021(-1), look.method_1021(-1).method_1019(side).method_1029(),
                look.method_1021(-1).method_1020(side).method_1029(), side, side.method_1021(-1), look};
        for (class_243 w : ways) {
            class_243 spot = at.method_1019(w.method_1021(3.2));
            if (standable(level, spot)) {
                return spot;
            }
        }
        return method_19538();
    }

    /** Floor height of the arena, or the boss's own height without one. */
    private double floorY() {
        return centre != null ? centre.field_1351 : method_23318();
    }

    /**
     * A spot is standable when it is within 10.5 blocks of the centre, the block half a block
     * below has a collision shape, and the boss's box moved to the spot has no collisions.
     */
    private boolean standable(class_3218 level, class_243 spot) {
        if (centre != null && horizontal(spot.method_1020(centre)).method_1033() > 10.5) {
            return false;
        }
        class_2338 below = class_2338.method_49637(spot.field_1352, spot.field_1351 - 0.5, spot.field_1350);
        if (level.method_8320(below).method_26220(level, below).method_1110()) {
            return false;
        }
        return level.method_8587(this, method_5829().method_997(spot.method_1020(method_19538())));
    }

    /**
     * Scatter: the boss stays put until tick 10, flies the scatterPath arc from tick 11 to 26
     * hitting anything along its body once each, lands at 26, and ends at 40.
     */
    private void scatter(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        int k = moveTick;
        method_18799(class_243.field_1353);
        method_5942().method_6340();
        if (k == 1) {
            flyFrom = method_19538();
            flyTo = scatterSpot(level, t);
            if (t != null) {
                face(t.method_19538());
            }
            // The gone window starts at world time now + 9, the tick before the flight, and lasts
            // the 16 flight ticks, so the boss cannot be hurt in flight.
            goneFor(level.method_8510() + SCATTER_APART - 1, SCATTER_FLIGHT);
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{31,
                    flyFrom.field_1352, flyFrom.field_1351, flyFrom.field_1350, flyTo.field_1352, flyTo.field_1351, flyTo.field_1350, 9, 16});
            sound(level, class_3417.field_43154, 2.0F, 0.6F);
        }
        if (k == SCATTER_APART) {
            method_5875(true);
            sound(level, class_3417.field_15081, 2.0F, 0.7F);
            sound(level, class_3417.field_26942, 2.0F, 0.6F);
        }
        // Each flight tick tests a box around the chest 1.6 up. The push follows the horizontal
        // flight step, or is zero when the step is too short to give a direction.
        if (k > SCATTER_APART && k <= SCATTER_APART + SCATTER_FLIGHT) {
            class_243 was = method_19538();
            class_243 p = scatterPath(flyFrom, flyTo, (k - SCATTER_APART) / (double) SCATTER_FLIGHT);
            method_33574(p);
            class_243 way = horizontal(p.method_1020(was));
            class_243 body = p.method_1031(0, 1.6, 0);
            for (class_1309 e : foes(level, new class_238(body, body).method_1009(1.8, 2.0, 1.8))) {
                if (!struck.add(e.method_5667())) {
                    continue;
                }
                strike(level, e, (float) c.glasswrightScatterDamage,
                        way.method_1027() > 1.0E-4 ? way.method_1029().method_1021(0.6) : class_243.field_1353, 0.3, mobHit());
                level.method_43128(null, e.method_23317(), e.method_23318() + 1, e.method_23321(),
                        class_3417.field_15081, class_3419.field_15251, 1.2F, 1.3F);
            }
        }
        if (k == SCATTER_APART + SCATTER_FLIGHT) {
            method_33574(flyTo);
            method_5875(false);
            if (t != null) {
                face(t.method_19538());
            }
            sound(level, class_3417.field_26945, 2.0F, 0.5F);
            sound(level, class_3417.field_14891, 1.4F, 1.2F);
        }
        if (k >= SCATTER_LEN) {
            end(SCATTER, c.glasswrightScatterCooldown);
        }
    }

    /**
     * Sky attack state: next start times for the glass rake and the noonfall, the noonfall's
     * running count (-1 idle), the rake's ground point and trail, the noonfall spots, and a
     * per-entity time before the rake may burn again.
     */
    private long glassNext;
    private int fallTick = -1;
    private long fallNext;
    private class_243 glassAt = class_243.field_1353;
    private final List<class_243> glassTrail = new ArrayList<>();
    private final List<class_243> fallSpots = new ArrayList<>();
    private final Map<UUID, Long> glassBurnt = new HashMap<>();

    /** Moves during which the sky attacks hold off. */
    private boolean skyQuiet() {
        int mv = move();
        return mv == DORMANT || mv == WAKE || mv == TURN || mv == ULT || mv == CARRY
                || mv == STUNNED || Ultimates.beingStruck(this);
    }

    /**
     * Cancels any running sky attack, telling clients if a rake was showing, and pushes both next
     * start times at least 60 ticks out.
     */
    private void quietSky(class_3218 level) {
        if (glassTick >= 0) {
            Fx.send(level, glassAt, 114, method_5628(), new double[]{34, 0});
        }
        glassTick = -1;
        fallTick = -1;
        // max keeps a later scheduled time rather than pulling it earlier.
        long soon = level.method_8510() + 60;
        glassNext = Math.max(glassNext, soon);
        fallNext = Math.max(fallNext, soon);
    }

    /** The glass rake, and from phase two the noonfall. */
    private void skyLight(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        long now = level.method_8510();
        // During quiet moves any running attack is cancelled and both timers are pushed 60 ticks
        // ahead every tick, so a sky attack can only start 60 ticks after the quiet move ends.
        if (skyQuiet()) {
            if (glassTick >= 0 || fallTick >= 0) {
                quietSky(level);
            }
            glassNext = Math.max(glassNext, now + 60);
            fallNext = Math.max(fallNext, now + 60);
            return;
        }
        boolean two = phase() == 2;
        // A rake starts only with no rake running, its time due, a player target and a lens. Each
        // new rake delays the noonfall by at least 50 ticks, and each noonfall delays the rake by
        // at least 40, so the two rarely overlap.
        if (glassTick < 0 && now >= glassNext && t instanceof class_1657 && lensPoint != null) {
            class_243 at = new class_243(t.method_23317(), floorY(), t.method_23321());
            double a = field_5974.method_43058() * Math.PI * 2;
            // The rake starts 3.5 blocks from the target in a random direction. If that lies more
            // than 11 blocks from the centre, it is put 3.5 blocks from the target toward the
            // centre instead.
            glassAt = at.method_1031(Math.cos(a) * 3.5, 0, Math.sin(a) * 3.5);
            if (centre != null && horizontal(glassAt.method_1020(centre)).method_1033() > 11.0) {
                glassAt = at.method_1019(horizontal(centre.method_1020(at)).method_1029().method_1021(3.5));
            }
            glassAt = new class_243(glassAt.field_1352, floorY() + 0.05, glassAt.field_1350);
            glassTick = 0;
            glassTrail.clear();
            glassBurnt.clear();
            class_243 wheel = wheelAt();
            Fx.send(level, lensPoint, 114, method_5628(), new double[]{8, lensPoint.field_1352, lensPoint.field_1351, lensPoint.field_1350,
                    3, wheel.field_1352, wheel.field_1351, wheel.field_1350, 20});
            level.method_43128(null, lensPoint.field_1352, lensPoint.field_1351, lensPoint.field_1350,
                    class_3417.field_14891, class_3419.field_15251, 2.5F, 0.7F);
            fallNext = Math.max(fallNext, now + 50);
        }
        if (glassTick >= 0) {
            glassTick++;
            if (glassTick == GLASS_AIM) {
                level.method_43128(null, glassAt.field_1352, glassAt.field_1351, glassAt.field_1350,
                        class_3417.field_15013, class_3419.field_15251, 1.6F, 0.7F);
            }
            // In the drag window the point chases the target at up to glasswrightGlassSpeed a
            // tick, 20% faster in phase two, without overshooting, and a trail point is added
            // every second tick, at most 30 over the window.
            if (glassTick >= GLASS_AIM && glassTick < GLASS_DRAG + GLASS_AIM) {
                if (t != null) {
                    class_243 to = horizontal(t.method_19538().method_1020(glassAt));
                    double l = to.method_1033();
                    double speed = c.glasswrightGlassSpeed * (two ? 1.2 : 1.0);
                    if (l > 1.0E-3) {
                        glassAt = glassAt.method_1019(to.method_1021(Math.min(l, speed) / l));
                    }
                }
                if (glassTick % 2 == 0) {
                    glassTrail.add(glassAt);
                }
                Fx.send(level, glassAt, 114, method_5628(), new double[]{33,
                        lensPoint.field_1352, lensPoint.field_1351, lensPoint.field_1350,
                        glassAt.field_1352, glassAt.field_1351, glassAt.field_1350});
                for (class_1309 e : foes(level, new class_238(glassAt, glassAt).method_1009(1.0, 3.0, 1.0))) {
                    if (horizontal(e.method_19538().method_1020(glassAt)).method_1033() > 0.9) {
                        continue;
                    }
                    // Contact burns are limited to one every 10 ticks per entity, and only a hurt
                    // that lands sets it on fire.
                    if (now >= glassBurnt.getOrDefault(e.method_5667(), 0L)) {
                        if (e.method_5643(beam(glassAt), (float) c.glasswrightGlassDamage)) {
                            e.method_5639(2.0F);
                        }
                        glassBurnt.put(e.method_5667(), now + 10);
                    }
                }
                if (glassTick % 8 == 0) {
                    level.method_43128(null, glassAt.field_1352, glassAt.field_1351, glassAt.field_1350,
                            class_3417.field_14993, class_3419.field_15251, 1.5F, 1.2F);
                }
            }
            // Eruption: every foe within range is struck once if it stands within 1 block of any
            // segment between consecutive trail points; the burnt set prevents a second hit from
            // another segment.
            if (glassTick == GLASS_ERUPT) {
                Fx.send(level, glassAt, 114, method_5628(), new double[]{34, 1});
                Set<UUID> burnt = new HashSet<>();
                for (class_1309 e : foes(level, method_5829().method_1009(20, 14, 20))) {
                    for (int i = 0; i + 1 < glassTrail.size(); i++) {
                        if (alongLine(e.method_19538(), glassTrail.get(i), glassTrail.get(i + 1), 1.0)
                                && burnt.add(e.method_5667())) {
                            strike(level, e, (float) c.glasswrightGlassEruptDamage, class_243.field_1353, 0.45, beam(e.method_19538()));
                            break;
                        }
                    }
                }
                if (!glassTrail.isEmpty()) {
                    class_243 mid = glassTrail.get(glassTrail.size() / 2);
                    level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350,
                            class_3417.field_14970, class_3419.field_15251, 2.0F, 0.5F);
                    level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350,
                            class_3417.field_15013, class_3419.field_15251, 2.0F, 0.5F);
                }
                glassTick = -1;
                // The next rake is scheduled glasswrightGlassEvery ticks out, scaled by the
                // phase-two cooldown factor.
                glassNext = now + (long) (c.glasswrightGlassEvery * (two ? c.glasswrightPhase2Cooldowns : 1.0));
            }
        }
        if (!two) {
            return;
        }
        // Noonfall start: one spot under each valid arena player, or under the target if there are
        // none, plus extra random spots in the arena.
        if (fallTick < 0 && now >= fallNext) {
            fallSpots.clear();
            for (class_3222 p : level.method_18456()) {
                if (!p.method_7337() && !p.method_7325() && p.method_5805() && inArena(p)) {
                    fallSpots.add(new class_243(p.method_23317(), floorY(), p.method_23321()));
                }
            }
            if (fallSpots.isEmpty() && t != null) {
                fallSpots.add(new class_243(t.method_23317(), floorY(), t.method_23321()));
            }
            // Extra spots are 2 + round((1 - health/max) × 4): 2 at full health, 4 at half, 6 near
            // death.
            int more = 2 + Math.round((1.0F - method_6032() / method_6063()) * 4.0F);
            class_243 mid = centre != null ? centre : method_19538();
            for (int tries = 0; tries < 40 && more > 0; tries++) {
                double a = field_5974.method_43058() * Math.PI * 2;
                // Taking the square root of a uniform random makes the spots spread evenly over
                // the 10.5-block disc, not bunched at the centre.
                double r = Math.sqrt(field_5974.method_43058()) * 10.5;
                class_243 s = new class_243(mid.field_1352 + Math.cos(a) * r, floorY(), mid.field_1350 + Math.sin(a) * r);
                // Random spots must be more than 2.5 blocks from the boss and at least 3.2 from
                // every spot so far; 40 tries cap the loop, so fewer extras may be placed.
                boolean clear = horizontal(s.method_1020(method_19538())).method_1033() > 2.5;
                for (class_243 o : fallSpots) {
                    if (horizontal(s.method_1020(o)).method_1033() < 3.2) {
                        clear = false;
                    }
                }
                if (clear) {
                    fallSpots.add(s);
                    more--;
                }
            }
            for (class_243 s : fallSpots) {
                Fx.send(level, s, 114, method_5628(), new double[]{35, s.field_1352, s.field_1351 + 0.05, s.field_1350,
                        c.glasswrightNoonfallRadius, c.glasswrightNoonfallWarn});
            }
            sound(level, class_3417.field_19167, 2.0F, 1.2F);
            sound(level, class_3417.field_14703, 2.0F, 1.4F);
            fallTick = 0;
            glassNext = Math.max(glassNext, now + 40);
        }
        // After glasswrightNoonfallWarn ticks every spot strikes at once, hitting foes within the
        // radius from 1.5 below to 7 above the floor.
        if (fallTick >= 0 && ++fallTick >= c.glasswrightNoonfallWarn) {
            double r = c.glasswrightNoonfallRadius;
            for (class_243 s : fallSpots) {
                for (class_1309 e : foes(level, new class_238(s, s).method_1009(r + 0.5, 8, r + 0.5))) {
                    if (horizontal(e.method_19538().method_1020(s)).method_1033() <= r
                            && e.method_23318() > s.field_1351 - 1.5 && e.method_23318() < s.field_1351 + 7) {
                        strike(level, e, (float) c.glasswrightNoonfallDamage, class_243.field_1353, 0.5, beam(s));
                    }
                }
                Fx.send(level, s, 114, method_5628(), new double[]{36, s.field_1352, s.field_1351 + 0.03, s.field_1350, r});
                Fx.send(level, s, 114, method_5628(), new double[]{3, s.field_1352, s.field_1351 + 0.03, s.field_1350, r * 1.6, 18});
                Fx.send(level, s, 114, method_5628(), new double[]{4, s.field_1352, s.field_1351 + 0.03, s.field_1350, r * 1.9, field_5974.method_43048(1000)});
                level.method_43128(null, s.field_1352, s.field_1351 + 1, s.field_1350,
                        class_3417.field_14970, class_3419.field_15251, 1.4F, 0.6F);
                level.method_43128(null, s.field_1352, s.field_1351 + 1, s.field_1350,
                        class_3417.field_26979, class_3419.field_15251, 1.8F, 0.5F);
            }
            Fx.send(level, method_19538(), 13, method_23317(), method_23318(), method_23321(), 0.6);
            fallTick = -1;
            fallNext = now + c.glasswrightNoonfallEvery;
        }
    }

    /**
     * Refuses damage on the client, while turning or waking, while gone and in some ultimate
     * stages, and scales it in others. It wakes a dormant boss when a non-creative player hits it,
     * and in phase one turns a lethal hit into the start of the turn.
     */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_37908().field_9236) {
            return false;
        }
        int mv = move();
        if (mv == TURN || mv == WAKE) {
            return false;
        }
        if (gone()) {
            return false;
        }
        // Stage numbers here are raw ultStage values. Stages 5 and 6 refuse all damage, and stage
        // 8 refuses it once 70 ticks have passed in that stage.
        if (mv == ULT && (ultStage == 5 || ultStage == 6)) {
            return false;
        }
        if (mv == ULT && ultStage == 8
                && method_37908().method_8510() - ultAt >= 70) {
            return false;
        }
        // During stages 3 and 4, and while stunned, damage is scaled by the configured factors,
        // for example 0.5 to halve it.
        if (mv == ULT && (ultStage == 3 || ultStage == 4)) {
            amount *= (float) MelrovexConfig.get().glasswrightClashDamageTaken;
        }
        if (mv == STUNNED) {
            amount *= (float) MelrovexConfig.get().glasswrightStunDamageTaken;
        }
        // A dormant boss still takes this hit normally after waking.
        if (mv == DORMANT && method_37908() instanceof class_3218 level
                && source.method_5529() instanceof class_1657 p && !p.method_7337()) {
            wake(level, p);
        }
        // The leap's landing leaves the boss open on ticks 35 to 55, when its damage multiplier
        // applies.
        if (mv == FALL && moveTick > 34 && moveTick < 56) {
            amount *= (float) MelrovexConfig.get().glasswrightStuckDamageTaken;
        }
        // A phase-one hit that would leave 1 or less health, from a source without the checked
        // tag, is cut to leave exactly 1. With 30 health and a 40 hit it deals 29, sets health to
        // 1 and starts the turn; the tagged source skips this and can kill outright.
        if (phase() == 1 && method_6032() - amount <= 1 && !source.method_48789(class_8103.field_42242)) {
            boolean took = super.method_5643(source, Math.max(0, method_6032() - 1));
            method_6033(1);
            beginTurn();
            return took;
        }
        return super.method_5643(source, amount);
    }

    /**
     * Starts the turn into phase two: it aborts any ultimate, frees any captive, plays the turn
     * animation and stamps TURN_AT for the client.
     */
    private void beginTurn() {
        if (!(method_37908() instanceof class_3218 level)) {
            return;
        }
        if (move() == ULT) {
            abortHighNoon(level);
        }
        releaseCaught();
        start(TURN);
        play("turn");
        field_6011.method_12778(TURN_AT, level.method_8510());
        flyFrom = method_19538();
        method_5875(false);
    }

    /**
     * Turn timeline. While it runs, damage is refused and the sky is quiet. Health refills from 1
     * to max as the boss rises and roars, and at the end the fall, grab and ultimate cooldowns are
     * set fresh for phase two.
     */
    private void turn(class_3218 level) {
        int k = moveTick;
        method_18799(method_18798().method_18805(0, 1, 0));
        class_1309 t = method_5968();
        if (k < 8 && t != null) {
            face(t.method_19538());
        }
        if (k == 2) {
            sound(level, class_3417.field_15081, 2.0F, 0.5F);
            Fx.send(level, method_19538(), 13, method_23317(), method_23318() + 3, method_23321(), 1.0);
            embers(level, method_19538().method_1031(0, 3, 0), 30, 0.2);
        }
        if (k == TURN_DOWN) {
            Fx.send(level, method_19538(), 114, method_5628(), new double[]{4, method_23317(), method_23318() + 0.03, method_23321(), 3.2, field_5974.method_43048(1000)});
            sound(level, class_3417.field_14833, 2.0F, 0.4F);
            embers(level, method_19538().method_1031(0, 1.5, 0), 30, 0.2);
        }
        if (k == TURN_CASES) {
            field_6011.method_12778(PHASE, 2);
            bossBar.method_5416(class_1259.class_1260.field_5786);
            class_243 back = method_19538().method_1019(forward().method_1021(-0.8)).method_1031(0, 3, 0);
            Fx.send(level, back, 114, method_5628(), new double[]{11, back.field_1352, back.field_1351, back.field_1350, 3.5, 14});
            sound(level, class_3417.field_15081, 2.0F, 0.7F);
            sound(level, class_3417.field_14703, 2.0F, 1.2F);
        }
        if (k > TURN_CASES && k < TURN_RISE0 && k % 5 == 0) {
            embers(level, method_19538().method_1031(0, 4, 0), 10, 0.15);
        }
        if (k == TURN_RISE0) {
            method_5875(true);
            flyFrom = method_19538();
            sound(level, class_3417.field_14550, 2.4F, 0.7F);
        }
        if (k > TURN_RISE0 && k <= TURN_RISEN) {
            // The rise eases 4.5 blocks up over ticks 61 to 80 from where the turn began.
            method_33574(flyFrom.method_1031(0, RISE * smooth((k - TURN_RISE0) / 20.0), 0));
        }
        if (k == TURN_RISE0 + 10) {
            sound(level, class_3417.field_14550, 2.4F, 0.7F);
        }
        if (k > TURN_RISE0 && k <= TURN_LAND0) {
            // Health moves linearly from 1 to max over ticks 61 to 128. At tick 94 it is (94 -
            // 60)/68 = 0.5 of the way, so a 900-health boss has 450.5.
            method_6033(class_3532.method_16439((k - TURN_RISE0) / 68.0F, 1.0F, method_6063()));
        }
        if (k == TURN_ROAR) {
            class_243 heart = method_19538().method_1031(0, 3.1, 0);
            Fx.send(level, heart, 114, method_5628(), new double[]{11, heart.field_1352, heart.field_1351, heart.field_1350, 7, 30});
            Fx.send(level, heart, 114, method_5628(), new double[]{3, method_23317(), flyFrom.field_1351 + 0.03, method_23321(), 5, 26});
            Fx.send(level, heart, 13, heart.field_1352, heart.field_1351, heart.field_1350, 1.4);
            sound(level, class_3417.field_14733, 3.0F, 0.5F);
            sound(level, class_3417.field_19167, 3.0F, 0.5F);
            sound(level, class_3417.field_14891, 3.0F, 0.5F);
            // The roar pushes every foe within 7.5 blocks away from the boss; the knockback call
            // takes the reversed offset, which sends them outward.
            for (class_1309 e : foes(level, method_5829().method_1009(8, 8, 8))) {
                class_243 off = horizontal(e.method_19538().method_1020(method_19538()));
                if (off.method_1033() < 7.5) {
                    e.method_6005(1.4, -off.field_1352, -off.field_1350);
                    e.field_6037 = true;
                }
            }
        }
        if (k > TURN_ROAR && k < TURN_LAND0 && k % 3 == 0) {
            embers(level, method_19538().method_1031(0, 3, 0), 8, 0.3);
        }
        if (k > TURN_LAND0 && k <= TURN_END) {
            method_33574(flyFrom.method_1031(0, RISE * (1 - smooth((k - TURN_LAND0) / 22.0)), 0));
        }
        // Ends with full health and TURN_AT cleared. Fall becomes ready in 60 ticks, grab in 160
        // and the ultimate after its first delay; end(TURN, 0) gives the turn itself no cooldown.
        if (k >= TURN_END) {
            method_5875(false);
            method_6033(method_6063());
            field_6011.method_12778(TURN_AT, -1L);
            ready.put(FALL, level.method_8510() + 60);
            ready.put(GRAB, level.method_8510() + 160);
            ready.put(ULT, level.method_8510() + MelrovexConfig.get().glasswrightUltFirst);
            end(TURN, 0);
        }
    }

    /** Cells of the ward ring around the arena centre, from the floor up to the configured height. */
    List<class_2338> wardCells() {
        List<class_2338> out = new ArrayList<>();
        if (centre == null) {
            return out;
        }
        // Cells whose centres lie more than 12 and at most 13 blocks from the centre, scanning a
        // square 14 blocks each way. Each column stacks glasswrightWardHeight cells from the floor
        // block up.
        double in = 12.0, outR = 13.0;
        int y0 = (int) Math.floor(centre.field_1351 + 0.01);
        int cx = (int) Math.floor(centre.field_1352);
        int cz = (int) Math.floor(centre.field_1350);
        int up = MelrovexConfig.get().glasswrightWardHeight;
        for (int x = cx - (int) outR - 1; x <= cx + (int) outR + 1; x++) {
            for (int z = cz - (int) outR - 1; z <= cz + (int) outR + 1; z++) {
                double d = Math.hypot((x + 0.5) - centre.field_1352, (z + 0.5) - centre.field_1350);
                if (d > in && d <= outR) {
                    for (int y = y0; y < y0 + up; y++) {
                        out.add(new class_2338(x, y, z));
                    }
                }
            }
        }
        return out;
    }

    /**
     * Places ward blocks only into air cells, each oriented inward toward the centre, and leaves
     * any other block in the ring alone.
     */
    private void raiseWard(class_3218 level) {
        for (class_2338 p : wardCells()) {
            if (!level.method_8320(p).method_26215()) {
                continue;
            }
            level.method_8652(p, ModBlocks.SUN_WARD.method_9564()
                    .method_11657(SunWardBlock.INWARD, SunWardBlock.inwardFrom(p, centre.field_1352, centre.field_1350)), 2);
        }
    }

    /**
     * Clears only cells that still hold ward blocks, so other blocks placed in the ring survive.
     */
    private void lowerWard(class_3218 level) {
        for (class_2338 p : wardCells()) {
            if (SunWardBlock.is(level.method_8320(p))) {
                level.method_8652(p, class_2246.field_10124.method_9564(), 2);
            }
        }
    }

    /** Drops the prism heart for the players in the arena, kept inside the arena. */
    private void dropHeart(class_3218 level) {
        // The drop spot is 1.6 above the arena floor at the boss, pulled in to 10 blocks from the
        // centre if farther, and it is handed out to arena players who are alive and not
        // spectating.
        double floor = centre != null ? centre.field_1351 : method_23318();
        class_243 at = new class_243(method_23317(), floor + 1.6, method_23321());
        if (centre != null) {
            class_243 off = horizontal(at.method_1020(centre));
            if (off.method_1033() > 10.0) {
                at = new class_243(centre.field_1352, at.field_1351, centre.field_1350)
                        .method_1019(off.method_1029().method_1021(10.0));
            }
        }
        ChampionCores.drop(level, at, ModItems.PRISM_HEART,
                level.method_18766(p -> !p.method_7325() && p.method_5805() && inArena(p)));
        Fx.send(level, at, 11, at.field_1352, floor + 0.05, at.field_1350, 2.5, 2);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_14703, class_3419.field_15251, 3.0F, 1.2F);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_26980, class_3419.field_15251, 3.0F, 0.8F);
    }

    /**
     * Death timeline run each tick after dying. On the server, the first tick cancels the
     * ultimate, captives, shots and animations. Effects follow at fixed ticks, the ward drops with
     * the heart at 64, and at 66 nearby blocks are conquered, the bar is cleared and the boss
     * removed.
     */
    @Override
    protected void method_6108() {
        // On the client only the counter advances, so the death animation keeps its timing.
        if (!(method_37908() instanceof class_3218 level)) {
            field_6213++;
            return;
        }
        if (field_6213 == 0) {
            if (move() == ULT) {
                abortHighNoon(level);
            }
            releaseCaught();
            shots.clear();
            method_5875(false);
            field_6011.method_12778(ACTING_UNTIL, 0L);
            stopTriggeredAnim("action", null);
            sound(level, class_3417.field_15081, 2.0F, 0.4F);
        }
        field_6213++;
        if (field_6213 % 6 == 0) {
            embers(level, method_19538().method_1031(0, 2.5, 0), 10, 0.25);
        }
        if (field_6213 == 5) {
            sound(level, class_3417.field_14833, 2.0F, 0.5F);
        }
        if (field_6213 == DEATH_PLANT) {
            class_243 tip = method_19538().method_1019(class_243.method_1030(0.0F, method_36454()).method_1021(1.6));
            Fx.send(level, tip, 114, method_5628(), new double[]{4, tip.field_1352, tip.field_1351 + 0.03, tip.field_1350, 2.5, field_5974.method_43048(1000)});
            sound(level, class_3417.field_14785, 2.2F, 0.5F);
            sound(level, class_3417.field_15081, 2.0F, 0.5F);
        }
        if (field_6213 == DEATH_LOOK) {
            sound(level, class_3417.field_19167, 2.5F, 0.4F);
        }
        if (field_6213 == 58) {
            sound(level, class_3417.field_19344, 3.0F, 0.5F);
        }
        if (field_6213 == DEATH_SHATTER) {
            lowerWard(level);
            dropHeart(level);
            class_243 heart = method_19538().method_1031(0, 2.2, 0);
            Fx.send(level, heart, 114, method_5628(), new double[]{11, heart.field_1352, heart.field_1351, heart.field_1350, 8, 34});
            Fx.send(level, heart, 17, heart.field_1352, heart.field_1351, heart.field_1350, 5.0);
            sound(level, class_3417.field_15081, 3.0F, 0.6F);
            sound(level, class_3417.field_26979, 3.0F, 0.5F);
        }
        // Runs every tick from 66 on, and removal stops the ticks.
        if (field_6213 >= DEATH_SHATTER + 2) {
            CaughtSunBlockEntity.conquerNear(level, method_24515(), 3);
            bossBar.method_14094();
            method_5650(class_1297.class_5529.field_26998);
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (method_37908() instanceof class_3218 level
                && (reason == class_1297.class_5529.field_26998 || reason == class_1297.class_5529.field_26999)) {
            lowerWard(level);
        }
        releaseCaught();
        bossBar.method_14094();
        super.method_5650(reason);
    }

    /**
     * A server-side projectile moved by flyShots. volley and index identify it to clients, so one
     * end message can remove the matching visual.
     */
    static final class Shot {
        final int volley;
        final int index;
        class_243 pos;
        final class_243 vel;
        int life;
        final boolean feather;

        Shot(int volley, int index, class_243 pos, class_243 vel, int life, boolean feather) {
            this.volley = volley;
            this.index = index;
            this.pos = pos;
            this.vel = vel;
            this.life = life;
            this.feather = feather;
        }
    }

    private final List<Shot> shots = new ArrayList<>();
    private int volleys;

    /**
     * Fires n shots fanned across spread degrees around aim, and sends one message that carries
     * the start point, count, life and each velocity.
     */
    private void loose(class_3218 level, class_243 from, class_243 aim, int n, double spread, double speed, int life, boolean feather) {
        int volley = ++volleys;
        double yaw = Math.atan2(-aim.field_1352, aim.field_1350);
        double pitch = Math.asin(class_3532.method_15350(aim.field_1351, -1, 1));
        // Message layout: kind (6 for feathers, 5 for darts), volley id, start x, y, z, count,
        // life, then three velocity components per shot.
        double[] d = new double[7 + n * 3];
        d[0] = feather ? 6 : 5;
        d[1] = volley;
        d[2] = from.field_1352;
        d[3] = from.field_1351;
        d[4] = from.field_1350;
        d[5] = n;
        d[6] = life;
        for (int i = 0; i < n; i++) {
            // Shots are spread evenly from -spread/2 to +spread/2; for 8 shots over 80 degrees
            // that is about 11.4 degrees apart. With n = 1 the divisor is 1 and the single shot
            // goes at -spread/2.
            double a = yaw + Math.toRadians(-spread / 2 + spread * i / Math.max(1, n - 1));
            // Odd-index shots dip slightly, 0.06 radians for feathers and 0.03 for darts, so the
            // fan is staggered in height.
            double p = pitch - (feather ? 0.06 : 0.03) * (i % 2);
            class_243 v = new class_243(-Math.sin(a) * Math.cos(p), Math.sin(p), Math.cos(a) * Math.cos(p))
                    .method_1021(speed);
            shots.add(new Shot(volley, i, from, v, life, feather));
            d[7 + i * 3] = v.field_1352;
            d[8 + i * 3] = v.field_1351;
            d[9 + i * 3] = v.field_1350;
        }
        Fx.send(level, from, 114, method_5628(), d);
    }

    /**
     * Moves each shot one velocity step per tick. A shot ends when its life runs out, when it hits
     * a foe, or when its next point is inside a block with a collision shape, and clients are told
     * which shot ended and where.
     */
    private void flyShots(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        Iterator<Shot> it = shots.iterator();
        while (it.hasNext()) {
            Shot s = it.next();
            class_243 next = s.pos.method_1019(s.vel);
            // Life is counted down before the hit test, so a shot still hits on its last tick.
            boolean done = --s.life <= 0;
            for (class_1309 e : foes(level, new class_238(s.pos, next).method_1014(0.4))) {
                // The hit test uses each foe's box grown by 0.3, checking the segment crossing it
                // or the end point inside it, so a fast shot cannot pass between ticks.
                if (e.method_5829().method_1014(0.3).method_992(s.pos, next).isPresent()
                        || e.method_5829().method_1014(0.3).method_1006(next)) {
                    e.method_5643(beam(next), (float) (s.feather ? c.glasswrightFeatherDamage : c.glasswrightDartDamage));
                    done = true;
                    break;
                }
            }
            // Block checks look only at the end point of the step; a feather striking a block
            // leaves a ground effect.
            if (!done && !level.method_8320(class_2338.method_49638(next))
                    .method_26220(level, class_2338.method_49638(next)).method_1110()) {
                done = true;
                if (s.feather) {
                    Fx.send(level, next, 114, method_5628(), new double[]{12, next.field_1352,
                            Math.floor(next.field_1351) + 1, next.field_1350, 2.0, 12});
                }
            }
            s.pos = next;
            if (done) {
                Fx.send(level, next, 114, method_5628(), new double[]{13, s.volley, s.index,
                        next.field_1352, next.field_1351, next.field_1350});
                it.remove();
            }
        }
    }

    /**
     * Beam damage always comes from this boss's BEAM source; the position argument is not used in
     * building it.
     */
    private class_1282 beam(class_243 at) {
        return ModDamageTypes.source(method_37908(), ModDamageTypes.BEAM, this);
    }

    private class_1282 mobHit() {
        return method_48923().method_48812(this);
    }

    /**
     * Knockback is added to the target's velocity only when the hurt lands, and velocity is marked
     * changed so the push is sent to clients.
     */
    private void strike(class_3218 level, class_1309 e, float damage, class_243 push, double up, class_1282 source) {
        if (e.method_5643(source, damage)) {
            e.method_18799(e.method_18798().method_1031(push.field_1352, up, push.field_1350));
            e.field_6037 = true;
        }
    }

    /**
     * Clamps the projection of p onto segment a–b, then requires horizontal distance within r and
     * vertical under 2.5 to the nearest point. With a at 0, b at (10, 0, 0) and p at (12, 0, 0.5),
     * t clamps to 1 and the distance is about 2.06.
     */
    static boolean alongLine(class_243 p, class_243 a, class_243 b, double r) {
        class_243 ab = b.method_1020(a);
        // The max with 1e-6 keeps a zero-length segment from dividing by zero; every point then
        // measures from a.
        double t = class_3532.method_15350(p.method_1020(a).method_1026(ab) / Math.max(1.0E-6, ab.method_1027()), 0, 1);
        class_243 q = a.method_1019(ab.method_1021(t));
        return horizontal(p.method_1020(q)).method_1033() <= r && Math.abs(p.field_1351 - q.field_1351) < 2.5;
    }

    private class_243 forward() {
        return class_243.method_1030(0.0F, method_36454());
    }

    private class_243 right() {
        return class_243.method_1030(0.0F, method_36454() + 90.0F);
    }
    /**
     * Turns {ahead, up, right} offsets into a world point from the boss's position and current
     * yaw.
     */
    private class_243 local(double[] p) {
        return method_19538().method_1019(forward().method_1021(p[0])).method_1019(right().method_1021(p[2])).method_1031(0, p[1], 0);
    }
    /**
     * Linearly interpolates the right offset between points a and b by distance ahead, clamped to
     * the segment. For the lunge at 7.5 ahead: (7.5 - 2.48)/10.03 ≈ 0.5, giving 1.8 - 0.7 × 0.5 ≈
     * 1.45.
     */
    static double sideAt(double[] a, double[] b, double ahead) {
        return a[2] + (b[2] - a[2]) * class_3532.method_15350((ahead - a[0]) / (b[0] - a[0]), 0, 1);
    }
    /**
     * Turns, at most maxDeg a tick, so that a blade side blocks to the right passes through the
     * target.
     */
    private void aimBlade(class_243 at, double side, float maxDeg) {
        class_243 d = at.method_1020(method_19538());
        double dist = Math.sqrt(d.method_37268());
        if (dist < 1.0E-2) {
            return;
        }
        // Subtracting asin(side/dist) from the direct heading swings the body left so the offset
        // blade lines up. With side 1.45 at 7.5 blocks that is about 11 degrees.
        float want = (float) (Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350))
                - Math.toDegrees(Math.asin(class_3532.method_15350(side / dist, -1, 1))));
        method_36456(method_36454() + class_3532.method_15363(class_3532.method_15393(want - method_36454()), -maxDeg, maxDeg));
        field_6283 = field_6241 = method_36454();
    }

    /**
     * Wheel point 0.7 behind and 3.6 above the boss's feet; ray bursts, lens charges and lens
     * beams start or aim from it.
     */
    private class_243 wheelAt() {
        return method_19538().method_1019(forward().method_1021(-0.7)).method_1031(0, 3.6, 0);
    }

    /**
     * Keeps the boss in place: only vertical velocity survives and navigation stops.
     */
    private void hold() {
        method_18799(method_18798().method_18805(0, 1, 0));
        method_5942().method_6340();
    }

    /**
     * Snaps yaw to face a point; a point within 0.01 blocks keeps the current yaw.
     */
    private void face(class_243 at) {
        class_243 d = at.method_1020(method_19538());
        if (d.method_37268() < 1.0E-4) {
            return;
        }
        method_36456((float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)));
        field_6283 = field_6241 = method_36454();
    }

    /**
     * Like face, but the yaw change is wrapped to -180..180 before being clamped to maxDeg, so it
     * always turns the short way.
     */
    private void turnToward(class_243 at, float maxDeg) {
        class_243 d = at.method_1020(method_19538());
        if (d.method_37268() < 1.0E-4) {
            return;
        }
        float want = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        method_36456(method_36454() + class_3532.method_15363(class_3532.method_15393(want - method_36454()), -maxDeg, maxDeg));
        field_6283 = field_6241 = method_36454();
    }

    static class_243 horizontal(class_243 v) {
        return new class_243(v.field_1352, 0, v.field_1350);
    }

    /**
     * Linear interpolation, exact at t = 0 and t = 1; t is not clamped.
     */
    static class_243 lerp(class_243 a, class_243 b, double t) {
        return a.method_1019(b.method_1020(a).method_1021(t));
    }

    /**
     * Smoothstep on the clamped x: smooth(0.25) = 0.15625, smooth(0.5) = 0.5, and slopes are zero
     * at both ends.
     */
    static double smooth(double x) {
        x = class_3532.method_15350(x, 0, 1);
        return x * x * (3 - 2 * x);
    }

    private void sound(class_3218 level, class_3414 s, float volume, float pitch) {
        level.method_43128(null, method_23317(), method_23318() + 2.5, method_23321(), s, class_3419.field_15251, volume, pitch);
    }

    /**
     * Sends n ember particles with random horizontal direction and speed between 0.4 and 1.0 of
     * the given speed, each rising at least 0.05.
     */
    private void embers(class_3218 level, class_243 at, int n, double speed) {
        for (int i = 0; i < n; i++) {
            double a = field_5974.method_43058() * Math.PI * 2;
            double s = speed * (0.4 + field_5974.method_43058() * 0.6);
            level.method_14199(new LightMoteOptions(EMBER[field_5974.method_43048(EMBER.length)]),
                    at.field_1352, at.field_1351, at.field_1350, 0, Math.cos(a) * s, 0.05 + field_5974.method_43058() * speed, Math.sin(a) * s, 1.0);
        }
    }

    /**
     * Client-side ambient embers around the body, one every 4 ticks in phase one and every 2 in
     * phase two, none while dead, dormant or gone.
     */
    private void clientEmbers() {
        if (!method_5805() || move() == DORMANT || gone()) {
            return;
        }
        int every = phase() == 2 ? 2 : 4;
        if (field_6012 % every != 0) {
            return;
        }
        double a = field_5974.method_43058() * Math.PI * 2;
        double r = 0.6 + field_5974.method_43058() * 1.0;
        method_37908().method_8406(new LightMoteOptions(EMBER[field_5974.method_43048(EMBER.length)]),
                method_23317() + Math.cos(a) * r, method_23318() + 1.0 + field_5974.method_43058() * 3.2, method_23321() + Math.sin(a) * r,
                (field_5974.method_43058() - 0.5) * 0.02, 0.03 + field_5974.method_43058() * 0.03, (field_5974.method_43058() - 0.5) * 0.02);
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (home != null) {
            tag.method_10566("home", class_2512.method_10692(home));
        }
        if (centre != null) {
            tag.method_10549("cx", centre.field_1352);
            tag.method_10549("cy", centre.field_1351);
            tag.method_10549("cz", centre.field_1350);
        }
        if (focus != null && lensPoint != null) {
            tag.method_10549("fx", focus.field_1352);
            tag.method_10549("fy", focus.field_1351);
            tag.method_10549("fz", focus.field_1350);
            tag.method_10549("lx", lensPoint.field_1352);
            tag.method_10549("ly", lensPoint.field_1351);
            tag.method_10549("lz", lensPoint.field_1350);
        }
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        class_2512.method_10691(tag, "home").ifPresent(p -> home = p);
        if (tag.method_10545("cx")) {
            centre = new class_243(tag.method_10574("cx"), tag.method_10574("cy"), tag.method_10574("cz"));
        }
        if (tag.method_10545("fx")) {
            focus = new class_243(tag.method_10574("fx"), tag.method_10574("fy"), tag.method_10574("fz"));
            lensPoint = new class_243(tag.method_10574("lx"), tag.method_10574("ly"), tag.method_10574("lz"));
        }
        method_6033(method_6063());
        field_6011.method_12778(MOVE, DORMANT);
        field_6011.method_12778(PHASE, 1);
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Main controller with a 4-tick blend. It plays the death animation for the current phase
        // when dead, stops while an action animation runs, and otherwise loops walk or idle.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            if (method_29504()) {
                return state.setAndContinue(phase() == 2 ? DEATH2_A : DEATH_A);
            }
            if (acting()) {
                return PlayState.STOP;
            }
            // Walking counts as squared speed above 8e-4, about 0.028 blocks a tick, or the
            // animation state reporting movement.
            boolean walking = method_18798().method_37268() > 8.0E-4 || state.isMoving();
            return state.setAndContinue(phase() == 2 ? (walking ? WALK2_A : IDLE2_A) : (walking ? WALK_A : IDLE_A));
        }));
        // The action controller only plays triggered animations, one for each MOVES key, triggered
        // by name from play().
        AnimationController<Glasswright> action = new AnimationController<>(this, "action", 3, state -> PlayState.STOP);
        for (String move : MOVES.keySet()) {
            action.triggerableAnim(move, RawAnimation.begin().thenPlay(move));
        }
        controllers.add(action);
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_21922;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_19167;
    }

    @Override
    protected float method_6107() {
        return 1.6F;
    }
}
