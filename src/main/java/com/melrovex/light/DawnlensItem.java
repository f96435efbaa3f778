package com.melrovex.light;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.grace.GraceStorage;
import com.melrovex.registry.ModDamageTypes;

import it.unimi.dsi.fastutil.longs.LongIterator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3966;

/**
 * Fires a beam of sunlight along the player's look.
 *
 * <p>The beam stops at the first optic or at the first block light does not pass. An entity in the
 * way takes the hit instead; otherwise a bellstone it reaches is pulsed, and any other optic passes
 * the light on, pulsing whatever that lights. Each shot costs Grace and sets a cooldown.
 */
public class DawnlensItem extends class_1792 {

    public DawnlensItem(class_1792.class_1793 properties) {
        super(properties);
    }

    // -- The shot --------------------------------------------------------------------

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The cooldown is checked on both sides before the client returns.
        if (player.method_7357().method_7904(this)) return class_1271.method_22431(stack);
        if (level.field_9236) return class_1271.method_22427(stack);

        MelrovexConfig config = MelrovexConfig.get();
        // Grace is taken before firing. On failure there is only a message and a sound, and no
        // cooldown is set.
        if (!GraceStorage.tryConsume(player, config.dawnlensGrace)) {
            player.method_7353(class_2561.method_43471("message.melrovex.dawnlens.no_grace"), true);
            level.method_8396(null, player.method_24515(), class_3417.field_26982, class_3419.field_15248, 0.8f, 0.6f);
            return class_1271.method_22431(stack);
        }

        // Only the server reaches this line.
        fire((class_3222) player, player.method_33571(), player.method_5720());
        player.method_7357().method_7906(this, config.dawnlensCooldown);
        return class_1271.method_22427(stack);
    }

    /** Trace and apply one shot from {@code eye} along {@code look}, then send the beam effect. */
    public static void fire(class_3222 player, class_243 eye, class_243 look) {
        class_3218 level = player.method_51469();
        MelrovexConfig config = MelrovexConfig.get();
        BeamLight light = BeamLight.of(BeamLight.Kind.SUN);
        double range = config.dawnlensRange;
        // Normalising makes d a distance in blocks.
        look = look.method_1029();

        // -- Where it goes: march until the light meets something that does not let it through.
        // The block holding the eye is skipped.
        class_2338 hitBlock = null;
        double hitAt = range;
        class_2338 last = class_2338.method_49638(eye);
        // The march steps 0.1 blocks and tests a block only when a step enters a new position.
        // last starts at the eye's block, so that block is never tested.
        for (double d = 0.1; d <= range; d += 0.1) {
            class_2338 pos = class_2338.method_49638(eye.method_1019(look.method_1021(d)));
            if (pos.equals(last)) continue;
            last = pos;
            class_2680 state = level.method_8320(pos);
            if (state.method_26204() instanceof LightOptic || !LightTracer.passes(level, pos, state)) {
                hitBlock = pos;
                hitAt = d;
                break;
            }
        }
        // With no block hit, the end lies at full range.
        class_243 end = eye.method_1019(look.method_1021(hitAt));

        // An entity before that point takes the hit instead.
        class_3966 entityHit = class_1675.method_18077(level, player, eye, end,
                new class_238(eye, end).method_1014(1.0), e -> e != player && e.method_5863() && !e.method_7325() && e.method_5805());

        // -- Points for the beam effect.
        List<class_243> points = new ArrayList<>();
        // The drawn beam starts 0.6 ahead of the eye and 0.25 below it.
        points.add(eye.method_1019(look.method_1021(0.6)).method_1031(0.0, -0.25, 0.0));
        if (entityHit != null) {
            // An entity hit means no block is pulsed.
            entityHit.method_17782().method_5643(ModDamageTypes.source(level, ModDamageTypes.BEAM, player), (float) config.dawnlensDamage);
            points.add(entityHit.method_17784());
        } else {
            points.add(end);
            if (hitBlock != null) {
                class_2680 hitState = level.method_8320(hitBlock);
                // A bellstone is pulsed directly; any other optic passes the light on.
                if (hitState.method_26204() instanceof BellstoneBlock) {
                    LightNetwork.pulse(level, hitBlock, light, config.dawnlensPulseTicks);
                } else if (hitState.method_26204() instanceof LightOptic optic) {
                    // The outgoing travel direction is the axis direction nearest to the look.
                    class_2350 travel = class_2350.method_10142(look.field_1352, look.field_1351, look.field_1350);
                    LightOptic.Outcome outcome = optic.interact(level, hitBlock, hitState, travel, light);
                    // The drawn beam ends at the optic's centre instead of at the traced end.
                    // Index 1 always exists here because end was just added.
                    points.set(1, class_243.method_24953(hitBlock));
                    for (class_2350 out : outcome.out()) {
                        // The range is truncated to whole blocks for the trace.
                        LightTracer.Result result = LightTracer.trace(level, hitBlock, out, light, (int) range);
                        for (LightTracer.Segment seg : result.segments) {
                            points.add(class_243.method_24953(seg.from()));
                            points.add(class_243.method_24953(seg.to()));
                        }
                        for (LongIterator it = result.lit.keySet().iterator(); it.hasNext(); ) {
                            // Every position the passed-on light lit is pulsed.
                            LightNetwork.pulse(level, class_2338.method_10092(it.nextLong()), light, config.dawnlensPulseTicks);
                        }
                    }
                }
            }
        }

        // The points are flattened into x, y, z triples.
        double[] data = new double[points.size() * 3];
        for (int i = 0; i < points.size(); i++) {
            data[i * 3] = points.get(i).field_1352;
            data[i * 3 + 1] = points.get(i).field_1351;
            data[i * 3 + 2] = points.get(i).field_1350;
        }
        Fx.send(level, eye, 110, player.method_5628(), data);
        level.method_8396(null, player.method_24515(), class_3417.field_26980, class_3419.field_15248, 1.4f, 1.6f);
        level.method_8396(null, player.method_24515(), class_3417.field_14891, class_3419.field_15248, 0.5f, 1.8f);
    }

    // -- Description -----------------------------------------------------------------

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("item.melrovex.dawnlens.desc").method_27692(class_124.field_1080));
    }
}
