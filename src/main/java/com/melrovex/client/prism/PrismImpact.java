package com.melrovex.client.prism;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.client.FadingScreenEffect;
import com.melrovex.client.foundry.HighNoonScene;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The crescendo's impact board: for a few moments the screen steps between a white and a dark
 * frame around the struck point, either as a shader over a still of the scene or drawn over the
 * interface as rays, cracks and rings.
 */
@Environment(EnvType.CLIENT)
public final class PrismImpact {
	private PrismImpact() {}

	/** The palette: ink, paper and nine translucent colours. */
	static final int INK = 0xFF120E18; // near-black ink
	/**
	 * The backdrop colours in overlay are these two with alpha 0xE6 instead of 0xFF.
	 */
	static final int PAPER = 0xFFFFF2D6; // pale paper
	/**
	 * All nine share alpha 0xE8. Callers index them with a value mod 9.
	 */
	static final int[] NINE = {
			0xE8E8304A,
			0xE8FF7A28,
			0xE8FFB021,
			0xE8FFE04A,
			0xE85ED14A,
			0xE84AA8F0,
			0xE85959DB,
			0xE8A161E8,
			0xE8FF7AB8,
	};

	private static class_5944 shader;

	/**
	 * shader stays null until this callback runs; shaded() checks for that.
	 */
	static void init() {
		CoreShaderRegistrationCallback.EVENT.register(context ->
				context.register(Melrovex.id("prism_ink"), class_290.field_1585,
						s -> shader = s));
	}

	/**
	 * The board's frame at an age: 0 outside 221..239, otherwise a step function between
	 * 1 (white) and 2 (dark).
	 */
	static int frame(float a) {
		float since = a - 221f;
		if (since < 0 || a >= 239f) return 0;
		// a calm scene holds the dark frame
		if (HighNoonScene.calm()) return 2;
		// The board lasts 18 units. Since 0 to 1.2 is white, 1.2 to 2.2 dark, 2.2 to 3.0 white,
		// 3.0 to 3.7 dark, 3.7 to 4.3 white, then dark to the end. For example, age 224 is dark.
		return since < 1.2f ? 1 : since < 2.2f ? 2 : since < 3.0f ? 1
				: since < 3.7f ? 2 : since < 4.3f ? 1 : 2;
	}

	private static boolean shaded() {
		// When this is false, renderPost draws nothing and overlay paints the backdrop instead.
		return shader != null && !FadingScreenEffect.irisShaderPackInUse();
	}

	/**
	 * The scene, copied once per run and held, so the shader reads a still frame rather than the
	 * live world.
	 */
	private static class_6367 frozen;
	private static long frozenFor = Long.MIN_VALUE;

	public static void renderPost() {
		class_310 mc = class_310.method_1551();
		PrismCrescendoClient.Run run = PrismCrescendoClient.local();
		if (run == null || !PrismCrescendoClient.cameraAway() || mc.field_1687 == null || !shaded()) return;
		int f = frame(PrismCrescendoClient.age(run, mc.method_60646().method_60637(false)));
		if (f == 0) return;

		// copy the scene once per run, and read that
		class_276 main = mc.method_1522();
		int w = main.field_1482, h = main.field_1481;
		// Resetting frozenFor forces a fresh copy into the resized buffer.
		if (frozen == null || frozen.field_1482 != w || frozen.field_1481 != h) {
			if (frozen != null) frozen.method_1238();
			frozen = new class_6367(w, h, false, class_310.field_1703);
			frozenFor = Long.MIN_VALUE;
		}
		// The copy is keyed by the run's start, so a new run copies again and the same run keeps
		// its still.
		if (frozenFor != run.start()) {
			// read framebuffer, draw framebuffer, colour buffer bit, nearest filter
			GlStateManager._glBindFramebuffer(36008, main.field_1476);
			GlStateManager._glBindFramebuffer(36009, frozen.field_1476);
			GlStateManager._glBlitFrameBuffer(0, 0, w, h, 0, 0, w, h, 16384, 9728);
			frozenFor = run.start();
		}
		main.method_1235(true);

		float[] c = onScreen(mc, run);
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);
		RenderSystem.disableBlend();
		// shader cannot be null here, since shaded() was checked above.
		RenderSystem.setShader(() -> shader);
		RenderSystem.setShaderTexture(0, frozen.method_30277());
		shader.method_35785("ScreenSize").method_1255(w, h);
		shader.method_35785("Center").method_1255(c[0], 1f - c[1]); // GL origin is bottom-left; the frame's is not
		shader.method_35785("Mode").method_1251(f);

		class_287 b = class_289.method_1348()
				.method_60827(class_293.class_5596.field_27382,
						class_290.field_1585);
		// The corners run from -1 to 1, with texture coordinates 0 to 1 given in the same order.
		b.method_22912(-1f, -1f, 0f).method_22913(0f, 0f);
		b.method_22912(1f, -1f, 0f).method_22913(1f, 0f);
		b.method_22912(1f, 1f, 0f).method_22913(1f, 1f);
		b.method_22912(-1f, 1f, 0f).method_22913(0f, 1f);
		class_286.method_43433(b.method_60800());

		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
	}

	/**
	 * The board drawn over the interface: a backdrop when the shader is not in use, then rays,
	 * cracks and rings around where the foe or the rift is on screen.
	 */
	static void overlay(class_332 g, PrismCrescendoClient.Run run, float a) {
		int f = frame(a);
		if (f == 0) return;
		int gw = g.method_51421(), gh = g.method_51443();
		boolean white = f == 1; // the white frame: ink on paper
		if (!shaded()) g.method_25294(0, 0, gw, gh, white ? 0xE6FFF2D6 : 0xE6120E18);

		float since = a - 221f;
		float[] c = onScreen(class_310.method_1551(), run);
		float cx = c[0] * gw, cy = c[1] * gh;
		// the pattern changes in steps as the board runs; a calm scene holds one
		int shape = HighNoonScene.calm() ? 0 : since < 4.3f ? (int) Math.floor(since * 1.5f) : 7;
		// The seed depends only on shape, so each step redraws the same pattern every frame. Any
		// added rnd call shifts everything drawn after it. The seed is never 0.
		Random rnd = new Random(0x1807L * (shape + 5));
		HighNoonScene.Grid px = new HighNoonScene.Grid(g, gh);
		float reach = (float) Math.hypot(gw, gh);

		for (int k = 0; k < 20; k++) { // twenty rays
			// Each ray sits in its own twentieth of the circle, jittered by up to 0.6 of it.
			double ang = (k + rnd.nextDouble() * 0.6) * Math.PI * 2 / 20;
			float r0 = reach * (0.04f + rnd.nextFloat() * 0.05f), len = reach * (0.45f + rnd.nextFloat() * 0.5f);
			px.ray(cx, cy, ang, r0, len, white ? 3 : 2, white ? INK : NINE[k % 9]);
		}
		// The spread is 0.45 at the start and reaches 1 at since 5.5.
		float spread = Math.min(1f, 0.45f + since / 10f); // the cracks run further as it goes on
		for (int k = 0; k < 7; k++) {
			double ang = rnd.nextDouble() * Math.PI * 2;
			crack(px, rnd, cx, cy, ang, reach * (0.22f + rnd.nextFloat() * 0.3f) * spread, white, NINE[(k * 4) % 9], 2);
		}
		// a ring from the struck point, widening over time
		float ring = 24f + since * 30f;
		px.ring(cx, cy, ring, white ? 2 : 1, white ? INK : 0xFFFFFFFF);
		// The inner ring changes colour every half unit.
		if (!white) px.ring(cx, cy, ring * 0.62f, 1, NINE[(int) (since * 2f) % 9]);
		g.method_51452();
	}

	/** A fractal crack: a jagged walk of a few segments, branches splitting off the thicker ones. */
	private static void crack(HighNoonScene.Grid px, Random rnd, float x, float y,
			double a, float len, boolean white, int colour, int depth) {
		int legs = 5 + rnd.nextInt(3); // five to seven legs
		float step = len / legs;
		int w = depth + 1;
		for (int i = 0; i < legs; i++) {
			a += (rnd.nextDouble() - 0.5) * 1.1; // soft turns
			float nx = x + (float) Math.cos(a) * step, ny = y + (float) Math.sin(a) * step;
			if (white) px.line(x, y, nx, ny, w, INK); // ink on paper: a bare line
			else {
				px.line(x, y, nx, ny, w + 1, colour); // the colour, with a white core inside it
				px.line(x, y, nx, ny, Math.max(1, w - 1), 0xFFFFFFFF);
			}
			// depth bounds the recursion. A start depth of 2 gives at most three levels, and each
			// branch is 0.45 of its parent's length.
			if (depth > 0 && rnd.nextInt(3) == 0) // about one leg in three branches
				crack(px, rnd, nx, ny, a + (rnd.nextBoolean() ? 0.7 : -0.7), len * 0.45f, white, colour, depth - 1);
			x = nx; y = ny;
			// w starts at depth + 1 and drops once, never below 1.
			if (i == legs / 2 && w > 1) w--; // thinning halfway along
		}
	}

	/**
	 * The foe, or else the rift, on screen as fractions clamped to the screen; the centre when
	 * it is behind the camera.
	 */
	static float[] onScreen(class_310 mc, PrismCrescendoClient.Run run) {
		// The foe is looked up by id on every call. If it is gone, the rift is used.
		class_1297 foe = mc.field_1687 == null ? null : mc.field_1687.method_8469(run.foe());
		float[] at = project(mc, foe != null ? foe.method_5829().method_1005() : run.rift());
		return at == null ? new float[]{0.5f, 0.5f}
				: new float[]{Math.max(0f, Math.min(1f, at[0])), Math.max(0f, Math.min(1f, at[1]))};
	}

	/** A world point projected to screen fractions, or null behind the camera. */
	static float[] project(class_310 mc, class_243 at) {
		class_4184 cam = mc.field_1773.method_19418();
		class_243 rel = at.method_1020(cam.method_19326());
		Vector3f local = new Vector3f((float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350)
				.rotate(new Quaternionf(cam.method_23767()).conjugate());
		// Points in front have negative z here. Points behind, or within 0.05 of the camera plane,
		// return null, which avoids dividing by a near-zero depth.
		if (local.z >= -0.05f) return null;
		// The option is taken as a full vertical angle in degrees, so the tangent of half of it is
		// used. A point straight ahead maps to 0.5, 0.5.
		double tan = Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2);
		// The height is floored at 1 to avoid dividing by zero.
		double aspect = (double) mc.method_22683().method_4489() / Math.max(1, mc.method_22683().method_4506());
		double x = local.x / -local.z / (tan * aspect), y = local.y / -local.z / tan;
		// y is flipped so fractions grow downward, which is why renderPost flips it back for GL.
		return new float[]{(float) (0.5 + x / 2), (float) (0.5 - y / 2)};
	}
}
