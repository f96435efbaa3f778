/*
 * Draws the client-side effects of the Prism. The receive methods unpack float arrays into effect
 * objects and hand them to FxClient.add, and each effect builds every frame in render from its age
 * plus the partial tick. Drawing goes through the shared burst, ring, spindle, line and band
 * helpers below. Dispersion, Wake, Strike and Arch time themselves by their own age, while
 * Crescendo and GreySun, created together by crescendo, count world-clock ticks from a shared
 * start so they stay in step. Crescendo reads each pass's path from PrismCrescendoClient.run only
 * when that run's start matches its own, and takes its phase boundaries from PrismCrescendo
 * constants.
 */
package com.melrovex.client.fx;

import com.melrovex.Melrovex;
import com.melrovex.client.device.FoldClient;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.prism.PrismCrescendo;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

/**
 * Client rendering for the Prism: the dispersion fan, the wake, the arch and ring of panes, and the
 * crescendo with its grey sun.
 */
@Environment(EnvType.CLIENT)
public final class PrismFx {

    /**
     * Holds only static helpers and nested effects, so it is never instantiated.
     */
    private PrismFx() {}

    /**
     * BURST is read as a 4x4 grid of quarter cells (frame across, row down), PANE as seven equal
     * columns, and SUN as a left half (whole) and a right half (cracked).
     */
    static final class_2960 RAYS = Melrovex.id("textures/fx/prism_rays.png");
    static final class_2960 BURST = Melrovex.id("textures/fx/prism_burst.png");
    static final class_2960 PANE = Melrovex.id("textures/fx/prism_pane.png");
    static final class_2960 SHAFT = Melrovex.id("textures/fx/prism_shaft.png");
    static final class_2960 RIFT = Melrovex.id("textures/fx/prism_rift.png");
    static final class_2960 SUN = Melrovex.id("textures/fx/prism_sun.png");

    /** The nine-colour rainbow, indexed by ray of a nine-ray fan or by cut. */
    static final float[][] RAINBOW = {
            {0.91F, 0.19F, 0.29F},
            {1.00F, 0.48F, 0.16F},
            {1.00F, 0.69F, 0.13F},
            {1.00F, 0.88F, 0.29F},
            {0.37F, 0.82F, 0.29F},
            {0.29F, 0.66F, 0.94F},
            {0.35F, 0.35F, 0.86F},
            {0.63F, 0.38F, 0.91F},
            {1.00F, 0.48F, 0.72F}};

    /** Tints of the four ray columns of a smaller fan. */
    static final float[][] RAY_TINT = {
            {1.00F, 0.72F, 0.28F},
            {1.00F, 0.55F, 0.76F},
            {0.72F, 0.55F, 0.96F},
            {1.00F, 1.00F, 1.00F}};

    /** Mote colours of the four ray columns of a smaller fan. */
    static final int[] RAY_RGB = {16758856, 16743094, 10975984, 16777215};

    /** Tints of the light shafts under each of the seven arch panes. */
    static final float[][] PANE_TINT = {
            {1.00F, 0.72F, 0.28F},
            {0.96F, 0.36F, 0.42F},
            {1.00F, 0.55F, 0.76F},
            {0.72F, 0.55F, 0.96F},
            {0.86F, 0.78F, 1.00F},
            {1.00F, 0.86F, 0.92F},
            {1.00F, 1.00F, 1.00F}};

    /**
     * Neutral tint shared by many sprites and bands, and the colour of any ray past the ninth;
     * callers pass the array itself, so writing into it would change every user.
     */
    static final float[] WHITE = {1.0F, 1.0F, 1.0F};

    /** One burst: a frame every two ticks from the given row of the burst sheet, core and glow. */
    static void burst(FxDraw draw, class_243 at, double size, int column, float t) {
        // Each frame holds for two ticks: t in [0, 8) gives frames 0 to 3 and anything else draws
        // nothing, e.g. t = 5.3 gives frame 2 and u0 = 0.5; column picks the row, so it must be 0
        // to 3.
        int frame = (int) Math.floor(t / 2.0F);
        if (t < 0 || frame > 3) return;
        float u0 = frame / 4.0F;
        float v0 = column / 4.0F;
        // The fourth frame is dimmed to 0.7 so the burst fades rather than cutting off.
        float alpha = frame == 3 ? 0.7F : 1.0F;
        // The same quad is drawn twice: once with the last flag false at full alpha, then with it
        // true at 0.6 of that alpha for the glow.
        draw.sprite(at, size, BURST, u0, v0, u0 + 0.25F, v0 + 0.25F, WHITE, alpha, false);
        draw.sprite(at, size, BURST, u0, v0, u0 + 0.25F, v0 + 0.25F, WHITE, alpha * 0.6F, true);
    }

    /**
     * Draws n + 1 bursts from fixed formulas of the index alone: a centre one in row 3 at 1.15
     * times size, and n around it within reach.
     */
    static void bursts(FxDraw draw, class_243 at, double reach, int n, double size, float t) {
        // One on the head, the rest scattered around it. The golden angle lays them out evenly
        // without an RNG, so the bursts are stable from frame to frame.
        burst(draw, at, size * 1.15, 3, t);
        for (int i = 0; i < n; i++) {
            // Golden-angle steps (2.39996 rad) spread the angles without clustering, however large
            // n is.
            double ang = i * 2.39996;
            // The fractional part of i * 0.618 puts the radius between 0.55 and 1.0 of reach, e.g.
            // i = 1 gives reach * (0.55 + 0.45 * 0.618), about 0.83 reach.
            double rad = reach * (0.55 + 0.45 * ((i * 0.618) % 1));
            // Height swings between plus and minus 0.6 reach, so the scatter is a cloud rather
            // than a flat disc.
            double height = Math.sin(i * 1.7) * reach * 0.6;
            // Rows cycle with i % 4, sizes run 0.75 to 1.0 of size, and each outer burst starts 1
            // to 3 ticks after the centre one.
            burst(draw, at.method_1031(Math.cos(ang) * rad, height, Math.sin(ang) * rad), size * (0.75 + 0.25 * ((i * 0.382) % 1)), i % 4, t - 1 - i % 3);
        }
    }

    // ---------------------------------------------------------------------------------- dispersion

    /**
     * {@code data}: root, ray count, ray ends as triples, then four floats per hit: its position
     * and its column. A negative column bursts larger, in the white row, without the one-tick delay.
     */
    static void receive(float[] data) {
        // Needs at least the root triple and the ray count.
        if (data.length < 4) return;
        class_243 root = new class_243(data[0], data[1], data[2]);
        // The count arrives as a float and is truncated.
        int rays = (int) data[3];
        // The whole packet is dropped when it cannot hold every ray end.
        if (data.length < 4 + rays * 3) return;
        class_243[] ends = new class_243[rays];
        for (int i = 0; i < rays; i++) {
            ends[i] = new class_243(data[4 + i * 3], data[5 + i * 3], data[6 + i * 3]);
        }
        // Hits start right after the ray ends.
        int tail = 4 + rays * 3;
        // Only whole groups of four become hits; e.g. a length of 19 with two rays gives tail 10
        // and (19 - 10) / 4 = 2 hits, and the last float is ignored.
        double[][] hits = new double[(data.length - tail) / 4][4];
        for (int i = 0; i < hits.length; i++) {
            for (int j = 0; j < 4; j++) hits[i][j] = data[tail + i * 4 + j];
        }
        FxClient.add(new Dispersion(root, ends, hits));
    }

    /**
     * Rays grow from the root over GROW ticks, then fade and narrow until LIFE, while motes drift
     * off them and bursts mark the root and each hit.
     */
    @Environment(EnvType.CLIENT)
    static final class Dispersion extends FxEffects.Effect {
        final class_243 root;
        final class_243[] ends;
        /**
         * Each row is x, y, z and the column value that picks the burst row.
         */
        final double[][] hits;
        static final int GROW = 3, LIFE = 16;

        Dispersion(class_243 root, class_243[] ends, double[][] hits) {
            // fade in render reaches zero exactly at t = LIFE.
            super(LIFE);
            this.root = root;
            this.ends = ends;
            this.hits = hits;
        }

        @Override
        void onTick() {
            // Motes along each ray while the rays are out, in the ray's colour.
            if (age < GROW || age > GROW + 4) return;
            for (int r = 0; r < ends.length; r++) {
                for (int k = 0; k < 2; k++) {
                    // A uniformly random point on the segment from root to the ray end.
                    class_243 at = root.method_1019(ends[r].method_1020(root).method_1021(FxEffects.RANDOM.method_43058()));
                    // Nine or more rays use the rainbow for the first nine and white after; fewer
                    // rays use RAY_RGB with the index clamped to 3. Velocity has a small random
                    // sideways drift and a rise of 0.01 to 0.03.
                    FxEffects.particle(new LightMoteOptions(ends.length >= 9 ? r < 9 ? rgb(RAINBOW[r]) : 16777215 : RAY_RGB[Math.min(r, 3)]), at, (FxEffects.RANDOM.method_43058() - 0.5) * 0.04, 0.01 + FxEffects.RANDOM.method_43058() * 0.02, (FxEffects.RANDOM.method_43058() - 0.5) * 0.04);
                }
            }
        }

        @Override
        void render(FxDraw draw) {
            // Adding the partial tick keeps the growth smooth between ticks.
            float t = age + draw.partial;
            // grow runs from 0 to 1 over the first GROW ticks.
            float grow = class_3532.method_15363(t / GROW, 0, 1);
            // fade holds at 1 while growing, then falls linearly to 0 at LIFE, e.g. t = 9.5 gives
            // 1 - 6.5 / 13 = 0.5.
            float fade = t < GROW ? 1 : class_3532.method_15363(1 - (t - GROW) / (LIFE - GROW), 0, 1);
            // The band's third argument shrinks from 0.42 at full fade to 0.189 at zero fade.
            float reach = 0.42F * (0.45F + 0.55F * fade);

            for (int r = 0; r < ends.length; r++) {
                // The tip slides out from the root as grow rises.
                class_243 tip = root.method_1019(ends[r].method_1020(root).method_1021(grow));
                if (ends.length < 9) {
                    // Fewer than nine rays take band column r, clamped to 3, with no separate
                    // tint.
                    draw.band(root, tip, reach, fade, t * 0.25F, RAYS, Math.min(r, 3), 4, 4.0F);
                } else {
                    // Nine rays and up: each of the first nine takes its own rainbow colour.
                    draw.band(root, tip, reach * 0.8F, fade, t * 0.25F, RAYS, 3, 4, 4.0F, r < 9 ? RAINBOW[r] : WHITE);
                }
            }

            // The root burst runs on the same clock as the rays, so it starts at once.
            burst(draw, root, 0.7, 3, t);

            for (double[] h : hits) {
                boolean blown = h[3] < 0;
                // Negative columns use row 3; otherwise fewer than nine rays clamp the column to
                // 0..3, and nine or more take it modulo 3, giving rows 0 to 2.
                int col = blown ? 3 : ends.length < 9 ? class_3532.method_15340((int) h[3], 0, 3) : (int) h[3] % 3;
                // Blown hits are larger and start at once; the others start one tick late.
                burst(draw, new class_243(h[0], h[1], h[2]), blown ? 1.3 : 1.0, col, t - (blown ? 0 : 1));
            }
        }
    }

    /**
     * An empty array is ignored; a first value of 1 selects the short caught variant.
     */
    static void receiveWake(int owner, float[] data) {
        if (data.length >= 1) FxClient.add(new Wake(owner, (int) data[0] == 1));
    }

    /**
     * A burst at the player's hand, with either a short caught flash or the full spray of panes,
     * streamers and rings.
     */
    @Environment(EnvType.CLIENT)
    static final class Wake extends FxEffects.Effect {
        final int player;
        /**
         * Picks a 12-tick lifetime and the short branch of render instead of 34 ticks and the full
         * display.
         */
        final boolean caught;

        Wake(int player, boolean caught) {
            super(caught ? 12 : 34);
            this.player = player;
            this.caught = caught;
        }

        @Override
        void render(FxDraw draw) {
            class_310 mc = class_310.method_1551();
            // The entity is found by id every frame, so the effect follows it; when it or the
            // world is missing, that frame draws nothing.
            class_1297 player = mc.field_1687 == null ? null : mc.field_1687.method_8469(this.player);
            if (player == null) return;

            float t = age + draw.partial;
            float yaw = player.method_5705(draw.partial);
            class_243 feet = player.method_30950(draw.partial);
            // Both directions come from the yaw alone, so they stay level whatever the pitch.
            class_243 fwd = class_243.method_1030(0.0F, yaw);
            class_243 right = class_243.method_1030(0.0F, yaw + 90.0F);
            // The hand point sits 1.15 above the feet, 0.35 to the right and 0.4 forward.
            class_243 hand = feet.method_1031(0, 1.15, 0).method_1019(right.method_1021(0.35)).method_1019(fwd.method_1021(0.4));

            if (caught) {
                // A short flash at the hand, four small bursts off it and a pale ring at the feet.
                burst(draw, hand, 1.0, 3, t);
                for (int i = 0; i < 4; i++) {
                    // Each small burst starts half a tick after the one before, beginning one tick
                    // after the flash.
                    float ct = t - 1 - i * 0.5F;
                    // Four points a quarter turn apart (1.57 rad), turned by 0.4, 0.5 out from the
                    // hand and each 0.12 higher than the last.
                    class_243 at = hand.method_1031(Math.cos(i * 1.57 + 0.4) * 0.5, 0.2 + i * 0.12, Math.sin(i * 1.57 + 0.4) * 0.5);
                    tinted(draw, at, 0.5, i % 2 == 0 ? WHITE : RAINBOW[2], ct);
                }
                class_243 ground = feet.method_1031(0, 0.1, 0);
                // The radius grows from 0.4 to 1.6 over 8 ticks and the strength drops to 0 over
                // 10, after which ring draws nothing.
                ring(draw, ground, 0.4 + 1.2 * Math.min(1.0, t / 8.0), Math.max(0, 1 - t / 10), WHITE, t);
                // The caught variant stops here, so none of the full display below is drawn.
                return;
            }

            burst(draw, hand, 1.4, 3, t);

            // Smoked panes flung out of the hand, slowing and falling as they spin.
            for (int i = 0; i < 16 && t < 24; i++) {
                double ang = i * 2.39996;
                // The rise before normalising runs 0.15 to 0.5, so every pane leaves upward but at
                // a different slope.
                double up = 0.15 + 0.35 * ((i * 0.618) % 1);
                class_243 dir = new class_243(Math.cos(ang), up, Math.sin(ang)).method_1029();
                // Decays toward a terminal radius.
                double r = 0.30 + 0.15 * ((i * 0.382) % 1);
                // The sum of a geometric series: each tick covers 0.86 of the last tick's
                // distance, so d tends to r / 0.14, e.g. about 2.14 for r = 0.30.
                double d = r * (1 - Math.pow(0.86, t)) / 0.14;
                // The quadratic drop in t acts as gravity on top of the slowing outward travel.
                class_243 p = hand.method_1019(dir.method_1021(d)).method_1031(0, -0.013 * t * t, 0);
                // Three spin rates by i % 3, with i as the phase so no two panes turn alike.
                double spin = t * (0.3 + 0.15 * (i % 3)) + i;
                class_243 roll = new class_243(Math.cos(spin), Math.sin(spin), Math.sin(spin * 0.7));
                // Full alpha until 16, then linear to 0 at 24, where the loop stops.
                float alpha = t < 16 ? 1 : 1 - (t - 16) / 8;
                // One of the seven pane columns of the sheet.
                int f = i % 7;
                draw.sprite(p, roll, 0.26, 0.26, PANE, f / 7.0F, 0, (f + 1) / 7.0F, 1, SMOKED, alpha, false);
            }

            // Nine streamers rising out of the hand, one per rainbow colour.
            for (int i = 0; i < 9; i++) {
                // The first streamer starts at t = 2 and each next one 1.2 ticks later, so the
                // ninth starts at 11.6.
                float lt = t - 2 - i * 1.2F;
                if (lt < 0) continue;
                // Each streamer rises over 10 ticks to 2.8 above the hand.
                double s = Math.min(1.0, lt / 10.0);
                // It sways up to 0.25 to either side along the hand's right axis.
                class_243 at = hand.method_1031(0, 0.2 + 2.6 * s, 0).method_1019(right.method_1021(Math.sin(lt * 0.5 + i) * 0.25));
                tinted(draw, at, 0.9, RAINBOW[i], lt);
                // The band from the hand to the streamer head fades out over that streamer's first
                // 10 ticks.
                if (lt < 10) {
                    draw.band(hand.method_1031(0, 0.2, 0), at, 0.18F, 1 - lt / 10, t * 0.4F, RAYS, 3, 4, 4.0F, RAINBOW[i]);
                }
            }

            // Rainbow rings spreading off the feet.
            if (t >= 4 && t < 24) {
                float k = (t - 4) / 20;
                for (int r = 0; r < 9; r++) {
                    // Ease-out growth from 0.6 to 3.8, with each later colour 0.18 behind, e.g. k
                    // = 0.5 gives 3.0 for the first ring and 1.56 for the ninth; inner rings below
                    // 0.2 are skipped by ring.
                    double radius = 0.6 + 3.2 * (1 - (1 - k) * (1 - k)) - r * 0.18;
                    ring(draw, feet.method_1031(0, 0.1, 0), radius, 1 - k, RAINBOW[r], t);
                }
            }
        }
    }

    /** Grey tint for the panes thrown off by the wake. */
    static final float[] SMOKED = {0.36F, 0.33F, 0.42F};
    static final double SPAN_EXTEND = 7.0;
    static final double SPAN_MIN = 26.0;
    static final double SPAN_CLEAR = 2.2;

    /** A flat ring of ray band around {@code c}. */
    static void ring(FxDraw draw, class_243 c, double radius, float strength, float[] col, float flow) {
        // Rings too small or too faint draw nothing, so callers may pass shrinking or fading
        // values freely.
        if (radius < 0.2 || strength <= 0.01F) return;
        // 32 segments need 33 points; the last equals the first so the band closes.
        int m = 32;
        class_243[] path = new class_243[m + 1];
        float[] w = new float[m + 1];
        float[] st = new float[m + 1];
        for (int i = 0; i <= m; i++) {
            double th = i * Math.PI * 2.0 / m;
            path[i] = c.method_1031(Math.cos(th) * radius, 0.0, Math.sin(th) * radius);
            w[i] = 0.2F;
            st[i] = strength;
        }
        draw.band(path, w, st, flow, RAYS, 3, 4, 4.0F, col);
    }

    // ---------------------------------------------------------------------------------------- arch

    /**
     * {@code data[0]} is the mode: 0 an arch (foot, end, height, ground), 1 a ring (centre, radius,
     * yaw, ground), 2 a list of strike positions.
     */
    static void receiveArch(int player, float[] data) {
        // Nothing is added without a loaded world or any data.
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || data.length < 1) return;
        int mode = (int) data[0];
        if (mode == 2) {
            // Strike positions are read as triples from index 1; a trailing incomplete triple is
            // dropped.
            for (int i = 1; i + 2 < data.length; i += 3) {
                // Integer division cycles the rows 0, 1, 2: i = 1, 4, 7, 10 give rows 0, 1, 2, 0.
                FxClient.add(new Strike(new class_243(data[i], data[i + 1], data[i + 2]), i / 3 % 3));
            }
            // Strikes return before the FoldClient.play call below.
            return;
        }
        // The arch layout is foot at 1 to 3, end at 4 to 6, height at 7 and ground at 8; shorter
        // data adds nothing.
        if (mode == 0 && data.length >= 9) {
            FxClient.add(new Arch(player, false, new class_243(data[1], data[2], data[3]), new class_243(data[4], data[5], data[6]),
                    data[7], 0.0, 0.0, data[8]));
        }
        if (mode == 1 && data.length >= 7) {
            // The ring stores its centre as foot, with radius at 4, yaw at 5 and ground at 6, and
            // no end point.
            FxClient.add(new Arch(player, true, new class_243(data[1], data[2], data[3]), null, data[4], data[5], 0.0, data[6]));
        }
        // Runs for every mode other than 2 when the entity is a class_742, even if the length
        // checks above added no effect.
        if (mc.field_1687.method_8469(player) instanceof class_742 p) {
            FoldClient.play(p, mode == 1 ? "prism_ring" : "prism_arch", 0);
        }
    }

    /**
     * A single delayed-free burst at a fixed point in row c.
     */
    @Environment(EnvType.CLIENT)
    static final class Strike extends FxEffects.Effect {
        final class_243 at;
        final int c;

        Strike(class_243 at, int c) {
            // The burst itself is over after 8 ticks; the ninth tick draws nothing.
            super(9);
            this.at = at;
            this.c = c;
        }

        @Override
        void render(FxDraw draw) {
            // c is 0 to 2 as set by receiveArch, so it is a valid burst row.
            burst(draw, at, 1.4, c, age + draw.partial);
        }
    }

    /**
     * Seven panes wind up behind the player's shoulder, fly out onto an arch or a ring, hold with
     * light shafts beneath them, then return to the hand while three ray bands sweep along the
     * shape.
     */
    @Environment(EnvType.CLIENT)
    static final class Arch extends FxEffects.Effect {
        final int player;
        final boolean ring;
        /**
         * The arch's start, or the ring's centre.
         */
        final class_243 foot;
        /**
         * Null for a ring; along only reads it in arch mode.
         */
        final class_243 end;
        final double height;
        final double radius;
        /**
         * World height the light shafts reach down to.
         */
        final double ground;
        /**
         * Only a ring receives a non-zero yaw; it sets where the ring starts and the winding
         * fallback.
         */
        final float yaw;

        /**
         * size becomes the height of an arch or the radius of a ring, and the other field is zero.
         */
        Arch(int player, boolean ring, class_243 foot, class_243 end, double size, double yaw, double unused, double ground) {
            // The timeline in render ends at tick 22, and the sweeping bands fade out by tick 30.
            super(30);
            this.player = player;
            this.ring = ring;
            this.foot = foot;
            this.end = end;
            height = ring ? 0.0 : size;
            radius = ring ? size : 0.0;
            this.yaw = (float) yaw;
            this.ground = ground;
        }

        /** The point at {@code t} along the arch, or around the ring. */
        class_243 along(double t) {
            // Ring mode starts 90 degrees past the yaw and goes once round as t runs from 0 to 1.
            if (ring) {
                double a = Math.toRadians(yaw + 90.0F) + t * Math.PI * 2.0;
                // The height bobs by 0.15 in three full waves around the ring.
                return foot.method_1031(Math.cos(a) * radius, 0.15 * Math.sin(t * Math.PI * 6.0), Math.sin(a) * radius);
            }
            // A straight blend from foot to end, lifted by height * sin(pi * t): zero at both ends
            // and full height at t = 0.5.
            return foot.method_35590(end, t).method_1031(0.0, height * Math.sin(Math.PI * t), 0.0);
        }

        /**
         * Ring panes sit at k / 7, so none lands on t = 1, which would duplicate t = 0; arch panes
         * run from 0.14 to 0.98, so the first stays off the foot.
         */
        double paneT(int k) {
            return ring ? k / 7.0 : 0.14 + 0.84 * k / 6.0;
        }

        /**
         * Returns the foot as the hand when the entity cannot be found.
         */
        class_243 hand(float partial) {
            class_1297 e = class_310.method_1551().field_1687 == null ? null
                    : class_310.method_1551().field_1687.method_8469(player);
            if (e == null) {
                return foot;
            }
            float y = e.method_5705(partial);
            class_243 fwd = class_243.method_1030(0.0F, y);
            class_243 right = class_243.method_1030(0.0F, y + 90.0F);
            // The hand point: 1.3 above the feet, 0.35 right and 0.4 forward.
            return e.method_30950(partial).method_1031(0.0, 1.3, 0.0).method_1019(right.method_1021(0.35))
                    .method_1019(fwd.method_1021(0.4));
        }

        /** Where pane {@code k} waits behind the shoulder before it is thrown out. */
        class_243 wound(int k, float partial) {
            class_1297 e = class_310.method_1551().field_1687 == null ? null
                    : class_310.method_1551().field_1687.method_8469(player);
            // Falls back to the stored yaw when the entity is missing.
            float y = e == null ? yaw : e.method_5705(partial);
            class_243 back = class_243.method_1030(0.0F, y).method_1021(-1.0);
            // Ring panes stack out to one side of the player and arch panes to the other.
            class_243 side = class_243.method_1030(0.0F, y + (ring ? -90 : 90));
            // Each later pane sits 0.16 further back and 0.17 higher, and on a ring 0.12 further
            // aside, so the seven form a rising fan.
            return hand(partial).method_1019(back.method_1021(0.15 + 0.16 * k))
                    .method_1019(side.method_1021(ring ? 0.2 + 0.12 * k : 0.05)).method_1031(0.0, 0.35 + 0.17 * k, 0.0);
        }

        /**
         * Clamps x to [0, 1], then eases out cubically, e.g. x = 0.5 gives 1 - 0.125 = 0.875.
         */
        static double easeOut(double x) {
            x = class_3532.method_15350(x, 0.0, 1.0);
            return 1.0 - Math.pow(1.0 - x, 3.0);
        }

        @Override
        void render(FxDraw draw) {
            float t = age + draw.partial;
            // Phases: winding until 7, flight until 12, hold until 18, return until 22.
            int n = 7;
            int wind = 7;
            int out = wind + 5;
            int hold = out + 6;
            int end = 22;
            class_243 hand = hand(draw.partial);
            // Pane positions: wound up, thrown out, held on the arch, then pulled back to the hand.
            class_243[] at = new class_243[n];
            for (int k = 0; k < n; k++) {
                if (t < wind) {
                    // Pane k appears at k * 0.8 ticks, so pane 6 appears at 4.8; until then it is
                    // null.
                    at[k] = t < k * 0.8 ? null : wound(k, draw.partial);
                } else if (t < out) {
                    // Each pane leaves 0.35 ticks after the one before and takes 3.5 ticks; a
                    // negative argument clamps to 0, so waiting panes stay wound.
                    double s = easeOut((t - wind - k * 0.35) / 3.5);
                    class_243 from = wound(k, draw.partial);
                    class_243 to = along(paneT(k));
                    // The flight arcs up by as much as 0.8 halfway.
                    at[k] = from.method_35590(to, s).method_1031(0.0, Math.sin(Math.PI * s) * 0.8, 0.0);
                } else if (t < hold) {
                    // Each pane bobs by 0.06 with its own phase.
                    at[k] = along(paneT(k)).method_1031(0.0, 0.06 * Math.sin((t + k * 2) * 0.6), 0.0);
                } else if (t < end) {
                    double s = easeOut((t - hold) / 4.0F);
                    // Ring panes go straight to the hand; arch panes slide back along the arch
                    // toward the foot while blending toward the hand by s squared, so they follow
                    // the curve first and converge late.
                    at[k] = ring ? along(paneT(k)).method_35590(hand, s)
                            : along(paneT(k) * (1.0 - s)).method_35590(hand, s * s);
                }
            }
            // The thread joining the hand and the panes.
            if (t < end) {
                class_243 prev = hand;
                // Stops at the first null pane; panes appear in order, so no later pane is
                // skipped.
                for (int k = 0; k < n && at[k] != null; k++) {
                    // While the ring is held, the hand-to-first-pane link is left out and the loop
                    // is closed below instead.
                    if (!ring || !(t >= out) || !(t < hold) || k != 0) {
                        draw.band(prev, at[k], 0.07F, 0.7F, t * 0.2F, RAYS, 3, 4, 3.0F);
                    }
                    prev = at[k];
                }
                if (ring && t >= out && t < hold && at[0] != null) {
                    // Joins the last pane back to the first to close the ring.
                    draw.band(at[n - 1], at[0], 0.07F, 0.7F, t * 0.2F, RAYS, 3, 4, 3.0F);
                }
            }
            // Light shafts from the held panes down to the ground.
            if (t >= out - 1 && t < hold + 1) {
                // Ramps up over 2 ticks from out - 1 and down over 2 ticks to hold + 1, e.g. t =
                // out gives 1 / 2 = 0.5.
                float alpha = class_3532.method_15363(Math.min(t - out + 1.0F, hold + 1 - t) / 2.0F, 0.0F, 1.0F);
                for (int k = 0; k < n; k++) {
                    // Without a pane position, the shaft uses that pane's resting point on the
                    // shape.
                    class_243 p = at[k] == null ? along(paneT(k)) : at[k];
                    double h = p.field_1351 - ground;
                    // Shafts need at least 0.5 of drop, and an arch's first two panes never get
                    // one.
                    if (h >= 0.5 && (ring || k >= 2)) {
                        class_243 mid = new class_243(p.field_1352, ground + h / 2.0, p.field_1350);
                        // Horizontal and at right angles to the line from the camera, so each
                        // shaft turns about the vertical to face the viewer.
                        class_243 side = mid.method_1020(draw.cam).method_1036(new class_243(0.0, 1.0, 0.0));
                        draw.sprite(mid, side, 1.0, h, SHAFT, 0.0F, 0.0F, 1.0F, 1.0F, PANE_TINT[k], 0.4F * alpha, false);
                        draw.sprite(mid, side, 1.0, h, SHAFT, 0.0F, 0.0F, 1.0F, 1.0F, PANE_TINT[k], 0.22F * alpha, true);
                    }
                }
            }
            // Three ray bands sweeping along the arch as the panes return.
            if (t >= hold) {
                // Stays 1 until end (the clamp caps it), then fades to 0 by t = 30.
                float alpha = class_3532.method_15363(1.0F - (t - end) / 8.0F, 0.0F, 1.0F);
                // Reaches 1 four ticks after hold.
                float lead = (float) easeOut((t - hold) / 4.0F);
                int m = 24;
                for (int r = 0; r < 3; r++) {
                    class_243[] path = new class_243[m + 1];
                    float[] w = new float[m + 1];
                    float[] st = new float[m + 1];
                    // Offsets of +0.32, 0 and -0.32 give three parallel bands.
                    double off = (1 - r) * 0.32;
                    for (int i = 0; i <= m; i++) {
                        double u = (double) i / m;
                        if (ring) {
                            class_243 q = along(u);
                            class_243 rad = new class_243(q.field_1352 - foot.field_1352, 0.0,
                                    q.field_1350 - foot.field_1350).method_1029();
                            // Ring bands contract toward the centre to 15% of the radius, plus
                            // their offset.
                            double rr = radius * (1.0 - lead * 0.85) + off;
                            path[i] = new class_243(foot.field_1352 + rad.field_1352 * rr, q.field_1351,
                                    foot.field_1350 + rad.field_1350 * rr);
                            st[i] = alpha;
                        } else {
                            // Arch bands retreat toward the foot, to 20% of the arch's length.
                            path[i] = along(u * (1.0 - lead * 0.8)).method_1031(0.0, off, 0.0);
                            // Tapers at both ends: sin(pi * u) * 1.6 capped at 1, e.g. i = 0 gives
                            // about 0.105.
                            st[i] = alpha * (float) Math.min(1.0, Math.sin(Math.PI * Math.min(1.0, (i + 0.5) / m)) * 1.6);
                        }
                        w[i] = 0.45F;
                    }
                    // Each band takes column r of the ray sheet and flows backwards with time.
                    draw.band(path, w, st, -t * 0.6F, RAYS, r, 4, 4.0F);
                }
            }
            // The panes themselves, facing along the thread.
            for (int k = 0; k < n; k++) {
                if (at[k] != null) {
                    // Each pane faces the next one, or else away from the previous one or the
                    // hand.
                    class_243 dir = k + 1 < n && at[k + 1] != null ? at[k + 1].method_1020(at[k])
                            : at[k].method_1020(k > 0 && at[k - 1] != null ? at[k - 1] : hand);
                    // Panes are smaller while wound behind the shoulder.
                    double size = t < wind ? 0.55 : 1.15;
                    draw.sprite(at[k], dir, size * 1.2, size * 1.2, PANE, k / 7.0F, 0.0F, (k + 1) / 7.0F, 1.0F, WHITE, 1.0F, false);
                    draw.sprite(at[k], dir, size * 1.2, size * 1.2, PANE, k / 7.0F, 0.0F, (k + 1) / 7.0F, 1.0F, WHITE, 0.35F, true);
                }
            }
            // A last burst at the hand as the panes arrive, starting one tick before end.
            if (t >= end - 1) {
                burst(draw, hand, 0.9, 3, t - end + 1.0F);
            }
        }
    }

    /**
     * Packed colour of rainbow entry k; k must be 0 to 8.
     */
    public static int rgb(int k) {
        return rgb(RAINBOW[k]);
    }

    static int rgb(float[] c) {
        // Packs 0..1 channels into 0xRRGGBB by truncation, e.g. {1.00, 0.48, 0.16} gives 255, 122,
        // 40.
        return (int) (c[0] * 255.0F) << 16 | (int) (c[1] * 255.0F) << 8 | (int) (c[2] * 255.0F);
    }

    // --------------------------------------------------------------------------------- crescendo

    public static void crescendo(int player, int foe, long start, class_243 rift, float radius, float yaw) {
        // Both effects get the same start so they read one world-clock timeline.
        FxClient.add(new GreySun(player, foe, start, yaw));
        FxClient.add(new Crescendo(player, foe, start, rift, radius, yaw));
    }

    /**
     * A bowed stroke centred on {@code p} along {@code along}, tapering at both ends, with a white
     * core. {@code wipe} stops the stroke part way along.
     */
    static void spindle(FxDraw draw, class_243 p, class_243 along, class_243 across, double length, double dip, float wipe, float base, float alpha, float[] col, float time) {
        // Nearly invisible strokes are skipped.
        if (alpha <= 0.005F) return;
        int seg = 28;
        // Only the first round(28 * wipe) segments are built, at least two, e.g. wipe 0.5 gives
        // 14.
        int upTo = Math.max(2, Math.round(seg * wipe));
        class_243[] path = new class_243[upTo + 1];
        float[] w = new float[path.length];
        float[] wc = new float[path.length];
        float[] st = new float[path.length];
        for (int i = 0; i <= upTo; i++) {
            // u is measured against the full 28 segments, so a partial wipe shows part of the
            // final shape rather than a squeezed whole.
            double u = (double) i / seg;
            // Centred on p; the bow across is dip * length * 4u(1 - u), largest at the middle,
            // e.g. 0.3 for length 30 and dip 0.01.
            path[i] = p.method_1019(along.method_1021((u - 0.5) * length)).method_1019(across.method_1021(dip * length * 4.0 * u * (1.0 - u)));
            // Width tapers to zero at both ends with exponent 1.6.
            float shape = (float) Math.pow(Math.sin(Math.PI * u), 1.6);
            w[i] = base * shape;
            wc[i] = base * 0.35F * shape;
            st[i] = alpha;
        }

        draw.band(path, w, st, time, RAYS, 3, 4, 4.0F, col);
        // A second, untinted band at 35% width forms the core.
        draw.band(path, wc, st, time, RAYS, 3, 4, 4.0F);
    }

    /**
     * The crescendo's world-space display: the rift and the streams into it, beams on the caster,
     * each pass's streak, slash, cut line, impact and brake, then the final line and the break
     * around the target.
     */
    @Environment(EnvType.CLIENT)
    static final class Crescendo extends FxEffects.Effect {
        final int player, foe;
        /**
         * World tick the crescendo began, shared with GreySun and compared against the client run.
         */
        final long start;
        /**
         * Fallback anchor for both the caster's and the target's position.
         */
        final class_243 rift;
        final float radius, yaw;

        Crescendo(int player, int foe, long start, class_243 rift, float radius, float yaw) {
            // Same lifetime as GreySun.
            super(281);
            this.player = player;
            this.foe = foe;
            this.start = start;
            this.rift = rift;
            this.radius = radius;
            this.yaw = yaw;
        }

        @Override
        boolean late() {
            return true;
        }

        @Override
        void render(FxDraw draw) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            // Ticks since the crescendo started, on the world clock.
            float tick = mc.field_1687.method_8510() - start + draw.partial;

            class_1297 caster = mc.field_1687.method_8469(player);
            class_1297 target = mc.field_1687.method_8469(foe);
            // Without the caster entity, its feet are taken as 1.4 below the rift.
            class_243 casterFeet = caster != null ? caster.method_30950(draw.partial) : rift.method_1031(0.0, -1.4, 0.0);
            class_243 up = new class_243(0.0, 1.0, 0.0);
            // Without the target entity, it is placed 5 ahead of the rift along the yaw.
            class_243 targetFeet = target != null ? target.method_30950(draw.partial)
                    : rift.method_1019(class_243.method_1030(0.0F, yaw).method_1021(5.0)).method_1031(0.0, -1.4, 0.0);
            // Aim point at 55% of the target's height, or 1 above its feet as a fallback.
            class_243 targetCentre = targetFeet.method_1031(0.0, target != null ? target.method_17682() * 0.55 : 1.0, 0.0);
            class_243 right = class_243.method_1030(0.0F, yaw + 90.0F);
            double ground = casterFeet.field_1351;
            int in = PrismCrescendo.BLADE_IN;
            int out = PrismCrescendo.BLADE_OUT;
            class_243 forward = class_243.method_1030(0.0F, yaw);
            // The rift's sunken spot: 1.4 behind it, 0.32 to the right, 0.45 above the ground.
            class_243 sunk = new class_243(rift.field_1352 - forward.field_1352 * 1.4 + right.field_1352 * 0.32, ground + 0.45,
                    rift.field_1350 - forward.field_1350 * 1.4 + right.field_1350 * 0.32);

            // The rift opens, sinks toward the ground, and closes.
            if (tick < out + 8) {
                // Opens over 10 ticks, and closes over 8 after BLADE_OUT.
                float open = class_3532.method_15363(tick / 10.0F, 0.0F, 1.0F)
                        * (tick > out ? class_3532.method_15363(1.0F - (tick - out) / 8.0F, 0.0F, 1.0F) : 1.0F);
                // The sink runs from tick 32 to BLADE_IN, then a smoothstep eases both ends.
                float sink = class_3532.method_15363((tick - 32.0F) / (in - 32), 0.0F, 1.0F);
                sink = sink * sink * (3.0F - 2.0F * sink);
                // The rift's height halves from 2.6 to 1.3 as it sinks.
                double h = 2.6 - 1.3 * sink;
                class_243 c = rift.method_35590(sunk, sink);
                draw.sprite(c, up, h, 0.75 * open, RIFT, 0.0F, 0.0F, 1.0F, 1.0F, WHITE, open, false);
                draw.sprite(c, up, h * 1.08, 0.9 * open, RIFT, 0.0F, 0.0F, 1.0F, 1.0F, WHITE, open * 0.4F, true);
            }

            // Rainbow streams whirling inward into the rift, with spinning rings over it.
            int plunge = PrismCrescendo.PLUNGE;
            if (tick > 2.0F && tick < plunge + 2) {
                // Fades in from tick 2 and out before PLUNGE + 2, each over 6 ticks.
                float s = class_3532.method_15363(Math.min(tick - 2.0F, plunge + 2 - tick) / 6.0F, 0.0F, 1.0F);
                // The quadratic term makes the whirl speed up over time.
                double spin = tick * 0.05 + tick * tick * 0.0012;
                // The travelling phase also speeds up with time.
                float race = 0.045F + tick * 0.0015F;
                for (int i = 0; i < 18; i++) {
                    double base = i * 2.39996 + spin;
                    // Start radius between 2 and radius, by the golden-ratio fraction of i.
                    double r0 = 2.0 + i * 0.618 % 1.0 * (radius - 2.0F);
                    // Each stream turns between 0.8 pi and 1.2 pi on its way in.
                    double turns = Math.PI * (0.8 + 0.4 * (i * 0.382 % 1.0));
                    int m = 18;
                    class_243[] path = new class_243[m + 1];
                    float[] w = new float[m + 1];
                    float[] st = new float[m + 1];
                    for (int k = 0; k <= m; k++) {
                        double t = (double) k / m;
                        path[k] = whirl(rift, ground, base, r0, turns, t);
                        // The double modulo keeps the phase in [0, 1) even when negative; cubing
                        // it gives one bright pulse running along each stream.
                        double ph = ((t - tick * race - i * 0.37) % 1.0 + 1.0) % 1.0;
                        w[k] = 0.15F * (float) (1.0 - t * 0.55);
                        // The ends taper via sin(pi * t) * 2.2, capped at 1.
                        st[k] = s * (float) Math.min(1.0, Math.sin(Math.PI * t) * 2.2)
                                * (0.3F + 0.7F * (float) (ph * ph * ph));
                    }
                    draw.band(path, w, st, -tick * 1.4F, RAYS, 3, 4, 2.0F, RAINBOW[i % 9]);
                    // Same phase as the pulse, so a burst sprite rides its peak; it is hidden near
                    // both ends.
                    double head = ((tick * race + i * 0.37) % 1.0 + 1.0) % 1.0;
                    if (head > 0.08 && head < 0.94) {
                        // Cell 0 of row 3 of the burst sheet, tinted.
                        draw.sprite(whirl(rift, ground, base, r0, turns, head), 0.32, BURST, 0.0F, 0.75F,
                                0.25F, 1.0F, RAINBOW[i % 9], s, true);
                    }
                }
                for (int ring = 0; ring < 3; ring++) {
                    // Three rings 0.5 apart in height, with base radii 1.9, 1.4 and 0.9.
                    double y = ground + 0.15 + ring * 0.5;
                    double rr = (1.9 - ring * 0.5)
                            * (1.0 - 0.3 * class_3532.method_15363((tick - 2.0F) / (plunge - 2.0F), 0.0F, 1.0F));
                    // Neighbouring rings turn in opposite directions and at different rates.
                    double turn = spin * (1.6 + ring * 0.6) * (ring % 2 == 0 ? 1 : -1);
                    for (int arc = 0; arc < 9; arc++) {
                        int m = 5;
                        class_243[] path = new class_243[m + 1];
                        float[] w = new float[m + 1];
                        float[] st = new float[m + 1];
                        for (int k = 0; k <= m; k++) {
                            // Each of the nine arcs spans 0.8 of a ninth of the circle, leaving
                            // gaps between colours.
                            double th = turn + (arc + k * 0.8 / m) * Math.PI * 2.0 / 9.0;
                            path[k] = new class_243(rift.field_1352 + Math.cos(th) * rr, y,
                                    rift.field_1350 + Math.sin(th) * rr);
                            w[k] = 0.13F;
                            st[k] = s * 0.85F;
                        }
                        draw.band(path, w, st, tick * 0.6F, RAYS, 3, 4, 2.0F, RAINBOW[arc]);
                    }
                }
            }
            if (tick >= in - 2 && tick < in + 12) {
                // Bursts start two ticks before BLADE_IN, below the sunken spot.
                bursts(draw, sunk.method_1031(0.0, -0.15, 0.0), 0.8, 6, 0.9, tick - in + 2.0F);
            }
            // Three beams coming down onto the caster.
            if (tick >= PrismCrescendo.PULL && tick < PrismCrescendo.EYES) {
                // Fades in and out over 5 ticks between PULL and EYES.
                float s = class_3532.method_15363(Math.min(tick - PrismCrescendo.PULL, PrismCrescendo.EYES - tick) / 5.0F, 0.0F, 1.0F);
                for (int k = -1; k <= 1; k++) {
                    // Three beams 0.7 apart across the yaw, from 14 above the caster's feet down
                    // to 0.2.
                    draw.band(casterFeet.method_1019(right.method_1021(k * 0.7)).method_1031(0.0, 14.0, 0.0),
                            casterFeet.method_1019(right.method_1021(k * 0.7)).method_1031(0.0, 0.2, 0.0), 0.5F, s * 0.55F,
                            -tick * 0.4F, RAYS, 3, 4, 6.0F);
                }
            }
            if (tick >= out && tick < out + 12) {
                bursts(draw, sunk, 0.7, 5, 0.9, tick - out);
            }
            int aloft = PrismCrescendo.ALOFT;
            if (tick >= aloft && tick < aloft + 12) {
                bursts(draw, casterFeet.method_1031(0.0, 3.4, 0.0), 0.6, 4, 0.85, tick - aloft);
            }

            int[] cut = PrismCrescendo.CUT;
            int[] flow = PrismCrescendo.FLOW;
            int[] glide = PrismCrescendo.PASS;
            int sheathe = PrismCrescendo.SHEATHE;
            int click = PrismCrescendo.CLICK;
            int line = PrismCrescendo.LINE;
            int hit = PrismCrescendo.SHATTER;
            int broke = PrismCrescendo.BREAK;
            PrismCrescendoClient.Run run = PrismCrescendoClient.run(player);
            // Per-pass geometry is drawn only when the client run belongs to this crescendo, so a
            // run from another start draws none of it.
            if (run != null && run.start() == start) {
                // The most recent pass that has started is drawn at full strength.
                int last = -1;
                for (int k = 0; k < cut.length; k++) {
                    if (tick >= flow[k] + 1) {
                        last = k;
                    }
                }
                for (int k = 0; k < cut.length; k++) {
                    class_243 from = run.from(k);
                    class_243 land = run.land(k);
                    class_243 heart = run.heart(k);
                    class_243 via = run.via(k);
                    // Passes with no landing point draw nothing.
                    if (land == null) continue;
                    float t = tick - flow[k];
                    // Passes not yet begun are skipped.
                    if (t < 0.0F) continue;
                    // head is the pass's progress along its curve at this tick.
                    double head = PrismCrescendo.progress(k, PrismCrescendo.moving(k, tick));
                    // The streak of the pass itself.
                    if (t < glide[k] + 4) {
                        // The streak covers up to 0.6 of the curve behind the head.
                        double tail = Math.max(0.0, head - 0.6);
                        float fade = t < glide[k] ? 1.0F : 1.0F - (t - glide[k]) / 4.0F;
                        int m = 12;
                        class_243[] path = new class_243[m + 1];
                        float[] w = new float[m + 1];
                        float[] wc = new float[m + 1];
                        float[] st = new float[m + 1];
                        for (int i = 0; i <= m; i++) {
                            path[i] = PrismCrescendo.curve(from, land, via, tail + (head - tail) * i / m)
                                    .method_1031(0.0, 1.0, 0.0);
                            // Width grows from 0 at the tail to 0.42 at the head, with a core at
                            // 0.15.
                            w[i] = 0.42F * i / m;
                            wc[i] = 0.15F * i / m;
                            st[i] = fade;
                        }
                        // Skipped until head and tail are more than 0.1 apart, so no band is built
                        // on a degenerate path.
                        if (path[0].method_1025(path[m]) > 0.01) {
                            draw.band(path, w, st, -tick, RAYS, 3, 4, 4.0F, RAINBOW[k]);
                            draw.band(path, wc, st, -tick, RAYS, 3, 4, 4.0F);
                        }
                    }
                    // Cut lines pop from CLICK, each half a tick after the one before; 15 ticks
                    // after its pop a pass draws nothing more, impact and brake included.
                    float popped = tick - (click + k * 0.5F);
                    if (popped >= 15.0F) continue;
                    int held = 2;
                    float struck = tick - PrismCrescendo.hit(k);
                    // 1 for two ticks after the hit, then down to 0 over 3, e.g. struck = 3.5
                    // gives 0.5.
                    float flare = struck < 0.0F ? 0.0F
                            : struck < held ? 1.0F : Math.max(0.0F, 1.0F - (struck - held) / 3.0F);
                    // Passes other than the last one get 0.45.
                    float st = k == last ? 1.0F : 0.45F;
                    // Passes 4 and 8 are 25% larger.
                    float big = k != 4 && k != 8 ? 1.0F : 1.25F;
                    Line cutLine = null;
                    class_243 way;
                    float wipe;
                    if (k == PrismCrescendo.RANGED) {
                        // The thrown crescent: a slash, then a blade flying to the heart.
                        double tc = PrismCrescendo.progress(k, PrismCrescendo.moving(k, cut[k]));
                        float swung = tick - cut[k];
                        // The slash shows until the pop, flaring for 3 ticks after the cut.
                        if (popped < 0.0F) {
                            slash(draw, from, land, via, k, tc, 1.9, head, st,
                                    swung >= 0.0F && swung < 3.0F ? 1.0F - swung / 3.0F : 0.0F, 0.8F, tick, run);
                        }
                        class_243 blade = PrismCrescendo.curve(from, land, via, tc).method_1031(0.0, 1.0, 0.0);
                        // The blade heads from its point on the curve toward the heart.
                        way = heart.method_1020(blade).method_1029();
                        class_243 across = crescent(way, run);
                        int flight = PrismCrescendo.FLIGHT;
                        // The blade flies for FLIGHT ticks and lingers one more.
                        if (swung >= 0.0F && swung < flight + 1) {
                            float q = class_3532.method_15363(swung / flight, 0.0F, 1.0F);
                            class_243 at = blade.method_35590(heart, q);
                            // The crescent grows from 2.6 to 4.2 long as it flies.
                            spindle(draw, at, across, way, 2.6 + 1.6 * q, 0.16, 1.0F, 0.95F, 1.0F, RAINBOW[k], tick * 0.6F);
                            // A trail from 0.45 of the flight behind the blade, once it is 0.2
                            // away.
                            class_243 behind = blade.method_35590(heart, Math.max(0.0, q - 0.45));
                            if (behind.method_1025(at) > 0.04) {
                                draw.band(new class_243[]{behind, at}, new float[]{0.0F, 0.4F},
                                        new float[]{0.8F, 0.8F}, -tick, RAYS, 3, 4, 4.0F, RAINBOW[k]);
                            }
                        }
                        if (struck >= 0.0F) {
                            // A straight 26-long line across the crescent's span, centred on the
                            // heart, once it is struck.
                            cutLine = straight(heart.method_1031(0.0, -0.0, 0.0), across, 26.0);
                        }
                        // Wipes in over 2 ticks, starting half a tick before the hit.
                        wipe = class_3532.method_15363((struck + 0.5F) / 2.0F, 0.0F, 1.0F);
                    } else {
                        // spanLine gives null for very short passes; the checks below then skip
                        // the line.
                        cutLine = spanLine(from, land, via, k, big, run);
                        // Wipes in over 2 ticks, starting half a tick before this pass's cut.
                        wipe = class_3532.method_15363((tick - (cut[k] - 0.5F)) / 2.0F, 0.0F, 1.0F);
                        way = curveWay(from, land, via, 0.5);
                    }
                    // The cut line lingers, flashes, then pops into panes.
                    if (cutLine != null && wipe > 0.0F) {
                        // Flare widens the line by up to 50%; dim passes are drawn at 65% width.
                        float width = 1.3F * big * (1.0F + 0.5F * flare) * (st < 1.0F ? 0.65F : 1.0F);
                        if (popped < 0.0F) {
                            // Before the pop: the wiped line.
                            drawLine(draw, cutLine, wipe, width, st, flare, RAINBOW[k], tick);
                        } else if (popped < 1.0F) {
                            // For one tick: the whole line, wider and at full flare.
                            drawLine(draw, cutLine, 1.0F, width * 1.5F, 1.0F, 1.0F, RAINBOW[k], tick);
                        } else {
                            // After that: bursts and panes along the line.
                            pop(draw, cutLine, RAINBOW[k], popped - 1.0F, k);
                        }
                    }
                    // The impact lasts 14 ticks from the hit.
                    if (struck >= 0.0F && struck < 14.0F) {
                        impact(draw, heart, way, k, struck);
                    }
                    // Starts half a tick before the pass stops.
                    float stopped = tick - (float) PrismCrescendo.stopAt(k) + 0.5F;
                    if (stopped >= 0.0F && stopped < 10.0F) {
                        // The block state 0.7 below the landing picks the grounded or mid-air form
                        // of the brake.
                        boolean onGround = !mc.field_1687.method_8320(class_2338.method_49637(land.field_1352,
                                land.field_1351 - 0.7, land.field_1350)).method_26215();
                        brake(draw, land, PrismCrescendo.heading(k, from, land, via, 1.0), k, stopped, onGround);
                    }
                }
            }

            // The final line drawn through the target.
            if (tick >= line && tick < hit + 3) {
                // The direction is the run's flat right when the run matches, else at right angles
                // to the yaw.
                class_243 dir = run != null && run.start() == start ? frame(run)[1]
                        : class_243.method_1030(0.0F, yaw + 90.0F);
                // Full strength until SHATTER, then fades over 3 ticks.
                float st = tick < hit ? 1.0F : Math.max(0.0F, 1.0F - (tick - hit) / 3.0F);
                // A 30-long, almost straight stroke through the target's centre, wiped in over 3
                // ticks from LINE.
                spindle(draw, targetCentre, dir, up, 30.0, 0.01, class_3532.method_15363((tick - line) / 3.0F, 0.0F, 1.0F),
                        0.5F, st, LINE_TINT, tick * 0.8F);
            }

            // The break: panes bursting off the target, a white ring and bursts.
            if (tick >= broke && tick < broke + 22) {
                // Ticks since BREAK.
                float t = tick - broke;
                for (int i = 0; i < 32; i++) {
                    // Heights evenly spaced from near 1 to near -1, with matching horizontal
                    // radius and golden-angle turns, spread 32 directions evenly over a sphere.
                    double yy = 1.0 - 2.0 * (i + 0.5) / 32.0;
                    double rr = Math.sqrt(1.0 - yy * yy);
                    double ang = i * 2.39996;
                    // Flattened to 0.8 and lifted by 0.25, so the burst leans upward.
                    class_243 dir = new class_243(Math.cos(ang) * rr, yy * 0.8 + 0.25, Math.sin(ang) * rr);
                    double speed = 0.28 + 0.12 * (i * 0.618 % 1.0);
                    // Geometric slowing toward speed / 0.1, that is 2.8 to 4.0.
                    double dist = speed * (1.0 - Math.pow(0.9, t)) / 0.1;
                    class_243 at = targetCentre.method_1019(dir.method_1021(dist)).method_1031(0.0, -0.012 * t * t, 0.0);
                    double spin = t * (0.3 + 0.2 * (i % 3)) + i;
                    class_243 axis = new class_243(Math.cos(spin), Math.sin(spin), Math.sin(spin * 0.7));
                    // Full until 14, then gone by 22, where the break ends.
                    float alpha = t < 14.0F ? 1.0F : 1.0F - (t - 14.0F) / 8.0F;
                    double size = 0.32 + 0.18 * (i * 0.382 % 1.0);
                    int pane = i % 7;
                    draw.sprite(at, axis, size, size, PANE, pane / 7.0F, 0.0F, (pane + 1) / 7.0F, 1.0F, WHITE, alpha, false);
                    draw.sprite(at, axis, size, size, PANE, pane / 7.0F, 0.0F, (pane + 1) / 7.0F, 1.0F, WHITE, alpha * 0.3F, true);
                }
                if (t < 14.0F) {
                    double grow = Math.min(1.0F, t / 10.0F);
                    // The ring's radius eases out to 7 over 10 ticks.
                    double ringRadius = 7.0 * (1.0 - (1.0 - grow) * (1.0 - grow));
                    // Full until 6, then zero at 14, where the ring stops.
                    float st = t < 6.0F ? 1.0F : 1.0F - (t - 6.0F) / 8.0F;
                    int m = 48;
                    class_243[] path = new class_243[m + 1];
                    float[] w = new float[m + 1];
                    float[] s = new float[m + 1];
                    for (int i = 0; i <= m; i++) {
                        double th = i * Math.PI * 2.0 / m;
                        path[i] = new class_243(targetFeet.field_1352 + Math.cos(th) * ringRadius, targetFeet.field_1351 + 0.1,
                                targetFeet.field_1350 + Math.sin(th) * ringRadius);
                        w[i] = 0.35F;
                        s[i] = st;
                    }
                    draw.band(path, w, s, tick * 0.5F, RAYS, 3, 4, 4.0F);
                }
                // Eleven bursts on the target, all starting at BREAK.
                bursts(draw, targetCentre, 1.5, 10, 1.05, t);
            }

            // Nine rainbow rings spreading out from the target.
            if (tick >= broke + 2 && tick < broke + 20) {
                // Spreads over 12 ticks starting two ticks after BREAK.
                float k = class_3532.method_15363((tick - broke - 2.0F) / 12.0F, 0.0F, 1.0F);
                // Eases out to radius + 8.
                float spread = (radius + 8.0F) * (1.0F - (1.0F - k) * (1.0F - k));
                // Fades from BREAK + 12 to BREAK + 20.
                float st = class_3532.method_15363(1.0F - (tick - broke - 12.0F) / 8.0F, 0.0F, 1.0F);
                for (int r = 0; r < 9; r++) {
                    double rr = spread - r * 0.45;
                    // Inner rings trail by 0.45 each and stay hidden until wider than 0.3.
                    if (rr < 0.3) continue;
                    int m = 40;
                    class_243[] path = new class_243[m + 1];
                    float[] w = new float[m + 1];
                    float[] s = new float[m + 1];
                    for (int i = 0; i <= m; i++) {
                        double th = i * Math.PI * 2.0 / m;
                        path[i] = new class_243(targetFeet.field_1352 + Math.cos(th) * rr, targetFeet.field_1351 + 0.12,
                                targetFeet.field_1350 + Math.sin(th) * rr);
                        w[i] = 0.4F;
                        s[i] = st;
                    }
                    draw.band(path, w, s, tick * 0.3F, RAYS, 3, 4, 4.0F, RAINBOW[r]);
                }
            }
        }
    }

    /** A slash stroke across the pass around {@code tc}, wiped in as the pass head crosses it. */
    static void slash(FxDraw draw, class_243 from, class_243 land, class_243 via, int k, double tc, double reach,
            double head, float strength, float flare, float big, float time, PrismCrescendoClient.Run run) {
        // Nearly invisible slashes are skipped.
        if (strength <= 0.005F) return;
        // The curve's length is estimated from 16 chords.
        double len = 0.0;
        class_243 prev = from;
        for (int i = 1; i <= 16; i++) {
            class_243 p = PrismCrescendo.curve(from, land, via, i / 16.0);
            len += p.method_1022(prev);
            prev = p;
        }
        // Converts reach in blocks into curve parameter, capped at 0.46, e.g. len 10 and reach 1.9
        // give 0.19; the 0.5 floor avoids dividing by a tiny length.
        double span = Math.min(0.46, reach / Math.max(0.5, len));
        // Both ends are clamped to [0.03, 0.97], so the slash never reaches the very start or end
        // of the pass.
        double t0 = Math.max(0.03, tc - span);
        double t1 = Math.min(0.97, tc + span);
        // How far the pass head has crossed the slash's span.
        float wipe = (float) class_3532.method_15350((head - t0) / (t1 - t0), 0.0, 1.0);
        // Nothing shows before the head reaches t0.
        if (wipe <= 0.0F) return;
        class_243 sweep = sweep(k, curveWay(from, land, via, tc), run);
        double swept = 1.4 * big;
        int n = 32;
        // Segments grow with wipe, at least two, while u stays measured against 32, so the shape
        // is revealed rather than squeezed.
        int m = Math.max(2, Math.round(n * wipe));
        class_243[] path = new class_243[m + 1];
        float[] w = new float[m + 1];
        float[] core = new float[m + 1];
        float[] hot = new float[m + 1];
        float[] st = new float[m + 1];
        float[] sf = new float[m + 1];
        float width = 1.15F * big * (1.0F + 0.5F * flare) * (strength < 1.0F ? 0.65F : 1.0F);
        for (int i = 0; i <= m; i++) {
            double u = (double) i / n;
            // Points follow the curve 1 above it and shift from -swept to +swept along the sweep,
            // so the stroke cuts diagonally across the path.
            path[i] = PrismCrescendo.curve(from, land, via, t0 + (t1 - t0) * u).method_1031(0.0, 1.0, 0.0)
                    .method_1019(sweep.method_1021((u * 2.0 - 1.0) * swept));
            float sw = (float) Math.pow(Math.sin(Math.PI * u), 1.4);
            w[i] = width * sw;
            core[i] = width * 0.32F * sw;
            hot[i] = width * 0.75F * sw;
            st[i] = strength;
            sf[i] = flare * 0.9F;
        }
        draw.band(path, w, st, time * 0.5F, RAYS, 3, 4, 4.0F, RAINBOW[k]);
        draw.band(path, core, st, time * 0.5F, RAYS, 3, 4, 4.0F);
        // The hot inner band is added only while flaring.
        if (flare > 0.0F) {
            draw.band(path, hot, sf, time * 0.5F, RAYS, 3, 4, 4.0F);
        }
    }

    /** A point on an inward spiral from the ground at radius {@code r0} up into the rift. */
    static class_243 whirl(class_243 rift, double ground, double base, double r0, double turns, double t) {
        // The angle advances by turns as t goes from 0 to 1.
        double ang = base + t * turns;
        // The radius shrinks to zero at t = 1.
        double rr = r0 * Math.pow(1.0 - t, 1.3);
        // Height rises quadratically from ground + 0.1 to the rift, plus a bump of 0.8 * sin(pi *
        // t) * (1 - t), e.g. 0.4 at t = 0.5.
        double y = ground + 0.1 + (rift.field_1351 - ground - 0.1) * t * t
                + 0.8 * Math.sin(Math.PI * t) * (1.0 - t);
        return new class_243(rift.field_1352 + Math.cos(ang) * rr, y, rift.field_1350 + Math.sin(ang) * rr);
    }

    /** A polyline with the normalised arc length at each point. */
    @Environment(EnvType.CLIENT)
    record Line(class_243[] at, double[] u) {}

    /**
     * The cut line of a pass: the curve up to just short of the landing, extended backwards past
     * its start, and swept sideways across its length.
     */
    static Line spanLine(class_243 from, class_243 land, class_243 via, int k, float big, PrismCrescendoClient.Run run) {
        // 24 curve samples and 8 extension points.
        int n = 24;
        int e = 8;
        class_243 stand = land.method_1031(0.0, 1.0, 0.0);
        List<class_243> curve = new ArrayList<>();
        double len = 0.0;
        for (int i = 0; i <= n; i++) {
            class_243 p = PrismCrescendo.curve(from, land, via, (double) i / n).method_1031(0.0, 1.0, 0.0);
            // From the third sample on, sampling stops once a point is within 2.2 of the landing,
            // so the line ends short of it.
            if (i > 1 && p.method_1022(stand) < 2.2) {
                break;
            }
            if (!curve.isEmpty()) {
                len += p.method_1022(curve.get(curve.size() - 1));
            }
            curve.add(p);
        }
        // Too few points or under 0.3 long gives no line.
        if (curve.size() < 2 || len < 0.3) return null;
        // Extends the line back to about 26 in all, never by less than 7, e.g. len 12 gives 14 and
        // len 22 gives 7.
        double ext = Math.max(7.0, 26.0 - len);
        // Backward direction taken from the first two samples.
        class_243 back = curve.get(0).method_1020(curve.get(1)).method_1029();
        class_243[] all = new class_243[e + curve.size()];
        for (int j = 0; j < e; j++) {
            // j = 0 is the farthest point, at the full extension, down to ext / 8 at j = 7.
            all[j] = curve.get(0).method_1019(back.method_1021(ext * (e - j) / e));
        }
        for (int j = 0; j < curve.size(); j++) {
            all[e + j] = curve.get(j);
        }
        double[] u = new double[all.length];
        // Cumulative length along the line.
        for (int j = 1; j < all.length; j++) {
            u[j] = u[j - 1] + all[j].method_1022(all[j - 1]);
        }
        class_243 sweep = sweep(k, curveWay(from, land, via, 0.5), run);
        double swept = 1.4 * big;
        for (int j = 0; j < all.length; j++) {
            // Dividing in place is correct because the last entry, the total, is divided last.
            u[j] /= u[all.length - 1];
            // Shifts the start by -swept and the end by +swept along the sweep, so the line is
            // skewed across its heading.
            all[j] = all[j].method_1019(sweep.method_1021((u[j] * 2.0 - 1.0) * swept));
        }
        return new Line(all, u);
    }

    static Line straight(class_243 c, class_243 dir, double length) {
        // 25 evenly spaced points centred on c, with u running 0 to 1.
        int n = 24;
        class_243[] at = new class_243[n + 1];
        double[] u = new double[n + 1];
        for (int i = 0; i <= n; i++) {
            u[i] = (double) i / n;
            at[i] = c.method_1019(dir.method_1021((u[i] - 0.5) * length));
        }
        return new Line(at, u);
    }

    /** Draws {@code line} up to the fraction {@code wipe} of its length. */
    static void drawLine(FxDraw draw, Line line, float wipe, float width, float strength, float flare, float[] col,
            float time) {
        // Nearly invisible lines are skipped.
        if (strength <= 0.005F) return;
        int m;
        // Finds the last point whose u is at most wipe, with a small tolerance so wipe = 1 reaches
        // the end; the line stops there rather than at an interpolated point.
        for (m = 0; m + 1 < line.at().length && line.u()[m + 1] <= wipe + 1e-06; m++) {}
        // At least one segment is needed.
        if (m < 1) return;
        class_243[] path = new class_243[m + 1];
        float[] w = new float[m + 1];
        float[] core = new float[m + 1];
        float[] hot = new float[m + 1];
        float[] st = new float[m + 1];
        float[] sf = new float[m + 1];
        for (int j = 0; j <= m; j++) {
            // The taper uses u along the whole line, so a part-drawn line shows the same widths it
            // will have when complete.
            float sw = (float) Math.pow(Math.sin(Math.PI * line.u()[j]), 1.4);
            path[j] = line.at()[j];
            w[j] = width * sw;
            core[j] = width * 0.32F * sw;
            hot[j] = width * 0.75F * sw;
            st[j] = strength;
            sf[j] = flare * 0.9F;
        }
        draw.band(path, w, st, time * 0.5F, RAYS, 3, 4, 4.0F, col);
        draw.band(path, core, st, time * 0.5F, RAYS, 3, 4, 4.0F);
        if (flare > 0.0F) {
            draw.band(path, hot, sf, time * 0.5F, RAYS, 3, 4, 4.0F);
        }
    }

    /** The cut line popping: tinted bursts along it, from the middle outwards, and flung panes. */
    static void pop(FxDraw draw, Line line, float[] col, float t, int k) {
        // Number of points in the line.
        int n = line.at().length;
        for (int i = 0; i < 9; i++) {
            // Nine bursts at u = 0.1 to 0.9.
            double u = 0.1 + 0.8 * i / 8.0;
            class_243 at = along(line, u);
            // The middle pops first; the ends pop 1.6 ticks later.
            float delay = (float) Math.abs(u - 0.5) * 4.0F;
            // Larger near the middle, from about 0.9 to 1.25.
            double size = 0.75 + 0.5 * Math.pow(Math.sin(Math.PI * u), 1.4);
            tinted(draw, at, size, col, t - delay);
        }
        // Flung panes show only for the first 13 ticks.
        if (t >= 13.0F) return;
        // Overall direction from the first point to the last.
        class_243 dir = line.at()[n - 1].method_1020(line.at()[0]).method_1029();
        class_243 side = dir.method_1036(new class_243(0.0, 1.0, 0.0));
        // A vertical line has no horizontal side, so x is used instead.
        side = side.method_1027() < 0.0001 ? new class_243(1.0, 0.0, 0.0) : side.method_1029();
        // Perpendicular to both the line and the side.
        class_243 lift = side.method_1036(dir).method_1029();
        for (int i = 0; i < 14; i++) {
            // Start points spread over 0.12 to 0.88 of the line, offset by k so each pass scatters
            // differently.
            double u = 0.12 + 0.76 * ((i * 0.618 + k * 0.13) % 1.0);
            class_243 from = along(line, u);
            // The angle around the line is offset by k.
            double ang = i * 2.39996 + k;
            class_243 out = side.method_1021(Math.cos(ang)).method_1019(lift.method_1021(Math.sin(ang) * 0.8 + 0.3))
                    .method_1029();
            double speed = 0.25 + 0.15 * (i * 0.382 % 1.0);
            // Geometric slowing toward speed / 0.15, about 1.7 to 2.7.
            double dist = speed * (1.0 - Math.pow(0.85, t)) / 0.15;
            class_243 p = from.method_1019(out.method_1021(dist)).method_1031(0.0, -0.014 * t * t, 0.0);
            double spin = t * (0.35 + 0.15 * (i % 3)) + i;
            class_243 axis = new class_243(Math.cos(spin), Math.sin(spin), Math.sin(spin * 0.7));
            // Full until 8, then gone by 13.
            float alpha = t < 8.0F ? 1.0F : 1.0F - (t - 8.0F) / 5.0F;
            double size = 0.2 + 0.14 * (i * 0.382 % 1.0);
            int pane = (i + k) % 7;
            draw.sprite(p, axis, size, size, PANE, pane / 7.0F, 0.0F, (pane + 1) / 7.0F, 1.0F, WHITE, alpha, false);
            draw.sprite(p, axis, size, size, PANE, pane / 7.0F, 0.0F, (pane + 1) / 7.0F, 1.0F, col, alpha * 0.35F, true);
        }
    }

    /**
     * Where a pass stops: on the ground a ring and panes skidding forwards, in the air an upright
     * ring across the heading.
     */
    static void brake(FxDraw draw, class_243 feet, class_243 way, int k, float t, boolean ground) {
        float[] col = RAINBOW[k];
        // Falls back to +z when the heading is near zero.
        class_243 w = way.method_1027() < 1e-06 ? new class_243(0.0, 0.0, 1.0) : way.method_1029();
        // Horizontal and at right angles to the heading.
        class_243 side = new class_243(-w.field_1350, 0.0, w.field_1352);
        // Fades over 7 ticks while the ring eases out.
        float fade = Math.max(0.0F, 1.0F - t / 7.0F);
        double grow = 1.0 - Math.pow(1.0 - Math.min(1.0, t / 7.0), 2.0);
        int m = 28;
        class_243[] path = new class_243[m + 1];
        float[] wd = new float[m + 1];
        float[] st = new float[m + 1];
        if (ground) {
            class_243 c = feet.method_1031(0.0, 0.08, 0.0);
            // A flat ring just above the ground, growing from 0.3 to 1.6.
            double r = 0.3 + 1.3 * grow;
            for (int i = 0; i <= m; i++) {
                double th = i * Math.PI * 2.0 / m;
                path[i] = c.method_1031(Math.cos(th) * r, 0.0, Math.sin(th) * r);
                wd[i] = 0.22F;
                st[i] = fade;
            }
            if (fade > 0.0F) {
                draw.band(path, wd, st, t, RAYS, 3, 4, 4.0F, col);
            }
            tinted(draw, feet.method_1031(0.0, 0.25, 0.0), 0.9, col, t);
            // Ten panes skid forward for 10 ticks.
            for (int i = 0; i < 10 && t < 10.0F; i++) {
                // A side spread between -1 and 1, scaled to 0.8 below.
                double spread = i * 0.618 % 1.0 * 2.0 - 1.0;
                class_243 dir = w.method_1021(0.7 + 0.3 * (i * 0.382 % 1.0)).method_1019(side.method_1021(spread * 0.8))
                        .method_1029();
                // Geometric slowing toward 1.1 to 1.6.
                double dist = (0.22 + 0.1 * (i * 0.27 % 1.0)) * (1.0 - Math.pow(0.8, t)) / 0.2;
                class_243 p = feet.method_1019(dir.method_1021(dist))
                        .method_1031(0.0, 0.06 + 0.3 * Math.sin(Math.PI * Math.min(1.0, t / 6.0)) * (i % 3 / 2.0), 0.0);
                double spin = t * 0.5 + i;
                class_243 axis = new class_243(Math.cos(spin), Math.sin(spin), Math.sin(spin * 0.7));
                int pane = (i + k) % 7;
                // Full until 6, then gone by 10.
                float alpha = t < 6.0F ? 1.0F : 1.0F - (t - 6.0F) / 4.0F;
                draw.sprite(p, axis, 0.18, 0.18, PANE, pane / 7.0F, 0.0F, (pane + 1) / 7.0F, 1.0F, WHITE, alpha, false);
                draw.sprite(p, axis, 0.18, 0.18, PANE, pane / 7.0F, 0.0F, (pane + 1) / 7.0F, 1.0F, col, alpha * 0.35F, true);
            }
        } else {
            // In the air, the ring stands upright in the plane of side and up, 1 above the feet.
            class_243 c = feet.method_1031(0.0, 1.0, 0.0);
            class_243 up = new class_243(0.0, 1.0, 0.0);
            tinted(draw, c, 1.6, col, t);
            // Grows from 0.4 to 1.5.
            double r = 0.4 + 1.1 * grow;
            for (int i = 0; i <= m; i++) {
                double th = i * Math.PI * 2.0 / m;
                path[i] = c.method_1019(side.method_1021(Math.cos(th) * r))
                        .method_1019(up.method_1021(Math.sin(th) * r));
                wd[i] = 0.2F;
                st[i] = fade;
            }
            if (fade > 0.0F) {
                draw.band(path, wd, st, t, RAYS, 3, 4, 4.0F, col);
            }
        }
    }

    /** The point at normalised length {@code u} along {@code line}. */
    static class_243 along(Line line, double u) {
        // Linear search for the first point whose u reaches the target, then a blend within that
        // segment.
        double[] us = line.u();
        for (int j = 1; j < us.length; j++) {
            if (us[j] >= u) {
                // The 1e-06 floor avoids dividing by zero on a segment of zero length.
                return line.at()[j - 1].method_35590(line.at()[j], (u - us[j - 1]) / Math.max(1e-06, us[j] - us[j - 1]));
            }
        }
        // Past the end, the last point is returned.
        return line.at()[us.length - 1];
    }

    /** A burst from the bottom row of the burst sheet in the given colour. */
    static void tinted(FxDraw draw, class_243 at, double size, float[] col, float t) {
        // Same two-tick frames, 0.7 last frame and two passes as burst with column 3, but with col
        // in place of WHITE.
        int f = (int) Math.floor(t / 2.0F);
        if (t < 0.0F || f > 3) return;
        float u0 = f / 4.0F;
        float v0 = 0.75F;
        float alpha = f == 3 ? 0.7F : 1.0F;
        draw.sprite(at, size, BURST, u0, v0, u0 + 0.25F, v0 + 0.25F, col, alpha, false);
        draw.sprite(at, size, BURST, u0, v0, u0 + 0.25F, v0 + 0.25F, col, alpha * 0.6F, true);
    }

    /** The unit direction of the pass curve at {@code t}. */
    static class_243 curveWay(class_243 from, class_243 land, class_243 via, double t) {
        // Central difference of width 0.04, clamped to [0, 1] at the ends.
        class_243 w = PrismCrescendo.curve(from, land, via, Math.min(1.0, t + 0.02))
                .method_1020(PrismCrescendo.curve(from, land, via, Math.max(0.0, t - 0.02)));
        // Falls back to +z when the curve does not move.
        return w.method_1027() < 1e-08 ? new class_243(0.0, 0.0, 1.0) : w.method_1029();
    }

    /** The sideways direction a cut is swept in: flat across the heading, or up or down. */
    static class_243 sweep(int k, class_243 way, PrismCrescendoClient.Run run) {
        // Each pass's swing is looked up in PrismCrescendo.SWING.
        int swing = PrismCrescendo.SWING[k];
        if (swing == PrismCrescendo.ACROSS) {
            class_243 flat = new class_243(way.field_1352, 0.0, way.field_1350);
            // Horizontal and at right angles to the heading; a vertical heading falls back to the
            // run's right.
            return flat.method_1027() < 0.0001 ? frame(run)[1]
                    : new class_243(-flat.field_1350, 0.0, flat.field_1352).method_1029();
        }
        // Removes up's part along the heading, so the result is at right angles to it; this holds
        // as such only when way has unit length.
        class_243 up = new class_243(0.0, 1.0, 0.0).method_1020(way.method_1021(way.field_1351));
        // A vertical heading falls back to the run's forward.
        up = up.method_1027() < 0.0001 ? frame(run)[0] : up.method_1029();
        // RISE sweeps up; any other non-ACROSS swing sweeps down.
        return swing == PrismCrescendo.RISE ? up : up.method_1021(-1.0);
    }

    /** The crescent's span: across {@code way}, tilted 35 degrees up. */
    static class_243 crescent(class_243 way, PrismCrescendoClient.Run run) {
        // The run's right with its part along the heading removed.
        class_243 right = frame(run)[1];
        right = right.method_1020(way.method_1021(right.method_1026(way)));
        // Falls back to x when the right lies along the heading.
        right = right.method_1027() < 0.0001 ? new class_243(1.0, 0.0, 0.0) : right.method_1029();
        class_243 up = way.method_1036(right).method_1029();
        // Flipped so the span always tilts upward.
        if (up.field_1351 < 0.0) {
            up = up.method_1021(-1.0);
        }
        double tilt = Math.toRadians(35.0);
        // cos 35 degrees is about 0.819 and sin about 0.574.
        return right.method_1021(Math.cos(tilt)).method_1019(up.method_1021(Math.sin(tilt))).method_1029();
    }

    /** Bursts at the hit and panes spraying onwards along {@code way}. */
    static void impact(FxDraw draw, class_243 at, class_243 way, int k, float t) {
        // Nine bursts around the hit.
        bursts(draw, at, 1.1, 8, 1.1, t);
        // Panes spray only for the first 12 ticks.
        if (t >= 12.0F) return;
        class_243 side = way.method_1036(new class_243(0.0, 1.0, 0.0));
        // Falls back to x for a vertical heading.
        side = side.method_1027() < 0.0001 ? new class_243(1.0, 0.0, 0.0) : side.method_1029();
        class_243 lift = side.method_1036(way).method_1029();
        for (int i = 0; i < 12; i++) {
            // Angles offset by k so each pass sprays differently.
            double ang = i * 2.39996 + k * 0.7;
            double spread = 0.35 + 0.35 * (i * 0.618 % 1.0);
            // A cone around the heading: a side spread of 0.35 to 0.7, lifted by 0.15.
            class_243 dir = way.method_1019(side.method_1021(Math.cos(ang) * spread))
                    .method_1019(lift.method_1021(Math.sin(ang) * spread + 0.15)).method_1029();
            double speed = 0.4 + 0.2 * (i * 0.382 % 1.0);
            // Geometric slowing toward about 2.7 to 4.0.
            double dist = speed * (1.0 - Math.pow(0.85, t)) / 0.15;
            class_243 p = at.method_1019(dir.method_1021(dist)).method_1031(0.0, -0.014 * t * t, 0.0);
            double spin = t * (0.35 + 0.15 * (i % 3)) + i;
            class_243 axis = new class_243(Math.cos(spin), Math.sin(spin), Math.sin(spin * 0.7));
            // Full until 8, then gone by 12.
            float alpha = t < 8.0F ? 1.0F : 1.0F - (t - 8.0F) / 4.0F;
            double size = 0.24 + 0.16 * (i * 0.382 % 1.0);
            int pane = (i + k) % 7;
            draw.sprite(p, axis, size, size, PANE, pane / 7.0F, 0.0F, (pane + 1) / 7.0F, 1.0F, WHITE, alpha, false);
            draw.sprite(p, axis, size, size, PANE, pane / 7.0F, 0.0F, (pane + 1) / 7.0F, 1.0F, WHITE, alpha * 0.3F, true);
        }
    }

    /** The run's flat forward and right directions. */
    static class_243[] frame(PrismCrescendoClient.Run run) {
        // The run's shot gives two points; their difference is the heading.
        class_243[] shot = PrismCrescendo.shot(run.origin(), run.through());
        class_243 f = shot[1].method_1020(shot[0]);
        // Flattened to horizontal and normalised.
        f = new class_243(f.field_1352, 0.0, f.field_1350).method_1029();
        // Right is (-z, 0, x) of the flat forward.
        return new class_243[]{f, new class_243(-f.field_1350, 0.0, f.field_1352)};
    }

    /**
     * Pale tint of the final line through the target.
     */
    static final float[] LINE_TINT = {0.93F, 0.88F, 1.0F};

    /** The grey sun hanging far behind the target, which cracks when the line hits. */
    @Environment(EnvType.CLIENT)
    static final class GreySun extends FxEffects.Effect {
        final int player;
        final int foe;
        final long start;
        final float yaw;
        /**
         * Set on the first frame with an anchor, then kept, so the sun does not follow the target.
         */
        class_243 at;

        GreySun(int player, int foe, long start, float yaw) {
            super(281);
            this.player = player;
            this.foe = foe;
            this.start = start;
            this.yaw = yaw;
        }

        @Override
        boolean late() {
            return true;
        }

        @Override
        void render(FxDraw draw) {
            class_310 mc = class_310.method_1551();
            if (mc.field_1687 == null) return;
            float tick = mc.field_1687.method_8510() - start + draw.partial;
            int stance = PrismCrescendo.STANCE;
            int hit = PrismCrescendo.BREAK;
            // Visible from four ticks before STANCE until 14 after BREAK.
            if (tick < stance - 4 || tick > hit + 14) return;
            // Placed once, the first time it is drawn.
            if (at == null) {
                PrismCrescendoClient.Run run = PrismCrescendoClient.run(player);
                class_1297 target = mc.field_1687.method_8469(foe);
                // The target's position, else the run's rift; with neither, nothing is drawn and
                // placement is retried on the next frame.
                class_243 anchor = target != null ? target.method_19538() : run != null ? run.rift() : null;
                if (anchor == null) return;
                if (run != null) {
                    class_243[] fr = frame(run);
                    // 45 ahead along the run's forward, 7 to its left and 8 up.
                    at = anchor.method_1019(fr[0].method_1021(45.0)).method_1020(fr[1].method_1021(7.0))
                            .method_1031(0.0, 8.0, 0.0);
                } else {
                    // Without a run, 45 ahead along the yaw and 8 up.
                    at = anchor.method_1019(class_243.method_1030(0.0F, yaw).method_1021(45.0))
                            .method_1031(0.0, 8.0, 0.0);
                }
            }
            // Fades in over 10 ticks from STANCE - 4.
            float in = class_3532.method_15363((tick - stance + 4.0F) / 10.0F, 0.0F, 1.0F);
            // Fades out from BREAK + 4, reaching 0 at BREAK + 14, where drawing stops.
            float out = tick < hit + 4 ? 1.0F : class_3532.method_15363(1.0F - (tick - hit - 4.0F) / 10.0F, 0.0F, 1.0F);
            float alpha = in * out;
            boolean cracked = tick >= hit;
            // From BREAK on, the right half of the sun sheet shows the cracked sun.
            float u0 = cracked ? 0.5F : 0.0F;
            // After the crack the sun grows by 6% over 6 ticks.
            double size = 24.0 * (cracked ? 1.0 + 0.06 * Math.min(1.0F, (tick - hit) / 6.0F) : 1.0);
            draw.sprite(at, size, SUN, u0, 0.0F, u0 + 0.5F, 1.0F, WHITE, alpha, false);
            // The glow pass is drawn 3% larger at 0.45 alpha.
            draw.sprite(at, size * 1.03, SUN, u0, 0.0F, u0 + 0.5F, 1.0F, WHITE, alpha * 0.45F, true);
        }
    }
}
