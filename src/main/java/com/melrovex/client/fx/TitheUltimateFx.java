/*
 * Client-side effect for one player's ultimate, kept alive only while TitheUltimateClient reports
 * a run for that player. Time t counts from the run's start tick in world time. Each frame
 * refreshes the foe's position and height, keeping the last known values if the entity can't be
 * found. Drawing is gated on TitheUltimate tick constants: spiral ribbons and target rings, a
 * laser from tick 48, and eight planets on brass rings from tick 34 that dive into the foe. A sun
 * then falls onto the foe, followed by a white burst with a light pillar and shockwaves.
 */
package com.melrovex.client.fx;

import com.melrovex.Melrovex;
import com.melrovex.client.tithe.TitheUltimateClient;
import com.melrovex.tithe.TitheUltimate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * 궁극기 월드 FX.
 *
 * ① 나선 띠와 표적 링 ② 레이저 ③ 8행성 낙하 ④ 태양 집속 → ⑤ 폭발 섬광.
 */
@Environment(EnvType.CLIENT)
public final class TitheUltimateFx extends FxEffects.Effect {

	private static final class_2960 SHEET = Melrovex.id("textures/fx/tithe_planets.png");
	private static final float[] MOON = {0.66f, 0.78f, 0.96f};
	private static final float[] MOON_W = {0.91f, 0.95f, 1.0f};
	private static final float[] BRASS = {0.71f, 0.53f, 0.22f};
	private static final float[] SUN = {1.0f, 0.78f, 0.29f};
	private static final float[] WHITE = {1f, 1f, 1f};
	private static final float[] ROSE = {0.95f, 0.63f, 0.75f};

	/** 두 점 사이의 구간. */
	@Environment(EnvType.CLIENT)
	private record Span(class_243 a, class_243 b) {}

	/**
	 * SIZE is each planet's world size. PIXELS is the planet's drawn width inside its 32-pixel
	 * sheet cell, so planet() scales the cell until the visible disc matches SIZE. For planet 4:
	 * 0.42 * 32 / 28 = 0.48.
	 */
	private static final float[] SIZE = {0.16f, 0.22f, 0.23f, 0.19f, 0.42f, 0.36f, 0.30f, 0.30f};
	private static final int[] PIXELS = {10, 14, 14, 12, 28, 22, 18, 18};

	final int player;
	/**
	 * Last known foe position and height. They persist when the foe entity disappears, so the
	 * finale still lands in place; foeH is 1.9 until the first lookup.
	 */
	private class_243 foeAt;
	private double foeH = 1.9;

	private TitheUltimateFx(int player) {
		super(TitheUltimate.LENGTH + 20);
		this.player = player;
		// Offsetting by the player id gives each player's ultimate a distinct key value.
		this.key = 0x071E0000 + player;   // 플레이어별 이펙트 키
	}

	public static void start(int player) {
		FxClient.add(new TitheUltimateFx(player));
	}

	@Override
	boolean tick() {
		// Once the run ends the effect is dropped, even if lifetime remains.
		if (TitheUltimateClient.run(player) == null) return false; // 실행이 끝나면 제거
		return super.tick();
	}

	@Override
	void render(FxDraw draw) {
		class_638 level = FxEffects.level();
		TitheUltimateClient.Run run = TitheUltimateClient.run(player);
		if (level == null || run == null) return;
		if (!(level.method_8469(player) instanceof class_1657 p)) return;
		// Timing from world time minus run start keeps phases aligned with the run, whenever this
		// effect was created.
		double t = level.method_8510() + draw.partial - run.start();

		class_1297 foe = level.method_8469(run.foe());
		if (foe != null) {
			foeAt = foe.method_30950(draw.partial);
			foeH = foe.method_17682();
		}
		// Nothing is drawn until the foe has been found at least once.
		if (foeAt == null) return;
		class_243 me = p.method_30950(draw.partial);
		class_243 mid = foeAt.method_1031(0, foeH * 0.55, 0);
		class_243 top = foeAt.method_1031(0, foeH + 1.4, 0);
		// Absolute time drives the spin angles, so rotation doesn't restart with each phase.
		double now = level.method_8510() + draw.partial;

		// ── ① 발밑에서 나선 띠 두 가닥이 솟고, 표적에 링이 걸린다 ────
		if (t < TitheUltimate.NOVA) {
			// The ribbons and rings fade in over the first 8 ticks.
			float rise = (float) class_3532.method_15350(t / 8, 0, 1);
			for (int arm = 0; arm < 2; arm++) {
				class_243[] path = new class_243[24];
				float[] widths = new float[24];
				float[] alphas = new float[24];
				for (int i = 0; i < 24; i++) {
					double k = i / 23.0;
					double ang = now * 0.3 + arm * Math.PI + k * Math.PI * 4;
					double r = 0.9 - k * 0.25;
					path[i] = me.method_1031(Math.cos(ang) * r, k * 3.2, Math.sin(ang) * r);
					widths[i] = 0.12f;
					alphas[i] = rise * (float) (0.9 - k * 0.6);
				}
				draw.ribbon(path, widths, alphas, arm == 0 ? FxDraw.TEAL : MOON_W);
			}
			draw.flat(me.method_1031(0, 0.05, 0), 1.6, 0.35f * rise, FxDraw.TEAL, FxDraw.GLOW);
			HeraldFx.flatRing(draw, mid, Math.max(0.8, foeH * 0.45), 0.08, MOON, 0.9f * rise);
			HeraldFx.flatRing(draw, mid.method_1031(0, 0.35, 0), Math.max(1.0, foeH * 0.55), 0.05, MOON_W, 0.6f * rise);
		}

		// ── ② 레이저: 두 겹 광선과 궤도 눈금 ────────────────────
		if (t >= 48 && t < TitheUltimate.NOVA) {
			class_243 from = me.method_1031(0, 1.3, 0);
			// After the SUN tick both beams and the tick rings widen 1.6 times.
			float k = t >= TitheUltimate.SUN ? 1.6f : 1.0f;
			draw.line(from, mid, 0.14f * k, 0.8f, FxDraw.TEAL);   // 달빛 광선
			draw.line(from, mid, 0.05f * k, 1.0f, WHITE);
			class_243 axis = mid.method_1020(from);
			double len = axis.method_1033();
			for (int i = 1; i < (int) (len * 2); i++) {            // 궤도 눈금
				// Rings sit every 0.5 blocks and scroll by an offset in [0, 0.5). For len = 4, i
				// runs from 1 to 7; the loop stops once a ring would pass the target.
				double u = (i / 2.0 + now * 0.6 % 0.5) / len;
				if (u > 1) break;
				draw.ringAcross(from.method_1019(axis.method_1021(u)), axis, 0.22 * k, 0.6f, MOON_W);
			}
		}

		// ── ③ 8행성이 휘어 날아와 부딪히며 금이 간다 ───────
		if (t >= 34 && t < TitheUltimate.SUN) {
			// The orbit rings open over ticks 34 to 44.
			float open = (float) class_3532.method_15350((t - 34) / 10, 0, 1);
			for (int ring = 0; ring < 3; ring++) {                 // 천구
				HeraldFx.flatRing(draw, top, (0.9 + ring * 0.5) * open, 0.04, BRASS, 0.9f);
			}
			draw.glowBall(top, 0.3, 0.6f, SUN);                    // 태양
			for (int k = 0; k < 8; k++) {
				int hit = TitheUltimate.planetHit(k);
				// A planet starts bending toward the foe 4 ticks before its planetStart tick.
				int from = TitheUltimate.planetStart(k) - 4;       // 휘어짐 시작
				// Each planet vanishes one tick after its hit.
				if (t >= hit + 1) continue;
				// k % 4 gives four orbit radii shared by pairs of planets, and k * 0.785 spaces
				// them about an eighth of a turn apart.
				double r = (0.9 + (k % 4) * 0.33) * open;
				double ang = now * 0.05 + k * 0.785;
				class_243 on = top.method_1031(Math.cos(ang) * r, 0, Math.sin(ang) * r);
				class_243 at = on;
				if (t >= from) {                                   // 휘어 날아온다
					// Squaring u makes the planet accelerate into the foe.
					double u = class_3532.method_15350((t - from) / (double) (hit - from), 0, 1);
					at = on.method_35590(mid, u * u);              // 가속하며 다가온다
					draw.line(on, at, 0.03f, 0.5f, WHITE);         // 궤적
				}
				// The cracked frame shows from 2 ticks before the hit.
				planet(draw, k, at, SIZE[k] * open, t > hit - 2);
			}
		}
		// 타격 섬광
		for (int k = 0; k < 8; k++) {
			double since = t - TitheUltimate.planetHit(k);
			// Each hit flash lasts 5 ticks, growing 0.3 per tick while fading.
			if (since < 0 || since >= 5) continue;
			draw.glowBall(mid, 0.8 + since * 0.3, (float) (1 - since / 5) * 0.9f, MOON_W);
		}

		// ── ④ 태양 집속 ────────
		if (t >= TitheUltimate.SUN && t < TitheUltimate.NOVA) {
			// u goes from 0 to 1 between SUN and SUN_HIT, carrying the sun from 1.2 above top down
			// to mid.
			double u = class_3532.method_15350((t - TitheUltimate.SUN) / (TitheUltimate.SUN_HIT - TitheUltimate.SUN), 0, 1);
			class_243 at = top.method_1031(0, 1.2, 0).method_35590(mid, u * u);
			double r = 0.55 + 0.25 * u;
			draw.glowBall(at, r * 3.0, 0.7f, SUN);                 // 크라운 글로우
			// The sun uses the 64-pixel sheet region from v 0.25 to 0.5.
			draw.sprite(at, r * 64 / 58.0, SHEET, 0, 0.25f, 0.25f, 0.5f, WHITE, 1f); // 태양
			if (t >= TitheUltimate.SUN_HIT) {                      // 균열이 사방으로 뻗는다
				for (int k = 0; k < 7; k++) {
					double ang = k * 0.9 + 0.4;
					// (k * 37) % 5 gives each of the seven cracks a fixed length from 0.6 to 1.2.
					double len = 0.6 + ((k * 37) % 5) * 0.15;
					draw.line(mid, mid.method_1031(Math.cos(ang) * len, Math.sin(ang * 1.7) * len, Math.sin(ang) * len),
							0.06f, 0.9f, WHITE);
				}
			}
		}

		// ── ⑤ 폭발: 섬광, 광선 기둥, 충격파 ──────────────────
		if (t >= TitheUltimate.NOVA && t < TitheUltimate.BURST) {
			// 폭발 직전의 백색 핵
			draw.glowBall(mid, 0.6, 1f, WHITE);
		}
		if (t >= TitheUltimate.BURST && t < TitheUltimate.WHITE + 6) {
			// u runs from 0 to 1 across the burst window and drives every fade below.
			double u = (t - TitheUltimate.BURST) / (TitheUltimate.WHITE + 6 - TitheUltimate.BURST);
			// e reaches 1 at u = 0.4; at u = 0.2 it is already 1 - 0.5^3 = 0.875.
			double e = 1 - Math.pow(1 - Math.min(1, u * 2.5), 3);  // 섬광은 빠르게
			draw.glowBall(mid, 2.0 + e * 7.0, (float) (1 - u), WHITE);
			draw.glowBall(mid, 1.2 + e * 4.0, (float) (1 - u) * 0.9f, SUN);
			draw.glowBall(mid, 3.0 + e * 10.0, (float) (1 - u) * 0.4f, ROSE);
			// 위로 솟는 광선 기둥
			class_243 pillarEnd = mid.method_1031(0, 40.0 * e, 0);
			Span pillar = new Span(mid, pillarEnd);
			// Pillar width shrinks from 2.1 to 0.3 as u goes to 1.
			float w = (float) (1.8 * (1 - u) + 0.3);
			draw.ribbon(new class_243[]{pillar.a, pillar.b}, new float[]{w * 2.2f, w * 0.8f},
					new float[]{(float) (0.5 * (1 - u)), 0}, FxDraw.TEAL);
			draw.ribbon(new class_243[]{pillar.a, pillar.b}, new float[]{w, w * 0.4f},
					new float[]{(float) (1 - u), 0.1f}, WHITE);
			// 바닥 충격파 두 겹
			class_243 ground = foeAt.method_1031(0, 0.05, 0);
			// Both shockwaves are centred on the foe's feet, not on the burst centre.
			HeraldFx.flatRing(draw, ground, 1.0 + e * 12, 0.25 + e * 0.4, MOON_W, (float) (1 - u));
			HeraldFx.flatRing(draw, ground, 0.5 + e * 8, 0.15, SUN, (float) (1 - u) * 0.8f);
		}
	}

	private static void planet(FxDraw draw, int k, class_243 at, double size, boolean cracked) {
		// Each planet owns one 32-pixel column of the 256-pixel sheet; the cracked frame is the
		// row below at v = 32.
		float u0 = k * 32 / 256f, v0 = (cracked ? 32 : 0) / 256f;
		draw.sprite(at, size * 32 / PIXELS[k], SHEET, u0, v0, u0 + 0.125f, v0 + 0.125f, WHITE, 1f);
	}
}
