/*
 * Runs a flying hostile shard as a small state machine: the integer STATE lives in tracked data,
 * and method_6007 advances it every server tick using stateTick, which setState resets to zero on
 * each transition. Alone, ChaseGoal starts SPIN once the dart cooldown and range allow; spinTick
 * then telegraphs and switches to DART, dartTick flies and hits once, and STALL leads back to
 * IDLE. With the same target shared, Auger.tryStart binds three to five idle shards through their
 * auger field, and only the first live member (ticker) drives Auger.tick for all of them through
 * CALL, WIND and CHARGE until end() releases them. BusyGoal blocks the automatic goals whenever
 * the state is not IDLE or an auger is set.
 */
package com.melrovex.chasm;

import com.melrovex.MelrovexConfig;
import com.melrovex.light.LightMoteOptions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1331;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1407;
import net.minecraft.class_1408;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_239;
import net.minecraft.class_2398;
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
import net.minecraft.class_3726;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A flying chasm shard. Alone it spins up and darts along a straight line at its target;
 * with enough pack-mates nearby it joins an <em>auger</em>, a line of shards that winds up
 * and charges together. A heavy enough hit makes it <em>scatter</em> away from the attacker.
 */
public class BoreShard extends class_1588 implements GeoEntity {

    // ── States ───────────────────────────────────────────────────────────────
    public static final int IDLE = 0, SPIN = 1, DART = 2, STALL = 3, SCATTER = 4,
            CALL = 5, WIND = 6, CHARGE = 7;

    // ── Attack timing ────────────────────────────────────────────────────────
    static final int SPIN_TICKS = 15, BEAT_TICKS = 5, DART_TICKS = 8, STALL_TICKS = 20, SCATTER_TICKS = 38;
    /**
     * Colours passed as the rgb argument of motes and LightMoteOptions: teal marks scatter and
     * solo wind-up, moon marks telegraph lines and larger augers, crystal marks darts, charges and
     * hits.
     */
    static final int TEAL = 0x6FF0DC, MOON = 0xA9C8F4, CRYSTAL = 0xDCE8FF;

    /**
     * Holds the current state value. method_5693 registers it with IDLE as the start value,
     * state() reads it and setState writes it, and the animation controller reads the same value
     * through state().
     */
    private static final class_2940<Integer> STATE =
            class_2945.method_12791(BoreShard.class, class_2943.field_13327);

    // ── Animation ────────────────────────────────────────────────────────────
    private static final RawAnimation A_IDLE     = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation A_SPIN     = RawAnimation.begin().thenLoop("spin");
    /**
     * The looping clips (idle, spin) repeat while their state lasts; the others play once and hold
     * their last frame until the state changes.
     */
    private static final RawAnimation A_SPIN_UP  = RawAnimation.begin().thenPlayAndHold("spin_up");
    private static final RawAnimation A_STALL    = RawAnimation.begin().thenPlayAndHold("stall");
    private static final RawAnimation A_SCATTER  = RawAnimation.begin().thenPlayAndHold("scatter");
    private static final RawAnimation A_DEATH    = RawAnimation.begin().thenPlayAndHold("death");
    /**
     * Returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ── Runtime ──────────────────────────────────────────────────────────────
    private int stateTick;
    /**
     * Game-time ticks, compared against method_8510(), at which a dart or an auger may start
     * again. They start at zero and are never saved, so a new or reloaded shard can act at once.
     */
    private long dartReady, augerReady;
    /**
     * dartDir is a flat unit vector fixed at the end of the spin and kept for the whole dart;
     * dartFrom is the previous tick's position, used to detect a dart that has stopped moving.
     */
    private class_243 dartDir = class_243.field_1353, dartFrom = class_243.field_1353;
    /**
     * Set once the first tick of a dart finds anything in reach, even if the damage was refused;
     * spinTick clears it when the dart begins.
     */
    private boolean dartHit;
    /** The auger this shard is currently in, or null. Never serialised. */
    Auger auger;
    /**
     * Index in the auger's pack after sorting by distance to the target. Slot 0 sits at the anchor
     * and each later slot waits 1.15 blocks further back along the line.
     */
    int slot;
    /** The patrol centre; HomeGoal wanders around it. */
    private class_2338 home;

    public BoreShard(class_1299<? extends BoreShard> type, class_1937 level) {
        super(type, level);
        this.field_6207 = new class_1331(this, 20, true);
        this.method_5875(true);
        this.field_6194 = 4;
    }

    /**
     * Health is the config's boreHealth times melrovexMobHealthMultiplier, e.g. 10 × 1.5 = 15; fly
     * speed also comes from config, and the other three values are fixed.
     */
    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, c.boreHealth * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23724, 2.0)
                .method_26868(class_5134.field_23720, c.boreFlySpeed)
                .method_26868(class_5134.field_23719, 0.3)
                .method_26868(class_5134.field_23717, 20.0);
    }

    @Override
    protected class_1408 method_5965(class_1937 level) {
        class_1407 nav = new class_1407(this, level);
        nav.method_6332(false);
        nav.method_6354(true);
        return nav;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // Every shard starts in IDLE; the super call comes first so the base entries are
        // registered before this one.
        builder.method_56912(STATE, IDLE);
    }

    /**
     * Reads the shared value, so both the server logic and the animation controller see the same
     * state.
     */
    public int state() { return field_6011.method_12789(STATE); }

    /**
     * Each transition restarts stateTick at 0, which is the t that the state handlers time
     * against. It also stops the current path and sets a zero-speed move to the current spot, so
     * movement from a goal does not carry into the new state. Calling it with the same state still
     * restarts the timer.
     */
    void setState(int next) {
        field_6011.method_12778(STATE, next);
        stateTick = 0;
        method_5942().method_6340();
        method_5962().method_6239(method_23317(), method_23318(), method_23321(), 0.0);
    }

    /** Sets the patrol centre and keeps this shard from despawning. */
    public void home(class_2338 at) {
        // The home position is also the only value written to NBT, and HomeGoal wanders around it.
        this.home = at;
        method_5971();
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Goals
    // ════════════════════════════════════════════════════════════════════════

    @Override
    protected void method_5959() {
        // Lower numbers win. BusyGoal claims all three control flags, so ChaseGoal, HomeGoal and
        // the look goals cannot run while a drill or an auger is active. The two target goals fill
        // the target that ChaseGoal reads through method_5968().
        field_6201.method_6277(1, new BusyGoal());
        field_6201.method_6277(2, new ChaseGoal());
        field_6201.method_6277(3, new HomeGoal());
        field_6201.method_6277(6, new class_1361(this, class_1657.class, 10.0F));
        field_6201.method_6277(7, new class_1376(this));
        field_6185.method_6277(1, new class_1399(this).method_6318());
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    /** While the drill routine runs the auto goals step aside. */
    private final class BusyGoal extends class_1352 {
        BusyGoal() {
            // Claiming these flags is what locks out the lower-priority goals that need them.
            method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
                    class_1352.class_4134.field_18407));
        }
        /**
         * Active in every state except IDLE, and also in IDLE while an auger holds the shard.
         * Stopping the path each tick leaves movement to the state handlers in method_6007.
         */
        @Override public boolean method_6264() { return state() != IDLE || auger != null; }
        @Override public void method_6268() { method_5942().method_6340(); }
    }

    /** Close in on the target; starts an auger or a dart when one is ready. */
    private final class ChaseGoal extends class_1352 {
        ChaseGoal() { method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406)); }

        @Override
        public boolean method_6264() {
            class_1309 t = method_5968();
            // The reverse of BusyGoal's condition, so the two never want to run at the same
            // moment.
            return t != null && t.method_5805() && state() == IDLE && auger == null;
        }

        @Override
        public void method_6268() {
            class_1309 t = method_5968();
            // Chasing only works on the server, where the attack routines run.
            if (t == null || !(method_37908() instanceof class_3218 sl)) return;
            MelrovexConfig c = MelrovexConfig.get();
            long now = sl.method_8510();
            method_5988().method_6226(t, 30.0F, 30.0F);
            double d = method_5739(t);
            double dy = Math.abs(t.method_23318() - method_23318());
            boolean sight = method_6057(t);

            // The auger check comes before the dart check. tryStart returns 1 after forming an
            // auger, so the shard stops here, or -1 while shards are busy attacking, so it hovers
            // in place. On 0, tryStart has already pushed augerReady 20 or 40 ticks ahead, and
            // this tick falls through to the dart check.
            if (now >= augerReady && sight && d <= c.boreAugerRange) {
                int started = Auger.tryStart(sl, BoreShard.this, t);
                if (started > 0) return;                          // the auger fired
                if (started < 0) {                                // holding for bodies: hover
                    method_5962().method_6239(method_23317(), method_23318(), method_23321(), 0.0);
                    return;
                }
            }
            // For example, with boreDartLength 8 a dart needs line of sight, a distance from 2.5
            // to 8, and a height gap under 2. SPIN then hands control to BusyGoal and spinTick.
            if (now >= dartReady && sight && d >= 2.5 && d <= c.boreDartLength && dy < 2.0) {
                setState(SPIN);
                return;
            }

            // A flat vector from the target toward the shard, turned by an angle that swings
            // between -0.6 and 0.6 as field_6012 grows, so the shard drifts around the target
            // instead of holding one spot.
            class_243 off = flat(method_19538().method_1020(t.method_19538()))
                    .method_1024((float) Math.sin(field_6012 * 0.05) * 0.6F);
            // The wanted point is 3 blocks out from the target along that vector and 0.2 higher.
            class_243 want = t.method_19538().method_1019(off.method_1021(3.0)).method_1031(0, 0.2, 0);
            // Within 4 blocks of the wanted point (squared distance 16), roughly level and in
            // sight, the shard steers there directly every tick. Otherwise it plans a path only
            // every 10 ticks or when navigation has nothing left, so it does not re-path every
            // tick.
            if (dy < 1.5 && sight && method_5707(want) < 16.0) {
                method_5962().method_6239(want.field_1352, want.field_1351, want.field_1350, 1.0);
            } else if (field_6012 % 10 == 0 || method_5942().method_6357()) {
                method_5942().method_6337(want.field_1352, want.field_1351, want.field_1350, 1.0);
            }
        }
    }

    /**
     * With no target, wander around home: head straight back when far from it, otherwise
     * now and then drift to a nearby open spot with floor beneath.
     */
    private final class HomeGoal extends class_1352 {
        HomeGoal() { method_6265(EnumSet.of(class_1352.class_4134.field_18405)); }

        @Override
        public boolean method_6264() {
            // Starts only with no target and in IDLE, and then when there is no home, when the
            // shard is more than 2 blocks from the home centre (squared 4), or on a 1-in-80 roll
            // each check.
            return method_5968() == null && state() == IDLE
                    && (home == null
                        || method_5707(class_243.method_24953(home)) > 4.0
                        || field_5974.method_43048(80) == 0);
        }

        @Override public boolean method_6266() {
            // Keeps running while no target appears and the path is still in progress.
            return method_5968() == null && !method_5942().method_6357();
        }

        @Override
        public void method_6269() {
            // A homeless shard wanders around its own block position.
            class_2338 base = home != null ? home : method_24515();
            class_2338 to = base;
            // Within 6 blocks of home (squared 36), or with no home, it tries up to 8 random
            // offsets of -3..3 on X and Z at the same height and takes the first spot that passes
            // overFloor. If none passes, or the shard is farther out, it heads for the base block
            // itself.
            if (home == null || method_5707(class_243.method_24953(home)) <= 36.0) {
                for (int i = 0; i < 8; i++) {
                    class_2338 p = base.method_10069(field_5974.method_43048(7) - 3, 0, field_5974.method_43048(7) - 3);
                    if (overFloor(p)) { to = p; break; }
                }
            }
            // Aims at the block centre, 0.2 up, at speed 0.6.
            method_5942().method_6337(to.method_10263() + 0.5, to.method_10264() + 0.2, to.method_10260() + 0.5, 0.6);
        }
    }

    /** True when p is open space with solid ground within two blocks below it. */
    boolean overFloor(class_2338 p) {
        class_1937 level = method_37908();
        // The spot itself must have an empty collision shape. Then a solid shape one or two blocks
        // below passes: a floor two blocks down returns true, but a floor three blocks down
        // returns false.
        if (!level.method_8320(p).method_26220(level, p).method_1110()) return false;
        for (int d = 1; d <= 2; d++) {
            class_2338 f = p.method_10087(d);
            if (!level.method_8320(f).method_26220(level, f).method_1110()) return true;
        }
        return false;
    }

    @Override
    public boolean method_5747(float distance, float multiplier, class_1282 source) {
        return false;            // never takes fall damage
    }

    @Override
    protected void method_5623(double y, boolean onGround, class_2680 state, class_2338 pos) { }

    @Override
    public void method_5773() {
        super.method_5773();
        // Copies field_6241 into field_6283 every tick, keeping the two equal in the same way
        // faceAlong sets them.
        this.field_6283 = this.field_6241;
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // The state machine runs only on the server and only while alive, so a dying shard freezes
        // its drill.
        if (!(method_37908() instanceof class_3218 level) || !method_5805()) return;

        // t is the value before the increment, so the first tick after setState sees t = 0.
        int t = stateTick++;
        class_1309 target = method_5968();

        // The pack hunts together: every 10 ticks, if we hold a target, hand it to
        // untargeted shards within reach.
        if (target != null && field_6012 % 10 == 0) {
            // Every 10 ticks a shard with a target searches its box grown by boreRouse and gives
            // that target to every live shard there that has none.
            for (BoreShard mate : level.method_8390(BoreShard.class,
                    method_5829().method_1014(MelrovexConfig.get().boreRouse),
                    m -> m != this && m.method_5805() && m.method_5968() == null)) {
                mate.method_5980(target);
            }
        }

        // Auger mode: one member drives the whole auger.
        if (auger != null) {
            // Every member of an auger reaches this point, but only the ticker advances it, so the
            // auger steps once per game tick. The others return early and skip their solo states.
            if (auger.ticker() == this) auger.tick(level);
            return;
        }

        switch (state()) {
            case SPIN -> spinTick(level, t);
            case DART -> dartTick(level, t);
            case STALL -> {
                // Speed falls to 60% each tick, and the shard returns to IDLE on the tick t
                // reaches STALL_TICKS.
                method_18799(method_18798().method_1021(0.6));
                if (t >= STALL_TICKS) setState(IDLE);
            }
            case SCATTER -> {
                method_18799(method_18798().method_1021(0.8));
                // Six ticks before SCATTER_TICKS a sound and a burst of motes mark the recovery.
                if (t == 32) {
                    method_5783(class_3417.field_26980, 1.0F, 1.4F);
                    motes(level, method_19538().method_1031(0, 0.75, 0), TEAL, 10, 0.5, 0.04);
                }
                if (t >= SCATTER_TICKS) setState(IDLE);
            }
            // These states are only meaningful inside an auger. Reaching here means the shard's
            // auger field was cleared, for example by lose(), so it resets to IDLE.
            case CALL, WIND, CHARGE -> setState(IDLE);      // standalone drifts back to hovering
            default -> hover(level);
        }
    }

    private void hover(class_3218 level) {
        // Casts a ray 3 blocks straight down. above is the height over the hit point, or 3.0 when
        // nothing was hit.
        class_3965 down = level.method_17742(new class_3959(method_19538(), method_19538().method_1031(0, -3, 0),
                class_3959.class_3960.field_17558, class_3959.class_242.field_1347, class_3726.method_16194()));
        double above = down.method_17783() == class_239.class_240.field_1333 ? 3.0
                : method_23318() - down.method_17784().field_1351;
        class_243 v = method_18798();
        // Closer than 0.15 to the floor, vertical speed is kept at 0.05 or more. With no floor
        // within 3 blocks, it is kept at 0 or more so the shard does not sink. Above 0.8 with no
        // target, it is kept at -0.03 or less so the shard settles toward the floor, while a shard
        // that has a target holds its height.
        if (above < 0.15) method_18800(v.field_1352, Math.max(v.field_1351, 0.05), v.field_1350);
        else if (down.method_17783() == class_239.class_240.field_1333) method_18800(v.field_1352, Math.max(v.field_1351, 0.0), v.field_1350);
        else if (above > 0.8 && method_5968() == null) method_18800(v.field_1352, Math.min(v.field_1351, -0.03), v.field_1350);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Turn & strike
    // ════════════════════════════════════════════════════════════════════════

    /** Turn to face along a flat direction, instantly (the drill is committed). */
    void faceAlong(class_243 d) {
        // The yaw in degrees is atan2(-x, z): (0,0,1) gives 0 and (1,0,0) gives -90. All three yaw
        // fields are set so no gradual turn follows.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        method_36456(yaw);
        field_6241 = yaw;
        field_6283 = yaw;
    }

    /** The dart's muzzle: 0.75 ahead along the facing, 0.65 up. */
    class_243 tip() {
        // The forward vector is built from the current yaw alone, so pitch does not tilt the tip.
        return method_19538().method_1031(0, 0.65, 0).method_1019(class_243.method_1030(0, method_36454()).method_1021(0.75));
    }

    private void spinTick(class_3218 level, int t) {
        MelrovexConfig c = MelrovexConfig.get();
        class_1309 target = method_5968();
        // Halving the speed each tick keeps the shard close to where the spin began.
        method_18799(method_18798().method_1021(0.5));
        if (t == 0) method_5783(class_3417.field_14703, 0.8F, 1.9F);

        // On ticks 0 to 14 the shard keeps turning toward the target and spawns two motes per tick
        // within ±0.7 of the tip, each moving back toward it.
        if (t < SPIN_TICKS) {
            if (target != null) faceAlong(flat(target.method_19538().method_1020(method_19538())));
            class_243 tip = tip();
            for (int k = 0; k < 2; k++) {
                class_243 p = tip.method_1031((field_5974.method_43058() - 0.5) * 1.4, (field_5974.method_43058() - 0.5) * 1.0,
                        (field_5974.method_43058() - 0.5) * 1.4);
                // The speed is 15% of the offset from the mote to the tip, so the motes converge
                // on the tip.
                class_243 v = tip.method_1020(p).method_1021(0.15);
                level.method_14199(new LightMoteOptions(TEAL), p.field_1352, p.field_1351, p.field_1350, 0,
                        v.field_1352, v.field_1351, v.field_1350, 1.0);
            }
        }
        if (t == SPIN_TICKS) {
            // The charge ribbon telegraphs the strike line for a full beat so it can be dodged.
            dartDir = target != null ? flat(target.method_19538().method_1020(method_19538()))
                    : class_243.method_1030(0, method_36454());
            faceAlong(dartDir);
            class_243 from = method_19538().method_1031(0, 0.65, 0);
            // With a length of 6 this places motes at 1.0, 1.5, …, 6.0, which is 11 points.
            for (double s = 1.0; s <= c.boreDartLength; s += 0.5) {
                class_243 p = from.method_1019(dartDir.method_1021(s));
                level.method_14199(new LightMoteOptions(MOON), p.field_1352, p.field_1351, p.field_1350, 1, 0.02, 0.02, 0.02, 0.0);
            }
            method_5783(class_3417.field_16865, 0.8F, 1.6F);
        }
        // From t = 16 this tick's velocity is set to 0.03 against dartDir.
        if (t > SPIN_TICKS) method_18799(dartDir.method_1021(-0.03));      // gather velocity backward
        // The dart begins at t = 20. dartHit is cleared after setState so the new dart gets a
        // fresh hit window.
        if (t >= SPIN_TICKS + BEAT_TICKS) {
            setState(DART);
            dartHit = false;
            method_5783(class_3417.field_14606.comp_349(), 0.7F, 1.6F);
        }
    }

    private void dartTick(class_3218 level, int t) {
        MelrovexConfig c = MelrovexConfig.get();
        // Speed is boreDartLength / DART_TICKS per tick, so for example 8 blocks over 8 ticks
        // gives 1 block per tick.
        method_18799(dartDir.method_1021(c.boreDartLength / (double) DART_TICKS));
        faceAlong(dartDir);
        class_243 at = method_19538().method_1031(0, 0.65, 0);
        level.method_14199(new LightMoteOptions(CRYSTAL), at.field_1352, at.field_1351, at.field_1350, 2, 0.1, 0.1, 0.1, 0.0);

        // Everything touched on the first contact tick takes the hit; after that the dart
        // passes through. Blocks stop it via the stall check below.
        if (!dartHit) {
            // Every entity in reach on that first contact tick is tried. Knockback, grit and sound
            // follow only where method_5643 accepts the damage.
            for (class_1309 e : struck(0.35)) {
                if (e.method_5643(method_48923().method_48812(this), (float) c.boreDartDamage)) {
                    e.method_6005(0.6, -dartDir.field_1352, -dartDir.field_1350);
                    grit(level, e.method_19538().method_1031(0, 1.0, 0));
                    method_5783(class_3417.field_26982, 1.0F, 0.8F);
                }
                dartHit = true;
            }
        }

        // Squared movement under 0.04 means the shard moved less than 0.2 blocks since the last
        // tick. Ticks 0 and 1 are skipped because dartFrom still holds the previous dart's
        // position.
        boolean blocked = t > 1 && method_19538().method_1025(dartFrom) < 0.04;
        dartFrom = method_19538();
        if (t >= DART_TICKS || blocked) {
            setState(STALL);
            // A random 0 to 29 extra ticks means shards that dart together end up with different
            // cooldowns.
            dartReady = level.method_8510() + c.boreDartCooldown + field_5974.method_43048(30);
        }
    }

    /** Living things a shard's reach touches, minus other shards (the pack keeps its own). */
    List<class_1309> struck(double reach) {
        // Searches the bounding box grown by reach. It leaves out this shard, dead entities, every
        // BoreShard, anything rejected by method_18395, and players for which method_7337 or
        // method_7325 holds. The result may be empty.
        return method_37908().method_8390(class_1309.class, method_5829().method_1014(reach),
                e -> e != this && e.method_5805() && !(e instanceof BoreShard) && method_18395(e)
                        && !(e instanceof class_1657 p && (p.method_7337() || p.method_7325())));
    }

    static class_243 flat(class_243 d) {
        class_243 f = new class_243(d.field_1352, 0, d.field_1350);
        // Drops Y and normalises: (3,5,4) becomes (0.6,0,0.8). When the horizontal squared length
        // is under 1e-4, such as a target straight above, it returns (0,0,1) instead of
        // normalising a near-zero vector.
        return f.method_1027() < 1.0E-4 ? new class_243(0, 0, 1) : f.method_1029();
    }

    static void motes(class_3218 level, class_243 at, int rgb, int n, double spread, double speed) {
        // n motes share one spread value on all three axes.
        level.method_14199(new LightMoteOptions(rgb), at.field_1352, at.field_1351, at.field_1350, n,
                spread, spread, spread, speed);
    }

    static void grit(class_3218 level, class_243 at) {
        motes(level, at, CRYSTAL, 8, 0.3, 0.08);
        // Six block particles are added to the crystal motes for the hit burst.
        level.method_14199(new class_2388(class_2398.field_11217, class_2246.field_28892.method_9564()),
                at.field_1352, at.field_1351, at.field_1350, 6, 0.2, 0.2, 0.2, 0.1);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Damage response
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        MelrovexConfig c = MelrovexConfig.get();
        // For example, with boreScatterDamageTaken at 0.5 a hit of 10 lands as 5. The scatter
        // trigger below then compares the scaled amount.
        if (state() == SCATTER) amount *= c.boreScatterDamageTaken;     // scaled damage while scattering
        boolean hurt = super.method_5643(source, amount);
        // Scatter starts only on a hit that lands, leaves the shard alive, comes from an entity,
        // reaches boreScatterTrigger, and happens outside SCATTER and CHARGE, so a charging auger
        // is never broken up.
        if (hurt && method_5805() && method_37908() instanceof class_3218 level
                && state() != SCATTER && state() != CHARGE && amount >= c.boreScatterTrigger
                && source.method_5529() != null) {
            // A heavy enough hit breaks it out of any auger and sends it scattering away.
            if (auger != null) auger.lose(this);
            setState(SCATTER);
            // The push is away from the attacking entity: 0.55 horizontally and 0.12 upward.
            class_243 away = flat(method_19538().method_1020(source.method_5529().method_19538()));
            method_18799(away.method_1021(0.55).method_1031(0, 0.12, 0));
            motes(level, method_19538().method_1031(0, 0.75, 0), TEAL, 14, 0.4, 0.08);
            method_5783(class_3417.field_26942, 1.0F, 1.5F);
        }
        return hurt;
    }

    @Override
    public void method_6005(double strength, double x, double z) {
        // Skipping knockback here keeps the scatter push and the charge line from being changed by
        // hits.
        if (state() == SCATTER || state() == CHARGE) return;            // no knockback while scattering or charging
        super.method_6005(strength, x, z);
    }

    @Override protected class_3414 method_5994() { return class_3417.field_15045; }
    @Override protected float method_6107() { return 0.35F; }
    @Override public float method_6017() { return 1.9F; }
    @Override protected class_3414 method_6011(class_1282 s) { return class_3417.field_26982; }
    @Override protected class_3414 method_6002() { return class_3417.field_26942; }

    @Override
    protected void method_6108() {
        field_6213++;
        // field_6213 counts ticks of the dying routine. On tick 1 the shard leaves its auger so
        // the others stop waiting on it, on tick 16 the burst and sound play, and from tick 20 the
        // entity is removed once.
        if (field_6213 == 1 && auger != null) auger.lose(this);          // leave the auger as soon as death starts
        if (field_6213 == 16 && method_37908() instanceof class_3218 level) {
            class_243 at = method_19538().method_1031(0, 0.6, 0);
            motes(level, at, CRYSTAL, 14, 0.35, 0.08);
            level.method_14199(new class_2388(class_2398.field_11217, class_2246.field_28892.method_9564()),
                    at.field_1352, at.field_1351, at.field_1350, 12, 0.3, 0.3, 0.3, 0.1);
            level.method_43128(null, method_23317(), method_23318(), method_23321(), class_3417.field_15081,
                    class_3419.field_15251, 0.7F, 1.4F);
        }
        if (field_6213 >= 20 && !method_37908().method_8608() && !method_31481()) {
            method_5650(class_1297.class_5529.field_26998);
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    //  NBT — home only
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void method_5652(class_2487 tag) {
        // Only home is written. State, cooldowns and auger membership are not stored, so a
        // reloaded shard starts IDLE with both cooldowns at zero.
        super.method_5652(tag);
        if (home != null) tag.method_10566("home", class_2512.method_10692(home));
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        // With no home tag, home is null and HomeGoal wanders around the shard's current block.
        home = class_2512.method_10691(tag, "home").orElse(null);
    }

    // ════════════════════════════════════════════════════════════════════════
    //  Animation
    // ════════════════════════════════════════════════════════════════════════

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 3 ticks. The method_29504 check comes first so the death clip
        // overrides any state, while DART and all three auger states share the looping spin.
        controllers.add(new AnimationController<>(this, "main", 3, state -> {
            if (method_29504()) return state.setAndContinue(A_DEATH);
            return state.setAndContinue(switch (state()) {
                case SPIN -> A_SPIN_UP;
                case DART, CALL, WIND, CHARGE -> A_SPIN;
                case STALL -> A_STALL;
                case SCATTER -> A_SCATTER;
                default -> A_IDLE;
            });
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override
    public class_238 method_5830() { return method_5829().method_1014(1.0); }

    // ════════════════════════════════════════════════════════════════════════
    //  Auger
    // ════════════════════════════════════════════════════════════════════════

    /**
     * The auger: three to five shards line up behind one another, wind up, and charge
     * together along a shared line. Shared between the member shards via a non-serialised
     * reference.
     */
    static final class Auger {
        /**
         * Timeline on the auger's own tick: 0 to 19 is CALL, WIND starts at 20, members switch to
         * CHARGE at 39, and the charge runs from 40 with ct going 0 to 16.
         */
        static final int CALL_TICKS = 20, WIND_TICKS = 20, CHARGE_TICKS = 16;

        /**
         * Kept in pack order, nearest to the target first, so index 0 starts as slot 0. Removals
         * keep that order.
         */
        final List<BoreShard> members = new ArrayList<>();
        final class_1309 target;
        /**
         * Both are fixed when the auger forms: dir is the flat line from the lead to where the
         * target stood, and anchor is the lead's position then. The charge never follows the
         * target afterward.
         */
        final class_243 dir, anchor;
        /**
         * tick counts this auger's steps. slots keeps the size at formation even after members
         * leave, and sets the spiral's length.
         */
        int tick, slots;
        /**
         * One hit window shared by every member for the whole charge.
         */
        boolean hit;

        Auger(class_1309 target, class_243 dir, class_243 anchor) {
            this.target = target;
            this.dir = dir;
            this.anchor = anchor;
        }

        /**
         * Tries to gather idle shards sharing the caller's target into an auger.
         *
         * @return 1 when the auger starts, -1 when enough shards are busy attacking that one
         *         could form soon (the caller holds position), 0 otherwise
         */
        static int tryStart(class_3218 level, BoreShard caller, class_1309 target) {
            // near requires reference-equal targets, free shards and finished auger cooldowns
            // inside the caller's box grown by boreAugerGather. The caller itself counts when it
            // qualifies. For example, 2 idle shards plus 1 in STALL return -1, while 2 idle and
            // none busy return 0 with the caller waiting 40 ticks.
            MelrovexConfig c = MelrovexConfig.get();
            long now = level.method_8510();

            List<BoreShard> near = level.method_8390(BoreShard.class,
                    caller.method_5829().method_1014(c.boreAugerGather),
                    s -> s.method_5805() && s.auger == null && s.method_5968() == target && now >= s.augerReady);
            List<BoreShard> pack = new ArrayList<>(near.stream().filter(s -> s.state() == IDLE).toList());
            if (pack.size() < 3) {
                long coming = near.stream().filter(s -> s.state() == SPIN || s.state() == DART || s.state() == STALL).count();
                if (pack.size() + coming >= 3L) return -1;
                caller.augerReady = now + 40;
                return 0;
            }
            // Sorts nearest-first by squared distance to the target and keeps at most the five
            // nearest.
            pack.sort(Comparator.comparingDouble(s -> s.method_5858(target)));
            while (pack.size() > 5) pack.remove(pack.size() - 1);

            BoreShard lead = pack.get(0);
            // The nearest shard leads. It must be within 1.5 blocks of the target's height and see
            // it, or the caller retries after 20 ticks.
            if (Math.abs(lead.method_23318() - target.method_23318()) > 1.5 || !lead.method_6057(target)) {
                caller.augerReady = now + 20;
                return 0;
            }
            // Shards more than 2.5 off the lead's height are dropped. If fewer than three remain,
            // the caller retries after 20 ticks.
            pack.removeIf(s -> Math.abs(s.method_23318() - lead.method_23318()) > 2.5);
            if (pack.size() < 3) { caller.augerReady = now + 20; return 0; }

            Auger created = new Auger(target,
                    flat(target.method_19538().method_1020(lead.method_19538())), lead.method_19538());
            created.slots = pack.size();
            // Each member gets its slot and the CALL state. Its auger cooldown starts at
            // formation, so it cannot join another auger until boreAugerCooldown has passed.
            for (int i = 0; i < pack.size(); i++) {
                BoreShard s = pack.get(i);
                s.auger = created;
                s.slot = i;
                s.setState(CALL);
                s.augerReady = now + c.boreAugerCooldown;
                created.members.add(s);
                motes(level, s.method_19538().method_1031(0, 0.85, 0), MOON, 6, 0.2, 0.02);
            }
            lead.method_5783(class_3417.field_14891, 1.0F, 1.6F);
            return 1;
        }

        BoreShard ticker() {
            // The first live member still pointing at this auger does the ticking. If the lead
            // dies or scatters, the next one takes over on the following tick.
            for (BoreShard s : members) if (s.method_5805() && s.auger == this) return s;
            return null;
        }

        /**
         * Only the shard's reference is cleared. The removeIf at the start of the next tick then
         * drops it from members.
         */
        void lose(BoreShard s) { s.auger = null; /* the tick's sanity check prunes + resolves */ }

        void tick(class_3218 level) {
            MelrovexConfig c = MelrovexConfig.get();
            // The removal runs before counting, so n, the run length and the damage all use the
            // live membership.
            members.removeIf(m -> !m.method_5805() || m.auger != this);
            int n = members.size();
            // Fewer than two members or a dead target: call it off.
            if (n < 2 || !target.method_5805()) { end(level, false); return; }
            int t = tick++;
            // Recomputed every tick, so losing a member shortens the charge: 2.0 blocks per member
            // × 4 members = 8 blocks.
            double run = c.boreAugerBlocksPerMember * n;

            if (t < CALL_TICKS + WIND_TICKS) {
                for (BoreShard s : members) {
                    // A slot-2 shard aims 2.3 blocks behind the anchor and closes 30% of the gap
                    // each tick. Slots are never renumbered, so a departed member leaves a gap in
                    // the line.
                    class_243 want = anchor.method_1020(dir.method_1021(1.15 * s.slot));
                    s.method_18799(want.method_1020(s.method_19538()).method_1021(0.3));
                    s.faceAlong(dir);
                    // At t = 20 every member switches to WIND.
                    if (t == CALL_TICKS) s.setState(WIND);
                }
                if (t < CALL_TICKS && t % 4 == 0) {
                    for (double d = 1.0; d <= run; d += 1.0) {
                        class_243 p = anchor.method_1031(0, 0.65, 0).method_1019(dir.method_1021(d));
                        level.method_14199(new LightMoteOptions(MOON), p.field_1352, p.field_1351, p.field_1350, 1, 0.02, 0.02, 0.02, 0.0);
                    }
                }
                if (t >= CALL_TICKS) {
                    // the wind-up: a spiral of motes running along the line of the pack
                    class_243 side = new class_243(-dir.field_1350, 0, dir.field_1352);
                    // For example, 5 slots give a length of 1.15 × 4 + 1.5 = 6.1, and 4 members
                    // give a radius of 0.45 + 0.16 = 0.61.
                    double len = 1.15 * (slots - 1) + 1.5;
                    double r = 0.45 + 0.04 * n;
                    for (int k = 0; k < 4; k++) {
                        // Four steps per tick cycle along the line every 24 steps (6 ticks) while
                        // the angle turns 0.6 radians per step, tracing the spiral.
                        double along = ((t * 4 + k) % 24) / 24.0 * len;
                        double angle = (t * 4 + k) * 0.6;
                        class_243 p = anchor.method_1031(0, 0.7, 0).method_1019(dir.method_1021(0.8 - along))
                                .method_1019(side.method_1021(Math.cos(angle) * r)).method_1031(0, Math.sin(angle) * r, 0);
                        level.method_14199(new LightMoteOptions(n >= 3 ? MOON : TEAL),
                                p.field_1352, p.field_1351, p.field_1350, 1, 0, 0, 0, 0);
                    }
                    // a cloud of motes at the front that grows with the member count
                    class_243 cone = anchor.method_1031(0, 0.7, 0).method_1019(dir.method_1021(1.2));
                    // Both the count and the spread grow with n: 4 members give 4 motes spread
                    // 0.32.
                    level.method_14199(new LightMoteOptions(CRYSTAL), cone.field_1352, cone.field_1351, cone.field_1350, n,
                            0.08 * n, 0.08 * n, 0.08 * n, 0.01);
                    // The wind-up sound plays twice, at t = 20 with pitch 1.2 and at t = 30 with
                    // pitch 1.6.
                    if (t == CALL_TICKS || t == CALL_TICKS + 10) {
                        members.get(0).method_5783(class_3417.field_14703, 1.0F,
                                1.2F + 0.4F * (t - CALL_TICKS) / 10.0F);
                    }
                }
                // CHARGE is set on the last wind tick, so the charge branch starts on the next
                // tick with ct = 0. From then on damage cannot scatter the members and knockback
                // is ignored.
                if (t == CALL_TICKS + WIND_TICKS - 1) {
                    for (BoreShard s : members) s.setState(CHARGE);
                    members.get(0).method_5783(class_3417.field_14717.comp_349(), 1.0F, 1.2F);
                }
                return;
            }

            // ── CHARGE ───────────────────────────────────────────────────────
            int ct = t - (CALL_TICKS + WIND_TICKS);
            // Covers run blocks over CHARGE_TICKS: 8 blocks gives 0.5 per tick.
            double speed = run / CHARGE_TICKS;
            boolean blocked = false;
            for (BoreShard s : members) {
                s.method_18799(dir.method_1021(speed));
                s.faceAlong(dir);
                class_243 at = s.method_19538().method_1031(0, 0.65, 0);
                level.method_14199(new LightMoteOptions(CRYSTAL), at.field_1352, at.field_1351, at.field_1350, 2, 0.15, 0.15, 0.15, 0.0);
                // One shared hit per charge: the first contact tick damages everything touched.
                if (!hit) {
                    // The first tick on which any member's reach finds something closes the window
                    // for every member. Damage is boreAugerDamagePerMember × n, for example 3 × 4
                    // = 12.
                    for (class_1309 e : s.struck(0.4)) {
                        if (e.method_5643(s.method_48923().method_48812(s), (float) (c.boreAugerDamagePerMember * n))) {
                            e.method_6005(1.0, -dir.field_1352, -dir.field_1350);
                            grit(level, e.method_19538().method_1031(0, 1.0, 0));
                            s.method_5783(class_3417.field_26979, 1.0F, 0.7F);
                        }
                        hit = true;
                    }
                }
                // only the front shard running into a wall ends the charge early, and not on
                // its first ticks
                if (s.slot == members.get(0).slot && s.field_5976 && ct > 1) blocked = true;
            }
            // The charge ends after ct reaches 16 or when the front shard hits a wall; either way
            // end(true) scatters everyone.
            if (ct >= CHARGE_TICKS || blocked) end(level, true);
        }

        /** @param spent whether the charge actually ran (scatter afterwards instead of going idle). */
        void end(class_3218 level, boolean spent) {
            // Only shards still pointing at this auger are touched. Dead ones are released but
            // given no state. When spent, each survivor scatters with a random horizontal push of
            // up to ±0.25 and 0.15 upward; otherwise it returns to IDLE.
            for (BoreShard s : members) {
                if (s.auger != this) continue;
                s.auger = null;
                if (!s.method_5805()) continue;
                s.setState(spent ? SCATTER : IDLE);
                if (spent) {
                    s.method_18799(new class_243((s.field_5974.method_43058() - 0.5) * 0.5, 0.15,
                            (s.field_5974.method_43058() - 0.5) * 0.5));
                    motes(level, s.method_19538().method_1031(0, 0.75, 0), TEAL, 8, 0.4, 0.06);
                }
            }
            // The sound comes from the first listed member even if it is dead. Clearing the list
            // afterward makes a second call do nothing.
            if (spent && !members.isEmpty())
                members.get(0).method_5783(class_3417.field_26942, 1.0F, 1.2F);
            members.clear();
        }
    }
}
