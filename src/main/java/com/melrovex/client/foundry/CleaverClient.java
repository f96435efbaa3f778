package com.melrovex.client.foundry;

import com.melrovex.Melrovex;
import com.melrovex.client.device.FoldClient;
import com.melrovex.foundry.KilnCleaverItem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * The Kiln Cleaver on the client:
 * <ul>
 *   <li><b>Poses</b> — pose packets play a named bone pose on the
 *       player through {@link FoldClient}.</li>
 *   <li><b>Camera</b> — a leap moves the local player's camera behind
 *       and above them, looking at the landing spot, then hands the
 *       view back ({@link #cameraShot}).</li>
 *   <li><b>Cooldown HUD</b> — one sprite per cooldown slot, with an
 *       amber rim that fills as the slot recharges, shown while the
 *       cleaver is in the main hand. Placed at the crosshair, beside
 *       the hotbar or in the corner, per the client config.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class CleaverClient {
	/** Bone-pose names, indexed by the pose id in the packet. */
	static final String[] POSES = {
			null, "cleaver_cleave", "cleaver_spin_charge", "cleaver_spin",
			"cleaver_quench", "cleaver_leap_charge", "cleaver_leap", "cleaver_land"
	};

	private static final class_2960 SHEET = Melrovex.id("textures/gui/cleaver_cooldowns.png");
	private static final int SIZE = 18;
	private static final int GAP = 1;

	/**
	 * World time at which each slot becomes ready again; a slot is shown ready once this is at or
	 * before now.
	 */
	private static final long[] END = new long[4];
	/**
	 * Full length of each slot's last cooldown in ticks, kept at least 1 because the HUD divides
	 * by it.
	 */
	private static final int[] TOTAL = new int[4];

	private static final List<float[]> RIM = new ArrayList<>();

	static {
		// Pixel rim of the cooldown annulus, tagged with its sweep fraction
		// (clockwise from 12 o'clock) — the hand that "fills" the cooldown.
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Pixel centres run 0..17, so 8.5 is the cell centre; only the band with 7.6 <
				// dist <= 8.9 forms the rim.
				double dist = Math.hypot(x - 8.5, y - 8.5);
				if (dist <= 7.6 || dist > 8.9) {
					continue;
				}
				// With y growing downward, atan2(dx, -dy) is 0 at 12 o'clock and grows clockwise.
				// The fraction spans -0.5..0.5, and the next line moves it to 0..1. Example: pixel
				// (17,8) gives about 0.24, near 3 o'clock.
				double ang = Math.atan2(x - 8.5, -(y - 8.5)) / (Math.PI * 2);
				RIM.add(new float[] {x, y, (float) ((ang + 1) % 1)});
			}
		}
	}

	private CleaverClient() {
	}

	public static void init() {
		HudRenderCallback.EVENT.register((graphics, delta) ->
				CleaverClient.renderHud(graphics, delta.method_60637(true)));
	}

	/** Handles a cleaver effect packet: 0 = pose, 1 = cooldown, 2 = leap. */
	public static void receive(class_1297 entity, float[] d) {
		var mc = net.minecraft.class_310.method_1551();
		if (mc.field_1687 == null || d.length < 1) {
			return;
		}
		switch ((int) d[0]) {
			case 0 -> {
				if (entity instanceof net.minecraft.class_742 player && d.length >= 3) {
					int p = (int) d[1];
					// Ids outside the table, and id 0, pass a null pose name.
					FoldClient.play(player, (p >= 0 && p < POSES.length) ? POSES[p] : null, (int) d[2]);
				}
			}
			case 1 -> {
				int slot = d.length >= 3 ? (int) d[1] : -1;
				if (slot >= 0 && slot < 4) {
					// d[2] is a duration in ticks. If it is zero or negative, END is already
					// reached and the slot reads ready.
					END[slot] = mc.field_1687.method_8510() + (long) d[2];
					TOTAL[slot] = Math.max(1, (int) d[2]);
				}
			}
			case 2 -> {
				if (d.length >= 9) {
					leapFrom = new net.minecraft.class_243(d[1], d[2], d[3]);
					leapTo = new net.minecraft.class_243(d[4], d[5], d[6]);
					leapTicks = (int) d[7];
					leapApex = d[8];
					// The shot is timed from the world time this packet arrived.
					leapAt = mc.field_1687.method_8510();
				}
			}
			default -> {
			}
		}
	}

	// --- leap camera ---
	private static long leapAt = -1000L;
	private static net.minecraft.class_243 leapFrom, leapTo;
	private static int leapTicks;
	private static double leapApex;

	/** Ticks into the leap shot, or -1 outside it. */
	static double leapTime(float partial) {
		var mc = net.minecraft.class_310.method_1551();
		if (mc.field_1687 == null || leapFrom == null) {
			return -1;
		}
		double elapsed = mc.field_1687.method_8510() - leapAt + partial;
		// The leap itself plus 14 ticks to hand the view back.
		return (elapsed < 0 || elapsed > leapTicks + 14) ? -1 : elapsed;
	}

	/**
	 * {x, y, z, yaw, pitch} of the leap shot — the view moves behind
	 * and above the wielder, looking at the landing spot — or
	 * {@code null} outside it.
	 */
	public static double[] cameraShot(class_1297 entity, float partial) {
		var mc = net.minecraft.class_310.method_1551();
		if (entity != mc.field_1724) {
			return null; // only the local player's view
		}
		double t = leapTime(partial);
		if (t < 0) {
			return null;
		}
		// Uses only the horizontal direction of the leap. When start and end almost share X and Z,
		// it falls back to +Z so normalizing never divides by zero.
		net.minecraft.class_243 dir = leapTo.method_1020(leapFrom).method_18805(1, 0, 1);
		dir = dir.method_1027() < 1e-4 ? new net.minecraft.class_243(0, 0, 1) : dir.method_1029();
		net.minecraft.class_243 eye = entity.method_5836(partial);
		// Behind and above the wielder, higher for a taller leap.
		net.minecraft.class_243 shot = eye.method_1020(dir.method_1021(6.5)).method_1031(0, 3.2 + leapApex * 0.4, 0);
		net.minecraft.class_243 look = leapTo.method_1031(0, 0.6, 0).method_1020(shot).method_1029();
		// Ramps in over the first 4 ticks, holds, then eases out over 10 ticks, ending at
		// leapTicks + 14 to match leapTime. Example with leapTicks 20: t=2 and t=29 both give 0.5.
		double w = t < 4 ? t / 4 : (t > leapTicks + 4 ? Math.max(0, 1 - (t - leapTicks - 4) / 10.0) : 1);
		w = w * w * (3 - 2 * w); // smoothstep the handoffs
		net.minecraft.class_243 pos = eye.method_35590(shot, w);
		// atan2(-x, z) gives the game's yaw, where 0 faces +Z. The asin input is clamped so
		// rounding past ±1 cannot produce NaN.
		float yaw = (float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350));
		float pitch = (float) Math.toDegrees(-Math.asin(net.minecraft.class_3532.method_15350(look.field_1351, -1, 1)));
		float yaw0 = entity.method_5705(partial);
		float pitch0 = entity.method_5695(partial);
		return new double[] {pos.field_1352, pos.field_1351, pos.field_1350,
				yaw0 + net.minecraft.class_3532.method_15393(yaw - yaw0) * w,
				net.minecraft.class_3532.method_16436(w, pitch0, pitch)};
	}

	// --- cooldown HUD ---
	private static void renderHud(class_332 g, float partialTick) {
		var mc = net.minecraft.class_310.method_1551();
		var p = mc.field_1724;
		if (p == null || mc.field_1687 == null || mc.field_1690.field_1842 || p.method_7325()
				|| !(p.method_6047().method_7909() instanceof KilnCleaverItem)) {
			return;
		}
		double now = mc.field_1687.method_8510() + partialTick;
		int n = 4;
		float[] recharged = new float[n]; // 0 = fresh, 1 = ready (the rim's reveal order)
		boolean anyCooling = false;
		for (int a = 0; a < n; a++) {
			// Example: with TOTAL 100 and 25 ticks left, the slot is 0.75 recharged.
			recharged[a] = END[a] <= now ? 1 : net.minecraft.class_3532.method_15363(1 - (float) ((END[a] - now) / TOTAL[a]), 0, 1);
			anyCooling |= recharged[a] < 1;
		}
		int w = g.method_51421(), h = g.method_51443();
		// Width of the row: 4 × 19 − 1 = 75 pixels.
		int row = n * (SIZE + GAP) - GAP;
		// Placement from the client config; crosshair by default.
		var cfg = com.melrovex.client.MelrovexClientConfig.get();
		String where = cfg.foldHudPosition != null ? cfg.foldHudPosition : "crosshair";
		float scale = 1, alpha = 1;
		boolean column = false;
		float x0, y0;
		switch (where) {
			case "corner" -> { // stacked down the right edge
				column = true;
				x0 = w - SIZE - 4;
				y0 = h - n * (SIZE + GAP) - 4;
			}
			case "hotbar" -> { // just right of the hotbar's end caps
				x0 = w / 2f + 91 + 6;
				if (mc.field_1690.method_42565().method_41753() == net.minecraft.class_4061.field_18153) {
					x0 += 24; // the attack indicator sits beside the hotbar
				}
				if (p.method_6068() == net.minecraft.class_1306.field_6182 && !p.method_6079().method_7960()) {
					x0 += 20 + 9; // left-handed: the off-hand slot moves to the right
				}
				y0 = h - SIZE - 2;
			}
			default -> { // crosshair
				// Configurable size; dimmer while every slot is ready.
				scale = (float) net.minecraft.class_3532.method_15350(cfg.foldHudCrosshairScale, 0.25, 1.0);
				alpha = anyCooling ? 0.85f : 0.35f;
				x0 = w / 2f - row * scale / 2;
				y0 = h / 2f + 10;
			}
		}
		// Ready slots draw at the base alpha, cooling ones at no less than 85%.
		com.mojang.blaze3d.systems.RenderSystem.enableBlend();
		g.method_51448().method_22903();
		// Translates before scaling, so x0/y0 stay unscaled while slot offsets shrink with the
		// scale.
		g.method_51448().method_46416(x0, y0, 0);
		g.method_51448().method_22905(scale, scale, 1);
		for (int a = 0; a < n; a++) {
			int x = column ? 0 : a * (SIZE + GAP);
			int y = column ? a * (SIZE + GAP) : 0;
			boolean ready = recharged[a] >= 1;
			g.method_51422(1, 1, 1, ready ? alpha : Math.max(alpha, 0.85f));
			// Sheet layout is one 18-pixel column per slot, with the ready row on top and the
			// cooling row below, 72×36 in all.
			g.method_25290(SHEET, x, y, a * SIZE, ready ? 0 : SIZE, SIZE, SIZE, SIZE * n, SIZE * 2);
			// Resets the tint so the rim and later HUD draws are not tinted.
			g.method_51422(1, 1, 1, 1);
			if (!ready) { // the sweep hand fills with the recharge
				// Alpha in the top byte, for example 0.85 × 255 = 216.
				int amber = (int) (Math.max(alpha, 0.85f) * 255) << 24 | 0xFFB04A;
				for (float[] r : RIM) {
					if (r[2] <= recharged[a]) {
						g.method_25294(x + (int) r[0], y + (int) r[1], x + (int) r[0] + 1, y + (int) r[1] + 1, amber);
					}
				}
			}
		}
		g.method_51448().method_22909();
		com.mojang.blaze3d.systems.RenderSystem.disableBlend();
	}
}
