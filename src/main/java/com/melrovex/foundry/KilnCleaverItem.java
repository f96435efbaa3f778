/*
 * A heavy melee item whose heat value lives in the stack's custom data next to a "hot" timestamp,
 * and which shows that heat as a bar. Heat is written through setHeat; the per-tick hook lowers it
 * by 2 every 10 ticks once the configured delay since the last setHeat has passed. Holding use on
 * the main hand drives KilnCleaverMoves: releasing before the configured tap length counts as a
 * tap, reaching it starts a hold, and each later tick and the final release report how far past
 * the tap length the hold went.
 */
package com.melrovex.foundry;

import com.melrovex.MelrovexConfig;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1839;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class KilnCleaverItem extends class_1829 {

	/**
	 * Upper bound for the stored heat; setHeat clamps to 0..MAX_HEAT and the bar values are scaled
	 * by it.
	 */
	public static final int MAX_HEAT = 100;

	public KilnCleaverItem(class_1792.class_1793 properties) {
		super(class_1834.field_22033, properties
				.method_57348(class_1829.method_57394(class_1834.field_22033, 5, -3.1f)));
	}

	/* --- heat, kept in the stack's custom data ----------------------------- */

	public static int heat(class_1799 stack) {
		return stack.method_57825(class_9334.field_49628, class_9279.field_49302)
				.method_57461().method_10550("heat");
	}

	/**
	 * Writes both the clamped heat and the tick it was set, so later cooling waits
	 * cleaverCoolDelay ticks counted from now.
	 */
	public static void setHeat(class_1799 stack, int heat, long now) {
		class_2487 t = stack.method_57825(class_9334.field_49628, class_9279.field_49302)
				.method_57461();
		t.method_10569("heat", class_3532.method_15340(heat, 0, MAX_HEAT));
		t.method_10544("hot", now);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(t));
	}

	static long lastHeated(class_1799 stack) {
		return stack.method_57825(class_9334.field_49628, class_9279.field_49302)
				.method_57461().method_10537("hot");
	}

	@Override
	public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
		// Only the branch with field_9236 false does anything, and only on ticks divisible by 10,
		// so cooling runs at most once per 10 ticks.
		if (level.field_9236 || level.method_8510() % 10 != 0)
			return;
		int h = heat(stack);
		// Cooling does not refresh "hot", so once the delay has passed it keeps going: heat 40
		// reaches 0 after 20 checks, about 200 ticks.
		if (h > 0 && level.method_8510() - lastHeated(stack) > MelrovexConfig.get().cleaverCoolDelay) {
			class_2487 t = stack.method_57825(class_9334.field_49628, class_9279.field_49302)
					.method_57461();
			// The floor at 0 turns heat 1 into 0 instead of -1.
			t.method_10569("heat", Math.max(0, h - 2));
			stack.method_57379(class_9334.field_49628, class_9279.method_57456(t));
		}
	}

	@Override
	public boolean method_31567(class_1799 stack) {
		return heat(stack) > 0;
	}

	@Override
	public int method_31569(class_1799 stack) {
		// Maps heat onto 0..13 steps, e.g. heat 50 gives round(6.5) = 7.
		return Math.round(13f * heat(stack) / (float) MAX_HEAT);
	}

	@Override
	public int method_31571(class_1799 stack) {
		float h = heat(stack) / (float) MAX_HEAT;
		int g = (int) class_3532.method_16439(h, 136f, 244f);
		// Blue follows the square of the heat fraction, so it rises slowly at first: at heat 50
		// green is 190 but blue only 82, while red stays at its maximum.
		int b = (int) class_3532.method_16439(h * h, 32f, 232f);
		return 0xFF0000 | g << 8 | b;
	}

	@Override
	public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand,
			class_1799 oldStack, class_1799 newStack) {
		// heat changes in the custom data must not replay the equip animation
		return false;
	}

	/* --- use -------------------------------------------------------------- */

	@Override
	public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		// Use only starts from the main hand and while KilnCleaverMoves reports the player is not
		// busy; any other case returns the other result without starting use.
		if (hand == class_1268.field_5808 && !KilnCleaverMoves.busy(player)) {
			player.method_6019(hand);
			return class_1271.method_22428(stack);
		}
		return class_1271.method_22431(stack);
	}

	@Override
	public void method_7852(class_1937 level, class_1309 entity, class_1799 stack, int remaining) {
		if (level.field_9236 || !(entity instanceof class_3222 player))
			return;
		// Ticks held so far, since the remaining count starts at the 72000 returned by
		// method_7881.
		int held = method_7881(stack, entity) - remaining;
		int tap = MelrovexConfig.get().foldTapTicks;
		// With a tap length of 6, beginHold fires once at tick 6 and tick 9 calls holdTick with 3;
		// method_5715 is passed on each call.
		if (held == tap)
			KilnCleaverMoves.beginHold(player, player.method_5715());
		else if (held > tap)
			KilnCleaverMoves.holdTick(player, held - tap, player.method_5715());
	}

	@Override
	public void method_7840(class_1799 stack, class_1937 level, class_1309 entity, int remaining) {
		if (level.field_9236 || !(entity instanceof class_3222 player))
			return;
		int held = method_7881(stack, entity) - remaining;
		int tap = MelrovexConfig.get().foldTapTicks;
		// A release before the tap length is a tap; a later one passes the extra ticks held,
		// matching what holdTick last received.
		if (held < tap)
			KilnCleaverMoves.tap(player, player.method_5715());
		else
			KilnCleaverMoves.release(player, held - tap, player.method_5715());
	}

	@Override
	public int method_7881(class_1799 stack, class_1309 entity) {
		return 72000;
	}

	@Override
	public class_1839 method_7853(class_1799 stack) {
		return class_1839.field_8952;
	}

	@Override
	public boolean method_7870(class_1799 stack) {
		return false;
	}

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
		tooltip.add(class_2561.method_43471("item.melrovex.kiln_cleaver.heat").method_27692(class_124.field_1080));
		// Four more translated lines follow the heat line, one per key cleave, spin, quench and
		// leap.
		for (String line : new String[]{"cleave", "spin", "quench", "leap"})
			tooltip.add(class_2561.method_43471("item.melrovex.kiln_cleaver." + line).method_27692(class_124.field_1080));
	}
}
