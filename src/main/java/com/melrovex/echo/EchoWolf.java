/*
 * Drives a hostile pack mob that stalks its target, coils and lunges along a locked aim, flinches
 * away from light and howls together with nearby wolves. The server-side tick reads the synced
 * STATE value and hands control to one handler per state. Each handler counts moveTick, which
 * setState resets, and the timed states move on after fixed tick counts: CROUCH goes to LEAP, and
 * the others go back to STALK. Each lunge records its planned segment, and echoStrike hits along
 * that segment again ECHO_TICKS later. play stamps ACTING_UNTIL so that the client's main
 * animation controller yields while a triggered move runs.
 */
package com.melrovex.echo;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1266;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1315;
import net.minecraft.class_1347;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;
import net.minecraft.class_5425;
import net.minecraft.class_5819;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EchoWolf extends class_1588 implements GeoEntity {

    // ------------------------------------------------------------ the battle kit

    /** Move name -> animation length in ticks. */
    public static final Map<String, Integer> MOVES = new LinkedHashMap<>();
    static {
        // The 16 here matches the moveTick >= 16 check in crouch that launches the leap. Change
        // both values together, or the animation and the behaviour drift apart.
        MOVES.put("crouch", 16); // coil: wind-up before the lunge
        // Matches the moveTick >= 8 check in leap, which ends the sweep and returns the wolf to
        // STALK.
        MOVES.put("leap", 8);    // spring
        // Matches the FLINCH case in the tick, which returns to STALK at moveTick 12.
        MOVES.put("flinch", 12); // the light hurt it
        // Matches howl's moveTick >= 40 exit back to STALK.
        MOVES.put("howl", 40);
    }

    // values of STATE
    public static final int STALK = 0, CROUCH = 1, LEAP = 2, FLINCH = 3, HOWL = 4;

    /** Ticks from the start of the leap until the echo strikes along its path. */
    public static final int ECHO_TICKS = 15;

    // synced: current battle move + when the body's acting ends — the controller uses it
    private static final class_2940<Integer> STATE =
            class_2945.method_12791(EchoWolf.class, class_2943.field_13327);
    /**
     * Holds an absolute game time, not a duration, so acting() can compare it against the current
     * time on either side.
     */
    private static final class_2940<Long> ACTING_UNTIL =
            class_2945.method_12791(EchoWolf.class, class_2943.field_39965);

    // recent body positions and yaw (client side, for rendering)
    public final ArrayDeque<double[]> trail = new ArrayDeque<>();

    /**
     * Counts ticks since the last setState. Because it is incremented before dispatch, a handler
     * first sees 1 after a change made in an earlier tick. A flinch set earlier in the same tick
     * is dispatched at 0.
     */
    private int moveTick;
    /**
     * All of these are absolute game times. They default to 0, so lunging and howling are
     * available at once, and no flee or orbit is pending.
     */
    private long lungeReady, howlReady, fleeUntil, circleAt;
    /**
     * aim is the horizontal offset from the leap start to the landing point, fixed at crouch tick
     * 10. circleTo stays null until the first orbit point is picked.
     */
    private class_243 aim = class_243.field_1353, leapFrom = class_243.field_1353,
            fleeFrom = class_243.field_1353, circleTo;
    /**
     * Holds the ids already damaged during the current leap. A target swept on several ticks is
     * therefore hit at most once per leap. It is cleared when the leap begins.
     */
    private final Set<Integer> leapHit = new HashSet<>();
    /**
     * Set to null at launch, so the first sweep measures from leapFrom instead of a stale point
     * from the previous leap.
     */
    private class_243 leapLast;                 // previous leap tick's position (sub-step hits)
    /** The last lunge's segment — the echo fires along it after a delay. */
    private class_243 echoFrom, echoTo;
    /**
     * A value of -1 means no echo is pending. It is reset right after the echo fires, so each
     * lunge strikes again only once.
     */
    private long echoAt = -1;
    /** Spawned naturally or with the chunk: only these fade once the biome blooms.
     *  Saved with the entity. */
    private boolean natural;
    /**
     * The pack size recorded when the howl began. The pack voice reads it at howl tick 8 to scale
     * the effects.
     */
    private int howlers;

    public EchoWolf(class_1299<? extends EchoWolf> type, class_1937 level) {
        super(type, level);
        field_6194 = 6;
    }

    /**
     * Reads the config when called. Health is the configured base times the global mob multiplier,
     * so 20 × 1.5 gives 30.
     */
    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return class_1588.method_26918()
                .method_26868(class_5134.field_23716, c.echoWolfHealth * c.melrovexMobHealthMultiplier)
                .method_26868(class_5134.field_23719, c.echoWolfSpeed)
                .method_26868(class_5134.field_23717, 28.0)
                .method_26868(class_5134.field_23724, 2.0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        // The defaults start the wolf stalking, and ACTING_UNTIL at 0 keeps acting() false until a
        // move plays.
        builder.method_56912(STATE, STALK);
        builder.method_56912(ACTING_UNTIL, 0L);
    }

    /**
     * Only goals are registered here. Combat movement comes from the state handlers driving
     * navigation directly.
     */
    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1347(this));
        field_6185.method_6277(1, new class_1399(this).method_6318());
        field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
    }

    @Override
    public class_1315 method_5943(class_5425 level, class_1266 difficulty,
                                    class_3730 reason, @Nullable class_1315 data) {
        // Only the two listed spawn reasons mark a wolf natural. Other spawn reasons leave it
        // false, which exempts that wolf from the bloom fade.
        natural = reason == class_3730.field_16459 || reason == class_3730.field_16472;
        return super.method_5943(level, difficulty, reason, data);
    }

    // ------------------------------------------------------------ state + animations

    public int state() { return field_6011.method_12789(STATE); }

    /**
     * Does not trigger an animation. Callers pair it with play when the new state has a move.
     */
    void setState(int next) {
        field_6011.method_12778(STATE, next);
        moveTick = 0;
    }

    /** Triggers a move animation and marks the body busy for its length. */
    void play(String move) {
        // An unknown move name is ignored, so neither the animation nor the busy time changes.
        Integer len = MOVES.get(move);
        if (len == null) return;
        triggerAnim("action", move);
        // The body stays busy until now plus the length. For example, a leap played at time 1000
        // keeps acting() true until 1008.
        field_6011.method_12778(ACTING_UNTIL, method_37908().method_8510() + len);
    }

    boolean acting() {
        // Reads the synced value, so the client-side animation controller gets the same answer as
        // the server.
        return method_37908().method_8510() < field_6011.method_12789(ACTING_UNTIL);
    }

    // ------------------------------------------------------------ ticking

    @Override
    public void method_5773() {
        super.method_5773();
        // The trail is recorded only on the client. It keeps at most 16 samples of x, y, z and
        // yaw, and the oldest sample is dropped first.
        if (method_37908().field_9236) {
            trail.addLast(new double[]{method_23317(), method_23318(), method_23321(), field_6283});
            while (trail.size() > 16) trail.pollFirst();
        }
    }

    @Override
    public void method_6007() {
        super.method_6007();
        // Everything below runs only on a server level and only while the wolf is alive.
        if (!(method_37908() instanceof class_3218 level) || !method_5805()) return;
        MelrovexConfig c = MelrovexConfig.get();
        long now = level.method_8510();
        moveTick++;

        // delayed echo of the last leap
        if (echoAt >= 0 && now >= echoAt) {
            echoStrike(level);
            echoAt = -1;
        }

        // Checked every 100 ticks of age. fade removes the wolf, and the return skips all further
        // logic for this tick.
        if (natural && field_6012 % 100 == 0 && PaleEchoes.bloomed(level, this)) {
            fade(level);
            return;
        }

        // light nearby: flinch and back away from it
        if (field_6012 % 5 == 0 && state() != LEAP && state() != FLINCH) {
            class_243 light = PaleEchoes.light(level, this);
            if (light != null) {
                fleeFrom = light;
                // After the 12-tick flinch, stalk keeps running from fleeFrom until this time
                // instead of hunting.
                fleeUntil = now + c.echoFleeTicks;
                setState(FLINCH);
                play("flinch");
                // flat returns a unit vector, so the push is 0.45 horizontally with a 0.25 hop
                // whatever the distance to the light.
                class_243 away = flat(method_19538().method_1020(light));
                method_18800(away.field_1352 * 0.45, 0.25, away.field_1350 * 0.45);
                level.method_43128(null, method_23317(), method_23318(), method_23321(),
                        class_3417.field_14807, class_3419.field_15251, 0.8f, 0.6f);
                PaleEchoes.motes(level, method_19538().method_1031(0, 0.6, 0),
                        PaleEchoes.PALE, 6, 0.3, 0.03);
            }
        }

        class_1309 t = method_5968();
        // A creative or spectator target is dropped here, so none of the handlers below ever acts
        // on one.
        if (t instanceof class_1657 p && (p.method_7337() || p.method_7325())) {
            t = null;
            method_5980(null); // creative and spectator players are ignored
        }

        switch (state()) {
            case CROUCH -> crouch(level, t);
            case LEAP -> leap(level);
            case FLINCH -> { if (moveTick >= 12) setState(STALK); }
            case HOWL -> howl(level);
            default -> stalk(level, t);
        }
    }

    private void stalk(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        long now = level.method_8510();

        // Paths toward a point 6 blocks further from the light. For a light at x=0 and the wolf at
        // x=2, the goal is x=8. It re-paths when navigation is idle or every 10 ticks.
        if (now < fleeUntil) { // it is fleeing the light, not stalking
            class_243 away = method_19538().method_1019(
                    flat(method_19538().method_1020(fleeFrom)).method_1021(6));
            if (method_5942().method_6357() || field_6012 % 10 == 0)
                method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.2);
            return;
        }
        if (t == null) {
            // With no target and idle navigation, there is a 1-in-60 chance each tick to wander to
            // a random point within ±5 blocks on x and z.
            if (method_5942().method_6357() && field_5974.method_43048(60) == 0) {
                class_243 to = method_19538().method_1031(
                        field_5974.method_43048(11) - 5.0, 0,
                        field_5974.method_43048(11) - 5.0);
                method_5942().method_6337(to.field_1352, to.field_1351, to.field_1350, 0.7);
            }
            return;
        }
        double d = method_5739(t);
        method_5988().method_6226(t, 30.0f, 30.0f); // keep looking at the target

        // The howl is tried before the lunge. If tryHowl fails, for example because the wolf is
        // alone, the lunge check still runs this tick.
        if (now >= howlReady && d <= 16 && tryHowl(level, t)) return;

        // A lunge needs the cooldown to have passed, a distance between 3 and the configured
        // reach, and line of sight.
        if (now >= lungeReady && d >= 3 && d <= c.echoLungeReach && method_6057(t)) {
            setState(CROUCH);
            play("crouch");
            method_5942().method_6340(); // freeze to coil
            level.method_43128(null, method_23317(), method_23318(), method_23321(),
                    class_3417.field_14575, class_3419.field_15251, 1.0f, 0.55f);
            return;
        }

        if (d > 6.5) {
            method_5942().method_6335(t, 1.0);
        } else {
            // circle the target at about 5.5 blocks instead of standing still
            if (circleTo == null || now >= circleAt || method_5707(circleTo) < 1.5) {
                double a = Math.atan2(method_23321() - t.method_23321(),
                        method_23317() - t.method_23317()) + (field_5974.method_43056() ? 0.7 : -0.7);
                circleTo = t.method_19538().method_1031(
                        Math.cos(a) * 5.5, 0, Math.sin(a) * 5.5);
                circleAt = now + 30;
            }
            method_5942().method_6337(circleTo.field_1352, circleTo.field_1351, circleTo.field_1350, 0.8);
        }
    }

    private void crouch(class_3218 level, class_1309 t) {
        MelrovexConfig c = MelrovexConfig.get();
        // Zeroes horizontal velocity but keeps vertical velocity, so gravity still acts during the
        // coil.
        method_18799(method_18798().method_18805(0, 1, 0)); // rooted into the coil
        // The wolf tracks the target only until tick 10, when the aim locks.
        if (moveTick < 10 && t != null) face(t.method_19538());

        // Without a target, the wolf aims 5 blocks ahead along its yaw. The reach is the
        // horizontal distance plus 1.5, clamped to [3, reach + 1.5]. A target 4 blocks away gives
        // 5.5, and one 1 block away gives 2.5, which is raised to 3.
        if (moveTick == 10) {
            // aim locks now — stepping aside after this earns a miss
            class_243 to = t != null ? t.method_19538()
                    : method_19538().method_1019(class_243.method_1030(0, method_36454()).method_1021(5));
            class_243 d = to.method_1020(method_19538());
            double dist = class_3532.method_15350(
                    new class_243(d.field_1352, 0, d.field_1350).method_1033() + 1.5,
                    3.0, c.echoLungeReach + 1.5); // it lands just past you
            aim = flat(d).method_1021(dist);
            class_243 from = method_19538();
            // Sends the planned path, from the current position to the landing point and raised
            // 0.1 above the ground, to the Fx effect layer.
            Fx.send(level, from, 9, method_5628(), new double[]{
                    from.field_1352, from.field_1351 + 0.1, from.field_1350,
                    from.field_1352 + aim.field_1352, from.field_1351 + 0.1,
                    from.field_1350 + aim.field_1350, 1, 1});
        }
        // At tick 16 the horizontal velocity is aim/6 per tick with a 0.32 upward kick. leap
        // reapplies this velocity so the aim is covered over about six ticks.
        if (moveTick >= 16) {
            setState(LEAP);
            play("leap");
            leapFrom = method_19538();
            leapLast = null;
            leapHit.clear();
            class_243 v = aim.method_1021(1.0 / 6); // the aim is covered over six ticks
            method_18800(v.field_1352, 0.32, v.field_1350);
            field_6037 = true;
            // The echo follows the planned path, not the path actually travelled. A leap stopped
            // by a wall still echoes out to the aimed landing point.
            echoFrom = leapFrom;                    // the echo fires where the real one began
            echoTo = leapFrom.method_1019(aim);     // ...to where it was aimed to land
            echoAt = level.method_8510() + ECHO_TICKS;
            level.method_43128(null, method_23317(), method_23318(), method_23321(),
                    class_3417.field_14575, class_3419.field_15251, 1.2f, 0.8f);
        }
    }

    private void leap(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        // The sweep segment runs from the previous tick's position, or from the leap start on the
        // first tick.
        class_243 was = leapLast == null ? leapFrom : leapLast;
        class_243 now = method_19538();
        leapLast = now;
        // On ticks 1 to 5 the horizontal velocity is reapplied against drag. On tick 6 it is cut
        // to 30%.
        if (moveTick < 6) {
            method_18800(aim.field_1352 / 6, method_18798().field_1351, aim.field_1350 / 6);
        } else if (moveTick == 6) {
            method_18799(method_18798().method_18805(0.3, 1, 0.3)); // brake for the landing
        }
        // Sweep the whole segment moved since last tick, so a fast leap skips no one.
        if (moveTick <= 8) {
            class_243 seg = now.method_1020(was);
            double len = seg.method_37267();
            for (class_1309 e : level.method_8390(class_1309.class,
                    new class_238(was, now).method_1009(1, 1, 1), this::foe)) {
                class_243 rel = e.method_19538().method_1020(was);
                double along = len < 1e-4 ? 0 : class_3532.method_15350(
                        (rel.field_1352 * seg.field_1352 + rel.field_1350 * seg.field_1350)
                                / (len * len), 0, 1);
                class_243 near = was.method_1019(seg.method_1021(along));
                // A 2-block segment along x with an entity at (1, 0.5) relative to the start
                // projects to the midpoint. The 0.5 sideways gap is within 0.9 plus half the
                // entity's width.
                if (new class_243(e.method_23317() - near.field_1352, 0,
                        e.method_23321() - near.field_1350).method_1033()
                        > 0.9 + e.method_17681() / 2) continue; // too far sideways
                // Hits only if the entity's feet are at most 1.4 above the path point and its top
                // is no more than 0.3 below it.
                if (e.method_23318() > near.field_1351 + 1.4
                        || e.method_23318() + e.method_17682() < near.field_1351 - 0.3) continue;
                // leapHit.add runs first, so an entity is tried only once per leap even when the
                // damage is refused. Knockback follows only damage that was applied.
                if (leapHit.add(e.method_5628()) && e.method_5643(
                        method_48923().method_48812(this), (float) c.echoLungeDamage)) {
                    class_243 f = flat(aim);
                    e.method_6005(0.4, -f.field_1352, -f.field_1350);
                }
            }
        }
        // The lunge cooldown counts from the landing, not from the launch.
        if (moveTick >= 8) {
            lungeReady = level.method_8510() + c.echoLungeCooldown;
            setState(STALK);
        }
    }

    /** After the delay, strikes again along the lunge's path. */
    private void echoStrike(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        class_243 line = echoTo.method_1020(echoFrom);
        double len = line.method_1033();
        // Segments shorter than 0.5 produce no echo, which also avoids dividing by a near-zero
        // length.
        if (len < 0.5) return;
        class_243 dir = line.method_1021(1.0 / len);
        for (class_1309 e : level.method_8390(class_1309.class,
                new class_238(echoFrom, echoTo).method_1009(1, 1.5, 1), this::foe)) {
            class_243 rel = e.method_19538().method_1020(echoFrom);
            // along is the distance down the line, and across is the offset from it. An entity
            // counts within 0.5 past either end, within 0.6 plus half its width across, and within
            // 1.5 vertically of the start.
            double along = rel.method_1026(dir);
            double across = rel.method_1020(dir.method_1021(along)).method_37267();
            if (along < -0.5 || along > len + 0.5 || across > 0.6 + e.method_17681() / 2
                    || Math.abs(rel.field_1351) > 1.5) continue;
            if (e.method_5643(method_48923().method_48812(this), (float) c.echoEchoDamage)) {
                e.method_6005(0.3, -dir.field_1352, -dir.field_1350);
            }
        }
        // Seven puffs of motes at the fractions 0/6 to 6/6 of the line.
        for (int i = 0; i <= 6; i++) // the ghost stream, down the path it came
            PaleEchoes.motes(level, echoFrom.method_1019(line.method_1021(i / 6.0))
                    .method_1031(0, 0.6, 0), PaleEchoes.PALE, 2, 0.15, 0.01);
        level.method_43128(null, echoTo.field_1352, echoTo.field_1351, echoTo.field_1350,
                class_3417.field_14575, class_3419.field_15251, 0.7f, 1.4f);
    }

    private boolean tryHowl(class_3218 level, class_1309 t) {
        // Gathers wolves within 12 blocks that are alive, stalking, off their howl cooldown and
        // holding a target.
        List<EchoWolf> pack = new ArrayList<>(level.method_8390(EchoWolf.class,
                method_5829().method_1014(12), w -> w.method_5805() && w.state() == STALK
                        && w.method_37908().method_8510() >= w.howlReady && w.method_5968() != null));
        // The caller has already checked this wolf, so it is always counted. The contains check
        // stops it being added twice.
        if (!pack.contains(this)) pack.add(this);
        // A lone wolf returns false, so stalk can go on to lunge.
        if (pack.size() < 2) return false; // needs at least two wolves
        MelrovexConfig c = MelrovexConfig.get();
        long next = level.method_8510() + c.echoHowlCooldown;
        for (EchoWolf w : pack) { // the whole pack howls together
            w.howlReady = next;
            // Delays each member's lunge to at least 50 ticks after the howl starts. With now at
            // 1000 and a cooldown of 600, howlReady becomes 1600 and lungeReady becomes at least
            // 1050.
            w.lungeReady = Math.max(w.lungeReady, next - c.echoHowlCooldown + 50);
            w.howlers = pack.size();
            w.method_5942().method_6340();
            w.setState(HOWL);
            w.play("howl");
        }
        return true;
    }

    /**
     * Every howling wolf roots itself and plays its own sound at tick 8. Only the pack voice
     * applies the effects, so players are hit once per howl.
     */
    private void howl(class_3218 level) {
        MelrovexConfig c = MelrovexConfig.get();
        method_18799(method_18798().method_18805(0, 1, 0));
        if (moveTick == 8) {
            level.method_43128(null, method_23317(), method_23318(), method_23321(),
                    class_3417.field_15117, class_3419.field_15251, 2.0f,
                    0.55f + field_5974.method_43057() * 0.1f);
            PaleEchoes.motes(level, method_19538().method_1031(0, 1, 0),
                    PaleEchoes.PALE, 8, 0.3, 0.04);
            if (isPackVoice(level)) {
                // stronger and longer the more wolves howl
                int n = Math.min(4, howlers);
                float strength = (float) Math.min(1.0, c.echoHowlWashPer * n);
                int dur = c.echoHowlTicks + (n - 2) * 10;
                // Only players within the configured radius are affected, and creative and
                // spectator players are skipped.
                for (class_3222 p : level.method_18766(
                        p -> p.method_5739(this) <= c.echoHowlRadius
                                && !p.method_7337() && !p.method_7325())) {
                    Fx.sendTo(p, 98, method_5628(), strength, dur);
                    // The status effect lasts dur ticks at amplifier n-2, so a pair of wolves
                    // applies level 0. The effect is credited to this wolf.
                    p.method_37222(new class_1293(
                            class_1294.field_5909, dur, n - 2, false, false, true), this);
                }
            }
        }
        if (moveTick >= 40) setState(STALK);
    }

    /** Only the howling wolf with the lowest entity id nearby applies the howl's effects. */
    private boolean isPackVoice(class_3218 level) {
        for (EchoWolf w : level.method_8390(EchoWolf.class, method_5829().method_1014(12),
                w -> w.state() == HOWL && w.method_5805())) {
            if (w.method_5628() < method_5628()) return false;
        }
        return true;
    }

    @Override
    protected void method_6108() { // lets the death animation play before removal
        if (field_6213 == 0) stopTriggeredAnim("action", null);
        field_6213++;
        if (method_37908() instanceof class_3218 level && (field_6213 >= 30 && !method_31481())) {
            PaleEchoes.motes(level, method_19538().method_1031(0, 0.5, 0),
                    PaleEchoes.PALE, 24, 0.4, 0.04);
            method_5650(class_1297.class_5529.field_26998);
        }
    }

    // ------------------------------------------------------------ helpers

    /** Vanishes in a puff of motes. */
    void fade(class_3218 level) {
        PaleEchoes.motes(level, method_19538().method_1031(0, 0.5, 0),
                PaleEchoes.PALE, 20, 0.4, 0.02);
        method_31472();
    }

    /** Any living player or the current target, except echoes and creative or spectator players. */
    boolean foe(class_1309 e) {
        return e != this && e.method_5805() && !(e instanceof EchoWolf) && !(e instanceof EchoGrazer)
                && !(e instanceof class_1657 p && (p.method_7337() || p.method_7325()))
                && (e instanceof class_1657 || e == method_5968());
    }

    /** Turns to face a point instantly. */
    void face(class_243 at) {
        // Targets closer than about 0.01 are ignored to avoid an undefined angle. Straight +Z
        // gives yaw 0, and +X gives -90.
        class_243 d = at.method_1020(method_19538());
        if (d.method_37268() < 1.0e-4) return;
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        method_36456(yaw);
        field_6241 = yaw;
        field_6283 = yaw;
    }

    /** Horizontal unit vector of d; straight +Z if d has no horizontal part. */
    static class_243 flat(class_243 d) {
        class_243 f = new class_243(d.field_1352, 0, d.field_1350);
        // The threshold is on squared length, so horizontal parts shorter than 0.01 fall back to
        // +Z.
        return f.method_1027() < 1.0e-4 ? new class_243(0, 0, 1) : f.method_1029();
    }

    public static boolean checkEchoSpawnRules(class_1299<? extends class_1588> type,
                                               class_5425 level, class_3730 reason,
                                               class_2338 pos, class_5819 random) {
        // Adds no rule of its own and uses the superclass spawn check unchanged.
        return class_1588.method_20680(type, level, reason, pos, random);
    }

    // ------------------------------------------------------------ sounds + save

    @Override
    protected class_3414 method_5994() {
        return class_3417.field_14575;
    }

    @Override
    public float method_6017() {
        // The pitch is random in [0.55, 0.65), the same range the howl uses.
        return 0.55f + field_5974.method_43057() * 0.1f;
    }

    @Override
    protected float method_6107() {
        return 0.6f;
    }

    @Override
    protected class_3414 method_6011(class_1282 source) {
        return class_3417.field_15218;
    }

    @Override
    protected class_3414 method_6002() {
        return class_3417.field_14659;
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // Persisting the flag keeps chunk-reloaded natural wolves subject to the bloom fade.
        tag.method_10556("natural", natural);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        natural = tag.method_10577("natural");
    }

    // ------------------------------------------------------------ animation

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation IDLE_A =
            RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation PROWL_A =
            RawAnimation.begin().thenLoop("prowl");
    private static final RawAnimation DEATH_A =
            RawAnimation.begin().thenPlayAndHold("death");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Death overrides everything. While a triggered move runs, this controller stops.
        // Otherwise it prowls when the velocity measure exceeds 0.0006, and idles when it does
        // not.
        controllers.add(new AnimationController<>(this, "main", 4, state -> {
            if (method_29504()) return state.setAndContinue(DEATH_A);
            if (acting()) return PlayState.STOP; // the move controller owns the body meanwhile
            // prowl while moving, idle otherwise
            return state.setAndContinue(method_18798().method_37268() > 0.0006
                    ? PROWL_A : IDLE_A);
        }));
        // This controller never plays anything on its own, only triggered moves. A trigger is
        // registered for each MOVES key, so play only works for names in that map.
        AnimationController<EchoWolf> action = new AnimationController<>(
                this, "action", 0, state -> PlayState.STOP);
        for (String move : MOVES.keySet()) action.triggerableAnim(move, RawAnimation.begin().thenPlay(move));
        controllers.add(action);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
