package com.melrovex.client.fx;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.client.tithe.TitheDiveClient;
import com.melrovex.client.tithe.TitheSuitClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_638;

/**
 * Ground markings around a tithe-suit diver during a dive: a glowing ring, eight planet tiles from
 * {@code fx/tithe_planets.png} circling inside it, a centre tile that fills as the dive goes on, and a
 * beam while the dive is in phase 2.
 */
@Environment(EnvType.CLIENT)
public final class TitheDiveFx extends FxEffects.Effect {

    private static final float[] MOON = {0.66f, 0.78f, 0.96f};
    private static final float[] MOON_W = {0.91f, 0.95f, 1f};
    private static final float[] WHITE = {1f, 1f, 1f};

    /** Sprite sheet of 16-pixel tiles, picked by column. */
    private static final class_2960 PHASES = Melrovex.id("textures/fx/tithe_planets.png");

    final int player;

    private TitheDiveFx(int player) {
        // 400 ticks is a cap, and tick ends the effect earlier when the dive leaves phases 1 and
        // 2.
        super(20 * 20);
        this.player = player;
        // The key is a fixed base plus the player id.
        key = 119341056 + player; // one rendering per suited player
    }

    public static void start(int player) {
        FxClient.add(new TitheDiveFx(player));
    }

    @Override
    boolean tick() {
        class_638 level = FxEffects.level();
        // The effect ends once the player entity is gone or is not a class_1657.
        if (!(level != null && level.method_8469(player) instanceof class_1657 p)) return false;
        TitheSuitClient.View v = TitheDiveClient.view(p);
        // Only while the dive is under way; phases 0 and 3 end this effect.
        if (v != null && v.phase() != 0 && v.phase() != 3) return super.tick();
        return false;
    }

    @Override
    void render(FxDraw d) {
        class_638 level = FxEffects.level();
        if (!(level != null && level.method_8469(player) instanceof class_1657 p)) return;
        TitheSuitClient.View v = TitheDiveClient.view(p);
        if (v == null) return;
        double now = level.method_8510() + d.partial;
        // t counts from the start of the current phase, not from the start of the dive.
        double t = now - v.phaseAt();
        class_243 c = p.method_30950(d.partial).method_1031(0, 0.06, 0);
        // The pulse swings between 0.6 and 1.0.
        float pulse = (float) (0.8 + 0.2 * Math.sin(now * 0.4));
        MelrovexConfig config = MelrovexConfig.get();
        // The radius is read from config every frame, so a change to it shows at once.
        double R = config.titheSuitDiveRadius;
        d.flat(c, R * 1.15, 0.24f * pulse, MOON, FxDraw.GLOW);
        HeraldFx.flatRing(d, c, R, 0.14, MOON, 0.9f * pulse);
        HeraldFx.flatRing(d, c.method_1031(0, 0.005, 0), R + 0.2, 0.05, MOON_W, 0.7f);
        // Eight planet tiles circling slowly inside the ring.
        class_4588 vc = d.pixel(PHASES);
        double spin = now * 0.02;
        for (int k = 0; k < 8; k++) {
            // The tiles sit 45° apart at 0.78 of R. The set turns 0.02 radians per tick, so a full
            // turn takes about 314 ticks.
            double a = spin + k * Math.PI / 4;
            class_243 at = c.method_1031(Math.cos(a) * R * 0.78, 0.01, Math.sin(a) * R * 0.78);
            // Tile k spans k/16 to (k+1)/16 of the sheet's width, on a band from 0.75 to 0.8125 of
            // its height.
            d.tile(vc, at, 0.34, k * 16 / 256f, 0.75f, (k + 1) * 16 / 256f, 13 / 16f, null, 0, WHITE,
                0.95f, false);
        }
        // Centre heart: full in phase 2, otherwise filling with the time since the phase began.
        int heart = v.phase() == 2 ? 4
            : class_3532.method_15340((int) Math.round(t / Math.max(1, config.titheSuitDiveMax) * 4), 0, 4);
        // The heart is the fraction of titheSuitDiveMax elapsed, times 4, rounded and clamped to
        // 0..4, and it picks the tile column. For example, t = 60 of 100 gives 2.4, which rounds
        // to 2. The Math.max(1, …) keeps a zero setting from dividing by zero.
        d.tile(vc, c.method_1031(0, 0.015, 0), 0.6, heart * 16 / 256f, 0.75f, (heart + 1) * 16 / 256f, 13 / 16f,
            null, 0, WHITE, 1f, false);
        HeraldFx.flatRing(d, c.method_1031(0, 0.01, 0), 0.82, 0.06, FxDraw.TEAL, 0.8f);

        // Phase 2: a beam rising from the diver, widening as it charges.
        if (v.phase() == 2) {
            // k rises from 0 to 1 over titheSuitDiveBeam ticks, with the same guard against zero.
            float k = (float) class_3532.method_15350(t / Math.max(1, MelrovexConfig.get().titheSuitDiveBeam), 0, 1);
            class_243 top = c.method_1031(0, 18, 0);
            // The beam widens from 0.25 to 1.15 as k reaches 1.
            float w = 0.25f + 0.9f * k;
            d.ribbon(new class_243[]{c, top}, new float[]{w * 2.2f, w * 1.4f},
                new float[]{0.35f * k + 0.1f, 0}, MOON);
            d.ribbon(new class_243[]{c, top}, new float[]{w, w * 0.6f}, new float[]{0.9f, 0.15f}, MOON_W);
            d.line(c, c.method_1031(0, 18, 0), 0.12f, 1f, WHITE);
            d.glowBall(c.method_1031(0, 0.4, 0), 1.2 + k, 0.6f, MOON_W);
        }
    }
}
