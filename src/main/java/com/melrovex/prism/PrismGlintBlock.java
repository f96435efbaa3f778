package com.melrovex.prism;

import com.mojang.serialization.MapCodec;
import com.melrovex.light.BeamLight;
import com.melrovex.light.LightOptic;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * A Glint: an optic that splits a passing ray in two. It stays only while
 * {@code PrismLight} still holds its position and removes itself otherwise.
 */
public class PrismGlintBlock extends class_2248 implements LightOptic {

	public static final MapCodec<PrismGlintBlock> CODEC = method_54094(PrismGlintBlock::new);
	public static final class_2753 FACING = class_2741.field_12481;
	/** Ticks between checks that the light still holds it. */
	static final int CHECK = 10;

	public PrismGlintBlock(class_4970.class_2251 properties) {
		super(properties);
		// The default facing matters only for vertical rays, which split along its axis.
		method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11043));
	}

	@Override
	protected MapCodec<? extends class_2248> method_53969() {
		return CODEC;
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(FACING);
	}

	@Override
	public LightOptic.Outcome interact(class_1937 level, class_2338 pos,
			class_2680 state, class_2350 travel, BeamLight light) {
		if (travel.method_10166().method_10179()) {
			/* A horizontal ray splits to both sides of its travel. */
			return LightOptic.Outcome.to(travel, travel.method_10170(), travel.method_10160());
		}
		// For a vertical ray the split follows the axis of FACING. Horizontal rays ignore the
		// facing.
		class_2350 f = state.method_11654(FACING);
		/* A vertical ray splits along the facing axis. */
		return LightOptic.Outcome.to(travel, f, f.method_10153());
	}

	@Override
	protected class_2464 method_9604(class_2680 state) {
		return class_2464.field_11455;
	}

	@Override
	protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos,
			class_3726 context) {
		return class_259.method_1073();
	}

	@Override
	protected void method_9615(class_2680 state, class_1937 level, class_2338 pos,
			class_2680 old, boolean moving) {
		// Placing over another Glint state starts no second check loop. The client never
		// schedules.
		if (level.field_9236 || old.method_27852(this)) {
			return;
		}
		level.method_39279(pos, this, CHECK);
	}

	@Override
	protected void method_9588(class_2680 state, class_3218 level, class_2338 pos,
			class_5819 random) {
		/* Keep checking while the prism light holds this spot; otherwise
		 * remove the block. */
		if (com.melrovex.prism.PrismLight.holds(level, pos)) {
			// The block is removed at most CHECK ticks after the light stops holding this
			// position.
			level.method_39279(pos, this, CHECK);
		} else {
			level.method_8650(pos, false);
		}
	}
}
