package com.melrovex.prism;

import com.melrovex.Ultimates;
import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModEffects;
import com.melrovex.registry.ModItems;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1293;
import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1322;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_8710;
import net.minecraft.class_9139;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** The Prism Edge's ultimate: the caster is carried through nine slashes around the caught foes, then a
 * shatter and a scatter. */
public final class PrismCrescendo {

    // Beats of the run, in ticks from the cast.
    public static final int RIFT = 0;
    public static final int DRAIN = 20;
    public static final int PLUNGE = 32;
    public static final int PULL = 44;
    public static final int ALOFT = 56;
    public static final int EYES = 68;
    /** From here on the sounds play at the caster rather than at the rift. */
    public static final int STANCE = 76;
    public static final int SHEATHE = 202;
    public static final int CLICK = 210;
    public static final int LINE = 213;
    /** The closing burst on everyone near the marked foe. */
    public static final int SHATTER = 221;
    /** The caught are let go and knocked away. */
    public static final int BREAK = 239;
    public static final int LENGTH = 261;

    /** Tick each pass starts. */
    public static final int[] FLOW = { 96, 111, 124, 138, 149, 160, 170, 179, 187 };
    /** Length of each pass in ticks. */
    public static final int[] PASS = { 10, 9, 10, 8, 8, 7, 7, 6, 7 };
    /** Tick each pass's slash lands; see hit. */
    public static final int[] CUT = { 98, 113, 126, 140, 151, 162, 172, 181, 189 };

    public static final int RANGED = 2;
    public static final int FLIGHT = 3;

    public static final int RISE = 0;
    public static final int FALL = 1;
    public static final int ACROSS = 2;
    public static final int[] SWING = { 2, 0, 1, 0, 2, 0, 1, 0, 2 };

    public static final double[] DOLLY = { 3.5, 0.6 };

    /** The lowest the caster stands above the ground at the end of a pass. */
    public static final double HOVER = 0.45;
    /** Ticks after the cast between which the blade is drawn out. */
    public static final int BLADE_IN = 38;
    public static final int BLADE_OUT = 47;
    public static final float BLADE_GROWN = 1.6F;

    private static final Map<UUID, Run> RUNS = new ConcurrentHashMap<>();
    /** End tick of each player's Full Spectrum. */
    private static final Map<UUID, Long> SPECTRUM = new ConcurrentHashMap<>();

    /** Hit-stop sent with each slash. */
    public static final int HITSTOP = 2;
    /** Fraction of a pass at which the eased glide ends. */
    public static final double SLIDE_END = 0.72;

    public static int hit(int k) {
        // The ranged pass (index 2) lands 3 ticks late, at 129. Easing in progress still uses CUT,
        // not this tick.
        return CUT[k] + (k == RANGED ? 3 : 0);
    }

    /** The camera's two points, written once for server and client. */
    public static class_243[] shot(class_243 origin, class_243 through) {
        // This is horizontal and perpendicular to the direction, to one side of it.
        class_243 side = new class_243(-through.field_1350, 0, through.field_1352);
        return new class_243[] {
                origin.method_1019(side.method_1021(2.2)).method_1019(through.method_1021(-3.6)).method_1031(0, 0.8, 0),
                origin.method_1019(through.method_1021(8.5)).method_1019(side.method_1021(-1.3)).method_1031(0, 1.0, 0) };
    }

    /** Where the caster stands at the end of pass k, in the same frame the camera uses; the fourth value is
     * the lift wanted there. */
    public static double[] spot(int point, class_243 origin, class_243 through, class_243 foe) {
        class_243[] c = shot(origin, through);
        class_243 f = c[1].method_1020(c[0]);
        // The camera's forward direction is flattened to the horizontal, so marks keep to the
        // ground plane.
        f = new class_243(f.field_1352, 0, f.field_1350).method_1029();
        class_243 side = new class_243(-f.field_1350, 0, f.field_1352);
        var away = c[0];

        // @formatter:off
        var spot = switch (point) {
            case 0 -> foe.method_1019(side.method_1021(1.8));
            case 1 -> origin.method_1019(f.method_1021(1.4));
            case 2 -> away.method_1019(f.method_1021(3.6)).method_1019(side.method_1021(1.6));
            case 3 -> foe.method_1020(side.method_1021(1.8));
            case 4 -> foe.method_1019(side.method_1021(3.4));
            case 5 -> foe.method_1020(side.method_1021(0.8)).method_1019(f.method_1021(2.4));
            case 6 -> away.method_1019(f.method_1021(4.2)).method_1019(side.method_1021(2.0));
            case 7 -> foe.method_1020(side.method_1021(1.8)).method_1019(f.method_1021(2.2));
            default -> away.method_1019(f.method_1021(4.0)).method_1019(side.method_1021(1.7));
        };
        // @formatter:on

        double lift = switch (point) {
            case 1 -> 2.2;
            case 4 -> 0.4;
            case 5 -> 2.2;
            case 7 -> 0.5;
            default -> 0;
        };
        return new double[] { spot.field_1352, spot.field_1351, spot.field_1350, lift };
    }

    public static void init() {
        PayloadTypeRegistry.playC2S().register(Input.TYPE, Input.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(Input.TYPE, (payload, ctx) -> {
            if (payload.action() == Input.CRESCENDO) {
                start(ctx.player());
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(PrismCrescendo::tick);

        ServerLivingEntityEvents.ALLOW_DAMAGE.register((target, source, amount) -> {
            if (target instanceof class_3222 player && active(player)) {
                // While a run is on, the caster takes only the damage Ultimates.unstoppable lets
                // through.
                return Ultimates.unstoppable(source);
            }
            return true;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, target, hit) -> {
            if (player instanceof class_3222 self && active(self)) {
                // Attacks are refused while a run is on.
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
        UseItemCallback.EVENT.register((player, world, hand) -> {
            if (player instanceof class_3222 self && active(self)) {
                // Item use is refused while a run is on; otherwise it passes on to other handlers.
                return class_1271.method_22431(player.method_5998(hand));
            }
            return class_1271.method_22430(player.method_5998(hand));
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            stop(handler.method_32311(), false);
            // Full Spectrum is cleared on logout so it cannot outlive its timer.
            if (SPECTRUM.remove(handler.method_32311().method_5667()) != null) {
                handler.method_32311().method_6016(ModEffects.FULL_SPECTRUM);
            }
        });

        // A fresh login never keeps a leftover Full Spectrum.
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> handler.method_32311().method_6016(ModEffects.FULL_SPECTRUM));

        Ultimates.register(new Ultimates.Player() {
            @Override
            public boolean in(class_3222 player) {
                return active(player);
            }

            @Override
            public boolean on(class_1297 victim) {
                // Any run, not only one's own.
                for (Run r : RUNS.values()) {
                    // Entity ids are only unique within one world, so the dimension must match as
                    // well.
                    if (r.caught.containsKey(victim.method_5628()) && r.dimension == victim.method_37908()
                            .method_27983()) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void cut(class_3222 player) {
                // An interrupted run gives resonance back.
                class_1799 blade = player.method_6047();
                if (blade.method_31574(ModItems.PRISM_EDGE)) {
                    PrismEdgeItem.resonate(blade, Ultimates.refund(MelrovexConfig.get().prismResonanceMax));
                }
                stop(player, false);
            }
        });
    }

    public static boolean active(class_3222 p) {
        return RUNS.containsKey(p.method_5667());
    }

    public static boolean spectrum(class_3222 p) {
        return SPECTRUM.containsKey(p.method_5667());
    }

    public static void start(class_3222 caster) {
        class_1799 blade = caster.method_6047();
        if (!blade.method_31574(ModItems.PRISM_EDGE) || active(caster) || PrismSegments.casting(caster)
                || caster.method_7325()) {
            return;
        }
        MelrovexConfig cfg = MelrovexConfig.get();
        if (!PrismEdgeItem.awake(blade)) {
            caster.method_7353(class_2561.method_43471("item.melrovex.prism_edge.asleep").method_27692(class_124.field_1080),
                    true);
            return;
        }

        // Creative casters need no charge.
        if (!PrismEdgeItem.ready(blade) && !caster.method_31549().field_7477) {
            caster.method_7353(class_2561.method_43471("item.melrovex.prism_edge.not_ready").method_27692(class_124.field_1080),
                    true);
            return;
        }

        class_1309 target = PrismCrescendo.target(caster, cfg.titheUltRange);
        if (target == null) {
            caster.method_7353(class_2561.method_43471("item.melrovex.prism_edge.no_foe").method_27692(class_124.field_1080),
                    true);
            return;
        }
        if (Ultimates.bossBusy(target)) {
            Ultimates.refuse(caster, target);
            return;
        }

        if (!caster.method_31549().field_7477) {
            PrismEdgeItem.spendResonance(blade);
        }

        // The rift opens two blocks ahead of the caster, at chest height.
        class_243 forward = class_243.method_1030(0, caster.method_36454());
        Run run = new Run(caster, target, caster.method_19538().method_1019(forward.method_1021(2)).method_1031(0, 1.4, 0));

        // Catch everyone in the rift, chosen up front so the halt is the same set the slashes strike.
        var world = caster.method_51469();
        // The marked foe goes in first and keeps its spot. putIfAbsent below never overwrites it.
        run.caught.put(target.method_5628(), target.method_19538());
        // The search box is the radius wide and 6 blocks up and down. It is then cut to a circle
        // around the rift.
        var nearby = world.method_8390(class_1309.class, new class_238(run.rift, run.rift).method_1009(cfg.prismCrescendoRadius, 6,
                cfg.prismCrescendoRadius), e -> foe(caster, e));
        for (class_1309 e : nearby) {
            double dx = e.method_23317() - run.rift.field_1352;
            double dz = e.method_23321() - run.rift.field_1350;
            // Only the horizontal distance counts, so the catch is a cylinder. The marked foe is
            // kept even if it lies outside it.
            if (dx * dx + dz * dz <= cfg.prismCrescendoRadius * cfg.prismCrescendoRadius) {
                run.caught.putIfAbsent(e.method_5628(), e.method_19538());
            }
        }

        // A boss may only lose a share of its max health to the run; other foes are not metered.
        run.budget = Ultimates.boss(target)
                ? target.method_6063() * cfg.prismCrescendoBossShare : Double.MAX_VALUE;

        RUNS.put(caster.method_5667(), run);
        Ultimates.started(caster, "rift");
        hold(caster, true);
        // His own flight permission is saved before it is forced on, so stop can restore it.
        run.mayfly = caster.method_31549().field_7478;
        caster.method_31549().field_7478 = true;
        caster.method_7355();
        // The windows the blade's look reads against the world clock.
        long start = run.start;
        class_9279.method_57452(class_9334.field_49628, blade, t -> {
            t.method_10544("PrismCastFrom", start);
            t.method_10544("PrismOutFrom", start + BLADE_IN);
            t.method_10544("PrismOutTo", start + BLADE_OUT);
            t.method_10544("PrismSuperFrom", start + BLADE_OUT);
            // The super window ends with the Full Spectrum granted at LENGTH.
            t.method_10544("PrismSuperTo", start + LENGTH + cfg.prismSpectrumTicks);
        });

        world.method_43128(null, run.rift.field_1352, run.rift.field_1351, run.rift.field_1350,
                class_3417.field_14891, class_3419.field_15248, 1.2F, 0.7F);
        world.method_43128(null, run.rift.field_1352, run.rift.field_1351, run.rift.field_1350,
                class_3417.field_43154, class_3419.field_15248, 1.4F, 0.5F);
        tell(caster, run, 0);
    }

    /** The nearest foe along the caster's gaze, else the nearest hostile within range. */
    private static class_1309 target(class_3222 caster, double range) {
        var eye = caster.method_33571();
        var gaze = caster.method_5828(1);

        var end = eye.method_1019(gaze.method_1021(range));
        var along = caster.method_5829().method_18804(gaze.method_1021(range)).method_1014(1.0);

        // What he is actually looking at: the nearest point where the gaze enters a foe's box.
        class_1309 sight = null;
        double near = Double.MAX_VALUE;
        for (var e : caster.method_37908().method_8390(class_1309.class, along, foe -> foe(caster, foe))) {
            // Boxes are grown by 0.3 so a gaze that just grazes a foe still counts.
            var hit = e.method_5829().method_1014(0.3).method_992(eye, end);
            if (hit.isEmpty() || !caster.method_6057(e)) {
                continue;
            }
            double d = eye.method_1025(hit.get());
            if (d < near) {
                near = d;
                sight = e;
            }
        }
        if (sight != null) {
            return sight;
        }

        // Nothing in sight: fall back to the nearest visible hostile.
        for (var e : caster.method_37908().method_8390(class_1309.class, caster.method_5829().method_1014(range),
                ent -> ent instanceof class_1569 && foe(caster, ent))) {
            double d = e.method_5858(caster);
            // Here near is still Double.MAX_VALUE, since it is only set when a sight is found.
            if (d <= range * range && d < near && caster.method_6057(e)) {
                near = d;
                sight = e;
            }
        }
        return sight;
    }

    private static boolean foe(class_3222 caster, class_1309 e) {
        if (!PrismDispersion.foe(caster, e)) {
            return false;
        }
        // Creative players are never caught.
        return !(e instanceof class_1657 player && player.method_7337());
    }

    private static void tick(MinecraftServer server) {
        MelrovexConfig cfg = MelrovexConfig.get();

        for (var entry : RUNS.entrySet()) {
            class_3222 p = server.method_3760().method_14602(entry.getKey());
            Run run = entry.getValue();
            // Death, logging out or a dimension change ends the run as interrupted. An absent
            // player's entry is only dropped, since stop needs the player.
            if (p == null || !p.method_5805() || p.method_37908().method_27983() != run.dimension) {
                if (p != null) {
                    stop(p, false);
                } else {
                    RUNS.remove(entry.getKey());
                }
                continue;
            }

            var world = p.method_51469();
            int t = (int) (world.method_8510() - run.start);

            // He is held still for the whole run.
            p.method_18799(class_243.field_1353);
            p.method_38785();

            // Outside a pass he is kept on his current mark.
            boolean flight = false;
            for (int i = 0; i < FLOW.length; i++) {
                // A pass counts as flight for 3 ticks past its length, so the landing is not
                // snapped. Pass 0 covers ticks 96 to 108.
                if (t >= FLOW[i] && t < FLOW[i] + PASS[i] + 3) {
                    flight = true;
                }
            }
            // The distances are squared: 0.5 block of drift is allowed before the first pass and 1
            // block after it.
            if (!flight && p.method_19538().method_1025(run.me) > (t >= FLOW[0] ? 1 : 0.25)) {
                p.method_5859(run.me.field_1352, run.me.field_1351, run.me.field_1350);
            }

            // The caught are pinned where they stood at the cast until the break; a boss only for the
            // configured hold.
            List<class_1309> halted = new ArrayList<>();
            // The halted list keeps every living caught foe, even once pinning ends, so the
            // slashes and the scatter still reach them.
            for (var pin : run.caught.entrySet()) {
                var e = world.method_8469(pin.getKey());
                if (!(e instanceof class_1309 living) || !e.method_5805()) {
                    continue;
                }
                halted.add(living);
                if (t >= BREAK || Ultimates.boss(living) && t >= cfg.ultimateBossHold) {
                    continue;
                }
                living.method_18799(class_243.field_1353);
                if (living instanceof class_1308 mob) {
                    mob.method_5942().method_6340(); // stop pathing too, not just motion
                }
                var spot = pin.getValue();
                // Squared, so a drift above 0.1 block is put back.
                if (living.method_19538().method_1025(spot) > 0.01) {
                    living.method_5859(spot.field_1352, spot.field_1351, spot.field_1350);
                }
            }

            sounds(world, run, t);

            for (int k = 0; k < CUT.length; k++) {
                // Beats fire only on their exact tick, so each one runs once per run. A pass is
                // laid out at FLOW, two ticks before its slash.
                if (t == FLOW[k]) {
                    passTo(p, run, k);
                }
                if (t == hit(k)) {
                    slash(p, run, halted, k, cfg.prismCrescendoSlash, cfg.prismCrescendoSlashSplash);
                }
            }

            if (t == SHATTER) {
                slash(p, run, halted, -1, cfg.prismCrescendoBurst, cfg.prismCrescendoBurstSplash);
            }

            if (t == BREAK) {
                // The scatter: every foe knocked away from the caster.
                for (var e : halted) {
                    // takeKnockback pushes against the given direction, so the negated vector
                    // pushes away from him. A foe standing on his mark gets a zero vector.
                    class_243 away = e.method_19538().method_1020(run.me).method_1029();
                    e.method_6005(0.7, -away.field_1352, -away.field_1350);
                }
            }

            // The run is stopped before Full Spectrum is granted. A run that ends by any other
            // path never grants it.
            if (t >= LENGTH) {
                stop(p, true);
                spectrum(p, cfg.prismSpectrumTicks);
            } else if (t % 40 == 0 && t > 0) {
                tell(p, run, t);
            }
        }

        var time = server.method_30002().method_8510();
        var lapsed = SPECTRUM.entrySet().iterator();
        while (lapsed.hasNext()) {
            var entry = lapsed.next();
            class_3222 p = server.method_3760().method_14602(entry.getKey());
            if (p == null) {
                lapsed.remove();
                continue;
            }
            // The end tick is stored and compared against the player's own world time.
            long left = entry.getValue() - p.method_37908().method_8510();
            if (left <= 0 || !p.method_5805()) {
                p.method_6016(ModEffects.FULL_SPECTRUM);
                lapsed.remove();
            } else if (!p.method_6059(ModEffects.FULL_SPECTRUM)) {
                // Re-laid on the remainder if something took it off.
                p.method_6092(new class_1293(ModEffects.FULL_SPECTRUM, (int) left, 0,
                        false, false, true));
            }
        }
    }

    private static void passTo(class_3222 p, Run run, int k) {
        var world = p.method_51469();
        var rigged = world.method_8469(run.foe);
        // The foe's live position is used, else where it stood at the cast, else his own mark.
        class_243 foe = rigged != null && rigged.method_5805() ? rigged.method_19538()
                : run.caught.getOrDefault(run.foe, run.me);
        class_243 from = run.me;

        // Marks are fitted to the foe's foot height, not his own.
        class_243 to = fit(p, spot(k, run.origin, run.through, foe), foe.field_1351, from);
        class_243 cradle = rigged != null ? rigged.method_5829().method_1005() : foe.method_1031(0, 1, 0);
        // The last pass has no next mark, so it faces along its own direction.
        class_243 ahead = k < 8 ? fit(p, spot(k + 1, run.origin, run.through, foe), foe.field_1351, to).method_1020(to)
                : to.method_1020(from);

        // Face toward the next mark; with none, toward the foe.
        if (ahead.method_37268() < 0.0001) {
            ahead = cradle.method_1020(to);
        }
        // atan2(-x, z) gives Minecraft yaw, where 0 faces +Z and 90 faces -X.
        run.face = (float) Math.toDegrees(Math.atan2(-ahead.field_1352, ahead.field_1350));

        run.passFrom[k] = from;
        run.passVia[k] = via(k, cradle, from, to);
        run.passTo[k] = to;
        run.me = to;
        // A second value of -2 marks a pass message. A stop sends -1, and state sends the tick,
        // which is 0 or more.
        Fx.send(world, to, 117, p.method_5628(), new double[] { run.foe, -2, k, from.field_1352, from.field_1351,
                from.field_1350, to.field_1352, to.field_1351, to.field_1350, foe.field_1352, foe.field_1351,
                foe.field_1350, cradle.field_1352, cradle.field_1351, cradle.field_1350, run.face });
    }

    /** Pulls a spot back toward the anchor until there is ground to stand on there; the anchor itself if
     * there is none. */
    private static class_243 fit(class_3222 p, double[] sp, double footY, class_243 anchor) {
        class_243 pos = new class_243(sp[0], sp[1], sp[2]);
        // The spot is tried as is, then moved 30% and 60% of the way toward the anchor.
        for (double pull : new double[] { 0, 0.3, 0.6 }) {
            class_243 spot = pos.method_35590(anchor, pull);
            class_243 feet = standing(p, spot, footY);
            if (feet == null) {
                continue;
            }
            // The highest lift the world has room for, down to HOVER.
            for (double lift = Math.max(HOVER, sp[3]); lift >= HOVER - 1e-6; lift -= 0.5) {
                class_243 up = feet.method_1031(0, lift, 0);
                if (p.method_51469().method_8587(p, p.method_18377(p.method_18376()).method_30757(up))) {
                    return up;
                }
            }
            // When no tried lift has room, he is put at HOVER above the floor. A lift of 2.2 tries
            // 2.2, 1.7, 1.2 and 0.7.
            return feet.method_1031(0, HOVER, 0);
        }
        return anchor;
    }

    /** His parametric place in that pass at an absolute tick, held briefly after the slash. */
    public static double moving(int k, double now) {
        // Time stops for up to HITSTOP ticks once the slash lands. For pass 0 (FLOW 96, hit 98,
        // PASS 10) ticks 98, 99 and 100 all give (2 - 0)/10, (3 - 1)/10 and (4 - 2)/10 = 0.2, and
        // motion resumes at tick 101.
        return (now - FLOW[k] - Math.max(0, Math.min(HITSTOP, now - hit(k)))) / PASS[k];
    }

    /** Where his forward motion stands still: the slide end plus the post-slash hold. */
    public static double stopAt(int k) {
        // For pass 0 this is 96 + 0.72 * 10 + 2 = 105.2, a fractional tick.
        return FLOW[k] + SLIDE_END * PASS[k] + HITSTOP;
    }

    /** Eased progress along a pass: a small wind-up back, then a glide that reaches half way when the slash
     * lands and ends at SLIDE_END. */
    public static double progress(int k, double x) {
        int span = PASS[k];
        x = Math.max(0, Math.min(1, x));

        // The wind-up takes 1/PASS of the pass, but never more than half of it.
        double wind = 1.0 / Math.max(2, span);
        if (x < wind) {
            // This dips to -0.04 at half the wind-up and is back at 0 when it ends, so the curve
            // is briefly read just behind its start point.
            return -0.04 * Math.sin(Math.PI * x / wind);
        }
        double sweep = Math.min(1, (x - wind) / (SLIDE_END - wind));

        // The exponent is solved so the glide is half done at the slash's tick.
        double landing = ((double) (CUT[k] - FLOW[k]) / span - wind) / (SLIDE_END - wind);
        // The clamp keeps aim away from 0 and 1, where the logarithm below would divide by zero or
        // give no curve at all.
        double aim = Math.max(0.02, Math.min(0.9, landing));
        // Worked for pass 0: wind = 0.1 and landing = (2/10 - 0.1) / 0.62 ≈ 0.161, so power = ln
        // 0.5 / ln 0.839 ≈ 3.95, and a sweep of 0.161 gives 1 - 0.839^3.95 ≈ 0.5.
        double power = Math.log(0.5) / Math.log(1 - aim);
        return 1 - Math.pow(1 - sweep, power);
    }

    /** Quadratic Bezier from a to b that passes through arc at the middle. */
    public static class_243 curve(class_243 a, class_243 b, class_243 arc, double x) {
        // The control point is 2 * arc - (a + b) / 2, chosen so the curve at x = 0.5 is 0.25a +
        // 0.5ctl + 0.25b = arc exactly.
        class_243 ctl = arc.method_1021(2).method_1020(a.method_1019(b).method_1021(0.5));
        // This is not clamped, so the slightly negative x from the wind-up extrapolates a little
        // before a.
        return a.method_1021((1 - x) * (1 - x)).method_1019(ctl.method_1021(2 * (1 - x) * x))
                .method_1019(b.method_1021(x * x));
    }

    public static class_243 pass(int k, class_243 a, class_243 b, class_243 arc, double now) {
        return curve(a, b, arc, progress(k, now));
    }

    /** The curve's horizontal tangent at that point of the pass. */
    public static class_243 heading(int k, class_243 a, class_243 b, class_243 arc, double now) {
        // Unlike pass, the tangent is taken only for x clamped to 0..1, so the wind-up faces the
        // start of the curve.
        double x = Math.max(0, Math.min(1, progress(k, now)));
        class_243 ctl = arc.method_1021(2).method_1020(a.method_1019(b).method_1021(0.5));
        // This is the derivative 2(1-x)(ctl-a) + 2x(b-ctl). The vertical part is dropped and the
        // result is not normalised.
        class_243 d = ctl.method_1020(a).method_1021(2 * (1 - x)).method_1019(b.method_1020(ctl).method_1021(2 * x));
        return new class_243(d.field_1352, 0, d.field_1350);
    }

    /** The pass's middle point: over the foe, or raised above the straight line for the ranged pass. */
    public static class_243 via(int k, class_243 foe, class_243 a, class_243 b) {
        class_243 mid = a.method_1019(b).method_1021(0.5);
        if (k == RANGED) {
            return mid.method_1031(0, 0.6, 0);
        }
        // The arc never sinks below the straight line's midpoint height, and it sits one block
        // under the given foe point.
        return new class_243(foe.field_1352, Math.max(foe.field_1351 - 1, mid.field_1351), foe.field_1350);
    }

    /** The first floor within three blocks of footY where he fits inside the world border; null if none. */
    private static class_243 standing(class_3222 p, class_243 spot, double footY) {
        var world = p.method_51469();
        int near = class_3532.method_15357(footY);
        // Floors are tried nearest to footY first, up to three blocks up or down.
        for (int dy : new int[] { 0, 1, -1, 2, -2, 3, -3 }) {
            // This is the block under the feet: the floor is the block one below the tested foot
            // level.
            var pos = class_2338.method_49637(spot.field_1352, near + dy - 1, spot.field_1350);
            var shape = world.method_8320(pos).method_26220(world, pos);
            if (shape.method_1110()) {
                continue;
            }
            // Feet rest on the top of the block's collision shape, so slabs and similar blocks
            // give part heights.
            var feet = new class_243(spot.field_1352, pos.method_10264()
                    + shape.method_1105(class_2350.class_2351.field_11052), spot.field_1350);
            if (world.method_8621().method_35317(feet.field_1352, feet.field_1350)
                    && world.method_8587(p, p.method_18377(p.method_18376()).method_30757(feet))) {
                return feet;
            }
        }
        return null;
    }

    /** One slash (k) or the shatter (k < 0): damage to the caught it reaches, then the effects. */
    private static void slash(class_3222 caster, Run run, List<class_1309> halted, int k, double shard, double spread) {
        var world = caster.method_51469();
        var source = ModDamageTypes.source(world, ModDamageTypes.BEAM, caster);
        MelrovexConfig cfg = MelrovexConfig.get();
        var foe = world.method_8469(run.foe);

        List<double[]> blades = new ArrayList<>();
        for (var e : halted) {
            boolean burstFoe = e.method_5628() == run.foe;
            var centre = e.method_5829().method_1005();

            // Others are struck only near the slash's sweep, or near the marked foe for the shatter.
            if (!burstFoe && k >= 0) {
                // Others need a laid-out pass and a present marked foe. Without them they are
                // never struck by a slash.
                if (run.passFrom[k] == null || foe == null
                        || crossed(centre, run, k, foe.method_5829().method_1005()) > cfg.prismCrescendoArc) {
                    continue;
                }
            } else if (!burstFoe && foe != null
                    && centre.method_1022(foe.method_5829().method_1005()) > cfg.prismCrescendoShatterRadius) {
                continue;
            }

            // Only the marked foe's blows draw on the budget.
            double blow = burstFoe ? Math.min(shard, run.budget) : spread;
            // A boss whose budget is spent takes no further blows from the run.
            if (blow <= 0) {
                continue;
            }
            // Hurt time is cleared so every slash lands.
            e.field_6008 = 0;
            // The budget only shrinks when the damage actually took.
            if (e.method_5643(source, (float) blow) && burstFoe) {
                run.budget -= blow;
            }
            // It is cleared again after the blow, so the blow leaves no invulnerability behind
            // either.
            e.field_6008 = 0;
            var c = e.method_5829().method_1005();
            blades.add(new double[] { c.field_1352, c.field_1351, c.field_1350 });
        }
        var focus = foe != null ? foe.method_5829().method_1005() : run.me;
        Fx.send(world, focus, 13, focus.field_1352, focus.field_1351, focus.field_1350, k < 0 ? 0.9 : 0.35,
                caster.method_5628());

        // The layout is HITSTOP first, then x, y and z of each foe struck.
        double[] payload = new double[1 + blades.size() * 3];
        payload[0] = HITSTOP;
        for (int i = 0; i < blades.size(); i++) {
            System.arraycopy(blades.get(i), 0, payload, 1 + i * 3, 3);
        }
        Fx.send(world, run.rift, 116, caster.method_5628(), payload);
    }

    /** Closest distance between the slash's path and a point, sampled along the swing. */
    private static double crossed(class_243 pos, Run run, int k, class_243 foe) {
        double nearest = Double.MAX_VALUE;
        // Seventeen evenly spaced samples, one block above the path, are taken at chest height.
        for (int i = 0; i <= 16; i++) {
            // The ranged slash is a straight line from where he stands at the slash to the foe.
            // Other slashes sample the whole curve by its raw parameter, not by the eased
            // progress.
            var on = k == RANGED
                    ? pass(k, run.passFrom[k], run.passTo[k], run.passVia[k], moving(k, CUT[k])).method_1031(0, 1, 0)
                            .method_35590(foe, i / 16.0)
                    : curve(run.passFrom[k], run.passTo[k], run.passVia[k], i / 16.0).method_1031(0, 1, 0);
            nearest = Math.min(nearest, on.method_1022(pos));
        }
        return nearest;
    }

    private static void sounds(class_3218 world, Run run, int t) {
        class_243 at = t >= STANCE ? run.me : run.rift;

        if (t == DRAIN) {
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_19344, class_3419.field_15248, 1.4F, 0.6F);
        }
        if (t == 36) {
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_14717.comp_349(), class_3419.field_15248, 1.2F, 1.2F);
        }
        if (t == BLADE_OUT) {
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_14703, class_3419.field_15248, 1.5F, 1.2F);
            for (int i = 0; i < 3; i++) {
                world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                        class_3417.field_26980, class_3419.field_15248, 1.2F,
                        0.7F + i * 0.3F);
            }
        }

        for (int k = 0; k < CUT.length; k++) {
            if (t == FLOW[k]) {
                world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                        class_3417.field_14606.comp_349(),
                        class_3419.field_15248, 0.4F, 1.4F + k * 0.07F);
            }
            if (t == hit(k)) {
                world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                        class_3417.field_14706, class_3419.field_15248, 1.0F,
                        1.2F + k * 0.04F);
                world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                        class_3417.field_26980, class_3419.field_15248, 1.2F,
                        0.6F + k * 0.15F);
            }
        }

        if (t == CLICK) {
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_15131, class_3419.field_15248,
                    0.7F, 1.9F);
            for (int i = 0; i < 3; i++) {
                world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                        class_3417.field_26942,
                        class_3419.field_15248, 0.9F, 1.3F + i * 0.2F);
            }
        }
        if (t == LINE) {
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_14891, class_3419.field_15248, 1.2F, 1.8F);
        }
        if (t == SHATTER) {
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_15152.comp_349(), class_3419.field_15248, 1.0F, 1.4F);
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_14703, class_3419.field_15248, 1.6F, 1.8F);
        }
        if (t == BREAK) {
            world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                    class_3417.field_15081,
                    class_3419.field_15248, 1.4F, 0.7F);
            for (int i = 0; i < 3; i++) {
                world.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                        class_3417.field_43154,
                        class_3419.field_15248, 1.2F, 0.9F + i * 0.25F);
            }
        }
    }

    /** Grants Full Spectrum for the given ticks once the run has played out. */
    private static void spectrum(class_3222 p, int ticks) {
        // The end is stored as a world tick so the effect can be re-laid with what remains.
        SPECTRUM.put(p.method_5667(), p.method_37908().method_8510() + ticks);
        p.method_6016(ModEffects.FULL_SPECTRUM);
        p.method_6092(new class_1293(ModEffects.FULL_SPECTRUM, ticks, 0, false, false, true));
    }

    /** Ends a run: frees movement, restores flight, and when cut short ends the blade's windows now. */
    static void stop(class_3222 p, boolean cut) {
        Run run = RUNS.remove(p.method_5667());
        if (run == null) {
            return;
        }
        hold(p, false);
        // Flight is taken away only if he could not fly before the cast.
        if (!run.mayfly) {
            p.method_31549().field_7478 = false;
            p.method_31549().field_7479 = false;
            p.method_7355();
        }
        // Only an interrupted stop (false) ends the blade's windows now. A finished run keeps
        // those set at the cast.
        if (!cut) {
            var blade = p.method_6047();
            long now = p.method_37908().method_8510();
            if (blade.method_31574(ModItems.PRISM_EDGE)) {
                class_9279.method_57452(class_9334.field_49628, blade, t -> {
                    t.method_10544("PrismSuperTo", now);
                    t.method_10544("PrismOutTo", now);
                    t.method_10551("PrismCastFrom");
                });
            }
        }
        Fx.send(p.method_51469(), p.method_19538(), 117, p.method_5628(), new double[] { run.foe, -1, cut ? 1 : 0 });
    }

    /** Sends the run's state to clients. */
    private static void tell(class_3222 p, Run run, int t) {
        Fx.send(p.method_51469(), p.method_19538(), 117, p.method_5628(), new double[] { run.foe, t, run.rift.field_1352,
                run.rift.field_1351, run.rift.field_1350, MelrovexConfig.get().prismCrescendoRadius, run.yaw, run.through.field_1352, run.through.field_1350 });
    }

    /** Roots the caster: movement speed and jump are multiplied down to nothing while on. */
    private static void hold(class_3222 p, boolean own) {
        set(p, class_5134.field_23719, "prism_crescendo_hold", own ? -1 : 0);
        set(p, class_5134.field_23728, "prism_crescendo_hold_jump", own ? -1 : 0);
    }

    private static void set(class_3222 p, class_6880<class_1320> attr, String id, double fraction) {
        var a = p.method_5996(attr);
        if (a == null) {
            return;
        }
        // The old modifier is removed first, so one id never gets two modifiers. A fraction of 0
        // only removes it.
        a.method_6200(Melrovex.id(id));
        if (fraction != 0) {
            // A total multiplier of -1 multiplies the value by zero.
            a.method_26835(new class_1322(Melrovex.id(id), fraction, class_1322.class_1323.field_6331));
        }
    }

    private static final class Run {
        final long start;
        final int foe;
        final class_243 rift;
        final float yaw;
        class_243 me;
        float face;
        class_243 through;
        /**
         * These hold one entry per pass, so they must stay as long as FLOW, PASS and CUT and the
         * nine spot cases.
         */
        final class_243[] passFrom = new class_243[9];
        final class_243[] passTo = new class_243[9];
        final class_243[] passVia = new class_243[9];
        class_243 origin;
        boolean mayfly;
        final class_5321<class_1937> dimension;

        /** The caught and where each stood at the cast. */
        final Map<Integer, class_243> caught = new LinkedHashMap<>();
        /** Damage the marked foe may still take. */
        double budget;

        Run(class_3222 caster, class_1309 foe, class_243 rift) {
            this.start = caster.method_37908().method_8510();
            this.foe = foe.method_5628();
            this.me = caster.method_19538();
            this.origin = me;
            this.rift = rift;
            this.yaw = caster.method_36454();
            this.face = yaw;
            // Flat direction toward the foe; the caster's facing if he stands on it.
            var look = foe.method_19538().method_1020(me);
            // The length test includes height, so a foe straight above or below still gives a flat
            // direction.
            this.through = look.method_37268() < 1.0e-4 ? class_243.method_1030(0, yaw)
                    : new class_243(look.field_1352, 0, look.field_1350).method_1029();
            this.dimension = caster.method_37908().method_27983();
        }
    }

    private PrismCrescendo() {
    }

    public record Input(int action) implements class_8710 {
        public static final int CRESCENDO = 0;
        public static final class_8710.class_9154<Input> TYPE = new class_8710.class_9154<>(Melrovex.id("prism_input"));
        public static final class_9139<ByteBuf, Input> CODEC = class_9139.method_56437(
                (buf, p) -> buf.writeByte(p.action), buf -> new Input(buf.readByte()));

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return TYPE;
        }
    }
}
