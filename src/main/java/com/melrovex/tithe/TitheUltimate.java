/*
 * Runs a timed, server-side finishing move for the Tithe item. start picks a foe, spends the held
 * item's spiral charge and records a Run keyed by the wielder's UUID. The end-of-tick handler then
 * moves every run forward by the game time since it began. Each tick it pins wielder and foe,
 * deals the planet, sun and burst hits when the age matches their timeline ticks, and at LENGTH
 * calls stop and then TitheOverdrive.begin. RUNS is the shared state read by active, by the
 * damage, attack and item-use gates and by the Ultimates hooks; stop removes a run for an online
 * player and lifts the movement hold.
 */
package com.melrovex.tithe;

import com.melrovex.Ultimates;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModItems;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.tag.convention.v2.ConventionalEntityTypeTags;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1531;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6025;
import net.minecraft.class_6880;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * The Tithe's ultimate: locks onto one foe, pins both the wielder and the foe
 * in place, strikes it once per planet, then with the sun, then with a final
 * burst that also hits nearby foes. The wielder cannot be hurt while it plays.
 */
public final class TitheUltimate {
    // Timeline, in ticks from the start of the run.
    public static final int FIST = 16;
    public static final int ORRERY = 34;
    public static final int CHARGE = 48;
    public static final int LEAP = 56;
    public static final int PLANETS = 66;     // first planet starts

    // Per planet: travel ticks, then hold ticks. Each hits 60% of the way through its travel.
    public static final int[] PLANET = {10, 9, 9, 8, 12, 10, 8, 7};
    /**
     * Must stay the same length as PLANET, since the loops index both arrays with one index
     * bounded by either length.
     */
    public static final int[] HOLD = {4, 4, 4, 4, 7, 5, 4, 4};

    public static final int SUN;
    public static final int SUN_HIT;
    public static final int NOVA;
    public static final int BURST;
    public static final int WHITE;
    public static final int LENGTH;

    static {
        // With these arrays the beats sum to 109, so SUN = 175, SUN_HIT = 199, NOVA = 207, BURST =
        // 211, WHITE = 245 and LENGTH = 257 ticks.
        int t = PLANETS;
        for (int i = 0; i < PLANET.length; i++) t += PLANET[i] + HOLD[i];
        SUN = t;
        SUN_HIT = SUN + 24;
        NOVA = SUN + 32;
        BURST = NOVA + 4;
        WHITE = BURST + 34;
        LENGTH = WHITE + 12;
    }

    /**
     * Adds the beats of every earlier planet onto PLANETS: planetStart(0) is 66 and planetStart(1)
     * is 66 + 14 = 80. Valid for i up to PLANET.length, where the result equals SUN.
     */
    public static int planetStart(int i) {
        int t = PLANETS;
        for (int k = 0; k < i; k++) t += PLANET[k] + HOLD[k];
        return t;
    }

    /** A planet's travel plus its hold: the ticks from its start to the next planet's start. */
    public static int beat(int i) {
        return PLANET[i] + HOLD[i];
    }

    /** The given elapsed ticks minus the time spent in planet holds so far. */
    public static float flight(float total) {
        // Each hold is counted from its planet's hit tick and clamped to 0..HOLD[i]. For total 75,
        // planet 0 (hit 72, hold 4) adds 3 and the rest add 0, giving 72, and the result stays 72
        // until planet 0 adds its full 4 at 76.
        float held = 0;
        for (int i = 0; i < HOLD.length; i++)
            held += Math.max(0, Math.min(total - planetHit(i), HOLD[i]));
        return total - held;
    }

    public static int planetHit(int i) {
        // Integer division rounds the 60% point down: planet 0 hits at 66 + 60/10 = 72, planet 1
        // at 80 + 54/10 = 85.
        return planetStart(i) + PLANET[i] * 6 / 10;
    }

    /**
     * Snapshot made when a run begins. The foe is kept as an entity id and looked up again each
     * tick, so a foe that has died or left reads as null.
     */
    private static final class Run {
        final int foe;
        final class_243 me;
        final class_243 them;
        final long start;
        final double damage;
        final class_5321<class_1937> dimension;

        Run(class_1309 foe, class_3222 p, double damage) {
            this.foe = foe.method_5628();
            me = p.method_19538();
            them = foe.method_19538();
            // tick subtracts this game time from the current one to get the run's age; me and them
            // are the points both sides are pinned back to.
            start = p.method_37908().method_8510();
            this.damage = damage;
            dimension = p.method_37908().method_27983();
        }
    }

    /**
     * A concurrent map, so tick can remove entries, directly or through stop, while it iterates
     * the entry set.
     */
    private static final Map<UUID, Run> RUNS = new ConcurrentHashMap<>();

    public static void init() {
        // Each hook is a global registration, so init must run once; a second call would register
        // every handler again.
        ServerTickEvents.END_SERVER_TICK.register(TitheUltimate::tick);
        // The wielder takes no damage during the run, except from unstoppable sources.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((e, source, amount) ->
            !(e instanceof class_3222 p) || !active(p) || Ultimates.unstoppable(source));
        // No attacking or item use while the run plays.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) ->
            player instanceof class_3222 p && active(p) ? class_1269.field_5814 : class_1269.field_5811);
        UseItemCallback.EVENT.register((player, level, hand) ->
            player instanceof class_3222 p && active(p)
                ? class_1271.method_22431(player.method_5998(hand))
                : class_1271.method_22430(player.method_5998(hand)));
        // A disconnect ends the run through stop, so the movement modifiers are removed and the
        // end notice goes out.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> stop(handler.method_32311()));
        Ultimates.register(new Ultimates.Player() {
            @Override
            public boolean in(class_3222 p) { return active(p); }

            @Override
            public boolean on(class_1297 e) {
                // True while the entity is the foe of any run in its dimension.
                for (Run r : RUNS.values())
                    if (r.foe == e.method_5628() && r.dimension == e.method_37908().method_27983()) return true;
                return false;
            }

            @Override
            public void cut(class_3222 p) {
                // A cut run gives back part of the spiral charge, never lowering what is there.
                class_1799 held = p.method_6047();
                if (held.method_31574(ModItems.TITHE)) {
                    // The max keeps any larger charge already on the item, so a cut run can raise
                    // the charge but never lower it.
                    int back = Ultimates.refund(MelrovexConfig.get().titheSpiralMax);
                    class_9279.method_57452(class_9334.field_49628, held,
                        t -> t.method_10569("TitheSpiral", Math.max(t.method_10550("TitheSpiral"), back)));
                }
                // Runs after the refund branch, so the run is cleared even when the wielder no
                // longer holds the Tithe.
                TitheUltimate.stop(p);
            }
        });
    }

    /**
     * A run counts as active exactly while RUNS holds an entry for the wielder's UUID.
     */
    public static boolean active(class_3222 p) {
        return RUNS.containsKey(p.method_5667());
    }

    static void start(class_3222 p) {
        // A second run, or one during TitheDive, is refused with no message.
        if (active(p) || TitheDive.active(p)) return;
        MelrovexConfig c = MelrovexConfig.get();
        class_1309 foe = target(p, c.titheUltRange);
        if (foe == null) {
            // The true flag shows the text on the action bar rather than in chat.
            p.method_7353(class_2561.method_43471("item.melrovex.tithe.no_foe"), true);
            return;
        }
        // A boss that Ultimates.bossBusy reports busy is refused before any charge is spent.
        if (Ultimates.bossBusy(foe)) { Ultimates.refuse(p, foe); return; }

        // Spend the spiral charge. Against bosses the total damage is capped to a share of their max health.
        class_1799 stack = p.method_6047();
        class_9279.method_57452(class_9334.field_49628, stack, t -> t.method_10569("TitheSpiral", 0));
        boolean boss = foe.method_5864().method_20210(ConventionalEntityTypeTags.BOSSES);
        // Example: titheUltDamage 100 against a boss with 300 max health and a share of 0.2 gives
        // min(100, 60) = 60.
        double damage = boss ? Math.min(c.titheUltDamage, foe.method_6063() * c.titheUltBossShare) : c.titheUltDamage;
        TitheSuit.end(p, false);
        // The Run captures both positions now, so the pin points are where each stood when the
        // move began.
        Run run = new Run(foe, p, damage);
        RUNS.put(p.method_5667(), run);
        Ultimates.started(p, "orrery");
        hold(p, true);

        class_3218 level = p.method_51469();
        level.method_43128(null, p.method_23317(), p.method_23318() + 1, p.method_23321(), class_3417.field_15081, class_3419.field_15248, 1.2f, 0.6f);
        level.method_43128(null, p.method_23317(), p.method_23318() + 1, p.method_23321(), class_3417.field_14703, class_3419.field_15248, 1.2f, 1.6f);
        // Age 0 notice; tick sends later ones every 40 ticks.
        tell(p, run, 0);
    }

    /**
     * First looks along the eye ray up to range for visible foes whose box, grown by 0.3, the ray
     * passes through, and keeps the one whose entry point is nearest the eye.
     */
    private static class_1309 target(class_3222 p, double range) {
        class_243 eye = p.method_33571();
        class_243 look = p.method_5828(1f);
        class_243 end = eye.method_1019(look.method_1021(range));
        // The search box is the wielder's box swept along the look ray and grown by 1, so it
        // covers the ray's whole length.
        class_238 along = p.method_5829().method_18804(look.method_1021(range)).method_1014(1);
        class_1309 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1309 e : p.method_37908().method_8390(class_1309.class, along, e2 -> foe(p, e2))) {
            Optional<class_243> hit = e.method_5829().method_1014(0.3).method_992(eye, end);
            if (hit.isEmpty() || !p.method_6057(e)) continue;
            double d = eye.method_1025(hit.get());   // nearest to your eye, not to centre mass
            if (d < bestD) { bestD = d; best = e; }
        }
        if (best != null) return best;
        // Nothing under the crosshair: take the nearest visible monster in range.
        for (class_1309 e : p.method_37908().method_8390(class_1309.class, p.method_5829().method_1014(range),
            e2 -> e2 instanceof class_1569 && foe(p, e2))) {
            // bestD is still Double.MAX_VALUE here, since it changes only together with best.
            // Distances are squared, hence the range * range bound, which trims the cube-shaped
            // search box to a sphere.
            double d = e.method_5858(p);
            if (d <= range * range && d < bestD && p.method_6057(e)) { bestD = d; best = e; }
        }
        return best;
    }

    private static boolean foe(class_3222 p, class_1309 e) {
        // Rejects the wielder, dead entities, armor stands, spectators and teammates. The next
        // check drops creative players and players the wielder may not hurt.
        if (e == p || !e.method_5805() || e instanceof class_1531 || e.method_7325() || e.method_5722(p)) return false;
        if (e instanceof class_1657 other
            && (other.method_7337() || !p.method_7256(other))) return false;
        // Never your own tamed creatures.
        if (e instanceof class_6025 own && p.method_5667().equals(own.method_6139())) return false;
        return true;
    }

    private static void tick(MinecraftServer server) {
        MelrovexConfig c = MelrovexConfig.get();
        for (Map.Entry<UUID, Run> e : RUNS.entrySet()) {
            class_3222 p = server.method_3760().method_14602(e.getKey());
            Run run = e.getValue();
            if (p == null || !p.method_5805() || p.method_37908().method_27983() != run.dimension) {
                // A player not found online cannot go through stop, so the entry is removed
                // directly; a dead player or one who changed dimension is stopped normally.
                if (p != null) stop(p); else RUNS.remove(e.getKey());
                continue;
            }
            class_3218 level = p.method_51469();
            // Every timeline check compares against this age, and each hit fires only on the one
            // tick whose age matches exactly.
            int age = (int) (level.method_8510() - run.start);
            class_1309 foe = level.method_8469(run.foe) instanceof class_1309 l && l.method_5805() ? l : null;

            // Pin the wielder where the run started.
            p.method_18799(class_243.field_1353);
            // Velocity is zeroed every tick, but the wielder is moved back only when more than 0.5
            // blocks away (0.25 squared), not teleported every tick.
            if (p.method_19538().method_1025(run.me) > 0.25) p.method_5859(run.me.field_1352, run.me.field_1351, run.me.field_1350);
            // Pin the foe too; bosses only for the first ultimateBossHold ticks.
            if (foe != null && (!Ultimates.boss(foe) || age < c.ultimateBossHold)) {
                foe.method_18799(class_243.field_1353);
                if (foe instanceof class_1308 m) m.method_5942().method_6340();
                // The foe's snap-back threshold is tighter than the wielder's: 0.1 blocks,
                // compared squared as 0.01.
                if (foe.method_19538().method_1025(run.them) > 0.01) foe.method_5859(run.them.field_1352, run.them.field_1351, run.them.field_1350);
            }

            // Sounds and effects centre on the foe's box centre, or one block above its starting
            // point once the foe is gone.
            class_243 at = foe != null ? foe.method_5829().method_1005() : run.them.method_1031(0, 1, 0);

            // The planets split the titheUltPlanets share of the damage evenly.
            for (int i = 0; i < PLANET.length; i++) {
                if (age == planetHit(i)) {
                    // Example: damage 80 with titheUltPlanets 0.5 gives 80 * 0.5 / 8 = 5 per
                    // planet; the first sound's pitch rises by 0.08 with each planet.
                    strike(p, foe, run.damage * c.titheUltPlanets / PLANET.length);
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_26979, class_3419.field_15248, 1.2f, 0.6f + i * 0.08f);
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15152.comp_349(), class_3419.field_15248, 0.4f, 1.6f - i * 0.05f);
                }
            }
            if (age == SUN_HIT) {
                strike(p, foe, run.damage * c.titheUltSun);
                level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15013, class_3419.field_15248, 1.5f, 0.5f);
            }
            if (age == BURST) {
                // The burst takes whatever share is left. With planets 0.5 and sun 0.3 that is 0.2
                // of the damage, and strike skips it if the shares leave nothing.
                strike(p, foe, run.damage * (1 - c.titheUltPlanets - c.titheUltSun));
                // The burst effects and splash damage still play when the foe is gone.
                burst(p, foe, at);
            }
            if (age >= LENGTH) {
                // stop runs first, so the entry and hold are cleared before TitheOverdrive.begin;
                // continue skips the periodic notice on this last tick.
                stop(p);
                TitheOverdrive.begin(p);
                continue;
            }
            // With LENGTH 257 the notices fall at ages 40, 80 and so on up to 240.
            if (age % 40 == 0 && age > 0) tell(p, run, age);
        }
    }

    /** Hurts the foe regardless of its hurt cooldown, and leaves no cooldown behind. */
    private static void strike(class_3222 p, class_1309 foe, double amount) {
        if (foe == null || amount <= 0) return;
        // Clearing the hurt timer first lets this hit land during another hit's cooldown; clearing
        // it again afterwards lets the next hit land at once.
        foe.field_6008 = 0;
        foe.method_5643(source(p), (float) amount);
        foe.field_6008 = 0;
    }

    private static class_1282 source(class_3222 p) {
        return ModDamageTypes.source(p.method_37908(), ModDamageTypes.SPIRAL, p);
    }

    private static void burst(class_3222 p, class_1309 foe, class_243 at) {
        MelrovexConfig c = MelrovexConfig.get();
        class_3218 level = p.method_51469();
        Fx.send(level, at, 13, at.field_1352, at.field_1351, at.field_1350, 1.6);
        // The second effect sits at the foe's feet, half its height below the centre, or one block
        // down when the foe is gone, sized to the burst radius plus one.
        Fx.send(level, at, 11, at.field_1352, at.field_1351 - (foe != null ? foe.method_17682() * 0.5 : 1) + 0.05, at.field_1350,
            c.titheUltBurstRadius + 1, 1.0);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15152.comp_349(), class_3419.field_15248, 1.4f, 0.7f);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_19344, class_3419.field_15248, 1.5f, 1.4f);

        // Splash damage and knockback for other non-player foes around the burst.
        for (class_1309 e : level.method_8390(class_1309.class,
            new class_238(at, at).method_1014(c.titheUltBurstRadius), e2 -> e2 != foe && !(e2 instanceof class_1657) && foe(p, e2))) {
            // The search box is a cube grown by the radius, so entities farther than radius + 1
            // from the centre are skipped.
            if (e.method_19538().method_1022(at) > c.titheUltBurstRadius + 1) continue;
            // Knockback follows only when the damage actually landed.
            if (!e.method_5643(source(p), (float) c.titheUltBurstDamage)) continue;
            class_243 away = e.method_19538().method_1020(at).method_1029();
            // The direction is negated because knockback pushes opposite to the vector it is
            // given, so struck foes are thrown away from the burst.
            e.method_6005(0.8, -away.field_1352, -away.field_1350);
        }
    }

    static void stop(class_3222 p) {
        // Returns early when no run exists, so a second call, say from both cut and disconnect,
        // does nothing.
        Run run = RUNS.remove(p.method_5667());
        if (run == null) return;
        hold(p, false);
        // The same notice as tell, with -1 in the age slot to mark the run's end.
        Fx.send(p.method_51469(), p.method_19538(), 105, p.method_5628(), new double[]{run.foe, -1});
    }

    private static void tell(class_3222 p, Run run, int age) {
        Fx.send(p.method_51469(), p.method_19538(), 105, p.method_5628(), new double[]{run.foe, age});
    }

    // Cancels the wielder's movement attributes while the run plays.
    private static void hold(class_3222 p, boolean on) {
        set(p, class_5134.field_23719, "tithe_ult_hold", on ? -1 : 0);
        set(p, class_5134.field_23728, "tithe_ult_hold_jump", on ? -1 : 0);
    }

    /**
     * Removes any modifier with this id first, so repeated calls never stack, then adds one only
     * for a nonzero amount; hold(p, false) therefore just clears it. Players without the attribute
     * are skipped.
     */
    private static void set(class_3222 p, class_6880<class_1320> attribute, String name, double amount) {
        class_1324 a = p.method_5996(attribute);
        if (a == null) return;
        a.method_6200(Melrovex.id(name));
        if (amount != 0) a.method_26835(new class_1322(Melrovex.id(name), amount, class_1322.class_1323.field_6331));
    }

    private TitheUltimate() {}
}
