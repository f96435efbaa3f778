/*
 * A block whose state holds a hint number of 0 or 1; when a player uses it, the server-side branch
 * plays a sound at the block and sends that player three styled, translated lines whose keys are
 * built from the hint number.
 */
package com.melrovex.foundry;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

/**
 * A plinth that shows the player the lines of one lore hint when used.
 */
public class HintPlinthBlock extends class_2248 {

	public static final MapCodec<HintPlinthBlock> CODEC = method_54094(HintPlinthBlock::new);
	/**
	 * Only values 0 and 1 are allowed, so exactly two hint sets can be addressed per plinth.
	 */
	public static final class_2758 HINT = class_2758.method_11867("hint", 0, 1);
	static final int LINES = 3;

	@Override
	protected MapCodec<HintPlinthBlock> method_53969() {
		return CODEC;
	}

	public HintPlinthBlock(class_4970.class_2251 properties) {
		super(properties);
		// New placements start with hint 0; another hint has to be set on the state afterwards.
		method_9590(field_10647.method_11664().method_11657(HINT, 0));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
		builder.method_11667(new class_2769[]{HINT});
	}

	@Override
	protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
		if (!level.field_9236) {
			level.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 0.8f, 0.8f);
			// With hint 1 the keys are lore.melrovex.foundry_plinth.1.0, .1.1 and .1.2, so each
			// hint needs LINES matching translation entries.
			for (int i = 0; i < LINES; i++)
				player.method_43496(class_2561.method_43471(
						"lore.melrovex.foundry_plinth." + state.method_11654(HINT) + "." + i)
						.method_27695(new class_124[]{class_124.field_1065, class_124.field_1056}));
		}
		// The result is built from the same field_9236 flag that gated the branch above, so both
		// sides return a result for the interaction.
		return class_1269.method_29236(level.field_9236);
	}
}
