/*
 * Runs the Prism Edge's two light casts, an arch ahead of the player or a ring around them. use
 * checks the cooldown and spends colour, then records a Cast in CASTS keyed by player UUID and
 * stamps the stack with the tick window in which the edge counts as out. Each server tick, tick
 * ages every cast from its start tick: it plays cues at WIND and WIND + OUT, calls strike once at
 * STRIKE, and drops the cast at END. strike finds foes inside the cast's shape, damages and knocks
 * them back, adds resonance for each hit and sends one effect packet listing the hit points.
 */
package com.melrovex.prism;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * PRISM SEGMENTS — a cast of light from the Prism Edge.
 *
 * <p><b>Arch</b> (use): an arc of light sweeps ahead of the player and strikes
 * the foes beneath it.
 *
 * <p><b>Ring</b> (sneak + use): a ring of light around the player strikes the
 * foes standing within it.
 *
 * <p>Both wind up, strike once, and share the item cooldown.
 */
public final class PrismSegments {

    /* ---------------------------------------------------- anchors (readers) */

    /** Ticks of wind-up before the edge counts as out. */
    public static final int WIND = 7;
    /**
     * Ticks after WIND until the tick at which three rising tones play at the cast's middle.
     */
    public static final int OUT = 5;
    public static final int HOLD = 6;
    public static final int SNAP = 4;
    /** Tick at which the cast strikes. */
    public static final int STRIKE = 20;
    /** Tick at which the cast ends; also the base item cooldown. */
    public static final int END = 22;
    public static final int PANES = 7;

    /**
     * Keys in the stack's custom data holding the first and end game ticks of the out window that
     * out reads.
     */
    static final String OUT_FROM = "PrismOutFrom";
    static final String OUT_TO = "PrismOutTo";

    /**
     * One cast in progress. Arch casts fill foot, end and height, and ring casts fill centre and
     * radius. ground is the player's Y at cast time and is the floor both shapes measure from.
     */
    private static final class Cast {
        long start;
        boolean ring;
        class_243 foot, end;   // arch
        class_243 centre;      // ring
        double height, radius, ground;
        float yaw;
    }

    /**
     * A concurrent map, so tick can remove entries while it iterates over them.
     */
    private static final Map<UUID, Cast> CASTS = new ConcurrentHashMap<>();

    /**
     * The cast is dropped on disconnect, so no strike happens for a player who has left.
     */
    public static void init() {
        ServerTickEvents.END_SERVER_TICK
                .register(PrismSegments::tick);
        ServerPlayConnectionEvents.DISCONNECT
                .register((handler, server) -> CASTS.remove(handler.method_32311().method_5667()));
    }

    /** True while a cast is in progress. */
    public static boolean casting(class_3222 player) {
        return CASTS.containsKey(player.method_5667());
    }

    /* ----------------------------------------------------------------- casts */

    /** @param sneaking true → ring, false → arch */
    public static void use(class_3222 player, class_1799 stack, boolean sneaking) {
        MelrovexConfig config = MelrovexConfig.get();
        // one cast at a time, and not during a crescendo
        if (player.method_7357().method_7904(stack.method_7909())
                || CASTS.containsKey(player.method_5667()) || PrismCrescendo.active(player)) {
            return;
        }
        // Players with this ability flag set cast without spending colour. Everyone else must have
        // prismSegmentsCost to spend or gets the action-bar message and no cast.
        if (!player.method_31549().field_7477
                && !PrismEdgeItem.spend(stack, config.prismSegmentsCost)) {
            player.method_7353(class_2561.method_43471("item.melrovex.prism_edge.no_colour")
                    .method_27692(class_124.field_1080), true);
            return;
        }
        // The cooldown covers the whole cast plus the configured extra. For example, 10 extra
        // gives 22 + 10 = 32 ticks.
        player.method_7357().method_7906(stack.method_7909(), END + config.prismSegmentsCooldown);

        class_3218 level = player.method_51469();
        Cast cast = new Cast();
        cast.start = level.method_8510();
        cast.ring = sneaking;
        cast.yaw = player.method_36454();
        cast.ground = player.method_23318();
        // Horizontal unit vectors from the yaw alone. right is turned 90 degrees from forward, so
        // pitch never tilts the arch.
        class_243 fwd = class_243.method_1030(0, cast.yaw);
        class_243 right = class_243.method_1030(0, cast.yaw + 90);

        if (sneaking) {
            cast.centre = player.method_19538().method_1031(0, 1.1, 0);
            cast.radius = config.prismEdgeRingRadius;
            // The first payload value tells the effect which stage this is: 1.0 for a ring start,
            // 0.0 for an arch start and 2.0 for the strike.
            Fx.send(level, player.method_19538(), 116, player.method_5628(),
                    new double[]{1.0, cast.centre.field_1352, cast.centre.field_1351, cast.centre.field_1350,
                    cast.radius, cast.yaw, cast.ground});
        } else {
            // The arch starts beside the hilt, 1.3 up, 0.35 to the right and 0.4 ahead. It ends
            // prismArchRange ahead at 0.6 above the feet.
            cast.foot = player.method_19538().method_1031(0, 1.3, 0)
                    .method_1019(right.method_1021(0.35)).method_1019(fwd.method_1021(0.4));
            cast.end = player.method_19538().method_1019(fwd.method_1021(config.prismArchRange)).method_1031(0, 0.6, 0);
            cast.height = config.prismArchHeight;
            Fx.send(level, player.method_19538(), 116, player.method_5628(),
                    new double[]{0.0, cast.foot.field_1352, cast.foot.field_1351, cast.foot.field_1350,
                    cast.end.field_1352, cast.end.field_1351, cast.end.field_1350,
                    cast.height, cast.ground});
        }
        // Registering the cast makes casting true and blocks a second use until tick removes it.
        CASTS.put(player.method_5667(), cast);
        // the edge counts as out from the end of the wind-up until the cast ends
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> {
            // The window is half-open: with start 1000 the edge is out for ticks 1007 through
            // 1021, and out returns false at 1022.
            nbt.method_10544(OUT_FROM, cast.start + WIND);
            nbt.method_10544(OUT_TO, cast.start + END);
        });

        level.method_43128(null, player.method_23317(), player.method_23320(), player.method_23321(),
                class_3417.field_43154, class_3419.field_15248, 1.0F, 1.5F);
    }

    /** Whether the stack's stored cast window covers this game tick. */
    public static boolean out(class_1799 stack, long gameTime) {
        // A stack with no custom data, or with no OUT_TO key, is never out.
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) return false;
        class_2487 nbt = data.method_57461();
        return nbt.method_10545(OUT_TO)
                && gameTime >= nbt.method_10537(OUT_FROM)
                && gameTime < nbt.method_10537(OUT_TO);
    }

    /* ----------------------------------------------------------------- server */

    private static void tick(MinecraftServer server) {
        for (Map.Entry<UUID, Cast> entry : CASTS.entrySet()) {
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            Cast cast = entry.getValue();
            // A player who is offline or dead loses the cast with no strike. Any colour and
            // cooldown already spent stay spent.
            if (player == null || !player.method_5805()) {
                CASTS.remove(entry.getKey());
                continue;
            }
            class_3218 level = player.method_51469();
            // age is counted from the level's game time when the cast began, so every cue fires on
            // an exact age match.
            long age = level.method_8510() - cast.start;
            class_243 pos = cast.ring ? cast.centre : cast.foot.method_35590(cast.end, 0.5);

            if (age == WIND) {
                level.method_43128(null, player.method_23317(), player.method_23320(), player.method_23321(),
                        class_3417.field_15001.comp_349(), class_3419.field_15248, 0.9F, 1.5F);
                level.method_43128(null, player.method_23317(), player.method_23320(), player.method_23321(),
                        class_3417.field_26945, class_3419.field_15248, 1.0F, 1.2F);
            }
            // At age 12 the three tones rise in pitch, at 0.8, 1.05 and 1.3.
            if (age == WIND + OUT) {
                for (int i = 0; i < 3; i++) {
                    level.method_43128(null, pos.field_1352, pos.field_1351, pos.field_1350,
                            class_3417.field_26980, class_3419.field_15248, 1.0F, 0.8F + i * 0.25F);
                }
            }
            // The strike runs once, at age 20. The cast then stays registered for two more ticks,
            // until END.
            if (age == STRIKE) {
                strike(player, cast);
            }
            // Uses >= rather than ==, so a cast whose age has passed END is still removed.
            if (age >= END) {
                level.method_43128(null, player.method_23317(), player.method_23320(), player.method_23321(),
                        class_3417.field_26980, class_3419.field_15248, 1.0F, 1.9F);
                CASTS.remove(entry.getKey());
            }
        }
    }

    /**
     * Only targets that PrismDispersion.foe accepts are considered. A box around the shape narrows
     * the search before the exact shape test.
     */
    private static void strike(class_3222 player, Cast cast) {
        MelrovexConfig config = MelrovexConfig.get();
        class_3218 level = player.method_51469();
        List<double[]> hits = new ArrayList<>();
        // The ring box extends radius + 1 sideways and 3 up and down. The arch box spans foot to
        // end, padded by width + 1 sideways and height + 2 vertically.
        class_238 region = cast.ring
                ? new class_238(cast.centre, cast.centre).method_1009(cast.radius + 1, 3, cast.radius + 1)
                : new class_238(cast.foot, cast.end).method_1009(config.prismArchWidth + 1, cast.height + 2, config.prismArchWidth + 1);

        class_243 fwd = class_243.method_1030(0, cast.yaw);
        class_243 side = class_243.method_1030(0, cast.yaw + 90);
        // For the arch, positions are measured from the foot dropped to the ground Y, so along and
        // across lie in the horizontal plane.
        class_243 base = cast.ring ? cast.centre : new class_243(cast.foot.field_1352, cast.ground, cast.foot.field_1350);
        // range is the horizontal distance from foot to end. It stays 0 for rings, which do not
        // use it.
        double range = cast.ring ? 0
                : new class_243(cast.end.field_1352 - cast.foot.field_1352, 0, cast.end.field_1350 - cast.foot.field_1350).method_1033();
        for (class_1309 target : level.method_8390(class_1309.class, region,
                f -> PrismDispersion.foe(player, f))) {
            // position relative to the ring centre, or to the arch foot at ground level
            class_243 rel = target.method_19538().method_1020(base);
            double half = target.method_17681() / 2.0F;
            boolean hit;
            if (cast.ring) {
                // Ring hit: horizontal distance up to radius + 0.6 + half the target's width, with
                // the target's Y within 2.5 of ground.
                hit = Math.hypot(rel.field_1352, rel.field_1350) <= cast.radius + 0.6 + half
                        && Math.abs(target.method_23318() - cast.ground) <= 2.5;
            } else {
                double along = rel.method_1026(fwd);
                double across = Math.abs(rel.method_1026(side));
                // t is how far the target is along the arch, clamped to 0 to 1 and divided by at
                // least 1 to avoid dividing by zero. For example, with range 6 and along 3, t =
                // 0.5, and wallTop is the middle of the foot-to-end Y line plus the full height.
                double t = Math.max(0, Math.min(1, along / Math.max(1, range)));
                double wallTop = cast.foot.field_1351 + (cast.end.field_1351 - cast.foot.field_1351) * t
                        + cast.height * Math.sin(Math.PI * t);
                // The target's feet must be at most 0.6 above the arch at that point, and the top
                // of its box no lower than 2 below ground.
                hit = along >= -0.5 && along <= range + 0.8 + half
                        && across <= config.prismArchWidth + half
                        && target.method_23318() <= wallTop + 0.6 && target.method_5829().field_1325 >= cast.ground - 2.0;
            }
            // Knockback, the hit point and resonance apply only if the damage call returns true. A
            // target that refuses the damage is not counted.
            if (hit && target.method_5643(player.method_48923().method_48802(player),
                    (float) config.prismArchDamage)) {
                // Passes the negated player-to-target offset as the knockback direction, with
                // strength 0.35.
                class_243 push = player.method_19538().method_1020(target.method_19538());
                target.method_6005(0.35, -push.field_1352, -push.field_1350);
                // record the hit centre for the effect
                class_243 hurt = target.method_5829().method_1005();
                hits.add(new double[] { hurt.field_1352, hurt.field_1351, hurt.field_1350 });
                // Resonance is added once for each target hit, so three targets give three times
                // prismResonanceArch.
                PrismEdgeItem.resonate(player.method_6047(), config.prismResonanceArch);
            }
        }

        // The payload holds the stage marker followed by x, y, z for each hit. Two hits give 1 + 2
        // * 3 = 7 values.
        double[] payload = new double[1 + hits.size() * 3];
        payload[0] = 2.0;
        for (int i = 0; i < hits.size(); i++) System.arraycopy(hits.get(i), 0, payload, 1 + i * 3, 3);
        class_243 mid = cast.ring ? cast.centre : cast.foot.method_35590(cast.end, 0.5);
        Fx.send(level, mid, 116, player.method_5628(), payload);
        level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350,
                class_3417.field_14706, class_3419.field_15248, 1.0F, 1.3F);
        level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350,
                class_3417.field_26979, class_3419.field_15248, 1.0F, 1.2F);
        // The extra sound plays only when at least one target was hit.
        if (!hits.isEmpty()) {
            level.method_43128(null, mid.field_1352, mid.field_1351, mid.field_1350,
                    class_3417.field_26942, class_3419.field_15248, 1.0F, 1.0F);
        }
    }

    private PrismSegments() {}
}
