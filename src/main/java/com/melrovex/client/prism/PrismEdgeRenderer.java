package com.melrovex.client.prism;

import com.melrovex.Melrovex;
import com.melrovex.prism.PrismEdgeItem;
import com.melrovex.prism.PrismSegments;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_918;

/**
 * The prism edge as an icon or in hand. The model is picked by stage and by state: dormant,
 * supercharged, or out as a bare hilt. Held forms get a full-bright glow pass over the model,
 * and during a cast the third-person blade is turned and scaled about the fist.
 */
@Environment(EnvType.CLIENT)
public final class PrismEdgeRenderer implements BuiltinItemRendererRegistry.DynamicItemRenderer {

	/**
	 * Each array holds one id per stage, 0 to 7, and the stage from PrismEdgeItem.stage indexes it
	 * directly, so a stage outside 0..7 would throw.
	 */
	static final class_2960[] ICON = new class_2960[8];
	static final class_2960[] HELD = new class_2960[8];
	static final class_2960[] GLOW = new class_2960[8];
	static final class_2960[] HILT = new class_2960[8];
	static final class_2960[] HILT_GLOW = new class_2960[8];

	static {
		for (int stage = 0; stage < 8; stage++) {
			ICON[stage] = Melrovex.id("item/prism_edge_icon_" + stage);
			HELD[stage] = Melrovex.id("item/prism_edge_held_" + stage);
			GLOW[stage] = Melrovex.id("item/prism_edge_held_" + stage + "_glow");
			HILT[stage] = Melrovex.id("item/prism_edge_hilt_" + stage);
			HILT_GLOW[stage] = Melrovex.id("item/prism_edge_hilt_" + stage + "_glow");
		}
	}

	static final class_2960 SUPER = Melrovex.id("item/prism_edge_super");
	static final class_2960 SUPER_GLOW = Melrovex.id("item/prism_edge_super_glow");

	/** The dormant forms: icon, held model and its glow. */
	static final class_2960 DORMANT = Melrovex.id("item/prism_edge_icon_dormant");
	static final class_2960 DORMANT_HELD = Melrovex.id("item/prism_edge_held_dormant");
	static final class_2960 DORMANT_GLOW = Melrovex.id("item/prism_edge_held_dormant_glow");

	/**
	 * The grip curve: {age, X-rotation in degrees, easing into this entry (0 cosine, 1 quadratic
	 * out, 2 exponential out)}.
	 */
	static final float[][] GRIP = {
			{20, 0, 0}, {28, -255, 0}, {31, -255, 2}, {36, -147, 0}, {44, -147, 0},
			{50, -197, 1}, {56, -102, 0}, {66, -102, 0}, {70, -240, 2},
			{96, -240, 0}, {97, -240, 0}, {98, -90, 0}, {100, -90, 0}, {101, -95, 1},
			{105, -130, 1}, {107, -490, 1}, {111, -500, 0}, {112, -500, 0},
			{113, -450, 0}, {115, -450, 0}, {116, -455, 1}, {119, -450, 1},
			{121, -810, 1}, {124, -720, 0}, {125, -710, 0}, {126, -810, 0},
			{127, -860, 1}, {129, -860, 0}, {131, -860, 0}, {133, -850, 1},
			{135, -1210, 1}, {138, -1220, 0}, {139, -1220, 0}, {140, -1170, 0},
			{142, -1170, 0}, {143, -1175, 1}, {146, -1210, 1},
			{149, -1680, 1}, {150, -1680, 0}, {151, -1530, 0}, {153, -1530, 0},
			{154, -1535, 1}, {157, -1570, 1},
			{160, -1940, 1}, {161, -1940, 0}, {162, -1890, 0}, {164, -1890, 0},
			{165, -1895, 1}, {167, -1890, 1},
			{170, -2160, 1}, {171, -2150, 0}, {172, -2250, 0}, {174, -2250, 0},
			{175, -2300, 1}, {177, -2250, 1}, {179, -2300, 0}, {180, -2300, 0},
			{181, -2250, 0}, {183, -2250, 0}, {185, -2255, 1}, {186, -2290, 1},
			{187, -2400, 0}, {188, -2400, 0}, {189, -2250, 0}, {191, -2250, 0},
			{192, -2255, 1}, {194, -2290, 1},
			{197, -2270, 1}, {202, -2270, 0}, {208, -2400, 0}, {210, -2400, 0},
			{229, -2520, 0}};

	/** The fist's pivot, as an offset from the model's centre. */
	static final float FIST_Y = -0.068f;
	static final float FIST_Z = 0.068f;

	/** The grip angle at an age: piecewise, eased per entry, 0 outside the curve. */
	static float grip(float age) {
		// Both end ages also return 0. The last entry, -2520, is seven whole turns, so the drop to
		// 0 at age 229 does not show; the first entry is 0, so age 20 joins smoothly too.
		if (age <= GRIP[0][0] || age >= GRIP[GRIP.length - 1][0]) return 0f;
		for (int i = 1; i < GRIP.length; i++) if (age <= GRIP[i][0]) {
			// Ages must rise through the table for this search to hold. Age lies above the
			// previous entry and at or below this one, so t is in (0, 1] and never divides by
			// zero.
			float t = (age - GRIP[i - 1][0]) / (GRIP[i][0] - GRIP[i - 1][0]);
			// The easing is read from entry i, the one being eased into. Exponential out only
			// reaches 1 - 1/1024 at t = 1, so t >= 1 is pinned to 1 to land exactly on the entry's
			// angle.
			float e = GRIP[i][2] == 1 ? 1 - (1 - t) * (1 - t)
					: GRIP[i][2] == 2 ? t >= 1 ? 1 : 1 - (float) Math.pow(2, -10 * t)
					: (float) (0.5 - 0.5 * Math.cos(Math.PI * t));
			return GRIP[i - 1][1] + (GRIP[i][1] - GRIP[i - 1][1]) * e;
		}
		return 0;
	}

	/** The growth scalar: 1, eased up to 1.6 from age 47 to 51, and back to 1 from 202 to 208. */
	static float grown(float age) {
		// For example, age 49 gives out 0.5, so k = 0.5 and the scale is 1.3. Age 205 gives home
		// 0.5, again 1.3. The smoothstep on the next lines keeps both ends flat.
		float out = Math.max(0, Math.min(1, (age - 47) / 4));
		float home = Math.max(0, Math.min(1, (age - 202) / 6));
		float k = out * (1 - home);
		k = k * k * (3 - 2 * k);
		return 1 + 0.6f * k;
	}

	/**
	 * Forty staged ids plus five singles, 45 in all. This covers every id render can ask for.
	 */
	public static List<class_2960> models() {
		List<class_2960> all = new ArrayList<>(List.of(ICON));
		all.addAll(List.of(HELD));
		all.addAll(List.of(GLOW));
		all.addAll(List.of(HILT));
		all.addAll(List.of(HILT_GLOW));
		all.add(SUPER);
		all.add(SUPER_GLOW);
		all.add(DORMANT);
		all.add(DORMANT_HELD);
		all.add(DORMANT_GLOW);
		return all;
	}

	@Override
	public void render(class_1799 stack, class_811 mode, class_4587 matrices,
			class_4597 consumers, int light, int overlay) {
		int stage = PrismEdgeItem.stage(stack);
		// Flat modes always take the icon models and skip the out and supercharged checks and the
		// glow pass.
		boolean flat = mode == class_811.field_4317
				|| mode == class_811.field_4318
				|| mode == class_811.field_4319
				|| mode == class_811.field_4315;
		boolean left = mode == class_811.field_4321
				|| mode == class_811.field_4323;
		FabricBakedModelManager models = class_310.method_1551().method_1554();

		// With no world loaded, the time is taken as 0.
		long now = class_310.method_1551().field_1687 == null ? 0
				: class_310.method_1551().field_1687.method_8510();
		boolean out = !flat && PrismSegments.out(stack, now);
		boolean supercharged = !flat && !out && PrismEdgeItem.supercharged(stack, now);
		boolean asleep = !PrismEdgeItem.awake(stack);
		// The order of precedence is flat, then out, then supercharged, then dormant, then the
		// staged held model.
		class_2960 which = flat ? (asleep ? DORMANT : ICON[stage])
				: out ? HILT[stage]
				: supercharged ? SUPER
				: asleep ? DORMANT_HELD : HELD[stage];
		class_1087 model = models.getModel(which);
		// This returns before the matrices are pushed, so the stack stays balanced.
		if (model == null) return;

		class_918 items = class_310.method_1551().method_1480();
		matrices.method_22903();
		matrices.method_46416(0.5f, 0.5f, 0.5f); // to the model's centre

		boolean thirdPerson = mode == class_811.field_4320
				|| mode == class_811.field_4323;
		// Only third-person modes read a cast. A negative value means there is no cast and no
		// transform.
		long cast = thirdPerson ? PrismEdgeItem.castFrom(stack) : -1;
		if (cast >= 0) {
			float age = now - PrismCrescendoClient.startFor(cast)
					+ class_310.method_1551().method_60646().method_60637(false);
			float turn = grip(age);
			float grow = grown(age);
			// turn and scale about the fist rather than the model's centre
			matrices.method_46416(0, FIST_Y, FIST_Z);
			if (turn != 0) matrices.method_22907(class_7833.field_40714.rotationDegrees(turn));
			if (grow != 1) matrices.method_22905(grow, grow, grow);
			// The move out, the turn and scale, and the move back must stay in this order, or the
			// pivot leaves the fist.
			matrices.method_46416(0, -FIST_Y, -FIST_Z);
		}
		items.method_23179(stack, mode, left, matrices, consumers, light, overlay, model);

		// the glow pass, full-bright over the model: held forms past stage zero, and the dormant
		// held form
		if (!flat && (stage > 0 || (asleep && !out))) {
			// This choice mirrors the base model's, so the glow matches the base. An awake stage-0
			// blade, supercharged or out, gets no glow, and neither does an out dormant stage-0
			// hilt.
			class_1087 glow = models.getModel(out ? HILT_GLOW[stage]
					: supercharged ? SUPER_GLOW
					: asleep ? DORMANT_GLOW : GLOW[stage]);
			// The glow reuses the same matrices, so it follows the fist transform; only the light
			// is replaced.
			if (glow != null) items.method_23179(stack, mode, left, matrices, consumers,
					15728880, overlay, glow);
		}
		matrices.method_22909();
	}
}
