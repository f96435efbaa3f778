package com.melrovex.halo;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;
import com.melrovex.spire.HaloSentinel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * The Sentinel Ring, taken from the sentinels' rest. Use throws the ring (it cuts along its flight,
 * bends at mirrors and comes home); use while it is out snaps it back. Sneak-use with the ring in
 * hand lets go a choral fan of shards all around; sneak-use while it is out fires a lance from the
 * ring along the look, bending at mirrors. The stack shows the ring as out until it is caught.
 */
public class SentinelRingItem extends class_1792 {
    /**
     * Key of the boolean in the stack's custom data.
     */
    private static final String OUT = "Out";

    public SentinelRingItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /** Whether this ring stack's ring is out of the hand. */
    public static boolean out(class_1799 stack) {
        class_9279 data = stack.method_57824(class_9334.field_49628);
        // A stack without custom data, or without the key, counts as home.
        return data != null && data.method_57461().method_10577(OUT);
    }

    private static void setOut(class_1799 stack, boolean out) {
        class_9279.method_57452(class_9334.field_49628, stack, t -> t.method_10556(OUT, out));
    }

    /** The ring is back in the owner's hand: every ring stack they carry shows it home. */
    public static void caught(class_1657 owner) {
        // Clears the mark on every ring stack carried, not just the one thrown.
        class_1661 inv = owner.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(ModItems.SENTINEL_RING) && out(stack)) setOut(stack, false);
        }
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // While cooling down, use does nothing.
        if (player.method_7357().method_7904(this)) return class_1271.method_22431(stack);
        // The client only swings; all ring logic runs on the server.
        if (level.field_9236) return class_1271.method_29237(stack, true);
        MelrovexConfig c = MelrovexConfig.get();
        ThrownRing ring = ThrownRing.of(player);
        // A ring already flying is recalled or lanced from rather than a second one thrown.
        if (ring != null) {
            if (player.method_5715()) lance((class_3218) level, player, ring, c);
            else ring.recall();
            return class_1271.method_29237(stack, false);
        }
        // A ring marked out with nothing flying (lost on a reload) is simply home again.
        if (out(stack)) setOut(stack, false);
        if (player.method_5715()) {
            choral((class_3218) level, player, c);
            // The fan uses the lance's cooldown length.
            player.method_7357().method_7906(this, c.ringLanceTicks);
        } else {
            ThrownRing.throwFrom(player);
            // Marked out after the throw; caught clears it when the ring comes home.
            setOut(stack, true);
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                    ModSounds.SENTINEL_THROW, class_3419.field_15248, 0.8f, 1.3f);
        }
        return class_1271.method_29237(stack, false);
    }

    /** Shards fanned evenly all round the player. */
    private static void choral(class_3218 level, class_1657 player, MelrovexConfig c) {
        // At least one shard even if the config gives zero or less.
        int n = Math.max(1, c.ringChoralShards);
        double base = Math.toRadians(player.method_36454());
        for (int i = 0; i < n; i++) {
            // Evenly spaced from the player's yaw: with 8 shards they are 45 degrees apart, the
            // first straight ahead.
            double a = base + Math.PI * 2 * i / n;
            // (-sin, 0, cos) of the yaw is the horizontal look direction in Minecraft's axes.
            ThrownRing.shard(player, new class_243(-Math.sin(a), 0, Math.cos(a)));
        }
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                ModSounds.SENTINEL_SWEEP, class_3419.field_15248, 1.0f, 1.4f);
    }

    /** A lance from the ring along the look, bending at mirrors; it cuts what it passes through. */
    private static void lance(class_3218 level, class_1657 player, ThrownRing ring, MelrovexConfig c) {
        class_243 from = ring.method_19538();
        List<class_243> path = new ArrayList<>(HaloSentinel.trace(level, from, player.method_5720(), c.ringLanceRange));
        Set<class_1309> struck = new HashSet<>();
        // Each pair of consecutive points is one straight leg of the bent path; a path of fewer
        // than two points strikes nothing.
        for (int i = 0; i + 1 < path.size(); i++) {
            class_243 a = path.get(i), b = path.get(i + 1);
            // The search box spans the leg, widened by 0.5 so bodies at its edge are found.
            for (class_1309 e : level.method_8390(class_1309.class, new net.minecraft.class_238(a, b).method_1014(0.5),
                    e -> e != player && e.method_5805() && !e.method_7325())) {
                Optional<class_243> at = e.method_5829().method_1014(0.3).method_992(a, b);
                // The set makes each entity hit once even when several legs cross it; add runs
                // only after the ray test finds a hit.
                if (at.isEmpty() || !struck.add(e)) continue;
                e.method_5643(level.method_48963().method_48811(ring, player), (float) c.ringLanceDamage);
                level.method_14199(ModParticles.CHOIR_SPARK, at.get().field_1352, at.get().field_1351,
                        at.get().field_1350, 8, 0.2, 0.2, 0.2, 0.08);
            }
        }
        // Payload is the ticks, then x, y, z per point; three points give 10 values.
        double[] d = new double[1 + path.size() * 3];
        d[0] = c.ringLanceTicks;
        for (int i = 0; i < path.size(); i++) {
            d[1 + i * 3] = path.get(i).field_1352;
            d[2 + i * 3] = path.get(i).field_1351;
            d[3 + i * 3] = path.get(i).field_1350;
        }
        Fx.send(level, from, Fx.RING_LANCE, d);
        level.method_43128(null, from.field_1352, from.field_1351, from.field_1350,
                ModSounds.SENTINEL_LANCE, class_3419.field_15248, 0.9f, 1.4f);
        // The cooldown is set on the registered ring item, not on this instance.
        player.method_7357().method_7906(ModItems.SENTINEL_RING, c.ringLanceTicks);
    }
}
