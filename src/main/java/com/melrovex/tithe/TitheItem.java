package com.melrovex.tithe;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.light.LightMoteOptions;
import com.melrovex.registry.ModItems;

import java.util.List;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1834;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9300;
import net.minecraft.class_9334;
import net.minecraft.class_9424;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A netherite sword that also mines like a pickaxe. It stays dormant until enough strikes are
 * counted; once awake, charged hits fill the Spiral, which the suited dive spends.
 */
public class TitheItem extends class_1829 implements GeoItem {

	/** Stored Spiral charge. */
	static final String SPIRAL = "TitheSpiral";
	/** Set once the drill is permanently awake. */
	static final String AWAKE = "TitheAwake";
	/** Strikes counted toward awakening. */
	static final String STRIKES = "TitheStrikes";

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public TitheItem(class_1792.class_1793 properties) {
		super(class_1834.field_22033, properties
			.method_57349(class_9334.field_49630, new class_9300(false))
			.method_57348(attributes()));
	}

	/**
	 * Config is read once, when the item is built. The -1 and -4 offset the player's base attack
	 * damage and speed, so the configured values are the totals. For example, titheDamage 9 adds
	 * 8.
	 */
	static class_9285 attributes() {
		var c = MelrovexConfig.get();
		return class_9285.method_57480()
			.method_57487(class_5134.field_23721, new class_1322(field_8006, c.titheDamage - 1, class_1322.class_1323.field_6328), class_9274.field_49217)
			.method_57487(class_5134.field_23723, new class_1322(field_8001, c.titheAttackSpeed - 4, class_1322.class_1323.field_6328), class_9274.field_49217)
			.method_57487(class_5134.field_47759, new class_1322(Melrovex.id("tithe_reach"), c.titheReach, class_1322.class_1323.field_6328), class_9274.field_49217)
			.method_57486();
	}

	/**
	 * Netherite pickaxe mining rules, followed by the sword's own rules when it has any. Speed and
	 * damage per block come from the pickaxe.
	 */
	static class_9424 tool(class_9424 sword) {
		// Pickaxe rules go first in the list, so they are checked before any sword rule.
		var pick = class_1834.field_22033.method_58418(net.minecraft.class_3481.field_33715);
		var rules = new java.util.ArrayList<>(pick.comp_2498());
		// A null sword component leaves only the pickaxe rules.
		if (sword != null) rules.addAll(sword.comp_2498());
		return new class_9424(rules, pick.comp_2499(), pick.comp_2500());
	}

	@Override
	public boolean method_7885(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) { return true; }

	// ---- Init: bark, strikes, spiral ------------------------------------------------------------------------------

	public static void init() {
		// Merge the pickaxe rules into the item's default tool component.
		DefaultItemComponentEvents.MODIFY.register(context -> context.modify(ModItems.TITHE,
			b -> b.method_57840(class_9334.field_50077,
				tool(ModItems.TITHE.method_57347().method_57829(class_9334.field_50077)))));
		// Both blocks below run for the same attack. One hit can show the bark and also feed the
		// Spiral or burst.
		AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
			// Suited hits show a bark effect on the target.
			if (!level.field_9236 && entity instanceof net.minecraft.class_1309 target
					&& player.method_6047().method_31574(ModItems.TITHE) && player instanceof class_3222 sp
					&& TitheSuit.worn(sp)) {
				// Placed on the attacker's side of the target, half its width in from the centre.
				var look = sp.method_5720();
				// The centre moves half the target's width back toward the attacker. Width 0.6
				// with look (1, 0, 0) shifts it 0.3 toward -x.
				var at = target.method_5829().method_1005()
					.method_1023(look.field_1352 * target.method_17681() * 0.5, 0,
						look.field_1350 * target.method_17681() * 0.5);
				Fx.send(sp.method_51469(), at, 106, sp.method_5628(),
					at.field_1352, at.field_1351, at.field_1350, look.field_1352, look.field_1350);
				Fx.send(sp.method_51469(), at, 13, at.field_1352, at.field_1351, at.field_1350, 0.35, sp.method_5628());
			}
			// Charged hits only.
			if (!level.field_9236 && entity instanceof net.minecraft.class_1309 target
					&& player.method_6047().method_31574(ModItems.TITHE) && player.method_7261(0.5f) >= 0.9f) {
				// Only server players act. A charged hit of 0.9 or more outside any suit phase
				// feeds the Spiral without checking the suit.
				if (player instanceof class_3222 sp) {
					if (TitheSuit.phase(sp) < 0) {
						// Outside a suit phase the hit feeds the Spiral.
						spin(player.method_6047(), MelrovexConfig.get().titheSpiralHit);
					} else if (TitheSuit.worn(sp)) {
						// A charged, suited hit bursts on the target instead.
						TitheSuit.burst(sp, target);
					}
				}
			}
			// Every path returns this same result, whatever happened above.
			return class_1269.field_5811;
		});
	}

	// ---- Spiral and strikes ---------------------------------------------------------------------------------------

	/** The stack's custom data compound, or an empty one. */
	static class_2487 data(class_1799 stack) {
		var d = stack.method_57824(class_9334.field_49628);
		// A stack with no custom data reads as an empty compound, so every key reads as 0 or
		// false.
		return d == null ? new class_2487() : d.method_57461();
	}

	/** Awake when flagged so, or once the strike count reaches the threshold. */
	public static boolean awake(class_1799 stack) {
		var tag = data(stack);
		// Strikes never set AWAKE. A stack awakened by strikes goes dormant again if
		// titheAwakenStrikes is raised above its count.
		return tag.method_10577(AWAKE) || tag.method_10550(STRIKES) >= MelrovexConfig.get().titheAwakenStrikes;
	}

	/** Strikes counted so far. */
	public static int strikes(class_1799 stack) {
		return data(stack).method_10550(STRIKES);
	}

	/**
	 * Counts one strike on a dormant Tithe. When the count reaches the threshold the player is told
	 * and the awakening plays its sounds and particles.
	 */
	public static void countStrike(class_3222 p, class_1799 stack) {
		// Counting stops once awake, so STRIKES stays at the threshold reached.
		if (!stack.method_31574(ModItems.TITHE) || awake(stack)) return;
		class_9279.method_57452(class_9334.field_49628, stack,
			t -> t.method_10569(STRIKES, t.method_10550(STRIKES) + 1));
		// The check is repeated after the increment, so only the strike that crosses the threshold
		// plays the awakening.
		if (!awake(stack)) return;
		p.method_7353(class_2561.method_43471("item.melrovex.tithe.awakens").method_27692(class_124.field_1075), true);
		var level = p.method_51469();
		level.method_43128(null, p.method_23317(), p.method_23318() + 1, p.method_23321(),
			net.minecraft.class_3417.field_14709, class_3419.field_15248, 1.0f, 0.6f);
		level.method_43128(null, p.method_23317(), p.method_23318() + 1, p.method_23321(),
			net.minecraft.class_3417.field_14703, class_3419.field_15248, 1.2f, 1.3f);
		level.method_14199(new LightMoteOptions(0xC8D8F4), p.method_23317(), p.method_23318() + 1.2,
			p.method_23321(), 30, 0.5, 0.7, 0.5, 0.08);
	}

	/** Marks the stack permanently awake. */
	public static class_1799 awakened(class_1799 stack) {
		class_9279.method_57452(class_9334.field_49628, stack, t -> t.method_10556(AWAKE, true));
		return stack;
	}

	public static int spiral(class_1799 stack) {
		var d = stack.method_57824(class_9334.field_49628);
		// A missing compound or key reads as 0.
		return d == null ? 0 : d.method_57461().method_10550(SPIRAL);
	}

	public static boolean full(class_1799 stack) {
		return spiral(stack) >= MelrovexConfig.get().titheSpiralMax;
	}

	/** Feed the Spiral, up to the cap. Gated on awake(). A non-positive amount never touches it. */
	public static void spin(class_1799 stack, int amount) {
		// Dormant stacks gain nothing. The cap clamps the total: at 95 of 100, adding 10 gives
		// 100.
		if (amount <= 0 || !awake(stack)) return;
		int max = MelrovexConfig.get().titheSpiralMax;
		class_9279.method_57452(class_9334.field_49628, stack,
			t -> t.method_10569(SPIRAL, Math.min(max, t.method_10550(SPIRAL) + amount)));
	}

	// ---- Item bar shows the Spiral once awake; its colour changes when full ---------------------------------------

	@Override public boolean method_31567(class_1799 stack) { return awake(stack); }
	@Override public int method_31569(class_1799 stack) {
		// The width runs from 0 to 13, and Math.max keeps a titheSpiralMax of 0 from dividing by
		// zero. For example, 50 of 100 gives 6.5, which rounds to 7.
		return Math.round(13f * spiral(stack) / Math.max(1, MelrovexConfig.get().titheSpiralMax));
	}
	@Override public int method_31571(class_1799 stack) { return full(stack) ? 0xC8FFF6 : 0x3FD8C4; }
	/**
	 * Keeps Spiral and strike updates from replaying the held-item update animation.
	 */
	@Override public boolean allowComponentsUpdateAnimation(net.minecraft.class_1657 p, class_1268 h, class_1799 o, class_1799 n) { return false; }

	@Override
	public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
		tooltip.add(class_2561.method_43471("item.melrovex.tithe.desc").method_27692(class_124.field_1080));
		tooltip.add(class_2561.method_43471("item.melrovex.tithe.use").method_27692(class_124.field_1063));
		tooltip.add(class_2561.method_43471("item.melrovex.tithe.mines").method_27692(class_124.field_1063));
		if (awake(stack)) {
			tooltip.add(class_2561.method_43471("item.melrovex.tithe.awake").method_27692(class_124.field_1075));
			tooltip.add(class_2561.method_43471("item.melrovex.tithe.crescendo").method_27692(class_124.field_1063));
			tooltip.add(class_2561.method_43469("item.melrovex.tithe.spiral", spiral(stack), MelrovexConfig.get().titheSpiralMax)
				.method_27692(class_124.field_1062));
		} else {
			tooltip.add(class_2561.method_43471("item.melrovex.tithe.dormant").method_27695(class_124.field_1064, class_124.field_1056));
			tooltip.add(class_2561.method_43469("item.melrovex.tithe.trial", strikes(stack), MelrovexConfig.get().titheAwakenStrikes)
				.method_27692(class_124.field_1063));
		}
	}

	// ---- Animation ------------------------------------------------------------------------------------------------

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "drill", 0,
			state -> state.setAndContinue(IDLE)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	/**
	 * Main hand only. While a suit phase is active, use drives the dive; otherwise it performs the
	 * slam.
	 */
	@Override
	public net.minecraft.class_1271<class_1799> method_7836(class_1937 level, net.minecraft.class_1657 player, class_1268 hand) {
		class_1799 stack = player.method_5998(hand);
		// Off-hand use returns at once without acting.
		if (hand != class_1268.field_5808) return net.minecraft.class_1271.method_22430(stack);

		// On the client nothing is run, but the same result is returned.
		if (player instanceof class_3222 sp) {
			if (TitheSuit.phase(sp) >= 0) TitheDive.use(sp);
			else TitheSlam.use(sp, stack);
		}
		return net.minecraft.class_1271.method_22427(stack);
	}
}
