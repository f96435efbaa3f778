/*
 * Client-side effect for a spinning slam, built from a float payload sent for a player. receive
 * either plays only that player's "tithe_slam" gesture or unpacks a centre point, yaw and spike
 * rows into a new effect. render draws by elapsed ticks t. A glow shrinks over the first 5 ticks.
 * Two spiral arms and a ground disc grow over 6 ticks and fade between ticks 14 and 30. Each spike
 * rises in place once its delay has passed and flies toward its target 10 ticks later.
 */
package com.melrovex.client.fx;

import com.melrovex.Melrovex;
import com.melrovex.client.tithe.TitheSuitClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_742;

/**
 * 회전 내려찍기 연출: 회전하는 아치, 착탄 링, 제자리에서 솟았다가 날아가는 달 스파이크.
 */
@Environment(EnvType.CLIENT)
public final class TitheSlamFx extends FxEffects.Effect {

	private static final float[] MOON_W = {0.91f, 0.95f, 1.0f};
	private static final float[] MOON = {0.66f, 0.78f, 0.96f};
	private static final class_2960 MOON_SPIKE = Melrovex.id("textures/fx/moon_spike_face.png");
	private static final double REACH = 3.6;

	final class_243 at;
	final double yaw;
	/**
	 * Each row holds the spike's foot x and z, its target x, y and z, and its delay in ticks; the
	 * foot's height always comes from at.
	 */
	final double[][] spikes;            // x, z, tx, ty, tz, delay

	private TitheSlamFx(class_243 at, double yaw, double[][] spikes) {
		super(50);
		this.at = at;
		this.yaw = yaw;
		this.spikes = spikes;
	}

	/** data: [0] → 제스처만 재생 / [flag, x, y, z, yaw, 스파이크 6개씩...] → 이펙트. */
	public static void receive(int player, float[] data) {
		var mc = class_310.method_1551();
		// With no client world, or an empty payload, nothing happens.
		if (mc.field_1687 == null || data.length < 1) return;

		// A zero flag means gesture only; any other flag value builds the visual effect.
		if (data[0] == 0f) {
			if (mc.field_1687.method_8469(player) instanceof class_742 p) {
				TitheSuitClient.gesture(p, "tithe_slam");
			}
			return;
		}
		// The flag plus x, y, z and yaw must be present before any spike rows.
		if (data.length < 5) return;

		// Integer division drops a trailing partial row: 18 floats give (18-5)/6 = 2 spikes, and
		// the last float is ignored.
		int n = (data.length - 5) / 6;
		double[][] sp = new double[n][6];
		for (int k = 0; k < n; k++) {
			for (int j = 0; j < 6; j++) {
				sp[k][j] = data[5 + k * 6 + j];
			}
		}
		FxClient.add(new TitheSlamFx(new class_243(data[1], data[2], data[3]), data[4],
				sp));
	}

	@Override
	void render(FxDraw draw) {
		float t = age + draw.partial;

		// 스풀업 (0~5): 빛구가 줄어들며 사라진다
		if (t < 5) {
			draw.glowBall(at.method_1031(0, 0.3, 0), 1.4 * (1 - t / 5) + 0.3,
					1 - t / 5, MOON_W);
		}

		// 아치 + 착탄 링 (6틱 동안 반경 확장 후 서서히 사라짐)
		float grow = class_3532.method_15363(t / 6f, 0, 1);
		// fade stays 1 until t = 14 and reaches 0 at t = 30; at t = 22 it is 0.5.
		float fade = 1 - class_3532.method_15363((t - 10 - 4) / 16f, 0, 1);
		if (fade > 0) {
			class_243 up = new class_243(0, 1, 0);
			for (int arm = 0; arm < 2; arm++) {
				int n = 40;
				class_243[] path = new class_243[n];
				float[] w = new float[n];
				float[] a = new float[n];
				for (int i = 0; i < n; i++) {
					double s = i / (n - 1.0);
					// Adding arm * PI puts the second arm opposite the first, and t * 0.05 turns
					// both slowly.
					double ang = Math.toRadians(yaw) + arm * Math.PI
							+ s * Math.PI * 3.2 + t * 0.05;
					double r = 0.3 + s * REACH * grow;
					path[i] = at.method_1031(Math.cos(ang) * r, 0.04, Math.sin(ang) * r);
					w[i] = (float) (0.32 - s * 0.18);
					// Points past the current grow fraction get zero alpha, so each arm appears to
					// extend outward; at t = 3 only the inner half shows.
					a[i] = fade * (float) (s <= grow ? 1 - s * 0.4 : 0);
				}
				draw.ribbon(path, w, a, arm == 0 ? FxDraw.TEAL : MOON_W, up,
						draw.glow(FxDraw.BAND), true);
			}
			draw.flat(at.method_1031(0, 0.05, 0), REACH * grow, 0.25f * fade, MOON, FxDraw.GLOW);
		}

		// 착탄 스파이크 (자기 자리에서 솟은 뒤 목표로 날아간다)
		for (int k = 0; k < spikes.length; k++) {
			double[] s = spikes[k];
			double delay = s[5];
			class_243 foot = new class_243(s[0], at.field_1351, s[1]);
			class_243 from = foot.method_1031(0, 1, 0), to = new class_243(s[2], s[3], s[4]);

			// A spike is not drawn at all until its own delay has passed.
			double since = t - delay;
			if (since < 0) continue;
			double flying = t - 10 - delay;
			float twist = (float) (k * 0.7 + t * 0.2);

			if (flying < 0) {
				// 자기 자리에서 솟는다
				float rise = (float) class_3532.method_15350(since / 3, 0, 1);
				// Ease-out curve: rise 0.5 gives e = 0.75, so the spike shoots up fast and
				// settles.
				float e = 1 - (1 - rise) * (1 - rise);
				draw.spike3d(foot.method_1031(0, -0.2, 0), foot.method_1031(0, 1.3 * e, 0), 0.34,
						twist, 1f, null, MOON_SPIKE);
				if (since < 4) {                                    // 솟을 때의 짧은 빛살
					draw.glowBall(foot.method_1031(0, 0.2, 0), 0.5, (float) (1 - since / 4),
							MOON_W);
				}
				continue;
			}

			class_243 dir = to.method_1020(from);
			double len = dir.method_1033();
			// Spikes travel 0.9 blocks per tick and stop being drawn once they are 1.5 blocks past
			// the target.
			double along = flying * 0.9;
			if (along > len + 1.5) continue;
			class_243 n = dir.method_1029();
			class_243 pos = from.method_1019(n.method_1021(along));

			// 날아가는 조각 (회전하며, 꼬리)
			draw.spike3d(pos.method_1020(n.method_1021(0.6)), pos.method_1019(n.method_1021(0.7)), 0.3,
					twist, 1f, null, MOON_SPIKE);
			// The trail is capped at 2 blocks and is shorter just after launch.
			draw.line(pos.method_1020(n.method_1021(Math.min(along, 2.0))), pos, 0.12f, 0.6f,
					MOON_W);
		}
	}
}
