/*
 * Runs a timed strike ability and the temporary form that follows it, entirely on the server. lock
 * picks a target and marks it for the caster. songTick is then fed the song's tick age and lands a
 * bind, a pin, six piercing hits and a final snap at fixed beats. begin opens a form recorded in
 * FORMS by player UUID, and the server tick counts each form down, keeps the damage bonus and CODA
 * in step with it, retargets or pulses the dirge, and sends FORM state to clients every 20 ticks.
 * Connection events and the attack hook clear or fill form state around that loop.
 */
package com.melrovex.clarion;

import com.melrovex.Ultimates;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.ally.WayfinderSprite;
import com.melrovex.device.FoldTargeting;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModItems;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.tag.convention.v2.ConventionalEntityTypeTags;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;
import net.minecraft.class_5134;
import net.minecraft.class_6025;
import net.minecraft.server.MinecraftServer;

public final class ClarionRequiem {
    private ClarionRequiem() {}

    /**
     * Ticks per beat. beat adds START to b beats and rounds, so beat(1.5) = round(1 + 23.68) = 25
     * and beat(8.0) = round(127.32) = 127.
     */
    private static final double BEAT = 15.789473684210526;
    private static final double START = 1.0;
    // Converts a beat position of the song into a tick age.
    private static int beat(double b) { return (int) Math.round(START + b * BEAT); }

    /**
     * BIND lands at tick 1 and CINCH 21 ticks later, at 22.
     */
    public static final int BIND = beat(0.0);
    public static final int CINCH = BIND + 21;
    /**
     * Six ages, 25, 37, 50, 63, 75 and 88, spaced 0.8 beats apart.
     */
    public static final int[] GATHER = {
            beat(1.5), beat(2.3), beat(3.1), beat(3.9), beat(4.7), beat(5.5)};
    /**
     * Six hits a third of a beat apart, at ticks 96, 101, 106, 112, 117 and 122, so about five
     * ticks separate each.
     */
    public static final int[] PIERCE = {
            beat(6.0), beat(6.333333333333333), beat(6.666666666666667), beat(7.0), beat(7.333333333333333), beat(7.666666666666667)};
    /**
     * The snap at tick 127 closes the song. The pin and slow set at CINCH last SNAP - CINCH + 2 =
     * 107 ticks, which outlasts it by two ticks.
     */
    public static final int SNAP = beat(8.0);

    /**
     * Id of the attack-damage modifier that cadence adds and removes. A single fixed id lets the
     * presence check find it.
     */
    private static final class_2960 CADENCE = Melrovex.id("clarion_cadence");

    // Effect phases sent to clients.
    public static final int MARK = 0;
    public static final int BOUND = 1;
    public static final int PIERCED = 2;
    public static final int SNAPPED = 3;
    public static final int FORM = 4;
    public static final int SHOCK = 5;
    public static final int FORM_END = 6;
    public static final int UNMARK = 7;

    /**
     * Per-player state of an active form. left counts remaining ticks, and dirge and harmony hold
     * entity ids, with -1 meaning no dirge target. sinceShock counts ticks toward the next pulse,
     * and dirgeJumped records that the one retarget has been spent.
     */
    private static final class Form {
        int left;
        int dirge = -1;
        int harmony;
        int sinceShock;
        boolean dirgeJumped;
    }

    /**
     * Keyed by player UUID. Having an entry is what makes a player in form, and entries live only
     * in memory.
     */
    private static final Map<UUID, Form> FORMS = new ConcurrentHashMap<>();

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(ClarionRequiem::tick);
        // Leaving mid-form drops the entry and strips the damage bonus and CODA, because the tick
        // loop can no longer look the player up to do it.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            FORMS.remove(handler.method_32311().method_5667());
            cadence(handler.method_32311(), false);
            handler.method_32311().method_6016(ModEffects.CODA);
        });
        // CODA is cleared on join because no form entry survives a reconnect to match it.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                handler.method_32311().method_6016(ModEffects.CODA));
        // The first foe struck while in form without a dirge target becomes the dirge target.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Client-side calls pass straight through. Both paths return PASS, so the attack
            // itself is never cancelled.
            if (level.field_9236) return class_1269.field_5811;
            Form form = FORMS.get(player.method_5667());
            if (form != null && form.dirge < 0
                    && player instanceof class_3222 sp
                    && entity instanceof class_1309 target
                    && mayStrike(sp, target)) {
                // This only fills an empty slot. Once it is set, later hits leave the dirge alone
                // until the tick loop clears it.
                form.dirge = target.method_5628();
                sync(sp, form);
            }
            return class_1269.field_5811;
        });
    }

    public static boolean inForm(class_1657 player) {
        return FORMS.containsKey(player.method_5667());
    }

    /**
     * Returns the entity id of the aimed-at strikeable living entity, or failing that the nearest
     * strikeable hostile, or -1. Only the caster receives the MARK message.
     */
    static int lock(class_3222 player) {
        MelrovexConfig config = MelrovexConfig.get();
        class_239 aim = FoldTargeting.find(player, config.clarionRequiemRange, false);
        class_1309 target = aim instanceof class_3966 hit
                && hit.method_17782() instanceof class_1309 living
                && mayStrike(player, living) ? living : null;
        if (target == null) {
            // Fall back to the nearest hostile around the player.
            double best = Double.MAX_VALUE;
            // The box reaches 0.66 of the range on each side. Candidates are ranked by squared
            // distance, so the closest wins.
            for (class_1309 entity : player.method_51469().method_8390(class_1309.class,
                    player.method_5829().method_1014(config.clarionRequiemRange * 0.66),
                    candidate -> candidate instanceof class_1569 && mayStrike(player, candidate))) {
                double dist = entity.method_5858(player);
                if (dist < best) {
                    best = dist;
                    target = entity;
                }
            }
        }
        if (target == null) return -1;
        Fx.sendTo(player, 92, player.method_5628(), MARK, target.method_5628());
        return target.method_5628();
    }

    static void unmark(class_3222 player) {
        Fx.sendTo(player, 92, player.method_5628(), UNMARK);
    }

    /**
     * Acts only on ages equal to a beat constant, so it must be called with each age in turn, and
     * a skipped age loses that beat. A missing, dead or over-48-block target also drops that
     * tick's beat.
     */
    static void songTick(class_3222 player, int targetId, int age) {
        class_3218 level = player.method_51469();
        class_1297 entity = targetId >= 0 ? level.method_8469(targetId) : null;
        if (!(entity instanceof class_1309 target) || !target.method_5805()
                || target.method_5739(player) > 48.0F) return;

        MelrovexConfig c = MelrovexConfig.get();
        // Boss status comes from the conventional bosses tag.
        boolean boss = target.method_5864().method_20210(ConventionalEntityTypeTags.BOSSES);
        class_243 at = target.method_5829().method_1005();

        if (age == BIND) {
            Fx.send(level, at, 92, player.method_5628(), new double[]{BOUND, target.method_5628()});
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_43154,
                    class_3419.field_15248, 1.5F, 0.8F);
        }
        if (age == CINCH) {
            // Bosses get their own pin duration plus a slow until the snap.
            int hold = boss ? c.clarionRequiemBossHold : (SNAP - CINCH + 2);
            target.method_37222(new class_1293(ModEffects.PINNED, hold, 0, false, false), player);
            if (boss) {
                target.method_37222(new class_1293(class_1294.field_5909,
                        SNAP - CINCH + 2, 2, false, false), player);
            }
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_24063,
                    class_3419.field_15248, 1.2F, 1.6F);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26980,
                    class_3419.field_15248, 1.5F, 0.7F);
        }
        // Keep a pinned mob from targeting or walking until the snap.
        if (age >= CINCH && age < SNAP && target instanceof class_1308 mob
                && (!boss || target.method_6059(ModEffects.PINNED))) {
            mob.method_5980(null);
            mob.method_5942().method_6340();
        }
        for (int i = 0; i < PIERCE.length; i++) {
            if (age == PIERCE[i]) {
                // Clearing this counter before each hit lets hits about five ticks apart all deal
                // damage.
                target.field_6008 = 0;
                target.method_5643(level.method_48963().method_48815(player, player),
                        (float) c.clarionRequiemPierce);
                Fx.send(level, at, 92, player.method_5628(), new double[]{PIERCED, target.method_5628(), i});
                // Pitch climbs 0.12 per hit, from 1.0 on the first to 1.6 on the sixth.
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26980,
                        class_3419.field_15248, 1.6F, 1.0F + i * 0.12F);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26942,
                        class_3419.field_15248, 0.8F, 1.5F);
            }
        }
        if (age == SNAP) {
            target.field_6008 = 0;
            target.method_5643(level.method_48963().method_48815(player, player),
                    (float) c.clarionRequiemSnap);
            // PINNED is removed here rather than left to run out two ticks later.
            target.method_6016(ModEffects.PINNED);
            Fx.send(level, at, 92, player.method_5628(), new double[]{SNAPPED, target.method_5628()});
            unmark(player);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15081,
                    class_3419.field_15248, 1.4F, 0.8F);
            level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_17265,
                    class_3419.field_15248, 1.2F, 1.2F);
        }
    }

    /**
     * Starts a form lasting clarionRequiemFormTicks and replaces any earlier form for the same
     * player. The dirge slot takes targetId only if that entity is still alive and living,
     * otherwise -1.
     */
    static void begin(class_3222 player, int targetId) {
        MelrovexConfig c = MelrovexConfig.get();
        Form f = new Form();
        f.left = c.clarionRequiemFormTicks;
        class_1297 t = targetId >= 0 ? player.method_51469().method_8469(targetId) : null;
        f.dirge = t instanceof class_1309 living && living.method_5805() ? targetId : -1;
        // The nearest friend (or the player) receives the harmony buffs.
        class_1309 ally = ally(player);
        // Only the id is kept. The buffs are not renewed later, so harmony stays a fixed id sent
        // to clients.
        f.harmony = ally.method_5628();
        ally.method_37222(new class_1293(class_1294.field_5898,
                c.clarionRequiemFormTicks, 1, false, true), player);
        ally.method_37222(new class_1293(class_1294.field_5924,
                c.clarionHarmonyHealTicks, 0, false, true), player);

        FORMS.put(player.method_5667(), f);
        coda(player, f);
        sync(player, f);
        player.method_51469().method_43128(null, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                class_3417.field_43154, class_3419.field_15248, 1.2F, 1.4F);
    }

    /**
     * Gives CODA for the ticks left. The tick loop reapplies it only once it is gone, so its
     * duration is not refreshed while it is active.
     */
    private static void coda(class_3222 player, Form f) {
        player.method_6092(new class_1293(ModEffects.CODA, f.left, 0, false, false, true));
    }

    /**
     * Falls back to the player when no friend is near. A friend is another non-spectator player
     * this player may not harm, a tamed animal the player owns, or an owned WayfinderSprite, and
     * the closest by squared distance wins.
     */
    private static class_1309 ally(class_3222 player) {
        double best = Double.MAX_VALUE;
        class_1309 found = player;
        for (class_1309 entity : player.method_51469().method_8390(class_1309.class,
                player.method_5829().method_1014(MelrovexConfig.get().clarionHarmonyRange),
                candidate -> candidate != player && candidate.method_5805())) {
            // && binds tighter than ||, so the three alternatives are tested independently.
            boolean friend = entity instanceof class_1657 other
                    && (!other.method_7325() && !player.method_7256(other))
                    || entity instanceof class_6025 pet
                    && player.method_5667().equals(pet.method_6139())
                    || entity instanceof WayfinderSprite sprite && sprite.isOwnedBy(player);
            double dist = entity.method_5858(player);
            if (friend && dist < best) {
                best = dist;
                found = entity;
            }
        }
        return found;
    }

    private static void tick(MinecraftServer server) {
        // Skips the config read when no form is active.
        if (FORMS.isEmpty()) return;
        MelrovexConfig c = MelrovexConfig.get();
        var it = FORMS.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            Form f = entry.getValue();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // left is decremented here every tick, so an N-tick form ends on its Nth tick. The
            // short-circuit skips the decrement for missing or dead players, whose entry goes
            // anyway.
            if (player == null || !player.method_5805() || --f.left <= 0) {
                // Removing through the iterator drops entries while the map is being walked.
                it.remove();
                // An offline player cannot be cleaned up here, and the disconnect hook has already
                // handled that case.
                if (player != null) {
                    cadence(player, false);
                    player.method_6016(ModEffects.CODA);
                    Fx.send(player.method_51469(), player.method_19538(),
                            92, player.method_5628(), new double[]{FORM_END});
                }
                continue;
            }
            class_3218 level = player.method_51469();
            // The bonus holds only while CLARION is in the main hand, checked again each tick.
            cadence(player, player.method_6047().method_31574(ModItems.CLARION));
            if (!player.method_6059(ModEffects.CODA)) coda(player, f);

            class_1297 alive = f.dirge >= 0 ? level.method_8469(f.dirge) : null;
            // The target counts as lost when the entity is gone, not living, dead, or 48 or more
            // blocks away.
            if (f.dirge >= 0 && (!(alive instanceof class_1309 tracked) || !tracked.method_5805()
                    || tracked.method_5739(player) >= 48.0F)) {
                f.dirge = -1;
                // A lost dirge target may jump once to the nearest hostile.
                if (!f.dirgeJumped) {
                    f.dirgeJumped = true;
                    class_1309 next = nearestFoe(player,
                            alive != null ? alive.method_19538() : player.method_19538(),
                            c.clarionDirgeJump);
                    if (next != null) f.dirge = next.method_5628();
                }
                sync(player, f);
            } else if (alive instanceof class_1309 foe && ++f.sinceShock >= c.clarionDirgeEvery) {
                f.sinceShock = 0;
                class_243 at = foe.method_5829().method_1005();
                // Hits every strikeable living entity in a cube of half-width clarionDirgeRadius
                // around the target's center, the target included.
                for (class_1309 hit : level.method_8390(class_1309.class,
                        new class_238(at, at).method_1014(c.clarionDirgeRadius),
                        t -> t.method_5805() && mayStrike(player, t))) {
                    hit.field_6008 = 0;
                    hit.method_5643(level.method_48963().method_48815(player, player), (float) c.clarionDirgeDamage);
                }
                Fx.send(level, at, 92, player.method_5628(),
                        new double[]{SHOCK, at.field_1352, at.field_1351, at.field_1350, c.clarionDirgeRadius});
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_17265,
                        class_3419.field_15248, 0.9F, 0.7F);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_43154,
                        class_3419.field_15248, 1.0F, 0.6F);
            }
            // Resyncing whenever the ticks left are a multiple of 20 keeps client timers aligned.
            if (f.left % 20 == 0) sync(player, f);
        }
    }

    /**
     * Starting best at reach squared limits results to a sphere of radius reach around from, and
     * the box query only narrows the candidates. Returns null when nothing qualifies.
     */
    private static class_1309 nearestFoe(class_3222 player, class_243 from, double reach) {
        class_1309 best = null;
        double bestDistSq = reach * reach;
        for (class_1309 entity : player.method_51469().method_8390(class_1309.class,
                new class_238(from, from).method_1014(reach),
                candidate -> candidate instanceof class_1569 && mayStrike(player, candidate))) {
            double distSq = entity.method_5707(from);
            if (distSq < bestDistSq) {
                bestDistSq = distSq;
                best = entity;
            }
        }
        return best;
    }

    /**
     * Broadcasts FORM near the player with the ticks left, the dirge id (or -1) and the harmony
     * id.
     */
    private static void sync(class_3222 player, Form f) {
        Fx.send(player.method_51469(), player.method_19538(), 92, player.method_5628(),
                new double[]{FORM, f.left, f.dirge, f.harmony});
    }

    /**
     * Checks for the CADENCE modifier first, so the per-tick call never adds it twice or removes a
     * missing one. It returns quietly when the player lacks the attribute, and the bonus is read
     * from config only when added.
     */
    private static void cadence(class_1657 player, boolean on) {
        class_1324 damage = player.method_5996(class_5134.field_23721);
        if (damage == null) return;
        boolean has = damage.method_6196(CADENCE);
        if (on && !has) {
            damage.method_26835(new class_1322(CADENCE,
                    MelrovexConfig.get().clarionCadenceBonus, class_1322.class_1323.field_6328));
        } else if (!on && has) {
            damage.method_6200(CADENCE);
        }
    }

    // Excludes the player, allies, busy bosses, own pets and sprites, and players that may not be harmed.
    static boolean mayStrike(class_3222 player, class_1309 t) {
        // A teammate, a dead entity or the player itself is never a valid target.
        if (t == player || !t.method_5805() || t.method_5722(player)) return false;
        if (Ultimates.bossBusy(t)) return false;
        if (t instanceof class_6025 pet && player.method_5667().equals(pet.method_6139())) return false;
        if (t instanceof WayfinderSprite sprite && sprite.isOwnedBy(player)) return false;
        // Non-players pass here. Another player passes only when the player-harm check allows it.
        return !(t instanceof class_1657 other) || player.method_7256(other);
    }
}
