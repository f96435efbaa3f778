package com.melrovex.prism;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

/**
 * The Prism Edge sword. Colour, resonance, strike count and the awakened
 * flag are kept in the stack's custom data component.
 */
public class PrismEdgeItem extends class_1829 {

	/**
	 * These keys are stored on existing stacks. Renaming one makes old stacks read it as 0 or
	 * absent.
	 */
	static final String COLOUR = "PrismColour";
	static final String RESONANCE = "PrismResonance";
	static final String SUPER_FROM = "PrismSuperFrom";
	static final String SUPER_TO = "PrismSuperTo";
	static final String CAST_FROM = "PrismCastFrom";
	/** Set once the Edge has awakened. */
	static final String AWAKE = "PrismAwake";
	/** Strikes counted toward awakening. */
	static final String STRIKES = "PrismStrikes";

	public PrismEdgeItem(class_1792.class_1793 properties) {
		// The attributes are built from config once, when the item is constructed.
		super(class_1834.field_22033,
				properties.method_57349(class_9334.field_49630, new class_9300(false))
						.method_57348(attributes()));
	}

	static class_9285 attributes() {
		MelrovexConfig config = MelrovexConfig.get();
		return class_9285.method_57480()
				.method_57487(class_5134.field_23721, new class_1322(
						field_8006, config.prismEdgeDamage - 1.0,
						class_1322.class_1323.field_6328), class_9274.field_49217)
				.method_57487(class_5134.field_23723, new class_1322(
						field_8001, config.prismEdgeAttackSpeed - 4.0,
						class_1322.class_1323.field_6328), class_9274.field_49217)
				.method_57487(class_5134.field_47759, new class_1322(
						Melrovex.id("prism_edge_reach"), config.prismEdgeReach,
						class_1322.class_1323.field_6328), class_9274.field_49217)
				.method_57486();
	}

	/** The colour banked, 0 - prismColourMax. */
	public static int colour(class_1799 stack) {
		class_9279 d = stack.method_57824(class_9334.field_49628);
		// Both missing custom data and a missing key read as 0.
		return d == null ? 0 : d.method_57461().method_10550(COLOUR);
	}

	/** {@code true} once the colour has reached its maximum. */
	public static boolean full(class_1799 stack) {
		return colour(stack) >= MelrovexConfig.get().prismColourMax;
	}

	/** Banks colour, capped at the configured maximum. */
	public static void addColour(class_1799 stack, int amount) {
		// Non-positive amounts are ignored, so a blow with nothing banked leaves the data
		// untouched.
		if (amount <= 0) {
			return;
		}
		int max = MelrovexConfig.get().prismColourMax;
		class_9279.method_57452(class_9334.field_49628, stack,
				t -> t.method_10569(COLOUR, Math.min(max, t.method_10550(COLOUR) + amount)));
	}

	/**
	 * Spends {@code amount} colour, returning whether there was that much to
	 * spend.
	 */
	public static boolean spend(class_1799 stack, int amount) {
		// When there is too little colour, nothing is changed.
		if (colour(stack) < amount) {
			return false;
		}
		class_9279.method_57452(class_9334.field_49628, stack,
				t -> t.method_10569(COLOUR, t.method_10550(COLOUR) - amount));
		return true;
	}

	/**
	 * The visible stage: 0 when empty, 1-6 by how full the colour is, and 7
	 * when full.
	 */
	public static int stage(class_1799 stack) {
		int value = colour(stack);
		// The maximum is clamped to 1 so the division below cannot be by zero.
		int max = Math.max(1, MelrovexConfig.get().prismColourMax);
		if (value <= 0) {
			return 0;
		}
		if (value >= max) {
			return 7;
		}
		// With a max of 100, value 1 gives stage 1, 50 gives 3, and 99 gives 6. Only value 100 or
		// more reaches 7.
		return Math.max(1, Math.min(6, (int) Math.ceil(value * 6.0 / max)));
	}

	/** {@code true} once the Edge has awakened. */
	public static boolean awake(class_1799 stack) {
		class_9279 data = stack.method_57824(class_9334.field_49628);
		if (data == null) {
			return false;
		}
		/* Awake when latched, or when the strike count already meets the
		 * configured threshold. */
		class_2487 t = data.method_57461();
		// The count check means lowering prismAwakenStrikes can awaken a stack without the latch.
		// A threshold of 0 or less makes every stack with data awake.
		return t.method_10577(AWAKE)
				|| t.method_10550(STRIKES) >= MelrovexConfig.get().prismAwakenStrikes;
	}

	/** Strikes banked toward awakening. */
	public static int strikes(class_1799 stack) {
		class_9279 data = stack.method_57824(class_9334.field_49628);
		return data == null ? 0 : data.method_57461().method_10550(STRIKES);
	}

	/**
	 * Adds {@code n} strikes and latches the Edge awake once the count reaches
	 * the threshold. Returns whether the Edge is now awake; always
	 * {@code false} if it was already awake or {@code n} is not positive.
	 */
	public static boolean countStrikes(class_1799 stack, int n) {
		// An already-awake stack returns false here, so awakening is reported only on the call
		// that crosses the threshold.
		if (n <= 0 || awake(stack)) {
			return false;
		}
		int need = MelrovexConfig.get().prismAwakenStrikes;
		class_9279.method_57452(class_9334.field_49628, stack, t -> {
			t.method_10569(STRIKES, t.method_10550(STRIKES) + n);
			if (t.method_10550(STRIKES) >= need) {
				t.method_10556(AWAKE, true);
			}
		});
		return awake(stack);
	}

	/** Resonance, 0-max (shown on the durability bar). */
	public static int resonance(class_1799 stack) {
		class_9279 d = stack.method_57824(class_9334.field_49628);
		return d == null ? 0 : d.method_57461().method_10550(RESONANCE);
	}

	/** {@code true} once resonance is full. */
	public static boolean ready(class_1799 stack) {
		return resonance(stack) >= MelrovexConfig.get().prismResonanceMax;
	}

	/** Charges resonance by {@code amount}, capped, only once the Edge is awake. */
	public static void resonate(class_1799 stack, int amount) {
		if (amount <= 0 || !awake(stack)) {
			return;
		}
		int max = MelrovexConfig.get().prismResonanceMax;
		class_9279.method_57452(class_9334.field_49628, stack,
				t -> t.method_10569(RESONANCE, Math.min(max, t.method_10550(RESONANCE) + amount)));
	}

	/** Empties the resonance bar. */
	public static void spendResonance(class_1799 stack) {
		class_9279.method_57452(class_9334.field_49628, stack,
				t -> t.method_10569(RESONANCE, 0));
	}

	/** Whether {@code gameTime} falls inside the stored supercharge window. */
	public static boolean supercharged(class_1799 stack, long gameTime) {
		class_9279 d = stack.method_57824(class_9334.field_49628);
		if (d == null) {
			return false;
		}
		class_2487 t = d.method_57461();
		// With no SUPER_TO there is no window. The window includes SUPER_FROM and excludes
		// SUPER_TO.
		return t.method_10545(SUPER_TO)
				&& gameTime >= t.method_10537(SUPER_FROM)
				&& gameTime < t.method_10537(SUPER_TO);
	}

	/** The stored cast start tick, or -1. */
	public static long castFrom(class_1799 stack) {
		class_9279 d = stack.method_57824(class_9334.field_49628);
		if (d == null) {
			return -1;
		}
		class_2487 t = d.method_57461();
		return t.method_10545(CAST_FROM) ? t.method_10537(CAST_FROM) : -1;
	}

	@Override
	public boolean method_31567(class_1799 stack) {
		// The bar is shown only while some resonance is held.
		return resonance(stack) > 0;
	}

	@Override
	public int method_31569(class_1799 stack) {
		// The bar width runs from 0 to 13. With a max of 100, a resonance of 50 gives round(6.5),
		// which is 7.
		return Math.round(13f * resonance(stack) / Math.max(1, MelrovexConfig.get().prismResonanceMax));
	}

	@Override
	public int method_31571(class_1799 stack) {
		// The bar turns the lighter colour once resonance is full.
		return ready(stack) ? 0xFFF4FF : 0xB58AF0;
	}

	/** Awakens the Edge and fills its colour and resonance. */
	public static class_1799 filled(class_1799 stack) {
		int max = MelrovexConfig.get().prismColourMax;
		class_9279.method_57452(class_9334.field_49628, stack, t -> {
			// This sets the awake latch directly, leaving the strike count as it was.
			t.method_10556(AWAKE, true);
			t.method_10569(COLOUR, max);
			t.method_10569(RESONANCE, MelrovexConfig.get().prismResonanceMax);
		});
		return stack;
	}

	/** Use casts the segments when enough colour is banked. */
	@Override
	public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		/* Main hand only. */
		if (hand != class_1268.field_5808) {
			// Off-hand use passes without casting.
			return class_1271.method_22430(stack);
		}
		/* Creative players skip the colour cost check. */
		if (!player.method_31549().field_7477 && colour(stack)
				< MelrovexConfig.get().prismSegmentsCost) {
			if (player instanceof class_3222 warn) {
				warn.method_7353(class_2561.method_43471(
						"item.melrovex.prism_edge.no_colour")
						.method_27692(class_124.field_1080), true);
			}
			return class_1271.method_22431(stack);
		}
		if (player instanceof class_3222 sp) {
			com.melrovex.prism.PrismSegments.use(sp, stack, sp.method_5715());
		}
		// The client also returns success, though only the server player casts.
		return class_1271.method_22428(stack);
	}

	/**
	 * Colour, resonance and strikes rewrite custom data on hits, so returning true would replay
	 * the animation on every change.
	 */
	@Override
	public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand,
			class_1799 oldStack, class_1799 newStack) {
		/* Component changes never replay the equip animation. */
		return false;
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context,
			List<class_2561> tooltip, class_1836 flag) {
		tooltip.add(class_2561.method_43471("item.melrovex.prism_edge.desc")
				.method_27692(class_124.field_1080));
		tooltip.add(class_2561.method_43471("item.melrovex.prism_edge.use")
				.method_27692(class_124.field_1063));
		if (awake(stack)) {
			tooltip.add(class_2561.method_43471("item.melrovex.prism_edge.crescendo")
					.method_27692(class_124.field_1063));
		} else {
			tooltip.add(class_2561.method_43471("item.melrovex.prism_edge.dormant")
					.method_27695(class_124.field_1064, class_124.field_1056));
			// A dormant Edge shows its strike progress against the threshold.
			tooltip.add(class_2561.method_43469("item.melrovex.prism_edge.trial",
					strikes(stack), MelrovexConfig.get().prismAwakenStrikes)
					.method_27692(class_124.field_1063));
		}
		int value = colour(stack);
		if (value <= 0) {
			tooltip.add(class_2561.method_43471("item.melrovex.prism_edge.grey")
					.method_27692(class_124.field_1080));
		} else {
			tooltip.add(class_2561.method_43469("item.melrovex.prism_edge.colour",
					value, MelrovexConfig.get().prismColourMax)
					.method_27692(class_124.field_1076));
		}
	}
}
