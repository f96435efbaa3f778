package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.mob.PatrolSpawner;
import com.melrovex.mob.VesperineScout;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.class_1259;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1361;
import net.minecraft.class_1376;
import net.minecraft.class_1399;
import net.minecraft.class_1400;
import net.minecraft.class_1588;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2388;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3213;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Bell Warden boss. It stands dormant until a player comes near or it is struck,
 * then works through a mace combo (chop, sweep, leap and crash), a bell toll that sends
 * out a ground ring and calls scouts, a bell drop that cages the target, and a brigade
 * in which scouts carry the bell cage over the target and drop it.
 */
public class BellWarden extends class_1588 implements GeoEntity {
	// abilities (server-owned move state)
	public static final int MOVE_NONE = 0, MOVE_AWAKEN = 1, MOVE_COMBO = 2,
			MOVE_TOLL = 3, MOVE_DROP = 4, MOVE_BRIGADE = 5;
	/** Toll timing: wind-up sparks from 16, strike at 24, ring ends at 40. */
	static final int TOLL_STRIKE = 24, TOLL_RING = 16, TOLL_END = 40;
	/** Brigade timing in ticks of the move. */
	static final int BRIG_RING = 24, BRIG_CALL = 26, BRIG_LIFT = 40, BRIG_CARRY = 60,
			BRIG_LOCK = 78, BRIG_DROP = 90, BRIG_DRAG = 40;
	/** Bell drop: leap at 12, apex at 16, let go at 18, land at 22. */
	static final int DROP_LEAP = 12, DROP_APEX = 16, DROP_LET_GO = 18, DROP_LAND = 22, DROP_FALL = 3;
	/** Pound rhythm on the downed cage: one cycle every 20 ticks, the hit at 12. */
	static final int POUND = 20, POUND_STRIKE = 12;
	/** Whether the bell is off the Warden's back (dropped or carried as a cage). */
	private static final class_2940<Boolean> BELL_OFF =
			class_2945.method_12791(BellWarden.class, class_2943.field_13323);
	/** The long awakening. */
	static final int AWAKEN_TICKS = 40, AWAKEN_TOLL = 30;
	/** Ticks of the death animation before the body is removed. */
	static final int DEATH_TICKS = 40;

	static final int COMBO_CHOP = 18, COMBO_SWEEP = 32, COMBO_LEAP = 48,
			COMBO_CRASH = 58, COMBO_END = 78;

	private static final class_2940<Boolean> DORMANT =
			class_2945.method_12791(BellWarden.class, class_2943.field_13323);
	private static final class_2940<Integer> MOVE =
			class_2945.method_12791(BellWarden.class, class_2943.field_13327);

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
	private static final RawAnimation DORMANT_LOOP = RawAnimation.begin().thenLoop("dormant");
	private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("death");
	private static final RawAnimation AWAKEN = RawAnimation.begin().thenPlay("awaken");
	private static final RawAnimation COMBO = RawAnimation.begin().thenPlay("combo");
	private static final RawAnimation TOLL = RawAnimation.begin().thenPlay("toll");
	private static final RawAnimation BELL_DROP = RawAnimation.begin().thenPlay("bell_drop");
	private static final RawAnimation POUND_ANIM = RawAnimation.begin().thenPlay("pound");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private final class_3213 bossBar = (class_3213) new class_3213(
			class_2561.method_43471("entity.melrovex.bell_warden"),
			class_1259.class_1260.field_5788, class_1259.class_1261.field_5791)
			.method_5406(false);

	private int moveTick;
	private long comboReady;
	private long tollReady = 60L;
	private long dropReady = 100L;

	/** The bell cage while it is off the Warden (dropped or carried). */
	private BellCage cage;

	private class_243 dropAt = class_243.field_1353;
	private class_243 dropFrom = class_243.field_1353;
	private class_243 dropLand = class_243.field_1353;

	/** The brigade: scouts carrying the cage (server-only). */
	private final List<VesperineScout> bearers = new ArrayList<>();
	private int bearersAtLift;
	/** -1 until the first check, which sets the opening delay. */
	private long brigadeReady = -1L;
	/** Current position of the carried cage. */
	private class_243 carryAt = class_243.field_1353;
	private class_243 carryFrom = class_243.field_1353;
	/** Entity ids the dragged cage already struck this move. */
	private final Set<Integer> dragStruck = new HashSet<>();

	/** Patrol id the summoned scouts join. */
	private UUID patrol = UUID.randomUUID();

	/** Entity ids struck by the current toll (once per move). */
	private final Set<Integer> tollHit = new HashSet<>();

	/** Start and end of the combo leap. */
	private class_243 leapFrom = class_243.field_1353;
	private class_243 leapTo = class_243.field_1353;
	private int poundFrom;

	public BellWarden(class_1299<? extends BellWarden> type, class_1937 level) {
		super(type, level);
		this.field_6194 = 60;
		method_5971();
	}

	/**
	 * Example: a health of 300 with a multiplier of 1.5 gives 450.
	 */
	public static class_5132.class_5133 createAttributes() {
		MelrovexConfig c = MelrovexConfig.get();
		return class_1588.method_26918()
				.method_26868(class_5134.field_23716, c.wardenHealth * c.melrovexMobHealthMultiplier)
				.method_26868(class_5134.field_23724, c.wardenArmor)
				.method_26868(class_5134.field_23725, 4.0)
				.method_26868(class_5134.field_23719, c.wardenSpeed)
				.method_26868(class_5134.field_23717, 32.0)
				.method_26868(class_5134.field_23718, 1.0)
				.method_26868(class_5134.field_23721, 8.0)
				.method_26868(class_5134.field_47761, 1.0);
	}

	public boolean dormant() {
		return this.field_6011.method_12789(DORMANT);
	}

	public int move() {
		return this.field_6011.method_12789(MOVE);
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		super.method_5693(builder);
		builder.method_56912(DORMANT, true);
		builder.method_56912(MOVE, MOVE_NONE);
		builder.method_56912(BELL_OFF, false);
	}

	/** Whether the bell is off its back. */
	public boolean bellOff() {
		return this.field_6011.method_12789(BELL_OFF);
	}

	/** Puts the bell back on and forgets the cage. */
	void bellBack() {
		this.field_6011.method_12778(BELL_OFF, false);
		this.cage = null;
		method_5783(ModSounds.WARDEN_TOLL, 1.4F, 1.3F);
	}

	// --- persistence / registration -----------------------------------------------

	@Override
	public void method_5652(class_2487 tag) {
		super.method_5652(tag);
		// Only the dormant flag is stored. A reloaded Warden starts with no move and the bell on
		// its back.
		tag.method_10556("Dormant", dormant());
	}

	@Override
	public void method_5749(class_2487 tag) {
		super.method_5749(tag);
		// Without the key the flag keeps its default, so it starts dormant.
		if (tag.method_10545("Dormant")) {
			this.field_6011.method_12778(DORMANT, tag.method_10577("Dormant"));
		}
	}

	@Override
	protected void method_5959() {
		this.field_6201.method_6277(1, new HoldGoal());
		this.field_6201.method_6277(2, new CloseInGoal());
		this.field_6201.method_6277(6, new class_1361(this, class_1657.class, 12.0F));
		this.field_6201.method_6277(7, new class_1376(this));
		// Retaliation ignores hits from these allied types.
		this.field_6185.method_6277(1, new class_1399(this, BellWarden.class, CenserPriest.class,
				HaloSentinel.class, VesperineScout.class));
		this.field_6185.method_6277(2, new class_1400<>(this, class_1657.class, true));
	}

	/** Never targets the Choir's allies. */
	@Override
	public boolean method_18395(class_1309 target) {
		return !CenserPriest.ally(target) && super.method_18395(target);
	}

	/**
	 * Each move starts counting from tick 0 and stops any walk in progress.
	 */
	private void startMove(int move) {
		this.field_6011.method_12778(MOVE, move);
		this.moveTick = 0;
		this.method_5942().method_6340();
	}

	private void endMove() {
		this.field_6011.method_12778(MOVE, MOVE_NONE);
		this.moveTick = 0;
	}

	/** Begin the long awakening (a player came near or it was struck). */
	public void awaken() {
		if (!dormant() || !(method_37908() instanceof class_3218)) {
			return;
		}
		this.field_6011.method_12778(DORMANT, false);
		startMove(MOVE_AWAKEN);
		triggerAnim("action", "awaken");
		method_5783(ModSounds.WARDEN_HURT, 1.0F, 0.6F);
	}

	// ---------------------------------------------------------------------------
	// ticking
	// ---------------------------------------------------------------------------

	@Override
	public void method_6007() {
		super.method_6007();
		if (!(method_37908() instanceof class_3218 level && method_5805())) {
			return;
		}
		if (dormant()) {
			// while dormant it holds still and drops any target.
			method_5980(null);
			method_5942().method_6340();
			class_1657 near = level.method_18460(this, MelrovexConfig.get().wardenWakeRange);
			if (near != null && !near.method_7337() && !near.method_7325()) {
				awaken();
			}
			// a slow choir mote marks the sleeping Warden.
			if (field_6012 % 20 == 0) {
				class_243 bell = method_19538().method_1031(0.0, 1.6, 0.0);
				level.method_14199(ModParticles.CHOIR_MOTE, bell.field_1352, bell.field_1351, bell.field_1350,
						1, 0.6, 0.4, 0.6, 0.01);
			}
		}
		// The mace drags along the ground while it walks.
		if (!dormant() && move() == MOVE_NONE && method_18798().method_37268() > 0.0015) {
			if (field_6012 % 3 == 0) {
				dragMace(level);
			}
		}
		// These are separate ifs, not else-ifs. awaken() above starts MOVE_AWAKEN, so its tick 0
		// runs in the same tick as waking. A move that ends here leaves MOVE_NONE, so no later
		// branch runs this tick.
		if (move() == MOVE_AWAKEN) {
			awakenTick(level);
		}
		if (move() == MOVE_COMBO) {
			comboTick(level);
		}
		if (move() == MOVE_TOLL) {
			tollTick(level);
		}
		if (move() == MOVE_DROP) {
			dropTick(level);
		}
		if (move() == MOVE_BRIGADE) {
			brigadeTick(level);
		}
		// Progress is set every tick, but the player list is checked only every 10 ticks.
		this.bossBar.method_5408(method_6032() / method_6063());
		if (field_6012 % 10 == 0) {
			updateBossBar(level);
		}
	}

	// --- awakening -----------------------------------------------------------------

	private void awakenTick(class_3218 level) {
		int t = moveTick++;
		method_5942().method_6340();
		if (t == AWAKEN_TOLL) {
			method_5783(ModSounds.WARDEN_TOLL, 3.0F, 1.0F);
			class_243 bell = bellPos();
			level.method_14199(ModParticles.CHOIR_SPARK, bell.field_1352, bell.field_1351, bell.field_1350,
					20, 0.6, 0.6, 0.6, 0.12);
			// ground wave and shock ring of the waking toll.
			Fx.send(level, method_19538(), 50, method_23317(), method_23318() + 0.05,
					method_23321(), 9.0, 16.0);
			Fx.send(level, method_19538(), 13, method_23317(), method_23318() + 1.5,
					method_23321(), 0.4);
			// moveTick was already advanced past AWAKEN_TOLL above, so this call already sees the
			// Warden as visible.
			updateBossBar(level); // the boss bar names it only now
		}
		if (t >= AWAKEN_TICKS) {
			endMove();
		}
	}

	// --- movement: the readable cycle ---------------------------------------------

	/** While walking, the mace head drags on the ground, kicking up block dust and sparks. */
	private void dragMace(class_3218 level) {
		class_243 forward = forward();
		class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352); // right
		class_243 tip = method_19538().method_1019(side.method_1021(0.72))
				.method_1020(forward.method_1021(1.5)).method_1031(0.0, 0.1, 0.0);
		class_2680 ground = level.method_8320(class_2338.method_49637(tip.field_1352, tip.field_1351 - 0.3,
				tip.field_1350));
		if (!ground.method_26215()) {
			level.method_14199(new class_2388(class_2398.field_11217, ground),
					tip.field_1352, tip.field_1351, tip.field_1350, 3, 0.12, 0.02, 0.12, 0.05);
		}
		if (this.field_5974.method_43048(3) == 0) {
			level.method_14199(ModParticles.CHOIR_SPARK, tip.field_1352, tip.field_1351 + 0.1,
					tip.field_1350, 1, 0.1, 0.05, 0.1, 0.02);
		}
		if (field_6012 % 12 == 0) {
			level.method_43128(null, tip.field_1352, tip.field_1351, tip.field_1350,
					ModSounds.WARDEN_DRAG, class_3419.field_15251, 0.5F, 0.8F + this.field_5974.method_43057() * 0.2F);
		}
	}

	class_243 forward() {
		return class_243.method_1030(0.0F, this.field_6283);
	}

	/**
	 * All three yaw values are set, so the turn happens at once. The yaw is 0 when the target is
	 * due +z and -90 when it is due +x.
	 */
	private void face(class_1309 target) {
		method_5988().method_6226(target, 30.0F, 30.0F);
		float yaw = (float) Math.toDegrees(Math.atan2(
				-(target.method_23317() - method_23317()), target.method_23321() - method_23321()));
		this.method_36456(yaw);
		this.field_6241 = yaw;
		this.field_6283 = yaw;
	}

	private void comboTick(class_3218 level) {
		MelrovexConfig c = MelrovexConfig.get();
		int t = moveTick++;
		class_1309 target = method_5968();
		method_5942().method_6340();
		if (t == 0) {
			triggerAnim("action", "combo");
			method_5783(ModSounds.WARDEN_HURT, 1.0F, 0.5F);
		}
		// it tracks the target only through the wind-ups.
		boolean tracking = t < 16 || (t >= 20 && t < 29) || (t >= 34 && t < COMBO_LEAP);
		if (tracking && target != null) {
			face(target);
		}
		// swing sound before the chop and the sweep.
		if (t == 15 || t == 29) {
			method_5783(ModSounds.WARDEN_SWING, 1.4F, 1.0F);
		}
		if (t == COMBO_CHOP) {
			chop(level, c);
		}
		if (t == COMBO_SWEEP) {
			sweep(level, c);
		}
		if (t == COMBO_LEAP) {
			this.leapFrom = method_19538();
			class_243 aim = target != null ? target.method_19538()
					: method_19538().method_1019(forward().method_1021(4.0));
			class_243 off = new class_243(aim.field_1352 - method_23317(), 0.0,
					aim.field_1350 - method_23321());
			// Example: a target 5 blocks away gives a landing 3.8 blocks out. A target 20 blocks
			// away is capped at 8, so the landing is 6.8 blocks out. Within 1.2 blocks it does not
			// move sideways.
			double dist = Math.min(off.method_1033(), 8.0);
			// it lands 1.2 blocks short of the aim point, at most 8 blocks away.
			this.leapTo = off.method_1027() < 0.01 ? method_19538()
					: method_19538().method_1019(off.method_1029().method_1021(Math.max(0.0, dist - 1.2)))
					.method_1031(0.0, aim.field_1351 - method_23318(), 0.0);
			this.field_5960 = true;
			method_5783(ModSounds.WARDEN_STEP, 2.0F, 0.6F);
		}
		if (t > COMBO_LEAP && t <= COMBO_CRASH) {
			// arc from the start to the landing spot, 3 blocks high at the middle
			double prog = (t - COMBO_LEAP) / (double) (COMBO_CRASH - COMBO_LEAP);
			class_243 pos = this.leapFrom.method_35590(this.leapTo, prog)
					.method_1031(0.0, Math.sin(prog * Math.PI) * 3.0, 0.0);
			method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
			method_18799(class_243.field_1353);
		}
		if (t == COMBO_CRASH) {
			this.field_5960 = false;
			crash(level, c);
		}
		if (t >= COMBO_END) {
			endMove();
			this.comboReady = level.method_8510() + c.wardenComboCooldown;
		}
	}

	private void strike(class_3218 level, class_238 box, double damage, Function<class_1309, class_243> knock) {
		for (class_1309 hit : level.method_8390(class_1309.class, box,
				e -> e != this && e.method_5805() && !CenserPriest.ally(e))) {
			if (hit instanceof class_1657 player && (player.method_7337() || player.method_7325())) {
				continue;
			}
			if (hit.method_5643(this.method_48923().method_48812(this), (float) (damage * MelrovexConfig.get().melrovexMobDamageMultiplier))) {
				class_243 push = knock.apply(hit);
				hit.method_18799(hit.method_18798().method_1019(push));
				hit.field_6037 = true;
			}
		}
	}

	/** Dust of the floor block plus a spray of stone rubble. */
	private void rubble(class_3218 level, class_243 at, int count, double spread) {
		class_2680 ground = level.method_8320(class_2338.method_49637(at.field_1352, at.field_1351 - 0.5, at.field_1350));
		if (!ground.method_26215()) {
			level.method_14199(new class_2388(class_2398.field_11217, ground),
					at.field_1352, at.field_1351 + 0.1, at.field_1350, count, spread, 0.1, spread, 0.15);
		}
		level.method_14199(new class_2388(class_2398.field_11217, class_2246.field_28892.method_9564()),
				at.field_1352, at.field_1351 + 0.3, at.field_1350, count / 2, spread, 0.3, spread, 0.12);
	}

	private void chop(class_3218 level, MelrovexConfig c) {
		class_243 forward = forward();
		class_243 hit = method_19538().method_1019(forward.method_1021(2.2));
		method_5783(ModSounds.WARDEN_SMASH, 1.6F, 1.0F);
		Fx.send(level, hit, 13, hit.field_1352, hit.field_1351 + 0.5, hit.field_1350, 0.5);
		// rubble runs along the line of the chop.
		for (int i = 0; i < 6; i++) {
			class_243 at = method_19538().method_1019(forward.method_1021(2.0 + i * 0.9));
			rubble(level, at, 6, 0.25);
			level.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351 + 0.2, at.field_1350,
					2, 0.2, 0.1, 0.2, 0.05);
		}
		for (int i = 0; i < 7; i++) {
			class_243 at = method_19538().method_1019(forward.method_1021(1.5 + i));
			// The seven boxes are 1.5 wide with centres 1 block apart, from 1.5 to 7.5 blocks
			// ahead, so neighbouring boxes overlap by 0.5.
			strike(level, new class_238(at.field_1352 - 0.75, at.field_1351 - 0.5, at.field_1350 - 0.75,
					at.field_1352 + 0.75, at.field_1351 + 2.5, at.field_1350 + 0.75),
					c.wardenChopDamage, hit2 -> new class_243(0.0, 0.35, 0.0));
		}
	}

	private void sweep(class_3218 level, MelrovexConfig c) {
		class_243 forward = forward();
		class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352);
		method_5783(ModSounds.WARDEN_SMASH, 1.2F, 1.4F);
		// sparks trace the arc of the sweep.
		for (int i = 0; i <= 10; i++) {
			double a = Math.toRadians(-100 + 20 * i);
			class_243 dir = forward.method_1021(Math.cos(a)).method_1019(side.method_1021(Math.sin(a)));
			class_243 at = method_19538().method_1019(dir.method_1021(2.6)).method_1031(0.0, 1.2, 0.0);
			level.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351, at.field_1350,
					2, 0.1, 0.1, 0.1, 0.02);
		}
		double range = 3.5;
		for (class_1309 hit : level.method_8390(class_1309.class,
				method_5829().method_1009(range, 0.5, range),
				e -> e != this && e.method_5805() && !CenserPriest.ally(e))) {
			class_243 off = new class_243(hit.method_23317() - method_23317(), 0.0,
					hit.method_23321() - method_23321());
			// Range is measured to the target's centre, plus half its width, so wide mobs are hit
			// a little further out.
			if (off.method_1033() > range + hit.method_17681() / 2.0F) {
				continue;
			}
			// Dot below cos(110°) means the target is more than 110° off facing, so the sweep
			// covers a 220° front. A target almost on the Warden's centre skips this test and is
			// always hit.
			if (off.method_1027() > 0.01 && off.method_1029().method_1026(forward) < Math.cos(Math.toRadians(110.0))) {
				continue;
			}
			if (hit instanceof class_1657 player && (player.method_7337() || player.method_7325())) {
				continue;
			}
			if (hit.method_5643(this.method_48923().method_48812(this), (float) (c.wardenSweepDamage * c.melrovexMobDamageMultiplier))) {
				// knocked to the Warden's right and slightly up
				hit.method_18799(hit.method_18798().method_1019(side.method_1021(1.1))
						.method_1031(0.0, 0.35, 0.0));
				hit.field_6037 = true;
			}
		}
	}

	private void crash(class_3218 level, MelrovexConfig c) {
		class_243 at = method_19538().method_1019(forward().method_1021(1.4));
		method_5783(ModSounds.WARDEN_SMASH, 2.4F, 0.8F);
		Fx.send(level, at, 50, at.field_1352, at.field_1351 + 0.05, at.field_1350, 5.0, 12.0);
		Fx.send(level, at, 13, at.field_1352, at.field_1351 + 0.5, at.field_1350, 0.9);
		rubble(level, at, 40, 1.4);
		level.method_14199(ModParticles.CHOIR_SPARK, at.field_1352, at.field_1351 + 0.3, at.field_1350,
				20, 1.2, 0.2, 1.2, 0.1);
		double range = 3.5;
		strike(level, new class_238(at.field_1352 - range, at.field_1351 - 0.5, at.field_1350 - range,
				at.field_1352 + range, at.field_1351 + 2.0, at.field_1350 + range),
				c.wardenCrashDamage, hit -> {
					class_243 out = new class_243(hit.method_23317() - at.field_1352, 0.0,
							hit.method_23321() - at.field_1350);
					// A target exactly on the impact point is pushed along +x so it still gets
					// knocked out.
					return (out.method_1027() < 0.01 ? new class_243(1.0, 0.0, 0.0) : out.method_1029())
							.method_1021(0.8).method_1031(0.0, 0.55, 0.0);
				});
	}

	// --- the toll: an expanding ground ring ---------------------------------------

	private void tollTick(class_3218 level) {
		MelrovexConfig c = MelrovexConfig.get();
		int t = moveTick++;
		class_1309 target = method_5968();
		method_5942().method_6340();
		if (t == 0) {
			triggerAnim("action", "toll");
			tollHit.clear();
		}
		if (t < TOLL_STRIKE && target != null) {
			face(target);
		}
		if (t >= TOLL_RING && t < TOLL_STRIKE) {
			// sparks gather at the bell during the wind-up.
			class_243 bell = bellPos();
			level.method_14199(ModParticles.CHOIR_SPARK, bell.field_1352, bell.field_1351, bell.field_1350,
					3, 0.5, 0.5, 0.5, 0.02);
			if (t == TOLL_RING) {
				method_5783(ModSounds.PRIEST_HOLD, 1.4F, 0.6F);
			}
		}
		if (t == TOLL_STRIKE) {
			method_5783(ModSounds.WARDEN_TOLL, 3.0F, 1.0F);
			class_243 bell = bellPos();
			level.method_14199(ModParticles.CHOIR_SPARK, bell.field_1352, bell.field_1351, bell.field_1350,
					24, 0.6, 0.6, 0.6, 0.14);
			// ground wave out to the toll radius, and a shock ring at the body.
			Fx.send(level, method_19538(), 50, method_23317(), method_23318() + 0.3,
					method_23321(), c.wardenTollRadius, 16.0);
			Fx.send(level, method_19538(), 13, method_23317(), method_23318() + 1.5,
					method_23321(), 0.6);
		}
		if (t > TOLL_STRIKE && t <= TOLL_END) {
			// The ring grows from its last radius to this tick's radius.
			double inner = tollRadius((t - 1 - TOLL_STRIKE) / 16.0, c);
			double outer = tollRadius((t - TOLL_STRIKE) / 16.0, c);
			for (class_1309 hit : level.method_8390(class_1309.class,
					method_5829().method_1009(outer + 1.0, 1.0, outer + 1.0),
					e -> e != this && e.method_5805() && !CenserPriest.ally(e))) {
				// only targets within this tick's band, by horizontal distance.
				double d = Math.hypot(hit.method_23317() - method_23317(),
						hit.method_23321() - method_23321());
				// The ±0.6 slack lets the band reach a little inside the last radius and past this
				// one, so a target standing on a boundary is not skipped between ticks. The id is
				// added before the height checks, so a target that is above the ring or airborne
				// when the band passes it is still marked and cannot be hit later in this toll.
				if (d < inner - 0.6 || d > outer + 0.6) {
					continue;
				}
				// one hit per target per toll; targets above it or in the air are missed.
				if (!tollHit.add(hit.method_5628())
						|| hit.method_23318() > method_23318() + 0.5
						|| (!hit.method_24828() && hit.method_23318() > method_23318() + 0.2)) {
					continue;
				}
				if (hit instanceof class_1657 player && (player.method_7337() || player.method_7325())) {
					continue;
				}
				if (hit.method_5643(method_48923().method_48812(this),
						(float) (c.wardenTollDamage * c.melrovexMobDamageMultiplier))) {
					hit.method_18799(hit.method_18798().method_1031(0.0, 0.6, 0.0));
					hit.field_6037 = true;
				}
			}
		}
		if (t == TOLL_RING + 14) {
			callScouts(level, c, target);
		}
		if (t >= TOLL_END) {
			endMove();
			this.tollReady = level.method_8510() + c.wardenTollCooldown;
		}
	}

	/**
	 * The ring's radius at progress {@code fall} (clamped to 0..1): eases out from 0.6
	 * to the configured toll radius.
	 */
	static double tollRadius(double fall, MelrovexConfig c) {
		fall = Math.max(0.0, Math.min(1.0, fall));
		// Cubic ease-out: most of the growth happens early. Example with a radius of 8: at fall
		// 0.5 the ring is 0.6 + 7.4 × 0.875 = 7.075 blocks.
		return 0.6 + (c.wardenTollRadius - 0.6) * (1.0 - Math.pow(1.0 - fall, 3.0));
	}

	/** Summons scouts beside the Warden, up to the cap of living scouts nearby. */
	private void callScouts(class_3218 level, MelrovexConfig c, class_1309 target) {
		int living = level.method_8390(VesperineScout.class, method_5829().method_1014(20.0),
				class_1309::method_5805).size();
		// If the living scouts within 20 blocks already reach the cap, this is zero or negative
		// and nothing is summoned.
		int summon = Math.min(c.wardenTollScouts, c.wardenMaxScouts - living);
		class_243 forward = forward();
		class_243 side = new class_243(-forward.field_1350, 0.0, forward.field_1352);
		var types = PatrolSpawner.roles();
		for (int i = 0; i < summon; i++) {
			class_243 at = method_19538().method_1019(side.method_1021(i % 2 == 0 ? 3.0 : -3.0))
					.method_1019(forward.method_1021(0.5));
			class_2338 ground = class_2338.method_49638(at);
			// A blocked spot still uses up its turn, so fewer scouts than summon can appear.
			if (!level.method_8320(ground).method_26215() || !level.method_8320(ground.method_10084()).method_26215()) {
				continue;
			}
			VesperineScout scout = types.get(this.field_5974.method_43048(types.size())).method_5883(level);
			if (scout == null) {
				continue;
			}
			scout.method_5808(at.field_1352, ground.method_10264(), at.field_1350, method_36454(), 0.0F);
			scout.joinPatrol(this.patrol);
			scout.method_5943(level, level.method_8404(ground), class_3730.field_16471, new PatrolSpawner.Companion());
			if (target != null) {
				scout.method_5980(target);
			}
			level.method_8649(scout);
			level.method_14199(ModParticles.HALO_SPARK, at.field_1352, at.field_1351 + 1.0, at.field_1350,
					20, 0.3, 0.7, 0.3, 0.05);
			level.method_14199(class_2398.field_11207, at.field_1352, at.field_1351 + 1.0, at.field_1350,
					6, 0.2, 0.5, 0.2, 0.03);
			level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
					ModSounds.SCOUT_FOLD, class_3419.field_15251, 1.2F, 1.0F);
		}
	}

	// --- the bell drop: leap, cage the target, pound the cage ---------------------

	private void dropTick(class_3218 level) {
		MelrovexConfig c = MelrovexConfig.get();
		int t = moveTick++;
		class_1309 target = method_5968();
		method_5942().method_6340();
		if (t == 0) {
			triggerAnim("action", "bell_drop");
			method_5783(ModSounds.WARDEN_HURT, 1.2F, 0.5F);
		}
		if (t < DROP_LEAP && target != null) {
			face(target); // the drop spot is picked at the leap, then kept
		}
		if (t == DROP_LEAP) {
			this.dropAt = target != null ? target.method_19538()
					: method_19538().method_1019(forward().method_1021(4.0));
			this.dropFrom = method_19538();
			class_243 flat = new class_243(this.dropAt.field_1352 - method_23317(), 0.0,
					this.dropAt.field_1350 - method_23321());
			double dist = flat.method_1033();
			// The landing is 2.4 blocks short of the drop spot along the line to it, so the Warden
			// lands beside the falling cage rather than under it.
			this.dropLand = dist < 0.01 ? method_19538()
					: method_19538().method_1019(flat.method_1029().method_1021(Math.max(0.0, dist - 2.4)))
					.method_1031(0.0, this.dropAt.field_1351 - method_23318(), 0.0);
			this.field_5960 = true;
			method_5783(ModSounds.WARDEN_STEP, 2.0F, 0.6F);
			Fx.send(level, this.dropAt, 51, this.dropAt.field_1352,
					this.dropAt.field_1351 + 0.02, this.dropAt.field_1350, 1.0, 11.0);
		}
		if (t > DROP_LEAP && t <= DROP_LAND) {
			// Rise to the apex, hang there, then fall onto the landing spot.
			class_243 apex = this.dropFrom.method_35590(this.dropLand, 0.5).method_1031(0.0, 3.5, 0.0);
			class_243 pos;
			if (t <= DROP_APEX) {
				// Ticks 13 to 16 ease from 0.25 to 1, so it reaches the apex at tick 16. It hangs
				// there on 17 and 18.
				pos = this.dropFrom.method_35590(apex, ease((t - DROP_LEAP) / 4.0));
			} else if (t <= DROP_LET_GO) {
				pos = apex;
			} else {
				// Quadratic fall over ticks 19 to 22: 0.0625, 0.25, 0.5625, then 1.0 on the
				// landing spot.
				pos = apex.method_35590(this.dropLand, Math.pow((t - DROP_LET_GO) / 4.0, 2.0));
			}
			method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
			method_18799(class_243.field_1353);
			if (target != null) {
				face(target);
			}
		}
		if (t == DROP_LET_GO) {
			this.field_6011.method_12778(BELL_OFF, true); // the bell leaves its back
			// The cage starts 4.5 above the spot chosen at the leap and falls over DROP_FALL
			// ticks. It does not follow a target that moves after tick 12.
			this.cage = BellCage.drop(level, this, this.dropAt.method_1031(0.0, 4.5, 0.0), this.dropAt, DROP_FALL);
			method_5783(ModSounds.WARDEN_SWING, 1.6F, 0.7F);
		}
		if (t == DROP_LAND) {
			this.field_5960 = false;
			method_5783(ModSounds.WARDEN_STEP, 2.0F, 0.5F);
			rubble(level, method_19538(), 16, 0.8);
		}
		// Then pound the cage until it is gone.
		if (t > DROP_LAND && poundTick(level, t - DROP_LAND - 1)) {
			// t - DROP_LAND - 1 makes the first tick after landing tick 0 of the pound phase. The
			// cooldown starts only once the cage is gone.
			this.dropReady = level.method_8510() + c.wardenDropCooldown;
		}
	}

	/**
	 * Walks up to the downed cage and pounds it once every 20 ticks. Shared by the bell
	 * drop and the brigade.
	 *
	 * @return true once the cage is gone and the move has ended
	 */
	private boolean poundTick(class_3218 level, int t) {
		// This is the only way a pound phase ends. Callers start their cooldowns only when it
		// returns true.
		if (this.cage == null || this.cage.method_31481()) {
			if (bellOff()) {
				bellBack();
			}
			endMove();
			return true;
		}
		face(this.cage.method_19538());
		double gap = Math.hypot(this.cage.method_23317() - method_23317(),
				this.cage.method_23321() - method_23321());
		// It walks to 2.3 blocks from the cage but only starts walking again beyond 2.8. The 0.5
		// gap keeps it from stepping back and forth at the edge.
		if (gap > 2.8) {
			// Too far: walk up to the cage.
			class_243 toward = this.cage.method_19538()
					.method_1019(new class_243(method_23317() - this.cage.method_23317(), 0.0,
							method_23321() - this.cage.method_23321()).method_1029().method_1021(2.3));
			method_5962().method_6239(toward.field_1352, toward.field_1351, toward.field_1350, 1.0);
			// Each tick spent walking pushes the rhythm start forward, so the first swing always
			// begins on the tick after the Warden arrives.
			this.poundFrom = t + 1; // the pound rhythm restarts after walking
		} else if (this.cage.down()) {
			// Pound animation at the start of each cycle, the hit 12 ticks in.
			int since = Math.floorMod(t - this.poundFrom, POUND);
			if (since == 0) {
				triggerAnim("action", "pound");
			}
			if (since == POUND_STRIKE) {
				this.cage.pound();
			}
		}
		return false;
	}

	// --- the brigade: scouts carry the bell cage over the target ------------------

	private void brigadeTick(class_3218 level) {
		MelrovexConfig c = MelrovexConfig.get();
		int t = moveTick++;
		class_1309 target = method_5968();
		method_5942().method_6340();
		if (t == 0) {
			// The brigade reuses the toll animation.
			triggerAnim("action", "toll");
			// Leftovers from the last brigade are dropped; dragStruck makes each entity take one
			// drag hit per brigade.
			this.bearers.clear();
			this.dragStruck.clear();
		}
		if (t < BRIG_LIFT && target != null) {
			face(target);
		}
		if (t == BRIG_RING) {
			method_5783(ModSounds.WARDEN_TOLL, 3.0F, 1.1F);
			Fx.send(level, method_19538(), 50, method_23317(), method_23318() + 0.05,
					method_23321(), 6.0, 14.0);
		}
		if (t == BRIG_CALL) {
			recruitBearers(level, target);
		}
		// The bearers stand in a ring around the Warden until the lift.
		if (t > BRIG_CALL && t < BRIG_LIFT) {
			for (int i = 0; i < this.bearers.size(); i++) {
				// The same 120° spacing and 2.6 radius as the placement in recruitBearers, so
				// bearers do not jump at tick 27.
				double a = Math.toRadians(method_36454() + 90.0F + i * 120);
				holdBearer(this.bearers.get(i), method_19538().method_1031(-Math.sin(a) * 2.6, 0.0,
						Math.cos(a) * 2.6), method_19538());
			}
		}
		// Dead bearers drop out; none left at the lift means no carry.
		this.bearers.removeIf(b -> !b.method_5805());
		// The count is taken after dead bearers are removed this tick. It decides between dragging
		// (1) and carrying (2 or more), and later detects losses.
		if (t == BRIG_LIFT) {
			this.bearersAtLift = this.bearers.size();
			if (this.bearersAtLift == 0) {
				brigadeOver(level, target, c); // nobody to carry: end with the cooldown
				return;
			}
			this.field_6011.method_12778(BELL_OFF, true);
			this.carryFrom = this.carryAt = bellPos().method_1023(0.0, 1.2, 0.0);
			this.cage = BellCage.carried(level, this, this.carryAt);
			// chain effect from the cage to each bearer.
			double[] ends = new double[this.bearers.size() + 1];
			// The chain message is one leading value followed by one entity id per bearer.
			ends[0] = 54.0;
			for (int i = 0; i < this.bearers.size(); i++) {
				ends[1 + i] = this.bearers.get(i).method_5628();
			}
			Fx.send(level, this.carryAt, 57, this.cage.method_5628(), ends);
			method_5783(ModSounds.WARDEN_SWING, 1.4F, 0.6F);
			// With one bearer the cage starts 1.5 ahead at the Warden's feet instead of at the
			// bell.
			if (this.bearersAtLift == 1) {
				// a single bearer drags the cage along the ground, tilted.
				this.carryAt = new class_243(method_23317(), method_23318(), method_23321())
						.method_1019(forward().method_1021(1.5));
				this.cage.setTilt(70.0F);
			}
		}
		if (t < BRIG_LIFT) {
			return;
		}
		if (this.cage == null || this.cage.method_31481() || t > BRIG_DROP) {
			// The carry is over or the cage is gone: pound whatever is left.
			if (poundTick(level, t - BRIG_DROP - 1)) {
				this.brigadeReady = level.method_8510() + c.wardenBrigadeCooldown;
			}
			return;
		}
		if (this.bearersAtLift == 1) {
			// One bearer: drag the cage toward the target, striking what it passes.
			if (t <= BRIG_LIFT + BRIG_DRAG && target != null && !this.bearers.isEmpty()) {
				class_243 goal = new class_243(target.method_23317(), method_23318(),
						target.method_23321());
				class_243 off = goal.method_1020(this.carryAt);
				if (off.method_1033() > 0.25) {
					// 0.25 blocks a tick, at the Warden's height rather than the target's. It
					// stops once within 0.25.
					this.carryAt = this.carryAt.method_1019(off.method_1029().method_1021(0.25));
				}
				this.cage.carryTo(this.carryAt);
				this.cage.dragHit(this.dragStruck);
				holdBearer(this.bearers.get(0),
						this.carryAt.method_1019(off.method_1027() > 0.01
								? off.method_1029().method_1021(1.8) : class_243.field_1353),
						this.carryAt);
				return;
			}
			// The drag is over: lift the cage and let the bearer go.
			this.cage.lift();
			unchain(level);
			releaseBearers(target);
			// Same jump as after a carried drop: the next tick is 91, which takes the pound branch
			// with poundTick at t = 0.
			this.moveTick = BRIG_DROP + 1;
			return;
		}
		// Several bearers: lift the cage overhead, then carry it above the target.
		if (t <= BRIG_CARRY) {
			// Ticks 40 to 60 ease the cage from under the bell to 4.5 blocks over the Warden.
			this.carryAt = this.carryFrom.method_35590(method_19538().method_1031(0.0, 4.5, 0.0),
					ease((t - BRIG_LIFT) / 20.0));
		} else {
			// the drop spot follows the target until tick 78, then it is locked
			if (t <= BRIG_LOCK && target != null) {
				this.dropAt = target.method_19538();
			}
			class_243 over = this.dropAt.method_1031(0.0, 4.5, 0.0);
			class_243 step = over.method_1020(this.carryAt);
			// After the lift it closes on the spot above the target at 0.35 blocks a tick. It
			// snaps onto the spot once within a step.
			if (step.method_1033() > 0.35) {
				this.carryAt = this.carryAt.method_1019(step.method_1029().method_1021(0.35));
			} else {
				this.carryAt = over;
			}
		}
		if (t == BRIG_LOCK) {
			Fx.send(level, this.dropAt, 51, this.dropAt.field_1352,
					this.dropAt.field_1351 + 0.02, this.dropAt.field_1350, 1.0, 16.0);
		}
		this.cage.carryTo(this.carryAt);
		// The bearers circle the carried cage, facing it.
		for (int i = 0; i < this.bearers.size(); i++) {
			// Bearers are spread evenly for however many are left and turn 2° per tick around the
			// cage.
			double a = Math.toRadians(90.0 + i * 360.0 / this.bearers.size() + t * 2);
			holdBearer(this.bearers.get(i), this.carryAt.method_1031(Math.cos(a) * 1.8,
					bearerHeight() - 0.1, Math.sin(a) * 1.8), this.carryAt);
		}
		// A lost bearer drops the cage where it hangs; otherwise it drops on the locked
		// spot at tick 90.
		boolean lost = this.bearers.size() < this.bearersAtLift;
		// Every tick, dead bearers have already been removed from the list, so a size below the
		// count taken at the lift means one was lost in flight. The cage then falls straight down
		// from where it hangs instead of waiting for tick 90.
		if (lost || t == BRIG_DROP) {
			// Before the lock the fall height comes from the target, or from the Warden if there
			// is none; after the lock it uses the locked spot's height.
			class_243 where = lost ? new class_243(this.carryAt.field_1352,
					t > BRIG_LOCK ? this.dropAt.field_1351 : (target != null ? target.method_23318() : method_23318()),
					this.carryAt.field_1350) : this.dropAt;
			// The second argument is true whenever fewer than three bearers are left at the
			// release.
			this.cage.release(where, this.bearers.size() < 3);
			method_5783(ModSounds.WARDEN_SWING, 1.6F, 0.7F);
			unchain(level);
			releaseBearers(target);
			// Jumping moveTick past BRIG_DROP sends the next tick straight to the t > BRIG_DROP
			// branch, so pounding starts with poundTick seeing t = 0 on tick 91.
			this.moveTick = BRIG_DROP + 1; // straight on to pounding; the carry is over
		}
	}

	/** Height of the bearers above the carried cage. */
	private static double bearerHeight() {
		return 2.671875;
	}

	/** Takes up to three free scouts nearby and spawns the rest. */
	private void recruitBearers(class_3218 level, class_1309 target) {
		for (VesperineScout s : level.method_8390(VesperineScout.class, method_5829().method_1014(20.0),
				s -> s.method_5805() && !s.method_5987())) {
			// Nearby scouts are taken first, no more than three.
			if (this.bearers.size() >= 3) {
				break;
			}
			this.bearers.add(s);
		}
		var types = PatrolSpawner.roles();
		// The rest are spawned on the Warden. If creation fails the brigade goes on with fewer.
		while (this.bearers.size() < 3) {
			VesperineScout scout = types.get(this.field_5974.method_43048(types.size())).method_5883(level);
			if (scout == null) {
				break;
			}
			scout.method_5808(method_23317(), method_23318(), method_23321(), method_36454(), 0.0F);
			scout.joinPatrol(this.patrol);
			scout.method_5943(level, level.method_8404(method_24515()), class_3730.field_16471, new PatrolSpawner.Companion());
			level.method_8649(scout);
			this.bearers.add(scout);
		}
		// Recruited and spawned bearers alike are moved into the ring and get the arrival effects.
		for (int i = 0; i < this.bearers.size(); i++) {
			VesperineScout s = this.bearers.get(i);
			s.method_5977(true); // AI off while it carries
			double a = Math.toRadians(method_36454() + 90.0F + i * 120);
			class_243 at = method_19538().method_1031(-Math.sin(a) * 2.6, 0.0, Math.cos(a) * 2.6);
			s.method_5859(at.field_1352, at.field_1351, at.field_1350);
			level.method_14199(ModParticles.HALO_SPARK, at.field_1352, at.field_1351 + 1.0, at.field_1350,
					20, 0.3, 0.7, 0.3, 0.05);
			level.method_14199(class_2398.field_11207, at.field_1352, at.field_1351 + 1.0, at.field_1350,
					6, 0.2, 0.5, 0.2, 0.03);
			level.method_43128(null, at.field_1352, at.field_1351, at.field_1350,
					ModSounds.SCOUT_FOLD, class_3419.field_15251, 1.2F, 1.0F);
		}
	}

	/** Pins a bearer at a spot, facing {@code look}. */
	private static void holdBearer(VesperineScout s, class_243 at, class_243 look) {
		s.method_5814(at.field_1352, at.field_1351, at.field_1350);
		s.method_18799(class_243.field_1353);
		float yaw = (float) Math.toDegrees(Math.atan2(-(look.field_1352 - at.field_1352),
				look.field_1350 - at.field_1350));
		s.method_36456(yaw);
		s.field_6241 = yaw;
		s.field_6283 = yaw;
	}

	/** Clears the chain effect on the cage. */
	private void unchain(class_3218 level) {
		if (this.cage != null) {
			// A single 0.0 instead of ids clears the chain shown for this cage.
			Fx.send(level, this.cage.method_19538(), 57, this.cage.method_5628(), new double[]{ 0.0 });
		}
	}

	/** Turns every living bearer's AI back on and sets it on the target. */
	private void releaseBearers(class_1309 target) {
		for (VesperineScout s : this.bearers) {
			if (s.method_5805()) {
				s.method_5977(false);
				if (target != null) {
					s.method_5980(target);
				}
			}
		}
		this.bearers.clear();
	}

	/** Ends the brigade early and starts its cooldown. */
	private void brigadeOver(class_3218 level, class_1309 target, MelrovexConfig c) {
		releaseBearers(target);
		if (bellOff() && (this.cage == null || this.cage.method_31481())) {
			bellBack();
		}
		endMove();
		this.brigadeReady = level.method_8510() + c.wardenBrigadeCooldown;
	}

	/**
	 * Smoothstep: 0 → 0, 0.5 → 0.5, 1 → 1. Input is not clamped; callers keep it within 0..1.
	 */
	private static double ease(double t) {
		return t * t * (3.0 - 2.0 * t);
	}

	/**
	 * It looks 1 block above the point, with the same instant turn as the entity version.
	 */
	private void face(class_243 targetPos) {
		method_5988().method_6230(targetPos.field_1352, targetPos.field_1351 + 1.0, targetPos.field_1350,
				30.0F, 30.0F);
		float yaw = (float) Math.toDegrees(Math.atan2(-(targetPos.field_1352 - method_23317()),
				targetPos.field_1350 - method_23321()));
		this.method_36456(yaw);
		this.field_6241 = yaw;
		this.field_6283 = yaw;
	}

	/** The bell on its back: 0.85 behind the body and 2.6 up. */
	class_243 bellPos() {
		// This follows the body yaw, not the head yaw.
		class_243 back = class_243.method_1030(0.0F, this.field_6283).method_1021(-0.85);
		return method_19538().method_1019(back).method_1031(0.0, 2.6, 0.0);
	}

	private void updateBossBar(class_3218 level) {
		// The bar stays hidden through the first 30 ticks of the awakening. Players are added or
		// removed within 40 blocks (1600 is 40 squared).
		boolean visible = !dormant() && method_5805() && !(move() == MOVE_AWAKEN && this.moveTick < AWAKEN_TOLL);
		for (class_3222 player : level.method_18766(p -> true)) {
			boolean near = visible && player.method_5858(this) < 1600.0;
			if (near && !this.bossBar.method_14092().contains(player)) {
				this.bossBar.method_14088(player);
			} else if (!near && this.bossBar.method_14092().contains(player)) {
				this.bossBar.method_14089(player);
			}
		}
	}

	@Override
	public void method_5742(class_3222 player) {
		super.method_5742(player);
		this.bossBar.method_14089(player);
	}

	@Override
	public void method_5665(class_2561 name) {
		super.method_5665(name);
		this.bossBar.method_5413(method_5476());
	}

	@Override
	public boolean method_5643(class_1282 source, float amount) {
		// Any hit from an attacker wakes it.
		if (dormant() && source.method_5529() != null) {
			awaken();
		}
		return super.method_5643(source, amount);
	}

	@Override
	public boolean method_5747(float fallDistance, float multiplier, class_1282 source) {
		return false; // no fall damage
	}

	// --- goals ----------------------------------------------------------------

	/** Holds it still while dormant or during a move. */
	private class HoldGoal extends class_1352 {
		HoldGoal() {
			method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
					class_1352.class_4134.field_18407));
		}

		public boolean method_6264() {
			return dormant() || move() != MOVE_NONE;
		}

		public void method_6268() {
			BellWarden.this.method_5942().method_6340();
		}
	}

	/** Picks a move by distance and cooldowns, otherwise walks in. */
	private class CloseInGoal extends class_1352 {
		CloseInGoal() {
			method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		/**
		 * This only runs with no move and not dormant; HoldGoal covers exactly the other cases, so
		 * the two never want to run together.
		 */
		public boolean method_6264() {
			class_1309 target = method_5968();
			return target != null && target.method_5805() && !dormant() && move() == MOVE_NONE;
		}

		public void method_6268() {
			class_1309 target = method_5968();
			if (target == null) {
				return;
			}
			method_5988().method_6226(target, 30.0F, 30.0F);
			MelrovexConfig c = MelrovexConfig.get();
			double dist = method_5739(target);
			// Moves are tried in order: combo, brigade, drop, toll, then walking. The first that
			// fits starts, and the others wait for the move to end.
			if (dist <= c.wardenComboRange && method_37908().method_8510() >= comboReady
					&& method_6057(target)) {
				face(target);
				startMove(MOVE_COMBO);
				return;
			}
			long now = method_37908().method_8510();
			// The brigade delay is fixed on the first tick that gets past the combo check, not at
			// spawn.
			if (brigadeReady < 0L) {
				brigadeReady = now + c.wardenBrigadeOpening; // the first brigade waits for the opening delay
			}
			// The brigade needs the bell on its back and at least 4 blocks to the target.
			if (now >= brigadeReady && dist >= 4.0 && dist <= c.wardenBrigadeRange
					&& !bellOff() && method_37908() instanceof class_3218) {
				startMove(MOVE_BRIGADE);
				return;
			}
			if (dist > c.wardenComboRange && dist <= c.wardenDropRange
					&& target.method_24828() && !bellOff() && method_37908().method_8510() >= dropReady
					&& method_6057(target)) {
				startMove(MOVE_DROP);
				return;
			}
			// The toll needs one more block than the combo range, so at combo range plus up to 1
			// only the combo or the drop can start.
			if (dist > c.wardenComboRange + 1.0 && dist <= c.wardenTollRange
					&& method_37908().method_8510() >= tollReady) {
				startMove(MOVE_TOLL);
				return;
			}
			// Inside 2.5 blocks it stops rather than pushing into the target.
			if (dist > 2.5) {
				method_5942().method_6335(target, 1.0);
			} else {
				method_5942().method_6340();
			}
		}
	}

	// --- sounds, death and animation -------------------------------------------

	protected class_3414 method_5994() {
		return dormant() ? null : ModSounds.WARDEN_AMBIENT;
	}

	protected class_3414 method_6011(class_1282 source) {
		return ModSounds.WARDEN_HURT;
	}

	protected class_3414 method_6002() {
		return ModSounds.WARDEN_DEATH;
	}

	@Override
	protected void method_5712(class_2338 pos, class_2680 state) {
		method_5783(ModSounds.WARDEN_STEP, 0.8F, 1.0F);
	}

	/** On death the bearers are let go and the boss bar is refreshed. */
	@Override
	public void method_6078(class_1282 source) {
		// Bearers are let go before death handling, so none is left with its AI off.
		releaseBearers(method_5968());
		super.method_6078(source);
		if (method_37908() instanceof class_3218 level) {
			updateBossBar(level);
		}
	}

	@Override
	protected void method_6108() {
		this.field_6213++;
		if (method_37908() instanceof class_3218 level) {
			// the bell shatters partway through the death animation.
			if (this.field_6213 == 30) {
				class_243 bell = method_19538().method_1019(class_243.method_1030(0.0F, this.field_6283)
						.method_1021(-1.2)).method_1031(0.0, 1.0, 0.0);
				level.method_14199(ModParticles.CHOIR_GLASS, bell.field_1352, bell.field_1351, bell.field_1350,
						30, 0.7, 0.6, 0.7, 0.12);
				level.method_14199(new class_2388(class_2398.field_11217, class_2246.field_28892.method_9564()),
						bell.field_1352, bell.field_1351, bell.field_1350, 40, 0.8, 0.6, 0.8, 0.12);
				level.method_14199(ModParticles.HALO_SPARK, bell.field_1352, bell.field_1351 + 0.5, bell.field_1350,
						16, 0.8, 0.8, 0.8, 0.06);
				level.method_43128(null, bell.field_1352, bell.field_1351, bell.field_1350,
						ModSounds.WARDEN_BELL_BREAK, class_3419.field_15251, 2.0F, 1.0F);
				Fx.send(level, bell, 13, bell.field_1352, bell.field_1351, bell.field_1350, 0.5);
			}
			// The removal check keeps this from running twice.
			if (this.field_6213 >= DEATH_TICKS && !method_31481()) {
				level.method_8421(this, (byte) 60);
				method_5650(class_1297.class_5529.field_26998);
			}
		}
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		controllers.add(new AnimationController<>(this, "main", 5, state -> {
			if (method_29504()) {
				return state.setAndContinue(DEATH);
			}
			if (dormant()) {
				return state.setAndContinue(DORMANT_LOOP);
			}
			return state.setAndContinue(state.isMoving() ? WALK : IDLE);
		}));
		// Moves play only through triggerAnim. The names passed to it must match these keys, or
		// nothing plays.
		controllers.add(new AnimationController<>(this, "action", 3, state -> PlayState.STOP)
				.triggerableAnim("awaken", AWAKEN)
				.triggerableAnim("combo", COMBO)
				.triggerableAnim("toll", TOLL)
				.triggerableAnim("bell_drop", BELL_DROP)
				.triggerableAnim("pound", POUND_ANIM));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}

	@Override
	public class_238 method_5830() {
		// Widened so the mace and bell are not culled at the edges.
		return method_5829().method_1014(1.5);
	}
}
