/*
 * Runs a stationary guardian mob as a synced state machine. The server-side tick reads STATE and
 * steps DORMANT to WAKE to OPEN to FOCUS to LANCE to COOL and back to OPEN, with GLASS and BROKEN
 * as side exits. OPEN picks a target in front of the lens, then tries to pull nearby turrets into
 * a shared BurningGlass, and otherwise fires a tracked-then-locked piercing beam. Every setState
 * restarts the per-state tick counter and the set of entities already struck. A glass is shared
 * through each member's glass field and advanced only by its first live member. Only
 * player-sourced beams crack the lens, and enough cracks leave it BROKEN.
 */
package com.melrovex.foundry;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.light.Mirrorwards;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModTags;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_239;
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
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_8103;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A stationary lens turret guarding a relic stand. Once awake it focuses on a
 * player in front of it and then fires a piercing lance; turrets sharing a
 * target can instead form a {@link BurningGlass}. Only a player's beam can
 * crack its lens, and enough cracks break it for good.
 */
public class LensTurret extends class_1588 implements GeoEntity {
    // --- states (synced) ---
    public static final int DORMANT = 0;
    /**
     * State values live in the synced STATE entry and are read by both the server tick and the
     * client animation controller; any other value does nothing in the server switch and plays the
     * dormant loop.
     */
    public static final int WAKE = 1;
    public static final int OPEN = 2;
    public static final int FOCUS = 3;
    public static final int LANCE = 4;
    public static final int COOL = 5;
    public static final int BROKEN = 6;
    /** Part of a Burning Glass formation. */
    public static final int GLASS = 7;

    /**
     * Durations counted in stateTick, which restarts at 0 on each setState: WAKE lasts 20 ticks,
     * and FOCUS tracks for 20 then holds its aim for 6 more, so LANCE starts once t reaches 26.
     */
    static final int WAKE_TICKS = 20;
    static final int FOCUS_TICKS = 20;
    static final int HOLD_TICKS = 6;
    /**
     * LANCE_TICKS is both the damage window (t 0 to 7) and the tick count sent with the beam
     * effect; at t 8 the turret moves to COOL.
     */
    static final int LANCE_TICKS = 8;
    /**
     * COOL returns to OPEN once t reaches 30; COOL is also where a crack and a finished glass send
     * the turret.
     */
    static final int COOL_TICKS = 30;
    /** Minimum ticks between crystal strikes. */
    static final int CRACK_REST = 20;

    /**
     * 0xRRGGBB colours for LightMoteOptions: amber while tracking, on cracks and on death, white
     * once the aim is locked, molten for a glass of three or more members.
     */
    static final int AMBER = 0xF0A030;
    static final int WHITE = 0xF2F4FF;
    static final int MOLTEN = 0xFF8A28;

    /**
     * Synced integers so the client animation controllers can read the state and crack count; both
     * get their defaults in method_5693.
     */
    private static final class_2940<Integer> STATE =
            class_2945.method_12791(LensTurret.class, class_2943.field_13327);
    private static final class_2940<Integer> CRACKS =
            class_2945.method_12791(LensTurret.class, class_2943.field_13327);

    // --- animations ---
    private static final RawAnimation A_DORMANT = RawAnimation.begin().thenLoop("dormant");
    /**
     * WAKE plays once and then loops open, so OPEN continues without a jump; focus, lance, cool
     * and broken hold their last frame.
     */
    private static final RawAnimation A_WAKE = RawAnimation.begin().thenPlay("wake").thenLoop("open");
    private static final RawAnimation A_OPEN = RawAnimation.begin().thenLoop("open");
    private static final RawAnimation A_FOCUS = RawAnimation.begin().thenPlayAndHold("focus");
    private static final RawAnimation A_LANCE = RawAnimation.begin().thenPlayAndHold("lance");
    private static final RawAnimation A_COOL = RawAnimation.begin().thenPlayAndHold("cool");
    private static final RawAnimation A_BROKEN = RawAnimation.begin().thenPlayAndHold("broken");
    private static final RawAnimation A_CRACK_ON = RawAnimation.begin().thenLoop("crack_on");
    private static final RawAnimation A_CRACK_OFF = RawAnimation.begin().thenLoop("crack_off");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // --- runtime (server-side decisions) ---
    private int stateTick;
    /** The relic stand this turret guards; null if none, in which case it
     *  wakes on a nearby visible player. */
    private class_2338 stand;
    /**
     * Yaw the body is pinned to every server tick; set by post and saved as "face".
     */
    private float face;
    /** Point the current focus is aimed at. */
    private class_243 aimAt = class_243.field_1353;
    /** Earliest tick the lance may go off again. */
    private long lanceReady;
    /**
     * Game time before which a further crack is refused; set CRACK_REST ticks after each crack.
     */
    private long crackRest;
    /**
     * Whether OPEN found a target on its previous run; only the false-to-true change schedules the
     * first lance and glass delays.
     */
    private boolean hadFoe;
    /** Entities already hit by the current beam. */
    private final Set<class_1309> struck = new HashSet<>();
    /** The {@link BurningGlass} this turret is part of, if any. */
    BurningGlass glass;
    /** Earliest tick this turret may join a glass again. */
    long glassReady;
    /** Earliest tick a glass may be attempted again. */
    long glassTry;

    public LensTurret(class_1299<? extends LensTurret> type, class_1937 level) {
        super(type, level);
        method_5875(true);
        // Also the amount handed to the experience orb spawn when the lens breaks.
        field_6194 = 8;
    }

    public static class_5132.class_5133 createAttributes() {
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, 20.0)
                .method_26868(class_5134.field_23718, 1.0)
                .method_26868(class_5134.field_23719, 0.0)
                .method_26868(class_5134.field_23717, 32.0);
    }

    /**
     * Both synced entries are registered here with their starting values before anything reads
     * them.
     */
    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(STATE, DORMANT);
        builder.method_56912(CRACKS, 0);
    }

    /**
     * Reads the synced value, so clients see the server's state as well.
     */
    public int state() {
        return field_6011.method_12789(STATE);
    }

    public int cracks() {
        return field_6011.method_12789(CRACKS);
    }

    /**
     * Restarting stateTick at 0 and clearing struck means a new state begins its timing from zero
     * and a new lance may hit the same entity again.
     */
    void setState(int s) {
        field_6011.method_12778(STATE, s);
        stateTick = 0;
        struck.clear();
    }

    /**
     * Called when the turret is placed: face is what every later tick pins the yaw to, and stand
     * decides how shouldWake behaves.
     */
    public void post(float yaw, class_2338 stand) {
        this.face = yaw;
        this.stand = stand;
        method_36456(yaw);
        method_5971();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        // The body never turns: every rotation is pinned to the posted facing.
        if (!method_37908().field_9236) method_36456(face);
        // Only the server resets yaw from face; both sides then copy the yaw into the remaining
        // stored rotation fields and zero the pitch, so nothing renders turned or tilted.
        field_5982 = method_36454();
        field_6259 = method_36454();
        field_6241 = method_36454();
        field_6220 = method_36454();
        field_6283 = method_36454();
        method_36457(0);
    }

    // Planted things do not jostle.
    @Override public boolean method_5810() { return false; }
    @Override public void method_5697(class_1297 entity) {}
    @Override public void method_6005(double strength, double x, double z) {}
    @Override public boolean method_5675() { return false; }
    @Override public boolean method_5747(float distance, float multiplier, class_1282 source) { return false; }
    // Never moves, so never falls.
    @Override protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) {}
    /**
     * Returns false once BROKEN regardless of what the superclass says.
     */
    @Override
    public boolean method_5863() {
        return state() != BROKEN && super.method_5863();
    }
    /**
     * Empty body: requested displacements are dropped.
     */
    @Override public void method_5784(class_1313 type, class_243 by) {}

    /** Facing direction, level with the ground. */
    class_243 forward() {
        // Unit vector from the yaw with zero pitch, so it has no vertical part; foe, stillFoe and
        // sees use it for their front tests.
        return class_243.method_1030(0, method_36454());
    }

    /**
     * Recomputed from the current position on each call. Example: for a 2-block-tall turret the
     * origin sits 1.1 above the feet and 0.2 blocks along forward().
     */
    public class_243 lens() {
        // Beam origin: a little above mid-height, slightly ahead of the body.
        return method_19538().method_1031(0, method_17682() * 0.55, 0).method_1019(forward().method_1021(0.2));
    }

    @Override
    public void method_6007() {
        super.method_6007();

        // Decisions run only on the server and only while alive; velocity is zeroed every tick
        // before the state step.
        if (!(method_37908() instanceof class_3218 level) || !method_5805()) return;
        method_18799(class_243.field_1353);

        // t is the count before this tick's increment, so after setState sets stateTick to 0 the
        // next tick in the new state sees t 0.
        int t = stateTick++;
        switch (state()) {
            case DORMANT -> {
                // Waking is checked only on every 10th tick of the entity's own counter.
                if (field_6012 % 10 != 0) return;
                if (shouldWake(level)) {
                    setState(WAKE);
                    method_5783(class_3417.field_16865, 1.0f, 0.5f);
                    method_5783(class_3417.field_14703, 0.8f, 1.4f);
                }
            }
            case WAKE -> {
                if (t >= WAKE_TICKS) setState(OPEN);
            }
            // OPEN has no timeout; it repeats until a glass forms or the lance delay passes with a
            // target present.
            case OPEN -> openTick(level);
            case FOCUS -> focusTick(level, t);
            case LANCE -> lanceTick(level, t);
            case COOL -> {
                if (t >= COOL_TICKS) setState(OPEN);
            }
            case GLASS -> {
                // Only the formation's ticker advances it.
                if (glass == null) { setState(OPEN); return; }
                // Every member calls ticker(), but only the first live member still in GLASS
                // advances the shared glass, so it steps once per game tick however many members
                // there are.
                if (glass.ticker() == this) glass.tick(level);
            }
            // BROKEN is still
            default -> {}
        }
    }

    /** Wakes once the stand's relic is taken (or the stand is gone); without
     *  a stand, wakes on a nearby visible player. */
    private boolean shouldWake(class_3218 level) {
        if (stand == null) {
            // Without a stand the search uses a fixed 10-block range rather than the configured
            // one.
            return foe(level, 10) != null;
        }
        // If this check on the stand position fails, the turret stays asleep.
        if (!level.method_8477(stand)) return false;
        // Wakes when no RelicStandBlock entity is at the position, or when its held stack is
        // empty.
        return !(level.method_8321(stand) instanceof RelicStandBlock.Entity e)
                || e.held.method_7960();
    }

    /** Nearest visible player in front of the lens within range. */
    private class_1309 foe(class_3218 level, double range) {
        class_243 lens = lens();
        class_243 f = forward();
        class_1309 best = null;
        // Squared distances: bd starts as range squared and shrinks to each accepted player's
        // distance, so the loop keeps the closest. Example range 10: a chest 6 blocks away (36)
        // beats one 8 away (64).
        double bd = range * range;
        for (class_1657 p : level.method_18456()) {
            // Dead players, spectators and creative players are never chosen.
            if (!p.method_5805() || p.method_7325() || p.method_7337()) continue;
            class_243 chest = chest(p);
            double d = chest.method_1025(lens);
            if (d > bd) continue;
            // Both vectors are unit length, so a dot product under 0.05 rejects anything more than
            // about 87 degrees off the facing.
            if (chest.method_1020(lens).method_1029().method_1026(f) < 0.05) continue; // behind it
            if (!sees(level, chest)) continue;
            best = p;
            bd = d;
        }
        return best;
    }

    /** Torso, not boots: the point used for aiming and sight checks. */
    static class_243 chest(class_1309 e) {
        // Example: a 1.8-tall entity gives a point 1.08 above its feet.
        return e.method_19538().method_1031(0, e.method_17682() * 0.6, 0);
    }

    private boolean sees(class_3218 level, class_243 to) {
        // The ray starts 0.3 beyond the lens and tests blocks only; sight holds when it reaches
        // the point with a MISS, so entities in between never block it.
        class_243 from = lens().method_1019(forward().method_1021(0.3));
        return level.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }

    /**
     * Re-checks the current target with the configured range and the same front and sight tests as
     * foe; unlike foe it accepts any living entity, so a target set elsewhere can be kept.
     */
    private boolean stillFoe(class_3218 level, class_1309 e) {
        if (e == null || !e.method_5805() || e instanceof class_1657 p && (p.method_7337() || p.method_7325()))
            return false;
        class_243 chest = chest(e);
        double r = MelrovexConfig.get().turretRange;
        return chest.method_1025(lens()) <= r * r
                && chest.method_1020(lens()).method_1029().method_1026(forward()) >= 0.05
                && sees(level, chest);
    }

    private void openTick(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        class_1309 foe = method_5968();
        // Keeps the existing target while it still qualifies, otherwise picks the nearest player;
        // the result, possibly null, is stored as the mob target so focusTick can read it.
        if (!stillFoe(level, foe)) foe = foe(level, c.turretRange);
        method_5980(foe);

        long now = level.method_8510();
        if (foe == null) {
            // Losing the target resets the edge, so the next acquisition schedules fresh delays.
            hadFoe = false;
            return;
        }
        if (!hadFoe) {
            hadFoe = true;
            // Acquiring a target does not mean shooting at once: a short delay
            // before the first lance, a longer one before the first glass.
            lanceReady = Math.max(lanceReady, now + 10 + field_5974.method_43048(40));
            // Example: draws of 25 and 30 for a target acquired at game time 1000 allow the lance
            // from 1035 and a glass from 1090; Math.max keeps any later delay already pending.
            glassReady = Math.max(glassReady, now + 60 + field_5974.method_43048(60));
        }
        // A glass is tried before the lance; if none forms, the lance may
        // still fire once its delay has passed.
        if (now >= glassReady && now >= glassTry
                && BurningGlass.tryStart(level, this, foe) != 0) return;
        // tryStart returns 1 when a glass formed or was joined and -1 when it should look again
        // soon; only 0 lets this lance check run.
        if (now >= lanceReady) setState(FOCUS);
    }

    private void focusTick(class_3218 level, int t) {
        class_1309 foe = method_5968();
        class_243 lens = lens();
        // For the first FOCUS_TICKS ticks the aim follows the target's chest and drops back to
        // OPEN if the target no longer qualifies; after that aimAt keeps its last value.
        if (t < FOCUS_TICKS) {
            if (!stillFoe(level, foe)) { setState(OPEN); return; }
            aimAt = chest(foe);
            if (t == 0) method_5783(class_3417.field_43154, 1.2f, 0.6f);
            // Warning line toward the target.
            if (t % 2 == 0) fx(level, 0, lens, reach(level, lens, aimAt), 4);
        } else {
            // No target check here: the aim is locked for the last beats.
            if (t == FOCUS_TICKS)
                method_5783(class_3417.field_14891, 1.0f, 1.7f);
            // Phase 1 replaces phase 0 once the aim is locked; both are resent every other tick
            // with 4 as the tick count, so the line stays continuous.
            if (t % 2 == 0) fx(level, 1, lens, reach(level, lens, aimAt), 4);
            if (t >= FOCUS_TICKS + HOLD_TICKS) setState(LANCE);
        }
        // Every third tick one mote appears 0.3 ahead of the lens, amber while tracking and white
        // once locked.
        if (t % 3 == 0) {
            class_243 p = lens.method_1019(forward().method_1021(0.3));
            level.method_14199(new LightMoteOptions(t >= FOCUS_TICKS
                    ? WHITE : AMBER), p.field_1352, p.field_1351, p.field_1350, 1, 0.15, 0.15, 0.15, 0.01);
        }
    }

    /** Where a ray from {@code from} toward {@code at} ends: at turret range,
     *  or at the first block in the way. */
    private class_243 reach(class_3218 level, class_243 from, class_243 at) {
        // The end is taken along the direction only, not at the target's distance. Example with a
        // range of 24 and a target 5 blocks away with no blocks in the line: the result lies 24
        // blocks from the lens.
        class_243 dir = at.method_1020(from).method_1029();
        class_243 end = from.method_1019(dir.method_1021(MelrovexConfig.get().turretRange));
        class_243 start = from.method_1019(dir.method_1021(0.3));
        class_3965 hit = level.method_17742(new class_3959(start, end,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333 ? end : hit.method_17784();
    }

    private void lanceTick(class_3218 level, int t) {
        MelrovexConfig c = MelrovexConfig.get();
        class_243 lens = lens();
        // Tick 0 fixes lanceEnd, ticks 0 to 7 deal damage, and tick 8 schedules the next lance and
        // switches to COOL.
        if (t == 0) {
            // The beam's end is fixed on the first tick.
            class_243 full = reach(level, lens, aimAt);
            class_243 end = full;
            class_243 dir = full.method_1020(lens).method_1029();
            // A raised Mirrorward facing the beam stops it just short of the holder.
            for (class_1657 p : level.method_8390(class_1657.class,
                    new class_238(lens, full).method_1014(1), p -> onBeam(p, lens, full))) {
                // A player counts only with a Mirrorward raised and a facing vector pointing back
                // against the beam, that is a negative dot product.
                if (!Mirrorwards.raised(p) || !(p.method_5828(1).method_1026(dir) < 0)) continue;
                // The stop point is the player's eye projected onto the beam, less 0.5. Example:
                // an eye 6 blocks along the beam ends it 5.5 blocks from the lens.
                class_243 at = lens.method_1019(dir.method_1021(dir.method_1026(
                        p.method_33571().method_1020(lens)) - 0.5));
                // With several shields on the line, the stop nearest the lens wins.
                if (at.method_1025(lens) < end.method_1025(lens)) end = at;
            }
            // Stored so every damage tick of this lance uses the same end, even if blocks or
            // shields change afterwards.
            lanceEnd = end;
            fx(level, 2, lens, end, LANCE_TICKS);
            method_5783(class_3417.field_26942, 1.4f, 1.6f);
            method_5783(class_3417.field_15013, 0.8f, 1.4f);
        }
        if (t < LANCE_TICKS) {
            class_243 end = lanceEnd;
            for (class_1309 e : level.method_8390(class_1309.class,
                    new class_238(lens, end).method_1014(1.2),
                    e -> e != this && !(e instanceof LensTurret))) {
                // struck limits each entity to one hit per lance, while the check repeats for all
                // eight ticks, so an entity that walks into the beam later in the window is still
                // hit.
                if (struck.contains(e) || !onBeam(e, lens, end)) continue;
                if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) continue;
                struck.add(e);
                e.method_5643(ModDamageTypes.source(level,
                        ModDamageTypes.PIERCING_BEAM, this),
                        (float) c.turretLanceDamage);
                // Stops the tick if the damage call left this turret dead or out of LANCE.
                if (!method_5805() || state() != LANCE) return;
            }
        }
        if (t >= LANCE_TICKS) {
            // Example: a cooldown of 100 and a draw of 7 at game time 2000 allow the next lance
            // from 2107; COOL itself lasts 30 ticks before OPEN.
            lanceReady = level.method_8510() + c.turretLanceCooldown
                    + field_5974.method_43048(20);
            setState(COOL);
        }
    }

    /**
     * End point chosen on LANCE's first tick and read on each later one.
     */
    private class_243 lanceEnd = class_243.field_1353;

    /** Whether the segment starts inside, or passes through, the entity's
     *  slightly inflated box. */
    static boolean onBeam(class_1309 e, class_243 a, class_243 b) {
        // Inflating by 0.3 widens the beam; the containment test covers a segment that starts
        // inside the box, where the clip test would find no entry.
        class_238 box = e.method_5829().method_1014(0.3);
        return box.method_1006(a) || box.method_992(a, b).isPresent();
    }

    /**
     * Packs phase, both end points and a tick count into eight doubles sent through Fx with id 111
     * and this entity's id; the phases used are 0 tracking, 1 locked and 2 lance.
     */
    private void fx(class_3218 level, int phase, class_243 from, class_243 to, int ticks) {
        Fx.send(level, from, 111, method_5628(),
                new double[] {phase, from.field_1352, from.field_1351, from.field_1350,
                        to.field_1352, to.field_1351, to.field_1350, ticks});
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Runs only on the server. Damage carrying the class_8103 tag is the only branch that
        // reaches the normal damage handling; everything else is refused or turned into a crack.
        if (method_37908().field_9236) return false;
        if (source.method_48789(class_8103.field_42242)) {
            return super.method_5643(source, amount);
        }
        int s = state();
        if (s == BROKEN) return false;
        // Only a player's beam can crack the lens.
        boolean light = source.method_48789(ModTags.IS_BEAM) && source.method_5529() instanceof class_1657;
        if (!light) {
            // A player striking with anything else hears a sound, and the hit is refused.
            if (source.method_5529() instanceof class_1657) method_5783(class_3417.field_26982, 1.0f, 1.6f);
            return false;
        }
        // Beams are also refused while DORMANT or WAKE and during the crack rest; returning true
        // reports the crack as a landed hit.
        if (s == DORMANT || s == WAKE) return false;
        if (method_37908().method_8510() < crackRest) return false;
        crack((class_3218) method_37908(), source);
        return true;
    }

    /**
     * Each crack raises the synced count, starts a 20-tick rest and pushes the next lance a full
     * cooldown away. Example with turretCracks at 3: cracks one and two send it to COOL, the third
     * to BROKEN.
     */
    private void crack(class_3218 level, class_1282 source) {
        MelrovexConfig c = MelrovexConfig.get();
        int n = cracks() + 1;
        field_6011.method_12778(CRACKS, n);
        crackRest = level.method_8510() + CRACK_REST;
        class_243 lens = lens();
        level.method_14199(new LightMoteOptions(AMBER), lens.field_1352, lens.field_1351, lens.field_1350, 14,
                0.3, 0.3, 0.3, 0.08);
        level.method_14199(new LightMoteOptions(WHITE), lens.field_1352, lens.field_1351, lens.field_1350, 6,
                0.2, 0.2, 0.2, 0.05);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15081,
                class_3419.field_15251, 1.2f, 1.3f);
        lanceReady = level.method_8510() + c.turretLanceCooldown;

        if (n < c.turretCracks) {
            // COOL interrupts whatever was running, including a focus or lance in progress.
            setState(COOL);
            return;
        }
        // BROKEN has no branch in the tick switch, so the turret stays inert from here on, and the
        // target is cleared.
        setState(BROKEN);
        method_5980(null);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_26942,
                class_3419.field_15251, 1.4f, 0.6f);
        level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_16865,
                class_3419.field_15251, 1.0f, 0.4f);
        if (source.method_5529() instanceof class_1657 p) method_29505(p);
        method_16080(level, source);
        // Experience orbs worth field_6194, set to 8 in the constructor.
        class_1303.method_31493(level, method_19538(), field_6194);
    }

    @Override
    protected void method_6108() {
        // field_6213 counts death ticks: the first one sprays 16 amber motes on the server, and
        // from the fourth the server removes the entity.
        if (++field_6213 == 1 && method_37908() instanceof class_3218 level) {
            class_243 lens = lens();
            level.method_14199(new LightMoteOptions(AMBER), lens.field_1352, lens.field_1351, lens.field_1350, 16,
                    0.3, 0.3, 0.3, 0.06);
        }
        if (field_6213 >= 4 && !method_37908().method_8608() && !method_31481()) {
            // A turret does not become a body to step over.
            method_5650(class_1297.class_5529.field_26998);
        }
    }

    /* ---------- Burning Glass ----------
     * Up to four turrets focus on one heat point near their shared target.
     * After converging, the point tracks the target along the ground and
     * burns whatever stands in it; more members mean a faster, wider and
     * hotter spot. */

    static final class BurningGlass {
        /**
         * Phase lengths in glass ticks: beams converge for 20, then the spot burns until tick 80,
         * when end runs.
         */
        static final int CONVERGE = 20;
        static final int BURN = 60;

        /**
         * Shared by every member; index 0 owns the damage, plays the burn sound and sends the spot
         * effect.
         */
        final List<LensTurret> members = new ArrayList<>();
        final class_1309 target;
        /**
         * Heat point; starts 3 blocks from the target and moves horizontally on each burn tick.
         */
        class_243 point;
        /**
         * Counts only ticks advanced by the ticker, so it drives the converge and burn phases once
         * per game tick.
         */
        int tick;

        BurningGlass(class_1309 target, class_243 point) {
            this.target = target;
            this.point = point;
        }

        /** Returns 1 if the caller joined or formed a glass, -1 if it should
         *  try again shortly, 0 otherwise. */
        static int tryStart(class_3218 level, LensTurret caller, class_1309 target) {
            MelrovexConfig c = MelrovexConfig.get();
            long now = level.method_8510();

            // Join a glass already burning on the same target, if there is room.
            for (LensTurret s : level.method_8390(LensTurret.class,
                    caller.method_5829().method_1014(c.turretRange),
                    t -> t.glass != null && t.glass.target == target)) {
                // The first turret found with a glass on this target decides: a full glass or a
                // lost target makes the caller back off 20 ticks and return 0, without trying
                // other glasses.
                BurningGlass g = s.glass;
                if (g.members.size() >= 4 || !caller.stillFoe(level, target)) {
                    caller.glassTry = now + 20;
                    return 0;
                }
                // The join cooldown counts from now, so a turret leaving this glass waits
                // turretGlassCooldown before another.
                caller.glass = g;
                caller.setState(GLASS);
                caller.glassReady = now + c.turretGlassCooldown;
                g.members.add(caller);
                return 1;
            }

            // Otherwise form a new one from the open turrets that see the target.
            List<LensTurret> all = level.method_8390(LensTurret.class,
                    caller.method_5829().method_1014(c.turretRange),
                    s -> s.method_5805() && s.glass == null && now >= s.glassReady
                            && s.state() != DORMANT && s.state() != WAKE
                            && s.state() != BROKEN
                            && s.stillFoe(level, target));
            // all counts every eligible turret, including ones in FOCUS, LANCE or COOL; ready
            // keeps only those in OPEN, which usually includes the caller.
            List<LensTurret> ready = new ArrayList<>(all.stream()
                            .filter(s -> s.state() == OPEN).toList());
            if (ready.size() < 2) {
                // Others are busy but could free up soon: look again sooner.
                boolean iFoe = all.size() >= 2 && ready.contains(caller);
                caller.glassTry = now + (iFoe ? 5 : 20);
                return iFoe ? -1 : 0;
            }
            // Keeps the four nearest the target by squared distance, so a caller farther than four
            // others is left out of the formation it started.
            ready.sort(Comparator
                    .comparingDouble(s -> s.method_5858(target)));
            while (ready.size() > 4) ready.remove(ready.size() - 1);

            // The point starts three blocks from the target in a random direction.
            double a = level.field_9229.method_43058() * Math.PI * 2;
            // The 0.05 lift keeps the point just above the target's feet height.
            BurningGlass g = new BurningGlass(target,
                    target.method_19538().method_1031(Math.cos(a) * 3, 0.05, Math.sin(a) * 3));
            for (LensTurret s : ready) {
                s.glass = g;
                s.setState(GLASS);
                s.glassReady = now + c.turretGlassCooldown;
                g.members.add(s);
            }
            // The sound comes from the caller whether or not it was kept among the members.
            caller.method_5783(class_3417.field_14703, 1.4f, 1.2f);
            return 1;
        }

        /** The live ticker, or null if the formation is dead. */
        LensTurret ticker() {
            // members keep insertion order, so the ticker is the earliest-added member still alive
            // and in GLASS; if it fails, the next one takes over.
            for (LensTurret s : members)
                if (s.method_5805() && s.glass == this && s.state() == GLASS) return s;
            return null;
        }

        void tick(class_3218 level) {
            MelrovexConfig c = MelrovexConfig.get();
            // Drop members that died or left the formation.
            for (LensTurret s : List.copyOf(members))
                if (!s.method_5805() || s.glass != this || s.state() != GLASS) {
                    // Only a reference that still points here is cleared.
                    if (s.glass == this) s.glass = null;
                    members.remove(s);
                }
            // Ends when fewer than two members remain, the target dies, or the target is farther
            // from the point than the 24*24 limit allows.
            int n = members.size();
            // Too few members, a dead target or one too far away ends it.
            if (n < 2 || !target.method_5805()
                    || target.method_5707(point) > 24 * 24) { end(level); return; }

            int t = tick++;
            // While converging, only beams toward the point are drawn, switching to phase 1 at
            // glass tick 10; the point does not move yet.
            if (t < CONVERGE) {
                if (t % 2 == 0)
                    for (LensTurret s : members)
                        s.fx(level, t >= CONVERGE / 2 ? 1 : 0, s.lens(), point, 4);
                return;
            }

            // Track the target horizontally, at a speed that grows with members.
            class_243 to = new class_243(target.method_23317() - point.field_1352, 0,
                    target.method_23321() - point.field_1350);
            // Example: 0.1 per member with 3 members moves the point at most 0.3 blocks a tick; a
            // shorter gap is closed in one step.
            double speed = c.turretGlassSpeedPerMember * n;
            if (to.method_1033() > speed) to = to.method_1029().method_1021(speed);
            point = point.method_1019(to);
            // On the ground the point follows the target's height at 0.05 above its feet; while it
            // is airborne the point keeps its last height.
            if (target.method_24828()) point = new class_243(point.field_1352,
                    target.method_23318() + 0.05, point.field_1350);

            double radius = c.turretGlassRadiusPerMember * n;
            if (t == CONVERGE) members.get(0).method_5783(
                    class_3417.field_15013, 1.4f, 0.7f);
            if (t % 2 == 0) {
                // Layout: x, y, z, radius and member count, then three coordinates per member
                // lens; 3 members make 14 doubles.
                double[] d = new double[5 + n * 3];
                d[0] = point.field_1352; d[1] = point.field_1351; d[2] = point.field_1350;
                d[3] = radius; d[4] = n;
                for (int i = 0; i < n; i++) {
                    class_243 l = members.get(i).lens();
                    d[5 + i * 3] = l.field_1352; d[6 + i * 3] = l.field_1351; d[7 + i * 3] = l.field_1350;
                }
                Fx.send(level, point, 112, members.get(0).method_5628(), d);
            }
            // Every fourth tick motes scatter over 40 percent of the radius, molten from three
            // members up.
            if (t % 4 == 0)
                level.method_14199(new LightMoteOptions(n >= 3 ? MOLTEN : AMBER),
                        point.field_1352, point.field_1351 + 0.1, point.field_1350, 3,
                        radius * 0.4, 0.05, radius * 0.4, 0.03);

            // The heat: damage scales with the number of members.
            if (t % 10 == 0) {
                // Damage is credited to the first member.
                LensTurret by = members.get(0);
                for (class_1309 e : level.method_8390(class_1309.class,
                        new class_238(point, point).method_1009(radius + 0.5, 2, radius + 0.5),
                        mob -> mob.method_5805() && !(mob instanceof LensTurret)
                                && !(mob instanceof class_1657 p && (p.method_7337() || p.method_7325())))) {
                    // The box query is square, so this trims to a circle of radius plus half the
                    // entity's width, within 1 block below and 1.2 above the point. Example:
                    // radius 2 and width 0.6 admit centres up to 2.3 blocks away.
                    if (Math.hypot(e.method_23317() - point.field_1352, e.method_23321() - point.field_1350)
                            > radius + e.method_17681() / 2.0f
                            || e.method_23318() > point.field_1351 + 1.2
                            || e.method_23318() < point.field_1351 - 1.0) continue;
                    // Half the per-member figure times the members: 4 per member and 3 members
                    // deal 6 every 10 ticks; only a hit that lands leads to the method_56073 call
                    // with 40.
                    if (e.method_5643(by.method_48923().method_48812(by),
                            (float) (c.turretGlassDamagePerMember * n / 2.0)))
                        e.method_56073(40);
                }
            }

            // Burning stops at glass tick 80.
            if (t >= CONVERGE + BURN) end(level);
        }

        /**
         * Releases each member still pointing here; those still in GLASS go to COOL with the lance
         * allowed 30 ticks later, which COOL's own 30 ticks already cover.
         */
        void end(class_3218 level) {
            for (LensTurret s : members) {
                if (s.glass != this) continue;
                s.glass = null;
                if (s.method_5805() && s.state() == GLASS) {
                    s.setState(COOL);
                    s.lanceReady = level.method_8510() + 30;
                }
            }
            // Emptying members makes ticker return null, so no member advances this glass again.
            members.clear();
        }
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_26982;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_15081;
    }

    // --- persistence ---
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        if (stand != null) tag.method_10566("stand", class_2512.method_10692(stand));
        tag.method_10548("face", face);
        tag.method_10569("cracks", cracks());
        // FOCUS, LANCE, COOL, WAKE and GLASS all save as OPEN, so a reload never resumes mid-beam
        // or with a glass reference that is not stored.
        tag.method_10569("turret", state() == DORMANT || state() == BROKEN ? state() : OPEN);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        stand = class_2512.method_10691(tag, "stand").orElse(null);
        // A tag without "face" falls back to the current yaw.
        face = tag.method_10545("face") ? tag.method_10583("face") : method_36454();
        field_6011.method_12778(CRACKS, tag.method_10550("cracks"));
        // Written straight to the tracker, so setState's resets do not run; stateTick and struck
        // keep their fresh defaults.
        field_6011.method_12778(STATE, tag.method_10550("turret"));
    }

    // --- animation ---
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Maps each synced state to a clip; GLASS reuses the focus pose, and DORMANT or any
        // unknown value plays the dormant loop.
        controllers.add(new AnimationController<>(this, "main", 0, state -> switch (state()) {
            case WAKE -> state.setAndContinue(A_WAKE);
            case OPEN -> state.setAndContinue(A_OPEN);
            case FOCUS, GLASS -> state.setAndContinue(A_FOCUS);
            case LANCE -> state.setAndContinue(A_LANCE);
            case COOL -> state.setAndContinue(A_COOL);
            case BROKEN -> state.setAndContinue(A_BROKEN);
            default -> state.setAndContinue(A_DORMANT);
        }));
        // A second controller shows or hides the crack overlay from the synced crack count,
        // independent of the main state.
        controllers.add(new AnimationController<>(this, "crack", 0,
                state -> state.setAndContinue(cracks() > 0 ? A_CRACK_ON : A_CRACK_OFF)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
