package com.melrovex.tithe;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1309;
import net.minecraft.class_1531;
import net.minecraft.class_1569;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6025;

/**
 * TITHE HAMMER — using the hammer starts a wind-up; when it ends the hammer slams the
 * ground ahead and erupts a ring of spikes.
 *
 * <p>Each spike runs along a stored from→to line, aimed at nearby monsters where there
 * are any, and hits the first foe near its tip once it is launched.
 *
 * <p>Each player has at most one open eruption, kept in a map keyed by player.
 */
public final class TitheSlam {

    public static final int RISE = 3;
    /**
     * LAUNCH is the number of ticks after the slam before spike 0 starts flying.
     */
    public static final int LAUNCH = 10;
    /**
     * SPEED is both the distance in blocks a spike moves per tick and its hit radius.
     */
    public static final double SPEED = 0.9;

    /** player → their open eruption */
    private static final Map<UUID, Slam> SLAMS = new java.util.concurrent.ConcurrentHashMap<>();

    /** One open eruption: when it started and its spikes. */
    private static final class Slam {
        long start;
        final List<Spike> spikes = new ArrayList<>();
    }

    /** One spike's line and when it launches. `done` is a one-element box, set once
     *  the spike has hit or run past its end. */
    private record Spike(class_243 from, class_243 to, int delay, boolean[] done) {}

    private TitheSlam() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TitheSlam::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                SLAMS.remove(handler.method_32311().method_5667()));
    }

    /** Begin a ground slam from a held hammer (item-cooldown gated). */
    public static void use(class_3222 player, class_1799 stack) {
        MelrovexConfig c = MelrovexConfig.get();
        // The cooldown and the one-eruption check both run before the cooldown is set, so a
        // refused use costs nothing.
        if (player.method_7357().method_7904(stack.method_7909())) return;
        if (SLAMS.containsKey(player.method_5667())) return; // already erupting

        player.method_7357().method_7906(stack.method_7909(), c.titheHammerCooldown);
        Slam s = new Slam();
        s.start = player.method_37908().method_8510();
        SLAMS.put(player.method_5667(), s);

        class_3218 level = player.method_51469();
        level.method_43128(null, player.method_23317(), player.method_23320(),
                player.method_23321(), class_3417.field_14806.comp_349(), class_3419.field_15248, 0.7F, 1.3F);
        Fx.send(level, player.method_19538(), 107,
                player.method_5628(), 0.0);
    }

    private static void tick(net.minecraft.server.MinecraftServer server) {
        MelrovexConfig c = MelrovexConfig.get();
        for (var e : SLAMS.entrySet()) {
            class_3222 player = server.method_3760().method_14602(e.getKey());
            Slam s = e.getValue();
            if (player == null || !player.method_5805()) {
                SLAMS.remove(e.getKey());
                continue;
            }
            class_3218 level = player.method_51469();
            long age = level.method_8510() - s.start;
            // the slam itself lands on the tick the wind-up ends
            if (age == c.titheHammerWindup) {
                slam(player, s);
            }
            // after that, each spike flies along its line from LAUNCH plus its own delay on
            if (age < c.titheHammerWindup) continue;
            int t = (int) (age - c.titheHammerWindup);
            boolean any = false;
            for (Spike k : s.spikes) {
                if (k.done()[0]) continue;
                any = true;
                int flying = t - LAUNCH - k.delay();
                if (flying < 0) continue; // still rising
                class_243 dir = k.to().method_1020(k.from());
                double len = dir.method_1033();
                double along = flying * SPEED;
                // The spike keeps going 1.5 blocks past its end before it gives up.
                if (along > len + 1.5) { k.done()[0] = true; continue; }
                class_243 at = k.from().method_1019(dir.method_1029().method_1021(along));
                // hit the first foe near the spike's tip
                for (class_1309 f : level.method_8390(class_1309.class,
                        new class_238(at, at).method_1014(SPEED), f1 -> foe(player, f1))) {
                    // Clearing this timer lets spikes that arrive in quick succession, or right
                    // after the slam, each land their damage.
                    f.field_6008 = 0;
                    if (f.method_5643(player.method_48923().method_48811(player, player), (float) c.titheHammerSpikeDamage)) {
                        TitheItem.spin(player.method_6047(), c.titheSpiralHammer);
                        TitheItem.countStrike(player, player.method_6047());
                    }
                    // one hit per spike, then it is done
                    Fx.send(level, at, 106,
                            player.method_5628(),
                            at.field_1352, at.field_1351, at.field_1350, dir.field_1352, dir.field_1350);
                    level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                            class_3417.field_26942, class_3419.field_15248, 0.8F, 1.4F);
                    // The spike is finished even if the damage was refused.
                    k.done()[0] = true;
                    break;
                }
            }
            // Drop the eruption once every spike is done.
            if (!any && age > c.titheHammerWindup) {
                SLAMS.remove(e.getKey());
            }
        }
    }

    private static void slam(class_3222 player, Slam s) {
        MelrovexConfig c = MelrovexConfig.get();
        class_3218 level = player.method_51469();
        float yaw = player.method_36454();
        class_243 fwd = class_243.method_1030(0, yaw);
        class_243 at = player.method_19538().method_1019(fwd.method_1021(1.6));

        // Reach counts to the edge of each foe's hitbox.
        for (class_1309 f : level.method_8390(class_1309.class,
                new class_238(at, at).method_1009(c.titheHammerReach, 2.5, c.titheHammerReach),
                f1 -> foe(player, f1))) {
            // Reach is measured from the foe's feet position plus half its width: a reach of 3 and
            // a width of 0.6 allow 3.3.
            if (f.method_19538().method_1022(at) > c.titheHammerReach + f.method_17681() / 2.0F) continue;
            if (f.method_5643(player.method_48923().method_48802(player), (float) c.titheHammerDamage)) {
                class_243 away = f.method_19538().method_1020(at).method_1029();
                // The knockback direction is passed negated so the foe is pushed outward from the
                // impact point.
                f.method_6005(0.6, -away.field_1352, -away.field_1350);
                TitheItem.spin(player.method_6047(), c.titheSpiralHammer);
                TitheItem.countStrike(player, player.method_6047());
            }
        }

        Fx.send(level, at, 13,
                at.field_1352, at.field_1351 + 0.2, at.field_1350, 0.9, player.method_5628());
        Fx.send(level, at, 11,
                at.field_1352, at.field_1351 + 0.05, at.field_1350, c.titheHammerReach, 1.0);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_14833, class_3419.field_15248, 0.8F, 0.8F);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350, class_3417.field_15152.comp_349(), class_3419.field_15248, 0.5F, 1.4F);
        level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
                class_3417.field_43154, class_3419.field_15248, 1.0F, 0.8F);

        // Only monsters inside the spike range are aimed at, nearest first.
        List<class_1309> foes = new ArrayList<>(level.method_8390(class_1309.class,
                new class_238(at, at).method_1014(c.titheHammerSpikeRange),
                f -> foe(player, f) && f instanceof class_1569 && f.method_19538().method_1022(at) <= c.titheHammerSpikeRange));
        foes.sort(java.util.Comparator.comparingDouble(f -> f.method_19538().method_1022(at)));

        int n = c.titheHammerSpikes;
        // Layout: a 5-value header (a flag, the impact x, y and z, and yaw), then 6 values per
        // spike (foot x and z, target x, y and z, and delay). 8 spikes give 53 doubles.
        double[] data = new double[5 + n * 6];
        data[0] = 1; data[1] = at.field_1352; data[2] = at.field_1351; data[3] = at.field_1350; data[4] = yaw;

        for (int k = 0; k < n; k++) {
            // The spikes spread evenly around the circle starting at yaw. Each one sits 0.45
            // further out, so spike 0 is at 1.5 blocks and spike 4 at 3.3.
            double a = Math.toRadians(yaw) + k * Math.PI * 2 / n;
            double r = 1.5 + k * 0.45;
            class_243 foot = at.method_1031(Math.cos(a) * r, 0, Math.sin(a) * r);
            class_243 from = foot.method_1031(0, 1.0, 0);
            class_243 to;
            // Up to twice the foe count are aimed, cycling through the list. With 2 foes, spikes 0
            // to 3 aim at foe 0, foe 1, foe 0, foe 1; the rest fly straight outward.
            if (!foes.isEmpty() && k < foes.size() * 2) {
                class_1309 f = foes.get(k % foes.size());
                to = f.method_5829().method_1005();
            } else {
                // An unaimed spike runs the full spike range outward with a slight upward tilt.
                to = from.method_1019(new class_243(Math.cos(a), 0.05, Math.sin(a)).method_1021(c.titheHammerSpikeRange));
            }
            int delay = k; // each spike launches one tick after the one before
            s.spikes.add(new Spike(from, to, delay, new boolean[1]));
            int i = 5 + k * 6;
            data[i] = foot.field_1352; data[i + 1] = foot.field_1350;
            data[i + 2] = to.field_1352; data[i + 3] = to.field_1351; data[i + 4] = to.field_1350; data[i + 5] = delay;
        }
        // the client draws the ring and its spikes from this data
        Fx.send(level, at, 107, player.method_5628(), data);
    }

    private static boolean foe(class_3222 player, class_1309 e) {
        if (e == player || !e.method_5805() || e.method_7325() || e.method_5722(player)) return false;
        // Armor stands are never foes.
        if (e instanceof class_1531) return false;
        // Nor are the player's own tamed animals.
        if (e instanceof class_6025 own && player.method_5667().equals(own.method_6139())) return false;
        // Other players count as foes only when method_7256 allows it.
        return !(e instanceof class_1657 other && !player.method_7256(other));
    }
}
