/*
 * Spawns two short Tithe combo effects and draws them: swirl and hit each build one effect and
 * hand it to FxClient.add, which owns it from then on. Both effects take their time as age plus
 * the partial tick and set their own lifetime in ticks. Swirl stores only the player's entity id
 * and looks the player up again on every render, so its strands follow the player's current
 * position, yaw and scale. It draws nothing once that id no longer resolves to a player. Hit keeps
 * a fixed world point and direction for its whole life.
 */
package com.melrovex.client.fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Tithe combo effects:
 * <ul>
 * <li><b>Swirl</b>: two strands spiralling out along a punch, or around a sweeping arc for a
 *     hook, with a ring and glow at the fist for a straight punch.</li>
 * <li><b>Hit</b>: a flash, expanding rings and curling ribbons at the struck point.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class TithePunchFx {
    static final float[] TEAL = FxDraw.TEAL;
    static final float[] MOON = {0.66f, 0.78f, 0.96f};
    static final float[] MOON_W = {0.91f, 0.95f, 1f};
    static final float[] WHITE = {1f, 1f, 1f};

    private TithePunchFx() {}

    /**
     * side scales the sideways shoulder offset, so its sign picks the arm and its size scales the
     * offset.
     */
    public static void swirl(class_1657 p, int side, boolean hook) {
        FxClient.add(new Swirl(p.method_5628(), side, hook));
    }

    /**
     * The y component is dropped before normalising, so the rings and ribbons always face a
     * horizontal direction.
     */
    public static void hit(class_243 at, double dx, double dz) {
        FxClient.add(new Hit(at, new class_243(dx, 0, dz).method_1029()));
    }

    /**
     * Two strands spiralling from the shoulder along the player's facing, or around an arc
     * in front of the player for a hook. {@code side} picks the arm.
     */
    @Environment(EnvType.CLIENT)
    static final class Swirl extends FxEffects.Effect {
        final int player;
        final int side;
        final boolean hook;

        Swirl(int player, int side, boolean hook) {
            // Ten ticks covers the 4-tick reveal plus the 6-tick fade that render uses.
            super(10);
            this.player = player;
            this.side = side;
            this.hook = hook;
        }

        @Override
        void render(FxDraw d) {
            class_638 level = FxEffects.level();
            if (level == null || !(level.method_8469(player) instanceof class_1657 p)) return;
            float time = age + d.partial;
            float scale = p.method_55693(); // player scale
            double yaw = Math.toRadians(p.method_5705(d.partial));
            // With yaw 0 these give forward (0,0,1) and right (-1,0,0); both stay horizontal.
            class_243 fwd = new class_243(-Math.sin(yaw), 0, Math.cos(yaw));
            class_243 right = new class_243(-Math.cos(yaw), 0, -Math.sin(yaw));
            class_243 shoulder = p.method_30950(d.partial).method_1031(0, 1.38 * scale, 0).method_1019(right.method_1021(side * 0.42 * scale));
            // Strands grow out over 4 ticks, then fade over the next 6.
            float reveal = class_3532.method_15363(time / 4f, 0, 1);
            // For example, at time 7 this is 1 - (3/6) = 0.5; it reaches 0 at time 10.
            float fade = 1 - class_3532.method_15363((time - 4) / 6f, 0, 1);
            final int n = 26;
            for (int strand = 0; strand < 2; strand++) {
                class_243[] path = new class_243[n];
                float[] w = new float[n];
                float[] a = new float[n];
                for (int i = 0; i < n; i++) {
                    // t runs from 0 to reveal, not to 1, so the strand lengthens as reveal grows;
                    // at time 2 the last point has t = 0.5.
                    double t = reveal * i / (n - 1.0);
                    class_243 axisPoint;
                    class_243 along;
                    if (hook) {
                        // For side 1 the angle goes from -80° at t=0 through 0° (straight ahead)
                        // at t=2/3 to +40° at t=1; side -1 mirrors this.
                        double ang = Math.toRadians(-side * (80 - 120 * t));
                        class_243 out = fwd.method_1021(Math.cos(ang)).method_1019(right.method_1021(Math.sin(ang)));
                        axisPoint = p.method_30950(d.partial).method_1031(0, 1.38 * scale, 0).method_1019(out.method_1021(1.25 * scale));
                        // This is the derivative of out with respect to the angle, so the spiral
                        // winds around the arc's tangent.
                        along = fwd.method_1021(-Math.sin(ang)).method_1019(right.method_1021(Math.cos(ang)));
                    } else {
                        axisPoint = shoulder.method_1019(fwd.method_1021(t * 2.3 * scale));
                        along = fwd;
                    }
                    class_243 up = new class_243(0, 1, 0);
                    // along is always horizontal, so the cross product with up is horizontal and
                    // never zero.
                    class_243 across = along.method_1036(up).method_1029();
                    // The two strands are half a turn apart.
                    double spin = t * Math.PI * 5.0 + time * 1.4 + strand * Math.PI;
                    // The spiral widens from 0.22 to 0.32 times the player scale toward the tip.
                    double r = (0.22 + 0.1 * t) * scale;
                    path[i] = axisPoint.method_1019(up.method_1021(Math.sin(spin) * r))
                            .method_1019(across.method_1021(Math.cos(spin) * r));
                    w[i] = (float) (0.05 + 0.09 * t) * scale;
                    a[i] = (float) (fade * (0.25 + 0.75 * t));
                }
                d.ribbon(path, w, a, strand == 0 ? TEAL : MOON_W);
            }
            // Straight punch: a ring and glow at the fist.
            if (!hook && reveal > 0.2) {
                // Same point as the straight strand's axis at its tip, so the ring sits where the
                // strands end.
                class_243 fist = shoulder.method_1019(fwd.method_1021(reveal * 2.3 * scale));
                d.ringAcross(fist, fwd, 0.32 * scale * (0.6 + 0.4 * reveal), 0.8f * fade, MOON_W);
                d.glowBall(fist, 0.35 * scale, 0.5f * fade, TEAL);
            }
        }
    }

    /** Impact at the struck point: a short flash, three staggered rings along {@code dir} and six curling ribbons. */
    @Environment(EnvType.CLIENT)
    static final class Hit extends FxEffects.Effect {
        final class_243 at;
        final class_243 dir;

        Hit(class_243 at, class_243 dir) {
            super(12);
            this.at = at;
            this.dir = dir;
        }

        @Override
        void render(FxDraw d) {
            float time = age + d.partial;
            // u reaches 1 exactly when the 12-tick lifetime ends, so fade is 0 at the end.
            float u = class_3532.method_15363(time / 12f, 0, 1);
            float fade = 1 - u;
            if (time < 4) {
                // Over the first 4 ticks the flash shrinks from radius 1.2 to 0.3 while its alpha
                // falls from 1 to 0.
                d.glowBall(at, 0.9 * (1 - time / 4f) + 0.3, 1 - time / 4f, WHITE);
            }
            d.glowBall(at, 0.6 + u * 0.6, 0.6f * fade, MOON);
            for (int k = 0; k < 3; k++) {
                // Ring k starts 1.5k ticks late and runs for 8 ticks, so ring 2 spans ticks 3 to
                // 11. It is skipped before it starts and after it ends.
                float q = class_3532.method_15363((time - k * 1.5f) / 8f, 0, 1);
                if (!(q <= 0) && !(q >= 1)) {
                    d.ringAcross(at.method_1019(dir.method_1021(q * (0.6 + k * 0.4))), dir, 0.3 + q * (0.7 + k * 0.25),
                            (1 - q) * 0.9f, k % 2 == 0 ? MOON_W : TEAL);
                }
            }
            class_243 up = new class_243(0, 1, 0);
            class_243 across = dir.method_1036(up).method_1029();
            for (int b = 0; b < 6; b++) {
                // Six ribbons spaced 60° apart, turning together by 0.5 radians per tick.
                double a0 = b * Math.PI / 3 + time * 0.5;
                class_243[] path = new class_243[6];
                float[] w = new float[6];
                float[] al = new float[6];
                for (int i = 0; i < 6; i++) {
                    double t = i / 5.0;
                    double ang = a0 + t * 1.1;
                    // The outer radius grows with u: the last point is at 1.1 × 0.4 = 0.44 at the
                    // start and 1.1 × 1.4 = 1.54 at the end.
                    double r = (0.2 + t * 0.9) * (0.4 + u);
                    path[i] = at.method_1019(up.method_1021(Math.sin(ang) * r))
                            .method_1019(across.method_1021(Math.cos(ang) * r)).method_1019(dir.method_1021(t * 0.3));
                    w[i] = (float) (0.09 * (1 - t) + 0.02);
                    al[i] = fade * (float) (1 - t * 0.5);
                }
                d.ribbon(path, w, al, b % 2 == 0 ? TEAL : MOON_W);
            }
        }
    }
}
