/*
 * Turns effect packets received on the client into drawn effects for the Glasswright fight.
 * receive reads a kind number from the first float and either builds one of the nested Effect
 * subclasses from the remaining floats or forwards the data to the scene, HUD, hand and animation
 * helpers. Each Effect gets a life from its constructor and is driven through onTick for motes and
 * render for drawing, using age plus the partial tick for smooth motion. Effects that must be
 * found again later (shot volleys, the lens focus, the noon blade, marks) are registered under an
 * integer key built by XOR with an entity id. spent, lensFocus and lensFocusEnd then scan
 * FxClient.all() for that key and change the matching effect in place.
 */
package com.melrovex.client.fx;

import com.melrovex.Melrovex;
import com.melrovex.client.device.FoldClient;
import com.melrovex.client.foundry.GlasswrightHud;
import com.melrovex.client.foundry.GlasswrightRenderer;
import com.melrovex.client.foundry.HighNoonClient;
import com.melrovex.client.foundry.HighNoonScene;
import com.melrovex.client.foundry.ReflectedBladeHand;
import com.melrovex.client.foundry.ReflectedScene;
import com.melrovex.foundry.Glasswright;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.spire.HeraldHold;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * Client-side visual effects of the Glasswright, dispatched from effect
 * packets by kind.
 */
@Environment(EnvType.CLIENT)
public final class GlasswrightFx {

    /**
     * Holds only static helpers and nested effect classes, so no instance is ever made.
     */
    private GlasswrightFx() {
    }

    // flame and gold palette
    static final float[] WHITE = FxEffects.SUN_WHITE;
    /**
     * The three sun colours are the same array objects as FxEffects holds, so this fight's fire
     * matches the other sun effects. Writing into one of these arrays would change every effect
     * that draws with it.
     */
    static final float[] AMBER = FxEffects.SUN_AMBER;
    static final float[] MOLTEN = FxEffects.SUN_MOLTEN;
    static final float[] EMBER = {0.86f, 0.32f, 0.08f};
    /**
     * Used for the head of a feather shot and for the glow of the ward ripple.
     */
    static final float[] GOLD = {1.0f, 0.84f, 0.42f};

    // mote colours, pale gold down to deep orange
    static final int[] MOTES = {
            0xFFE6A0, 0xFFB848, 0xFF8A2A, 0xE0601E,
    };

    /**
     * Shared upward axis. It is the facing normal for ground-flat ribbons and rings, and the
     * fallback direction when a blade has no length.
     */
    static final class_243 UP = new class_243(0, 1, 0);

    /**
     * Reads the three floats from index i as x, y and z, so it needs i + 3 entries. For example,
     * vecAt(data, 4) needs at least 7. Callers check the length first.
     */
    static class_243 vecAt(float[] data, int i) {
        return new class_243(data[i], data[i + 1], data[i + 2]);
    }

    /**
     * Dispatch an effect. {@code data[0]} is the kind; the rest is its
     * payload, checked for length before use.
     */
    static void receive(int entity, float[] data) {
        // An empty array has no kind, so nothing happens. Each case below checks the length it
        // needs: the highest index it reads plus one. A short payload is dropped silently instead
        // of throwing.
        if (data.length < 1) {
            return;
        }
        // The kind is a float cast to int, so a value such as 3.9 dispatches as 3.
        switch ((int) data[0]) {
            case 0 -> {
                // Layout: indices 1 to 3 are the start, 4 to 6 the end, and 7 the life, so eight
                // floats are needed. The key is 0x6a500000 XOR the sending entity.
                if (data.length >= 8) {
                    FxClient.keyed(new MarkLine(vecAt(data, 1), vecAt(data, 4),
                            (int) data[7]), 0x6a500000 ^ entity);
                }
            }
            case 1 -> {
                // Centre in 1 to 3, radius in 4, life in 5.
                if (data.length >= 6) {
                    FxClient.add(new MarkRing(vecAt(data, 1), data[4], (int) data[5]));
                }
            }
            case 2 -> {
                if (data.length >= 8) {
                    FxClient.add(new FireLine(vecAt(data, 1), vecAt(data, 4),
                            (int) data[7]));
                }
            }
            case 3 -> {
                if (data.length >= 6) {
                    FxClient.add(new FireRing(vecAt(data, 1), data[4], (int) data[5]));
                }
            }
            case 4 -> {
                if (data.length >= 6) {
                    // The last float is a seed for the crack pattern, not a life. Cracks always
                    // lives 34 ticks.
                    FxClient.add(new Cracks(vecAt(data, 1), data[4], (int) data[5]));
                }
            }
            // Shot layout: data[1] is the volley number, data[2..4] the origin, data[5] the shot
            // count n and data[6] the life, followed by n velocity triples from index 7. Kind 6
            // draws feather shots, chosen by data[0] == 6.
            case 5, 6 -> {
                if (data.length >= 7) {
                    int n = (int) data[5];
                    // The velocity triples must all fit. With n = 2 the payload needs 7 + 2 * 3 =
                    // 13 floats, and anything shorter returns without drawing.
                    if (data.length < 7 + n * 3) {
                        return;
                    }
                    class_243[] vel = new class_243[n];
                    for (int i = 0; i < n; i++) {
                        vel[i] = vecAt(data, 7 + i * 3);
                    }
                    // Keyed by shotsKey, so a later kind 13 packet for the same entity and volley
                    // can flag single shots in this effect as landed.
                    FxClient.keyed(new Shots(vecAt(data, 2), vel,
                                    (int) data[6], data[0] == 6),
                            shotsKey(entity, (int) data[1]));
                }
            }
            case 7 -> {
                if (data.length >= 6) {
                    FxClient.add(new Pillar(vecAt(data, 1), data[4], (int) data[5]));
                }
            }
            case 8 -> {
                if (data.length >= 9) {
                    FxClient.add(new LensCharge(vecAt(data, 1), data[4],
                            vecAt(data, 5), (int) data[8]));
                }
            }
            case 9 -> {
                if (data.length >= 9) {
                    // data[7] is the beam radius and data[8] the number of firing ticks. The
                    // GreatRay itself lives six ticks longer to close.
                    FxClient.add(new GreatRay(vecAt(data, 1), vecAt(data, 4),
                            data[7], (int) data[8]));
                }
            }
            case 10 -> {
                if (data.length >= 5) {
                    FxClient.add(new HeldRing(vecAt(data, 1), (int) data[4]));
                }
            }
            case 11 -> {
                if (data.length >= 6) {
                    // The sending entity's id becomes the Burst seed, so the ray pattern depends
                    // on it.
                    FxClient.add(new Burst(vecAt(data, 1), data[4], (int) data[5], entity));
                }
            }
            case 12 -> {
                if (data.length >= 6) {
                    // Unlike most kinds, data[4] here is the number of tongues and data[5] the
                    // life.
                    FxClient.add(new Flames(vecAt(data, 1), (int) data[4], (int) data[5]));
                }
            }
            case 13 -> {
                if (data.length >= 6) {
                    // data[1] is the volley, data[2] the shot index within it and data[3..5] the
                    // impact point. They must match the volley and order used by kind 5 or 6.
                    spent(entity, (int) data[1], (int) data[2], vecAt(data, 3));
                }
            }
            case 14 -> {
                if (data.length >= 5) {
                    FxClient.add(new Held(vecAt(data, 1), (int) data[4]));
                }
            }
            case 15 -> {
                if (data.length >= 2) {
                    // One blade per sending entity, keyed by 0x4e000000 XOR its id.
                    FxClient.keyed(new NoonBlade(entity, (int) data[1]),
                            0x4e000000 ^ entity);
                }
            }
            case 16 -> {
                if (data.length >= 4) {
                    // The mark follows the entity named in data[1], not the sender, and is keyed
                    // by that target. data[2] is the starting radius and data[3] the life.
                    FxClient.keyed(new SunMark((int) data[1], data[2],
                            (int) data[3]), 0x5e000000 ^ (int) data[1]);
                }
            }
            case 17 -> {
                if (data.length >= 5) {
                    // A value above 0.5 counts as true, so a 1 or 0 flag sent as a float still
                    // reads correctly.
                    FxClient.add(new ClashSpark(vecAt(data, 1), data[4] > 0.5f));
                }
            }
            case 18 -> {
                if (data.length >= 4) {
                    HighNoonClient.hide((int) data[1], (int) data[2], (int) data[3]);
                }
            }
            case 19 -> {
                // Acts only when a client level exists and the id in data[1] resolves to a
                // class_742 there. A data[2] of 1 or 2 picks one of two named animations, any
                // other value passes null, and 5 is passed as the last argument.
                if (data.length >= 3
                        && class_310.method_1551().field_1687 != null
                        && class_310.method_1551().field_1687.method_8469((int) data[1])
                        instanceof class_742 player) {
                    FoldClient.play(player,
                            data[2] == 1 ? "gw_brace"
                                    : data[2] == 2 ? "gw_brace_r" : null, 5);
                }
            }
            // The whole array, kind included, is passed without a length check, so any length
            // handling must happen in HighNoonClient.start.
            case 20 -> HighNoonClient.start(entity, data);
            case 21 -> {
                // A payload shorter than three floats, or a flag at or below 0.5, falls through to
                // HighNoonScene. Only a raised flag in data[1] starts ReflectedScene.
                if (data.length >= 3 && data[1] > 0.5f) {
                    ReflectedScene.start(entity);
                } else {
                    HighNoonScene.start(entity);
                }
            }
            case 22 ->
                    HighNoonClient.end(data.length > 1 ? (int) data[1] : 0);
            case 23 -> {
                if (data.length >= 4) {
                    FxClient.add(new ParryFlash(vecAt(data, 1)));
                }
                // This disarm call sits outside the length check, so it runs even when a short
                // payload skips the flash. 249 is passed as its second argument.
                GlasswrightRenderer.disarm(entity, 249);
            }
            case 24 -> {
                // which: 0 parry, 1 rise, 2 draw, 3 cut, 4 leap, 5 descend;
                // data[3] picks the side, the other side uses the "_r" variant
                if (data.length >= 4 && class_310.method_1551().field_1687 != null
                        && class_310.method_1551().field_1687.method_8469((int) data[1])
                        instanceof class_742 player) {
                    final String[] R = {"rb_parry", "rb_rise", "rb_draw",
                            "rb_cut", "rb_leap", "rb_descend"};
                    int which = (int) data[2];
                    // An out-of-range which is ignored rather than indexed. For example, data[2] =
                    // 3 with data[3] = 0 plays "rb_cut_r".
                    if (which >= 0 && which < R.length) {
                        FoldClient.play(player, R[which]
                                + (data[3] > 0.5f ? "" : "_r"), 3);
                    }
                }
            }
            case 25 -> {
                if (data.length >= 6) {
                    // data[5] is the shard count, so it sets the size of GuardShards' position and
                    // velocity arrays.
                    FxClient.add(new GuardShards(vecAt(data, 1), data[4], (int) data[5]));
                }
            }
            case 26 -> {
                if (data.length >= 4) {
                    // data[2] above 0.5 picks the left mirror hand. data[3] is the tick count
                    // given both to ReflectedBladeHand and to the BladeRemade effect.
                    remake((int) data[1], data[2] > 0.5f, (int) data[3]);
                }
            }
            case 27 -> {
                if (data.length >= 7) {
                    FxClient.add(new RisingCrescent(vecAt(data, 1), vecAt(data, 4)));
                }
            }
            case 28 -> {
                if (data.length >= 7) {
                    // The flag in data[6] selects the silver variant, passed straight to every
                    // slash and ring call in LightPillar.
                    FxClient.add(new LightPillar(vecAt(data, 1), data[4],
                            (int) data[5], data[6] > 0.5f));
                }
            }
            case 29 -> {
                if (data.length >= 3) {
                    // data[1] is the player entity id the wings follow, and data[2] the life.
                    FxClient.add(new Descent((int) data[1], (int) data[2]));
                }
            }
            case 30 ->
                    GlasswrightHud.title(data.length >= 2 ? (int) data[1] : 110);
            case 31 -> {
                if (data.length >= 9) {
                    // data[7] is the burst length and data[8] the flight length, both in ticks.
                    // The fall-in phase adds ShardStream.GATHER more.
                    FxClient.add(new ShardStream(vecAt(data, 1), vecAt(data, 4),
                            (int) data[7], (int) data[8]));
                }
            }
            case 32 -> {
                if (data.length >= 8) {
                    // data[7] is the tick at which the step arrives, which sets both when the
                    // marker fades and when shards converge.
                    FxClient.add(new StepFlash(vecAt(data, 1), vecAt(data, 4),
                            (int) data[7]));
                }
            }
            case 33 -> {
                // Kinds 33 and 34 drive one live LensFocus per entity. 33 moves the focus or
                // creates one, and 34 ends it.
                if (data.length >= 7) {
                    lensFocus(entity, vecAt(data, 1), vecAt(data, 4));
                }
            }
            case 34 ->
                    lensFocusEnd(entity, data.length >= 2 && data[1] > 0.5f);
            case 35 -> {
                if (data.length >= 6) {
                    // data[5] is the warning length in ticks, and NoonMark lives one tick longer.
                    FxClient.add(new NoonMark(vecAt(data, 1), data[4], (int) data[5]));
                }
            }
            case 36 -> {
                if (data.length >= 5) {
                    FxClient.add(new NoonPillar(vecAt(data, 1), data[4]));
                }
            }
            case 37 -> {
                if (data.length >= 5) {
                    FxClient.add(new Gather(vecAt(data, 1), (int) data[4]));
                }
            }
            default -> {
                // unknown kinds are not drawn
            }
        }
    }

    /**
     * Packs entity and volley into one key. Only the low six bits of the volley are kept, so
     * volley numbers count modulo 64. Example: entity 5, volley 3 gives 5 * 64 + 3 = 323, then XOR
     * with the base.
     */
    static int shotsKey(int entity, int volley) {
        return 0x54070000 ^ (entity * 64 + (volley & 63));
    }

    /** A shot has landed: stop drawing it and throw a few motes where it hit. */
    static void spent(int entity, int volley, int index, class_243 at) {
        int key = shotsKey(entity, volley);
        // Checks every effect with this key, not just the first. The index is range-checked
        // against that effect's own dead array, so a bad index just flags nothing.
        for (FxEffects.Effect e : FxClient.all()) {
            if (e.key == key && e instanceof Shots s
                    && index >= 0 && index < s.dead.length) {
                s.dead[index] = true;
            }
        }
        // The impact motes are thrown whether or not a matching volley was found. Their vertical
        // speed is the absolute value of a random component plus 0.03, so it is never below 0.03
        // and the sparks always pop upward.
        for (int i = 0; i < 8; i++) {
            class_243 r = FxEffects.randomDir().method_1021(0.12);
            mote(at, r.field_1352, Math.abs(r.field_1351) + 0.03, r.field_1350);
        }
    }

    static void mote(class_243 p, double vx, double vy, double vz) {
        // Each call picks one of the four MOTES colours at random. The velocity is passed on as
        // given.
        FxEffects.particle(new LightMoteOptions(
                MOTES[FxEffects.RANDOM.method_43048(MOTES.length)]), p, vx, vy, vz);
    }

    /** A tongue of fire from a grounded base, standing {@code h} up, leaning. */
    static void tongue(FxDraw draw, class_243 base, double h, float a, double sway) {
        // Near-zero alpha or height draws nothing. Fading callers thus drop the three ribbon calls
        // once a flame has gone.
        if (a <= 0.01f || h <= 0.02) {
            return;
        }
        // The middle point sits at 45% of the height with 40% of the sway. The tip is at full
        // height and sway, with 30% of the sway on the third axis. Example: h = 1 and sway = 0.1
        // put the middle at (0.04, 0.45, 0) and the tip at (0.1, 1, 0.03) from the base.
        class_243 mid = base.method_1031(sway * 0.4, h * 0.45, 0);
        class_243 tip = base.method_1031(sway, h, sway * 0.3);
        class_243[] path = {base, mid, tip};
        // Three layers from wide to narrow: molten, amber, and a white core that runs only from
        // base to middle. The last width and alpha of each are zero, so every layer tapers to a
        // point.
        draw.ribbon(path, new float[]{0.5f, 0.34f, 0.02f},
                new float[]{a * 0.7f, a * 0.55f, 0}, MOLTEN);
        draw.ribbon(path, new float[]{0.3f, 0.2f, 0.01f},
                new float[]{a * 0.8f, a * 0.6f, 0}, AMBER);
        draw.ribbon(new class_243[]{base, mid}, new float[]{0.14f, 0.05f},
                new float[]{a, a * 0.5f}, WHITE);
    }

    // ================================================================
    // primitives
    // ================================================================

    @Environment(EnvType.CLIENT)
    static final class MarkLine extends FxEffects.Effect {
        final class_243 from;
        final class_243 to;

        MarkLine(class_243 from, class_243 to, int life) {
            super(life);
            this.from = from;
            this.to = to;
        }

        @Override
        void render(FxDraw draw) {
            float t = t(draw);
            // The pulse runs between 0.5 and 1.0 at 1.3 radians per tick.
            float pulse = 0.75f + 0.25f * class_3532.method_15374((age + draw.partial) * 1.3f);
            // Alpha ramps in over the first three ticks and eases out over the whole life, then is
            // scaled by the pulse.
            float a = Math.min(1, (age + draw.partial) / 3) * (1 - FxEffects.easeIn(t)) * pulse;
            // Ends within half a block of each other in height count as level. Flat ribbons facing
            // UP then lie on the ground, while a sloped trace uses plain lines through the air.
            boolean floor = Math.abs(from.field_1351 - to.field_1351) < 0.5;
            if (floor) {
                // a level trace lies flat on the ground
                draw.ribbon(new class_243[]{from, to}, new float[]{0.55f, 0.55f},
                        new float[]{a * 0.5f, a * 0.5f}, AMBER, UP,
                        draw.glow(FxDraw.BAND), true);
                draw.ribbon(new class_243[]{from, to}, new float[]{0.18f, 0.18f},
                        new float[]{a, a}, WHITE, UP,
                        draw.glow(FxDraw.BAND), true);
            } else {
                draw.line(from, to, 0.16f, a * 0.6f, AMBER);
                draw.line(from, to, 0.05f, a, WHITE);
            }
            // The glow marks only the far end, where the trace points.
            draw.glowBall(to, 0.4, a * 0.6f, AMBER);
        }
    }

    @Environment(EnvType.CLIENT)
    static final class MarkRing extends FxEffects.Effect {
        final class_243 c;
        final double r;

        MarkRing(class_243 c, double r, int life) {
            super(life);
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw draw) {
            float t = t(draw);
            // Same fade-in and ease-out as MarkLine, with a slightly faster pulse of 1.4 radians
            // per tick.
            float a = Math.min(1, (age + draw.partial) / 3) * (1 - FxEffects.easeIn(t))
                    * (0.75f + 0.25f * class_3532.method_15374((age + draw.partial) * 1.4f));
            FxEffects.ring(draw, c, r, a * 0.7f, AMBER);
            FxEffects.ring(draw, c, r, a, WHITE);
            // The molten inner ring shrinks to 85% of r as t reaches 1, so it pulls away from the
            // other two.
            FxEffects.ring(draw, c, r * (1 - 0.15f * t), a * 0.4f, MOLTEN);
        }
    }

    @Environment(EnvType.CLIENT)
    static final class FireLine extends FxEffects.Effect {
        final class_243 from;
        final class_243 to;
        /**
         * About one tongue every 0.45 blocks, plus one so both ends get a tongue. A 2-block line
         * gives ceil(4.44) + 1 = 6 weights, each between 0 and 1.
         */
        final float[] seed;

        FireLine(class_243 from, class_243 to, int life) {
            super(life);
            this.from = from;
            this.to = to;
            // one fixed weight per tongue, so the flicker does not re-roll
            // every frame
            seed = new float[(int) Math.ceil(from.method_1022(to) / 0.45) + 1];
            for (int i = 0; i < seed.length; i++) {
                seed[i] = FxEffects.RANDOM.method_43057();
            }
        }

        @Override
        void onTick() {
            // sparks rising off the line, stopping shortly before the end
            if (age % 2 == 0 && age < life - 6) {
                // A random point along the line, raised 0.2, is given a sideways drift of at most
                // 0.02 each way and an upward speed between 0.06 and 0.11.
                class_243 p = from.method_35590(to, FxEffects.RANDOM.method_43058());
                mote(p.method_1031(0, 0.2, 0), (FxEffects.RANDOM.method_43058() - 0.5) * 0.04,
                        0.06 + FxEffects.RANDOM.method_43058() * 0.05,
                        (FxEffects.RANDOM.method_43058() - 0.5) * 0.04);
            }
        }

        @Override
        void render(FxDraw draw) {
            float t = t(draw);
            float tick = age + draw.partial;
            // the front runs the length in five ticks; the fade starts later
            float rise = Math.min(1, tick / 4);
            // fade stays at 1 until 35% of life, then eases to 0 over the remaining 65%. At t =
            // 0.675 the clamped input is 0.5.
            float fade = 1 - FxEffects.easeIn(class_3532.method_15363((t - 0.35f) / 0.65f, 0, 1));
            double reach = Math.min(1, tick / 5);
            class_243 end = from.method_35590(to, reach);
            draw.ribbon(new class_243[]{from, end}, new float[]{1, 0.7f},
                    new float[]{0.55f * fade, 0.4f * fade}, MOLTEN, UP,
                    draw.glow(FxDraw.BAND), true);
            draw.ribbon(new class_243[]{from, end}, new float[]{0.32f, 0.22f},
                    new float[]{fade, 0.8f * fade}, WHITE, UP,
                    draw.glow(FxDraw.BAND), true);
            // the tongues behind the front
            for (int i = 0; i < seed.length; i++) {
                // u is the tongue's fraction along the line: with six weights the tongues sit at
                // 0, 0.2 and so on up to 1. The loop stops at the first tongue past the running
                // front, so tongues appear behind it.
                double u = (double) i / (seed.length - 1);
                if (u > reach) {
                    break;
                }
                // The base height of 0.5 to 1.6 comes from the weight and shrinks to half toward
                // the far end. It grows with rise, falls with fade, and flickers between 0.6 and
                // 1.0 times, each tongue at its own rate set by its weight.
                double h = (0.5 + 1.1 * seed[i]) * (1 - u * 0.5) * rise * fade
                        * (0.8 + 0.2 * class_3532.method_15374(tick * (0.9f + seed[i]) + i));
                tongue(draw, from.method_35590(to, u), h, fade,
                        0.12 * class_3532.method_15374(tick * 0.6f + i * 1.7f));
            }
        }
    }

    @Environment(EnvType.CLIENT)
    static final class FireRing extends FxEffects.Effect {
        final class_243 c;
        final double r;

        FireRing(class_243 c, double r, int life) {
            super(life);
            this.c = c;
            this.r = r;
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            float t = t(draw);
            // Holds full strength until 30% of life, then eases out over the remaining 70%.
            float fade = 1 - FxEffects.easeIn(class_3532.method_15363((t - 0.3f) / 0.7f, 0, 1));
            // The drawn radius starts at 0.5 and grows toward r over about eight ticks, so the
            // ring spreads from its centre.
            double rr = 0.5 + (r - 0.5) * FxEffects.easeOut(tick / 8);
            FxEffects.ring(draw, c, rr, 0.8f * fade, MOLTEN);
            FxEffects.ring(draw, c, rr, 0.9f * fade, AMBER);
            FxEffects.ring(draw, c, rr * 0.98, fade, WHITE);
            // the tongues around the rim
            int n = (int) (rr * 6);
            for (int i = 0; i < n; i++) {
                double a = 2 * Math.PI * i / n;
                // The base height of 0.6 to 1.2 comes from |sin(i * 2.3)|, so each tongue keeps a
                // fixed height without random numbers.
                double h = (0.6 + 0.6 * Math.abs(class_3532.method_15374(i * 2.3f))) * fade
                        * (0.85 + 0.15 * class_3532.method_15374(tick * 0.8f + i));
                tongue(draw, c.method_1031(Math.cos(a) * rr, 0, Math.sin(a) * rr), h, fade,
                        0.1 * class_3532.method_15374(tick * 0.5f + i));
            }
            // a short flash as the ring catches
            if (tick < 3) {
                draw.glowBall(c.method_1031(0, 0.4, 0), r * 0.5, 1 - tick / 3, AMBER);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    static final class Cracks extends FxEffects.Effect {
        final class_243 c;
        final class_243[][] paths;

        Cracks(class_243 c, double r, int seed) {
            // Life is fixed at 34 ticks. The third constructor value is only used as a seed.
            super(34);
            this.c = c;
            // A fixed seed gives the same pattern every time: 8 to 11 cracks, each at an evenly
            // spaced angle plus up to half a step of jitter, with a length of 60 to 100% of r.
            Random rnd = new Random(seed);
            int n = 8 + rnd.nextInt(4);
            paths = new class_243[n][];
            for (int i = 0; i < n; i++) {
                double a = 2 * Math.PI * (i + rnd.nextDouble() * 0.5) / n;
                double len = r * (0.6 + 0.4 * rnd.nextDouble());
                // Five points per crack. The wobble is scaled by u, so each crack starts exactly
                // at the centre and bends more further out. The height of 0.02 keeps cracks just
                // above the ground.
                class_243[] p = new class_243[5];
                for (int k = 0; k < 5; k++) {
                    double u = k / 4.0;
                    double wob = (rnd.nextDouble() - 0.5) * 0.5 * u;
                    p[k] = c.method_1031(Math.cos(a + wob) * len * u, 0.02,
                            Math.sin(a + wob) * len * u);
                }
                paths[i] = p;
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // the cracks open outward, then linger and fade
            float open = FxEffects.easeOut(tick / 4);
            float fade = 1 - FxEffects.easeIn(class_3532.method_15363((t(draw) - 0.3f) / 0.7f, 0, 1));
            for (class_243[] p : paths) {
                // Points appear as the crack opens, but at least two are kept so there is always a
                // segment to draw. At open = 0.5, ceil(2.5) = 3 of the five points are drawn.
                int shown = Math.max(2, (int) Math.ceil(p.length * open));
                class_243[] q = Arrays.copyOf(p, shown);
                float[] w = new float[shown];
                float[] a = new float[shown];
                float[] w2 = new float[shown];
                float[] a2 = new float[shown];
                for (int k = 0; k < shown; k++) {
                    // u is measured against the full path, not the shown part, so the taper of a
                    // point doesn't change as the crack lengthens.
                    float u = (float) k / (p.length - 1);
                    w[k] = 0.32f * (1 - u * 0.7f);
                    a[k] = 0.7f * fade;
                    w2[k] = 0.1f * (1 - u * 0.6f);
                    a2[k] = fade;
                }
                draw.ribbon(q, w, a, AMBER, UP, draw.glow(FxDraw.BAND), true);
                draw.ribbon(q, w2, a2, WHITE, UP, draw.glow(FxDraw.BAND), true);
            }
        }
    }

    @Environment(EnvType.CLIENT)
    static final class Shots extends FxEffects.Effect {
        final class_243 from;
        final class_243[] vel;
        final boolean[] dead;
        final boolean feather;

        Shots(class_243 from, class_243[] vel, int life, boolean feather) {
            super(life + 1);
            this.from = from;
            this.vel = vel;
            // One landed flag per shot, set by spent. Flagged shots are skipped in render for the
            // rest of the effect's life.
            this.dead = new boolean[vel.length];
            this.feather = feather;
        }

        @Override
        void render(FxDraw draw) {
            // Positions come straight from origin plus velocity times elapsed ticks, so there is
            // no per-tick state and each shot flies straight at constant speed.
            float t = age + draw.partial;
            for (int i = 0; i < vel.length; i++) {
                if (dead[i]) {
                    continue;
                }
                class_243 v = vel[i];
                class_243 at = from.method_1019(v.method_1021(t));
                class_243 dirn = v.method_1029();
                // The trail grows with the distance flown, up to 2.4 for feathers or 2.0
                // otherwise, so it never reaches back past the origin.
                double tail = Math.min(t * v.method_1033(), feather ? 2.4 : 2.0);
                class_243 back = at.method_1020(dirn.method_1021(tail));
                if (feather) {
                    // a feather shot: a long shaft with a gold head
                    draw.line(back, at, 0.16f, 0.5f, AMBER);
                    class_243 root = at.method_1020(dirn.method_1021(0.9));
                    draw.line(root, at, 0.32f, 0.85f, WHITE);
                    draw.line(at.method_1020(dirn.method_1021(0.25)), at, 0.34f, 0.9f, GOLD);
                } else {
                    // a plain shot: a molten streak and a bright head
                    draw.line(back, at, 0.26f, 0.6f, MOLTEN);
                    draw.line(back.method_35590(at, 0.5), at, 0.16f, 0.8f, AMBER);
                    draw.glowBall(at, 0.35, 0.9f, AMBER);
                }
            }
        }
    }

    @Environment(EnvType.CLIENT)
    static final class Pillar extends FxEffects.Effect {
        final class_243 base;
        final double h;

        Pillar(class_243 base, double h, int life) {
            super(life);
            this.base = base;
            this.h = h;
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            float t = t(draw);
            // Grows to full height over three ticks, and fades only after 40% of life.
            float grow = FxEffects.easeOut(tick / 3);
            float fade = 1 - FxEffects.easeIn(class_3532.method_15363((t - 0.4f) / 0.6f, 0, 1));
            class_243 top = base.method_1031(0, h * grow, 0);
            draw.line(base, top, 2.2f * fade, 0.45f * fade, MOLTEN);
            draw.line(base, top, 1.2f * fade, 0.7f * fade, AMBER);
            draw.line(base, top, 0.5f * fade, fade, WHITE);
            // rings climbing the pillar
            for (double y = (tick * 0.3) % 1.2; y < h * grow; y += 1.2) {
                draw.ringAcross(base.method_1031(0, y, 0), UP, 0.9, 0.5f * fade, WHITE);
            }
            draw.glowBall(base.method_1031(0, 0.3, 0), 1.6 * fade, fade, AMBER);
        }
    }

    @Environment(EnvType.CLIENT)
    static final class LensCharge extends FxEffects.Effect {
        final class_243 c;
        final class_243 wheel;
        final double r;

        LensCharge(class_243 c, double r, class_243 wheel, int life) {
            super(life);
            this.c = c;
            this.r = r;
            this.wheel = wheel;
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            float t = t(draw);
            // the disc faces along z, toward the side the wheel is on
            class_243 axis = wheel.method_1020(c).method_18805(0, 0, 1).method_1027() > 1e-4
                    ? new class_243(0, 0, Math.signum(wheel.field_1350 - c.field_1350))
                    : new class_243(0, 0, 1);
            // side is perpendicular to both the disc axis and UP, so together with UP it spans the
            // disc's plane for placing the spokes.
            class_243 side = axis.method_1036(UP).method_1029();
            // four spokes from the wheel to the rim
            for (int k = 0; k < 4; k++) {
                // The spokes sit at 45, 135, 225 and 315 degrees, meeting the rim on its
                // diagonals.
                double a = Math.PI / 4 + k * Math.PI / 2;
                class_243 rim = c.method_1019(side.method_1021(Math.cos(a) * r))
                        .method_1031(0, Math.sin(a) * r, 0);
                draw.slash(wheel, rim, 0.5f, 0.8f, tick * 0.6f, false);
            }
            // rings contracting toward the centre
            for (int k = 0; k < 3; k++) {
                // Three rings a third of a cycle apart, each shrinking from r to nothing over
                // about 16.7 ticks (1 / 0.06). Each brightens as it shrinks, then jumps back out
                // to the rim.
                double s = (tick * 0.06 + k / 3.0) % 1;
                draw.slashRing(c, axis, r * (1 - s), 0.45f, 0.7f * (float) s,
                        tick * 0.4f, false);
            }
            // Disc alpha and the size of the white core both grow with t, so the charge brightens
            // toward its end.
            draw.disc(c, axis, r * 0.95, tick * 0.02, 0.25f + 0.55f * t,
                    AMBER, FxDraw.GLOW);
            draw.glowBall(c, r * 0.35 * (0.4 + 0.6 * t), 0.5f + 0.5f * t, WHITE);
        }
    }

    @Environment(EnvType.CLIENT)
    static final class GreatRay extends FxEffects.Effect {
        final class_243 from;
        final class_243 to;
        final double r;
        final int fire;

        GreatRay(class_243 from, class_243 to, double r, int fire) {
            // Life is the firing ticks plus six, leaving exactly the six ticks over which end
            // closes the beam.
            super(fire + 6);
            this.from = from;
            this.to = to;
            this.r = r;
            this.fire = fire;
        }

        @Override
        void onTick() {
            // motes around the near half of the beam while it fires
            if (age < fire) {
                for (int i = 0; i < 3; i++) {
                    // Motes are placed only over the half of the beam nearer the source, scattered
                    // r * 1.2 around it, with a small sideways drift and a slow rise.
                    class_243 p = from.method_35590(to, FxEffects.RANDOM.method_43058() * 0.5)
                            .method_1019(FxEffects.randomDir().method_1021(r * 1.2));
                    mote(p, (FxEffects.RANDOM.method_43058() - 0.5) * 0.08, 0.04,
                            (FxEffects.RANDOM.method_43058() - 0.5) * 0.08);
                }
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // a wide flare for the first ticks, then hold, then close over six ticks
            float bloom = tick < 3 ? 1.6f - 0.2f * tick : 1f;
            // end stays at 1 while firing, then falls linearly to 0 over six ticks. At fire + 3 it
            // is 0.5.
            float end = tick > fire ? 1 - class_3532.method_15363((tick - fire) / 6, 0, 1) : 1f;
            // Width falls from 1.6 times r at tick 0 to about 1.2 near tick 3, then holds at 1. It
            // shimmers by up to 6%.
            float w = (float) r * bloom * end
                    * (0.94f + 0.06f * class_3532.method_15374(tick * 2.7f));
            draw.slash(from, to, w * 2.4f, end, tick * 1.2f, false);
            // rings travelling along the beam
            class_243 axis = to.method_1020(from);
            double len = axis.method_1033();
            // Rings every 3 blocks scroll out from the source at 0.8 per tick, fading to 40%
            // strength at the far end.
            for (double s = (tick * 0.8) % 3; s < len; s += 3) {
                draw.slashRing(from.method_1019(axis.method_1021(s / len)), axis,
                        r * 1.5, 0.3f, 0.6f * end * (float) (1 - s / len * 0.6), tick, false);
            }
            draw.glowBall(from, r * 3.5 * end, end, AMBER);
        }
    }

    @Environment(EnvType.CLIENT)
    static final class HeldRing extends FxEffects.Effect {
        final class_243 c;

        HeldRing(class_243 c, int life) {
            super(life);
            this.c = c;
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // Alpha ramps in over three ticks and eases out only over the last 20% of life.
            float a = Math.min(1, tick / 3) * (1 - FxEffects.easeIn(class_3532.method_15363((t(draw) - 0.8f) / 0.2f, 0, 1)));
            draw.ringAcross(c, UP, 1.2, 0.9f * a, WHITE);
            // The second ring's facing axis turns in the horizontal plane at 0.15 radians per
            // tick, about one full turn every 42 ticks.
            draw.ringAcross(c, new class_243(Math.cos(tick * 0.15), 0, Math.sin(tick * 0.15)), 1.1, 0.7f * a, AMBER);
            draw.glowBall(c, 0.9, 0.35f * a, AMBER);
        }
    }

    @Environment(EnvType.CLIENT)
    static final class Held extends FxEffects.Effect {
        final class_243 lens;

        Held(class_243 lens, int life) {
            super(life);
            this.lens = lens;
        }

        @Override
        void onTick() {
            class_310 mc = class_310.method_1551();
            class_746 p = mc.field_1724;
            // Steers the local player only while p.method_5854() is a HeraldHold. Otherwise life
            // drops to 0, cutting the effect short.
            if (p == null || !(p.method_5854() instanceof HeraldHold)) {
                life = 0;
                return;
            }
            if (age < 6) {
                // clear the action bar message
                mc.field_1705.method_1758(class_2561.method_43473(), false);
            }
            // turn the view a quarter of the way toward the lens each tick
            class_243 to = lens.method_1020(p.method_33571());
            // A lens straight along +z gives a yaw of 0, and one straight above gives a pitch of
            // -90.
            float yaw = (float) Math.toDegrees(Math.atan2(-to.field_1352, to.field_1350));
            float pitch = (float) -Math.toDegrees(Math.atan2(to.field_1351,
                    Math.sqrt(to.field_1352 * to.field_1352 + to.field_1350 * to.field_1350)));
            // Each tick closes a quarter of the remaining gap, so 0.75^n of it is left after n
            // ticks: about 18% after six. The yaw gap goes through method_15393 before scaling.
            p.method_36456(p.method_36454() + class_3532.method_15393(yaw - p.method_36454()) * 0.25f);
            p.method_36457(p.method_36455() + (pitch - p.method_36455()) * 0.25f);
        }

        /**
         * Draws nothing. The effect exists only for its per-tick view steering.
         */
        @Override
        void render(FxDraw draw) {
        }
    }

    // ================================================================
    // the boss
    // ================================================================

    /**
     * The flame extending the boss's blade upward. The blade itself comes
     * from {@link GlasswrightRenderer}; without it a point above the boss
     * is used.
     */
    @Environment(EnvType.CLIENT)
    static final class NoonBlade extends FxEffects.Effect {
        final int boss;

        NoonBlade(int boss, int life) {
            super(life);
            this.boss = boss;
        }

        @Override
        boolean late() {
            return true;
        }

        @Override
        void render(FxDraw draw) {
            class_638 level = class_310.method_1551().field_1687;
            class_1297 e = level == null ? null
                    : level.method_8469(boss);
            // Draws nothing in a frame where the boss id doesn't resolve in the client level.
            if (e == null) {
                return;
            }
            class_243[] blade = GlasswrightRenderer.blade(boss);
            // blade[0] is the base and blade[1] the tip. Without a blade, the tip is 6.4 above the
            // boss's interpolated position and the base 3 below the tip.
            class_243 tip = blade != null ? blade[1]
                    : e.method_30950(draw.partial).method_1031(0, 6.4, 0);
            class_243 base = blade != null ? blade[0] : tip.method_1031(0, -3, 0);
            class_243 dir = tip.method_1020(base);
            // A blade whose ends coincide falls back to UP, so normalizing never sees a
            // zero-length direction.
            dir = dir.method_1027() < 1e-4 ? UP : dir.method_1029();
            float tick = age + draw.partial;
            // grows over twelve ticks, fades over the last six
            float grow = FxEffects.easeOut(class_3532.method_15363(tick / 12, 0, 1));
            // end is 1 until life - 6, then falls to 0 at life. With a life of 40 it is 0.5 at
            // tick 37.
            float end = 1 - class_3532.method_15363((tick - (life - 6)) / 6, 0, 1);
            // At full growth the flame reaches 30 blocks beyond the tip.
            class_243 top = tip.method_1019(dir.method_1021(30f * grow));
            float w = (1f + 0.08f * class_3532.method_15374(tick * 2.9f)) * end;
            draw.slash(base, top, w * 3f, end, tick * 0.9f, false);
            // rings travelling along the blade
            double len = top.method_1022(base);
            // Rings every 4 blocks scroll along at 1.4 per tick, fading to 30% strength toward the
            // top.
            for (double sx = (tick * 1.4) % 4; sx < len; sx += 4) {
                draw.slashRing(base.method_1019(dir.method_1021(sx)), dir, 1.6, 0.35f,
                        0.6f * end * (float) (1 - sx / len * 0.7), tick, false);
            }
            draw.glowBall(tip, 3.0 * end, 0.8f * end, AMBER);
            draw.glowBall(top, 2.0 * end, 0.6f * end, WHITE);
        }
    }

    /**
     * A shard with a glow, and a streak trailing behind it along
     * {@code way} when that is non-zero.
     */
    static void sunShard(FxDraw draw, class_243 c, class_243 way, double half, float alpha) {
        // Below alpha 0.01 neither the streak, the shard nor the glow is drawn.
        if (alpha <= 0.01f) {
            return;
        }
        // The streak runs 3.2 half-sizes back from the centre, against way. A zero way has no
        // direction, so no streak is drawn.
        if (way.method_1027() > 1e-6) {
            draw.slash(c.method_1020(way.method_1029().method_1021(half * 3.2)), c,
                    (float) half * 1.1f, alpha * 0.9f, 0, false);
        }
        shard(draw, c, half, alpha);
        draw.glowBall(c, half * 2.2, alpha * 0.35f, AMBER);
    }

    /**
     * A cloud of shards bursting off one point, flying along the scatter
     * path and raining down at the other end.
     */
    @Environment(EnvType.CLIENT)
    static final class ShardStream extends FxEffects.Effect {
        /**
         * Fixed length of the fall-in phase. Life is apart + flight + GATHER, covering the burst,
         * the flight and the fall-in in that order.
         */
        static final int GATHER = 12;
        final class_243 from;
        final class_243 to;
        final int apart;
        final int flight;
        final class_243[] off;
        final float[] lag;

        ShardStream(class_243 from, class_243 to, int apart, int flight) {
            super(apart + flight + GATHER);
            this.from = from;
            this.to = to;
            this.apart = apart;
            this.flight = flight;
            // 40 shards, each with an offset of 0.4 to 1.3 blocks stretched 1.4 times vertically,
            // and a lag of up to 0.35 of the path behind the flight head.
            off = new class_243[40];
            lag = new float[off.length];
            for (int i = 0; i < off.length; i++) {
                off[i] = FxEffects.randomDir().method_18805(1, 1.4, 1)
                        .method_1021(0.4 + FxEffects.RANDOM.method_43058() * 0.9);
                lag[i] = FxEffects.RANDOM.method_43057() * 0.35f;
            }
        }

        /** Position along the scatter path at parameter u, lifted to body height. */
        class_243 at(double u) {
            return Glasswright.scatterPath(from, to, u).method_1031(0, 1.6, 0);
        }

        @Override
        void onTick() {
            // Motes follow the head only in the flight window, at the path point for the current
            // tick.
            if (age >= apart && age < apart + flight) {
                class_243 p = at((double) (age - apart) / flight);
                for (int i = 0; i < 3; i++) {
                    class_243 v = FxEffects.randomDir().method_1021(0.06);
                    mote(p.method_1019(FxEffects.randomDir().method_1021(0.6)), v.field_1352, v.field_1351, v.field_1350);
                }
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            if (tick < apart) {
                // the burst at the origin
                float a = tick / apart;
                class_243 c = from.method_1031(0, 2.4, 0);
                for (int i = 0; i < off.length; i++) {
                    sunShard(draw, c.method_1019(off[i].method_1021(1.4 + 1.4 * a)), off[i],
                            0.26, Math.min(1, a * 2));
                }
                draw.glowBall(c, 1.2 + a * 1.2, 0.3f + 0.5f * a, AMBER);
                return;
            }
            if (tick < apart + flight) {
                // the flight: each shard follows the path with its own lag
                float u = (tick - apart) / flight;
                // The head runs to 1.35 so that even a shard lagging the full 0.35 reaches the end
                // of the path when the flight ends. Each shard's position is clamped to 0 to 1.
                float head = u * 1.35f;
                for (int i = 0; i < off.length; i++) {
                    double ui = class_3532.method_15363(head - lag[i], 0, 1);
                    // The offset is 0.45 of its size at both ends of the path and full size at the
                    // middle, through sin(pi * ui). The cloud swells in flight and narrows at each
                    // end.
                    class_243 p = at(ui).method_1019(off[i].method_1021(0.45 + 0.55 * Math.sin(Math.PI * ui)));
                    // back is the same shard 0.05 earlier on the path. It gives a short trail and
                    // the direction sunShard streaks along.
                    class_243 back = at(Math.max(0, ui - 0.05))
                            .method_1019(off[i].method_1021(0.45 + 0.55 * Math.sin(Math.PI * Math.max(0, ui - 0.05))));
                    draw.line(back, p, 0.07f, 0.6f, AMBER);
                    sunShard(draw, p, p.method_1020(back), 0.26, 1);
                }
                // a streak along the path ending at the head
                int n = 9;
                class_243[] path = new class_243[n];
                float[] w = new float[n];
                float[] s = new float[n];
                for (int k = 0; k < n; k++) {
                    float f = (float) k / (n - 1);
                    path[k] = at(class_3532.method_15363(head - 0.4f * (1 - f), 0, 1));
                    w[k] = 0.4f + 1.5f * f;
                    s[k] = 0.2f + 0.8f * f;
                }
                draw.slash(path, w, s, tick * 1.2f, false);
                draw.glowBall(at(Math.min(1, head)), 1.4, 0.8f, WHITE);
                return;
            }
            // the shards fall in at the destination
            float v = class_3532.method_15363((tick - (apart + flight)) / GATHER, 0, 1);
            float a = 1 - v;
            class_243 c = to.method_1031(0, 2.4, 0);
            for (int i = 0; i < off.length; i++) {
                sunShard(draw, c.method_1019(off[i].method_1021(2.6 * (1 - FxEffects.easeOut(v)))),
                        off[i].method_1021(-1), 0.24, a);
            }
            draw.glowBall(c, 2.0 * (1 - v * 0.6), 0.9f * a, WHITE);
            if (tick - apart - flight < 4) {
                draw.slashRing(to.method_1031(0, 0.1, 0), UP,
                        0.6 + (tick - apart - flight) * 0.6, 0.35f, 0.9f * a, tick, false);
            }
        }
    }

    /** Shards drawing in from around a point above the given feet. */
    @Environment(EnvType.CLIENT)
    static final class Gather extends FxEffects.Effect {
        final class_243 c;
        final class_243[] off;

        Gather(class_243 feet, int life) {
            // The given life plus one, so the progress reaches 1 exactly at the given tick count.
            super(life + 1);
            c = feet.method_1031(0, 2.4, 0);
            off = new class_243[18];
            for (int i = 0; i < off.length; i++) {
                // 18 shards start 2 to 3.2 blocks out around a point 2.4 above the feet.
                off[i] = FxEffects.randomDir().method_1021(2 + FxEffects.RANDOM.method_43058() * 1.2);
            }
        }

        @Override
        void render(FxDraw draw) {
            // t is clamped to 0 to 1 over life - 1 ticks.
            float t = class_3532.method_15363((age + draw.partial) / (life - 1), 0, 1);
            float in = FxEffects.easeIn(t);
            for (class_243 o : off) {
                class_243 p = c.method_1019(o.method_1021(1 - in));
                // The trail end is capped at the starting offset, so early on the trail is pinned
                // there. Later it stays a quarter of the offset behind the shard, which moves in
                // slowly at first under easeIn.
                class_243 back = c.method_1019(o.method_1021(Math.min(1, 1.25 - in)));
                draw.line(back, p, 0.06f, 0.6f * t, AMBER);
                sunShard(draw, p, o.method_1021(-1), 0.13, 0.4f + 0.6f * t);
            }
            draw.glowBall(c, 0.8 + 1.6 * t, 0.3f + 0.6f * t, WHITE);
        }
    }

    /**
     * A flash-step: a burst at the origin, a marker ring at the destination
     * until {@code gone}, then shards converging at the destination.
     */
    @Environment(EnvType.CLIENT)
    static final class StepFlash extends FxEffects.Effect {
        final class_243 from;
        final class_243 to;
        final int gone;
        final class_243[] out;
        final class_243[] in;

        StepFlash(class_243 from, class_243 to, int gone) {
            // The arrival shards run from gone - 3 to gone + 9, which is the end of life.
            super(gone + 9);
            this.from = from;
            this.to = to;
            this.gone = gone;
            out = new class_243[26];
            in = new class_243[20];
            for (int i = 0; i < out.length; i++) {
                out[i] = FxEffects.randomDir().method_1021(0.35 + FxEffects.RANDOM.method_43058() * 0.45);
            }
            for (int i = 0; i < in.length; i++) {
                in[i] = FxEffects.randomDir().method_1021(1.4 + FxEffects.RANDOM.method_43058() * 1.0);
            }
        }

        @Override
        void onTick() {
            // Only at age 0, 16 motes burst from 1.6 up at the origin.
            if (age == 0) {
                for (int i = 0; i < 16; i++) {
                    class_243 v = FxEffects.randomDir().method_1021(0.3);
                    mote(from.method_1031(0, 1.6, 0), v.field_1352, v.field_1351, v.field_1350);
                }
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            if (tick < 7) {
                // the origin: a bright burst, a widening ground ring, a
                // star along the camera's axes and flying shards
                float a = 1 - tick / 7;
                class_243 c = from.method_1031(0, 2.4, 0);
                draw.glowBall(c, 3.2 * (0.5 + 0.5 * a), a, WHITE);
                draw.slashRing(from.method_1031(0, 0.1, 0), UP, 0.8 + tick * 0.7, 0.4f, 0.9f * a, tick, false);
                class_243 left = new class_243(draw.camLeft.x(), draw.camLeft.y(), draw.camLeft.z());
                class_243 up = new class_243(draw.camUp.x(), draw.camUp.y(), draw.camUp.z());
                // The star shrinks away over four ticks, while the rest of the burst lasts seven.
                float star = Math.max(0, 1 - tick / 4);
                if (star > 0) {
                    draw.slash(c.method_1019(left.method_1021(3.0 * star + 0.4)),
                            c.method_1020(left.method_1021(3.0 * star + 0.4)),
                            0.5f * star + 0.1f, star, 0, false);
                    draw.slash(c.method_1019(up.method_1021(2.4 * star + 0.3)),
                            c.method_1020(up.method_1021(2.4 * star + 0.3)),
                            0.4f * star + 0.1f, star, 0, false);
                }
                for (class_243 o : out) {
                    sunShard(draw, c.method_1019(o.method_1021(1 + tick * 1.1)), o, 0.15, a);
                }
            }
            // the destination marker, shrinking until the arrival
            if (tick < gone + 2) {
                // The marker fades in over two ticks, holds, then fades over the two ticks after
                // gone. Its radius shrinks from 1.3 to 0.9 by gone.
                float a = Math.min(1, tick / 2) * (tick > gone ? 1 - (tick - gone) / 2 : 1f);
                float r = (float) (1.3 - 0.4 * class_3532.method_15363(tick / gone, 0, 1));
                class_243 c = to.method_1031(0, 0.06, 0);
                draw.slashRing(c, UP, r, 0.3f, 0.9f * a, tick * 0.5f, false);
                // Twelve outward marks around the marker, turning slowly at 0.05 radians per tick.
                for (int i = 0; i < 12; i++) {
                    double ang = i * Math.PI / 6 + tick * 0.05;
                    class_243 o = new class_243(Math.cos(ang), 0, Math.sin(ang));
                    draw.slash(c.method_1019(o.method_1021(r * 1.05)), c.method_1019(o.method_1021(r * 1.05 + 0.45)),
                            0.18f, 0.8f * a, 0, false);
                }
            }
            // the arrival: shards converging on the destination
            float back = tick - (gone - 3);
            // Arrival: the shards close in over four ticks at full alpha, then fade out over
            // eight. Once converged they are drawn at half alpha inside a white glow.
            if (back > 0 && back < 12) {
                float u = class_3532.method_15363(back / 4, 0, 1);
                float a = back < 4 ? 1 : 1 - (back - 4) / 8;
                class_243 c = to.method_1031(0, 2.4, 0);
                for (class_243 o : in) {
                    sunShard(draw, c.method_1019(o.method_1021(1 - FxEffects.easeIn(u))),
                            o.method_1021(-1), 0.14, a * (u < 1 ? 1 : 0.5f));
                }
                if (u >= 1) {
                    draw.glowBall(c, 2.4 * a, a, WHITE);
                }
            }
        }
    }

    /**
     * A focused beam from a lens to a moving spot, leaving a burning trail;
     * it ends either by erupting along the trail or by fading.
     */
    @Environment(EnvType.CLIENT)
    static final class LensFocus extends FxEffects.Effect {
        /**
         * The focus is redrawn from the latest lens point each time move is called.
         */
        class_243 lens;
        /**
         * The previous and latest focus points, so the beam can ease between updates.
         */
        class_243 was;
        class_243 now;
        /**
         * The age at the last move, used to tell whether updates are still arriving.
         */
        int seen;
        /**
         * The trail and heights lists grow together, so heights.get(i) always matches trail point
         * i.
         */
        final List<class_243> trail = new ArrayList<>();
        final List<Float> heights = new ArrayList<>();
        /**
         * erupted and faded hold the age at which end was called, or -1 while the focus is live.
         * lensFocus and lensFocusEnd only touch a focus with both still at -1.
         */
        int erupted = -1;
        int faded = -1;

        LensFocus(class_243 lens, class_243 at) {
            // Starts with 20 ticks. Each move extends life to at least 20 past the current age, so
            // the focus lasts as long as updates keep coming.
            super(20);
            this.lens = lens;
            this.now = at;
            this.was = at;
        }

        void move(class_243 lens, class_243 at) {
            this.lens = lens;
            this.was = now;
            this.now = at;
            this.seen = age;
            // A trail point is added only when the new spot is past a 0.16 threshold from the last
            // one measured with method_1025, so a focus held still doesn't pile up points.
            if (trail.isEmpty() || trail.get(trail.size() - 1).method_1025(at) > 0.16) {
                trail.add(at);
                // each tongue keeps its own height
                heights.add(0.4f + FxEffects.RANDOM.method_43057() * 0.6f);
            }
            life = Math.max(life, age + 20);
        }

        /** Erupt along the trail, or let the focus fade. */
        void end(boolean erupt) {
            // An eruption gets 20 more ticks; a plain fade gets 8.
            if (erupt) {
                erupted = age;
                life = age + 20;
            } else {
                faded = age;
                life = age + 8;
            }
        }

        @Override
        void onTick() {
            // Motes rise at the focus only while it is live and was moved within the last two
            // ticks.
            if (erupted < 0 && faded < 0 && age - seen <= 2) {
                mote(now.method_1031(0, 0.2, 0),
                        (FxEffects.RANDOM.method_43058() - 0.5) * 0.08, 0.08,
                        (FxEffects.RANDOM.method_43058() - 0.5) * 0.08);
            }
            if (erupted >= 0 && age - erupted < 4 && !trail.isEmpty()) {
                // sparks off random points of the trail after an eruption
                for (int i = 0; i < 6; i++) {
                    class_243 p = trail.get(FxEffects.RANDOM.method_43048(trail.size()));
                    mote(p.method_1031(0, 0.3, 0), (FxEffects.RANDOM.method_43058() - 0.5) * 0.1,
                            0.15 + FxEffects.RANDOM.method_43058() * 0.1,
                            (FxEffects.RANDOM.method_43058() - 0.5) * 0.1);
                }
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // After a plain fade the strength falls linearly over 8 ticks. After an eruption it
            // holds for 6 ticks, then eases to 0 over 14, filling the 20 ticks end gives.
            float fade = faded >= 0
                    ? 1 - class_3532.method_15363((tick - faded) / 8, 0, 1)
                    : erupted >= 0
                    ? 1 - FxEffects.easeIn(class_3532.method_15363((tick - erupted - 6f) / 14f, 0, 1))
                    : 1f;
            // The beam hides once updates stop for more than two ticks, but the trail keeps
            // burning until the effect ends.
            if (erupted < 0 && faded < 0 && age - seen <= 2) {
                // the beam and its focus, eased from the previous spot to the current one
                class_243 p = was.method_35590(now, class_3532.method_15363(draw.partial + (age - seen), 0, 1));
                float flick = 0.9f + 0.1f * class_3532.method_15374(tick * 2.3f);
                draw.slash(lens, p, 0.75f * flick, 0.9f, tick * 1.4f, false);
                draw.line(lens, p, 0.22f, 0.8f, WHITE);
                draw.glowBall(p.method_1031(0, 0.15, 0), 1.0 * flick, 1.0f, WHITE);
                draw.glowBall(lens, 2.4, 0.6f, AMBER);
                draw.slashRing(p, UP, 0.75 + 0.1 * class_3532.method_15374(tick * 1.7f), 0.25f, 0.9f, tick, false);
                // a small circle of tongues at the focus
                for (int i = 0; i < 5; i++) {
                    double a = i * Math.PI * 2 / 5 + tick * 0.4;
                    tongue(draw, p.method_1031(Math.cos(a) * 0.35, 0, Math.sin(a) * 0.35),
                            0.5 + 0.3 * class_3532.method_15374(tick + i), 1f, 0.1 * class_3532.method_15374(tick * 0.7f + i));
                }
            }
            // the burning trail along the walked path
            int n = trail.size();
            if (n >= 2) {
                class_243[] path = trail.toArray(new class_243[0]);
                float[] w = new float[n];
                float[] a = new float[n];
                float[] w2 = new float[n];
                float[] a2 = new float[n];
                for (int i = 0; i < n; i++) {
                    w[i] = 0.85f;
                    a[i] = 0.5f * fade;
                    w2[i] = 0.28f;
                    a2[i] = 0.9f * fade;
                }
                draw.ribbon(path, w, a, MOLTEN, UP, draw.glow(FxDraw.BAND), true);
                draw.ribbon(path, w2, a2, WHITE, UP, draw.glow(FxDraw.BAND), true);
                // burst ramps from 0 to 1 over three ticks after an eruption, raising the tongues
                // to as much as 3.6 times their height.
                float burst = erupted >= 0
                        ? class_3532.method_15363((tick - erupted) / 3f, 0, 1) : 0f;
                // Tongues stand on every second trail point, and the eruption columns on every
                // third.
                for (int i = 0; i < n; i += 2) {
                    double h = heights.get(i) * (1 + 2.6 * burst) * fade
                            * (0.85 + 0.15 * class_3532.method_15374(tick * 0.9f + i));
                    tongue(draw, path[i], h, fade,
                            0.1 * class_3532.method_15374(tick * 0.6f + i * 1.3f));
                }
                if (erupted >= 0 && tick - erupted < 10) {
                    float e = 1 - (tick - erupted) / 10;
                    for (int i = 0; i < n; i += 3) {
                        draw.slash(path[i], path[i].method_1031(0, 3.2 * burst, 0),
                                0.5f, 0.8f * e, tick, false);
                    }
                    // The glow sits at the middle trail point, n / 2.
                    draw.glowBall(path[n / 2].method_1031(0, 0.6, 0), 2.5 * e, 0.6f * e, AMBER);
                }
            }
        }
    }

    /**
     * Moves the first live focus under this entity's key. A new one is registered only when none
     * is live, so an ended focus can finish its eruption while a fresh one starts.
     */
    static void lensFocus(int entity, class_243 lens, class_243 at) {
        int key = 0x5b470000 ^ entity;
        for (FxEffects.Effect e : FxClient.all()) {
            if (e.key == key && e instanceof LensFocus f
                    && f.erupted < 0 && f.faded < 0) {
                f.move(lens, at);
                return;
            }
        }
        FxClient.keyed(new LensFocus(lens, at), key);
    }

    /**
     * Ends every live focus under the key. With none live, nothing happens.
     */
    static void lensFocusEnd(int entity, boolean erupt) {
        int key = 0x5b470000 ^ entity;
        for (FxEffects.Effect e : FxClient.all()) {
            if (e.key == key && e instanceof LensFocus f
                    && f.erupted < 0 && f.faded < 0) {
                f.end(erupt);
            }
        }
    }

    /** A warning mark on the ground, tightening until the strike. */
    @Environment(EnvType.CLIENT)
    static final class NoonMark extends FxEffects.Effect {
        final class_243 c;
        final double r;
        final int warn;

        NoonMark(class_243 c, double r, int warn) {
            // Lives one tick beyond the warning.
            super(warn + 1);
            this.c = c;
            this.r = r;
            this.warn = warn;
        }

        @Override
        void onTick() {
            // Every second tick a mote appears 5 to 10 blocks up over a square 1.6r wide around
            // the centre, given a velocity of 0.35 straight down.
            if (age % 2 == 0) {
                mote(c.method_1031((FxEffects.RANDOM.method_43058() - 0.5) * r * 1.6,
                                5 + FxEffects.RANDOM.method_43058() * 5,
                                (FxEffects.RANDOM.method_43058() - 0.5) * r * 1.6),
                        0, -0.35, 0);
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // t goes from 0 to 1 over the warning. The outer ring closes from 1.5r to r, and the
            // pulse speeds up from 0.6 to 2.0 radians per tick.
            float t = class_3532.method_15363(tick / warn, 0, 1);
            float a = Math.min(1, tick / 4) * (0.8f + 0.2f * class_3532.method_15374(tick * (0.6f + t * 1.4f)));
            double rr = r * (1.5 - 0.5 * t);
            draw.slashRing(c, UP, rr, 0.32f, (0.55f + 0.45f * t) * a, tick * 0.5f, false);
            draw.slashRing(c, UP, rr * 0.55, 0.22f, (0.4f + 0.5f * t) * a, -tick * 0.5f, false);
            // radial marks between the inner and outer ring
            for (int i = 0; i < 16; i++) {
                double ang = i * Math.PI / 8 + tick * 0.02;
                // Even marks reach 1.18 of the outer radius and odd ones stop at it, giving
                // alternating long and short marks.
                double o = i % 2 == 0 ? 1.18 : 1.0;
                class_243 dir = new class_243(Math.cos(ang), 0, Math.sin(ang));
                draw.slash(c.method_1019(dir.method_1021(rr * 0.6)), c.method_1019(dir.method_1021(rr * o)),
                        0.14f, 0.75f * a, 0, false);
            }
            draw.glowBall(c, rr * 0.6, (0.2f + 0.4f * t) * a, AMBER);
            // A column 18 blocks tall whose width grows to 1.4r and whose alpha grows to 0.18 by
            // the strike.
            draw.line(c, c.method_1031(0, 18, 0), (float) (r * 1.4 * t), 0.18f * t * a, AMBER);
        }

        @Override
        boolean late() {
            return true;
        }
    }

    /** A pillar of light dropping from above onto a point. */
    @Environment(EnvType.CLIENT)
    static final class NoonPillar extends FxEffects.Effect {
        final class_243 c;
        final double r;

        NoonPillar(class_243 c, double r) {
            // A fixed 16-tick life, which the fade below reaches exactly.
            super(16);
            this.c = c;
            this.r = r;
        }

        @Override
        void onTick() {
            // Motes are thrown only in the first three ticks, ten per tick, always with an upward
            // speed of at least 0.1.
            if (age < 3) {
                for (int i = 0; i < 10; i++) {
                    class_243 v = FxEffects.randomDir().method_1021(0.3);
                    mote(c.method_1031(0, 0.4, 0), v.field_1352, Math.abs(v.field_1351) + 0.1, v.field_1350);
                }
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // drop eases in over two ticks, bringing the lower end from 26 blocks up down to the
            // point. fade starts at tick 4 and reaches 0 at tick 16.
            float drop = FxEffects.easeIn(class_3532.method_15363(tick / 2, 0, 1));
            float fade = 1 - FxEffects.easeIn(class_3532.method_15363((tick - 4) / 12, 0, 1));
            class_243 top = c.method_1031(0, 26, 0);
            class_243 bottom = top.method_35590(c, drop);
            // Width starts 1.4 times wider and narrows to normal by tick 3.
            float w = (float) (r * 1.3) * (tick < 3 ? 1.4f - 0.13f * tick : 1f) * fade;
            draw.slash(top, bottom, w * 2.2f, fade, tick * 1.5f, false);
            draw.line(top, bottom, w * 0.5f, fade, WHITE);
            for (double s = (tick * 1.2) % 2.5; s < 26 * drop; s += 2.5) {
                draw.slashRing(top.method_1031(0, -s, 0), UP, r * 1.2, 0.3f, 0.6f * fade, tick, false);
            }
            // The impact glow and the widening ground ring appear only once the drop has landed.
            if (drop >= 1) {
                draw.glowBall(c.method_1031(0, 0.4, 0), r * 2.2 * fade, fade, WHITE);
                draw.slashRing(c.method_1031(0, 0.05, 0), UP, r * (1 + tick * 0.15), 0.4f, 0.9f * fade, tick, false);
            }
        }

        @Override
        boolean late() {
            return true;
        }
    }

    // ================================================================
    // reflection and the remade blade
    // ================================================================

    /** A golden ripple on a plane given by its normal. */
    public static void wardRipple(class_243 at, class_243 normal) {
        // Public, so code outside this class can add a ripple directly, without going through an
        // effect packet.
        FxClient.add(new WardRipple(at, normal));
    }

    @Environment(EnvType.CLIENT)
    static final class WardRipple extends FxEffects.Effect {
        final class_243 c;
        final class_243 n;

        WardRipple(class_243 c, class_243 n) {
            super(14);
            this.c = c;
            this.n = n;
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // Fades linearly over the 14-tick life.
            float a = 1 - t(draw);
            // two widening rings on the plane, the second starting later
            draw.slashRing(c, n, 0.3 + tick * 0.16, 0.22f, 0.85f * a, tick, false);
            if (tick > 3) {
                draw.slashRing(c, n, 0.2 + (tick - 3) * 0.12, 0.16f, 0.6f * a,
                        tick, false);
            }
            draw.glowBall(c, 0.2 + 0.9 * a, 0.5f * a, GOLD);
            // four short diagonal streaks moving outward in the plane
            class_243 side = n.method_1036(UP).method_1029();
            for (int k = 0; k < 4; k++) {
                double ang = Math.PI / 2 * k + Math.PI / 4;
                class_243 dir = side.method_1021(Math.cos(ang))
                        .method_1019(UP.method_1021(Math.sin(ang)));
                class_243 from = c.method_1019(dir.method_1021(0.3 + tick * 0.1));
                draw.slash(from, from.method_1019(dir.method_1021(0.45)), 0.1f, 0.7f * a,
                        tick, false);
            }
        }
    }

    static final class_2960 SCENE_ART = Melrovex.id("textures/fx/high_noon_scene.png");

    /** A shard sprite from the scene art. */
    static void shard(FxDraw draw, class_243 c, double half, float alpha) {
        // Texture coordinates 0.0625 to 0.125 across and 0.5 to 0.625 down on the scene texture,
        // tinted WHITE.
        draw.sprite(c, half, SCENE_ART, 0.0625f, 0.5f, 0.125f, 0.625f, WHITE, alpha);
    }

    /** A feather sprite from the scene art. */
    static void feather(FxDraw draw, class_243 c, double half, float alpha) {
        // The cell next to the shard's, at 0.125 to 0.1875 across.
        draw.sprite(c, half, SCENE_ART, 0.125f, 0.5f, 0.1875f, 0.625f, WHITE, alpha);
    }

    /**
     * A parry flash: a star along the camera's axes, a ring facing the
     * camera, a glow and flying shards.
     */
    @Environment(EnvType.CLIENT)
    static final class ParryFlash extends FxEffects.Effect {
        final class_243 c;
        /**
         * All 16 pieces start at the centre and move at a fixed speed of 0.12 to 0.32 per tick, so
         * their positions are bits plus vel times tick.
         */
        final class_243[] bits = new class_243[16];
        final class_243[] vel = new class_243[16];

        ParryFlash(class_243 c) {
            super(12);
            this.c = c;
            for (int i = 0; i < bits.length; i++) {
                bits[i] = c;
                vel[i] = FxEffects.randomDir().method_1021(
                        0.12 + FxEffects.RANDOM.method_43058() * 0.2);
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            float t = t(draw);
            float a = 1 - t;
            // the camera's own axes, so the star stays flat to the view
            // from any angle
            float star = Math.max(0, 1 - tick / 5);
            class_243 left = new class_243(draw.camLeft.x(), draw.camLeft.y(), draw.camLeft.z());
            class_243 up = new class_243(draw.camUp.x(), draw.camUp.y(), draw.camUp.z());
            if (star > 0) {
                draw.slash(c.method_1019(left.method_1021(3.4 * star + 0.4)),
                        c.method_1020(left.method_1021(3.4 * star + 0.4)),
                        0.5f * star + 0.1f, star, 0, true);
                draw.slash(c.method_1019(up.method_1021(2.2 * star + 0.3)),
                        c.method_1020(up.method_1021(2.2 * star + 0.3)),
                        0.4f * star + 0.1f, star, 0, true);
            }
            // The ring's normal points from the camera to the centre, so the ring faces the
            // viewer. It widens 0.35 per tick.
            draw.slashRing(c, c.method_1020(draw.cam), 0.5 + tick * 0.35, 0.3f,
                    0.9f * a, tick, true);
            draw.glowBall(c, 1.6 * (1 - t * 0.6), a, WHITE);
            for (int i = 0; i < bits.length; i++) {
                shard(draw, bits[i].method_1019(vel[i].method_1021(tick)), 0.14, a);
            }
        }
    }

    /** A cloud of shards that drift slowly and fade. */
    @Environment(EnvType.CLIENT)
    static final class GuardShards extends FxEffects.Effect {
        final class_243[] at;
        final class_243[] vel;

        GuardShards(class_243 c, double r, int n) {
            // A fixed 46-tick life, regardless of the count or radius.
            super(46);
            at = new class_243[n];
            vel = new class_243[n];
            for (int i = 0; i < n; i++) {
                class_243 dir = FxEffects.randomDir();
                at[i] = c.method_1019(dir.method_1021(r * (0.4 + FxEffects.RANDOM.method_43058() * 0.6)));
                // Each shard drifts outward at 0.02 to 0.05 per tick with a slight constant
                // downward pull of 0.004.
                vel[i] = dir.method_1021(0.02 + FxEffects.RANDOM.method_43058() * 0.03)
                        .method_1031(0, -0.004, 0);
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // Full alpha for 70% of life, then a linear fade.
            float a = 1 - class_3532.method_15363((t(draw) - 0.7f) / 0.3f, 0, 1);
            for (int i = 0; i < at.length; i++) {
                // Sizes cycle through 0.16, 0.20 and 0.24 by index.
                shard(draw, at[i].method_1019(vel[i].method_1021(tick)), 0.16 + i % 3 * 0.04, a);
            }
        }
    }

    public static void remake(int player, boolean mirrorLeft, int ticks) {
        // ReflectedBladeHand is told about the blade before the visual is added. Both get the same
        // tick count.
        ReflectedBladeHand.want(player, mirrorLeft, ticks);
        FxClient.add(new BladeRemade(player, mirrorLeft, ticks));
    }

    /**
     * A blade of light forming at the mirror hand: streaks drawing in,
     * then the blade itself, held in the grip when there is one, with a
     * short trail behind its tip.
     */
    @Environment(EnvType.CLIENT)
    static final class BladeRemade extends FxEffects.Effect {
        final int player;
        final boolean mirrorLeft;
        // recent tip positions and their times, newest first
        final ArrayDeque<class_243> trail = new ArrayDeque<>();
        final ArrayDeque<Float> trailAt = new ArrayDeque<>();

        BladeRemade(int player, boolean mirrorLeft, int life) {
            super(life);
            this.player = player;
            this.mirrorLeft = mirrorLeft;
        }

        @Override
        void render(FxDraw draw) {
            class_638 level = class_310.method_1551().field_1687;
            class_1297 e = level == null ? null
                    : level.method_8469(player);
            if (!(e instanceof class_1309 p)) {
                return;
            }
            float tick = age + draw.partial;
            // now is the level time plus the partial tick, the clock ReflectedBladeHand.grip is
            // queried with. tick is the effect's own age.
            float now = level.method_8510() + draw.partial;
            ReflectedBladeHand.Grip grip = ReflectedBladeHand.grip(player, now);
            class_243 feet = p.method_30950(draw.partial);
            float yaw = class_3532.method_16439(draw.partial, p.field_6220, p.field_6283);
            class_243 fwd = class_243.method_1030(0, yaw);
            class_243 right = class_243.method_1030(0, yaw + 90);
            // hand is the right vector when mirrorLeft is set and its negation otherwise. mirror
            // is the opposite side.
            class_243 hand = mirrorLeft ? right : right.method_1021(-1);
            class_243 mirror = hand.method_1021(-1);
            // the point where the blade forms
            class_243 other = grip != null ? grip.other().method_1019(fwd.method_1021(0.15))
                    : feet.method_1019(fwd.method_1021(0.6)).method_1031(0, 1.35, 0)
                    .method_1019(mirror.method_1021(0.25));
            // Forming phase: eight streaks pull in toward the forming point, fading in over 3
            // ticks, full until 7 and gone by 10. Each streak's u loops at 0.12 per tick, offset
            // by an eighth from the next.
            if (tick < 10) {
                float a = Math.min(1, tick / 3) * (tick < 7 ? 1 : 1 - (tick - 7) / 3);
                for (int k = 0; k < 8; k++) {
                    double ang = Math.PI * k / 4 + tick * 0.1;
                    float u = (tick * 0.12f + k * 0.125f) % 1;
                    class_243 from = other.method_1019(hand.method_1021(Math.cos(ang) * 3.2 * (1 - u)))
                            .method_1031(0, Math.sin(ang) * 2.4 * (1 - u), 0)
                            .method_1019(fwd.method_1021(1.2 * (1 - u)));
                    draw.slash(from, from.method_35590(other, 0.35), 0.18f, 0.9f * a, tick, true);
                }
                draw.glowBall(other, 0.9 + tick * 0.05, 0.8f * a, WHITE);
            }
            // The blade shows only from tick 6, overlapping the last four ticks of streaks.
            if (tick < 6) {
                return;
            }
            // the blade follows the grip when there is one; otherwise it
            // moves from the forming point to a held pose
            class_243 blade;
            class_243 dir;
            if (grip != null) {
                blade = grip.hand();
                // raised, swung down, held, then brought back up
                float c = tick - 22;
                float strike = 9;
                // aim is 0.35 until tick 22, eases to -0.9 over four ticks, holds until c = 7,
                // then returns to 0.35 over two ticks. At c = 8 it is halfway back, at -0.275.
                float aim = c < 0 ? 0.35f
                        : c < 4 ? class_3532.method_16439(FxEffects.easeOut(c / 4), 0.35f, -0.9f)
                        : c < strike - 2 ? -0.9f
                        : class_3532.method_16439(Math.min(1, (c - (strike - 2)) / 2), -0.9f, 0.35f);
                dir = grip.way(aim);
            } else {
                class_243 heldBase = feet.method_1019(hand.method_1021(0.55)).method_1019(fwd.method_1021(0.15))
                        .method_1031(0, 2.05, 0);
                class_243 heldDir = hand.method_1021(0.45).method_1031(0, 0.9, 0)
                        .method_1019(fwd.method_1021(0.1)).method_1029();
                // Without a grip, over ticks 6 to 16 the blade moves from the forming point to a
                // pose beside the body, and its direction blends from outward to the held
                // direction.
                float u = FxEffects.easeOut(Math.min(1, (tick - 6) / 10));
                blade = other.method_35590(heldBase, u);
                dir = hand.method_1021(0.9).method_1031(0, 0.3, 0).method_1019(fwd.method_1021(-0.2))
                        .method_1029().method_35590(heldDir, u).method_1029();
            }
            // Before tick 16 the length follows the distance from the forming point plus 0.25,
            // clamped to 0.4 to 2.8. From tick 14 it blends toward 2.8, so reaching full length at
            // tick 16 has no jump.
            float len = tick < 16 ? (float) class_3532.method_15350(blade.method_1022(other) + 0.25,
                    0.4, 2.8) : 2.8f;
            if (tick >= 14 && tick < 16) {
                len = class_3532.method_16439((tick - 14) / 2, len, 2.8f);
            }
            // a three-point ribbon from hilt to tip, widest at the grip
            class_243 root = blade.method_1020(dir.method_1021(0.25));
            class_243 tip = blade.method_1019(dir.method_1021(len));
            draw.slash(new class_243[]{root, root.method_35590(tip, 0.5), tip},
                    new float[]{0.42f, 0.36f, 0.1f}, new float[]{1, 1, 0.8f},
                    tick * 0.6f, true);
            draw.glowBall(blade, 0.5, 0.7f, WHITE);
            if (tick < 16) {
                draw.glowBall(tip, 0.6, 0.8f, WHITE);
            }
            // the tip's trail over the last 2.5 ticks
            if (trail.isEmpty() || trail.peekFirst().method_1022(tip) > 0.02) {
                trail.addFirst(tip);
                trailAt.addFirst(tick);
            }
            while (!trailAt.isEmpty() && tick - trailAt.peekLast() > 2.5f) {
                trail.removeLast();
                trailAt.removeLast();
            }
            if (trail.size() > 2) {
                class_243[] path = trail.toArray(new class_243[0]);
                Float[] at = trailAt.toArray(new Float[0]);
                // drawn only for a long enough, upward-ending stroke
                float span = 0;
                for (int i = 1; i < path.length; i++) {
                    span += (float) path[i].method_1022(path[i - 1]);
                }
                // The trail shows only when its path is longer than 1.6 and the newest point is
                // more than 1 above the oldest. Alpha then ramps up over the next 1.5 of length: a
                // span of 2.35 gives 0.5.
                if (span > 1.6f && path[0].field_1351 - path[path.length - 1].field_1351 > 1) {
                    float[] w = new float[path.length];
                    float[] a = new float[path.length];
                    for (int i = 0; i < path.length; i++) {
                        // Each point's width and alpha shrink with its age, from 1 at the newest
                        // to 0 at 2.5 ticks old.
                        float fade = 1 - (tick - at[i]) / 2.5f;
                        w[i] = 1f * fade;
                        a[i] = 0.9f * fade
                                * Math.min(1, (span - 1.6f) / 1.5f);
                    }
                    draw.slash(path, w, a, 0, true);
                }
            }
        }
    }

    /**
     * A crescent of light rising from {@code from} through
     * {@code through}, up and slightly forward.
     */
    @Environment(EnvType.CLIENT)
    static final class RisingCrescent extends FxEffects.Effect {
        final class_243 from;
        final class_243 through;
        final class_243 top;
        final class_243 ctrl;

        RisingCrescent(class_243 from, class_243 through) {
            super(16);
            this.from = from;
            this.through = through;
            // fwd is the horizontal direction from from to through. top sits 4.5 above through and
            // 0.8 further along fwd.
            class_243 fwd = through.method_1020(from).method_18805(1, 0, 1).method_1029();
            this.top = through.method_1031(0, 4.5, 0).method_1019(fwd.method_1021(0.8));
            // control point chosen so the curve passes through `through`
            // at its midpoint
            this.ctrl = through.method_1021(2.0).method_1020(from.method_1019(top).method_1021(0.5));
        }

        /** Quadratic Bezier from {@code from} to {@code top}. */
        class_243 at(float u) {
            // Quadratic weights w², 2wu and u² sum to 1, so u = 0 gives from and u = 1 gives top.
            float w = 1 - u;
            return from.method_1021(w * w).method_1019(ctrl.method_1021(2 * w * u))
                    .method_1019(top.method_1021(u * u));
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            // head extends the drawn part of the curve from nothing to the top over three ticks.
            // The 21 samples always cover 0 to head.
            float head = Math.min(1, tick / 3);
            float fade = 1 - class_3532.method_15363((t(draw) - 0.35f) / 0.65f, 0, 1);
            int n = 20;
            class_243[] path = new class_243[n + 1];
            float[] w = new float[n + 1];
            float[] a = new float[n + 1];
            for (int i = 0; i <= n; i++) {
                float u = head * i / n;
                path[i] = at(u);
                // Width runs from about 0.4 at the start, up to 1.75 near the middle, down to 0.15
                // at the top.
                w[i] = 1.6f * class_3532.method_15374((float) Math.PI * Math.min(1, u * 0.95f + 0.05f)) + 0.15f;
                a[i] = fade;
            }
            draw.slash(path, w, a, -tick * 0.8f, true);
            // a vertical streak through the midpoint at the start
            if (tick < 8) {
                draw.slash(through.method_1031(0, -2.6, 0), through.method_1031(0, 5.5, 0),
                        0.4f, 1 - tick / 8, 0, true);
            }
            draw.glowBall(through, 2.2 * (1 - t(draw) * 0.5), fade, WHITE);
        }
    }

    /** A column of light rising from a base, with rings along it. */
    @Environment(EnvType.CLIENT)
    static final class LightPillar extends FxEffects.Effect {
        final class_243 c;
        final double h;
        final boolean silver;

        LightPillar(class_243 c, double h, int life, boolean silver) {
            super(life);
            this.c = c;
            this.h = h;
            this.silver = silver;
        }

        @Override
        boolean late() {
            return true;
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            float grow = FxEffects.easeOut(Math.min(1, tick / 3));
            // Full strength until life - 6, then a linear fade to 0 at the end of life.
            float fade = 1 - class_3532.method_15363((tick - (life - 6)) / 6, 0, 1);
            class_243 top = c.method_1031(0, h * grow, 0);
            draw.slash(c, top, 2.8f * fade, fade, -tick * 1.5f, silver);
            // rings climbing the column, fainter toward the top
            for (double y = (tick * 0.9) % 4; y < h * grow; y += 4) {
                // Ring radius wobbles between 1.6 and 2.4 with height, and ring alpha falls to 40%
                // at full height.
                draw.slashRing(c.method_1031(0, y, 0), UP, 2 + 0.4 * Math.sin(y),
                        0.3f, 0.7f * fade * (float) (1 - y / h * 0.6), tick, silver);
            }
            draw.glowBall(c.method_1031(0, 0.5, 0), 2.6 * fade, fade, WHITE);
        }
    }

    /**
     * Wings of light on a player's back, which burst into feathers and
     * shards at the end.
     */
    @Environment(EnvType.CLIENT)
    static final class Descent extends FxEffects.Effect {
        final int player;
        final class_243[] bits = new class_243[24];
        final class_243[] vel = new class_243[24];
        boolean burst;

        Descent(int player, int life) {
            super(life);
            this.player = player;
        }

        @Override
        void render(FxDraw draw) {
            class_638 level = class_310.method_1551().field_1687;
            class_1297 e = level == null ? null
                    : level.method_8469(player);
            if (!(e instanceof class_1309 p)) {
                return;
            }
            float tick = age + draw.partial;
            // end is life - 14, leaving 14 ticks for the burst. The wings fade in over four ticks
            // and fade out linearly over those last 14.
            float end = life - 14;
            float a = tick < end ? Math.min(1, tick / 4) : 1 - (tick - end) / 14;
            class_243 feet = p.method_30950(draw.partial);
            float yaw = class_3532.method_16439(draw.partial, p.field_6220, p.field_6283);
            class_243 fwd = class_243.method_1030(0, yaw);
            class_243 right = class_243.method_1030(0, yaw + 90);
            class_243 back = feet.method_1019(fwd.method_1021(-0.22)).method_1031(0, 1.35, 0);
            // The wings keep drawing four ticks past end, overlapping the start of the burst.
            if (tick < end + 4) {
                // two flapping wings, each an arm and seven feathers
                float flap = class_3532.method_15374(tick * 0.25f) * 12;
                for (int side = -1; side <= 1; side += 2) {
                    double lead = Math.toRadians(34 + flap);
                    class_243 root = back.method_1019(right.method_1021(side * 0.12));
                    // Only the x part is read: a growth factor capped at 1, reached when a is
                    // about 0.83.
                    class_243 grown = new class_243(Math.min(1, a * 1.2), 0, 0);
                    class_243 elbow = root.method_1019(right.method_1021(side * Math.cos(lead))
                            .method_1031(0, Math.sin(lead), 0)
                            .method_1019(fwd.method_1021(-0.4)).method_1029().method_1021(1.1 * grown.field_1352));
                    draw.slash(root, elbow, 0.3f, a, tick * 0.3f, true);
                    // Seven feathers fan from -45 to 50 degrees, rooted from 30% of the arm out to
                    // the elbow. They grow from 0.9 to 2.5 long further out, with even ones 0.2
                    // longer.
                    for (int k = 0; k < 7; k++) {
                        double f = k / 6.0;
                        double ang = Math.toRadians(-45 + f * 95 + flap * (0.4 + f));
                        double len = (0.9 + 1.6 * f + (k % 2 == 0 ? 0.2 : 0)) * grown.field_1352;
                        class_243 base = root.method_35590(elbow, 0.3 + 0.7 * f);
                        class_243 out = right.method_1021(side * Math.cos(ang))
                                .method_1031(0, Math.sin(ang), 0).method_1019(fwd.method_1021(-0.45)).method_1029();
                        class_243 tip = base.method_1019(out.method_1021(len));
                        draw.slash(new class_243[]{base, base.method_35590(tip, 0.5), tip},
                                new float[]{0.3f, 0.26f, 0.06f},
                                new float[]{a, a, a * 0.8f}, tick * 0.3f, true);
                    }
                }
                draw.glowBall(back, 1.2, 0.5f * a, WHITE);
            }
            // at the end the wings burst apart
            if (tick >= end && !burst) {
                burst = true;
                for (int i = 0; i < bits.length; i++) {
                    bits[i] = i % 2 == 0 ? back
                            : feet.method_1031(0, 1.1, 0).method_1019(fwd.method_1021(0.4));
                    vel[i] = FxEffects.randomDir().method_1021(0.05 + FxEffects.RANDOM.method_43058() * 0.08)
                            .method_1031(0, 0.02, 0);
                }
            }
            if (burst) {
                float since = tick - end;
                float fa = Math.max(0, 1 - since / 14);
                // feathers and shards falling away
                for (int i = 0; i < bits.length; i++) {
                    // Pieces fall by 0.003 times the square of the ticks since the burst, so they
                    // are 0.3 lower after 10 ticks.
                    class_243 at = bits[i].method_1019(vel[i].method_1021(since))
                            .method_1031(0, -0.003 * since * since, 0);
                    if (i % 2 == 0) {
                        feather(draw, at, 0.2, fa);
                    } else {
                        shard(draw, at, 0.15, fa);
                    }
                }
            }
        }

        @Override
        void onTick() {
            // On the last tick, plays the FoldClient animation for the player with a null name and
            // 6, if the id resolves to a class_742.
            if (age == life - 1) {
                class_638 level = class_310.method_1551().field_1687;
                if (level != null && level.method_8469(player) instanceof class_742 p) {
                    FoldClient.play(p, null, 6);
                }
            }
        }
    }

    // ================================================================
    // marks and sparks
    // ================================================================

    /** A closing target ring following an entity until the strike. */
    @Environment(EnvType.CLIENT)
    static final class SunMark extends FxEffects.Effect {
        final int target;
        final double r0;

        SunMark(int target, double r0, int life) {
            super(life);
            this.target = target;
            this.r0 = r0;
        }

        @Override
        void render(FxDraw draw) {
            class_638 level = class_310.method_1551().field_1687;
            class_1297 e = level == null ? null
                    : level.method_8469(target);
            if (e == null) {
                return;
            }
            float t = t(draw);
            float tick = age + draw.partial;
            // fades out over the last few percent of its life
            float a = Math.min(1, tick / 4)
                    * (1 - class_3532.method_15363((t - 0.94f) / 0.06f, 0, 1));
            // Centred 0.06 above the target's interpolated position each frame, so the mark
            // follows a moving target.
            class_243 c = e.method_30950(draw.partial).method_1031(0, 0.06, 0);
            // the ring closes in over the mark's life
            double r = r0 * (1 - t) + 0.7 * t;
            // r goes linearly from r0 to 0.7. With r0 = 4 it is 2.35 at half life.
            draw.slashRing(c, UP, r, 0.4f, 0.9f * a, tick * 0.5f, false);
            draw.slashRing(c, UP, r * 0.62, 0.25f, 0.6f * a, -tick * 0.5f, false);
            // outward ticks around the ring
            for (int i = 0; i < 12; i++) {
                double ang = i * Math.PI / 6 + tick * 0.02;
                class_243 out = new class_243(Math.cos(ang), 0, Math.sin(ang));
                draw.slash(c.method_1019(out.method_1021(r * 1.06)), c.method_1019(out.method_1021(r * 1.06 + 0.6)),
                        0.22f, 0.85f * a, 0, false);
            }
            draw.glowBall(c, r * 0.5, 0.25f * a, AMBER);
        }
    }

    /** A spark where blades meet; larger and white when it struck. */
    @Environment(EnvType.CLIENT)
    static final class ClashSpark extends FxEffects.Effect {
        final class_243 c;
        final boolean struck;

        ClashSpark(class_243 c, boolean struck) {
            // A struck spark lasts 14 ticks, a plain one 10.
            super(struck ? 14 : 10);
            this.c = c;
            this.struck = struck;
        }

        @Override
        void onTick() {
            if (age < 3) {
                // Motes for the first three ticks: 12 per tick when struck, 5 otherwise, each with
                // 0.08 extra upward speed.
                for (int i = 0; i < (struck ? 12 : 5); i++) {
                    class_243 v = FxEffects.randomDir().method_1021(struck ? 0.35 : 0.2);
                    mote(c, v.field_1352, v.field_1351 + 0.08, v.field_1350);
                }
            }
        }

        @Override
        void render(FxDraw draw) {
            float t = t(draw);
            float a = 1 - t;
            draw.glowBall(c, (struck ? 1.8 : 1.0) * (0.6 + t), a,
                    struck ? WHITE : AMBER);
            // The ring normals are fixed tilted directions, not turned to the camera.
            draw.slashRing(c, new class_243(0.2, 0.3, 1), (struck ? 0.6 : 0.4) + t * (struck ? 2.6 : 1.4),
                    struck ? 0.3f : 0.2f, 0.85f * a, 0, false);
            if (struck) {
                draw.slashRing(c, new class_243(1, 0.4, 0.1), 0.4 + t * 1.8, 0.22f, 0.6f * a, 0, false);
            }
        }
    }

    /** Rays bursting out of a point, seeded so the pattern is repeatable. */
    @Environment(EnvType.CLIENT)
    static final class Burst extends FxEffects.Effect {
        final class_243 c;
        final double r;
        final class_243[] rays;
        final float[] len;

        Burst(class_243 c, double r, int life, int seed) {
            super(life);
            this.c = c;
            this.r = r;
            // The seed is mixed with the life, so bursts with the same seed but different lives
            // differ. Case 11 passes the entity id as the seed.
            Random rnd = new Random(seed * 31L + life);
            rays = new class_243[30];
            len = new float[rays.length];
            for (int i = 0; i < rays.length; i++) {
                double az = rnd.nextDouble() * Math.PI * 2;
                // Elevation runs from -0.28π to 0.52π, so more rays point upward than down.
                double el = (rnd.nextDouble() - 0.35) * Math.PI * 0.8;
                rays[i] = new class_243(Math.cos(el) * Math.sin(az), Math.sin(el),
                        Math.cos(el) * Math.cos(az));
                // Each ray reaches 50 to 100% of r once fully grown.
                len[i] = 0.5f + rnd.nextFloat() * 0.5f;
            }
        }

        @Override
        void onTick() {
            // Six motes per tick for the first eight ticks.
            if (age < 8) {
                for (int i = 0; i < 6; i++) {
                    class_243 v = FxEffects.randomDir().method_1021(0.3);
                    mote(c, v.field_1352, v.field_1351, v.field_1350);
                }
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            float grow = FxEffects.easeOut(tick / 6);
            // Holds full strength for the first quarter of life, then eases out.
            float fade = 1 - FxEffects.easeIn(class_3532.method_15363((t(draw) - 0.25f) / 0.75f, 0, 1));
            for (int i = 0; i < rays.length; i++) {
                class_243 e = c.method_1019(rays[i].method_1021(r * len[i] * grow));
                draw.slash(c, e, 0.4f, 0.75f * fade, tick * 0.8f, false);
            }
            draw.glowBall(c, r * 0.45 * (1.2 - 0.4 * grow), fade, AMBER);
            draw.slashRing(c, UP, r * 0.3 + r * 0.9 * grow, 0.5f, 0.8f * fade, tick, false);
        }
    }

    /** Tongues of fire scattered around a point, over a glowing patch. */
    @Environment(EnvType.CLIENT)
    static final class Flames extends FxEffects.Effect {
        final class_243 c;
        final class_243[] at;
        final float[] h;

        Flames(class_243 c, int n, int life) {
            super(life);
            this.c = c;
            at = new class_243[n];
            h = new float[n];
            // Tongues stand at random points within 0.9 of the centre, with heights of 0.6 to 1.4.
            // These come from FxEffects.RANDOM, not a seed, so unlike Burst and Cracks the layout
            // differs each time.
            for (int i = 0; i < n; i++) {
                double a = FxEffects.RANDOM.method_43058() * Math.PI * 2;
                double rr = FxEffects.RANDOM.method_43058() * 0.9;
                at[i] = c.method_1031(Math.cos(a) * rr, 0, Math.sin(a) * rr);
                h[i] = 0.6f + FxEffects.RANDOM.method_43057() * 0.8f;
            }
        }

        @Override
        void render(FxDraw draw) {
            float tick = age + draw.partial;
            float t = t(draw);
            float fade = 1 - FxEffects.easeIn(t);
            for (int i = 0; i < at.length; i++) {
                // Height grows in over two ticks and shrinks with fade.
                tongue(draw, at[i], h[i] * fade * Math.min(1, tick / 2), fade,
                        0.08 * class_3532.method_15374(tick * 0.7f + i));
            }
            // A flat strip 1.2 wide along x from -0.6 to 0.6, lying under the tongues.
            draw.ribbon(new class_243[]{c.method_1031(-0.6, 0.02, 0), c.method_1031(0.6, 0.02, 0)},
                    new float[]{1.2f, 1.2f}, new float[]{0.3f * fade, 0.3f * fade},
                    MOLTEN, UP, draw.glow(FxDraw.GLOW), true);
        }
    }
}
