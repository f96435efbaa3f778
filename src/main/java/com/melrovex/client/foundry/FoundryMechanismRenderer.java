package com.melrovex.client.foundry;

import com.melrovex.Melrovex;
import com.melrovex.foundry.FoundryMechanismBlock;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

import org.joml.Vector3f;

/**
 * Renders the foundry's moving mechanisms: the rose-window lens with
 * its circling stone blocks and beams to a caught sun, the falling
 * cooling sheets, and the lifting wheel. The lens and its beams follow
 * the daylight.
 */
@Environment(EnvType.CLIENT)
public class FoundryMechanismRenderer implements class_827<FoundryMechanismBlock.Entity> {
	static final class_2960 ROSE = Melrovex.id("textures/entity/rose_window.png");

	public FoundryMechanismRenderer(class_5614.class_5615 context) {
	}

	@Override
	public void method_3569(FoundryMechanismBlock.Entity be, float partial, class_4587 poses,
			class_4597 buffers, int light, int overlay) {
		var level = be.method_10997();
		if (level == null) {
			return;
		}
		var state = be.method_11010();
		if (!(state.method_26204() instanceof FoundryMechanismBlock block)) {
			return;
		}
		// Game time, wrapped to keep float precision.
		float t = (level.method_8510() % 72000) + partial;
		net.minecraft.class_2350 f = state.method_11654(FoundryMechanismBlock.FACING);

		poses.method_22903();
		// Every mechanism is drawn about the block centre.
		poses.method_22904(0.5, 0.5, 0.5);
		switch (block.kind) {
			case LENS -> lens(be, level, f, t, partial, poses, buffers, light);
			case SHEETS -> sheets(t, poses, buffers, light);
			case WHEEL -> wheel(f, t, poses, buffers, light);
		}
		poses.method_22909();
	}

	/** 0..1 daylight from the sky angle: full through the day, fading past sunset to zero at night. */
	static float daylight(net.minecraft.class_1937 level, float partial) {
		// The cosine is 1 at noon and −1 at midnight. Daylight is full once h >= 0.26 and zero
		// once h <= −0.14; at the horizon, h = 0 gives 0.35.
		float h = net.minecraft.class_3532.method_15362(level.method_30274(partial) * (float) (Math.PI * 2));
		return net.minecraft.class_3532.method_15363(h * 2.5f + 0.35f, 0, 1);
	}

	private static void lens(FoundryMechanismBlock.Entity be, net.minecraft.class_1937 level,
			net.minecraft.class_2350 f, float t, float partial, class_4587 poses,
			class_4597 buffers, int light) {
		float day = daylight(level, partial);
		// The window faces against the block's facing.
		float yaw = 180 - f.method_10144();
		// 0.017453292 converts degrees to radians; the offset is turned with the window.
		var mid = new Vector3f(-0.5f, -0.5f, 0).rotateY(yaw * 0.017453292f);
		// Beams to the linked caught sun while it is lit and the sun is up.
		net.minecraft.class_2338 sunAt = be.sun();
		if (sunAt != null && day > 0.05f
				&& level.method_8321(sunAt) instanceof com.melrovex.foundry.CaughtSunBlockEntity sun
				&& sun.mode() != 2) {
			var o = be.method_11016();
			float[] a = {mid.x, mid.y, mid.z};
			// Offset from this block to the sun block. Since the pose is already centred, the beam
			// ends at the sun block's centre.
			float[] b = {sunAt.method_10263() - o.method_10263(),
					sunAt.method_10264() - o.method_10264(),
					sunAt.method_10260() - o.method_10260()};
			// Flickers between 0.8 and 1.0 of the daylight strength.
			float p = day * (0.9f + 0.1f * net.minecraft.class_3532.method_15374(t * 0.11f));
			// A wide, dim outer beam, then a narrow bright core along the same line.
			MechDraw.beam(buffers, poses.method_23760(), a, b, 3.2f, 0.30f * p, 0.22f * p, 0.10f * p);
			MechDraw.beam(buffers, poses.method_23760(), a, b, 1.2f, 0.85f * p, 0.78f * p, 0.60f * p);
		}

		poses.method_22903();
		poses.method_46416(mid.x, mid.y, mid.z);
		poses.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(yaw));
		float r = 15f;
		float g = 0.42f + 0.58f * day; // brighter by day, dimmed at night
		// Full-bright glass in broad daylight, world light otherwise.
		int glassLight = day > 0.5f ? 15728880 : light;
		var vc = buffers.getBuffer(net.minecraft.class_1921.method_23580(ROSE));
		var pose = poses.method_23760();
		window(vc, pose, r, 0, -1, g, glassLight);
		if (day > 0.05f) {
			// Warm glow just behind the window while the sun is up.
			poses.method_22903();
			poses.method_22904(0, 0, -0.8);
			MechDraw.glow(buffers, poses, r * 0.9f, 0.40f * day, 0.28f * day, 0.10f * day);
			poses.method_22909();
		}
		// Six banded stone blocks, each with a lit seam, circle the window.
		var stone = MechDraw.sprite("foundry_stone_banded");
		var seam = MechDraw.seam();
		float turn = t * 0.05f;
		for (int k = 0; k < 6; k++) {
			poses.method_22903();
			poses.method_46416(0, 0, -4);
			poses.method_22907(net.minecraft.class_7833.field_40718.rotationDegrees(turn + k * 60));
			// Each block sits 4 behind the window, 19.2 from its centre.
			poses.method_46416(r + 4.2f, 0, 0);
			var s = MechDraw.solid(buffers);
			MechDraw.box(s, poses.method_23760(), -1.3f, -2.2f, -1, 1.3f, 2.2f, 1,
					stone, 1, 1, 1, light);
			MechDraw.box(MechDraw.glowing(buffers), poses.method_23760(), -0.2f, -1.6f, -1.05f, 0.2f, 1.6f, 1.05f,
					seam, 1, 0.96f, 0.88f, 15728880);
			poses.method_22909();
		}
		poses.method_22909();
	}

	private static void window(class_4588 vc, class_4587.class_4665 pose,
			float r, float z, float nz, float g, int light) {
		// The two corner orders wind opposite ways so the quad faces the side its normal names.
		// The UVs are swapped to match, so the picture is not mirrored from that side.
		float[][] q = nz < 0 ? new float[][] {
				new float[] {-r, r, z}, new float[] {-r, -r, z},
				new float[] {r, -r, z}, new float[] {r, r, z}
		} : new float[][] {
				new float[] {r, r, z}, new float[] {r, -r, z},
				new float[] {-r, -r, z}, new float[] {-r, r, z}
		};
		float[][] uv = nz < 0 ? new float[][] {
				{1, 0}, {1, 1}, {0, 1}, {0, 0}
		} : new float[][] {
				{0, 0}, {0, 1}, {1, 1}, {1, 0}
		};
		for (int i = 0; i < 4; i++) {
			vc.method_56824(pose, q[i][0], q[i][1], q[i][2]).method_22915(g, g, g, 1)
					.method_22913(uv[i][0], uv[i][1]).method_22922(net.minecraft.class_4608.field_21444)
					.method_60803(light).method_60831(pose, 0, 0, nz);
		}
	}

	private static void sheets(float t, class_4587 poses, class_4597 buffers, int light) {
		// Nine panes fall down the shaft, cooling from white-hot to dull as they drop.
		var glass = MechDraw.sprite("cooling_sheet");
		var seam = MechDraw.seam();
		final int k = 9;
		for (int i = 0; i < k; i++) {
			// Each pane repeats every 600 ticks, offset by a ninth. Example: t=300, i=0 gives
			// phase 0.5.
			float phase = (t / 600 + i / (float) k) % 1;
			// Drops from 19.5 to −0.4 over one cycle.
			float y = 19.5f - phase * 19.9f;
			// Fully cooled by phase 0.625.
			float hot = net.minecraft.class_3532.method_15363(1 - phase * 1.6f, 0, 1);
			float cr = 1, cg = net.minecraft.class_3532.method_16439(hot, 0.58f, 0.96f)
					* (1 - Math.max(0, phase - 0.85f) * 2);
			float cb = net.minecraft.class_3532.method_16439(hot, 0.18f, 0.88f)
					* (1 - Math.max(0, phase - 0.85f) * 3);
			// Grows in over the first 5% so a pane never pops in at the top.
			float a = Math.min(1, phase / 0.05f);
			// Full-bright for most of the fall, world light near the bottom.
			int glow = phase < 0.8f ? 15728880 : light;
			// Spread the panes around the shaft on a slow spiral.
			float around = i * 2.4f + t * 0.003f;
			// Panes cycle through radii 2, 2.9 and 3.8.
			float rad = 2 + (i % 3) * 0.9f;
			poses.method_22903();
			poses.method_46416(net.minecraft.class_3532.method_15362(around) * rad, y,
					net.minecraft.class_3532.method_15374(around) * rad);
			poses.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(i * 40 + t * 0.08f));
			// A per-pane tilt with a slight wobble.
			poses.method_22907(net.minecraft.class_7833.field_40714
					.rotationDegrees(10 + i * 13 + net.minecraft.class_3532.method_15374(t * 0.02f + i) * 6));
			poses.method_22905(a, a, a);
			// Darken over the last fifth of the fall.
			float dim = phase < 0.8f ? 1 : net.minecraft.class_3532.method_16439((phase - 0.8f) / 0.2f, 1, 0.45f);
			var vc = buffers.getBuffer(net.minecraft.class_1921.method_23592(
					net.minecraft.class_1059.field_5275, true));
			MechDraw.box(vc, poses.method_23760(),
					-1.4f, -0.05f, -1, 1.4f, 0.05f, 1, glass, cr * dim, cg * dim, cb * dim, glow);
			// A lit seam under the pane until it has nearly cooled.
			if (phase < 0.85f) {
				MechDraw.box(MechDraw.glowing(buffers), poses.method_23760(),
						-1, -0.2f, -0.06f, 1, -0.12f, 0.06f,
						seam, 1, 0.96f, 0.88f, 15728880);
			}
			poses.method_22909();
		}
	}

	private static void wheel(net.minecraft.class_2350 f, float t, class_4587 poses,
			class_4597 buffers, int light) {
		var stone = MechDraw.sprite("foundry_stone_banded");
		var copper = MechDraw.sprite("copper_plate");
		var amber = MechDraw.sprite("amber_glass");
		var seam = MechDraw.seam();
		var dark = MechDraw.sprite("foundry_stone");
		poses.method_22907(
				net.minecraft.class_7833.field_40716.rotationDegrees(180 - f.method_10144()));
		var vc = MechDraw.solid(buffers);
		// Copper hub.
		MechDraw.box(vc, poses.method_23760(), -0.4f, -0.4f, -0.4f, 0.4f, 0.4f, 0.5f,
				copper, 1, 1, 1, light);
		// Dark stone bar above the wheel.
		MechDraw.box(vc, poses.method_23760(),
				-0.9f, 3.5f, -0.35f, 0.9f, 4.3f, 0.45f,
				dark, 0.7f, 0.66f, 0.66f, light);
		// One full turn every 400 ticks.
		float spin = t / 400 * 360;
		// The stone ring, set slightly forward and turned upright.
		poses.method_22903();
		poses.method_46416(0, 0, 0.12f);
		poses.method_22907(net.minecraft.class_7833.field_40714.rotationDegrees(90));
		MechDraw.ring(vc, poses, 3, 1, -0.3f, 0.3f, 28, spin, stone, 1, 1, 1, light);
		// Eight lit seams turning with the ring.
		var hot = MechDraw.glowing(buffers);
		for (int k = 0; k < 8; k++) {
			poses.method_22903();
			poses.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(spin + k * 45));
			MechDraw.box(hot, poses.method_23760(), 2.82f, -0.34f, -0.18f, 3.18f, -0.3f, 0.18f,
					seam, 1, 0.96f, 0.88f, 15728880);
			poses.method_22909();
		}
		// Amber glass disc inside the ring, built from slabs, with a pulsing glint.
		vc = MechDraw.solid(buffers);
		// Two glints per turn; the negative half of the sine holds at 0.75.
		float glint = 0.75f + 0.25f * Math.max(0, net.minecraft.class_3532.method_15374(t / 400 * 6.2831855f * 2));
		poses.method_22907(net.minecraft.class_7833.field_40716.rotationDegrees(spin));
		for (float z = -2; z < 2; z += 0.5f) {
			// Each 0.5-deep slab uses the half-width at its edge nearer the centre, so the disc of
			// radius 2 stays covered. Example: z = −2 gives zc = 1.5 and hw ≈ 1.32.
			float zc = Math.min(Math.abs(z), Math.abs(z + 0.5f));
			float hw = (float) Math.sqrt(Math.max(0, 4 - zc * zc));
			if (hw < 0.2f) {
				continue; // too thin to draw
			}
			MechDraw.box(vc, poses.method_23760(),
					-hw, -0.12f, z, hw, 0.12f, z + 0.5f,
					amber, glint, glint, glint,
					// Block light 12, sky light kept from the world.
					net.minecraft.class_765.method_23687(12,
							net.minecraft.class_765.method_24187(light)));
		}

		// Closes the push before the ring, undoing its offset, upright turn and spin; the facing
		// turn is undone by the caller's pop.
		poses.method_22909();
	}

	@Override
	public boolean method_3563(FoundryMechanismBlock.Entity be) {
		return true; // the rose window is taller than its cell
	}

	@Override
	public int method_33893() {
		// Drawn from up to 256 blocks away.
		return 256;
	}
}
