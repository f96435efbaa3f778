/*
 * Plays a full-screen cutscene over the HUD once start is called. The end-of-tick handler advances
 * the scene from the world tick: it fires each tick's one-shot events (sounds, chip bursts, shake
 * and flash kicks) and steps the debris chips. The HUD handler draws the scene at a partial-tick
 * time: the backdrop plate, the pass tunnels, the posed player model, the engine entity and the
 * chips. Both handlers share static state: the start tick, the engine id, the last fired tick,
 * shake and flash with their previous-tick copies, and the chip list. All timing comes from
 * TitheCutscene's pass lengths, angles, starts, hit ticks, LAUNCH and LENGTH; init must run before
 * start has any visible effect.
 */
package com.melrovex.client.chasm;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.chasm.TitheCutscene;
import com.melrovex.chasm.TitheEngine;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_3883;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_572;
import net.minecraft.class_5819;
import net.minecraft.class_591;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_8685;
import net.minecraft.class_897;
import net.minecraft.class_970;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

/**
 * Client side of the tithe cutscene: a full-screen animation of the engine passes,
 * drawn over the HUD on a fixed 320x180 plate and driven by the world's tick count.
 */
@Environment(EnvType.CLIENT)
public final class TitheCutsceneClient {

	/**
	 * Backdrop texture, drawn at exactly W by H plate units, so its source size must match the
	 * plate.
	 */
	private static final class_2960 POCKET = Melrovex.id("textures/gui/tithe_underground.png");

	static final float W = 320f, H = 180f;
	/**
	 * The action centre sits at 96, not H/2 = 90, so there are 96 units above it and 84 below;
	 * edge() depends on this split.
	 */
	static final float CX = W / 2f, CY = 96f;
	static final float PLAYER = 30f;
	static final float ENGINE = 17f;
	/**
	 * Half-width of a tunnel strip in plate units, truncated to the int 11 where it is used.
	 */
	static final float LONG = 11f;

	/** How far each hit's rebound carries the body. */
	static final float BORE = 22f;
	/** The body's drop into view, start and end tick. */
	static final float DROP_FROM = 3f, DROP_TO = 16f;

	/** Tick after which the engine beneath the body is no longer drawn. */
	static final float RETREAT = 23f;

	/**
	 * Entity id looked up afresh each frame; -1 while idle.
	 */
	private static int engine = -1;
	/**
	 * World tick at which the scene began; -1 means idle, which is what playing() tests.
	 */
	private static long started = -1;
	/** The last tick whose events have already fired. */
	private static int done = -1;

	/**
	 * Current and previous-tick values; render interpolates between the pair with the partial
	 * tick, and tick decays them.
	 */
	private static float shake, shakeO, flash, flashO;
	/**
	 * Live debris; chip() refuses new entries once the list holds more than 300, and start and
	 * stop clear it.
	 */
	private static final List<Chip> CHIPS = new ArrayList<>();
	private static final class_5819 RANDOM = class_5819.method_43047();

	/**
	 * Built lazily on first use and then kept for the client's lifetime.
	 */
	private static class_591<class_742> wide, slim;
	private static class_970<class_742, class_591<class_742>, class_572<class_742>> wideArmour;
	private static class_970<class_742, class_591<class_742>, class_572<class_742>> slimArmour;

	/**
	 * One debris speck in plate units: position, previous-tick position for interpolation,
	 * velocity per tick, age and lifetime in ticks, square size and an RGB colour with no alpha.
	 */
	@Environment(EnvType.CLIENT)
	private static final class Chip {
		float x;
		float y;
		float xo;
		float yo;
		float vx;
		float vy;
		int age;
		int life;
		int size;
		int colour;
	}

	private TitheCutsceneClient() {
	}

	/**
	 * Call once; each call registers both handlers again, so a second call would double the
	 * ticking and the drawing.
	 */
	public static void init() {
		ClientTickEvents.END_CLIENT_TICK.register(TitheCutsceneClient::tick);
		HudRenderCallback.EVENT.register(TitheCutsceneClient::render);
	}

	/**
	 * Does nothing without a world. Calling it while a scene plays restarts from tick 0, and
	 * resetting done to -1 lets the tick-0 events fire again.
	 */
	public static void start(int engineId) {
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) {
			return;
		}
		engine = engineId;
		started = mc.field_1687.method_8510();
		done = -1;
		shake = shakeO = flash = flashO = 0f;
		CHIPS.clear();
	}

	/** Whether the cutscene is currently running. */
	public static boolean playing() {
		return started >= 0;
	}

	/**
	 * Leaves done and the shake and flash values alone; start resets those.
	 */
	private static void stop() {
		started = -1;
		engine = -1;
		CHIPS.clear();
	}

	// ---- Geometry ---------------------------------------------------------------

	/** Tip of pass {@code i} at pass-time {@code t}. */
	static float[] passTip(int i, float t) {
		// The tip comes in from beyond the entry edge to the centre over the first half of the
		// pass, holds there for one or two ticks, then runs out past the far edge. For example,
		// len 20 gives half 10 and hold 2: t = 5 puts the tip halfway in, t in [10, 12) keeps it
		// at the centre, and t = 16 puts it half of out beyond the centre. The result is {x, y,
		// dx, dy}.
		int len = TitheCutscene.PASS[i];
		double rad = Math.toRadians(TitheCutscene.ANGLE[i]);
		float dx = (float) Math.cos(rad);
		// Screen y grows downward, so the sine is negated and an angle of 90 points up the plate.
		float dy = (float) -Math.sin(rad);
		float in = edge(-dx, -dy) + 10f;
		// The extra 187 carries the exit run well past the plate edge.
		float out = edge(dx, dy) + 187f + 10f;
		// len / 2 is integer division, so an odd length of 15 gives half 7.
		float half = len / 2;
		float hold = len >= 14 ? 2f : 1f;
		float along;

		if (t < half) {
			along = -in * (1f - t / half);
		} else if (t < half + hold) {
			along = 0f;
		} else {
			along = out * Math.min(1f, (t - half - hold) / (len - half - hold));
		}

		return new float[] {CX + dx * along, CY + dy * along, dx, dy};
	}

	/** Distance from the centre to the plate's edge along the given direction. */
	static float edge(float dx, float dy) {
		// Components within 1e-4 of zero count as parallel to that border and give MAX_VALUE, so
		// the other axis decides. Straight down, (0, 1), gives min(MAX_VALUE, 84) = 84.
		float tx = dx > 1e-4f ? CX / dx : dx < -1e-4f ? -CX / dx : Float.MAX_VALUE;
		float ty = dy > 1e-4f ? (H - CY) / dy : dy < -1e-4f ? -CY / dy : Float.MAX_VALUE;
		return Math.min(tx, ty);
	}

	/** The pass that owns the screen at this instant, or -1. */
	static int passAt(float t) {
		// Returns the first pass whose window [passStart, passStart + PASS) contains t.
		for (int i = 0; i < TitheCutscene.PASS.length; i++) {
			int s = TitheCutscene.passStart(i);
			if (t >= s && t < s + TitheCutscene.PASS[i]) {
				return i;
			}
		}
		return -1;
	}

	/** The rebound's strength: one bounce, rising and then decaying. */
	static float spring(float since) {
		// s·e^(1−s) is 0 at the hit, peaks at exactly 1 when since = 1.5 ticks, and then decays:
		// since = 3 gives s = 2 and about 0.74, since = 6 gives about 0.2.
		if (since < 0) {
			return 0f;
		}
		float s = since / 1.5f;
		return s * (float) Math.exp(1f - s);
	}

	/**
	 * Where the body sits in the image and how it is turned: a drop into view, a lean
	 * that grows with every hit, a rebound per hit, then the launch upwards.
	 */
	private static float[] place(float t) {
		// Returns {x, y, roll, yaw, lean}, which drawPlayer applies in that order as a translation
		// and turns about Z, Y and X.
		float x = CX, y = CY;
		float roll = class_3532.method_15374(t * 0.07f) * 3f;
		float yaw = 25f + class_3532.method_15374(t * 0.05f) * 8f;
		float lean = 8f;

		// Each hit tick already reached adds 1.5 degrees of lean.
		int hits = 0;
		for (int i = 0; i < TitheCutscene.PASS.length; i++) {
			if (t >= TitheCutscene.hit(i)) {
				hits++;
			}
		}
		lean += hits * 1.5f;

		// Cubic ease-out. p clamps to 0 before DROP_FROM, which leaves the body 150 above CY (y =
		// −54, above the plate). At t = 9.5, p = 0.5, e = 0.875 and y = 96 − 0.125·150 = 77.25.
		if (t < DROP_TO) {
			float p = class_3532.method_15363((t - DROP_FROM) / (DROP_TO - DROP_FROM), 0f, 1f);
			float e = 1f - (1f - p) * (1f - p) * (1f - p);
			y = CY - (1f - e) * 150f;
		}

		// Each hit whose spring is still at least 0.01 pushes the body along that pass's
		// direction, by up to BORE = 22 at the spring's peak. The yaw kick alternates sign with
		// the pass index's parity.
		for (int i = 0; i < TitheCutscene.PASS.length; i++) {
			float pull = spring(t - TitheCutscene.hit(i));
			if (pull < 0.01f) {
				continue;
			}
			double rad = Math.toRadians(TitheCutscene.ANGLE[i]);
			float dx = (float) Math.cos(rad);
			float dy = (float) -Math.sin(rad);
			x += dx * pull * BORE;
			y += dy * pull * BORE;
			roll += dx * pull * 40f;
			yaw += (i % 2 == 0 ? 1 : -1) * pull * 40f;
			lean -= dy * pull * 28f;
		}

		// From three ticks before LAUNCH the body accelerates upward: two ticks in, y drops by
		// 2·26 + 4·10 = 92.
		float up = t - (TitheCutscene.LAUNCH - 3);
		if (up > 0) {
			y -= up * 26f + up * up * 10f;
			roll += up * 70f;
		}

		return new float[] {x, y, roll, yaw, lean};
	}

	/** Poses the model: idle sway, wear from the hits, a recoil per hit and the launch. */
	private static void pose(class_591<class_742> model, float t) {
		// The cached model is posed again every frame and the terms below add onto part values, so
		// each part goes through method_41923 first.
		model.field_3398.method_41923();
		model.field_3391.method_41923();
		model.field_3401.method_41923();
		model.field_27433.method_41923();
		model.field_3392.method_41923();
		model.field_3397.method_41923();

		int hits = 0;
		for (int i = 0; i < TitheCutscene.PASS.length; i++) {
			if (t >= TitheCutscene.hit(i)) {
				hits++;
			}
		}
		// hits / 7 is the wear fraction: 3 hits give about 0.43, which makes the head pitch 0.30 +
		// 0.35·0.43 ≈ 0.45.
		float worn = hits / 7f;

		model.field_3398.field_3654 = 0.30f + 0.35f * worn;
		model.field_3398.field_3675 = class_3532.method_15374(t * 0.04f) * 0.15f;
		model.field_3401.field_3654 = -0.15f + class_3532.method_15374(t * 0.09f) * 0.06f;
		model.field_27433.field_3654 = -0.15f - class_3532.method_15374(t * 0.09f) * 0.06f;
		model.field_3401.field_3674 = 0.30f - 0.10f * worn;
		model.field_27433.field_3674 = -0.30f + 0.10f * worn;
		model.field_3392.field_3654 = class_3532.method_15374(t * 0.08f) * 0.10f;
		model.field_3397.field_3654 = -class_3532.method_15374(t * 0.08f) * 0.10f;
		model.field_3392.field_3674 = 0.07f;
		model.field_3397.field_3674 = -0.07f;

		// The arms stay spread by 2.5 until DROP_TO, then close linearly over four ticks.
		if (t < DROP_TO + 4) {
			float amount = 1f - class_3532.method_15363((t - DROP_TO) / 4f, 0f, 1f);
			model.field_3401.field_3674 += 2.5f * amount;
			model.field_27433.field_3674 -= 2.5f * amount;
			model.field_3398.field_3654 -= 0.8f * amount;
		}

		// Recoil uses the same spring as place(). Here up is the unnegated sine, so a pass heading
		// up the plate has up > 0, and the arms and legs splay differently for upward and downward
		// passes.
		for (int i = 0; i < TitheCutscene.PASS.length; i++) {
			float pull = spring(t - TitheCutscene.hit(i));
			if (pull < 0.01f) {
				continue;
			}
			double rad = Math.toRadians(TitheCutscene.ANGLE[i]);
			float dx = (float) Math.cos(rad);
			float up = (float) Math.sin(rad);

			model.field_3398.field_3654 -= pull * 0.9f;
			model.field_3398.field_3674 -= dx * pull * 0.5f;

			model.field_3401.field_3674 += (dx * 1.3f + Math.max(0f, -up) * 2.4f + Math.max(0f, up) * 0.4f) * pull;
			model.field_27433.field_3674 += (dx * 1.3f - Math.max(0f, -up) * 2.4f - Math.max(0f, up) * 0.4f) * pull;
			model.field_3401.field_3654 -= pull * 0.5f;
			model.field_27433.field_3654 -= pull * 0.5f;

			model.field_3392.field_3674 += (dx * 0.7f + Math.max(0f, -up) * 0.9f) * pull;
			model.field_3397.field_3674 += (dx * 0.7f - Math.max(0f, -up) * 0.9f) * pull;
			model.field_3392.field_3654 += pull * up * 0.6f;
			model.field_3397.field_3654 -= pull * up * 0.4f;
		}

		// The launch lifts the arms and legs over its first two ticks, in step with place()'s
		// rise.
		float upT = t - (TitheCutscene.LAUNCH - 3);
		if (upT > 0) {
			float amount = class_3532.method_15363(upT / 2f, 0f, 1f);
			model.field_3401.field_3674 += 1.6f * amount;
			model.field_27433.field_3674 -= 1.6f * amount;
			model.field_3392.field_3674 += 0.5f * amount;
			model.field_3397.field_3674 -= 0.5f * amount;
			model.field_3398.field_3654 -= 0.6f * amount;
		}

		// Each posed part is handed to method_17138 on a second part, so that part follows the
		// pose set above.
		model.field_3394.method_17138(model.field_3398);
		model.field_3483.method_17138(model.field_3391);
		model.field_3486.method_17138(model.field_3401);
		model.field_3484.method_17138(model.field_27433);
		model.field_3479.method_17138(model.field_3392);
		model.field_3482.method_17138(model.field_3397);
	}

	// ---- Ticking ----------------------------------------------------------------

	private static void tick(class_310 mc) {
		if (started < 0) {
			return;
		}
		// Stops the scene when the world or field_1724 is missing, or when method_5805 is false.
		if (mc.field_1687 == null || mc.field_1724 == null || !mc.field_1724.method_5805()) {
			stop();
			return;
		}

		// A world-time jump can make elapsed skip several ticks at once; the loop below still
		// fires each skipped tick.
		int elapsed = (int) (mc.field_1687.method_8510() - started);
		if (elapsed >= TitheCutscene.LENGTH) {
			stop();
			return;
		}

		// Previous values are saved before decay so render can interpolate. A flash of 0.45
		// becomes 0.27 and then 0.162.
		shakeO = shake;
		flashO = flash;
		shake *= 0.72f;
		flash *= 0.6f;

		// Fires each tick from done + 1 to elapsed exactly once. Math.max keeps done from moving
		// back if world time goes backwards, and no events fire until it passes done again.
		for (int t = done + 1; t <= elapsed; t++) {
			event(mc, t);
		}
		done = Math.max(done, elapsed);

		// Shake from the moving tip's nearness: 1 at the centre and 0 at 140 or more away, so a
		// tip 70 away gives at least 1.25. Math.max keeps any larger hit kick.
		int i = passAt(elapsed);
		if (i >= 0) {
			float[] p = passTip(i, elapsed - (float) TitheCutscene.passStart(i));
			float near = 1f - class_3532.method_15363((float) Math.hypot(p[0] - CX, p[1] - CY) / 140f, 0f, 1f);
			shake = Math.max(shake, near * 2.5f);
		}

		// Walks backwards so removal by index skips nothing. Gravity adds 0.3 per tick and
		// horizontal speed keeps 96%. A chip goes once it passes its life or leaves the plate's
		// margin.
		for (int c = CHIPS.size() - 1; c >= 0; c--) {
			Chip ch = CHIPS.get(c);
			ch.xo = ch.x;
			ch.yo = ch.y;
			ch.x += ch.vx;
			ch.y += ch.vy;
			ch.vy += 0.3f;
			ch.vx *= 0.96f;
			if (++ch.age > ch.life || ch.y > H + 20 || ch.x < -30 || ch.x > W + 30) {
				CHIPS.remove(c);
			}
		}
	}

	/**
	 * Each event matches an exact tick, and tick's catch-up loop calls this once per tick, so each
	 * one-shot fires once per scene.
	 */
	private static void event(class_310 mc, int t) {
		// The rush: the world gathering in.
		if (t == 0) {
			sound(class_3417.field_28973, 0.5f, 1f);
			sound(class_3417.field_15211, 0.6f, 1f);
		}

		// Three falling chips per tick from just above the plate, spread ±70 around the centre,
		// until the body lands.
		if (t < DROP_TO) {
			for (int n = 0; n < 3; n++) {
				chip(CX + (RANDOM.method_43057() - 0.5f) * 140f, -4f, RANDOM.method_43057() - 0.5f,
						2f + RANDOM.method_43057() * 3f, false);
			}
		}
		if (t == DROP_TO) {
			burst(CX, CY + 20f, 0f, 1f, 16, 4f);
			shake = 4f;
			sound(class_3417.field_28973, 0.6f, 1f);
		}
		if (t == 18) {
			sound(class_3417.field_16865, 0.4f, 0.8f);
		}

		// For five ticks before a pass, chips spill from 6 units inside its entry edge. The sound
		// pitches rise with the pass index.
		for (int i = 0; i < TitheCutscene.PASS.length; i++) {
			int start = TitheCutscene.passStart(i);
			double rad = Math.toRadians(TitheCutscene.ANGLE[i]);
			float dx = (float) Math.cos(rad);
			float dy = (float) -Math.sin(rad);

			if (t >= start - 5 && t < start) {
				float e = edge(-dx, -dy) - 6f;
				chip(CX - dx * e, CY - dy * e, (RANDOM.method_43057() - 0.5f) * 1.5f, RANDOM.method_43057(), false);
				// A warning rumble before the pass breaks in.
				if (t == start - 5) {
					sound(class_3417.field_15211, 0.6f + i * 0.05f, 0.7f);
				}
			}
			if (t == start) {
				sound(class_3417.field_16865, 0.5f + i * 0.10f, 1f);
			}
			// While the pass runs, chips spray sideways along (−dy, dx) on a random side, about
			// one in seven of them crystal.
			if (t >= start && t < start + TitheCutscene.PASS[i]) {
				float[] p = passTip(i, t - start);
				// Only throw chips while the tip is on the plate.
				if (p[0] > -10 && p[0] < W + 10 && p[1] > -10 && p[1] < H + 10) {
					for (int n = 0; n < 3; n++) {
						float side = RANDOM.method_43056() ? 1f : -1f;
						float sp = 2f + RANDOM.method_43057() * 3f;
						chip(p[0], p[1], -dy * side * sp + dx * RANDOM.method_43057() * 2f,
								dx * side * sp + dy * RANDOM.method_43057() * 2f - 1f, RANDOM.method_43048(7) == 0);
					}
				}
			}

			// The hit bursts debris along the pass direction and sets shake and flash outright
			// rather than adding to them.
			if (t == TitheCutscene.hit(i)) {
				burst(CX, CY, dx, dy, 18, 7f);
				shake = 7f;
				flash = 0.45f;
				sound(class_3417.field_28973, 0.5f + i * 0.06f, 1f);
				sound(class_3417.field_15016, 0.6f + i * 0.05f, 0.9f);
			}
		}

		// The launch cues are keyed to LAUNCH: a sound six ticks before, and the burst three ticks
		// before, which is where place() and pose() begin the rise.
		if (t == TitheCutscene.LAUNCH - 6) {
			sound(class_3417.field_16865, 1.4f, 1f);
		}
		if (t == TitheCutscene.LAUNCH - 3) {
			burst(CX, CY, 0f, -1f, 30, 9f);
			shake = 9f;
			flash = 0.6f;
			sound(class_3417.field_28973, 0.4f, 1f);
			sound(class_3417.field_14702, 0.6f, 1f);
		}
	}

	/**
	 * Each chip's speed is 0.4 to 1.2 times speed along (dx, dy), plus a random spread of half
	 * that: speed 7 gives sp in [2.8, 8.4). About one in five is crystal.
	 */
	private static void burst(float x, float y, float dx, float dy, int n, float speed) {
		for (int c = 0; c < n; c++) {
			float sp = speed * (0.4f + RANDOM.method_43057() * 0.8f);
			double angle = RANDOM.method_43058() * Math.PI * 2;
			chip(x, y, dx * sp + (float) Math.cos(angle) * sp * 0.5f, dy * sp + (float) Math.sin(angle) * sp * 0.5f,
					RANDOM.method_43048(5) == 0);
		}
	}

	/**
	 * The size check runs before adding, so the list can peak at 301. Life is 14 to 29 ticks.
	 * Crystal chips are size 1 with one of two light colours; others are size 1 to 3 with one of
	 * four dark colours.
	 */
	private static void chip(float x, float y, float vx, float vy, boolean crystal) {
		if (CHIPS.size() > 300) {
			return;
		}
		Chip c = new Chip();
		c.x = c.xo = x;
		c.y = c.yo = y;
		c.vx = vx;
		c.vy = vy;
		c.life = 14 + RANDOM.method_43048(16);
		c.size = crystal ? 1 : 1 + RANDOM.method_43048(3);
		c.colour = crystal
				? RANDOM.method_43056() ? 0x9EBCEB : 0xE8F1FF
				: new int[] {0x3A3646, 0x4A4658, 0x2E2B38, 0x575266}[RANDOM.method_43048(4)];
		CHIPS.add(c);
	}

	/**
	 * The arguments go to method_4757 in the order this helper names them; callers pass pitch
	 * before volume.
	 */
	private static void sound(class_3414 sfx, float pitch, float volume) {
		class_310.method_1551().method_1483()
				.method_4873(class_1109.method_4757(sfx, pitch, volume));
	}

	// ---- Drawing ----------------------------------------------------------------

	private static void render(class_332 g, class_9779 delta) {
		// t is in ticks, including the partial tick, so motion is smooth between game ticks.
		class_310 mc = class_310.method_1551();
		if (started < 0 || mc.field_1687 == null || mc.field_1724 == null) {
			return;
		}
		float partial = delta.method_60637(false);
		float t = (mc.field_1687.method_8510() - started) + partial;
		int gw = g.method_51421();
		int gh = g.method_51443();

		// After LAUNCH only a full-screen overlay is drawn. Its alpha falls linearly from 255 to 0
		// over LENGTH − LAUNCH ticks, picking up where the white ramp below reached full.
		if (t >= TitheCutscene.LAUNCH) {
			float a = 1f - (t - TitheCutscene.LAUNCH) / (float) (TitheCutscene.LENGTH - TitheCutscene.LAUNCH);
			if (a > 0) {
				g.method_25294(0, 0, gw, gh, (class_3532.method_15340((int) (a * 255), 0, 255) << 24) | 0x00F4F8FF);
			}
			return;
		}

		// Pending HUD draws are flushed before RenderSystem.clear, so the scene starts on a
		// freshly cleared target.
		g.method_51452();
		RenderSystem.clear(256, class_310.field_1703);

		// The scale covers the screen on both axes, plus 6% spare so the shake offset never bares
		// a plate edge. A 480×270 GUI gives max(1.5, 1.5)·1.06 = 1.59.
		float k = Math.max(gw / W, gh / H) * 1.06f;
		float sh = class_3532.method_16439(partial, shakeO, shake);
		class_4587 ps = g.method_51448();
		ps.method_22903();
		ps.method_46416((gw - W * k) / 2f + class_3532.method_15374(t * 13.1f) * sh * k * 0.5f,
				(gh - H * k) / 2f + class_3532.method_15362(t * 17.3f) * sh * k * 0.5f, 0f);
		ps.method_22905(k, k, k);
		g.method_25290(POCKET, 0, 0, 0f, 0f, (int) W, (int) H, (int) W, (int) H);

		// Tunnels of every pass that has started stay drawn. The tip is clamped at the pass's end
		// so finished tunnels keep their full length. They fade to 0.35 over 20 ticks, and the
		// fresh glow fades over 6 ticks.
		for (int i = 0; i < TitheCutscene.PASS.length; i++) {
			float since = t - TitheCutscene.passStart(i);
			if (since < 0) {
				continue;
			}
			float[] p = passTip(i, Math.min(since, (float) TitheCutscene.PASS[i]));
			float fade = since < TitheCutscene.PASS[i]
					? 1f
					: 0.35f + 0.65f * Math.max(0f, 1f - (since - TitheCutscene.PASS[i]) / 20f);
			tunnel(g, i, p, fade, since < TitheCutscene.PASS[i] + 6
					? 1f - Math.max(0f, since - TitheCutscene.PASS[i]) / 6f
					: 0f);
		}

		g.method_51452();

		// If the id is no longer a TitheEngine, the engine draws are skipped but the player still
		// draws.
		TitheEngine tithe = mc.field_1687.method_8469(engine) instanceof TitheEngine te ? te : null;
		float[] at = place(t);

		// The engine beneath the body while it drops in, then falling away.
		if (tithe != null && t < RETREAT) {
			// The engine follows the body's drop, then falls quadratically: 7 ticks after DROP_TO
			// it is 260 lower. That is tick 23, which is exactly RETREAT.
			float tipY = t < DROP_TO
					? at[1] + 10f
					: at[1] + 10f + (float) Math.pow((t - DROP_TO) / 7f, 2) * 260f;
			drawEngine(g, tithe, CX, tipY, 90f, 10f, partial);
		}

		// The z offsets (10 below the body, 200 for the player, 60 for the passing engine) set the
		// layering, not the call order alone.
		drawPlayer(g, mc, at, t);

		// The engine on its current pass.
		int i = passAt(t);
		if (tithe != null && i >= 0) {
			float[] p = passTip(i, t - TitheCutscene.passStart(i));
			drawEngine(g, tithe, p[0], p[1], (float) TitheCutscene.ANGLE[i], 60f, partial);
		}

		// The engine rising from below for the launch.
		float rise = t - (TitheCutscene.LAUNCH - 6);
		if (tithe != null && rise >= 0) {
			float tipY = rise < 3
					? CY + (edge(0, 1) + 10f) * (1f - rise / 3f)
					: CY - (rise - 3) * 14f;
			drawEngine(g, tithe, CX, tipY + 8f, 90f, 60f, partial);
		}

		// Chips sit at z 400, above every model. Alpha stays full until 40% of the life is left:
		// life 20 at age 14 leaves 0.3, which gives 191.
		ps.method_22903();
		ps.method_46416(0, 0, 400f);
		for (Chip c : CHIPS) {
			int x = Math.round(class_3532.method_16439(partial, c.xo, c.x));
			int y = Math.round(class_3532.method_16439(partial, c.yo, c.y));
			float life = 1f - (float) c.age / c.life;
			int alpha = class_3532.method_15340((int) (255 * Math.min(1f, life * 2.5f)), 0, 255) << 24;
			g.method_25294(x, y, x + c.size, y + c.size, alpha | c.colour);
			// Larger chips get a lighter top-left pixel.
			if (c.size > 1) {
				g.method_25294(x, y, x + 1, y + 1, alpha | lighter(c.colour));
			}
		}

		// These overlays reach 20 units past the plate on each side, so the shaking plate's edges
		// stay covered.
		float flashAlpha = class_3532.method_16439(partial, flashO, flash);
		if (flashAlpha > 0.01f) {
			g.method_25294(-20, -20, (int) W + 20, (int) H + 20,
					(class_3532.method_15340((int) (flashAlpha * 255), 0, 255) << 24) | 0x00F4F8FF);
		}
		// Fully dark for the first 4 ticks, then fades out over 8 ticks and is gone from tick 12.
		float dark = t < 4 ? 1f : 1f - (t - 4) / 8f;
		if (dark > 0) {
			g.method_25294(-20, -20, (int) W + 20, (int) H + 20,
					(class_3532.method_15340((int) (dark * 255), 0, 255) << 24) | 0x50508);
		}
		// Ramps from clear to full white over the last 1.5 ticks before LAUNCH.
		float white = class_3532.method_15363((t - (TitheCutscene.LAUNCH - 1.5f)) / 1.5f, 0f, 1f);
		if (white > 0) {
			g.method_25294(-20, -20, (int) W + 20, (int) H + 20,
					(class_3532.method_15340((int) (white * 255), 0, 255) << 24) | 0x00F4F8FF);
		}
		// The first pop undoes the chip layer's push and the second the plate transform; both
		// pushes must stay matched.
		ps.method_22909();

		ps.method_22909();
		g.method_51452();
	}

	/**
	 * Draws a strip from the entry point (10 beyond the edge) to the current tip, rotated to the
	 * pass direction. Three layered rectangles have half-heights 12, 11 and 8. The length is
	 * truncated to an int, and a zero length draws nothing.
	 */
	private static void tunnel(class_332 g, int i, float[] tip, float fade, float fresh) {
		double rad = Math.toRadians(TitheCutscene.ANGLE[i]);
		float dx = (float) Math.cos(rad);
		float dy = (float) -Math.sin(rad);
		float in = edge(-dx, -dy) + 10f;
		float sx = CX - dx * in;
		float sy = CY - dy * in;
		int len = (int) Math.hypot(tip[0] - sx, tip[1] - sy);
		if (len <= 0) {
			return;
		}

		class_4587 ps = g.method_51448();
		ps.method_22903();
		ps.method_46416(sx, sy, 1f);
		ps.method_22907(class_7833.field_40718.rotation((float) Math.atan2(dy, dx)));

		int hw = (int) LONG;
		g.method_25294(0, -hw - 1, len, hw + 1, alpha(0.55f * fade) | 0x6E7896);
		g.method_25294(0, -hw, len, hw, alpha(0.85f * fade) | 0x0C0B12);
		g.method_25294(0, -hw + 3, len, hw - 3, alpha(0.6f * fade) | 0x07060B);

		// While fresh, a centre line and two inner edge lines glow over the strip.
		if (fresh > 0) {
			g.method_25294(0, -1, len, 1, alpha(0.7f * fresh) | 0x03FD9C8);
			g.method_25294(0, -hw + 2, len, -hw + 3, alpha(0.35f * fresh) | 0x3FD9C8);
			g.method_25294(0, hw - 3, len, hw - 2, alpha(0.35f * fresh) | 0x3FD9C8);
		}

		ps.method_22909();
	}

	/**
	 * Clamps to 0–255 and moves it into the alpha byte: 0.55 gives 140.
	 */
	private static int alpha(float a) {
		return class_3532.method_15340((int) (a * 255), 0, 255) << 24;
	}

	/**
	 * Adds 40 to each channel, capped at 255.
	 */
	private static int lighter(int rgb) {
		int r = Math.min(255, ((rgb >> 16) & 0xFF) + 40);
		int gr = Math.min(255, ((rgb >> 8) & 0xFF) + 40);
		int b = Math.min(255, (rgb & 0xFF) + 40);
		return (r << 16) | (gr << 8) | b;
	}

	// ---- Drawing the actors -----------------------------------------------------

	private static void drawPlayer(class_332 g, class_310 mc, float[] at, float t) {
		// The model follows the player's skin type. Both the model and its armour layer are cached
		// per type.
		class_8685 skin = mc.field_1724.method_52814();
		boolean thin = skin.comp_1629() == class_8685.class_7920.field_41122;
		class_591<class_742> model = thin ? slimModel(mc) : wideModel(mc);

		model.field_3448 = false;
		model.field_3449 = false;
		model.field_3400 = false;
		model.field_3447 = 0f;
		pose(model, t);

		// The hurt overlay shows for 5 ticks after each hit and for the first 4 ticks of the
		// launch.
		boolean hurt = false;
		for (int i = 0; i < TitheCutscene.PASS.length; i++) {
			float since = t - TitheCutscene.hit(i);
			if (since >= 0 && since < 5) {
				hurt = true;
			}
		}
		float up = t - (TitheCutscene.LAUNCH - 3);
		if (up >= 0 && up < 4) {
			hurt = true;
		}
		int overlay = hurt
				? class_4608.method_23625(class_4608.method_23210(0f), class_4608.method_23212(true))
				: class_4608.field_21444;
		int light = 0x00F000F0;

		class_4587 ps = g.method_51448();
		ps.method_22903();
		ps.method_46416(at[0], at[1], 200f);
		ps.method_22907(class_7833.field_40718.rotationDegrees(at[2]));
		// The negative Z scale flips depth for the model.
		ps.method_22905(PLAYER, PLAYER, -PLAYER);
		ps.method_22907(class_7833.field_40716.rotationDegrees(at[3]));
		ps.method_22907(class_7833.field_40714.rotationDegrees(at[4]));
		ps.method_46416(0f, -0.6f, 0f);

		class_308.method_34742();
		model.method_2828(ps, g.method_51450().getBuffer(model.method_23500(skin.comp_1626())), light, overlay,
				0xFFFFFFFF);
		armour(mc, thin).method_17157(ps, g.method_51450(), light, mc.field_1724, 0f, 0f, 0f, t, 0f, 0f);
		g.method_51452();
		class_308.method_24211();

		ps.method_22909();
	}

	/**
	 * The entity's live rotations are pinned to a fixed turn of 210 for this draw. The finally
	 * block restores them and clears inCutscene even if the renderer throws.
	 */
	private static void drawEngine(class_332 g, TitheEngine tithe, float x, float y,
			float angle, float z, float partial) {
		class_4587 ps = g.method_51448();
		ps.method_22903();
		ps.method_46416(x, y, z);
		// For angle 90 this turn is −180°, which the π turn below cancels; other angles lean the
		// engine along their pass.
		ps.method_22907(class_7833.field_40718.rotationDegrees(-(angle + 90f)));
		ps.method_34425(new Matrix4f().scaling(ENGINE, ENGINE, -ENGINE));
		ps.method_22907(class_7833.field_40718.rotation((float) Math.PI));

		// Pin body, head and look rotations to a fixed pose for this draw; restored below.
		float body = tithe.field_6283;
		float bodyO = tithe.field_6220;
		float head = tithe.field_6241;
		float headO = tithe.field_6259;
		float yr = tithe.method_36454();
		float yrO = tithe.field_5982;
		float xr = tithe.method_36455();
		float xrO = tithe.field_6004;
		float turn = 210f;
		tithe.field_5982 = turn;
		tithe.field_6259 = turn;
		tithe.field_6241 = turn;
		tithe.field_6220 = turn;
		tithe.field_6283 = turn;
		tithe.method_36456(turn);
		tithe.method_36457(0f);
		tithe.field_6004 = 0f;

		class_308.method_34742();
		class_897<? super TitheEngine> renderer = class_310.method_1551().method_1561().method_3953(tithe);
		TitheEngineRenderer.inCutscene = true;
		try {
			RenderSystem.runAsFancy(() -> renderer.method_3936(tithe, turn, partial, ps,
					g.method_51450(), 0x00F000F0));
			g.method_51452();
		} finally {
			TitheEngineRenderer.inCutscene = false;
			tithe.field_6283 = body;
			tithe.field_6220 = bodyO;
			tithe.field_6241 = head;
			tithe.field_6259 = headO;
			tithe.method_36456(yr);
			tithe.field_5982 = yrO;
			tithe.method_36457(xr);
			tithe.field_6004 = xrO;
		}
		class_308.method_24211();

		ps.method_22909();
	}

	/**
	 * Built once per skin type. The parent context hands back the cached body model and the
	 * player's skin texture.
	 */
	private static class_970<class_742, class_591<class_742>, class_572<class_742>> armour(
			class_310 mc, boolean thin) {
		if (thin ? slimArmour == null : wideArmour == null) {
			class_591<class_742> body = thin ? slimModel(mc) : wideModel(mc);
			class_3883<class_742, class_591<class_742>> parent = new class_3883<>() {
				@Override
				public class_591<class_742> method_4038() {
					return body;
				}

				@Override
				public class_2960 method_3931(class_742 player) {
					return player.method_52814().comp_1626();
				}
			};
			var layer = new class_970<>(
					parent,
					new class_572<class_742>(mc.method_31974().method_32072(
							thin ? class_5602.field_27582 : class_5602.field_27579)),
					new class_572<class_742>(mc.method_31974().method_32072(
							thin ? class_5602.field_27583 : class_5602.field_27580)),
					mc.method_1554());
			if (thin) {
				slimArmour = layer;
			} else {
				wideArmour = layer;
			}
		}
		return thin ? slimArmour : wideArmour;
	}

	/**
	 * Created on first use and reused for every later frame.
	 */
	private static class_591<class_742> wideModel(class_310 mc) {
		if (wide == null) {
			wide = new class_591<>(mc.method_31974().method_32072(class_5602.field_27577), false);
		}
		return wide;
	}

	private static class_591<class_742> slimModel(class_310 mc) {
		if (slim == null) {
			slim = new class_591<>(mc.method_31974().method_32072(class_5602.field_27581), true);
		}
		return slim;
	}
}
