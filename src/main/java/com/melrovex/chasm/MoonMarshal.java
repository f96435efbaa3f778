/*
 * Runs a boss mob whose whole fight is a hand-timed state machine. Each server tick method_6007
 * advances moveTick and dispatches on the synced MOVE value to one move method, which acts on
 * exact beat numbers and finishes by calling end with a pause that gates the next pick in idle.
 * Cooldown timestamps and nextMove are compared against level time, and idle picks at random among
 * the moves whose range, sight and cooldown tests pass. Synced values carry state to clients, and
 * play triggers named clips on the "action" controller. Arena anchors from guard are saved to NBT
 * and used for reset, the boss bar, summons and opening the seals after death.
 */
package com.melrovex.chasm;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModEntities;
import com.melrovex.spire.HeraldHold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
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
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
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

/**
 * The Chasm's boss, the Moon Marshal. He sleeps at his home spot until a player
 * comes near or strikes him, then fights with a fixed set of moves run as tick
 * beats on the server. At half health he breaks and gains two more moves. On
 * death the moon seals around the arena open.
 *
 * Visuals are GeckoLib clips triggered by name from the move code.
 */
public class MoonMarshal extends class_1588 implements GeoEntity {

    // ---------- clip catalogue (name -> clip length in ticks) ----------
    public static final Map<String, Integer> MOVES = new LinkedHashMap<>();
    static {
        // Each key serves as both the triggerable clip name registered in registerControllers and
        // the lookup key in play. Each value becomes the busy window written to ACTING_UNTIL. A
        // name missing from this map is ignored by play and has no triggerable clip, so any new
        // clip needs an entry here.
        MOVES.put("moonrise_windup", 26);
        MOVES.put("moonrise_pierce", 24);
        MOVES.put("moonrise_beam", 10);
        MOVES.put("moonrise_throw", 8);
        MOVES.put("moonrise_catch", 24);
        MOVES.put("moonrise_miss", 42);
        MOVES.put("draw", 49);
        MOVES.put("flurry", 66);
        MOVES.put("riposte_guard", 30);
        MOVES.put("riposte", 15);
        MOVES.put("step_a", 14);
        MOVES.put("step_b", 14);
        MOVES.put("call", 40);
        MOVES.put("change", 60);
        MOVES.put("phases", 30);
        MOVES.put("flinch", 8);
    }

    // ---------- moves (manual beat engine) ----------
    public static final int IDLE = 0, MOONRISE = 1, DRAW = 2, FLURRY = 3, RIPOSTE = 4,
            CHANGE = 5, STEP = 6, PHASES = 7, WAKE = 8, DORMANT = 9;
    /**
     * Values for the synced MOON slot. RIPOSTE sets MOON_GUARD, moonrise sets MOON_OUT while its
     * thrown moon is away, and every move that ends puts it back to MOON_SIDE.
     */
    public static final int MOON_SIDE = 0, MOON_GUARD = 1, MOON_OUT = 2;
    /** Mote colours (RGB). */
    static final int MOONLIGHT = 0xA9C8F4, WHITE = 0xE8F1FF;

    /**
     * Set at beat 30 of the change and cleared only by reset. While it is true, idle can offer
     * STEP and PHASES.
     */
    private static final class_2940<Boolean> BROKEN = class_2945.method_12791(MoonMarshal.class, class_2943.field_13323);
    /**
     * Level time at which the current clip ends. acting() compares against it, and the main
     * animation controller stops while it lies in the future.
     */
    private static final class_2940<Long> ACTING_UNTIL = class_2945.method_12791(MoonMarshal.class, class_2943.field_39965);
    /** End of the current strike window, synced for the client. */
    private static final class_2940<Long> CUT_UNTIL = class_2945.method_12791(MoonMarshal.class, class_2943.field_39965);
    /** Which move is ticking, synced for the client. */
    private static final class_2940<Integer> MOVE = class_2945.method_12791(MoonMarshal.class, class_2943.field_13327);
    /** What the moon is doing (MOON_SIDE, MOON_GUARD, MOON_OUT), synced for the client. */
    private static final class_2940<Integer> MOON = class_2945.method_12791(MoonMarshal.class, class_2943.field_13327);
    /** How many of the eight phase discs have been thrown. */
    private static final class_2940<Integer> PHASES_OUT = class_2945.method_12791(MoonMarshal.class, class_2943.field_13327);

    /**
     * Looping base clips for the "main" controller. The death clip plays and then holds its last
     * pose.
     */
    private static final RawAnimation IDLE_A = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation GLIDE_A = RawAnimation.begin().thenLoop("glide");
    private static final RawAnimation DEATH_A = RawAnimation.begin().thenPlayAndHold("death");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Players are added and removed by updateBar according to their distance from home. The bar is
     * cleared when the death sequence finishes and when he is removed.
     */
    private final class_3213 bossBar = (class_3213) new class_3213(
            class_2561.method_43471("entity.melrovex.moon_marshal"), class_1259.class_1260.field_5780, class_1259.class_1261.field_5791)
            .method_5406(false);
    public final List<double[]> afterimages = new ArrayList<>();

    // ---------- tick-beat choreography ----------
    private int moveTick;
    /**
     * Earliest level time at which idle may start a new move. It is set by end and by wake.
     */
    private long nextMove;
    /**
     * Each timestamp is set to now plus a config cooldown when its move finishes. All of them
     * start at 0, so every base move is ready at the first pick. stepReady and phasesReady are
     * first set by the change.
     */
    private long moonriseReady, drawReady, flurryReady, riposteReady, stepReady, phasesReady, blinkReady;
    /**
     * 0 means a player was near on the last tick. Otherwise it holds the level time when players
     * were first missed, which drives the reset timeout.
     */
    private long lastAway;
    /**
     * Latched once health falls to half or below while he is not yet broken. It forces the change
     * at the next free pick and halves incoming damage until BROKEN is set. reset clears it.
     */
    private boolean halfCrossed;

    // ---------- per-move working state ----------
    private class_243 dir = new class_243(0, 0, 1), from = class_243.field_1353, mark = class_243.field_1353;
    /**
     * Set by catchOnBlade, then reassigned at beat 50 of moonrise to the launched foe, so later
     * beats can aim the rebound at it.
     */
    private class_1309 caught;             // carried on the blade
    private HeraldHold hold;               // the seat the caught foe rides on the blade
    /**
     * The single moon thrown during moonrise. The phase discs live in discs instead, and
     * recallMoons discards both.
     */
    private MarshalMoon moon;
    private final List<MarshalMoon> discs = new ArrayList<>();
    /**
     * Reset by start. moonrise uses it so the rebound moon hits at most one entity.
     */
    private boolean hit;
    /**
     * Set by answer and consumed by the counter-strike three beats after the riposte begins.
     */
    private class_1309 answering;          // who forced a riposte

    // ---------- arena anchors ----------
    private class_2338 home;
    /**
     * Seals are cleared to air on death, wells are passed to method_39279 on death, and alcoves
     * are where the Vowsworn appear.
     */
    private final List<class_2338> seals = new ArrayList<>();
    private final List<class_2338> wells = new ArrayList<>();
    private final List<class_2338> alcoves = new ArrayList<>();

    public MoonMarshal(class_1299<? extends MoonMarshal> type, class_1937 level) {
        super(type, level);
        this.field_6194 = 80;
        this.method_5971();
    }

    /**
     * Max health is marshalHealth times the shared multiplier, so 300 with a multiplier of 2.0
     * gives 600. Speed also comes from config, and the remaining attribute values are fixed.
     */
    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig cfg = MelrovexConfig.get();
        return class_1588.method_26918()
                // health scaled by the shared mob health multiplier
                .method_26868(class_5134.field_23716, cfg.marshalHealth * cfg.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23724, 10.0D)
                .method_26868(class_5134.field_23719, cfg.marshalSpeed)
                .method_26868(class_5134.field_23717, 32.0D)
                .method_26868(class_5134.field_23718, 1.0D)
                .method_26868(class_5134.field_47761, 1.0D);
    }

    /**
     * MOVE starts as DORMANT, so a fresh spawn sleeps until a nearby player or a player's blow
     * calls wake.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(BROKEN, false);
        builder.method_56912(ACTING_UNTIL, 0L);
        builder.method_56912(CUT_UNTIL, 0L);
        builder.method_56912(MOVE, DORMANT);
        builder.method_56912(MOON, MOON_SIDE);
        builder.method_56912(PHASES_OUT, 0);
    }

    /**
     * The three lists replace the previous anchors rather than adding to them. Their elements are
     * copied into his own lists, so the caller can change its lists afterwards without affecting
     * the arena.
     */
    public void guard(class_2338 at, List<class_2338> seals, List<class_2338> wells, List<class_2338> alcoves) {
        this.home = at;
        this.alcoves.clear();
        this.alcoves.addAll(alcoves);
        this.seals.clear();
        this.seals.addAll(seals);
        this.wells.clear();
        this.wells.addAll(wells);
    }

    public boolean broken() { return this.field_6011.method_12789(BROKEN); }
    public void setBroken(boolean broken) { this.field_6011.method_12778(BROKEN, broken); }
    public int move() { return this.field_6011.method_12789(MOVE); }
    public int moon() { return this.field_6011.method_12789(MOON); }
    public int phasesOut() { return this.field_6011.method_12789(PHASES_OUT); }

    /**
     * Play a named clip and mark him busy for its length.
     */
    public void play(String move) {
        // An unknown name returns here, before any clip is triggered or any busy window is set.
        Integer len = MOVES.get(move);
        if (len == null) return;
        this.triggerAnim("action", move);
        // For example, play("draw") at level time 1000 marks him busy until 1049, matching the
        // 49-tick entry in MOVES.
        this.field_6011.method_12778(ACTING_UNTIL, this.method_37908().method_8510() + len);
    }

    boolean acting() { return this.method_37908().method_8510() < this.field_6011.method_12789(ACTING_UNTIL); }

    /**
     * The window closes two ticks after the requested length. cut(5) at time 2000 stores 2007, so
     * cutting() is true from 2000 through 2006.
     */
    private void cut(int ticks) { this.field_6011.method_12778(CUT_UNTIL, this.method_37908().method_8510() + ticks + 2L); }

    public boolean cutting() { return this.method_37908().method_8510() < this.field_6011.method_12789(CUT_UNTIL); }

    /**
     * The move methods see beat 1 on their first tick, because method_6007 increments moveTick
     * before dispatching. Navigation is stopped so movement during the move comes only from the
     * move code itself.
     */
    private void start(int move) {
        this.field_6011.method_12778(MOVE, move);
        this.moveTick = 0;
        this.hit = false;
        this.method_5942().method_6340();
    }

    /**
     * Returns him to IDLE and blocks the next pick for pause ticks. end(10) at time 5000 lets idle
     * choose again from 5010.
     */
    private void end(int pause) {
        this.field_6011.method_12778(MOVE, IDLE);
        this.moveTick = 0;
        this.nextMove = this.method_37908().method_8510() + pause;
    }

    // no goals — all behaviour runs from the move beats
    @Override
    protected void method_5959() {}

    @Override
    public boolean method_5974(double distSq) { return false; }

    /**
     * After the base tick, body and head yaw are pinned to his yaw, so the model always points
     * where the move code aims him.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        this.field_6283 = this.field_6241 = this.method_36454();
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // All fight logic runs only on the server, and only while he is alive. Clients just read
        // the synced values.
        if (!(this.method_37908() instanceof class_3218 level) || !this.method_5805()) return;
        // The bar shows current health as a fraction of max health, for example 450 of 600 gives
        // 0.75.
        this.bossBar.method_5408(this.method_6032() / this.method_6063());
        // Without a guard call, the block he first ticks on becomes his home.
        if (this.home == null) this.home = this.method_24515();

        // Finds the player nearest the centre of his home block within 24 blocks. The filter skips
        // any player for whom either method_7337 or method_7325 is true.
        class_1657 near = level.method_8604(this.home.method_10263() + .5, this.home.method_10264(), this.home.method_10260() + .5, 24,
                p -> !((class_1657) p).method_7337() && !p.method_7325());
        updateBar(level);

        // asleep at home; a player within sight and ten blocks wakes him
        if (this.move() == DORMANT) {
            // Keeps only vertical velocity, so he sinks onto the floor but cannot drift sideways
            // while asleep.
            this.method_18799(this.method_18798().method_18805(0, 1, 0));
            // 100 is ten blocks squared, measured from the player to the centre of home, and he
            // must also have line of sight to the player.
            if (near != null && near.method_5707(class_243.method_24953(this.home)) < 100D && this.method_6057(near)) {
                wake(level, near);
            }
            return;
        }

        // With marshalResetTicks at 200 and lastAway first stamped at 5000, reset fires on the
        // first tick past 5200 with no qualifying player near home.
        if (near == null) {
            if (this.lastAway == 0L) this.lastAway = level.method_8510();
            if (level.method_8510() - this.lastAway > MelrovexConfig.get().marshalResetTicks) reset(level);
        } else {
            this.lastAway = 0L;
        }

        // Switches to the nearest player when the target is missing, dead or more than 32 blocks
        // away (1024 is 32 squared). With no player near, t stays as it was, even if null or dead.
        class_1309 t = this.method_5968();
        if (t == null || !t.method_5805() || t.method_5858(this) > 1024D) {
            if (near != null) this.method_5980(t = near);
        }
        // Checked every tick, so crossing half health during any move still queues the change for
        // the next free pick.
        if (!broken() && this.method_6032() <= this.method_6063() * 0.5F) halfCrossed = true;

        // Beats count from 1 after start, and answer or the moonrise miss can jump moveTick
        // forward mid-move.
        moveTick++;
        switch (move()) {
            case MOONRISE -> moonrise(level, t);
            case DRAW -> draw(level, t);
            case FLURRY -> flurry(level, t);
            case RIPOSTE -> riposte(level, t);
            case CHANGE -> change(level);
            case STEP -> step(level, t);
            case PHASES -> phases(level, t);
            case WAKE -> {
                // Beat 20 summons the Vowsworn, and beat 40 ends the call. end(10) here replaces
                // the nextMove that wake stamped.
                if (moveTick == 20) callToArms(level, t);
                if (moveTick >= 40) end(10);
            }
            default -> idle(level, t);
        }
    }

    /**
     * Shared by the proximity wake and a player's blow. It targets that player, enters WAKE with
     * the 40-tick call clip and faces the player.
     */
    private void wake(class_3218 level, class_1657 p) {
        this.method_5980(p);
        start(WAKE);
        play("call");
        face(p.method_19538());
        level.method_43128(null, this.method_23317(), this.method_23318() + 3, this.method_23321(), class_3417.field_19167, class_3419.field_15251, 3.0f, 1.4f);
        level.method_43128(null, this.method_23317(), this.method_23318() + 3, this.method_23321(), class_3417.field_14703, class_3419.field_15251, 2.0f, 1.6f);
        Fx.send(level, this.method_19538(), 60, this.method_23317(), this.method_23318(), this.method_23321(), 9.0, 30.0, 1.0);
        this.nextMove = level.method_8510() + 50L;
    }

    /**
     * Releasing the caught foe and discarding the moons happens first, so no seat or discs outlive
     * the fight. He then heals fully, drops his target, returns to the centre of home and sleeps
     * again.
     */
    private void reset(class_3218 level) {
        releaseCaught();
        recallMoons();
        this.method_6033(this.method_6063());
        setBroken(false);
        halfCrossed = false;
        this.method_5980(null);
        this.field_6011.method_12778(MOON, MOON_SIDE);
        this.field_6011.method_12778(PHASES_OUT, 0);
        if (this.home != null) this.method_5859(this.home.method_10263() + .5, this.home.method_10264(), this.home.method_10260() + .5);
        this.field_6011.method_12778(MOVE, DORMANT);
        this.lastAway = 0L;
    }

    /**
     * Shows the bar only while he is awake and alive, and only to players within 30 blocks of home
     * (900 is 30 squared). Players are added or removed only when their state changes.
     */
    private void updateBar(class_3218 level) {
        boolean show = this.move() != DORMANT && this.method_5805();
        for (class_3222 p : level.method_18456()) {
            boolean nearby = show && home != null && p.method_5707(class_243.method_24953(home)) < 900D;
            if (nearby && !bossBar.method_14092().contains(p)) bossBar.method_14088(p);
            else if (!nearby && bossBar.method_14092().contains(p)) bossBar.method_14089(p);
        }
    }

    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
        // Whenever this callback runs for a player, that player is dropped from the bar, so no
        // stale bar remains.
        bossBar.method_14089(player);
    }

    // =====================================================================
    // IDLE — pick a ready move, otherwise blink in or walk up
    // =====================================================================
    private void idle(class_3218 level, class_1309 t) {
        // With no target he neither moves nor picks a move. The change always takes priority over
        // every other move once half health has been crossed.
        if (t == null) return;
        MelrovexConfig cfg = MelrovexConfig.get();
        long now = level.method_8510();
        face(t.method_19538());
        double d = this.method_5739(t);

        if (halfCrossed && !broken() && now >= nextMove) {
            start(CHANGE);
            play("change");
            return;
        }
        if (now >= nextMove) {
            var ready = new ArrayList<Integer>();
            boolean sight = this.method_6057(t);
            if (d <= 4.0 && now >= flurryReady) ready.add(FLURRY);
            // The riposte is offered only if the target's method_6083 value lies within 40 of its
            // field_6012 counter. For example, with 970 and 1000, 970 exceeds 960, so it is
            // offered.
            if (d <= 4.5 && now >= riposteReady && t.method_6083() > t.field_6012 - 40) ready.add(RIPOSTE);
            // The distance bands overlap, so at 3.5 blocks with every cooldown spent, FLURRY,
            // RIPOSTE (if its test passes), MOONRISE and DRAW can all be candidates.
            if (d >= 3.0 && d <= 9.0 && sight && now >= moonriseReady) ready.add(MOONRISE);
            if (d >= 3.0 && d <= 10.0 && sight && now >= drawReady) ready.add(DRAW);
            // STEP and PHASES can be offered only after the change has set BROKEN.
            if (broken() && d <= 14.0 && sight && now >= stepReady) ready.add(STEP);
            if (broken() && d <= 16.0 && sight && now >= phasesReady) ready.add(PHASES);
            // Picks uniformly at random among the ready moves, so each of three candidates has a
            // one-in-three chance.
            if (!ready.isEmpty()) { begin(ready.get(this.field_5974.method_43048(ready.size()))); return; }
        }

        // When far off with sight, he blinks to a spot 3.5 blocks from the target on his own side,
        // because the direction runs from the target toward him. The blink has its own cooldown.
        if (d > 9.0 && now >= blinkReady && this.method_6057(t)) {
            class_243 to = standBeside(level, t.method_19538(), flat(this.method_19538().method_1020(t.method_19538())), 3.5);
            if (to != null) { blink(level, to); blinkReady = now + cfg.marshalBlinkCooldown; return; }
        }
        // Walks toward the target until within three blocks, then stops and waits for a move to
        // come off cooldown.
        if (d > 3.0) this.method_5942().method_6335(t, 1.0);
        else this.method_5942().method_6340();
    }

    /**
     * STEP has no opening clip here, because step plays its own clip on each blink. RIPOSTE also
     * switches the synced moon to MOON_GUARD.
     */
    private void begin(int mv) {
        start(mv);
        switch (mv) {
            case MOONRISE -> play("moonrise_windup");
            case DRAW -> play("draw");
            case FLURRY -> play("flurry");
            case RIPOSTE -> { play("riposte_guard"); this.field_6011.method_12778(MOON, MOON_GUARD); }
            case CHANGE -> play("change");
            case PHASES -> play("phases");
            default -> {}
        }
    }

    // =====================================================================
    // MOONRISE — lunge, catch on the blade, launch, then the thrown moon
    // =====================================================================
    private void moonrise(class_3218 level, class_1309 t) {
        MelrovexConfig cfg = MelrovexConfig.get();
        int k = this.moveTick;
        this.method_18799(this.method_18798().method_18805(0, 1, 0)); // no horizontal drift for the whole move
        // He tracks the target during the 18-beat windup, and the lunge line is then fixed.
        if (k < 18 && t != null) face(t.method_19538());

        if (k == 1) level.method_43128(null, this.method_23317(), this.method_23318() + 2, this.method_23321(), class_3417.field_14891, class_3419.field_15251, 1.5f, 1.4f);

        if (k == 18) { // lock the lunge line
            // The lunge runs flat toward the target, or straight ahead along his yaw when there is
            // no target.
            dir = (t != null) ? flat(t.method_19538().method_1020(this.method_19538())) : class_243.method_1030(0, this.method_36454());
            from = this.method_19538();
            // Lays 13 mote points along the lunge line, every half block from one to seven blocks
            // ahead.
            for (double s = 1.0; s <= 7.0; s += 0.5)
                motes(level, this.method_19538().method_1019(dir.method_1021(s)).method_1031(0, .15, 0), MOONLIGHT, 1, 0.02, 0);
        }
        // On beats 18, 20, 22 and 24 the effect traces the locked seven-block line from where he
        // stood.
        if (k >= 18 && k < 26 && k % 2 == 0)
            Fx.send(level, this.method_19538(), 9, this.method_5628(),
                    new double[]{from.field_1352, from.field_1351 + .1, from.field_1350,
                            from.field_1352 + dir.field_1352 * 7, from.field_1351 + .1, from.field_1350 + dir.field_1350 * 7, 1, 1});

        if (k == 26) {
            play("moonrise_pierce");
            level.method_43128(null, this.method_23317(), this.method_23318() + 2, this.method_23321(), class_3417.field_14806.comp_349(),
                    class_3419.field_15251, 1.5f, 1.3f);
        }
        // Beats 26 to 29 each move him a quarter of marshalLunge along the line, so a lunge of 8
        // covers 2 blocks per beat. The loop stops after the first foe near the blade tip, even if
        // that foe took no damage.
        if (k >= 26 && k < 30 && caught == null) {
            this.method_5784(class_1313.field_6308, dir.method_1021(cfg.marshalLunge / 4.0));
            faceAlong(dir);
            class_243 tip = tip();
            for (class_1309 e : level.method_8390(class_1309.class,
                    new class_238(tip, tip).method_1009(1.2, 1.4, 1.2), this::foe)) {
                // The foe is caught only if the damage call reports the blow landed.
                if (e.method_5643(this.method_48923().method_48812(this), (float) cfg.marshalPierceDamage)) catchOnBlade(level, e);
                break;
            }
            if (k == 29) Fx.send(level, this.method_19538(), 2, this.method_5628(),
                    new double[]{from.field_1352, from.field_1351, from.field_1350, this.method_23317(), this.method_23318(), this.method_23321()});
        }

        // A miss jumps moveTick to 100, so the recovery runs on beats 100 to 141, matching the
        // 42-tick miss clip. During those beats method_5643 scales incoming damage by
        // marshalOpenDamageTaken.
        if (k == 30 && caught == null) { // nothing caught
            this.moveTick = 100;
            play("moonrise_miss");
            class_243 tip = tip();
            Fx.send(level, tip, 11, tip.field_1352, this.method_23318() + .05, tip.field_1350, 1.2, 1.0);
            motes(level, new class_243(tip.field_1352, this.method_23318() + .2, tip.field_1350), WHITE, 10, .3, .06);
            level.method_43128(null, tip.field_1352, this.method_23318(), tip.field_1350, class_3417.field_26979, class_3419.field_15251, 1.5f, 0.8f);
            return;
        }
        // The early return keeps the catch path from running during the miss recovery. 100 plus 42
        // gives the end beat of 142.
        if (k >= 100) { if (k >= 142) { moonriseReady = level.method_8510() + cfg.marshalMoonriseCooldown; end(8); } return; }

        // CATCH PATH
        if (k == 50) {
            play("moonrise_beam");
            class_1309 v = caught;
            releaseCaught();
            if (v != null && v.method_5805()) {
                Fx.send(level, v.method_19538(), 60, v.method_23317(), v.method_23318() - 1, v.method_23321(), 12.0, 14.0, 1.0);
                v.method_5643(this.method_48923().method_48815(this, this), (float) cfg.marshalBeamDamage);
                v.method_18800(0, cfg.marshalLaunch, 0);
                v.field_6037 = true;
                // The victim is stored again after releaseCaught cleared it, so beats 60 and 68
                // can aim at the airborne foe.
                this.caught = v;
                level.method_43128(null, v.method_23317(), v.method_23318(), v.method_23321(), class_3417.field_14703, class_3419.field_15251, 2.0f, 1.8f);
            }
        }
        if (k == 60) {
            play("moonrise_throw");
            class_1309 v = caught;
            // The throw lands on the floor under the launched foe, or five blocks along the lunge
            // line if nobody is held.
            this.mark = v != null ? floorUnder(level, v.method_19538()) : this.method_19538().method_1019(dir.method_1021(5));
            this.moon = ModEntities.MARSHAL_MOON.method_5883(level);
            if (this.moon != null) {
                this.moon.look(1f, 1f);
                this.moon.fly(moonSide(), mark.method_1031(0, .6, 0), 8, 1.5);
                level.method_8649(this.moon);
            }
            // Marks the moon as away for clients until beat 98 restores MOON_SIDE.
            this.field_6011.method_12778(MOON, MOON_OUT);
        }
        if (k == 68 && moon != null) {
            Fx.send(level, mark, 11, mark.field_1352, mark.field_1351 + .05, mark.field_1350, 2.6, 1.0);
            Fx.send(level, mark, 13, mark.field_1352, mark.field_1351, mark.field_1350, 0.6);
            level.method_43128(null, mark.field_1352, mark.field_1351, mark.field_1350, class_3417.field_17265, class_3419.field_15251, 2.0f, 1.6f);
            // The rebound aims where the launched foe will be if its velocity holds for six more
            // ticks, at half its height. Without a living foe it aims six blocks above the mark.
            class_243 up = caught != null && caught.method_5805()
                    ? caught.method_19538().method_1019(caught.method_18798().method_1021(6)).method_1031(0, caught.method_17682() * .5, 0)
                    : mark.method_1031(0, 6, 0);
            moon.fly(mark.method_1031(0, .6, 0), up, 6, 0);
        }
        // Beats 69 to 74 check around the rebounding moon. hit is set after the first foe even if
        // that foe took no damage, so at most one foe is ever checked.
        if (k > 68 && k <= 74 && moon != null && !hit) {
            for (class_1309 e : level.method_8390(class_1309.class, moon.method_5829().method_1014(1.1), this::foe)) {
                if (e.method_5643(this.method_48923().method_48812(this), (float) cfg.marshalReboundDamage)) {
                    class_243 away = flat(e.method_19538().method_1020(this.method_19538()));
                    e.method_6005(1.2, -away.field_1352, -away.field_1350);
                    motes(level, e.method_19538().method_1031(0, 1, 0), WHITE, 14, .4, .08);
                    level.method_43128(null, e.method_23317(), e.method_23318(), e.method_23321(), class_3417.field_14833, class_3419.field_15251, 0.8f, 1.8f);
                }
                hit = true;
                break;
            }
        }
        if (k == 74 && moon != null) {
            play("moonrise_catch");
            // The moon flies back to his side during the 24-tick catch clip, and beat 98 then
            // removes it.
            moon.fly(moon.method_19538(), moonSide(), 24, 2.5);
        }
        // Shared end of the catch path. The cooldown here matches the miss path, but the pause is
        // longer.
        if (k == 98) {
            recallMoons();
            this.field_6011.method_12778(MOON, MOON_SIDE);
            caught = null;
            moonriseReady = level.method_8510() + cfg.marshalMoonriseCooldown;
            end(14);
        }
    }

    /**
     * The seat is spawned at the target's position with a lift toward a point 0.9 below the blade
     * tip. If seating fails, the seat is discarded and nothing is caught, so the lunge continues
     * and can still miss at beat 30.
     */
    private void catchOnBlade(class_3218 level, class_1309 e) {
        HeraldHold h = ModEntities.HERALD_HOLD.method_5883(level);
        if (h == null) return;
        h.lift(e.method_19538(), tip().method_1031(0, -0.9, 0));
        level.method_8649(h);
        e.method_5848();
        if (!e.method_5873(h, true)) { h.method_31472(); return; }
        this.hold = h;
        this.caught = e;
        motes(level, tip(), WHITE, 16, .3, .1);
        level.method_43128(null, e.method_23317(), e.method_23318() + 1, e.method_23321(), class_3417.field_26945, class_3419.field_15251, 2.0f, 0.7f);
        Fx.send(level, e.method_19538(), 13, e.method_23317(), e.method_23318() + 1, e.method_23321(), 0.8);
    }

    /**
     * Calling it with nothing held only clears caught, so it can be called freely from reset,
     * death and removal.
     */
    private void releaseCaught() {
        if (hold != null) { hold.method_5772(); hold.method_31472(); hold = null; }
        caught = null;
    }

    /**
     * Discards the thrown moon and every live phase disc, and leaves both empty.
     */
    private void recallMoons() {
        if (moon != null) moon.method_31472();
        moon = null;
        for (MarshalMoon d : discs) d.method_31472();
        discs.clear();
    }

    // =====================================================================
    // DRAW — blink beside the target, then cut at the marked spot
    // =====================================================================
    private void draw(class_3218 level, class_1309 t) {
        MelrovexConfig cfg = MelrovexConfig.get();
        int k = this.moveTick;
        this.method_18799(this.method_18798().method_18805(0, 1, 0));
        if (k < 14 && t != null) face(t.method_19538());
        if (k == 6) level.method_43128(null, this.method_23317(), this.method_23318() + 3, this.method_23321(), class_3417.field_26980, class_3419.field_15251, 2.0f, 0.6f);

        // mark keeps the target's position at this beat, and the cut lands there 12 beats later
        // even if the target moves. He blinks three blocks beyond the target on the far side from
        // him, or falls back to that direction turned by method_1024(1.2f).
        if (k == 14 && t != null) {
            class_243 d = flat(t.method_19538().method_1020(this.method_19538()));
            this.mark = t.method_19538().method_1031(0, 1.2, 0);
            class_243 to = standBeside(level, t.method_19538(), d, 3.0);
            if (to == null) to = standBeside(level, t.method_19538(), d.method_1024(1.2f), 3.0);
            if (to != null) blink(level, to);
            faceAlong(d);
            cut(5);
            Fx.send(level, mark, 4, mark.field_1352, mark.field_1351, mark.field_1350, d.field_1352, d.field_1350, -30.0, 12.0, 1.0);
            level.method_43128(null, mark.field_1352, mark.field_1351, mark.field_1350, class_3417.field_14606.comp_349(), class_3419.field_15251, 1.5f, 1.6f);
        }
        if (k == 26) {
            // The slash effect follows his current yaw, which was set at beat 14 to face along the
            // blink line.
            class_243 d = class_243.method_1030(0, this.method_36454());
            Fx.send(level, mark, 5, mark.field_1352, mark.field_1351, mark.field_1350, d.field_1352, d.field_1350, -30.0, 1.0);
            level.method_43128(null, mark.field_1352, mark.field_1351, mark.field_1350, class_3417.field_15081, class_3419.field_15251, 1.5f, 1.2f);
            for (class_1309 e : level.method_8390(class_1309.class,
                    new class_238(mark, mark).method_1009(1.6, 1.4, 1.6), this::foe))
                e.method_5643(this.method_48923().method_48812(this), (float) cfg.marshalDrawDamage);
        }
        // After the cut he turns only 8 degrees per beat, which gives the target time to
        // reposition.
        if (k > 29 && t != null) turnToward(t.method_19538(), 8.0f);
        // The end beat, 49, equals the draw clip length.
        if (k >= 49) { drawReady = level.method_8510() + cfg.marshalDrawCooldown; end(10); }
    }

    // =====================================================================
    // FLURRY — three forward strikes, then a spin around him
    // =====================================================================
    private void flurry(class_3218 level, class_1309 t) {
        MelrovexConfig cfg = MelrovexConfig.get();
        int k = this.moveTick;
        this.method_18799(this.method_18798().method_18805(0, 1, 0));
        // Turning is capped at 20 degrees per beat and stops before the last forward blow, so the
        // final blow and the spin keep a fixed heading.
        if (t != null && k < 21) turnToward(t.method_19538(), 20.0f);

        // Each coil beat opens a strike window, and the blow lands one beat later, so the blows
        // fall on beats 5, 12 and 22. The third blow uses the heavier damage value, and the sound
        // pitch rises with each blow.
        int[] coils = {4, 11, 21};
        for (int i = 0; i < 3; i++) {
            if (k == coils[i]) cut(5);
            if (k == coils[i] + 1) {
                class_243 f = class_243.method_1030(0, this.method_36454());
                this.method_5784(class_1313.field_6308, f.method_1021(0.8));
                class_243 at = this.method_19538().method_1019(f.method_1021(1.8)).method_1031(0, 2.2, 0);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14706, class_3419.field_15251, 1.2f, 1.3f + i * 0.1f);
                strikeFront(level, 3.6, i == 2 ? cfg.marshalFlurryLastDamage : cfg.marshalFlurryDamage);
            }
        }
        if (k == 27) Fx.send(level, this.method_19538(), 6, this.method_23317(), this.method_23318() + .05, this.method_23321(), 4.2, 12.0, 1.0);
        if (k == 35) cut(9);
        if (k == 39) {
            Fx.send(level, this.method_19538(), 11, this.method_23317(), this.method_23318() + .05, this.method_23321(), 4.2, 1.0);
            level.method_43128(null, this.method_23317(), this.method_23318() + 2, this.method_23321(), class_3417.field_14706, class_3419.field_15251, 1.6f, 0.8f);
            // The box is widened by 4.2 around him, and the test then keeps foes within 4.2 blocks
            // (17.64 is 4.2 squared) and below one block above his feet.
            for (class_1309 e : level.method_8390(class_1309.class, this.method_5829().method_1009(4.2, 0.5, 4.2), this::foe))
                if (e.method_5858(this) < 17.64 && e.method_23318() < this.method_23318() + 1) // within 4.2 blocks and not above him
                    e.method_5643(this.method_48923().method_48812(this), (float) cfg.marshalSpinDamage);
        }
        // The end beat, 66, equals the flurry clip length.
        if (k >= 66) { flurryReady = level.method_8510() + cfg.marshalFlurryCooldown; end(6); }
    }

    /**
     * Hits foes within reach plus half a block whose flat direction from him has a dot product
     * above 0.5 with his facing, which is a 60-degree half-cone. With reach 3.6, foes up to 4.1
     * blocks away can be hit.
     */
    private void strikeFront(class_3218 level, double reach, double damage) {
        class_243 f = class_243.method_1030(0, this.method_36454());
        for (class_1309 e : level.method_8390(class_1309.class, this.method_5829().method_1009(reach, 1, reach), this::foe)) {
            class_243 to = flat(e.method_19538().method_1020(this.method_19538()));
            if (e.method_5739(this) <= reach + .5 && to.method_1026(f) > 0.5) {
                e.method_5643(this.method_48923().method_48812(this), (float) damage);
                e.method_6005(0.4, -f.field_1352, -f.field_1350);
            }
        }
    }

    // =====================================================================
    // RIPOSTE — guard; a blow from the front is answered
    // =====================================================================
    private void riposte(class_3218 level, class_1309 t) {
        MelrovexConfig cfg = MelrovexConfig.get();
        this.method_18799(this.method_18798().method_18805(0, 1, 0));
        // Beats below 200 are the guard. The guard clip replays at beat 30, and the guard drops at
        // beat 60 if no frontal blow came, so the guard lasts 60 beats at most.
        if (moveTick < 200) {
            if (t != null) turnToward(t.method_19538(), 6.0f);
            if (moveTick % 30 == 0) play("riposte_guard");
            if (moveTick >= 60) {
                this.field_6011.method_12778(MOON, MOON_SIDE);
                riposteReady = level.method_8510() + cfg.marshalRiposteCooldown;
                end(10);
            }
        } else if (moveTick == 200 + 3) {
            // The counter-strike lands only if the attacker is still alive and within 5.5 blocks.
            // answering is cleared whether or not it lands.
            if (answering != null && answering.method_5805() && answering.method_5739(this) < 5.5)
                answering.method_5643(this.method_48923().method_48812(this), (float) cfg.marshalRiposteDamage);
            answering = null;
        } else if (moveTick >= 215) {
            this.field_6011.method_12778(MOON, MOON_SIDE);
            riposteReady = level.method_8510() + cfg.marshalRiposteCooldown;
            end(10);
        }
    }

    /**
     * A blow with no living attacker returns false here and leaves the guard up. A living attacker
     * within 70 degrees of his facing (a dot product above about 0.342) is parried, and any other
     * living attacker breaks the guard.
     */
    private boolean answer(class_3218 level, class_1282 source) {
        if (!(source.method_5529() instanceof class_1309 foe)) return false;
        class_243 f = class_243.method_1030(0, this.method_36454());
        class_243 to = flat(foe.method_19538().method_1020(this.method_19538()));
        if (to.method_1026(f) > Math.cos(Math.toRadians(70))) {
            play("riposte");
            moveTick = 200;
            answering = foe;
            cut(6);
            level.method_43128(null, this.method_23317(), this.method_23318() + 2, this.method_23321(), class_3417.field_15150, class_3419.field_15251, 1.5f, 1.3f);
            level.method_43128(null, this.method_23317(), this.method_23318() + 2, this.method_23321(), class_3417.field_14706, class_3419.field_15251, 1.5f, 1.5f);
            return true;
        }
        // struck from the side: the guard breaks and the blow lands
        this.field_6011.method_12778(MOON, MOON_SIDE);
        play("flinch");
        riposteReady = level.method_8510() + MelrovexConfig.get().marshalRiposteCooldown;
        end(12);
        return false;
    }

    // =====================================================================
    // CALL TO ARMS — Vowsworn step out of the alcoves
    // =====================================================================
    private void callToArms(class_3218 level, class_1309 t) {
        MelrovexConfig cfg = MelrovexConfig.get();
        // Does nothing without alcoves or a target. The count covers living Vowsworn within 32
        // blocks of his box.
        if (alcoves.isEmpty() || t == null) return;
        int existing = level.method_8390(Vowsworn.class, this.method_5829().method_1014(32), class_1309::method_5805).size();
        // For example, with marshalCallCount 3, marshalCallCap 6 and 4 existing Vowsworn, 2 are
        // called. With 6 or more existing, none are called.
        int n = Math.min(cfg.marshalCallCount, cfg.marshalCallCap - existing);
        if (n <= 0) return;
        var free = new ArrayList<>(alcoves);
        // The alcoves are shuffled with a seed drawn from his own random source. The count is also
        // limited by how many alcoves exist.
        Collections.shuffle(free, new Random(this.field_5974.method_43055()));
        class_243 mid = home != null ? class_243.method_24955(home) : this.method_19538();
        for (int i = 0; i < n && i < free.size(); i++) {
            class_243 from = class_243.method_24955(free.get(i));
            // Each Vowsworn's destination is 3.5 blocks from its alcove, flat toward the centre of
            // home, or toward him when home is unset.
            class_243 to = from.method_1019(flat(mid.method_1020(from)).method_1021(3.5));
            Vowsworn.call(level, from, to, t);
        }
        Fx.send(level, this.method_19538(), 60, this.method_23317(), this.method_23318(), this.method_23321(), 9.0, 20.0, 1.0);
        level.method_43128(null, this.method_23317(), this.method_23318() + 3, this.method_23321(), class_3417.field_17265, class_3419.field_15251, 3.0f, 0.6f);
    }

    // =====================================================================
    // THE CHANGE — at half health he breaks, unlocking step and phases
    // =====================================================================
    private void change(class_3218 level) {
        this.method_18799(this.method_18798().method_18805(0, 1, 0));
        if (moveTick == 1)
            level.method_43128(null, this.method_23317(), this.method_23318() + 2, this.method_23321(), class_3417.field_19167, class_3419.field_15251, 3.0f, 0.7f);
        // BROKEN flips midway through the 60-tick change clip. Incoming damage stays refused
        // throughout the change, because method_5643 refuses hits while MOVE is CHANGE.
        if (moveTick == 30) {
            setBroken(true);
            class_243 at = moonSide();
            motes(level, at, WHITE, 40, .8, .12);
            Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 1.0);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15081, class_3419.field_15251, 2.5f, 0.6f);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26942, class_3419.field_15251, 2.5f, 0.8f);
        }
        if (moveTick >= 60) {
            long now = level.method_8510();
            // Step becomes available 60 ticks after the change ends and phases 120 ticks after.
            // halfCrossed stays true, but BROKEN stops the change from repeating.
            this.stepReady = now + 60L;
            this.phasesReady = now + 120L;
            // start resets moveTick, so this WAKE runs its full 40 beats and summons again at beat
            // 20.
            start(WAKE); // calls for help again before fighting on
            play("call");
        }
    }

    // =====================================================================
    // STEP — three blinks beside the target, each with a strike
    // =====================================================================
    private void step(class_3218 level, class_1309 t) {
        MelrovexConfig cfg = MelrovexConfig.get();
        this.method_18799(this.method_18798().method_18805(0, 1, 0));
        int k = this.moveTick;
        // Blinks on beats 1, 15 and 29. (k / 14) % 2 gives 0, 1 and 2 % 2, so the sides alternate
        // +1, −1, +1.
        if (t != null && (k == 1 || k == 15 || k == 29)) {
            int side = (k / 14) % 2 == 0 ? 1 : -1;
            class_243 d = flat(t.method_19538().method_1020(this.method_19538()));
            // The point lies 2.4 blocks from the target along the target-to-him direction turned
            // by side times 1.3, flipped to the target's side facing him.
            class_243 to = standBeside(level, t.method_19538(), d.method_1024(side * 1.3f).method_1021(-1.0), 2.4);
            if (to != null) blink(level, to);
            face(t.method_19538());
            play(k == 15 ? "step_b" : "step_a");
        }
        // Each strike window opens one beat after its blink, and the blow lands two beats later,
        // on beats 4, 18 and 32.
        if (k == 2 || k == 16 || k == 30) cut(5);
        if (k == 4 || k == 18 || k == 32) {
            class_243 f = class_243.method_1030(0, this.method_36454());
            class_243 at = this.method_19538().method_1019(f.method_1021(1.6)).method_1031(0, 2.2, 0);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14706, class_3419.field_15251, 1.2f, 1.6f);
            strikeFront(level, 3.0, cfg.marshalStepDamage);
        }
        if (k >= 44) { stepReady = level.method_8510() + cfg.marshalStepCooldown; end(8); }
    }

    // =====================================================================
    // THE EIGHT PHASES — eight discs thrown at the target
    // =====================================================================
    private void phases(class_3218 level, class_1309 t) {
        MelrovexConfig cfg = MelrovexConfig.get();
        this.method_18799(this.method_18798().method_18805(0, 1, 0));
        int k = this.moveTick;
        if (t != null) turnToward(t.method_19538(), 10.0f);

        // Throws on beats 8, 13 and so on up to 43, eight discs in all. For example, beat 23 gives
        // index 3.
        if (k >= 8 && (k - 8) % 5 == 0 && (k - 8) / 5 < 8 && t != null) {
            int i = (k - 8) / 5;
            MarshalMoon d = ModEntities.MARSHAL_MOON.method_5883(level);
            if (d != null) {
                // The eight base angles are spaced 45 degrees apart, then rotated by field_6012
                // times 0.045 radians. Each disc starts 1.375 blocks out and 3.125 blocks up from
                // his feet.
                double a = i * Math.PI / 4.0 + this.field_6012 * 0.9 / 20.0; // spawn points circle around him over time
                double r = 1.375;
                class_243 start = this.method_19538().method_1031(Math.cos(a) * r, 3.125, Math.sin(a) * r);
                d.look(0.35f, i / 7f);
                // The travel argument is 12 minus i/2 with integer division: indices 0 and 1 get
                // 12, and index 7 gets 9. The aim is the target's mid-height at the moment of the
                // throw.
                d.fly(start, t.method_19538().method_1031(0, t.method_17682() * 0.5, 0), 12 - i / 2, 1.0);
                level.method_8649(d);
                discs.add(d);
            }
            // The synced count advances even if a disc failed to spawn, and the throw sound rises
            // in pitch by 0.1 with each index.
            this.field_6011.method_12778(PHASES_OUT, i + 1);
            level.method_43128(null, this.method_23317(), this.method_23318() + 3, this.method_23321(), class_3417.field_26980, class_3419.field_15251, 1.2f, 0.8f + i * 0.1f);
        }

        // The loop iterates over a copy, so removing discs mid-loop is allowed. Each disc damages
        // at most one foe and then disappears, and a disc that has arrived without hitting is
        // removed with a fade burst.
        for (MarshalMoon d : List.copyOf(discs)) {
            for (class_1309 e : level.method_8390(class_1309.class, d.method_5829().method_1014(0.6), this::foe)) {
                e.method_5643(this.method_48923().method_48815(this, this), (float) cfg.marshalPhaseDamage);
                motes(level, d.method_19538(), WHITE, 8, .2, .06);
                d.method_31472();
                discs.remove(d);
                break;
            }
            if (d.method_5805() && d.arrived()) { motes(level, d.method_19538(), MOONLIGHT, 6, .2, .04); d.method_31472(); discs.remove(d); }
        }
        // Any discs still flying at beat 60 are removed, and the synced count resets before the
        // cooldown starts.
        if (k >= 60) {
            recallMoons();
            this.field_6011.method_12778(PHASES_OUT, 0);
            phasesReady = level.method_8510() + cfg.marshalPhasesCooldown;
            end(10);
        }
    }

    // =====================================================================
    // INCOMING
    // =====================================================================
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // sources in this tag skip all of his special handling
        if (this.method_37908() instanceof class_3218 level && !source.method_48789(class_8103.field_42242)) {
            // a player's blow wakes him
            if (move() == DORMANT && source.method_5529() instanceof class_1657 p) wake(level, p);
            // The order here matters: a player's blow on the dormant boss first wakes him, which
            // switches MOVE to WAKE, so that same blow is refused.
            if (move() == WAKE || move() == CHANGE || move() == DORMANT) return false; // untouchable while calling, changing or asleep
            // Between crossing half health and finishing the change, blows are halved, so 20
            // becomes 10.
            if (halfCrossed && !broken()) amount *= 0.5f;
            // During the guard, a frontal blow is parried and refused. A side blow breaks the
            // guard and then continues to the base handling with any halving already applied.
            if (move() == RIPOSTE && moveTick < 200 && answer(level, source)) return false; // parried
            // Only during the miss recovery. A multiplier of 1.5 turns a 10 blow into 15.
            if (move() == MOONRISE && moveTick >= 100) amount *= (float) MelrovexConfig.get().marshalOpenDamageTaken; // open after a missed lunge
        }
        // Sources with the tag, and every call on the client side, skip all of the adjustments
        // above.
        return super.method_5643(source, amount);
    }

    /** Never knocked back. */
    @Override
    public void method_6005(double strength, double x, double z) {}

    @Override
    protected void method_6108() {
        // field_6213 is raised by one on each call here. On the first call he drops any held foe,
        // discards the moons, clears the busy window and stops the action layer, so the death clip
        // can take over.
        if (this.field_6213 == 0) {
            releaseCaught();
            recallMoons();
            this.field_6011.method_12778(ACTING_UNTIL, 0L);
            this.stopTriggeredAnim("action", null);
        }
        this.field_6213++;
        if (this.method_37908() instanceof class_3218 level) {
            // At 44 there is a burst of light and sound, and from 60 the seals open and he is
            // removed. The method_31481 check keeps the opening from running twice.
            if (this.field_6213 == 44) {
                class_243 at = this.method_19538().method_1031(0, 1.5, 0);
                Fx.send(level, at, 17, at.field_1352, at.field_1351, at.field_1350, 4.5);
                motes(level, at, WHITE, 40, 1.0, .1);
                level.method_43128(null, this.method_23317(), this.method_23318() + 2, this.method_23321(), class_3417.field_19167, class_3419.field_15251, 3.0f, 0.6f);
            }
            if (this.field_6213 >= 60 && !this.method_31481()) {
                openWay(level);
                bossBar.method_14094();
                this.method_5650(class_1297.class_5529.field_26998);
            }
        }
    }

    private void openWay(class_3218 level) {
        // Only positions that still hold a MOON_SEAL are cleared, so seals already broken or
        // replaced are left alone. The sound plays once, at the first listed seal.
        for (class_2338 s : seals) {
            if (level.method_8320(s).method_27852(ModBlocks.MOON_SEAL)) {
                level.method_8652(s, class_2246.field_10124.method_9564(), 3);
                motes(level, class_243.method_24953(s), MOONLIGHT, 6, .3, .03);
            }
        }
        // Each well is handed to method_39279 with the block currently at that position and the
        // value 1.
        for (class_2338 w : wells) level.method_39279(w, level.method_8320(w).method_26204(), 1);
        if (!seals.isEmpty()) level.method_8396(null, seals.get(0), class_3417.field_19344, class_3419.field_15245, 3.0f, 1.2f);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // The same cleanup also runs through this path when the death sequence removes him, and
        // repeating it does no harm because each step checks for null or clears an empty list.
        releaseCaught();
        recallMoons();
        bossBar.method_14094();
        super.method_5650(reason);
    }

    /**
     * Other MoonMarshal instances are never hit. Players are hit unless either of the two flags is
     * set. Any other living entity is hit only if it is his current target.
     */
    private boolean foe(class_1309 e) {
        if (e == this || !e.method_5805() || e instanceof MoonMarshal) return false;
        if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) return false;
        return e instanceof class_1657 || e == this.method_5968();
    }

    // =====================================================================
    // GEOMETRY helpers
    // =====================================================================
    class_243 tip() {
        // The blade tip sits 4.2 blocks ahead along his yaw and 2 blocks up. It is used for the
        // lunge catch box, the seat position and the miss effects.
        return this.method_19538().method_1019(class_243.method_1030(0, this.method_36454()).method_1021(4.2)).method_1031(0, 2, 0);
    }

    class_243 moonSide() {
        // The side point is his yaw minus 90 degrees, 1.3 blocks out and 2.5 blocks up. Thrown
        // moons launch from it and return to it.
        class_243 left = class_243.method_1030(0, this.method_36454() - 90);
        return this.method_19538().method_1019(left.method_1021(1.3)).method_1031(0, 2.5, 0);
    }

    void face(class_243 at) {
        faceAlong(at.method_1020(this.method_19538()));
    }

    void faceAlong(class_243 d) {
        // Vectors with a squared length below 1e-4 leave his facing unchanged. For example,
        // (0,0,1) gives yaw 0 and (−1,0,0) gives yaw 90.
        if (d.method_37268() < 1e-4) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        this.method_36456(yaw);
        this.field_6241 = yaw;
        this.field_6283 = yaw;
    }

    /** Turns at most {@code step} degrees toward the point. */
    void turnToward(class_243 at, float step) {
        // For example, with his yaw at 40, a wanted yaw of 100 and a step of 20, the difference of
        // 60 is clamped to 20, so the new yaw is 60.
        class_243 d = at.method_1020(this.method_19538());
        if (d.method_37268() < 1e-4) return;
        float want = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        float diff = class_3532.method_15393(want - this.method_36454());
        float yaw = this.method_36454() + class_3532.method_15363(diff, -step, step);
        this.method_36456(yaw);
        this.field_6241 = yaw;
        this.field_6283 = yaw;
    }

    private void blink(class_3218 level, class_243 to) {
        class_243 was = this.method_19538();
        // Teleports at once. The effect line and motes are drawn from the old spot, since the new
        // one is already shown by his body.
        this.method_5859(to.field_1352, to.field_1351, to.field_1350);
        Fx.send(level, was, 2, this.method_5628(),
                new double[]{was.field_1352, was.field_1351, was.field_1350, to.field_1352, to.field_1351, to.field_1350});
        motes(level, was.method_1031(0, 2, 0), MOONLIGHT, 16, .6, .03);
        level.method_43128(null, was.field_1352, was.field_1351, was.field_1350, class_3417.field_14879, class_3419.field_15251, 0.8f, 1.6f);
    }

    /** A standable point {@code along} from {@code at}: floor near its height, room to stand, clear sight back to it. */
    private class_243 standBeside(class_3218 level, class_243 at, class_243 along, double dist) {
        // Tries distances from dist down to 1.5 in half-block steps. A dist of 3.0 gives four
        // tries, at 3.0, 2.5, 2.0 and 1.5, and null means every try failed.
        for (double s = dist; s >= 1.5; s -= 0.5) {
            class_243 p = at.method_1019(along.method_1029().method_1021(s));
            class_243 floor = floorUnder(level, p.method_1031(0, 1, 0));
            // A floor more than 2.5 blocks above or below the anchor is rejected, so he never
            // lands on a ledge or in a pit.
            if (Math.abs(floor.field_1351 - at.field_1351) > 2.5) continue;
            if (!level.method_8587(this, this.method_18377(this.method_18376()).method_30231(floor.field_1352, floor.field_1351, floor.field_1350))) continue;
            class_3965 sight = level.method_17742(new class_3959(at.method_1031(0, 1.5, 0), floor.method_1031(0, 1.5, 0),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
            // The spot is accepted only when a ray 1.5 blocks up from the anchor to 1.5 blocks
            // above the spot hits nothing.
            if (sight.method_17783() == class_239.class_240.field_1333) return floor;
        }
        return null;
    }

    static class_243 floorUnder(class_3218 level, class_243 p) {
        class_3965 down = level.method_17742(new class_3959(p, p.method_1031(0, -6, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348,
                class_3726.method_16194()));
        // The ray reaches 6 blocks down. If it finds no block, the result is a fixed 4 blocks
        // below the start point.
        return down.method_17783() == class_239.class_240.field_1333 ? p.method_1031(0, -4, 0) : down.method_17784();
    }

    static class_243 flat(class_243 d) {
        class_243 f = new class_243(d.field_1352, 0, d.field_1350);
        // Drops the vertical part. A purely vertical or zero vector becomes (0,0,1), so callers
        // always get a usable horizontal direction.
        return f.method_1027() < 1e-4 ? new class_243(0, 0, 1) : f.method_1029();
    }

    static void motes(class_3218 level, class_243 at, int rgb, int n, double spread, double speed) {
        level.method_14199(new LightMoteOptions(rgb), at.field_1352, at.field_1351, at.field_1350, n, spread, spread, spread, speed);
    }

    @Override
    protected class_3414 method_6011(class_1282 source) { return class_3417.field_21922; }

    @Override
    protected class_3414 method_6002() { return class_3417.field_19167; }

    @Override
    protected float method_6107() { return 1.4f; }

    // =====================================================================
    // NBT
    // =====================================================================
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // Positions are stored as packed longs. home is written only when set, and on load it
        // falls back to the block he first ticks on.
        if (home != null) tag.method_10566("home", class_2512.method_10692(home));
        tag.method_10566("seals", new class_2501(seals.stream().mapToLong(class_2338::method_10063).toArray()));
        tag.method_10566("wells", new class_2501(wells.stream().mapToLong(class_2338::method_10063).toArray()));
        tag.method_10566("alcoves", new class_2501(alcoves.stream().mapToLong(class_2338::method_10063).toArray()));
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        home = class_2512.method_10691(tag, "home").orElse(null);
        seals.clear();
        for (long l : tag.method_10565("seals")) seals.add(class_2338.method_10092(l));
        wells.clear();
        for (long l : tag.method_10565("wells")) wells.add(class_2338.method_10092(l));
        alcoves.clear();
        for (long l : tag.method_10565("alcoves")) alcoves.add(class_2338.method_10092(l));
        // Loading always heals him fully and puts him to sleep, so a saved fight restarts from
        // dormancy. Held foes, moons and cooldown timestamps are not saved.
        this.method_6033(this.method_6063());
        this.field_6011.method_12778(MOVE, DORMANT);
    }

    @Override
    public void method_5665(class_2561 name) {
        super.method_5665(name);
        // Keeps the boss bar title in step with any custom name.
        bossBar.method_5413(this.method_5476());
    }

    // =====================================================================
    // ANIMATION
    // =====================================================================
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The death clip wins first. While a triggered clip is running, this layer stops.
        // Otherwise it plays glide when his squared speed exceeds 0.002 and idle when it does not.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            if (this.method_29504()) return state.setAndContinue(DEATH_A);
            if (this.acting()) return PlayState.STOP; // the action layer owns him
            return state.setAndContinue(this.method_18798().method_37268() > 0.002 ? GLIDE_A : IDLE_A);
        }));
        // This layer never starts anything by itself. Its clips play only through triggerAnim, and
        // one is registered for each MOVES key.
        AnimationController<MoonMarshal> action = new AnimationController<>(this, "action", 0, state -> PlayState.STOP);
        for (String move : MOVES.keySet()) action.triggerableAnim(move, RawAnimation.begin().thenPlay(move));
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** Wider culling box for his large model. */
    @Override
    public class_238 method_5830() {
        // Widened by 4 blocks on every side, so he stays rendered while his outer edges are on
        // screen.
        return this.method_5829().method_1014(4.0);
    }
}
