/*
 * Runs the Heavens invocation as a per-player state machine kept in STATES by UUID. The Clarion's
 * use calls use(), which starts an invocation with call() or, in FORM, fires finale(). Each server
 * tick advances phase by the age thresholds from the config, lands due dives through strike, keeps
 * the form damage bonus in step and syncs timings to clients. In FORM, swingLanded turns each
 * clean swing into one dive from a home halo slot. The state ends through over, which sets the
 * item cooldown, once form time runs out or the finale is sent and no dive is left pending.
 */
package com.melrovex.clarion;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.device.FoldTargeting;
import com.melrovex.fx.Fx;
import com.melrovex.music.Music;
import com.melrovex.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_6025;
import net.minecraft.server.MinecraftServer;

/**
 * Open the Heavens — an invocation in phases: CALL, DESCEND, FORM, FINALE.
 * In FORM each clean Clarion swing sends one home halo diving at the struck foe,
 * and using the Clarion again sends every home halo at once as the finale.
 * The cooldown begins when the invocation ends.
 */
public final class ClarionHeavens {

    /**
     * Per-invocation state: age counts ticks since the call, and away holds one return time per
     * halo slot, so a slot is free to send when away is at or before now.
     */
    private static final class State {
        int phase;          // CALL, DESCEND, FORM, FINALE
        int age;
        /** Game time each slot's halo is home again; at or before now = home. */
        final long[] away = new long[HALOS];
        /** The pending dives — (target, spot, lands, damage). */
        final List<Dive> dives = new ArrayList<>();
        /** The last foe a halo was sent at, for the finale. */
        int lastFoe = -1;
    }

    /**
     * target is an entity id, or -1 for a dive aimed at a spot; at is null for swing dives, which
     * follow their foe, and holds the aimed point for finale dives; lands is the game time at
     * which the dive resolves.
     */
    private record Dive(int target, class_243 at, long lands, float damage) {
    }

    private static final int CALL = 0;
    private static final int DESCEND = 1;
    private static final int FORM = 2;
    private static final int FINALE = 3;
    private static final int HALOS = 3;
    private static final class_2960 BONUS = Melrovex.id("clarion_heavens");
    /** Hit radius of a dive that lands on a spot instead of a foe. */
    private static final double BURST = 2.0;

    /**
     * A present entry means an invocation is running; use() treats an absent entry as the signal
     * to start one.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(ClarionHeavens::tick);

        // Drops the state and strips the bonus; over is not called on this path.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            STATES.remove(handler.method_32311().method_5667());
            bonus(handler.method_32311(), false);
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) ->
        {
            if (!world.field_9236 && player instanceof class_3222 sp && entity instanceof class_1309 t) {
                swingLanded(sp, t);
            }
            return class_1269.field_5811;
        });
    }

    /** Right-click, called by the Clarion item. True iff the press was consumed. */
    public static boolean use(class_3222 player) {
        // No state starts the call and consumes the press; in FORM the result is finale's, which
        // is false when no halo is home; in CALL, DESCEND or FINALE the press is not consumed.
        State s = STATES.get(player.method_5667());
        if (s == null) {
            call(player);
            return true;
        }
        if (s.phase == FORM) {
            return finale(player, s);
        }
        return false; // no effect in the other phases
    }

    public static boolean inForm(class_1657 player) {
        State s = STATES.get(player.method_5667());
        return s != null && s.phase == FORM;
    }

    // ---------------------------------------------------------- call

    private static void call(class_3222 player) {
        State s = new State();
        STATES.put(player.method_5667(), s);
        // Syncing right away gives clients the phase lengths at age 0 instead of waiting for the
        // first 20-tick sync.
        sync(player, s);

        class_3218 level = player.method_51469();
        class_243 at = player.method_19538();
        level.method_60511(null, at.field_1352, at.field_1351 + 1.6, at.field_1350,
                class_3417.field_39028.get(1), class_3419.field_15248, 3f, 1.3f);
        level.method_43128(null, at.field_1352, at.field_1351 + 1.6, at.field_1350,
                class_3417.field_19167, class_3419.field_15248, 1f, 1.6f);
        Music.play(level, at, Music.Kind.CALL, -1);
    }

    private static void sync(class_3222 player, State s) {
        MelrovexConfig c = MelrovexConfig.get();
        long now = player.method_51469().method_8510();
        // Layout is [age, call ticks, descend ticks, form ticks, then the ticks each slot stays
        // away]; for example, away 130 at now 100 sends 30, and a home slot sends 0.
        double[] d = new double[7];
        d[0] = s.age;
        d[1] = c.clarionCallTicks;
        d[2] = c.clarionDescendTicks;
        d[3] = c.clarionFormTicks;
        for (int i = 0; i < HALOS; i++) {
            d[4 + i] = Math.max(0, s.away[i] - now);
        }
        Fx.send(player.method_51469(), player.method_19538(), 86, player.method_5628(), d);
    }

    // ---------------------------------------------------------- tick

    private static void tick(MinecraftServer server) {
        if (STATES.isEmpty()) return;
        MelrovexConfig c = MelrovexConfig.get();
        // With call 40, descend 20 and form 200, FORM begins at age 60 and form time runs out at
        // age 260.
        int formAt = c.clarionCallTicks + c.clarionDescendTicks;
        int endAt = formAt + c.clarionFormTicks;

        Iterator<Map.Entry<UUID, State>> it = STATES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, State> e = it.next();
            State s = e.getValue();
            class_3222 player = server.method_3760().method_14602(e.getKey());

            // A caller who left or died ends the invocation.
            if (player == null || !player.method_5805()) {
                // A dead caller still gets over, with cooldown and rise effect; removal goes
                // through the iterator so the map can shrink during the loop.
                if (player != null) over(player, true);
                it.remove();
                continue;
            }
            class_3218 level = player.method_51469();
            long now = level.method_8510();
            s.age++;
            class_243 at = player.method_19538();

            // The two phase checks run in sequence, so with zero descend ticks the state passes
            // from CALL through DESCEND to FORM in one tick.
            if (s.phase == CALL && s.age >= c.clarionCallTicks) {
                s.phase = DESCEND;
                level.method_43128(null, at.field_1352, at.field_1351 + 4.0, at.field_1350,
                        class_3417.field_14703, class_3419.field_15248, 1.2f, 1.5f);
                level.method_43128(null, at.field_1352, at.field_1351 + 4.0, at.field_1350,
                        class_3417.field_43154, class_3419.field_15248, 1.5f, 1.2f);
            }
            if (s.phase == DESCEND && s.age >= formAt) {
                s.phase = FORM;
                for (int i = 0; i < HALOS; i++) {
                    level.method_43128(null, at.field_1352, at.field_1351 + 1.0, at.field_1350,
                            class_3417.field_26980, class_3419.field_15248, 1.2f, 1.2f + i * 0.25f);
                }
            }

            // Land every dive whose time has come.
            s.dives.removeIf(d -> {
                if (now < d.lands()) return false;
                strike(player, d);
                return true;
            });

            // Damage bonus only while in form with the Clarion in hand.
            bonus(player, s.phase == FORM && player.method_6047().method_31574(ModItems.CLARION));

            // Clients are resynced every 20 ticks of age, and not at all once the finale is sent.
            if (s.phase != FINALE && s.age % 20 == 0) {
                sync(player, s);
            }

            // End once form runs out or the finale is sent, and only after every dive has landed.
            if ((s.phase == FORM && s.age >= endAt || s.phase == FINALE) && s.dives.isEmpty()) {
                over(player, s.phase != FINALE);
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------- finale

    /** Sends every home halo at the aimed foe, the last foe, or the aimed spot. */
    private static boolean finale(class_3222 player, State s) {
        MelrovexConfig c = MelrovexConfig.get();
        class_3218 level = player.method_51469();
        long now = level.method_8510();

        // Only slots already back (away at or before now) can join the finale.
        List<Integer> home = new ArrayList<>();
        for (int i = 0; i < HALOS; i++) {
            if (s.away[i] <= now) home.add(i);
        }
        if (home.isEmpty()) return false; // no halo home to send

        // Target choice: an aimed living entity that passes mayStrike, else the last foe a halo
        // was sent at if it is alive and within finale range, else no entity, with the dive going
        // to the aimed hit point.
        class_239 aim = FoldTargeting.find(player, c.clarionFinaleRange, false);
        class_1309 target = (aim instanceof class_3966 eh && eh.method_17782() instanceof class_1309 l
                && mayStrike(player, l)) ? l : null;
        if (target == null && level.method_8469(s.lastFoe) instanceof class_1309 last
                && last.method_5805() && last.method_5739(player) <= c.clarionFinaleRange) {
            target = last;
        }
        // An entity target is aimed at the centre of its bounding box.
        class_243 at = target != null ? target.method_5829().method_1005() : aim.method_17784();

        // Layout is [target id or -1, x, y, z, dive ticks, then each sent slot index].
        double[] d = new double[5 + home.size()];
        d[0] = (double) (target != null ? target.method_5628() : -1);
        d[1] = at.field_1352; d[2] = at.field_1351; d[3] = at.field_1350;
        d[4] = c.clarionDiveTicks;
        // The home halos dive in turn, two ticks apart.
        for (int k = 0; k < home.size(); k++) {
            d[5 + k] = home.get(k);
            // Long.MAX_VALUE keeps sent slots from ever counting as home again, so the finale
            // cannot be fired twice.
            s.away[home.get(k)] = Long.MAX_VALUE;
            s.dives.add(new Dive(target != null ? target.method_5628() : -1, at,
                    now + c.clarionDiveTicks + k * 2L, (float) c.clarionFinaleDamage));
        }
        s.phase = FINALE;

        // Phase is now FINALE, so the tick handler will not add the bonus back either.
        bonus(player, false);
        Fx.send(level, player.method_19538(), 88, player.method_5628(), d);
        level.method_60511(null, player.method_23317(), player.method_23318() + 1.5, player.method_23321(),
                class_3417.field_39028.get(4), class_3419.field_15248, 2f, 1.5f);
        level.method_43128(null, player.method_23317(), player.method_23318() + 1.5, player.method_23321(),
                class_3417.field_17265, class_3419.field_15248, 1f, 1.2f);
        return true;
    }

    // ---------------------------------------------------------- strike

    private static void strike(class_3222 player, Dive d) {
        class_3218 level = player.method_51469();
        List<class_1309> struck = new ArrayList<>();
        class_1297 e = d.target() >= 0 ? level.method_8469(d.target()) : null;
        class_243 at = d.at();
        // A live foe within 48 blocks takes the hit and moves the sound to its centre; a spot dive
        // instead hits every living entity within BURST of the spot, other than the caller, that
        // passes mayStrike.
        if (e instanceof class_1309 t && t.method_5805() && t.method_5739(player) < 48.0) {
            struck.add(t);
            at = t.method_5829().method_1005();
        } else if (d.at() != null && d.target() < 0) {
            // No target: a burst at the spot.
            for (class_1309 t : level.method_8390(class_1309.class,
                    new class_238(at, at).method_1014(BURST), x -> x != player && x.method_5805())) {
                if (mayStrike(player, t)) struck.add(t);
            }
        }
        // A swing dive whose foe is gone has no spot, so it ends here with no hit or sound; a
        // finale dive whose foe is gone strikes no one but still plays at its spot.
        if (at == null) return;

        for (class_1309 t : struck) {
            // Zeroing this counter before each dive lets dives landing two ticks apart each deal
            // damage to the same foe.
            t.field_6008 = 0;
            // Only hits that method_5643 reports as applied count toward resonance and the
            // Awakening.
            if (t.method_5643(level.method_48963().method_48815(player, player), d.damage())) {
                count(player);
            }
        }
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_17265, class_3419.field_15248, 0.6f, 1.9f);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_26942, class_3419.field_15248, 0.8f, 1.4f);
    }

    // ---------------------------------------------------------- swing

    /** A clean swing in form sends one home halo diving at the struck foe. */
    private static void swingLanded(class_3222 player, class_1309 target) {
        State s = STATES.get(player.method_5667());
        if (s == null || s.phase != FORM) return;
        if (!player.method_6047().method_31574(ModItems.CLARION)) return;
        if (!mayStrike(player, target)) return;
        if (player.method_7261(0.5f) < 0.9f) return;
        long now = player.method_51469().method_8510();
        // The first home slot in index order is sent; if slot 0 is away and slot 1 is home, slot 1
        // goes, and with none home the swing does nothing.
        for (int i = 0; i < HALOS; i++) {
            if (s.away[i] > now) continue;  // skip halos still away
            MelrovexConfig c = MelrovexConfig.get();
            // A slot stays away for the dive plus its return; at now 100 with 10 dive ticks and 20
            // return ticks it is home again at 130.
            s.away[i] = now + c.clarionDiveTicks + c.clarionHaloReturnTicks;
            // A null spot makes strike follow the foe's position at landing time.
            s.dives.add(new Dive(target.method_5628(), null, now + c.clarionDiveTicks, (float) c.clarionHaloDamage));
            s.lastFoe = target.method_5628();
            class_243 at = target.method_5829().method_1005();
            // Layout is [slot, target id, x, y, z, dive ticks, return ticks].
            Fx.send(player.method_51469(), player.method_19538(), 87, player.method_5628(),
                    new double[]{i, target.method_5628(), at.field_1352, at.field_1351, at.field_1350,
                            c.clarionDiveTicks, c.clarionHaloReturnTicks});
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318() + 1.5,
                    player.method_23321(), class_3417.field_26980, class_3419.field_15248, 1f, 1.7f + i * 0.15f);
            break;  // one halo leaves per swing
        }
    }

    // ---------------------------------------------------------- close

    private static void over(class_3222 player, boolean riseAway) {
        bonus(player, false);
        // The cooldown starts only here, when the invocation ends, whether by timeout, finale or
        // death.
        player.method_7357().method_7906(ModItems.CLARION, MelrovexConfig.get().clarionHeavensCooldown);
        if (riseAway) {
            Fx.send(player.method_51469(), player.method_19538(), 89, player.method_5628(), new double[0]);
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318() + 1.0,
                    player.method_23321(), class_3417.field_43154, class_3419.field_15248, 0.8f, 1.6f);
        }
    }

    /** The attack damage bonus held while in form. */
    private static void bonus(class_1657 player, boolean on) {
        // Same add-if-absent and remove-if-present pattern as the fanfare, but under its own id,
        // so both bonuses can stand at once.
        class_1324 damage = player.method_5996(class_5134.field_23721);
        if (damage == null) return;
        boolean has = damage.method_6196(BONUS);
        if (on && !has) {
            damage.method_26835(new class_1322(BONUS,
                    MelrovexConfig.get().clarionFormBonus, class_1322.class_1323.field_6328));
        } else if (!on && has) {
            damage.method_6200(BONUS);
        }
    }

    /** Living foes only: not the caller, a teammate, the caller's pet, or a player the caller may not hurt. */
    private static boolean mayStrike(class_3222 player, class_1309 t) {
        if (t != player && t.method_5805() && !t.method_5722(player)) {
            if (t instanceof class_6025 pet && player.method_5667().equals(pet.method_6139())) {
                return false;
            }
            return !(t instanceof class_1657 other) || player.method_7256(other);
        }
        return false;
    }

    /** A halo hit adds resonance and counts toward the Awakening. */
    private static void count(class_3222 player) {
        // Counts only while the Clarion is in the main hand when the dive lands; resonance is
        // added first, and the message and sounds play only on the strike that awakens it.
        class_1799 held = player.method_6047();
        if (!held.method_31574(ModItems.CLARION)) return;
        ClarionItem.resonate(held, MelrovexConfig.get().clarionResonanceHalo);
        if (!ClarionItem.countHalo(held)) return;

        // The true flag shows the message on the action bar rather than in chat.
        player.method_7353(class_2561.method_43471("item.melrovex.clarion.awakens").method_27692(class_124.field_1065), true);
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318() + 1.0,
                player.method_23321(), class_3417.field_14709, class_3419.field_15248, 1f, 0.7f);
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318() + 1.0,
                player.method_23321(), class_3417.field_19167, class_3419.field_15248, 1.2f, 1.2f);
    }

    private ClarionHeavens() {
    }
}
