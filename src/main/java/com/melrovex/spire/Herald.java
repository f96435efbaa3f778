/*
 * Runs the Herald boss fight from its server-side tick. method_6007 dispatches on the synced MODE:
 * arrival descends onto home and raises the fence, the horn plays, then fight runs until the arena
 * has been empty long enough to leave. Each fight tick picks and tracks a target, then either
 * advances the current move by moveTick or, with no move running, steers and lets choose start
 * one; endMove and the travel helpers hand control back with a rest before nextMoveAt. The damage
 * hooks cap loss per tick and clamp health to a phase floor, and reaching that floor starts the
 * turn into phase two or the last stand. The synced PHASE, MODE, MOVE, HALOS_OUT and DIM values,
 * plus triggerAnim names, drive the GeckoLib controllers, and a timed death sequence drops the
 * rewards and conquers the spire.
 */
package com.melrovex.spire;

import com.melrovex.ChampionCores;
import com.melrovex.Ultimates;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.gear.SpirewardenHalo;
import com.melrovex.mob.VesperineScout;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1542;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2470;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4081;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_6880;
import net.minecraft.class_8103;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Herald: a spire boss that descends onto its arena, raises a fence around
 * it and fights in three phases — grounded and aloft, turned (after half its
 * health), and a last stand.
 *
 * Timings are tick constants on the server; the animations only follow them.
 */
public class Herald extends class_1588 implements GeoEntity, Ultimates.Boss {
    /** States the client animates and the phase gates read. */
    public static final int MODE_FIGHT = 0, MODE_ARRIVE = 1, MODE_HORN = 2, MODE_LEAVE = 3;

    /**
     * Lengths in ticks of the non-fight modes, measured against modeTick. arriving lands at
     * ARRIVE_DESCEND, horn sounds at HORN_SOUND and returns to fighting at HORN, and leaving
     * removes him after LEAVE.
     */
    public static final int ARRIVE_DESCEND = 120, HORN = 60, HORN_SOUND = 22, LEAVE = 80;
    /** Height above home he descends from on arrival and rises to when leaving. */
    static final double SKY = 40;

    /** 1 = first phase, 2 = turned, 3 = last stand. */
    private static final class_2940<Integer> PHASE = class_2945.method_12791(Herald.class, class_2943.field_13327);
    /**
     * Read by method_6007 to pick the per-tick routine. setMode writes it and resets modeTick, so
     * every mode's timeline restarts from zero.
     */
    private static final class_2940<Integer> MODE = class_2945.method_12791(Herald.class, class_2943.field_13327);

    /** The fight's moves. */
    public static final int MOVE_NONE = 0, MOVE_BLAST = 1, MOVE_SWEEP = 2, MOVE_BACKHAND = 3, MOVE_HURL = 4, MOVE_DRAGGED = 5, MOVE_KNEEL = 6, MOVE_STAND = 7, MOVE_DESCEND = 8, MOVE_RISE = 9, MOVE_TURN = 10, MOVE_PROCLAIM = 11, MOVE_WINDED = 12, MOVE_MARK = 13, MOVE_SUMMONS = 14, MOVE_CLARION = 15, MOVE_DEATH = 16, MOVE_FOLD = 17;
    /** Fold timeline (moveTick): gather is the telegraph, then the jump, then a short settle. */
    public static final int FOLD_GATHER = 10, FOLD_HIDE = 4, FOLD_AFTER = 6;
    /** Blast timeline (moveTick): raise, hold, recover. */
    public static final int BLAST_RAISE = 14, BLAST_HOLD = 7, BLAST_RECOVER = 12;
    /** Sweep, chained into a backhand when the target is still in reach. */
    public static final int SWEEP_DRAW = 10, SWEEP_HOLD = 4, SWEEP_RECOVER = 8;
    /**
     * The backhand has no hold: its strike lands at tick 6 and it ends at 16. The sweep strikes at
     * 14 and ends at 22.
     */
    public static final int BACKHAND_DRAW = 6, BACKHAND_RECOVER = 10;
    /** Halo hurl, per halo. */
    public static final int HURL_LINE = 12, HURL_GAP = 6, HURL_RECOVER = 6;
    /**
     * DRAG is the pull to the floor before kneeling. STAND is the get-up before a 10-tick rest.
     * DESCEND and RISE are the lengths of travel between the air and the ground stances.
     */
    public static final int DRAG = 12, STAND = 16, DESCEND = 18, RISE = 18;
    /** Rest after a move, aloft and on the ground. */
    static final int REST_ALOFT = 12, REST_GROUND = 6;
    /** Cooldowns after each attack. */
    static final int BLAST_AGAIN = 30, SWEEP_AGAIN = 14, HURL_AGAIN = 100;
    /** The turn into phase two: rise, then the sunburst. */
    public static final int TURN = 70, TURN_RISE = 24, TURN_FLY = 20;
    /** Turned: a second, quicker blast a beat behind the first. */
    public static final int BLAST2_GAP = 5, BLAST2_TURN = 8;
    /** Turned hurl: five halos at a shorter gap. */
    public static final int HURL_GAP2 = 4;
    /** Proclaim: rise, two spoke volleys with their warnings, then wind down. */
    public static final int PROCLAIM_RISE = 16, SPOKE_WARN = 22, SPOKE_GAP = 8, PROCLAIM_AFTER = 12, WINDED_DOWN = 14;
    /** Summons: rise, mark, lift, charge, beam, throw, recover. */
    public static final int MARK_RISE = 12, MARK = 60, LIFT = 20, CHARGE = 40, BEAM = 40, THROW = 8, SUMMONS_RECOVER = 16;
    /** Offsets from his feet (right +, up +, forward +). */
    static final double[] BLAST_BELL = {1.24, 2.62, 4.62};
    /**
     * Converted to world space by fromFeet, which rotates the right and forward parts by his body
     * yaw. The beam in summons leaves from this point.
     */
    public static final double[] SUMMONS_BELL = {0.60, 3.131, 5.493};
    /** the left palm the mark leaves from. */
    public static final double[] MARK_PALM = {-0.80, 3.40, 1.39};
    /** Clarion: the step down, the ring period, the first ring and its roll. */
    public static final int CLARION_GO = 20, CLARION_RING = 40, RING_FIRST = 10, RING_ROLL = 22;
    /** Death timeline. */
    public static final int DEATH_CRACK = 14, DEATH_SHATTER = 32, DEATH_APART = 56, DEATH_CORE = 80, DEATH = 92;
    /** where he stands for the clarion and where its bell hangs. */
    public static final double[] CLARION_FOOT = {0.702, -0.29, 1.551};
    /**
     * Shares CLARION_FOOT's horizontal offsets, so the bell hangs straight above the foot that
     * startClarion places on home.
     */
    public static final double[] CLARION_BELL = {0.702, 5.697, 1.551};
    /**
     * Used by method_6108 at DEATH_CRACK and DEATH_SHATTER, through fromFeet like the other
     * offsets.
     */
    public static final double[] DEATH_BELL = {5.121, 2.097, 0.475}, DEATH_SUNBURST = {0.0, 3.269, 0.732};
    /**
     * Sent with each ring. rollRing's own radius runs from 1.2 to 1.2 + 9.4 = 10.6 over RING_ROLL
     * ticks, which matches this reach.
     */
    static final double RING_REACH = 10.6;
    /** fan yaw offsets of the turned hurl, in degrees. */
    static final double[] FAN = {0, -16, 16, -32, 32};
    /**
     * The beam's reach along its direction. beamStrikes uses it to bound hits, and the fire
     * message sends it to clients.
     */
    static final double BEAM_LENGTH = 18.0;
    /**
     * The running move, synced so the client can animate it. Every change is stamped into
     * moveStartedAt by method_5674.
     */
    private static final class_2940<Integer> MOVE = class_2945.method_12791(Herald.class, class_2943.field_13327);
    /** Halos out, as a bitmask over the halo slots. */
    private static final class_2940<Integer> HALOS_OUT = class_2945.method_12791(Herald.class, class_2943.field_13327);
    /** He dims while pinned. */
    private static final class_2940<Boolean> DIM = class_2945.method_12791(Herald.class, class_2943.field_13323);

    // gecko

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * thenPlayAndHold animations freeze on their last frame while their move lasts: horn, kneel,
     * proclaim, winded, mark, clarion, clarion_break and death. The others play through once.
     */
    private static final RawAnimation HORN_ANIM = RawAnimation.begin().thenPlayAndHold("horn");
    private static final RawAnimation BLAST_ANIM = RawAnimation.begin().thenPlay("blast");
    private static final RawAnimation SWEEP_ANIM = RawAnimation.begin().thenPlay("sweep");
    private static final RawAnimation BACKHAND_ANIM = RawAnimation.begin().thenPlay("backhand");
    private static final RawAnimation HURL_ANIM = RawAnimation.begin().thenPlay("hurl");
    private static final RawAnimation DRAGGED_ANIM = RawAnimation.begin().thenPlay("dragged");
    private static final RawAnimation KNEEL_ANIM = RawAnimation.begin().thenPlayAndHold("kneel");
    private static final RawAnimation STAND_ANIM = RawAnimation.begin().thenPlay("stand");
    private static final RawAnimation BLAST2_ANIM = RawAnimation.begin().thenPlay("blast2");
    private static final RawAnimation HURL5_ANIM = RawAnimation.begin().thenPlay("hurl5");
    private static final RawAnimation TURN_ANIM = RawAnimation.begin().thenPlay("turn");
    private static final RawAnimation PROCLAIM_ANIM = RawAnimation.begin().thenPlayAndHold("proclaim");
    private static final RawAnimation WINDED_ANIM = RawAnimation.begin().thenPlayAndHold("winded");
    private static final RawAnimation MARK_ANIM = RawAnimation.begin().thenPlayAndHold("mark");
    private static final RawAnimation SUMMONS_ANIM = RawAnimation.begin().thenPlay("summons");
    private static final RawAnimation CLARION_ANIM = RawAnimation.begin().thenPlayAndHold("clarion");
    private static final RawAnimation CLARION_BREAK_ANIM = RawAnimation.begin().thenPlayAndHold("clarion_break");
    private static final RawAnimation DEATH_ANIM = RawAnimation.begin().thenPlayAndHold("death");

    /**
     * GeckoLib's per-entity animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Viewers are added and removed by distance in updateBossBar. The bar is emptied in
     * method_5650 when he is removed.
     */
    private final class_3213 bossBar = (class_3213) new class_3213(class_2561.method_43471("entity.melrovex.herald"), class_1259.class_1260.field_5782, class_1259.class_1261.field_5795).method_5406(false);

    /** The arena centre. */
    private class_243 home;
    /** The spire he guards, conquered when he dies. Persisted. */
    private class_2338 spireOrigin;
    /**
     * Stored as the rotation's ordinal. method_6108 turns it back with
     * class_2470.values()[Math.floorMod(spireRotation, 4)].
     */
    private int spireRotation;

    /**
     * Ticks since the last setMode. method_6007 increments it after the mode routine runs. A mode
     * started inside a tick therefore first sees 1 on the next tick, while arrive, which is called
     * from outside, lets arriving see 0.
     */
    private int modeTick;

    /** Ticks the arena has been without players. */
    private int emptyFor;
    private boolean fenceUp;

    // stance

    private boolean aloft = true;
    /**
     * Idle ticks in the current stance, counted only in fight's no-move branch. choose compares it
     * with the configured aloft and ground limits.
     */
    private int stanceTick;
    /**
     * Moves finished through endMove since the last stance change or reset. choose compares it
     * with the aloft move budget.
     */
    private int moves;
    private int moveTick;
    /**
     * World time before which choose starts nothing. It is set by endMove, travel, endFold and the
     * clarion return.
     */
    private long nextMoveAt;
    /**
     * Per-attack ready times in world ticks: blastReady is set BLAST_AGAIN after a blast,
     * sweepReady SWEEP_AGAIN after a sweep, and hurlReady HURL_AGAIN after a hurl.
     */
    private long blastReady;
    private long sweepReady;
    private long hurlReady;
    /** No re-pin until this. */
    private long spikeImmuneUntil;
    // within-move state
    private class_243 blastOrigin = class_243.field_1353;
    /**
     * Fixed when the blast aims, at the end of its raise, and reused when it fires BLAST_HOLD
     * ticks later. The bolt therefore goes where the telegraph pointed even if he or the target
     * has moved since.
     */
    private class_243 blastDir = new class_243(0, 0, 1);
    private class_243 travelFrom = class_243.field_1353;
    /**
     * Start and end of the current scripted glide. Travel, drag, turn, proclaim, winded, mark and
     * clarion each interpolate between these two with their own easing.
     */
    private class_243 travelTo = class_243.field_1353;
    /**
     * Kneel length taken from config when the anchor drags him down. It is also sent with the pin
     * message and added to DRAG as anchorStruck's return value.
     */
    private int pinTicks;

    // turn state
    /** Turned double blast: true while the second one runs. */
    private boolean blastSecond;
    /**
     * World time after which the turned Herald may start a proclaim. The turn sets it half an
     * interval out, and each proclaim sets it a full interval out.
     */
    private long proclaimReady;
    /**
     * World time after which choose starts a mark while aloft in phase two.
     */
    private long summonsAt;
    /**
     * Eight-bit masks of the spokes chosen for the two proclaim volleys.
     */
    private int spokesA, spokesB;
    // summons state
    private class_1309 marked; private class_1309 thrown;
    /**
     * The entity the marked target rides during summons. release discards it.
     */
    private HeraldHold hold;
    /** Someone other than the marked struck him while the mark was up: the mark breaks. */
    private boolean struckDuringMark;
    /** Ticks since the marked target was thrown down. */
    private int thrownTicks;
    /**
     * Starts at -1000, so a last stand reached before any summons finds the last one more than 200
     * ticks past and marks once more.
     */
    private long lastSummonsAt = -1000;
    /** the clarion's rolling ring; -1 when none rolls */
    private int ringTick = -1;
    /** ticks the clarion stays silent after its note was broken */
    private int noteStun;
    /** ids already hit by the current ring */
    private final Set<Integer> ringHit = new HashSet<>();
    /** damage taken during the clarion; enough of it breaks the note */
    private float noteDamage;

    // death state
    private class_243 deathFrom;
    /** halo rings taken from the arena at the turn, restored if he leaves */
    private final List<double[]> postHalos = new ArrayList<>();
    /** the target's recent positions, for leading shots and noticing jumps */
    private class_1309 tracked;
    /**
     * Ring buffer of the tracked target's last six positions.
     */
    private final class_243[] trail = new class_243[6];
    /**
     * trailHead is the index of the newest entry and is -1 while empty. trailCount is the number
     * of valid entries, capped at the buffer length.
     */
    private int trailHead = -1, trailCount;
    /** ticks the tracked target has been out of sight */
    private int unseenFor;
    /** when the tracked target last jumped a long way in one tick */
    private long jumpedAt = -1000;
    /**
     * World time before which wantsFold refuses. It is set by endFold, or 20 ticks out when no
     * spot was found.
     */
    private long foldReady;
    private class_243 foldTo = class_243.field_1353;
    // a non-player target held while a player is present is dropped after a while
    private int offPlayerFor; private long shunDecoysUntil;
    // a target that refused a hit is left alone briefly
    private class_1309 refusedBy; private long refusedUntil;
    /** His own position and motion after the last movement step, restored against outside pushes. */
    private class_243 ownPos, ownVel;
    /**
     * The tick the current damage window belongs to, and the loss already allowed in it. Both are
     * reset when a hit arrives on a new tick.
     */
    private int burstTick = -1;
    private float burstTaken;

    public final List<double[]> afterimages = new ArrayList<>();
    /**
     * Entity age (field_6012) at the last change of MOVE.
     */
    public long moveStartedAt;

    public Herald(class_1299<? extends Herald> type, class_1937 level) {
        // Combat state starts in MODE_FIGHT, phase 1 and aloft until arrive switches the mode to
        // MODE_ARRIVE.
        super(type, level);
        method_5875(true);
        field_6194 = 250;
        method_5971();
    }

    /**
     * Health is the configured value times the global mob health multiplier. The field_23720
     * attribute takes heraldFlySpeed, and the remaining values are fixed numbers.
     */
    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, c.heraldHealth * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23724, c.heraldArmor)
                .method_26868(class_5134.field_23725, 4.0)
                .method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_23717, 48.0)
                .method_26868(class_5134.field_23719, 0.30)
                .method_26868(class_5134.field_23720, c.heraldFlySpeed)
                .method_26868(class_5134.field_23721, 10.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        // Registers the five synced values with their starting values: phase 1, fighting, no move,
        // all halo slots home (mask 0) and not dim.
        super.method_5693(builder);
        builder.method_56912(PHASE, 1);
        builder.method_56912(MODE, MODE_FIGHT);
        builder.method_56912(MOVE, MOVE_NONE);
        builder.method_56912(HALOS_OUT, 0);
        builder.method_56912(DIM, false);
    }

    // state accessors

    @Override
    public boolean inUltimate() { int m = move(); return m == MOVE_MARK || m == MOVE_SUMMONS; }
    public int move() { return field_6011.method_12789(MOVE); }
    /**
     * Tests bit i of the HALOS_OUT mask. For example, mask 5 (binary 101) reports halos 0 and 2
     * out and halo 1 home.
     */
    public boolean haloOut(int i) { return (field_6011.method_12789(HALOS_OUT) & (1 << i)) != 0; }
    public boolean dim() { return field_6011.method_12789(DIM); }

    @Override
    public void method_5674(class_2940<?> key) {
        super.method_5674(key);
        // Stamps the entity age whenever the MOVE key is reported as changed.
        if (MOVE.equals(key)) moveStartedAt = field_6012;
    }

    public int phase() { return field_6011.method_12789(PHASE); }
    public int mode() { return field_6011.method_12789(MODE); }
    /**
     * Resetting modeTick here is what restarts each mode's timeline from zero.
     */
    private void setMode(int mode) { field_6011.method_12778(MODE, mode); modeTick = 0; }

    public void setHome(class_243 home) { this.home = home; }

    /** Start the arrival: he appears high above home and descends onto it. */
    public void arrive(class_243 home, class_2338 spireOrigin, class_2470 spireRotation) {
        // Places him SKY blocks above home with zero rotation. The rotation is kept as an ordinal
        // so method_5652 can persist it as an int.
        this.home = home;
        this.spireOrigin = spireOrigin;
        this.spireRotation = spireRotation.ordinal();
        method_5808(home.field_1352, home.field_1351 + SKY, home.field_1350, 0, 0);
        setMode(MODE_ARRIVE);
    }

    /** No goals; the fight is driven from the tick. */
    @Override
    protected void method_5959() {}

    @Override
    public void method_6007() {
        // All fight logic runs only on the server level. If home was never set through arrive or
        // setHome, the current position becomes the arena centre.
        if (!method_37908().field_9236 && method_37908() instanceof class_3218 level) {
            if (home == null) home = method_19538();
            // Mode routines run only while method_5805 holds. watchArena runs only in fight mode,
            // so he cannot leave mid-arrival or mid-horn.
            if (method_5805()) {
                switch (mode()) {
                    case MODE_ARRIVE -> arriving(level);
                    case MODE_HORN -> horn(level);
                    case MODE_LEAVE -> leaving(level);
                    default -> {
                        fight(level);
                        watchArena(level);
                    }
                }
            }
            // These run outside the method_5805 check, so the boss bar keeps updating and hides
            // itself once he is dead.
            modeTick++;
            updateBossBar(level);
        }
        super.method_6007();
    }

    @Override
    public void method_5773() {
        // holdOwnGround runs before super and the position is recorded after it. Anything that
        // moves him between two of his own steps is therefore reverted on the next tick.
        if (!method_37908().field_9236) holdOwnGround();
        super.method_5773();
        if (!method_37908().field_9236) { ownPos = method_19538(); ownVel = method_18798(); }
    }

    private void holdOwnGround() {
        // Each tick reasserts the state he needs: the method_5987 and method_5740 flags, no
        // vehicle, method_32317 at 0, and no refused effects. The effect list is copied first
        // because entries are removed while iterating.
        if (method_5987()) method_5977(false);
        if (!method_5740()) method_5875(true);
        if (method_5765()) method_5848();
        method_32317(0);
        for (class_1293 active : List.copyOf(method_6026()))
            if (!allowedEffect(active.method_5579())) method_6016(active.method_5579());
        // undo any movement that did not come from his own steering, unless pinned
        if (ownPos != null && method_5805() && !method_6059(ModEffects.PINNED)) {
            // A move of more than 0.001 blocks (1e-6 squared) from the recorded spot is undone,
            // and the recorded velocity is restored. PINNED lets the drag and other scripted moves
            // through, because they set position themselves.
            if (method_19538().method_1025(ownPos) > 1.0e-6) method_33574(ownPos);
            method_18799(ownVel);
        }
    }

    /** Harmful effects are refused, except his own pin and exposure. */
    static boolean allowedEffect(class_6880<class_1291> effect) {
        // Any effect whose category is not class_4081.field_18272 passes. Of that category, only
        // PINNED and EXPOSED pass. This filter is used both when an effect is offered and when
        // holdOwnGround strips existing ones.
        return effect.comp_349().method_18792() != class_4081.field_18272
                || effect.comp_349() == ModEffects.PINNED.comp_349() || effect.comp_349() == ModEffects.EXPOSED.comp_349();
    }

    @Override
    public boolean method_6049(class_1293 effect) {
        // Refused effects are rejected before super sees them, so they never land.
        return allowedEffect(effect.method_5579()) && super.method_6049(effect);
    }

    @Override
    public void method_6005(double strength, double x, double z) {}

    public boolean method_32316() { return false; }

    @Override
    public boolean method_5873(class_1297 vehicle, boolean force) { return false; }

    // arrival

    private void arriving(class_3218 level) {
        // On the first arrival tick, sends the opening effect at home and plays two sounds 6
        // blocks above it. The last Fx value is 1.0 when level.method_8530() is false and 0.0
        // otherwise.
        if (modeTick == 0) {
            boolean moon = !level.method_8530();
            Fx.send(level, home, 60, home.field_1352, home.field_1351 - 0.98, home.field_1350,
                    70.0, 170.0, moon ? 1.0 : 0.0);
            level.method_43128(null, home.field_1352, home.field_1351 + 6, home.field_1350, class_3417.field_14891,
                    class_3419.field_15251, 3.0F, 0.5F);
            level.method_43128(null, home.field_1352, home.field_1351 + 6, home.field_1350, class_3417.field_43154,
                    class_3419.field_15251, 3.0F, 0.5F);
        }
        // Ease-out cubic over ARRIVE_DESCEND ticks. At modeTick 59, t = 0.5 and ease = 0.875, so
        // he is 40 × 0.125 = 5 blocks above his landing height of home.y + 0.3. At 119 he reaches
        // it.
        double t = Math.min(1.0, (modeTick + 1) / (double) ARRIVE_DESCEND);
        double ease = 1.0 - Math.pow(1.0 - t, 3);
        method_18799(class_243.field_1353);
        method_5814(home.field_1352, home.field_1351 + 0.3 + SKY * (1.0 - ease), home.field_1350);
        facePlayers();
        // the fence rises one layer at a time as he comes down
        if (modeTick == 90) raiseFence(level, 0);
        // Layers 0, 1 and 2 go up at ticks 90, 100 and 110, all before the landing at 120.
        if (modeTick == 100) raiseFence(level, 1);
        if (modeTick == 110) raiseFence(level, 2);
        // On landing, fenceUp is set, glass particles and a sound mark the spot, and the horn
        // begins.
        if (modeTick >= ARRIVE_DESCEND) {
            fenceUp = true;
            level.method_14199(ModParticles.CHOIR_GLASS, home.field_1352, home.field_1351 + 0.2, home.field_1350, 30, 2.5, 0.1, 2.5, 0.05);
            level.method_43128(null, home.field_1352, home.field_1351, home.field_1350, class_3417.field_26945,
                    class_3419.field_15251, 2.0F, 0.6F);
            setMode(MODE_HORN);
        }
    }

    private void horn(class_3218 level) {
        // Held in place facing the nearest player. Because the horn starts mid-tick, modeTick
        // first reads 1 here, and the sound lands at 22.
        method_18799(class_243.field_1353);
        facePlayers();
        if (modeTick == HORN_SOUND) {
            // The bell call sends an effect with his id, a sound at the raised bell, and a
            // per-player message to everyone in the arena.
            class_243 bell = bellRaised();
            Fx.send(level, bell, 61, method_5628(),
                    new double[]{bell.field_1352, bell.field_1351, bell.field_1350, 48});
            level.method_60511(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_39028.get(1),
                    class_3419.field_15251, 6.0F, 0.6F);
            level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_19167,
                    class_3419.field_15251, 3.0F, 0.8F);
            for (class_3222 p : arenaPlayers(level))
                Fx.sendTo(p, 62, -1, 110.0);
        }
        // Back to MODE_FIGHT after HORN ticks. fight then starts with no move and an empty stance.
        if (modeTick >= HORN) setMode(MODE_FIGHT);
    }

    /** The bell raised at his right shoulder for the horn. */
    class_243 bellRaised() {
        // 1.3 blocks to his right (body yaw + 90) and 8.6 blocks above his feet.
        class_243 right = class_243.method_1030(0, field_6283 + 90);
        return method_19538().method_1019(right.method_1021(1.3)).method_1031(0, 8.6, 0);
    }

    // damage

    /** Untouchable while arriving, sounding the horn, leaving or turning. */
    @Override
    public boolean method_5679(class_1282 source) {
        // Covers the three non-fight modes and the turn move. Sources tagged
        // class_8103.field_42242 still go to super.
        boolean inert = mode() == MODE_ARRIVE || mode() == MODE_HORN || mode() == MODE_LEAVE
                || move() == MOVE_TURN;
        if (inert && !source.method_48789(class_8103.field_42242)) return true;
        return super.method_5679(source);
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Runs super first, so the mark and clarion bookkeeping only counts hits that landed.
        boolean hit = super.method_5643(source, amount);
        // A landed hit during the mark from a living attacker other than the marked target sets
        // the flag that mark() checks on its next tick.
        if (hit && move() == MOVE_MARK && source.method_5529() instanceof class_1309 by && by != marked)
            struckDuringMark = true;
        // enough damage during the clarion breaks its note
        if (hit && method_5805() && move() == MOVE_CLARION
                && moveTick > CLARION_GO && noteStun == 0
                && method_37908() instanceof class_3218 level && (noteDamage += amount) >= MelrovexConfig.get().heraldClarionBreak)
            breakNote(level);
        return hit;
    }

    @Override
    protected void method_6074(class_1282 source, float amount) {
        // The floor is read before super applies damage, so the phase in effect at the hit decides
        // it. Sources with the field_42242 tag skip both the per-tick cap and the floor.
        boolean capped = !source.method_48789(class_8103.field_42242);
        float floor = capped ? phaseFloor() : 0.0F;
        float before = method_6032();
        super.method_6074(source, amount);
        if (capped) {
            // cap the health lost within a single tick
            if (burstTick != field_6012) { burstTick = field_6012; burstTaken = 0; }
            // Per-tick cap as a share of max health. With max 1000 and heraldHitCap 0.05, 50 may
            // be lost in a tick: a first hit of 80 is restored to before − 50, and a second hit
            // that tick is allowed 0 and fully undone.
            float allowed = Math.max(0, method_6063() * (float) MelrovexConfig.get().heraldHitCap - burstTaken);
            float lost = before - method_6032();
            if (lost > allowed) method_6033(before - allowed);
            // Records only the loss that was let through, clamped to be non-negative.
            burstTaken += Math.min(Math.max(lost, 0), allowed);
        }
        // In phase 1 with max 1000, capped damage never leaves him below 500. That reaches
        // phaseDue, and fight's gate then starts the turn.
        if (method_6032() < floor) method_6033(floor); // a phase is a promise
    }

    /** Half way he turns; the last stand's floor is configured. */
    private float phaseFloor() {
        // Phase 1 floors at 50%, phase 2 at the configured last-stand share, and phase 3 at 0.
        float share = phase() == 1 ? 0.5F : phase() == 2 ? (float) MelrovexConfig.get().heraldLastStand : 0F;
        return method_6063() * share;
    }

    private boolean phaseDue() {
        // The 0.01 slack makes a health clamped to exactly the floor count as due despite float
        // rounding.
        return phase() <= 2 && method_6032() <= phaseFloor() + 0.01F;
    }

    // the arena geometry

    /** The floor cells of the arena's rim, where the fence stands. */
    List<class_2338> rim() {
        List<class_2338> out = new ArrayList<>();
        // Scans a 25×25 square around home on the floor layer below home's feet. A cell counts
        // when its centre is inside the octagon of radius 10.5 but not the one of radius 9.5,
        // which gives a band about one block wide.
        int fy = (int) Math.floor(home.field_1351) - 1;
        for (int x = (int) Math.floor(home.field_1352) - 12; x <= (int) Math.floor(home.field_1352) + 12; x++) {
            for (int z = (int) Math.floor(home.field_1350) - 12; z <= (int) Math.floor(home.field_1350) + 12; z++) {
                double cx = x + 0.5 - home.field_1352, cz = z + 0.5 - home.field_1350;
                if (oct(cx, cz, 10.5) && !oct(cx, cz, 9.5)) out.add(new class_2338(x, fy, z));
            }
        }
        return out;
    }

    /** The arena as an octagon: |x|≤R, |z|≤R, |x|+|z|≤R·√2. */
    static boolean oct(double cx, double cz, double r) {
        // For example, oct(8, 8, 10.5) gives |x| + |z| = 16 > 10.5 × 1.414 ≈ 14.85, so the corners
        // are cut off.
        return Math.abs(cx) <= r && Math.abs(cz) <= r && Math.abs(cx) + Math.abs(cz) <= r * 1.4142857142857141;
    }

    /** One layer of the fence, placed only where there is air. */
    private void raiseFence(class_3218 level, int layer) {
        // Each block carries its layer in HeraldFenceBlock.PART. Only air cells are filled, so
        // existing blocks are left in place. The sound's pitch rises 0.2 per layer.
        class_2680 state = ModBlocks.HERALD_FENCE.method_9564()
                .method_11657(HeraldFenceBlock.PART, layer);
        for (class_2338 floor : rim()) {
            class_2338 p = floor.method_10086(1 + layer);
            if (!level.method_8320(p).method_26215()) continue;
            level.method_8652(p, state, 3);
            if (level.field_9229.method_43048(3) == 0)
                level.method_14199(ModParticles.CHOIR_MOTE, p.method_10263() + .5, p.method_10264() + .5, p.method_10260() + .5, 1, .2, .3, .2, 0.01);
        }
        level.method_43128(null, home.field_1352, home.field_1351 + layer, home.field_1350, class_3417.field_26980, class_3419.field_15251, 3.0F, 0.6F + layer * 0.2F);
    }

    /** Removes every fence block he raised. */
    void lowerFence(class_3218 level) {
        // Returns early with no home. Only fence blocks on the three layers above the rim are
        // turned to air, so blocks placed there by others stay.
        if (home == null) return;
        for (class_2338 floor : rim()) for (int layer = 0; layer < 3; layer++) {
            class_2338 p = floor.method_10086(1 + layer);
            if (!HeraldFenceBlock.is(level.method_8320(p))) continue;
            level.method_8652(p, class_2246.field_10124.method_9564(), 3);
            if (level.field_9229.method_43048(4) == 0)
                level.method_14199(ModParticles.CHOIR_GLASS, p.method_10263() + .5, p.method_10264() + .5, p.method_10260() + .5, 1, .2, .2, .2, 0.02);
        }
        fenceUp = false;
    }

    // movement

    /** A slow drift in a circle over home when there is no target. */
    private void hover() {
        MelrovexConfig c = MelrovexConfig.get();
        // Circles home at radius heraldDrift with a slow angle (0.012 rad per tick) at heraldAloft
        // height, bobbing ±0.25. Steering is 6% of the gap, capped at heraldFlySpeed, and blended
        // 30% into the kept 70% of the current velocity.
        double t = field_6012 * 0.012;
        class_243 want = home.method_1031(Math.cos(t) * c.heraldDrift,
                c.heraldAloft + Math.sin(field_6012 * 0.05) * 0.25,
                Math.sin(t) * c.heraldDrift);
        class_243 v = want.method_1020(method_19538()).method_1021(0.06);
        if (v.method_1033() > c.heraldFlySpeed) v = v.method_1029().method_1021(c.heraldFlySpeed);
        method_18799(method_18798().method_1021(0.7).method_1019(v.method_1021(0.3)));
        facePlayers();
    }

    private void facePlayers() {
        // Turns toward the nearest player within 48 blocks, if any.
        class_1657 nearest = method_37908().method_18460(this, 48);
        if (nearest != null) face(nearest.method_19538());
    }

    private void face(class_243 at) {
        // Yaw from atan2(−dx, dz), the convention where yaw 0 faces +z. Head and body yaw get the
        // same value so the model turns as one.
        float yaw = (float) Math.toDegrees(Math.atan2(-(at.field_1352 - method_23317()), at.field_1350 - method_23321()));
        method_36456(yaw); field_6241 = yaw; field_6283 = yaw;
    }

    // arena occupants

    /** The players inside the arena's octagon. */
    List<class_3222> arenaPlayers(class_3218 level) {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : level.method_18456()) {
            // Skips players with method_7325 set and dead players. A player counts when inside the
            // octagon of radius 11 and between 3 below and 24 above home, both bounds exclusive.
            if (p.method_7325() || !p.method_5805()) continue;
            double dx = p.method_23317() - home.field_1352, dz = p.method_23321() - home.field_1350;
            if (oct(dx, dz, 11.0)
                    && p.method_23318() - home.field_1351 > -3 && p.method_23318() - home.field_1351 < 24) out.add(p);
        }
        return out;
    }

    /** After thirty seconds with nobody in the arena he lowers the fence and leaves. */
    private void watchArena(class_3218 level) {
        // Only an arena tied to a spire can be abandoned. 600 consecutive empty fight ticks
        // trigger the exit: the fence is lowered, any held target released, taken halo rings
        // restored, then MODE_LEAVE starts.
        if (spireOrigin == null) return;
        emptyFor = arenaPlayers(level).isEmpty() ? emptyFor + 1 : 0;
        if (emptyFor >= 600) { lowerFence(level); release(); restorePostHalos(level); setMode(MODE_LEAVE); }
    }

    // leaving

    private void leaving(class_3218 level) {
        // Rises from heraldAloft above home with an ease-in t², reaching SKY higher after LEAVE
        // ticks. He is then removed with method_31472.
        double t = Math.min(1.0, modeTick / (double) LEAVE);
        method_18799(class_243.field_1353);
        method_5814(home.field_1352, home.field_1351 + MelrovexConfig.get().heraldAloft + SKY * t * t, home.field_1350);
        if (modeTick >= LEAVE) method_31472();
    }

    // fight

    private void fight(class_3218 level) {
        // The target is refreshed and its trail recorded before anything else. moveTick is bumped
        // before dispatch, so a move started last tick first runs with moveTick 1. slam runs every
        // fight tick, whatever the move.
        class_1309 target = fightTarget(level);
        track(target);
        int move = move();
        moveTick++;
        slam(level);

        // phase gates: not in the middle of moves that move him
        if (phase() == 1 && phaseDue()
                && move != MOVE_TURN && move != MOVE_DRAGGED
                && move != MOVE_DESCEND && move != MOVE_RISE) {
            // The turn waits out moves that script his position (drag, descend, rise) and a turn
            // already running.
            startTurn(level); return;
        }
        if (phase() == 2 && phaseDue()
                && move != MOVE_TURN && move != MOVE_DRAGGED
                && move != MOVE_DESCEND && move != MOVE_RISE
                && move != MOVE_MARK && move != MOVE_SUMMONS) {
            // The last stand additionally waits for a running mark or summons to finish.
            beginLastStand(level, target); return;
        }

        switch (move) {
            case MOVE_BLAST -> blast(level, target);
            case MOVE_SWEEP, MOVE_BACKHAND -> sweep(level, target, move == MOVE_BACKHAND);
            case MOVE_HURL -> hurl(level, target);
            case MOVE_DRAGGED -> dragged(level);
            case MOVE_KNEEL -> kneel(level);
            // STAND holds him still for STAND ticks, then rests 10 ticks.
            case MOVE_STAND -> { still(); if (moveTick >= STAND) endMove(level, 10); }
            case MOVE_DESCEND, MOVE_RISE -> travel(level, move == MOVE_DESCEND);
            case MOVE_TURN -> turn(level);
            case MOVE_PROCLAIM -> proclaim(level);
            case MOVE_WINDED -> winded(level);
            case MOVE_MARK -> mark(level);
            case MOVE_SUMMONS -> summons(level);
            case MOVE_CLARION -> clarion(level);
            case MOVE_FOLD -> fold(level, target);
            default -> {
                // The no-move branch: counts stance time, steers and lets choose start the next
                // move.
                stanceTick++;
                // In phase 3 this branch only runs once nothing is moving. As soon as nextMoveAt
                // passes, it goes straight to the clarion, before any target checks.
                if (phase() >= 3 && level.method_8510() >= nextMoveAt) {
                    startClarion(level, target); return;
                }
                if (target == null) { hover(); return; }
                // an untouchable target is traded for another foe when there is one
                if (untouchable(target)) {
                    class_1309 other = otherFoe(level, target);
                    if (other == null) {
                        if (aloft) hover(); else startTravel(false, target);
                        return;
                    }
                    method_5980(other); track(other); target = other;
                }
                boolean pinned = method_6059(ModEffects.PINNED);
                // A fold is tried before steering. If no spot is found, startFold returns false
                // and the normal approach continues this tick.
                if (!pinned && wantsFold(level, target) && startFold(level, target)) return;
                if (pinned) still(); else keepTo(target);
                face(target.method_19538());
                choose(level, target, pinned);
            }
        }
    }

    /**
     * Keeps the current target while it is valid. A non-player target held too
     * long while a player is in the arena is dropped, and decoys are shunned for
     * a while; then the nearest player he can hurt is preferred.
     */
    private class_1309 fightTarget(class_3218 level) {
        // The current target is kept while alive, strikable and inside the arena. A player target
        // also has to be in the arenaPlayers list. Targets that fail these checks fall through to
        // a fresh pick.
        class_1309 t = method_5968();
        List<class_3222> players = arenaPlayers(level);
        boolean playerHere = false;
        for (class_3222 p : players) playerHere |= canStrike(p);
        if (t != null && t.method_5805() && canStrike(t) && inArena(t.method_19538())) {
            boolean player = t instanceof class_3222 p && players.contains(p);
            // Counts consecutive ticks spent on a non-player while a strikable player is present.
            // Past heraldDecoyTicks, shunDecoysUntil is set 200 ticks out, and for that window a
            // non-player target fails this test on the first tick.
            offPlayerFor = !player && playerHere ? offPlayerFor + 1 : 0;
            if (player || !playerHere
                    || offPlayerFor < MelrovexConfig.get().heraldDecoyTicks && level.method_8510() >= shunDecoysUntil)
                return t;
            shunDecoysUntil = level.method_8510() + 200;
        }
        offPlayerFor = 0;
        class_1309 best = null;
        boolean bestCanHurt = false;
        // Players he can hurt beat those he cannot, and ties go to the nearer one. With no
        // strikable player, best stays null and the target is cleared.
        for (class_3222 p : players) {
            if (!canStrike(p)) continue;
            boolean canHurt = !untouchable(p);
            if (best == null || (canHurt && !bestCanHurt)
                    || (canHurt == bestCanHurt && p.method_5858(this) < best.method_5858(this))) {
                best = p;
                bestCanHurt = canHurt;
            }
        }
        method_5980(best);
        return best;
    }

    private class_1309 otherFoe(class_3218 level, class_1309 not) {
        class_1309 best = null;
        for (class_3222 p : arenaPlayers(level))
            if (p != not && canStrike(p) && !untouchable(p)
                    && (best == null || p.method_5858(this) < best.method_5858(this))) best = p;
        return best;
    }

    /** Nothing he can do to them right now. */
    boolean untouchable(class_1309 t) {
        // Probes immunity with his own mob damage source, then checks class_1294.field_5907 at
        // amplifier 4 or higher. A player who refused a hit stays untouchable until refusedUntil.
        if (t.method_5679(method_48923().method_48812(this))) return true;
        class_1293 resistance = t.method_6112(class_1294.field_5907);
        if (resistance != null && resistance.method_5578() >= 4) return true;
        return t == refusedBy && method_37908().method_8510() < refusedUntil;
    }

    boolean strike(class_1309 e, double damage) {
        return strike(e, damage, method_48923().method_48812(this));
    }

    /** Hits e; a target that refuses the hit for no visible reason is left alone for two seconds. */
    boolean strike(class_1309 e, double damage, class_1282 source) {
        // Damage is scaled by the global mob damage multiplier. A refusal is only remembered for
        // the current target when it is alive, its field_6008 is at most 10, method_6039 is false
        // and SpirewardenHalo.justTurned is false. The refuser is then skipped for 40 ticks.
        boolean hit = e.method_5643(source, (float) (damage * MelrovexConfig.get().melrovexMobDamageMultiplier));
        if (!hit && e == method_5968() && e.method_5805() && e.field_6008 <= 10 && !e.method_6039()
                && !SpirewardenHalo.justTurned(e)) {
            refusedBy = e;
            refusedUntil = method_37908().method_8510() + 40;
        }
        return hit;
    }

    // the trail

    /** Records the target's position; a new target starts a fresh trail. */
    private void track(class_1309 t) {
        // A different target, including null, clears the trail, the unseen count and the jump
        // time.
        if (t != tracked) {
            tracked = t;
            trailHead = -1; trailCount = 0;
            unseenFor = 0;
            jumpedAt = -1000;
        }
        if (t == null) return;
        class_243 p = t.method_19538();
        // a long jump in one tick (not riding, not thrown by him) restarts the trail
        if (trailCount > 0 && p.method_1025(trail[trailHead]) > 25
                && t.method_5854() == null && t != thrown) {
            jumpedAt = method_37908().method_8510();
            trailCount = 0;
        }
        // The newest position goes in the next slot, wrapping at six, and the count grows up to
        // six.
        trailHead = (trailHead + 1) % trail.length;
        trail[trailHead] = p;
        trailCount = Math.min(trailCount + 1, trail.length);
        // unseenFor grows each tick that method_6057 fails and resets on sight.
        unseenFor = method_6057(t) ? 0 : unseenFor + 1;
    }

    /** The target's average motion per tick over the trail. */
    private class_243 targetVelocity() {
        // Averages newest minus oldest over the n steps between them. With six samples, n = 5, so
        // a move from x = 0 to x = 1 over those ticks gives 0.2 per tick. floorMod keeps the
        // oldest index in range when the head has wrapped.
        int n = trailCount - 1;
        if (n < 1) return class_243.field_1353;
        return trail[trailHead].method_1020(trail[Math.floorMod(trailHead - n, trail.length)]).method_1021(1.0 / n);
    }

    /**
     * More than 3.5 blocks above home. Such targets keep him aloft and lift his blast telegraph.
     */
    private boolean high(class_1309 t) { return t.method_23318() - home.field_1351 > 3.5; }

    /** Hover height aloft, following the target's height within the configured band. */
    private double stanceY(class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        // Follows the target's height minus 1, clamped between heraldAloft and heraldFollowHeight.
        // With 4 and 9, a target on the floor gives home + 4 and one 12 above home gives home + 9.
        double rel = t != null ? t.method_23318() - home.field_1351 - 1 : 0;
        return home.field_1351 + class_3532.method_15350(rel, c.heraldAloft, c.heraldFollowHeight);
    }

    // the fold — a short teleport back to the target

    private boolean wantsFold(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        long now = level.method_8510();
        // Blocked by the fold cooldown and in phase 3. A jump within the last 40 ticks always
        // wants a fold. Otherwise he folds when the horizontal distance (measured at his own
        // height) exceeds heraldFoldFar or the target has been unseen longer than
        // heraldFoldUnseen.
        if (now < foldReady) return false;
        if (phase() >= 3) return false;
        if (now - jumpedAt <= 40) return true;
        return Math.sqrt(method_5649(t.method_23317(), method_23318(), t.method_23321())) > c.heraldFoldFar
                || unseenFor > c.heraldFoldUnseen;
    }

    /** A free spot at stance distance from the target, inside the arena, with sight of the target. */
    private class_243 foldSpot(class_3218 level, class_1309 t) {
        // Uses the same stand-off and arena limits as keepTo, at stance height aloft or home + 0.3
        // on the ground. The base direction points from the target toward home, falling back to
        // toward himself, then to +x.
        double keep = aloft ? 5.5 : 2.6;
        double limit = aloft ? 7.5 : 8.5;
        double y = aloft ? stanceY(t) : home.field_1351 + 0.3;
        class_243 base = home.method_1020(t.method_19538()).method_18805(1, 0, 1);
        if (base.method_1027() < 1.0e-4) base = method_19538().method_1020(t.method_19538()).method_18805(1, 0, 1);
        if (base.method_1027() < 1.0e-4) base = new class_243(1, 0, 0);
        base = base.method_1029();
        for (int i = 0; i < 9; i++) {
            // Nine tries at angles 0, −35, +35, −70, +70, −105, +105, −140 and +140 degrees around
            // the target. The home-side spot is tried first.
            double turn = ((i + 1) / 2) * 35 * (i % 2 == 0 ? 1 : -1);
            class_243 spot = t.method_19538().method_1019(base.method_1024((float) Math.toRadians(turn)).method_1021(keep));
            class_243 off = spot.method_1020(home).method_18805(1, 0, 1);
            if (off.method_1033() > limit) spot = home.method_1019(off.method_1029().method_1021(limit));
            class_243 to = new class_243(spot.field_1352, y, spot.field_1350);
            // not within three blocks of where he already is
            if (to.method_1025(method_19538()) < 9) continue;
            class_243 eye = to.method_1031(0, method_5751(), 0);
            // A spot needs an empty collision box for his moved bounding box, and a block raycast
            // from his eye height there to the target's eye that returns a miss
            // (class_240.field_1333). The first spot that passes is used, and null means none did.
            if (level.method_8587(this, method_5829().method_997(to.method_1020(method_19538()))) && level.method_17742(new class_3959(eye, t.method_33571(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333)
                return to;
        }
        return null;
    }

    private boolean startFold(class_3218 level, class_1309 t) {
        // Clearing jumpedAt stops the same jump from asking for another fold. A failed search
        // retries no sooner than 20 ticks later.
        jumpedAt = -1000;
        class_243 to = foldSpot(level, t);
        if (to == null) { foldReady = level.method_8510() + 20; return false; }
        foldTo = to; face(t.method_19538());
        startMove(MOVE_FOLD);
        // The telegraph carries both ends of the fold and sounds at each of them.
        Fx.send(level, method_19538(), 84, method_5628(),
                new double[]{method_23317(), method_23318(), method_23321(), to.field_1352, to.field_1351, to.field_1350, 10.0});
        level.method_43128(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_43154, class_3419.field_15251, 2.5F, 1.3F);
        level.method_43128(null, to.field_1352, to.field_1351 + 2, to.field_1350, class_3417.field_14891, class_3419.field_15251, 2.0F, 1.6F);
        return true;
    }

    private void fold(class_3218 level, class_1309 t) {
        // Held still for FOLD_GATHER ticks. Getting pinned cancels the fold into endFold.
        still();
        if (t != null) face(t.method_19538());
        if (method_6059(ModEffects.PINNED)) { endFold(level); return; }
        if (moveTick == FOLD_GATHER) {
            // the spot may have filled up during the gather
            if (!level.method_8587(this, method_5829().method_997(foldTo.method_1020(method_19538())))) {
                class_243 again = t != null ? foldSpot(level, t) : null;
                if (again == null) { endFold(level); return; }
                foldTo = again;
            }
            class_243 from = method_19538();
            method_33574(foldTo); method_18799(class_243.field_1353);
            if (t != null) face(t.method_19538());
            for (class_243 at : new class_243[]{from, foldTo}) {
                level.method_14199(ModParticles.CHOIR_GLASS, at.field_1352, at.field_1351 + 2.4, at.field_1350, 12, 0.4, 1.2, 0.4, 0.04);
                level.method_43128(null, at.field_1352, at.field_1351 + 2, at.field_1350, ModSounds.SCOUT_FOLD, class_3419.field_15251, 2.0F, 0.6F);
            }
        }
        // Ends FOLD_AFTER ticks after the jump, at tick 16.
        if (moveTick >= FOLD_GATHER + FOLD_AFTER) endFold(level);
    }

    private void endFold(class_3218 level) {
        long now = level.method_8510();
        // Unlike endMove, a fold counts toward neither moves nor spreadPressure. It keeps at least
        // 6 ticks of rest without shortening a later nextMoveAt.
        foldReady = now + MelrovexConfig.get().heraldFoldCooldown;
        field_6011.method_12778(MOVE, MOVE_NONE); moveTick = 0;
        nextMoveAt = Math.max(nextMoveAt, now + 6);
    }

    /** Sometimes turns on another player after a move. */
    private void spreadPressure(class_3218 level) {
        // Gives up unless the random draw is at most 0.35. It otherwise retargets to a random
        // strikable, hurtable arena player other than the current target, if there is one.
        if (field_5974.method_43057() > 0.35f) return;
        List<class_3222> others = new ArrayList<>();
        for (class_3222 p : arenaPlayers(level))
            if (canStrike(p) && p != method_5968() && !untouchable(p))
                others.add(p);
        if (!others.isEmpty())
            method_5980(others.get(field_5974.method_43048(others.size())));
    }

    /** Inside the arena's octagon and height band. */
    boolean inArena(class_243 p) {
        double dy = p.field_1351 - home.field_1351;
        // A looser height band than arenaPlayers (above −4 and below 28, against −3 and 24).
        // Targets and foes can therefore be counted a little further up and down than players who
        // keep the arena occupied.
        return oct(p.field_1352 - home.field_1352, p.field_1350 - home.field_1350, 11) && dy > -4 && dy < 28;
    }

    /** Whether he may attack e: never his own kind, armour stands, or creative and spectating players. */
    boolean canStrike(class_1309 e) {
        // The excluded types are his own kind and the spire's other creatures. Players are refused
        // when method_7337 or method_7325 is true.
        if (e == this || !e.method_5805()) return false;
        if (e instanceof Herald || e instanceof VesperineScout
                || e instanceof CenserPriest || e instanceof HaloSentinel || e instanceof BellWarden
                || e instanceof class_1531) return false;
        if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) return false;
        return true;
    }

    /** Steers to stance distance from the target, kept inside the arena. */
    private void keepTo(class_1309 target) {
        // Aims for a point 5.5 blocks (aloft) or 2.6 (ground) from the target on his own side. The
        // point is pulled back to within 7.5 or 8.5 blocks of home horizontally.
        class_243 away = method_19538().method_1020(target.method_19538()).method_18805(1, 0, 1);
        if (away.method_1027() < 1.0e-4) away = home.method_1020(target.method_19538()).method_18805(1, 0, 1);
        if (away.method_1027() < 1.0e-4) away = new class_243(1, 0, 0);
        class_243 spot = target.method_19538().method_1019(away.method_1029().method_1021(aloft ? 5.5 : 2.6));
        class_243 off = spot.method_1020(home).method_18805(1, 0, 1);
        double limit = aloft ? 7.5 : 8.5;
        if (off.method_1033() > limit) spot = home.method_1019(off.method_1029().method_1021(limit));
        double y = aloft ? stanceY(target) + Math.sin(field_6012 * 0.05) * 0.25 : home.field_1351 + 0.3;
        class_243 want = new class_243(spot.field_1352, y, spot.field_1350);
        // Steering is 8% of the gap, capped at flySpeed aloft or 70% of it on the ground, and
        // blended 30% into the kept 70% of the current velocity. A 10-block gap gives 0.8, which
        // is then capped.
        class_243 v = want.method_1020(method_19538()).method_1021(0.08);
        double cap = aloft ? flySpeed() : flySpeed() * 0.7;
        if (v.method_1033() > cap) v = v.method_1029().method_1021(cap);
        method_18799(method_18798().method_1021(0.7).method_1019(v.method_1021(0.3)));
    }

    private void still() {
        // Halves the velocity each tick, so motion is down to an eighth after three ticks.
        method_18799(method_18798().method_1021(0.5));
    }

    // moves

    private boolean phase2() { return phase() >= 2; }
    /**
     * Phase two and three swap in the configured rests and fly speed. Phase one uses the constants
     * and heraldFlySpeed.
     */
    private int restAloft() { return phase2() ? MelrovexConfig.get().heraldPhase2RestAloft : REST_ALOFT; }
    private int restGround() { return phase2() ? MelrovexConfig.get().heraldPhase2RestGround : REST_GROUND; }
    private double flySpeed() { MelrovexConfig c = MelrovexConfig.get(); return phase2() ? c.heraldPhase2FlySpeed : c.heraldFlySpeed; }

    private void choose(class_3218 level, class_1309 target, boolean pinned) {
        // Does nothing until nextMoveAt. dist is horizontal, since it uses his own y.
        long now = level.method_8510();
        if (now < nextMoveAt) return;
        MelrovexConfig c = MelrovexConfig.get();
        double dist = Math.sqrt(method_5649(target.method_23317(), method_23318(), target.method_23321()));

        if (aloft) {
            // Aloft priorities: a due summons mark first, if Ultimates.beingStruck is false. Then
            // a spent stance: after the move budget or heraldAloftTicks, he descends unless the
            // target is high, in which case the counters reset and he stays up. Then proclaim,
            // with a 40% chance per eligible tick.
            if (phase2() && now >= summonsAt && !Ultimates.beingStruck(this)) { startMark(target); return; }
            if (moves >= (phase2() ? c.heraldPhase2AloftMoves : c.heraldAloftMoves) || stanceTick > c.heraldAloftTicks) {
                if (!high(target)) { startTravel(true, target); return; }
                moves = 0; stanceTick = 0;
            }
            if (phase2() && now >= proclaimReady && field_5974.method_43057() < 0.4f) { startProclaim(level); return; }
            boolean halosHome = field_6011.method_12789(HALOS_OUT) == 0;
            // A hurl needs all halo slots home, the target at least 4 blocks away, and either the
            // blast cooling down or a coin flip. A ready blast is the fallback.
            if (now >= hurlReady && halosHome && dist >= 4 && (now < blastReady || field_5974.method_43056())) startMove(MOVE_HURL);
            else if (now >= blastReady) startMove(MOVE_BLAST);
        } else {
            // On the ground he rises when the stance time runs out or the target climbs above 3.5,
            // but not while pinned. He sweeps within reach + 0.4, blasts beyond 5.5, and otherwise
            // waits.
            if (!pinned && (stanceTick > c.heraldGroundTicks || high(target))) { startTravel(false, target); return; }
            if (dist <= c.heraldSweepReach + 0.4 && now >= sweepReady) startMove(MOVE_SWEEP);
            else if (dist > 5.5 && now >= blastReady) startMove(MOVE_BLAST);
        }
    }

    private void startMove(int move) {
        // Resets moveTick and the second-blast flag, then fires the matching action animation.
        // NONE, DESCEND, RISE, FOLD and DEATH map to null and trigger nothing.
        field_6011.method_12778(MOVE, move);
        moveTick = 0;
        blastSecond = false;
        String anim = switch (move) {
            case MOVE_BLAST -> "blast";
            case MOVE_SWEEP -> "sweep";
            case MOVE_BACKHAND -> "backhand";
            case MOVE_HURL -> phase2() ? "hurl5" : "hurl";
            case MOVE_DRAGGED -> "dragged";
            case MOVE_KNEEL -> "kneel";
            case MOVE_STAND -> "stand";
            case MOVE_TURN -> "turn";
            case MOVE_PROCLAIM -> "proclaim";
            case MOVE_WINDED -> "winded";
            case MOVE_MARK -> "mark";
            case MOVE_SUMMONS -> "summons";
            case MOVE_CLARION -> "clarion";
            default -> null;
        };
        if (anim != null) triggerAnim("action", anim);
    }

    private void endMove(class_3218 level, int rest) {
        // Counts the move toward the stance budget, sets the rest, then may switch targets through
        // spreadPressure.
        field_6011.method_12778(MOVE, MOVE_NONE);
        moveTick = 0;
        moves++;
        nextMoveAt = level.method_8510() + rest;
        spreadPressure(level);
    }

    private void startTravel(boolean down, class_1309 target) {
        travelFrom = method_19538();
        if (down) {
            // land near the target, on his side of it
            class_243 away = method_19538().method_1020(target.method_19538()).method_18805(1, 0, 1);
            if (away.method_1027() < 1.0e-4) away = new class_243(1, 0, 0);
            class_243 spot = target.method_19538().method_1019(away.method_1029().method_1021(3));
            class_243 off = spot.method_1020(home).method_18805(1, 0, 1);
            if (off.method_1033() > 8.5) spot = home.method_1019(off.method_1029().method_1021(8.5));
            travelTo = new class_243(spot.field_1352, home.field_1351 + 0.3, spot.field_1350);
        } else {
            travelTo = method_19538().method_1031(0, MelrovexConfig.get().heraldAloft - (method_23318() - home.field_1351), 0);
        }
        startMove(down ? MOVE_DESCEND : MOVE_RISE);
    }

    private void travel(class_3218 level, boolean down) {
        int len = down ? DESCEND : RISE;
        // Descent uses ease-out cubic and rise uses smoothstep. Both overwrite position each tick
        // with zero velocity, so holdOwnGround reverts nothing.
        double t = Math.min(1.0, moveTick / (double) len);
        double e = down ? 1.0 - Math.pow(1.0 - t, 3) : t * t * (3 - 2 * t);
        method_18799(class_243.field_1353);
        method_33574(travelFrom.method_35590(travelTo, e));
        // Arrival flips the stance, clears the stance counters and rests 10 ticks. Only a descent
        // makes the landing effect.
        if (moveTick >= len) {
            if (down) {
                level.method_14199(ModParticles.CHOIR_GLASS, method_23317(), home.field_1351 + 0.1, method_23321(), 14, 1.2, 0.05, 1.2, 0.04);
                level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_26945, class_3419.field_15251, 1.5F, 0.6F);
                Fx.send(level, method_19538(), 11, method_23317(), home.field_1351 + 0.05, method_23321(), 2.5);
            }
            aloft = !down;
            stanceTick = 0;
            moves = 0;
            field_6011.method_12778(MOVE, MOVE_NONE);
            moveTick = 0;
            nextMoveAt = level.method_8510() + 10;
        }
    }

    // blast

    /** The bell the blast leaves from, in world space. */
    class_243 blastBell() { return fromFeet(BLAST_BELL); }

    private class_243 fromFeet(double[] o) {
        // Offsets are right, up and forward relative to body yaw. For BLAST_BELL, the bell sits
        // 1.24 to his right, 2.62 up and 4.62 ahead of his feet.
        class_243 fwd = class_243.method_1030(0, field_6283);
        class_243 right = class_243.method_1030(0, field_6283 + 90);
        return method_19538()
                .method_1019(right.method_1021(o[0])).method_1031(0, o[1], 0).method_1019(fwd.method_1021(o[2]));
    }

    private void blast(class_3218 level, class_1309 target) {
        MelrovexConfig c = MelrovexConfig.get();
        still();
        // The second turned blast raises in 8 ticks instead of 14. Its first tick reruns the
        // telegraph at a higher pitch.
        int raise = blastSecond ? BLAST2_TURN : BLAST_RAISE;

        if (moveTick == 1) {
            if (target != null) face(target.method_19538());
            class_243 bell = blastBell();
            Fx.send(level, bell, 63, bell.field_1352, bell.field_1351, bell.field_1350, raise + BLAST_HOLD, 0.0);
            level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_14891, class_3419.field_15251, 2.0F, blastSecond ? 1.6F : 1.3F);
        } else if (moveTick < raise && target != null) {
            face(target.method_19538());
        }
        if (moveTick == raise) {
            blastOrigin = blastBell();
            // Without a target, the aim is 8 blocks along a direction pitched 20 degrees at his
            // current yaw.
            class_243 aim = blastOrigin.method_1019(class_243.method_1030(20, field_6283).method_1021(8));
            if (target != null) {
                // lead the target by its recent motion, limited
                class_243 lead = targetVelocity().method_18805(1, 0, 1).method_1021(7.0 * c.heraldBlastLead);
                if (lead.method_1033() > 1.5) lead = lead.method_1029().method_1021(1.5);
                aim = target.method_19538().method_1031(0, target.method_17682() * 0.5, 0).method_1019(lead);
            }
            blastDir = aim.method_1020(blastOrigin).method_1029();
            class_243 flat = blastDir.method_18805(1, 0, 1).method_1029();
            // The ground telegraph is drawn at the target's height when it is high, else at the
            // floor.
            double coneY = target != null && high(target) ? target.method_23318() + 0.02 : home.field_1351 + 0.02;
            Fx.send(level, blastOrigin, 64, blastOrigin.field_1352, coneY, blastOrigin.field_1350,
                    flat.field_1352, flat.field_1350, c.heraldBlastAngle, c.heraldBlastRange, 9.0);
            Fx.send(level, blastOrigin, 63, blastOrigin.field_1352, blastOrigin.field_1351, blastOrigin.field_1350, 7.0, 1.0);
            level.method_43128(null, blastOrigin.field_1352, blastOrigin.field_1351, blastOrigin.field_1350,
                    class_3417.field_19167, class_3419.field_15251, 2.0F, 1.4F);
        }
        // Fires BLAST_HOLD ticks after aiming. Candidates in a box of range + 1 are tested with
        // inCone. Each landed hit adds a horizontal shove of heraldBlastShove and 0.45 upward, and
        // sets field_6037.
        if (moveTick == raise + BLAST_HOLD) {
            Fx.send(level, blastOrigin, 65,
                    blastOrigin.field_1352, blastOrigin.field_1351, blastOrigin.field_1350,
                    blastDir.field_1352, blastDir.field_1351, blastDir.field_1350,
                    c.heraldBlastAngle, c.heraldBlastRange);
            level.method_60511(null, blastOrigin.field_1352, blastOrigin.field_1351, blastOrigin.field_1350,
                    class_3417.field_39028.get(2), class_3419.field_15251, 5.0F, 0.7F);
            level.method_43128(null, blastOrigin.field_1352, blastOrigin.field_1351, blastOrigin.field_1350,
                    class_3417.field_17265, class_3419.field_15251, 3.0F, 0.5F);
            for (class_1309 e : level.method_8390(class_1309.class,
                    new class_238(blastOrigin, blastOrigin).method_1014(c.heraldBlastRange + 1), this::canStrike)) {
                if (!inCone(e, blastOrigin, blastDir, c.heraldBlastAngle, c.heraldBlastRange)) continue;
                if (strike(e, c.heraldBlastDamage)) {
                    class_243 push = blastDir.method_18805(1, 0, 1).method_1029().method_1021(c.heraldBlastShove);
                    e.method_18799(e.method_18798().method_1031(push.field_1352, 0.45, push.field_1350));
                    e.field_6037 = true;
                    Fx.send(level, e.method_19538(), 13, e.method_23317(), e.method_23318() + 1, e.method_23321(), 0.6);
                }
            }
        }
        // turned: the second blast
        if (phase2() && !blastSecond && moveTick >= raise + BLAST_HOLD + BLAST2_GAP) {
            blastSecond = true;
            moveTick = 0;
            triggerAnim("action", "blast2");
            return;
        }
        // The second blast ends at 8 + 7 + 12 = 27 of its own timeline. The rest depends on his
        // stance, and blastReady is set 30 ticks out.
        if (moveTick >= raise + BLAST_HOLD + BLAST_RECOVER) {
            endMove(level, aloft ? restAloft() : restGround());
            blastReady = level.method_8510() + BLAST_AGAIN;
        }
    }

    /** Whether the feet, middle or head of e falls inside the cone, with slack for its width. */
    static boolean inCone(class_1309 e, class_243 origin, class_243 dir, double halfDeg, double range) {
        // Samples the feet, middle and head (0.1, 0.5 and 0.9 of height). The angle gets slack of
        // atan(half width ÷ distance): a 0.6-wide body at 6 blocks adds about 2.9 degrees. The dot
        // product is clamped so acos never sees a value outside [−1, 1].
        for (double f : new double[]{0.1, 0.5, 0.9}) {
            class_243 to = e.method_19538().method_1031(0, e.method_17682() * f, 0).method_1020(origin);
            double d = to.method_1033();
            if (d > range + e.method_17681() / 2.0F || d < 1.0e-3) continue;
            double slack = Math.toDegrees(Math.atan2(e.method_17681() / 2.0F, d));
            if (Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, to.method_1021(1 / d).method_1026(dir))))) <= halfDeg + slack) return true;
        }
        return false;
    }

    // sweep / backhand

    private void sweep(class_3218 level, class_1309 target, boolean backhand) {
        MelrovexConfig c = MelrovexConfig.get();
        still();
        // The sweep strikes at 10 + 4 = 14 and ends at 22. The backhand strikes at 6 and ends at
        // 16.
        int draw = backhand ? BACKHAND_DRAW : SWEEP_DRAW + SWEEP_HOLD;
        int end = draw + (backhand ? BACKHAND_RECOVER : SWEEP_RECOVER);

        if (moveTick == 1) {
            if (target != null) face(target.method_19538());
            // A tick-1 floor telegraph showing reach, facing and arc, lasting until the strike.
            Fx.send(level, method_19538(), 66, method_23317(), home.field_1351 + 0.02, method_23321(),
                    c.heraldSweepReach, field_6283, 135.0, draw);
            level.method_43128(null, method_23317(), method_23318() + 1, method_23321(), class_3417.field_26980, class_3419.field_15251, 2.0F, backhand ? 0.9F : 0.6F);
        }
        // Only targets whose feet are no higher than 1.15 above home are hit, so a jump clears it.
        // Within reach, anything whose direction has a dot product with his facing of at least cos
        // 135° ≈ −0.707 is hit, which is 270 degrees in all. Anything within 0.5 blocks is always
        // inside.
        if (moveTick == draw) {
            Fx.send(level, method_19538(), 67, method_23317(), home.field_1351 + 0.7, method_23321(),
                    c.heraldSweepReach * 0.8, field_6283, 135.0, backhand ? 1.0 : 0.0);
            level.method_43128(null, method_23317(), method_23318() + 1, method_23321(), class_3417.field_14706, class_3419.field_15251, 2.0F, 0.6F);
            class_243 fwd = class_243.method_1030(0, field_6283);
            for (class_1309 e : level.method_8390(class_1309.class,
                    method_5829().method_1009(c.heraldSweepReach + 1, 2, c.heraldSweepReach + 1), this::canStrike)) {
                class_243 to = e.method_19538().method_1020(method_19538()).method_18805(1, 0, 1);
                double d = to.method_1033();
                // only low targets inside the 135° half-arc ahead of him
                if (d > c.heraldSweepReach || e.method_23318() > home.field_1351 + 1.15) continue;
                if (d > 0.5 && to.method_1021(1 / d).method_1026(fwd) < Math.cos(Math.toRadians(135.0))) continue;
                if (strike(e, c.heraldSweepDamage)) {
                    // Pushes straight away from him, 0.9 sideways and 0.3 up, or along his facing
                    // when on top of him.
                    class_243 push = d > 1.0e-3 ? to.method_1021(1 / d) : fwd;
                    e.method_18799(e.method_18798().method_1031(push.field_1352 * 0.9, 0.3, push.field_1350 * 0.9));
                    e.field_6037 = true;
                }
            }
        }
        // A finished sweep chains straight into a backhand if the target is still within reach,
        // with no rest. A finished backhand always ends, so the chain stops at two.
        if (moveTick >= end) {
            sweepReady = level.method_8510() + SWEEP_AGAIN;
            // the backhand follows
            if (!backhand && target != null
                    && method_5649(target.method_23317(), method_23318(), target.method_23321()) <= c.heraldSweepReach * c.heraldSweepReach) {
                startMove(MOVE_BACKHAND);
                face(target.method_19538());
            } else endMove(level, restGround());
        }
    }

    // hurl

    /** Where halo i leaves from: a column at his left, or the sunburst for the turned extras. */
    class_243 haloLine(int i) {
        // Halos 0 to 2 stack in a column 2 blocks to his left at heights 1.9, 3.15 and 4.4. Halos
        // 3 and 4 come from the sunburst.
        if (i >= 3) return method_19538().method_1019(sunburstHalo(i, field_6283));
        class_243 left = class_243.method_1030(0, field_6283 - 90);
        return method_19538().method_1019(left.method_1021(2.0)).method_1031(0, 1.9 + i * 1.25, 0);
    }

    /** Offset of sunburst halo i (3 or 4) from his feet. */
    public static class_243 sunburstHalo(int i, float yaw) {
        // Halo 3 sits 1.7 to the left and halo 4 1.7 to the right, both 0.4 behind and 5.2 up.
        class_243 side = class_243.method_1030(0, yaw + (i == 3 ? -90 : 90));
        class_243 fwd = class_243.method_1030(0, yaw);
        return side.method_1021(1.7).method_1019(fwd.method_1021(-0.4)).method_1031(0, 5.2, 0);
    }

    /**
     * Rises 0.6 per slot: 2.3, 2.9, 3.5, 4.1 and 4.7 for slots 0 to 4.
     */
    static double haloHomeHeight(int i) { return 2.3 + i * 0.6; }

    /** A thrown halo came back: free its slot. */
    void haloHome(HeraldHalo halo) {
        // Clears the halo's bit, which lets choose start another hurl once all bits are clear.
        field_6011.method_12778(HALOS_OUT, field_6011.method_12789(HALOS_OUT) & ~(1 << halo.index()));
        if (!(method_37908() instanceof class_3218 level)) return;
        level.method_43128(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_26980, class_3419.field_15251, 1.2F, 1.5F);
    }

    private void hurl(class_3218 level, class_1309 target) {
        MelrovexConfig c = MelrovexConfig.get();
        still();
        // Phase one chimes 3 halos at ticks 1, 6 and 11, throws at 12, 18 and 24, and ends at 30.
        // Turned, 5 halos chime at 1, 3, 5, 7 and 9, throw at 12, 16, 20, 24 and 28, and end at
        // 34. He faces the target until the last throw.
        int n = phase2() ? 5 : 3;
        int gap = phase2() ? HURL_GAP2 : HURL_GAP;
        int chime = phase2() ? 2 : 5;
        if (target != null && moveTick < HURL_LINE + (n - 1) * gap) face(target.method_19538());

        for (int i = 0; i < n; i++) {
            if (moveTick == 1 + i * chime) {
                class_243 at = haloLine(i);
                Fx.send(level, at, 68, at.field_1352, at.field_1351, at.field_1350, i);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26980, class_3419.field_15251, 2.0F, 0.8F + i * 0.2F);
            }
            if (moveTick == HURL_LINE + i * gap && target != null) {
                class_243 from = haloLine(i);
                // lead the target by its recent motion, limited
                class_243 lead = targetVelocity().method_18805(1, 0, 1).method_1021(12);
                if (lead.method_1033() > 4) lead = lead.method_1029().method_1021(4);
                class_243 aim = target.method_19538().method_1019(lead).method_1031(0, 1.0, 0);
                class_243 flat = aim.method_1020(method_19538()).method_18805(1, 0, 1);
                if (flat.method_1033() > c.heraldHaloRange)
                    flat = flat.method_1029().method_1021(c.heraldHaloRange);
                // turned, the halos fan out around the aim
                if (phase2()) flat = flat.method_1024((float) Math.toRadians(FAN[i]));
                aim = new class_243(method_23317() + flat.field_1352, aim.field_1351, method_23321() + flat.field_1350);
                HeraldHalo halo = ModEntities.HERALD_HALO.method_5883(level);
                if (halo != null) {
                    // Odd and even halos get opposite signs for their last argument. The slot bit
                    // is set only when the entity was created.
                    halo.throwFrom(this, i, from, aim, i % 2 == 0 ? 1 : -1);
                    level.method_8649(halo);
                    field_6011.method_12778(HALOS_OUT, field_6011.method_12789(HALOS_OUT) | (1 << i));
                    level.method_43128(null, from.field_1352, from.field_1351, from.field_1350, class_3417.field_15001.comp_349(), class_3419.field_15251, 1.5F, 0.7F);
                }
            }
        }
        // The cooldown of 100 ticks starts at the end, so the next hurl also waits on every halo
        // coming home.
        if (moveTick >= HURL_LINE + (n - 1) * gap + HURL_RECOVER) {
            hurlReady = level.method_8510() + HURL_AGAIN;
            endMove(level, restAloft());
        }
    }

    /**
     * An anchor was struck near him. During the clarion it breaks the note;
     * aloft, outside the pin's immunity, it drags him down and pins him.
     * Returns the pin's length in ticks, -1 when nothing happened, 0 when he
     * shrugged it off or is not fighting.
     */
    public int anchorStruck() {
        MelrovexConfig c = MelrovexConfig.get();
        // During the clarion an anchor breaks the note, if it has sounded and is not already
        // stunned, and reports −1 either way.
        if (!(method_37908() instanceof class_3218 level) || mode() != MODE_FIGHT) return 0;
        int m = move();
        if (m == MOVE_CLARION) {
            if (moveTick > CLARION_GO && noteStun == 0) breakNote(level);
            return -1;
        }
        // Inside the pin immunity, or during the turn or summons, he shrugs it off with glass and
        // a sound, returning 0.
        if (level.method_8510() < spikeImmuneUntil
                || m == MOVE_TURN || m == MOVE_SUMMONS) {
            level.method_14199(ModParticles.CHOIR_GLASS, method_23317(), method_23318() + 2, method_23321(), 8, 0.5, 0.8, 0.5, 0.05);
            level.method_43128(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_26982, class_3419.field_15251, 2.0F, 1.6F);
            return 0;
        }
        // Nothing happens when he is already down, on the ground or being moved down.
        if (!aloft || m == MOVE_DRAGGED || m == MOVE_KNEEL || m == MOVE_STAND
                || m == MOVE_DESCEND || m == MOVE_WINDED) {
            return -1;
        }
        // An aloft mark is broken before the drag. The pull goes straight down to home.y + 0.05.
        // The return is DRAG plus the configured pin, for example 12 + 100 = 112 ticks.
        if (m == MOVE_MARK) markBroken(level);
        travelFrom = method_19538();
        travelTo = new class_243(method_23317(), home.field_1351 + 0.05, method_23321());
        Fx.send(level, method_19538(), 69, method_5628(), new double[]{method_23317(), home.field_1351 + 0.05, method_23321(), 12.0});
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_24063, class_3419.field_15251, 2.0F, 0.6F);
        startMove(MOVE_DRAGGED);
        pinTicks = c.heraldPinTicks;
        return DRAG + pinTicks;
    }

    /** Dragged down to the floor, then kneeling. */
    private void dragged(class_3218 level) {
        // Ease-in t² over DRAG ticks, so he falls faster near the floor.
        double t = Math.min(1.0, moveTick / (double) DRAG);
        method_18799(class_243.field_1353);
        method_33574(travelFrom.method_35590(travelTo, t * t));
        // Landing grounds him, dims him and sends the pin effect with its length, then starts the
        // kneel.
        if (moveTick >= DRAG) {
            aloft = false;
            Fx.send(level, method_19538(), 13, method_23317(), home.field_1351 + 0.5, method_23321(), 1.0);
            Fx.send(level, method_19538(), 11, method_23317(), home.field_1351 + 0.05, method_23321(), 3.5);
            level.method_14199(ModParticles.CHOIR_GLASS, method_23317(), home.field_1351 + 0.2, method_23321(), 20, 1.2, 0.1, 1.2, 0.08);
            level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_14833, class_3419.field_15251, 1.5F, 0.5F);
            this.field_6011.method_12778(DIM, true);
            Fx.send(level, method_19538(), 45, method_5628(), new double[]{pinTicks, method_23317() + 0.6, home.field_1351, method_23321()});
            startMove(MOVE_KNEEL);
        }
    }

    private void kneel(class_3218 level) {
        method_18799(class_243.field_1353);
        // After pinTicks he brightens and becomes immune to anchors for heraldPinImmuneTicks.
        // stanceTick is preset 60 below the ground limit: with a limit of 200 he starts at 140
        // and, once standing, rises after 61 idle ticks.
        if (moveTick >= pinTicks) {
            this.field_6011.method_12778(DIM, false);
            spikeImmuneUntil = level.method_8510() + MelrovexConfig.get().heraldPinImmuneTicks;
            stanceTick = Math.max(0, MelrovexConfig.get().heraldGroundTicks - 60);
            startMove(MOVE_STAND);
        }
    }

    // turn — into phase two

    private void startTurn(class_3218 level) {
        // Undims in case the turn comes while pinned, and glides to 2 above his aloft height over
        // home.
        this.field_6011.method_12778(DIM, false);
        travelFrom = method_19538();
        travelTo = home.method_1031(0, MelrovexConfig.get().heraldAloft + 2, 0);
        startMove(MOVE_TURN);
        level.method_43128(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_14703, class_3419.field_15251, 3, 0.6F);
        level.method_43128(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_19167, class_3419.field_15251, 3, 0.5F);
    }

    private void turn(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        method_18799(class_243.field_1353);
        // Smoothstep rise over TURN_RISE ticks. He is immune throughout, since method_5679 treats
        // MOVE_TURN as inert.
        double t = Math.min(1.0, moveTick / (double) TURN_RISE);
        double e = t * t * (3 - 2 * t);
        method_33574(travelFrom.method_35590(travelTo, e));
        facePlayers();

        if (moveTick == TURN_RISE) {
            // the arena's halo rings fly to him
            List<double[]> taken = takePostHalos(level);
            double[] data = new double[1 + taken.size() * 3];
            data[0] = TURN_FLY;
            for (int i = 0; i < taken.size(); i++) {
                double[] h = taken.get(i);
                data[1 + i * 3] = h[0] + 0.5 + h[3];
                data[2 + i * 3] = h[1] + 0.5 + h[4];
                data[3 + i * 3] = h[2] + 0.5 + h[5];
            }
            Fx.send(level, method_19538(), 70, method_5628(), data);
            level.method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_43154, class_3419.field_15251, 4, 0.7F);
            level.method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_14891, class_3419.field_15251, 3, 0.8F);
        }
        if (moveTick == TURN_RISE + TURN_FLY) {
            // Phase two begins at tick 44. Every foe in the arena is pushed 1.2 outward from home
            // and 0.35 up, and any foe standing on home goes toward +x.
            field_6011.method_12778(PHASE, 2);
            Fx.send(level, home, 71, home.field_1352, home.field_1351 + 0.05, home.field_1350, 11.0);
            level.method_60511(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_39028.get(1), class_3419.field_15251, 6, 0.5F);
            level.method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_17265, class_3419.field_15251, 4, 0.4F);
            // everyone in the arena is thrown outward
            for (class_1309 f : foes(level)) {
                class_243 out = f.method_19538().method_1020(home).method_18805(1, 0, 1);
                out = out.method_1027() > 1.0e-4 ? out.method_1029() : new class_243(1, 0, 0);
                f.method_18799(f.method_18798().method_1031(out.field_1352 * 1.2, 0.35, out.field_1350 * 1.2));
                f.field_6037 = true;
            }
        }
        if (moveTick >= TURN) {
            // At 70 he ends aloft with fresh stance counters. The first summons is
            // heraldSummonsFirst away, and the first proclaim half its interval away.
            aloft = true;
            stanceTick = 0;
            moves = 0;
            long now = level.method_8510();
            summonsAt = now + c.heraldSummonsFirst;
            proclaimReady = now + c.heraldProclaimEvery / 2;
            endMove(level, 10);
        }
    }

    private List<class_1309> foes(class_3218 level) {
        // All strikable living things inside the arena, not only players, from a box 12 wide and
        // 30 tall around home.
        return level.method_8390(class_1309.class,
                new class_238(home, home).method_1009(12, 30, 12), e -> canStrike(e) && inArena(e.method_19538()));
    }

    /** Removes the small halo rings inside the arena and remembers them for a later restore. */
    private List<double[]> takePostHalos(class_3218 level) {
        List<double[]> out = new ArrayList<>();
        class_2338 c = class_2338.method_49638(home);
        // Scans from 1 to 7 blocks above home across a 23×23 area. A ring is taken when its radius
        // is at most 1.5, its outAt is negative, and its centre lies inside the radius-10.5
        // octagon.
        for (class_2338 p : class_2338.method_10097(c.method_10069(-11, 1, -11), c.method_10069(11, 7, 11))) {
            if (level.method_8321(p) instanceof HaloRingBlockEntity ring
                    && ring.radius() <= 1.5 && ring.outAt() < 0
                    && oct(p.method_10263() + 0.5 + ring.dx() - home.field_1352, p.method_10260() + 0.5 + ring.dz() - home.field_1350, 10.5)) {
                // Stores x, y, z, dx, dy, dz and radius, then clears the block. The list is
                // appended to, so rings taken more than once all stay listed.
                out.add(new double[]{p.method_10263(), p.method_10264(), p.method_10260(), ring.dx(), ring.dy(), ring.dz(), ring.radius()});
                level.method_8652(p, class_2246.field_10124.method_9564(), 3);
            }
        }
        postHalos.addAll(out);
        return out;
    }

    /** Puts every taken halo ring back where it was, if that spot is still air. */
    private void restorePostHalos(class_3218 level) {
        // A spot no longer air is skipped. The ring is placed, its offsets and radius are written
        // back, and method_8413 is called for the block. The list is cleared afterward, including
        // entries that were skipped.
        for (double[] h : postHalos) {
            class_2338 p = class_2338.method_49637(h[0], h[1], h[2]);
            if (!level.method_8320(p).method_26215()) continue;
            class_2680 state = ModBlocks.HALO_RING.method_9564();
            level.method_8652(p, state, 3);
            if (level.method_8321(p) instanceof HaloRingBlockEntity ring) {
                ring.set(h[3], h[4], h[5], h[6]);
                level.method_8413(p, state, state, 2);
            }
            level.method_14199(ModParticles.CHOIR_MOTE, p.method_10263() + .5, p.method_10264() + .5, p.method_10260() + .5, 6, .4, .2, .4, 0.02);
        }
        postHalos.clear();
    }

    // turned — proclaim: two spoke volleys, then winded

    private void startProclaim(class_3218 level) {
        // Glides to 7.5 above home. The first volley's spokes are chosen now from where foes
        // stand. The second is chosen when it lights, avoiding the first.
        travelFrom = method_19538();
        travelTo = home.method_1031(0, 7.5, 0);
        spokesA = pickSpokes(level, 0);
        spokesB = 0;
        startMove(MOVE_PROCLAIM);
        level.method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_14891, class_3419.field_15251, 3, 0.7F);
    }

    private void proclaim(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        method_18799(class_243.field_1353);
        double t = Math.min(1.0, moveTick / (double) PROCLAIM_RISE);
        double e = t * t * (3 - 2 * t);
        method_33574(travelFrom.method_35590(travelTo, e));
        facePlayers();

        // With the constants, volley A lights at 16 and strikes at 38, volley B lights at 46 and
        // strikes at 68, and winded starts at 80.
        int litA = PROCLAIM_RISE;
        int hitA = litA + SPOKE_WARN;
        int litB = hitA + SPOKE_GAP;
        int hitB = litB + SPOKE_WARN;
        if (moveTick == litA) lightSpokes(level, spokesA);
        if (moveTick == hitA) strikeSpokes(level, spokesA);
        if (moveTick == litB) { spokesB = pickSpokes(level, spokesA); lightSpokes(level, spokesB); }
        if (moveTick == hitB) strikeSpokes(level, spokesB);

        if (moveTick >= hitB + PROCLAIM_AFTER) {
            // The next proclaim is a full interval away. He then falls straight down to the floor
            // through winded.
            proclaimReady = level.method_8510() + c.heraldProclaimEvery;
            travelFrom = method_19538();
            travelTo = new class_243(method_23317(), home.field_1351 + 0.05, method_23321());
            startMove(MOVE_WINDED);
        }
    }

    /** Three of the eight spokes: first those foes stand on, then random ones, avoiding the previous mask while it can. */
    private int pickSpokes(class_3218 level, int avoid) {
        int mask = 0, n = 0;
        for (class_1309 f : foes(level)) {
            if (n >= 3) break;
            // Spoke index is the foe's angle around home divided by 45 and rounded. A foe at dx =
            // −3, dz = 3 sits at 135 degrees and takes spoke 3. Up to three distinct spokes come
            // from foes.
            double a = Math.toDegrees(Math.atan2(f.method_23321() - home.field_1350, f.method_23317() - home.field_1352));
            int k = Math.floorMod((int) Math.round(a / 45.0), 8);
            if ((mask & (1 << k)) == 0) { mask |= 1 << k; n++; }
        }
        // Random spokes fill up to three. For the first 32 tries the previous mask is avoided, and
        // after that it is allowed. Fewer than three are only returned if all 64 tries miss.
        for (int tries = 0; n < 3 && tries < 64; tries++) {
            int k = field_5974.method_43048(8);
            if ((mask & (1 << k)) != 0) continue;
            if (tries < 32 && (avoid & (1 << k)) != 0) continue;
            mask |= 1 << k;
            n++;
        }
        return mask;
    }

    private void lightSpokes(class_3218 level, int mask) {
        // Sends the mask, the warning length and the reach. The sounds come from home and from
        // him.
        Fx.send(level, home, 72, home.field_1352, home.field_1351 + 0.03, home.field_1350,
                mask, SPOKE_WARN, 1.0, 10.5);
        level.method_43128(null, home.field_1352, home.field_1351 + 1, home.field_1350, class_3417.field_43154, class_3419.field_15251, 3, 1.2F);
        level.method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_19167, class_3419.field_15251, 2, 1.0F);
    }

    private void strikeSpokes(class_3218 level, int mask) {
        MelrovexConfig c = MelrovexConfig.get();
        Fx.send(level, home, 73, home.field_1352, home.field_1351, home.field_1350,
                mask, method_23318() + 4 - home.field_1351, 1.0, 10.5);
        level.method_43128(null, home.field_1352, home.field_1351 + 2, home.field_1350, class_3417.field_17265, class_3419.field_15251, 4, 0.6F);
        level.method_43128(null, home.field_1352, home.field_1351 + 2, home.field_1350, class_3417.field_26942, class_3419.field_15251, 3, 0.5F);
        // Foes between 1 below and 5 above home are tested against each lit spoke. The spoke width
        // grows by half the foe's width.
        for (class_1309 f : foes(level)) {
            double dy = f.method_23318() - home.field_1351;
            if (dy < -1 || dy > 5) continue;
            for (int k = 0; k < 8; k++) {
                if ((mask & (1 << k)) == 0) continue;
                if (onSpoke(f.method_19538(), home, k, c.heraldSpokeWidth + f.method_17681() / 2.0F)) {
                    // one hit per body, however many spokes it stands on
                    if (strike(f, c.heraldSpokeDamage))
                        Fx.send(level, f.method_19538(), 13, f.method_23317(), f.method_23318() + 1, f.method_23321(), 0.6);
                    break;
                }
            }
        }
    }

    /**
     * Spoke k runs along angle k × 45 from the heart, matching pickSpokes' indexing. For spoke 0
     * (+x) with width 1, a point at dx 5, dz 0.8 is hit. Points within 0.5 of the heart or beyond
     * 10.8 along the spoke are not.
     */
    static boolean onSpoke(class_243 p, class_243 heart, int k, double width) {
        double a = Math.toRadians(k * 45);
        double dx = p.field_1352 - heart.field_1352, dz = p.field_1350 - heart.field_1350;
        double along = dx * Math.cos(a) + dz * Math.sin(a);
        double across = Math.abs(-dx * Math.sin(a) + dz * Math.cos(a));
        return along > 0.5 && along < 10.8 && across <= width;
    }

    private void winded(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        method_18799(class_243.field_1353);
        // Falls with ease-in over WINDED_DOWN ticks. Landing at tick 14 grounds him with an
        // effect.
        if (moveTick <= WINDED_DOWN) {
            double t = moveTick / (double) WINDED_DOWN;
            method_33574(travelFrom.method_35590(travelTo, t * t));
            if (moveTick == WINDED_DOWN) {
                aloft = false;
                Fx.send(level, method_19538(), 11, method_23317(), home.field_1351 + 0.05, method_23321(), 3.0);
                level.method_14199(ModParticles.CHOIR_GLASS, method_23317(), home.field_1351 + 0.2, method_23321(), 16, 1.2, 0.1, 1.2, 0.06);
                level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_26945, class_3419.field_15251, 2.0F, 0.5F);
            }
            return;
        }
        // After heraldWindedTicks on the floor he stands, with the stance preset 60 below the
        // ground limit, as after a kneel.
        if (moveTick >= WINDED_DOWN + c.heraldWindedTicks) {
            stanceTick = Math.max(0, c.heraldGroundTicks - 60);
            startMove(MOVE_STAND);
        }
    }

    // summons — mark one, hold them up, beam, throw down

    class_243 markPalm() { return fromFeet(MARK_PALM); }

    class_243 summonsBell() { return fromFeet(SUMMONS_BELL); }

    private void startMark(class_1309 target) {
        MelrovexConfig c = MelrovexConfig.get();
        // The flag is cleared so an earlier hit does not break this mark.
        marked = target;
        struckDuringMark = false;
        // He glides to 3 blocks on the far side of home from the target, at heraldSummonsHeight.
        // If the target is on home, the direction is taken from him toward home, falling back to
        // +z.
        class_243 dir = target.method_19538().method_1020(home).method_18805(1, 0, 1);
        if (dir.method_1027() < 1.0e-4) dir = home.method_1020(method_19538()).method_18805(1, 0, 1);
        if (dir.method_1027() < 1.0e-4) dir = new class_243(0, 0, 1);
        dir = dir.method_1029();
        travelFrom = method_19538();
        travelTo = home.method_1019(dir.method_1021(-3)).method_1031(0, c.heraldSummonsHeight, 0);
        startMove(MOVE_MARK);
        method_37908().method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_14891, class_3419.field_15251, 3, 0.5F);
    }

    /** The mark holds while the target stays alive, in the arena and in sight, and nobody else strikes him. */
    private void mark(class_3218 level) {
        method_18799(class_243.field_1353);
        class_1309 t = marked;
        // Smoothstep rise over MARK_RISE ticks while facing the marked target. Nothing else
        // happens until the rise ends.
        double s = Math.min(1.0, moveTick / (double) MARK_RISE);
        double e = s * s * (3 - 2 * s);
        method_33574(travelFrom.method_35590(travelTo, e));
        if (t != null) face(t.method_19538());
        if (moveTick < MARK_RISE) return;

        if (moveTick == MARK_RISE && t != null) {
            Fx.send(level, method_19538(), 74, method_5628(), new double[]{t.method_5628(), MARK});
            level.method_43128(null, t.method_23317(), t.method_23318() + 2, t.method_23321(),
                    class_3417.field_43154, class_3419.field_15251, 3, 0.8F);
        }
        // A chime every 12 ticks from the rise's end, with pitch climbing from 0.6 toward 1.6 over
        // MARK ticks.
        if (t != null && (moveTick - MARK_RISE) % 12 == 0)
            level.method_43128(null, t.method_23317(), t.method_23318() + 2, t.method_23321(),
                    class_3417.field_26980, class_3419.field_15251, 2, 0.6F + (moveTick - MARK_RISE) / (float) MARK);

        // From tick 12 the mark breaks as soon as the target dies, becomes unstrikable, leaves the
        // arena, loses sight of his left palm, or someone else has landed a hit.
        if (t == null || !t.method_5805() || !canStrike(t) || !inArena(t.method_19538())
                || struckDuringMark
                || !markSees(level, t)) {
            markBroken(level);
            endMove(level, SUMMONS_RECOVER);
            return;
        }

        // Surviving MARK ticks (tick 72) catches the target.
        if (moveTick >= MARK_RISE + MARK) catchMarked(level, t);
    }

    private boolean markSees(class_3218 level, class_1309 t) {
        // Sight is a block raycast from the left palm to the target's eye. Only a miss counts.
        return level.method_17742(new class_3959(markPalm(), t.method_33571(), class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }

    private void markBroken(class_3218 level) {
        // Sends the break effect from above the target's head to his palm and stops the held mark
        // animation. The next summons is a full interval away.
        if (marked != null) {
            class_243 over = marked.method_19538().method_1031(0, marked.method_17682() + 0.6, 0);
            class_243 palm = markPalm();
            Fx.send(level, over, 75,
                    over.field_1352, over.field_1351, over.field_1350, palm.field_1352, palm.field_1351, palm.field_1350);
            level.method_43128(null, over.field_1352, over.field_1351, over.field_1350, class_3417.field_26942, class_3419.field_15251, 2.5F, 0.8F);
            level.method_43128(null, over.field_1352, over.field_1351, over.field_1350, class_3417.field_15081, class_3419.field_15251, 1.5F, 0.7F);
        }
        stopTriggeredAnim("action", "mark");
        marked = null;
        summonsAt = level.method_8510() + MelrovexConfig.get().heraldSummonsEvery;
        lastSummonsAt = level.method_8510();
    }

    /** Seats the marked target on a hold in front of his bell. */
    private void catchMarked(class_3218 level, class_1309 t) {
        // Players are first passed to Ultimates.cut.
        if (t instanceof class_3222 sp) Ultimates.cut(sp);
        face(t.method_19538());
        class_243 fwd = class_243.method_1030(0, field_6283);
        // The hold floats 3.5 blocks ahead of the summons bell and 1.3 lower, pulled to within 7
        // blocks of home horizontally.
        class_243 to = summonsBell().method_1019(fwd.method_1021(3.5)).method_1031(0, -1.3, 0);
        class_243 off = to.method_1020(home).method_18805(1, 0, 1);
        if (off.method_1033() > 7) to = new class_243(home.field_1352 + off.method_1029().field_1352 * 7, to.field_1351, home.field_1350 + off.method_1029().field_1350 * 7);
        HeraldHold h = ModEntities.HERALD_HOLD.method_5883(level);
        // If the hold cannot be created, or the target will not mount it, the mark breaks and the
        // move ends with SUMMONS_RECOVER rest. A refused mount also discards the new hold.
        if (h == null) { markBroken(level); endMove(level, SUMMONS_RECOVER); return; }
        h.lift(t.method_19538(), to);
        level.method_8649(h);
        t.method_5848();
        if (!t.method_5873(h, true)) { h.method_31472(); markBroken(level); endMove(level, SUMMONS_RECOVER); return; }
        this.hold = h;
        // Only players receive the caught message, which carries his id.
        if (t instanceof class_3222 p) Fx.sendTo(p, 78, method_5628(), 108.0);
        level.method_43128(null, t.method_23317(), t.method_23318() + 1, t.method_23321(), class_3417.field_26945, class_3419.field_15251, 3, 0.6F);
        level.method_43128(null, t.method_23317(), t.method_23318() + 1, t.method_23321(), class_3417.field_14703, class_3419.field_15251, 2, 1.2F);
        startMove(MOVE_SUMMONS);
    }

    private void summons(class_3218 level) {
        method_18799(class_243.field_1353);
        class_1309 t = marked;
        // With the constants, the charge starts at 20, the beam fires at 60 and ends at 100, the
        // throw happens at 100, and he ends at 100 + 8 + 16 = 124.
        int fire = LIFT + CHARGE;
        int done = fire + BEAM;
        // the held target got away: skip to the recovery
        if (moveTick < done
                && (t == null || !t.method_5805() || hold == null || hold.method_31481() || t.method_5854() != hold)) {
            // Escape is checked before the throw. Jumping moveTick past done skips throwDown,
            // which only fires when moveTick equals done, and runs the recovery timer instead.
            release();
            moveTick = done + 1;
        }
        class_243 bell = summonsBell();
        // Without a marked target, the beam aims 4 blocks ahead of the bell along his facing.
        class_243 chest = t != null ? t.method_19538().method_1031(0, t.method_17682() * 0.6, 0)
                : bell.method_1019(class_243.method_1030(0, field_6283).method_1021(4));
        class_243 dir = chest.method_1020(bell).method_1029();

        if (moveTick == LIFT) {
            Fx.send(level, bell, 76, method_5628(),
                    new double[]{bell.field_1352, bell.field_1351, bell.field_1350, dir.field_1352, dir.field_1351, dir.field_1350, CHARGE});
            level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_15045, class_3419.field_15251, 4, 0.6F);
            level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_19167, class_3419.field_15251, 3, 0.6F);
        }
        // Charge chimes at 28, 36, 44 and 52, with pitch rising from 0.74 to 1.46.
        if (moveTick > LIFT && moveTick < fire && (moveTick - LIFT) % 8 == 0)
            level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_26980, class_3419.field_15251, 2, 0.5F + 1.2F * (moveTick - LIFT) / (float) CHARGE);
        if (moveTick == fire) {
            Fx.send(level, bell, 77, method_5628(),
                    new double[]{bell.field_1352, bell.field_1351, bell.field_1350, dir.field_1352, dir.field_1351, dir.field_1350, BEAM_LENGTH, BEAM});
            level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_14703, class_3419.field_15251, 5, 0.5F);
            level.method_60511(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_39028.get(2), class_3419.field_15251, 6, 0.5F);
            level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_17265, class_3419.field_15251, 4, 0.4F);
        }
        // Beam hits land 2 ticks into each 10: at 62, 72, 82 and 92, each given its progress p
        // through the beam.
        if (moveTick > fire && moveTick < done && (moveTick - fire) % 10 == 2)
            beamStrikes(level, bell, dir, (moveTick - fire) / (double) BEAM);
        if (moveTick == done) throwDown(level);
        if (moveTick >= done + THROW + SUMMONS_RECOVER) {
            summonsAt = level.method_8510() + MelrovexConfig.get().heraldSummonsEvery;
            lastSummonsAt = level.method_8510();
            endMove(level, restAloft());
        }
    }

    /** The beam widens as it fires; the held target is always hit. */
    private void beamStrikes(class_3218 level, class_243 bell, class_243 dir, double p) {
        MelrovexConfig c = MelrovexConfig.get();
        // The radius widens with progress: at p = 0.05 it is 0.6, at 0.3 it is 1.6, and from 0.4
        // on it stays at 2.0.
        double radius = 0.4 + 1.6 * Math.min(1.0, p * 2.5);
        class_243 end = bell.method_1019(dir.method_1021(BEAM_LENGTH));
        for (class_1309 e : level.method_8390(class_1309.class,
                new class_238(bell, end).method_1014(radius + 1), this::canStrike)) {
            // Others are hit when their middle projects within the beam's length and lies within
            // radius plus half their width of its axis. The marked target skips this test.
            if (e != marked) {
                class_243 to = e.method_19538().method_1031(0, e.method_17682() * 0.5, 0).method_1020(bell);
                double along = to.method_1026(dir);
                if (along < 0 || along > BEAM_LENGTH
                        || to.method_1020(dir.method_1021(along)).method_1033() > radius + e.method_17681() / 2.0F) continue;
            }
            strike(e, c.heraldBeamDamage, ModDamageTypes.source(level, ModDamageTypes.BEAM, this));
        }
    }

    private void throwDown(class_3218 level) {
        class_1309 t = marked;
        if (t != null && t.method_5805()) {
            class_243 at = t.method_19538();
            // Dismounts the target and sets its velocity to 0.3 toward home and 1.8 downward. It
            // is remembered so slam can hurt it on landing and track ignores the drop.
            t.method_5848();
            class_243 in = home.method_1020(at).method_18805(1, 0, 1);
            in = in.method_1027() > 1.0e-4 ? in.method_1029().method_1021(0.3) : class_243.field_1353;
            t.method_18800(in.field_1352, -1.8, in.field_1350);
            t.field_6037 = true;
            thrown = t;
            thrownTicks = 0;
            class_243 waist = at.method_1031(0, t.method_17682() * 0.5, 0);
            class_243 palm = markPalm();
            Fx.send(level, waist, 75, waist.field_1352, waist.field_1351, waist.field_1350, palm.field_1352, palm.field_1351, palm.field_1350);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26942, class_3419.field_15251, 3, 0.6F);
        }
        release();
    }

    private void release() {
        // The hold gets method_5772 and is then discarded, and the marked target is cleared.
        // Called from leaving, death, removal and every summons exit.
        if (hold != null) {
            hold.method_5772();
            hold.method_31472();
        }
        hold = null;
        marked = null;
    }

    /** The thrown target takes the slam when it lands. */
    private void slam(class_3218 level) {
        if (thrown == null) return;
        class_1309 t = thrown;
        // method_38785 is called on the thrown target every tick. A dead or removed target is
        // dropped.
        t.method_38785();
        if (!t.method_5805() || t.method_31481()) { thrown = null; return; }
        // After more than 3 ticks, landing deals heraldSummonsSlam with effects. After more than
        // 40 ticks in the air, the target is dropped with no damage.
        if (++thrownTicks > 3 && (t.method_24828() || thrownTicks > 40)) {
            if (t.method_24828()) {
                MelrovexConfig c = MelrovexConfig.get();
                strike(t, c.heraldSummonsSlam);
                Fx.send(level, t.method_19538(), 11, t.method_23317(), t.method_23318() + 0.05, t.method_23321(), 3.0);
                Fx.send(level, t.method_19538(), 13, t.method_23317(), t.method_23318() + 0.5, t.method_23321(), 1.0);
                level.method_14199(ModParticles.CHOIR_GLASS, t.method_23317(), t.method_23318() + 0.2, t.method_23321(), 18, 0.8, 0.1, 0.8, 0.08);
                level.method_43128(null, t.method_23317(), t.method_23318(), t.method_23321(), class_3417.field_14833, class_3419.field_15251, 1.2F, 0.6F);
            }
            thrown = null;
        }
    }

    // last stand

    private void beginLastStand(class_3218 level, class_1309 target) {
        // Phase 3 begins aloft with fresh counters. An effect with a single 0.0 value is sent, and
        // foes are pushed 1.0 outward and 0.3 up.
        field_6011.method_12778(PHASE, 3);
        field_6011.method_12778(DIM, false);
        aloft = true;
        stanceTick = 0;
        moves = 0;
        Fx.send(level, method_19538(), 70, method_5628(), new double[]{0.0});
        Fx.send(level, home, 71, home.field_1352, home.field_1351 + 0.05, home.field_1350, 11.0);
        level.method_60511(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_39028.get(4), class_3419.field_15251, 6, 0.5F);
        level.method_43128(null, method_23317(), method_23318() + 3, method_23321(), class_3417.field_17265, class_3419.field_15251, 4, 0.35F);
        for (class_1309 f : foes(level)) {
            class_243 out = f.method_19538().method_1020(home).method_18805(1, 0, 1);
            out = out.method_1027() > 1.0e-4 ? out.method_1029() : new class_243(1, 0, 0);
            f.method_18799(f.method_18798().method_1031(out.field_1352 * 1.0, 0.3, out.field_1350 * 1.0));
            f.field_6037 = true;
        }
        // one more summons if the last one is long past, else straight to the clarion
        if (target != null && level.method_8510() - lastSummonsAt > 200 && !Ultimates.beingStruck(this)) startMark(target);
        else startClarion(level, target);
    }

    /**
     * Faces the target's direction from home, with −z as the default. Standing at home minus
     * forward × 1.551 and minus right × 0.702 puts the clarion's foot on home.
     */
    private void startClarion(class_3218 level, class_1309 target) {
        class_243 to = target != null ? target.method_19538().method_1020(home).method_18805(1, 0, 1) : class_243.field_1353;
        if (to.method_1027() < 1.0e-4) to = new class_243(0, 0, -1);
        float yaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
        method_36456(yaw); field_6241 = yaw; field_6283 = yaw;
        class_243 fwd = class_243.method_1030(0, yaw);
        class_243 right = class_243.method_1030(0, yaw + 90);
        travelFrom = method_19538();
        // stand so that the clarion's foot lands on home
        travelTo = new class_243(home.field_1352, home.field_1351 + 0.05, home.field_1350)
                .method_1020(fwd.method_1021(CLARION_FOOT[2])).method_1020(right.method_1021(CLARION_FOOT[0]));
        // A new clarion starts with no ring rolling, no stun and no banked damage.
        ringTick = -1;
        noteStun = 0;
        noteDamage = 0;
        startMove(MOVE_CLARION);
        level.method_43128(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_14891, class_3419.field_15251, 3, 0.5F);
    }

    private void clarion(class_3218 level) {
        method_18799(class_243.field_1353);
        // Smoothstep descent over CLARION_GO ticks, landing with an effect at home.
        if (moveTick <= CLARION_GO) {
            double t = moveTick / (double) CLARION_GO;
            double e = t * t * (3 - 2 * t);
            method_33574(travelFrom.method_35590(travelTo, e));
            if (moveTick == CLARION_GO) {
                aloft = false;
                Fx.send(level, home, 11, home.field_1352, home.field_1351 + 0.05, home.field_1350, 3.0);
                Fx.send(level, home, 13, home.field_1352, home.field_1351 + 0.3, home.field_1350, 0.8);
                level.method_14199(ModParticles.CHOIR_GLASS, home.field_1352, home.field_1351 + 0.2, home.field_1350, 24, 0.6, 0.1, 0.6, 0.1);
                level.method_43128(null, home.field_1352, home.field_1351, home.field_1350, class_3417.field_14833, class_3419.field_15251, 1.5F, 0.5F);
                level.method_43128(null, home.field_1352, home.field_1351, home.field_1350, class_3417.field_17265, class_3419.field_15251, 3.0F, 0.5F);
            }
            return;
        }
        // From the landing on he is held at travelTo every tick. No code in this method ends the
        // move.
        method_33574(travelTo);
        int sounding = moveTick - CLARION_GO;
        // Sounds at tick 1 after landing, then starts a ring whenever sounding mod 40 is 10: at
        // 10, 50, 90 and so on. While stunned no rings start, and the note sounds again as the
        // stun runs out. rollRing still finishes a ring already rolling.
        if (noteStun > 0) {
            if (--noteStun == 0) sound(level, true);
        } else if (sounding == 1) {
            sound(level, true);
        } else if (sounding % CLARION_RING == RING_FIRST) {
            startRing(level);
        }
        rollRing(level);
    }

    private void sound(class_3218 level, boolean anew) {
        // anew picks the louder sound variant 1. The ring sound uses variant 3, quieter.
        class_243 bell = fromFeet(CLARION_BELL);
        Fx.send(level, bell, 61, method_5628(), new double[]{bell.field_1352, bell.field_1351, bell.field_1350, 40.0});
        level.method_60511(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_39028.get(anew ? 1 : 3),
                class_3419.field_15251, anew ? 5.0F : 3.0F, 0.55F);
        level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_19167, class_3419.field_15251, 2.0F, 0.7F);
    }

    private void startRing(class_3218 level) {
        // A new ring forgets who the last one hit.
        ringTick = 0;
        ringHit.clear();
        Fx.send(level, home, 79, home.field_1352, home.field_1351 + 0.02, home.field_1350, RING_REACH, RING_ROLL);
        sound(level, false);
    }

    /** A ground ring rolling outward from home; it hits each foe on the floor once. */
    private void rollRing(class_3218 level) {
        if (ringTick < 0) return;
        MelrovexConfig c = MelrovexConfig.get();
        // The radius grows from 1.2 to 10.6, about 0.43 per tick. Foes on the floor (feet at most
        // 0.45 above home) are hit when within 0.7 plus half their width of it.
        double r = 1.2 + 9.4 * ringTick / (double) RING_ROLL;
        for (class_1309 f : foes(level)) {
            if (ringHit.contains(f.method_5628()) || f.method_23318() - home.field_1351 > 0.45) continue;
            class_243 out = f.method_19538().method_1020(home).method_18805(1, 0, 1);
            double d = out.method_1033();
            if (Math.abs(d - r) > 0.7 + f.method_17681() / 2.0F) continue;
            // Marked before striking, so a refused hit is not retried by the same ring. A landed
            // one adds 0.6 outward and 0.25 up.
            ringHit.add(f.method_5628());
            if (!strike(f, c.heraldClarionDamage)) continue;
            out = d > 1.0e-3 ? out.method_1021(1 / d) : new class_243(1, 0, 0);
            f.method_18799(f.method_18798().method_1031(out.field_1352 * 0.6, 0.25, out.field_1350 * 0.6));
            f.field_6037 = true;
        }
        // ringTick runs 0 to 22, so each ring lasts 23 ticks.
        if (++ringTick > RING_ROLL) ringTick = -1;
    }

    private void breakNote(class_3218 level) {
        // Stuns the note for heraldClarionStun ticks and clears the banked damage. clarion then
        // skips rings until the stun ends.
        noteStun = MelrovexConfig.get().heraldClarionStun;
        noteDamage = 0;
        class_243 bell = fromFeet(CLARION_BELL);
        Fx.send(level, bell, 75, bell.field_1352, bell.field_1351, bell.field_1350, bell.field_1352, bell.field_1351, bell.field_1350);
        Fx.send(level, bell, 13, bell.field_1352, bell.field_1351, bell.field_1350, 0.7);
        level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_26942, class_3419.field_15251, 3.0F, 0.6F);
        level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_17265, class_3419.field_15251, 2.0F, 1.6F);
        triggerAnim("action", "clarion_break");
    }

    // death

    @Override
    protected void method_6108() {
        // Counts the death timeline and eases him to the floor below where he died over 16 ticks.
        // The stages fire at 14, 32, 56, 80 and 92.
        field_6213++;
        method_18799(class_243.field_1353);
        if (method_37908() instanceof class_3218 level) {
            if (deathFrom == null) deathFrom = method_19538();
            class_243 floor = home != null ? new class_243(deathFrom.field_1352, home.field_1351 + 0.05, deathFrom.field_1350) : deathFrom;
            double t = Math.min(1.0, field_6213 / 16.0);
            method_33574(deathFrom.method_35590(floor, t * t));
            if (field_6213 == DEATH_CRACK) {
                class_243 bell = fromFeet(DEATH_BELL);
                Fx.send(level, bell, 80, bell.field_1352, bell.field_1351, bell.field_1350);
                level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_17265, class_3419.field_15251, 3.0F, 0.3F);
                level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350, class_3417.field_15081, class_3419.field_15251, 2.0F, 0.5F);
            }
            if (field_6213 == DEATH_SHATTER) {
                class_243 sun = fromFeet(DEATH_SUNBURST);
                Fx.send(level, sun, 81, sun.field_1352, sun.field_1351, sun.field_1350, field_6283);
                level.method_43128(null, sun.field_1352, sun.field_1351, sun.field_1350, class_3417.field_26942, class_3419.field_15251, 4.0F, 0.5F);
                level.method_43128(null, sun.field_1352, sun.field_1351, sun.field_1350, class_3417.field_15081, class_3419.field_15251, 3.0F, 0.8F);
            }
            if (field_6213 == DEATH_APART) {
                Fx.send(level, method_19538(), 82, method_23317(), method_23318(), method_23321(), field_6283);
                level.method_43128(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_19344, class_3419.field_15251, 4.0F, 0.6F);
                level.method_43128(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_43154, class_3419.field_15251, 3.0F, 0.5F);
            }
            // At DEATH_CORE the core drops at home for the arena players, experience is dropped
            // through super, and each arena player gets a canticle at their feet owned by them.
            // The fence comes down and the spire is conquered.
            if (field_6213 == DEATH_CORE) {
                class_243 at = home != null ? home.method_1031(0, 1.4, 0) : method_19538().method_1031(0, 1.4, 0);
                ChampionCores.drop(level, at, ModItems.HERALD_CORE, home != null ? arenaPlayers(level) : List.of());
                Fx.send(level, at, 83, at.field_1352, at.field_1351 + 0.25, at.field_1350);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_14703, class_3419.field_15251, 3.0F, 1.2F);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26980, class_3419.field_15251, 3.0F, 0.8F);
                super.method_23883(method_6065());
                // every player in the arena gets a canticle of their own
                for (class_3222 p : arenaPlayers(level)) {
                    class_1542 canticle = new class_1542(level, p.method_23317(), p.method_23318() + 0.6, p.method_23321(),
                            new class_1799(ModItems.REBUILDERS_CANTICLE));
                    canticle.method_18799(class_243.field_1353);
                    canticle.method_48349(p.method_5667());
                    canticle.method_35190();
                    level.method_8649(canticle);
                }
                lowerFence(level);
                if (spireOrigin != null)
                    LandingSpires.conquer(level, spireOrigin, class_2470.values()[Math.floorMod(spireRotation, 4)]);
            }
            // Removed at DEATH with reason field_26998.
            if (field_6213 >= DEATH) method_5650(class_1297.class_5529.field_26998);
        }
    }

    /** Experience drops at the core moment of the death, not on death. */
    @Override
    protected void method_23883(@Nullable class_1297 attacker) {}

    protected boolean method_6071() { return true; }

    private void updateBossBar(class_3218 level) {
        // Progress is health over max health. The bar is hidden while arriving, leaving or dead.
        bossBar.method_5408(method_6032() / method_6063());
        double range = MelrovexConfig.get().heraldBarRange;
        boolean show = method_5805() && mode() != MODE_ARRIVE && mode() != MODE_LEAVE;
        for (class_3222 p : level.method_18456()) {
            // Players within heraldBarRange, compared squared, are added and the rest removed.
            // Each player is touched only when their membership changes.
            boolean near = show && p.method_5858(this) < range * range;
            if (near && !bossBar.method_14092().contains(p)) bossBar.method_14088(p);
            else if (!near && bossBar.method_14092().contains(p)) bossBar.method_14089(p);
        }
    }

    @Override
    public void method_6078(class_1282 source) {
        // Releases any held target, records where the fall starts, and switches MOVE to
        // MOVE_DEATH. That ends the main controller's idle and plays the held death animation.
        super.method_6078(source);
        if (method_37908() instanceof class_3218 level) {
            release();
            deathFrom = method_19538();
            field_6011.method_12778(MOVE, MOVE_DEATH);
            field_6011.method_12778(DIM, false);
            triggerAnim("action", "death");
            level.method_60511(null, method_23317(), method_23318() + 2, method_23321(), class_3417.field_39028.get(7), class_3419.field_15251, 5.0F, 0.4F);
        }
    }

    @Override
    public void method_5742(class_3222 player) {
        super.method_5742(player);
        // A player who stops tracking him leaves the bar.
        bossBar.method_14089(player);
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Empties the bar before removal, and the server also releases the hold.
        bossBar.method_14094();
        if (!method_37908().field_9236) release();
        super.method_5650(reason);
    }

    public boolean method_5747(float distance, float multiplier, class_1282 source) { return false; }

    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {}

    public boolean method_5810() { return false; }

    // save

    @Override
    public void method_5652(class_2487 tag) {
        // Writes the arena centre, the spire and its rotation ordinal, phase, mode, modeTick and
        // the taken halo rings. The move and its timers are not written.
        super.method_5652(tag);
        if (home != null) {
            tag.method_10549("homeX", home.field_1352);
            tag.method_10549("homeY", home.field_1351);
            tag.method_10549("homeZ", home.field_1350);
        }
        if (spireOrigin != null) {
            tag.method_10544("spire", spireOrigin.method_10063());
            tag.method_10569("spireRotation", spireRotation);
        }
        tag.method_10569("phase", phase());
        tag.method_10569("mode", mode());
        tag.method_10569("modeTick", modeTick);
        class_2499 halos = new class_2499();
        for (double[] h : postHalos) {
            class_2487 t = new class_2487();
            // Each ring is saved as a packed block position with float offsets and radius.
            t.method_10544("pos", class_2338.method_49637(h[0], h[1], h[2]).method_10063());
            t.method_10548("dx", (float) h[3]);
            t.method_10548("dy", (float) h[4]);
            t.method_10548("dz", (float) h[5]);
            t.method_10548("radius", (float) h[6]);
            halos.add(t);
        }
        tag.method_10566("postHalos", halos);
    }

    @Override
    public void method_5749(class_2487 tag) {
        // Phase and mode are restored only when present, so a tag without them keeps the defaults.
        super.method_5749(tag);
        if (tag.method_10545("homeX"))
            home = new class_243(tag.method_10574("homeX"), tag.method_10574("homeY"), tag.method_10574("homeZ"));
        if (tag.method_10545("spire")) {
            spireOrigin = class_2338.method_10092(tag.method_10537("spire"));
            spireRotation = tag.method_10550("spireRotation");
        }
        if (tag.method_10545("phase")) field_6011.method_12778(PHASE, tag.method_10550("phase"));
        if (tag.method_10545("mode")) field_6011.method_12778(MODE, tag.method_10550("mode"));
        modeTick = tag.method_10550("modeTick");
        postHalos.clear();
        // Reads the ring list as compound entries (type 10), rebuilding the same seven-value
        // arrays takePostHalos makes.
        for (class_2520 t : tag.method_10554("postHalos", 10)) {
            class_2487 h = (class_2487) t;
            class_2338 p = class_2338.method_10092(h.method_10537("pos"));
            postHalos.add(new double[]{p.method_10263(), p.method_10264(), p.method_10260(),
                    h.method_10583("dx"), h.method_10583("dy"), h.method_10583("dz"), h.method_10583("radius")});
        }
        // A custom name replaces the bar's title.
        if (method_16914()) bossBar.method_5413(method_5476());
    }

    // gecko

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The horn mode plays the held horn. Any move with its own action animation stops this
        // controller. Idle loops with no move and during descend, rise and fold. The transition
        // length is 5.
        controllers.add(new AnimationController<>(this, "main", 5, state -> {
            if (mode() == MODE_HORN) return state.setAndContinue(HORN_ANIM);
            int m = move();
            if (m != MOVE_NONE && m != MOVE_DESCEND && m != MOVE_RISE && m != MOVE_FOLD) return PlayState.STOP;
            return state.setAndContinue(IDLE);
        }));
        // Plays nothing by itself. Its animations start only from triggerAnim, and the names given
        // to startMove, the blast2 restart, breakNote and method_6078 must match these keys.
        controllers.add(new AnimationController<>(this, "action", 0, state -> PlayState.STOP)
                .triggerableAnim("blast", BLAST_ANIM).triggerableAnim("sweep", SWEEP_ANIM)
                .triggerableAnim("backhand", BACKHAND_ANIM).triggerableAnim("hurl", HURL_ANIM)
                .triggerableAnim("dragged", DRAGGED_ANIM).triggerableAnim("kneel", KNEEL_ANIM)
                .triggerableAnim("stand", STAND_ANIM).triggerableAnim("blast2", BLAST2_ANIM)
                .triggerableAnim("hurl5", HURL5_ANIM).triggerableAnim("turn", TURN_ANIM)
                .triggerableAnim("proclaim", PROCLAIM_ANIM).triggerableAnim("winded", WINDED_ANIM)
                .triggerableAnim("mark", MARK_ANIM).triggerableAnim("summons", SUMMONS_ANIM)
                .triggerableAnim("clarion", CLARION_ANIM).triggerableAnim("clarion_break", CLARION_BREAK_ANIM)
                .triggerableAnim("death", DEATH_ANIM));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
