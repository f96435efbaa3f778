package com.melrovex.client.fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;

/** The sentinel's guard ring: teal motes circling at its radius. */
@Environment(EnvType.CLIENT)
final class SentinelFx {

    private SentinelFx() {}

    /** A teal ring at a fixed radius that fades in, turns slowly and fades out. Pure particles. */
    @Environment(EnvType.CLIENT)
    static final class GuardRing extends FxEffects.Effect {
        static final float[] TEAL = {0.43f, 0.94f, 0.86f};
        final class_243 at;
        final double radius;

        GuardRing(class_243 at, double radius) {
            super(40);
            this.at = at;
            this.radius = radius;
        }

        @Override
        void render(FxDraw d) {
            float t = (age + d.partial) / life;
            // The ring fades in over the first 15% of its life (6 of 40 ticks), holds until 60%,
            // then fades out over the last 16 ticks.
            float alpha = t < 0.15f ? t / 0.15f : 1 - class_3532.method_15363((t - 0.6f) / 0.4f, 0, 1);
            if (alpha <= 0.01f) return;
            // At least 24 motes, 6 per block of radius. For example, radius 5 gives 30.
            int n = (int) Math.max(24, radius * 6);
            for (int i = 0; i < n; i++) {
                // The whole ring turns 0.3 radians over its life.
                double a = Math.PI * 2 * i / n + t * 0.3;
                // i % 3 makes three tiers that rise by 0, half and all of 0.25 over the life.
                double rise = 0.05 + 0.25 * t * (i % 3 / 2.0);
                class_243 p = at.method_1031(Math.cos(a) * radius, rise, Math.sin(a) * radius);
                HeraldFx.softDisc(d, p, null, i % 2 == 0 ? 0.16 : 0.1,
                    alpha * (i % 2 == 0 ? 0.85f : 0.6f), TEAL);
                // the motes are cores; the light they cast is the underlay
                d.glowBall(p, i % 2 == 0 ? 0.12 : 0.07, alpha * 0.5f, TEAL);
            }
        }
    }
}
