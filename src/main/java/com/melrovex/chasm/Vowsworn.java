/*
 * Runs a shield-bearing hostile mob whose combat AI is a per-tick state machine in method_6007,
 * plus a static list of shield walls that several mobs join. Each state handler counts moveTick
 * from zero, reset by setState, and fires its effects at fixed ticks, while play() triggers a
 * named clip and records in ACTING_UNTIL how long it runs. Once its next move is due, an idle mob
 * first tries ShieldWall.tryForm. A formed wall moves and jabs its members and is advanced only
 * when tickWalls is called. Membership is kept from both sides, the mob's wall field and the
 * wall's members list, and leaveWall, lose and disband clear both.
 */
package com.melrovex.chasm;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2512;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;
import net.minecraft.server.MinecraftServer;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/** Shield-bearing mob: pike line, bash, brace and the shield wall. */
public class Vowsworn extends class_1588 implements GeoEntity {

    /* ---- move table: triggerable animation name -> tick length used for AI timing ---- */
    public static final Map<String, Integer> MOVES = new LinkedHashMap<>();

    static {
        // Each length is in game ticks, and play() adds it to the current game time to fill
        // ACTING_UNTIL. The handlers end on the same counts: pikeLine finishes at moveTick 34 and
        // bash at 24.
        MOVES.put("pike_line", 34);
        MOVES.put("reel", 30);
        MOVES.put("bash", 24);
        // brace_in lasts 6 ticks, so brace() starts the looping brace clip at moveTick 6;
        // brace_hit lasts 8, matching braceAgain = moveTick + 8.
        MOVES.put("brace_in", 6);
        MOVES.put("brace", 30);
        MOVES.put("brace_hit", 8);
        MOVES.put("wall_jab", 10);
        MOVES.put("flinch", 8);
    }

    /**
     * Values held in the STATE entry and switched on in method_6007; DORMANT is the default and is
     * restored on load and on reaching home.
     */
    public static final int DORMANT = 0, IDLE = 1, PIKE = 2, BASH = 3, BRACE = 4, REEL = 5, WALL = 6, CALLED = 7;

    /**
     * Colours passed to motes(): MOONLIGHT for formation and blocked hits, WHITE for breaks,
     * strikes and the thrust tip.
     */
    static final int MOONLIGHT = 0xA9C8F4, WHITE = 0xE8F1FF;

    /**
     * Current AI state, written through setState, call and the load path.
     */
    private static final class_2940<Integer> STATE = class_2945.method_12791(Vowsworn.class, class_2943.field_13327);
    /**
     * Entity id of the member in the next slot of the same wall, or -1 when there is none or the
     * slots are not adjacent; set by relink.
     */
    private static final class_2940<Integer> WALL_NEXT = class_2945.method_12791(Vowsworn.class, class_2943.field_13327);
    /**
     * Member count of this mob's wall, 0 when it is in none.
     */
    private static final class_2940<Integer> WALL_SIZE = class_2945.method_12791(Vowsworn.class, class_2943.field_13327);
    /**
     * Game time until which the current triggered move counts as running; acting() compares
     * against it, and the main animation controller stops while it holds.
     */
    private static final class_2940<Long> ACTING_UNTIL = class_2945.method_12791(Vowsworn.class, class_2943.field_39965);

    private static final RawAnimation IDLE_A = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation MARCH_A = RawAnimation.begin().thenLoop("march");
    private static final RawAnimation WALL_A = RawAnimation.begin().thenLoop("wall");
    /**
     * Played once and held, so the body keeps its last death pose during the delayed removal in
     * method_6108.
     */
    private static final RawAnimation DEATH_A = RawAnimation.begin().thenPlayAndHold("death");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public class_243 shieldMark;
    public long shieldMarkAt;

    /**
     * moveTick counts ticks since the last setState and drives every timed move; reelTicks is the
     * stagger length checked in the REEL state.
     */
    private int moveTick, reelTicks;
    /**
     * Game-time stamps: nextMove gates any move choice, the *Ready values are per-move cooldown
     * ends, and lastAway is when all targets were lost, with 0 meaning not counting.
     */
    private long nextMove, pikeReady, bashReady, braceReady, wallReady, lastAway;
    /**
     * Starting at -10 keeps the one-tick check in method_6060 false before any jab has happened.
     */
    private long jabbedAt = -10;
    /**
     * Thrust direction, locked at pike tick 12; defaults to +z.
     */
    private class_243 aim = new class_243(0, 0, 1);
    /**
     * Block the mob returns to and sleeps at; the only field saved with the entity.
     */
    private class_2338 home;
    /**
     * Destination of a CALLED march, cleared when the march ends.
     */
    private class_243 marchTo;

    /**
     * The wall this mob belongs to, or null; kept equal to the wall whose members list holds this
     * mob.
     */
    ShieldWall wall;
    /**
     * Position in the wall's layout, assigned along the line by tryForm; slots are not renumbered
     * when members leave, so gaps can appear.
     */
    int slot;
    /**
     * moveTick at which the brace clip restarts after a blocked hit.
     */
    private int braceAgain;
    /**
     * Ticks left before this member's wall jab lands; counted down by ShieldWall.tick.
     */
    int pendingJab;

    public Vowsworn(class_1299<? extends Vowsworn> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 12; //experience dropped
        method_5971();
    }

    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig cfg = MelrovexConfig.get();
        // Health, armor and speed come from config, with health scaled by the global mob
        // multiplier, so 40 with a multiplier of 1.5 gives 60; the last three values are fixed.
        return method_26918()
                .method_26868(class_5134.field_23716, cfg.vowHealth * cfg.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23724, cfg.vowArmor)
                .method_26868(class_5134.field_23719, cfg.vowSpeed)
                .method_26868(class_5134.field_23717, 24.0)
                .method_26868(class_5134.field_23718, 0.6)
                .method_26868(class_5134.field_47761, 1.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 b) {
        super.method_5693(b);
        // Defaults mean a fresh mob is dormant, outside any wall (next -1, size 0) and not acting.
        b.method_56912(STATE, DORMANT);
        b.method_56912(WALL_NEXT, -1);
        b.method_56912(WALL_SIZE, 0);
        b.method_56912(ACTING_UNTIL, 0L);
    }

    /**
     * Sets the home block; without it method_6007 adopts the first block the mob stands on.
     */
    public void post(class_2338 at) { this.home = at; }

    /** Spawns at {@code from}, facing and marching toward {@code to}. */
    public static Vowsworn call(class_3218 level, class_243 from, class_243 to, class_1309 target) {
        Vowsworn v = ModEntities.VOWSWORN.method_5883(level);
        // Entity creation can fail, in which case nothing is spawned and the caller gets null.
        if (v == null) return null;
        class_243 d = to.method_1020(from);
        // Yaw uses atan2(-dx, dz) in degrees, the same formula as face(): marching toward +z gives
        // 0, toward +x gives -90.
        v.method_5808(from.field_1352, from.field_1351, from.field_1350,
                (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350)), 0);
        // The spawn point becomes home, so a called mob walks back there and sleeps once the fight
        // is lost.
        v.home = class_2338.method_49638(from);
        v.marchTo = to;
        v.method_5980(target);
        v.field_6011.method_12778(STATE, CALLED);
        level.method_8649(v);
        motes(level, from.method_1031(0, 1.2, 0), MOONLIGHT, 14, 0.5, 0.03);
        level.method_43128(null, from.field_1352, from.field_1351, from.field_1350, class_3417.field_21866.comp_349(), class_3419.field_15251, 1.2f, 0.8f);
        return v;
    }

    public int state() { return this.field_6011.method_12789(STATE); }
    public int wallNext() { return this.field_6011.method_12789(WALL_NEXT); }
    public int wallSize() { return this.field_6011.method_12789(WALL_SIZE); }

    void setWallLink(int next, int size) {
        this.field_6011.method_12778(WALL_NEXT, next);
        this.field_6011.method_12778(WALL_SIZE, size);
    }

    /**
     * Names missing from MOVES are ignored, so a move must be listed there both to be registered
     * as a trigger and to get a duration.
     */
    public void play(String move) {
        Integer len = MOVES.get(move);
        if (len == null) return;
        triggerAnim("action", move);
        this.field_6011.method_12778(ACTING_UNTIL, method_37908().method_8510() + len);
    }

    /**
     * With no move played, the default of 0 makes this false.
     */
    boolean acting() { return method_37908().method_8510() < this.field_6011.method_12789(ACTING_UNTIL); }

    /**
     * Every state change resets moveTick and stops navigation, so no path carries over into the
     * new state.
     */
    void setState(int s) {
        this.field_6011.method_12778(STATE, s);
        moveTick = 0;
        method_5942().method_6340();
    }

    /**
     * end(0) allows a new move choice on the very next idle tick.
     */
    private void end(int pauseTicks) { setState(IDLE); nextMove = method_37908().method_8510() + pauseTicks; }

    /* no goals: the AI runs in method_6007 */
    @Override protected void method_5959() {}
    /* never despawns */
    @Override public boolean method_5974(double d) { return false; }

    @Override
    public void method_5773() { //body and head follow the yaw
        super.method_5773();
        this.field_6283 = this.field_6241 = method_36454();
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // The AI runs only on the server level and while the mob is alive.
        if (!(method_37908() instanceof class_3218 sw) || !method_5805()) return;
        MelrovexConfig cfg = MelrovexConfig.get();
        // Mobs placed without post() or call() adopt their first standing block as home.
        if (home == null) home = method_24515();

        class_1309 tgt = method_5968();
        // Nearest player within 20 blocks, excluding the two out-of-play player checks also used
        // in foe(); it serves both waking and re-acquiring.
        class_1657 near = sw.method_8604(method_23317(), method_23318(), method_23321(), 20.0,
                p -> !((class_1657) p).method_7337() && !p.method_7325());

        if (state() == DORMANT) {
            method_18799(method_18798().method_18805(0, 1, 0)); //hold still horizontally
            // Waking needs the player closer than vowWake and in line of sight.
            if (near != null && near.method_5739(this) < cfg.vowWake && method_6057(near)) wake(sw, near);
            return;
        }

        // The reset timer runs only while there is neither a nearby player nor a living target,
        // and any tick with either clears it. After vowResetTicks the mob heads home, and goHome
        // is called each tick until it arrives.
        if (near == null && (tgt == null || !tgt.method_5805())) {
            if (lastAway == 0) lastAway = sw.method_8510();
            if (sw.method_8510() - lastAway > cfg.vowResetTicks) { goHome(sw); return; }
        } else lastAway = 0;

        /* re-acquire: the nearest player takes over a lost, distant or out-of-play target */
        if (tgt == null || !tgt.method_5805() || tgt.method_5858(this) > 576
                || (tgt instanceof class_1657 pl && (pl.method_7337() || pl.method_7325()))) {
            // 576 is 24 squared, matching the 24.0 set in createAttributes. With no player near,
            // the old target is kept even when lost.
            if (near != null) { tgt = near; method_5980(near); }
        }

        // Incremented before dispatch, so a handler sees 1 on its first tick after setState.
        moveTick++;
        switch (state()) {
            case CALLED -> called(tgt);
            case IDLE -> idle(sw, tgt);
            case PIKE -> pikeLine(sw, tgt);
            case BASH -> bash(sw, tgt);
            case BRACE -> brace(sw, tgt);
            // The wall moves and jabs this mob itself; this only returns it to idle once the wall
            // is gone or finished.
            case WALL -> { if (wall == null || wall.done) end(10); }
            case REEL -> {
                method_18799(method_18798().method_18805(0, 1, 0)); //held in place while reeling
                // reelTicks is 30 after a blocked jab and 40 after a broken guard.
                if (moveTick >= reelTicks) end(10);
            }
        }
    }

    private void wake(class_3218 sw, class_1309 who) {
        method_5980(who);
        // Leaving DORMANT before the scan below stops neighbours from waking this mob again, which
        // ends the chain of wake calls.
        setState(IDLE);
        face(who.method_19538());
        sw.method_43128(null, method_23317(), method_23318() + 1.5, method_23321(), class_3417.field_21866.comp_349(), class_3419.field_15251, 1.2f, 0.7f);
        long now = sw.method_8510();
        // Each woken mob repeats the 16-block scan around itself, so dormant mobs in a chain wake
        // in turn.
        nextMove = now + 20; wallReady = now + 40;
        /* every dormant Vowsworn within 16 blocks wakes to the same fight */
        for (Vowsworn v : sw.method_8390(Vowsworn.class, method_5829().method_1014(16),
                o -> o.state() == DORMANT && o != this)) v.wake(sw, who);
    }

    private void goHome(class_3218 sw) {
        // Dropping the wall first keeps its members list from holding a mob that is walking away.
        leaveWall();
        method_5980(null);
        // The navigator gets a new destination only when its method_6357 check passes, and the
        // method returns here, so dormancy waits for arrival.
        if (home != null && method_5707(class_243.method_24955(home)) > 2) {
            if (method_5942().method_6357()) method_5942().method_6337(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5, 1.0);
            return;
        }
        // Once home, health is restored to full and the mob sleeps with its away timer cleared.
        method_6033(method_6063());
        setState(DORMANT);
        lastAway = 0;
    }

    private void called(class_1309 tgt) {
        // The march ends on any of: no destination, more than 60 ticks, or coming within 1 of the
        // point; end(10) then gives a short pause before fighting.
        if (marchTo == null || moveTick > 60 || method_5707(marchTo) < 1) { marchTo = null; end(10); return; }
        if (method_5942().method_6357()) method_5942().method_6337(marchTo.field_1352, marchTo.field_1351, marchTo.field_1350, 1.0);
        face(marchTo);
    }

    /* ---- idle: try a shield wall, else pick a ready move at random, else close in ---- */
    private void idle(class_3218 sw, class_1309 tgt) {
        if (tgt == null) return;
        long now = sw.method_8510();
        face(tgt.method_19538());
        double d = method_5739(tgt);
        // Moves are chosen only once nextMove has passed; until then the mob still turns and
        // closes distance below.
        boolean ready = now >= nextMove;

        if (ready) {
            // Wall formation takes priority; on success this mob is already in WALL state.
            if (now >= wallReady && ShieldWall.tryForm(sw, this, tgt)) return;
            boolean los = method_6057(tgt);
            List<Integer> opts = new ArrayList<>();
            if (d <= 2.8 && now >= bashReady) opts.add(BASH);
            // Pike needs a gap of at least 2.5 blocks, up to the configured reach, and clear line
            // of sight.
            if (d >= 2.5 && d <= MelrovexConfig.get().vowPikeReach && los && now >= pikeReady) opts.add(PIKE);
            if (d <= 4.5 && now >= braceReady && tgt.method_6083() > tgt.field_6012 - 30) opts.add(BRACE); //target attacked within the last 30 ticks
            // Ranges overlap: at 2.6 blocks bash, pike and brace can all be listed, and one is
            // drawn uniformly.
            if (!opts.isEmpty()) { begin(opts.get(field_5974.method_43048(opts.size()))); return; }
        }
        // Chases only beyond 4.2 blocks; closer in, the mob stands and waits for a ready move.
        if (d > 4.2) method_5942().method_6335(tgt, 1.0);
        else method_5942().method_6340();
    }

    void begin(int move) {
        // setState runs first because it resets moveTick; the opening clip then starts on the same
        // tick, and other states get no clip here.
        setState(move);
        switch (move) {
            case PIKE -> play("pike_line");
            case BASH -> play("bash");
            case BRACE -> play("brace_in");
        }
    }

    /* ---- pike line: aim locks at tick 12, the thrust lands at tick 19 ---- */
    private void pikeLine(class_3218 sw, class_1309 tgt) {
        MelrovexConfig cfg = MelrovexConfig.get();
        int t = moveTick;
        method_18799(method_18798().method_18805(0, 1, 0));
        if (t < 12 && tgt != null) face(tgt.method_19538());
        // Aim comes from yaw alone, so the thrust is level and stops tracking the target after
        // tick 12.
        if (t == 12) aim = class_243.method_1030(0, method_36454());
        // Ticks 12, 14, 16 and 18 each send a trace from 0.6 blocks ahead out to the full reach
        // along the locked aim.
        if (t >= 12 && t <= 18 && t % 2 == 0) { //warning trace down the locked line
            class_243 p = method_19538().method_1019(aim.method_1021(0.6));
            Fx.send(sw, method_19538(), 9, method_5628(),
                    p.field_1352, p.field_1351 + 0.1, p.field_1350,
                    p.field_1352 + aim.field_1352 * cfg.vowPikeReach, p.field_1351 + 0.1, p.field_1350 + aim.field_1350 * cfg.vowPikeReach,
                    1, 1);
        }
        if (t == 12) sw.method_43128(null, method_23317(), method_23318() + 1.5, method_23321(), class_3417.field_26980, class_3419.field_15251, 1.5f, 1.4f);
        if (t == 19) { //thrust
            // Steps half a block along the aim as it strikes.
            method_5784(class_1313.field_6308, aim.method_1021(0.5));
            jab(sw, aim, cfg.vowPikeReach, cfg.vowPikeDamage);
            sw.method_43128(null, method_23317(), method_23318() + 1.5, method_23321(), class_3417.field_15001.comp_349(), class_3419.field_15251, 1.4f, 0.8f);
        }
        // The cooldown counts from the end of the 34-tick move, not from the thrust.
        if (t >= 34) { pikeReady = sw.method_8510() + cfg.vowPikeCooldown; end(8); }
    }

    /** A thrust along {@code dir}, from chest height out to {@code reach}, about ±0.5 across.
     *  Shared with the wall's jabs. */
    void jab(class_3218 sw, class_243 dir, double reach, double dmg) {
        // Recorded so a block reported in method_6060 within one tick counts as stopping this jab.
        jabbedAt = sw.method_8510();
        class_243 o = method_19538().method_1031(0, 1.3, 0);
        class_243 end = o.method_1019(dir.method_1021(reach));
        // The box spanning start and end, grown by 1, is only a coarse filter; the exact test
        // follows.
        for (class_1309 e : sw.method_8390(class_1309.class, new class_238(o, end).method_1014(1), this::foe)) {
            // rel runs from the line start to the victim's mid-height; dir is expected to be a
            // unit vector, so along is a distance.
            class_243 rel = e.method_19538().method_1031(0, e.method_17682() / 2f, 0).method_1020(o);
            double along = rel.method_1026(dir);
            double across = rel.method_1020(dir.method_1021(along)).method_37267();
            // Example: a target 2 ahead and 0.3 to the side with width 0.6 gives along 2 and
            // across 0.3, inside 0.5 + 0.3, so it is hit when 2 <= reach + 0.3.
            if (along < 0 || along > reach + e.method_17681() / 2f || across > 0.5 + e.method_17681() / 2f
                    || Math.abs(rel.field_1351) > 1.6) continue; //too far above or below the line
            // Knockback is applied only when the damage call returns true.
            if (e.method_5643(method_48923().method_48812(this), (float) dmg)) e.method_6005(0.3, -dir.field_1352, -dir.field_1350);
        }
        // Six motes at reach/6 steps along the line; the sixth, at the tip, is WHITE.
        for (int i = 1; i <= 6; i++) //visible thrust line
            motes(sw, o.method_1019(dir.method_1021(reach * i / 6.0)),
                    i == 6 ? WHITE : MOONLIGHT, 2, 0.08, 0.01);
    }

    @Override
    protected void method_6060(class_1309 victim) {
        super.method_6060(victim);
        if (method_37908() instanceof class_3218 sw && sw.method_8510() - jabbedAt <= 1) { //a fresh jab was blocked: reel
            sw.method_43128(null, method_23317(), method_23318() + 1.5, method_23321(), class_3417.field_15150, class_3419.field_15251, 1.4f, 0.7f);
            motes(sw, method_19538().method_1031(0, 2.2, 0), WHITE, 10, 0.3, 0.06);
            // Only blocks within one tick of jabbedAt stagger the mob.
            reel(30);
        }
    }

    /** Leaves any wall and staggers for the given number of ticks. */
    void reel(int ticks) {
        // Leaving the wall first means a staggered member drops out, and the rest relink or
        // disband.
        leaveWall();
        setState(REEL);
        // Set after setState so REEL counts from moveTick 0 up to this value.
        reelTicks = ticks;
        play("reel");
    }

    /* ---- bash: a forward shove at tick 11, hitting foes in front within 2.8 blocks ---- */
    private void bash(class_3218 sw, class_1309 tgt) {
        MelrovexConfig cfg = MelrovexConfig.get();
        int t = moveTick;
        method_18799(method_18798().method_18805(0, 1, 0));
        // Tracks the target until tick 10; the strike direction is taken from the yaw at tick 11.
        if (t < 10 && tgt != null) face(tgt.method_19538());
        if (t == 4) sw.method_43128(null, method_23317(), method_23318() + 1.5, method_23321(), class_3417.field_14891, class_3419.field_15251, 1.0f, 1.8f);
        if (t == 11) {
            class_243 fwd = class_243.method_1030(0, method_36454());
            method_5784(class_1313.field_6308, fwd.method_1021(0.6)); //steps in with the strike
            class_243 o = method_19538().method_1019(fwd.method_1021(0.9)).method_1031(0, 1, 0);
            Fx.send(sw, o, 11, method_23317() + fwd.field_1352 * 0.9, method_23318() + 0.05,
                    method_23321() + fwd.field_1350 * 0.9, 2.2, 1);
            motes(sw, o, WHITE, 12, 0.4, 0.08);
            sw.method_43128(null, o.field_1352, o.field_1351, o.field_1350, class_3417.field_14833, class_3419.field_15251, 0.8f, 1.6f);
            // The box grown by 2.6 sideways and 0.5 vertically is the coarse filter for the cone
            // test below.
            for (class_1309 e : sw.method_8390(class_1309.class, method_5829().method_1009(2.6, 0.5, 2.6), this::foe)) {
                class_243 to = flat(e.method_19538().method_1020(method_19538()));
                if (e.method_5739(this) > 2.8 || to.method_1026(fwd) <= 0.5) continue; //within 2.8 blocks and 60° of forward
                if (e.method_5643(method_48923().method_48812(this), (float) cfg.vowBashDamage)) {
                    e.method_6005(cfg.vowBashKnockback, -fwd.field_1352, -fwd.field_1350);
                    e.field_6037 = true; //sync the knockback
                }
            }
            // Because the bash runs until tick 24, the pike is already off cooldown when idle
            // chooses again.
            pikeReady = Math.min(pikeReady, sw.method_8510() + 6); //a follow-up thrust opens soon
        }
        // The bash cooldown counts from the end of the move, followed by a 4-tick pause.
        if (t >= 24) { bashReady = sw.method_8510() + cfg.vowBashCooldown; end(4); }
    }

    /* ---- brace: hold, turn slowly toward the target; frontal hits are blocked ---- */
    private void brace(class_3218 sw, class_1309 tgt) {
        MelrovexConfig cfg = MelrovexConfig.get();
        method_18799(method_18798().method_18805(0, 1, 0));
        // Turns at most 6 degrees per tick, so a foe stepping 60 degrees around takes about 10
        // ticks to be faced again.
        if (tgt != null) turnToward(tgt.method_19538(), 6);
        // The brace clip starts at tick 6 as brace_in ends, repeats every 30 ticks (36, 66, ...)
        // to match its length, and restarts at braceAgain after a blocked hit.
        if (moveTick == 6 || moveTick == braceAgain
                || (moveTick > 6 && (moveTick - 6) % 30 == 0)) play("brace");
        if (moveTick >= cfg.vowBraceTicks) { braceReady = sw.method_8510() + cfg.vowBraceCooldown; end(6); }
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Guard and reaction logic run only on the server level; both paths end in the normal
        // damage handling.
        if (method_37908() instanceof class_3218 sw) {
            // Sources carrying the field_42242 tag, and hits on a dead mob, skip every reaction.
            if (!source.method_48789(class_8103.field_42242) && method_5805()) {
                class_1297 atk = source.method_5529();
                // Damage from any living attacker wakes a dormant mob and its dormant neighbours.
                if (state() == DORMANT && atk instanceof class_1309 a) wake(sw, a);
                // A called mob breaks off the march and turns on the attacker with no pause.
                if (state() == CALLED && atk instanceof class_1309 a) { method_5980(a); end(0); }
                boolean shield = state() == BRACE || state() == WALL;
                if (shield && atk instanceof class_1309 a) {
                    class_243 fwd = class_243.method_1030(0, method_36454());
                    class_243 to = flat(a.method_19538().method_1020(method_19538()));
                    boolean axe = a.method_42149();
                    // Three zones by the dot product of facing and flat direction to the attacker:
                    // below -0.3 breaks the guard, above cos 70° (about 0.342) is blocked, and in
                    // between the hit lands normally.
                    boolean backHit = to.method_1026(fwd) < -0.3;
                    if (axe || backHit) { //axes and hits from behind break the guard
                        sw.method_43128(null, method_23317(), method_23318() + 1.5, method_23321(), class_3417.field_15239, class_3419.field_15251, 1.4f, 0.8f);
                        motes(sw, method_19538().method_1031(0, 1.3, 0), WHITE, 14, 0.4, 0.06);
                        reel(40);
                    } else if (to.method_1026(fwd) > Math.cos(Math.toRadians(70))) { //attacker within 70° of forward
                        sw.method_43128(null, method_23317(), method_23318() + 1.5, method_23321(), class_3417.field_43154, class_3419.field_15251, 1.4f, 1.6f);
                        motes(sw, method_19538().method_1019(fwd.method_1021(0.6)).method_1031(0, 1.3, 0), MOONLIGHT, 6, 0.2, 0.05);
                        // In a brace, the recoil clip plays, the brace clip is rescheduled 8 ticks
                        // on, and the mob slides 0.15 back; a wall member gets only the sound and
                        // motes.
                        if (state() == BRACE) { play("brace_hit"); braceAgain = moveTick + 8; method_5784(class_1313.field_6308, fwd.method_1021(-0.15)); }
                        return false; //a blocked hit deals no damage
                    }
                }
                // Example: a multiplier of 1.5 turns a 6-point hit into 9.
                if (state() == REEL) amount *= (float) MelrovexConfig.get().vowReelDamageTaken; //reeling takes scaled damage
                // Flinch plays only in IDLE with no move running, so it never cuts off an attack.
                if (state() == IDLE && !acting()) play("flinch");
            }
            return super.method_5643(source, amount);
        }
        return super.method_5643(source, amount);
    }

    @Override
    protected void method_6108() {
        // Runs on the first pass, while the counter is still 0, before it is incremented below.
        if (this.field_6213 == 0) {
            leaveWall();
            this.field_6011.method_12778(ACTING_UNTIL, 0L); //clear any running move
            stopTriggeredAnim("action", null); //and stop the action layer
        }
        // This override does not call super, so the counter, the motes at 30 and the removal at 60
        // are all handled here.
        this.field_6213++;
        if (method_37908() instanceof class_3218 sw) {
            if (this.field_6213 == 30) motes(sw, method_19538().method_1031(0, 1.2, 0), MOONLIGHT, 10, 0.5, 0.02);
            // The removed check keeps the burst from repeating once removal has happened.
            if (this.field_6213 >= 60 && !method_31481()) { //after 3 s, vanish in a burst
                motes(sw, method_19538().method_1031(0, 1.2, 0), WHITE, 30, 0.6, 0.05);
                sw.method_43128(null, method_23317(), method_23318() + 1.0, method_23321(), class_3417.field_26942, class_3419.field_15251, 1.2f, 0.9f);
                method_5650(class_1297.class_5529.field_26998);
            }
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Every removal path drops wall membership first, so the wall's list loses this mob at
        // once.
        leaveWall();
        super.method_5650(reason);
    }

    void leaveWall() {
        // lose() already clears the link, but the fields are reset again for when wall is null or
        // lose finds no entry.
        if (wall != null) wall.lose(this);
        wall = null;
        setWallLink(-1, 0);
    }

    boolean foe(class_1309 e) {
        // Only players and the current target count as foes; other Vowsworn, MoonMarshal and
        // out-of-play players are excluded, so jabs, bashes and shoves skip allies and ignore
        // other nearby mobs.
        return e != this && e.method_5805() && !(e instanceof Vowsworn) && !(e instanceof MoonMarshal)
                && !(e instanceof class_1657 p && (p.method_7337() || p.method_7325()))
                && (e instanceof class_1657 || e == method_5968());
    }

    void face(class_243 at) {
        class_243 d = at.method_1020(method_19538());
        // Skips when the point is almost exactly at this mob's position, where the angle would be
        // meaningless.
        if (d.method_37268() < 1e-4) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        method_36456(yaw); this.field_6241 = yaw; this.field_6283 = yaw;
    }

    void turnToward(class_243 at, float rate) {
        class_243 d = at.method_1020(method_19538());
        if (d.method_37268() < 1e-4) return;
        float want = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        // The difference is passed through method_15393 and then clamped to plus or minus rate
        // degrees, bounding the turn per call.
        float yaw = method_36454() + class_3532.method_15363(class_3532.method_15393(want - method_36454()), -rate, rate);
        method_36456(yaw); this.field_6241 = yaw; this.field_6283 = yaw;
    }

    static class_243 flat(class_243 v) {
        class_243 f = new class_243(v.field_1352, 0, v.field_1350);
        // Falls back to +z when the input has almost no horizontal part, so callers always get a
        // unit vector to dot against.
        return f.method_1027() < 1e-4 ? new class_243(0, 0, 1) : f.method_1029();
    }

    static void motes(class_3218 sw, class_243 at, int color, int count, double spread, double speed) {
        // The same spread is used on all three axes.
        sw.method_14199(new LightMoteOptions(color), at.field_1352, at.field_1351, at.field_1350, count, spread, spread, spread, speed);
    }

    /* ---- sounds ---- */
    @Override protected class_3414 method_6011(class_1282 s) { return class_3417.field_21922; }
    @Override protected class_3414 method_6002() { return class_3417.field_19167; }
    @Override protected void method_5712(class_2338 p, class_2680 s) {
        method_5783(class_3417.field_21920, 0.5f, 0.8f);
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // Only home is stored; state, wall membership and cooldowns are not.
        if (home != null) tag.method_10566("home", class_2512.method_10692(home));
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // A missing tag leaves home null, so method_6007 adopts the current block.
        home = class_2512.method_10691(tag, "home").orElse(null);
        method_6033(method_6063());
        this.field_6011.method_12778(STATE, DORMANT); //always reload dormant and at full health
    }

    /* ---- animation ---- */

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death comes first, then any triggered move; otherwise WALL loops its pose, and the mob
        // marches when the method_37268 value of its motion exceeds 0.0006, else idles.
        controllers.add(new AnimationController<>(this, "main", 4, s -> {
            if (method_29504()) return s.setAndContinue(DEATH_A);
            if (acting()) return PlayState.STOP; //the action layer owns the body
            int st = state();
            if (st == WALL) return s.setAndContinue(WALL_A);
            return s.setAndContinue(method_18798().method_37268() > 0.0006 ? MARCH_A : IDLE_A);
        }));
        // The action controller has no base animation; it plays only clips triggered by play(),
        // each registered from a MOVES key and played once.
        AnimationController<Vowsworn> act = new AnimationController<>(this, "action", 0, s -> PlayState.STOP);
        for (String m : MOVES.keySet()) act.triggerableAnim(m, RawAnimation.begin().thenPlay(m));
        controllers.add(act);
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /* render box wider than the hitbox so the shield stays visible */
    @Override
    public class_238 method_5830() { return method_5829().method_1014(3); }

    /* ============================== the shield wall ============================== */

    static final List<ShieldWall> WALLS = new ArrayList<>();

    /**
     * A line of two to four members facing one foe. Members are stepped toward slot positions laid
     * out across dir around centre. After a 20-tick forming phase the line wheels, advances,
     * shoves and jabs, and disbands when too few members remain or the foe is lost.
     */
    static final class ShieldWall {
        /**
         * Gap between neighbouring slot positions, in blocks.
         */
        static final double SPACING = 0.95;
        final List<Vowsworn> members = new ArrayList<>();
        final class_1309 foe;
        final int formed; //size at formation; slot positions are laid out from it
        /**
         * centre is the line's midpoint and dir its unit facing; both change after forming.
         */
        class_243 centre, dir;
        /**
         * tick counts wall updates; jabTurn rotates the jab through the members.
         */
        int tick, jabTurn;
        /**
         * Set once by disband; tickWalls drops walls carrying it.
         */
        boolean done;

        /**
         * formed keeps the founding count even as members leave, so the remaining members hold
         * their places.
         */
        private ShieldWall(class_1309 foe, List<Vowsworn> m) { this.foe = foe; members.addAll(m); formed = m.size(); }

        static boolean tryForm(class_3218 sw, Vowsworn lead, class_1309 tgt) {
            // Forms only between 3.5 and 14 blocks from the target.
            if (lead.method_5739(tgt) < 3.5 || lead.method_5739(tgt) > 14) return false;
            // Candidates are living, idle, not acting and in no other wall, within the lead's box
            // grown by 8.
            List<Vowsworn> near = sw.method_8390(Vowsworn.class, lead.method_5829().method_1014(8),
                    o -> o != lead && o.method_5805() && o.wall == null && o.state() == IDLE && !o.acting());
            if (near.isEmpty()) return false;
            // Nearest first, and at most three are taken, so a wall has two to four members.
            near.sort(Comparator.comparingDouble(o -> o.method_5858(lead)));
            List<Vowsworn> m = new ArrayList<>(List.of(lead));
            for (Vowsworn o : near) if (m.size() < 4) m.add(o);

            ShieldWall w = new ShieldWall(tgt, m);
            class_243 sum = class_243.field_1353;
            for (Vowsworn v : m) sum = sum.method_1019(v.method_19538());
            // centre is the mean position of the members.
            w.centre = sum.method_1021(1.0 / m.size());
            w.dir = flat(tgt.method_19538().method_1020(w.centre)); //face the foe

            // side is dir turned a quarter turn in the horizontal plane; sorting by it orders
            // members along the line, so each gets the slot on its own side and nobody crosses.
            class_243 side = new class_243(-w.dir.field_1350, 0, w.dir.field_1352);
            m.sort(Comparator.comparingDouble(o -> o.method_19538().method_1020(w.centre).method_1026(side)));
            // The WALL state also resets each member's moveTick and stops its navigation.
            for (int i = 0; i < m.size(); i++) { Vowsworn v = m.get(i); v.wall = w; v.slot = i; v.setState(WALL); }
            w.relink(); //link once every slot is set
            sw.method_43128(null, w.centre.field_1352, w.centre.field_1351 + 1, w.centre.field_1350, class_3417.field_21866.comp_349(), class_3419.field_15251, 1.5f, 0.6f);
            sw.method_43128(null, w.centre.field_1352, w.centre.field_1351 + 1, w.centre.field_1350, class_3417.field_19167, class_3419.field_15251, 1.0f, 1.6f);
            for (Vowsworn v : m) motes(sw, v.method_19538().method_1019(w.dir.method_1021(0.5)).method_1031(0, 1.3, 0), MOONLIGHT, 8, 0.25, 0.02);
            // Registered here so tickWalls begins advancing it.
            WALLS.add(w);
            return true;
        }

        class_243 slotAt(int s) {
            class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352);
            // Slots are centred: with formed 4, slots 0 and 3 sit 1.425 either side of centre, and
            // slots 1 and 2 sit 0.475 either side.
            return centre.method_1019(side.method_1021((s - (formed - 1) / 2.0) * SPACING));
        }

        void lose(Vowsworn v) {
            // Returns early for a mob that is not a member, so repeated calls change nothing.
            if (!members.remove(v)) return;
            v.wall = null;
            v.setWallLink(-1, 0);
            // With fewer than two members left, the wall breaks up.
            if (members.size() < 2) disband(); else relink();
        }

        void relink() {
            // Sorting by slot lets each member check whether the next entry is its direct
            // neighbour.
            members.sort(Comparator.comparingInt(o -> o.slot));
            for (int i = 0; i < members.size(); i++) {
                Vowsworn cur = members.get(i);
                Vowsworn next = i + 1 < members.size() ? members.get(i + 1) : null;
                // Example: remaining slots 0, 1 and 3 link 0 to 1's entity id and give 1 and 3 the
                // value -1, all with size 3.
                cur.setWallLink(next != null && next.slot == cur.slot + 1 ? next.method_5628() : -1, members.size());
            }
        }

        void disband() {
            // Guards against re-entry; the done flag also lets tickWalls discard the wall.
            if (done) return;
            done = true;
            // Iterates a copy because members is cleared at the end.
            for (Vowsworn v : List.copyOf(members)) {
                v.wall = null;
                v.setWallLink(-1, 0);
                v.wallReady = v.method_37908().method_8510() + MelrovexConfig.get().vowWallCooldown;
                // members still holds everyone during this loop, so size 1 means a lone survivor,
                // which drops straight into a brace instead of idling.
                if (members.size() == 1 && v.method_5805() && v.state() == WALL) { v.begin(BRACE); continue; }
                // Members already out of WALL, such as reeling ones, keep their state.
                if (v.method_5805() && v.state() == WALL) v.end(10);
            }
            members.clear();
        }

        void tick(class_3218 sw) {
            MelrovexConfig cfg = MelrovexConfig.get();
            // Drops dead or removed members and any whose wall field no longer points here.
            members.removeIf(v -> !v.method_5805() || v.method_31481() || v.wall != this);
            // Foe distance is measured from the first member after the cull; total lifetime is 20
            // forming ticks plus vowWallTicks.
            if (members.size() < 2 || !foe.method_5805() || foe.method_5739(members.get(0)) > 20
                    || tick > 20 + cfg.vowWallTicks) { disband(); return; }
            tick++;
            int n = members.size();

            // A foe more than one block behind the line ends the wall.
            if (foe.method_19538().method_1020(centre).method_1026(dir) < -1) { disband(); return; }
            if (tick > 20) { //once formed, wheel toward the foe at a bounded rate and advance
                class_243 want = flat(foe.method_19538().method_1020(centre));
                // Signed angle from dir to want, from atan2 of their cross and dot products.
                double ang = Math.atan2(dir.field_1352 * want.field_1350 - dir.field_1350 * want.field_1352, dir.method_1026(want));
                double turn = class_3532.method_15350(ang, -0.03, 0.03); //at most 0.03 rad per tick
                // At 0.03 rad per tick, a foe stepping 90 degrees around takes about 52 ticks to
                // be faced.
                dir = dir.method_1024((float) -turn).method_1029();
                // The centre advances vowWallSpeed per tick along the new facing.
                centre = centre.method_1019(dir.method_1021(cfg.vowWallSpeed));
            }

            for (Vowsworn v : members) {
                class_243 want = slotAt(v.slot);
                class_243 d = new class_243(want.field_1352 - v.method_23317(), 0, want.field_1350 - v.method_23321());
                // While forming, members close at up to 0.18 per tick; afterwards at 1.5 times the
                // wall speed, so they can catch the advancing centre.
                double cap = tick <= 20 ? 0.18 : cfg.vowWallSpeed * 1.5;
                if (d.method_1033() > cap) d = d.method_1029().method_1021(cap); //limit the step per tick
                v.method_5784(class_1313.field_6308, d);
                // Every member faces along dir, not at the foe, so the block cone in method_5643
                // follows the line's facing.
                v.face(v.method_19538().method_1019(dir));
            }
            if (tick == 20) { //formed
                for (Vowsworn v : members) motes(sw, v.method_19538().method_1019(dir.method_1021(0.5)).method_1031(0, 1.3, 0), WHITE, 6, 0.2, 0.03);
                sw.method_43128(null, centre.field_1352, centre.field_1351 + 1, centre.field_1350, class_3417.field_14703, class_3419.field_15251, 1.2f, 1.8f);
            }
            if (tick <= 20) return;
            // With formed 4: 1.5 * 0.95 + 0.6 = 2.025 blocks each side.
            double half = (formed - 1) / 2.0 * SPACING + 0.6; //half width of the line
            if (tick % 10 == 0) { //every 10 ticks the line shoves what stands in front of an occupied slot
                class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352);
                // The query box is centred on centre and grown by half + 1.5 sideways and 2
                // vertically, using the first member's foe filter.
                for (class_1309 e : sw.method_8390(class_1309.class,
                        new class_238(centre, centre).method_1009(half + 1.5, 2, half + 1.5), members.get(0)::foe)) {
                    class_243 d = e.method_19538().method_1020(centre);
                    double along = d.method_1026(dir);
                    // Only things up to 1.6 blocks ahead of centre and within the half width
                    // count.
                    if (along < 0 || along > 1.6 || Math.abs(d.method_1026(side)) > half) continue;
                    // Example: with formed 4, an offset of 0.5 gives 0.5 / 0.95 + 1.5 ≈ 2.03, so
                    // slot 2. Spots whose slot has lost its member are skipped.
                    int slot = (int) Math.round(d.method_1026(side) / SPACING + (formed - 1) / 2.0);
                    if (members.stream().noneMatch(v -> Math.abs(v.slot - slot) == 0)) continue;
                    // Damage is vowWallShovePer times the live count n, and knockback is 0.6 +
                    // 0.15 n, so 1.2 with four members.
                    if (e.method_5643(members.get(0).method_48923().method_48812(members.get(0)), (float) (cfg.vowWallShovePer * n))) {
                        e.method_6005(0.6 + 0.15 * n, -dir.field_1352, -dir.field_1350);
                        e.field_6037 = true;
                    }
                }
                sw.method_43128(null, centre.field_1352, centre.field_1351, centre.field_1350, class_3417.field_21920, class_3419.field_15251, 1.4f, 0.6f);
            }
            //jab cycle: members jab in turn; the fewer remain, the longer the interval
            int every = 10 + 5 * (4 - n);
            // every is 10 with four members, 15 with three and 20 with two; the first jab comes at
            // tick 20 + every, and a change in n shifts the phase.
            if ((tick - 20) % every == 0) {
                // jabTurn keeps counting across losses and is taken modulo the current count.
                Vowsworn jabber = members.get(jabTurn++ % n);
                jabber.play("wall_jab");
                // The countdown below takes this to 1 on the same tick and to 0 on the next wall
                // tick, so the hit lands one tick after the clip starts.
                jabber.pendingJab = 2;
            }
            // Iterates a copy; the jab uses the wall's dir and a fixed reach of 4.
            for (Vowsworn v : List.copyOf(members)) if (v.pendingJab > 0 && --v.pendingJab == 0) v.jab(sw, dir, 4, cfg.vowWallJabDamage);
        }
    }

    public static void tickWalls(MinecraftServer server) {
        // Copying lets walls be removed during the loop.
        for (ShieldWall w : List.copyOf(WALLS)) {
            if (w.done || w.members.isEmpty()) { WALLS.remove(w); continue; }
            // A wall is advanced only while its first member is on a server level.
            if (w.members.get(0).method_37908() instanceof class_3218 sw) w.tick(sw);
            if (w.done) WALLS.remove(w);
        }
    }
}
