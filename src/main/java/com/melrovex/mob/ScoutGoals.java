package com.melrovex.mob;

import com.melrovex.MelrovexConfig;
import com.melrovex.fading.FadingHooks;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModDamageTypes;
import com.melrovex.registry.ModParticles;
import com.melrovex.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import net.minecraft.class_1309;
import net.minecraft.class_1352;
import net.minecraft.class_1400;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5134;
import net.minecraft.class_5532;

import org.jetbrains.annotations.Nullable;

final class ScoutGoals {

	private ScoutGoals() {
	}

	/**
	 * Target selection: a player is a candidate while within the scout's Follow
	 * Range attribute, scaled by the player's fading detection multiplier
	 * (see {@link FadingHooks}).
	 */
	static final class FindPlayer extends class_1400<class_1657> {
		FindPlayer(VesperineScout mob) {
			super(mob, class_1657.class, 10, true, false,
					entity -> entity instanceof class_1657 player && mob.method_5739(player)
						<= mob.method_45325(class_5134.field_23717)
							* FadingHooks.detectionRangeMultiplier(player));
		}

		/** Follow distance widened by the configured deep-detection multiplier,
		 * never below the base distance. */
		@Override
		protected double method_6326() {
			// A base of 32 with a multiplier of 1.5 gives 48, while a multiplier below 1 leaves
			// 32.
			return super.method_6326() * Math.max(
				1.0, MelrovexConfig.get().fadingDeepDetectionMultiplier);
		}
	}

	/**
	 * The once-per-life defensive break below the configured health fraction:
	 * the scout backs away from its threat and calls allies to cover it, then
	 * channels a heal — larger near a grace source or on siphoned land. A grace
	 * source that disappears mid-channel breaks the heal.
	 */
	static final class Recover extends class_1352 {
		private final VesperineScout mob;
		private int phase;
		private int timer;
		private class_2338 source;

		Recover(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
					class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			// This happens once per life: recoverUsed is set on start and never cleared here. A
			// target must also be present.
			return !mob.recoverUsed && mob.method_5968() != null
				&& mob.method_6032() < mob.method_6063() * MelrovexConfig.get().recoverBelowHealth;
		}

		@Override
		public boolean method_6266() {
			return phase < 2 && mob.method_5805();
		}

		@Override
		public void method_6269() {
			phase = 0;
			timer = 0;
			source = null;
			mob.recoverUsed = true;
			mob.needsCover = true; // signals allies to cover this scout
			mob.setCharging(false);
			class_1309 threat = mob.method_5968();
			// If no spot away from the threat is found, the scout stays put and still calls cover.
			class_243 away = threat == null ? null : class_5532.method_31511(mob, 10, 4, threat.method_19538());
			if (away != null) {
				mob.method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.3);
			}
			mob.callCover();
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6268() {
			MelrovexConfig c = MelrovexConfig.get();
			if (phase == 0) {
				// The retreat lasts at most 60 ticks and ends early once method_6357 reports true.
				if (++timer > 60 || mob.method_5942().method_6357()) {
					phase = 1;
					timer = 0;
					mob.method_5942().method_6340();
					// The source is looked up once, when the channel begins. Afterwards only that
					// block position is rechecked.
					source = mob.findGraceSource();
					mob.setRecovering(true);
					mob.method_5783(ModSounds.SCOUT_RECOVER, 1.0F, 1.0F);
				}
				return;
			}
			// Channeling: held still.
			mob.method_5942().method_6340();
			// Without a source nothing can break the channel. It then heals by the siphoned amount
			// only on siphoned land.
			if (source != null && !VesperineScout.isGraceSource(
					mob.method_37908().method_8320(source))) {
				// The grace source is gone: the channel breaks without healing.
				mob.method_5783(ModSounds.SCOUT_GUARD_BREAK, 1.0F, 0.7F);
				phase = 2;
				return;
			}
			if (source != null && timer % 4 == 0
					&& mob.method_37908() instanceof class_3218 server) {
				class_243 from = class_243.method_24953(source);
				class_243 to = mob.method_19538().method_1031(0.0, mob.method_17682() * 0.6, 0.0);
				// Each step is a tenth of the vector from the source's block centre to 0.6 of the
				// scout's height.
				class_243 step = to.method_1020(from).method_1021(0.1);
				server.method_14199(ModParticles.BLOOM_MOTE, from.field_1352, from.field_1351, from.field_1350,
					0, step.field_1352, step.field_1351, step.field_1350, 1.0);
			}
			// The heal is a fraction of max health: with 40 max health and a fraction of 0.25 it
			// restores 10.
			if (++timer >= c.recoverChannelTicks) {
				boolean rich = source != null || mob.onSiphonedLand();
				mob.method_6025(mob.method_6063()
					* (rich ? c.recoverHealSiphoned : c.recoverHealElsewhere));
				mob.method_5783(ModSounds.SCOUT_GUARD_READY, 1.0F, 1.4F);
				phase = 2; // channel complete
			}
		}

		@Override
		public void method_6270() {
			phase = 2;
			mob.setRecovering(false);
			// Cover is released on stop, whether or not the heal finished.
			mob.needsCover = false;
		}
	}

	/** An ally called for cover: stand between it and its threat, striking
	 * the threat when close. */
	static final class CoverAlly extends class_1352 {
		private final VesperineScout mob;

		CoverAlly(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			VesperineScout ally = mob.coverTarget;
			// A scout that needs cover itself never covers another.
			return ally != null && ally.method_5805() && ally.needsCover && !mob.needsCover;
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6268() {
			VesperineScout ally = mob.coverTarget;
			if (ally == null) return;
			class_1309 threat = ally.method_5968() != null ? ally.method_5968() : mob.method_5968();
			if (threat == null) return;
			class_243 out = threat.method_19538().method_1020(ally.method_19538());
			// When the threat stands on the ally (squared gap under 1e-4), the zero vector sends
			// the coverer to the ally's own position.
			class_243 n = out.method_1027() < 1.0E-4 ? class_243.field_1353 : out.method_1029();
			// The spot is 2.5 blocks out from the ally toward the threat: an ally at (0, 64, 0)
			// and a threat at (10, 64, 0) give (2.5, 64, 0).
			class_243 spot = ally.method_19538().method_1019(n.method_1021(2.5));
			mob.method_5942().method_6337(spot.field_1352, spot.field_1351, spot.field_1350, 1.25);
			mob.method_5988().method_35111(threat);
			// Strike when within reach, at most once a second.
			if (mob.method_5858(threat) < 6.0 && mob.field_6012 % 20 == 0) {
				mob.method_6121(threat);
			}
		}

		@Override
		public void method_6270() {
			// The ally must call again before this scout covers anyone.
			mob.coverTarget = null;
		}
	}

	/** Telegraphed fold to just beyond the target. */
	static final class FoldDash extends class_1352 {
		private final VesperineScout mob;
		private long nextDash;
		private int telegraph;
		private boolean done;

		FoldDash(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
					class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			class_1309 target = mob.method_5968();
			if (target == null || !mob.method_24828() || mob.method_37908().method_8510() < nextDash
					|| !mob.method_6057(target)) return false;
			double d = mob.method_5739(target);
			return d >= 5.0 && d <= 16.0;
		}

		@Override
		public boolean method_6266() {
			return !done && mob.method_5968() != null && mob.method_5968().method_5805();
		}

		@Override
		public void method_6269() {
			done = false;
			telegraph = MelrovexConfig.get().foldDashTelegraphTicks;
			mob.method_5942().method_6340();
			mob.method_5783(ModSounds.SCOUT_FOLD, 1.0F, 1.7F);
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6268() {
			if (done) return;
			class_1309 target = mob.method_5968();
			if (target == null) return;
			mob.method_5988().method_35111(target);
			if (telegraph % 2 == 0) mob.foldEffects(mob.method_19538());
			// Because of the pre-decrement, a telegraph of N folds on the Nth tick, and N of 1 or
			// less folds on the first.
			if (--telegraph > 0) return;
			class_243 away = mob.method_19538().method_1020(target.method_19538());
			// The landing spot is 1.6 blocks beyond the target, on the side away from the scout,
			// and includes any height difference. A scout at x 0 and a target at x 10 give x 11.6.
			class_243 dest = target.method_19538().method_1020(away.method_1027() < 1.0E-4 ? class_243.field_1353
				: away.method_1029().method_1021(1.6));
			mob.foldTo(dest);
			done = true;
		}

		@Override
		public void method_6270() {
			// The cooldown is set on stop, so an interrupted dash waits out the full cooldown too.
			nextDash = mob.method_37908().method_8510() + MelrovexConfig.get().foldDashCooldownTicks;
		}
	}

	/** Charge a lantern mark on a visible player, then brand them for this
	 * scout's patrol and draw a particle trail from the lamp to them. */
	static final class Mark extends class_1352 {
		private final VesperineScout mob;
		private long nextMark;
		private int tick;
		private boolean done;

		Mark(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			return mob.method_5968() instanceof class_3222 target
				&& !LanternMark.isMarkedBy(target, mob.patrolId())
				&& mob.method_37908().method_8510() >= nextMark
				&& mob.method_5739(target) < 24.0F
				&& mob.method_6057(target);
		}

		@Override
		public boolean method_6266() {
			return !done && mob.method_5968() instanceof class_3222 t && t.method_5805();
		}

		@Override
		public void method_6269() {
			tick = 0;
			done = false;
			mob.method_5942().method_6340();
			mob.setCharging(true);
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6268() {
			if (done) return;
			if (!(mob.method_5968() instanceof class_3222 target)) return;
			mob.method_5988().method_35111(target);
			mob.method_5942().method_6340();
			int total = MelrovexConfig.get().beamTelegraphTicks;
			mob.chargeChime(tick, total);
			// The chime sees tick 0 to total - 1, and the mark resolves on the tick that reaches
			// total.
			if (++tick < total) return;
			done = true;
			// The mark lands only if the player is still in sight and the scout has a patrol.
			if (!mob.method_6057(target) || mob.patrolId() == null) return;
			LanternMark.mark(target, mob.patrolId(), mob.method_37908().method_8510());
			mob.method_5783(ModSounds.SCOUT_MARK, 1.2F, 1.0F);
			if (mob.method_37908() instanceof class_3218 server) {
				// Particle trail from the lamp to the player's eyes.
				class_243 from = mob.lampPosition();
				class_243 to = target.method_33571();
				class_243 step = to.method_1020(from);
				// This gives about three particles per block, and the inclusive loop adds the end
				// point: 10 blocks give 30 steps and 31 particles.
				int points = (int) Math.ceil(step.method_1033() * 3.0);
				for (int i = 0; i <= points; i++) {
					class_243 p = from.method_1019(step.method_1021((double) i / points));
					server.method_14199(VesperineScout.ROSE, p.field_1352, p.field_1351, p.field_1350,
						1, 0.02, 0.02, 0.02, 0.0);
				}
			}
		}

		@Override
		public void method_6270() {
			mob.setCharging(false);
			// A completed mark waits the full cooldown; an interrupted one retries after 60 ticks.
			nextMark = mob.method_37908().method_8510()
				+ (done ? MelrovexConfig.get().markCooldownTicks : 60);
		}
	}

	/** Ranged lance volley: keep out of close range, hold still with the target
	 * in sight, and charge a lance shot whenever it is in range. */
	static final class LanceVolley extends class_1352 {
		private final VesperineScout mob;
		private long nextShot;
		private int charge = -1;

		LanceVolley(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
		}

		@Override
		public boolean method_6264() {
			return mob.method_5968() != null && mob.method_5968().method_5805();
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6268() {
			class_1309 target = mob.method_5968();
			if (target == null) return;
			MelrovexConfig c = MelrovexConfig.get();
			mob.method_5988().method_6226(target, 30.0F, 30.0F);
			// Spacing follows d: under 7 blocks the scout retreats, from 7 to 18 with sight it
			// holds, and otherwise it closes in.
			double d = mob.method_5739(target);
			boolean sees = mob.method_6057(target);
			// charge is -1 while idle and otherwise counts ticks of the current charge, during
			// which the scout does not move.
			if (charge >= 0) {
				mob.method_5942().method_6340();
				mob.chargeChime(charge, c.beamTelegraphTicks);
				if (++charge >= c.beamTelegraphTicks) {
					// The cooldown starts whether or not the shot fired, so a charge without sight
					// on its last tick is spent.
					if (sees) mob.fireLance(target, c.lamplancerBeamDamage);
					charge = -1;
					mob.setCharging(false);
					nextShot = mob.method_37908().method_8510() + c.lancerBeamIntervalTicks;
				}
				return;
			}
			// Too close: fold away, or walk away if the fold fails; still
			// strike at melee range once a second.
			if (d < 7) {
				if (!mob.foldDodge(target.method_19538())) {
					class_243 away = class_5532.method_31511(mob, 12, 5, target.method_19538());
					if (away != null) {
						mob.method_5942().method_6337(away.field_1352, away.field_1351, away.field_1350, 1.25);
					}
				}
				if (d < 2.6 && mob.field_6012 % 20 == 0) mob.method_6121(target);
			} else if (!(d > 18) && sees) {
				mob.method_5942().method_6340();
			} else {
				mob.method_5942().method_6335(target, 1.0); // close in or regain sight
			}
			// In range and in sight: start charging the next shot.
			if (sees && d >= 5 && d <= 24
					&& mob.method_37908().method_8510() >= nextShot) {
				charge = 0;
				mob.setCharging(true);
				mob.method_5942().method_6340();
			}
		}

		@Override
		public void method_6270() {
			// Resetting charge keeps a new run from resuming a half-finished shot, while nextShot
			// is kept.
			charge = -1;
			mob.setCharging(false);
		}
	}

	/** Living entities in the box that scout attacks can hit: no scouts,
	 * spectators or creative players. */
	static List<class_1309> victims(VesperineScout mob, class_238 box) {
		return mob.method_37908().method_8390(class_1309.class, box,
			e -> e.method_5805() && !(e instanceof VesperineScout)
				&& !e.method_7325()
				&& (!(e instanceof class_1657 p) || !p.method_7337()));
	}

	/**
	 * Iaido: plant and telegraph, fold past the target (or short of it if that
	 * fails), hang for a moment, then cut everything within the configured
	 * radius of the slash point.
	 */
	static final class Iaido extends class_1352 {
		private final VesperineScout mob;
		private long next;
		private int phase;
		private int tick;
		private boolean done;
		private class_243 slashAt;
		private class_243 dir;

		Iaido(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
					class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			// Requiring MOVE_NONE and no recovery keeps Iaido, Leap, Ray and Convergence from
			// overlapping, since each sets a move on start and resets it on stop.
			class_1309 target = mob.method_5968();
			if (target == null || !target.method_5805() || !mob.method_24828()
					|| mob.move() != VesperineScout.MOVE_NONE || mob.isRecovering()) return false;
			if (mob.method_37908().method_8510() < next
					|| !mob.method_6057(target)) return false;
			double d = mob.method_5739(target);
			return d >= 4.0 && d <= 14.0;
		}

		@Override
		public boolean method_6266() {
			return !done && mob.method_5805();
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6269() {
			phase = 0;
			tick = 0;
			done = false;
			mob.method_5942().method_6340();
			mob.setMove(VesperineScout.MOVE_IAIDO_READY);
			mob.method_5783(ModSounds.IAIDO_READY, 1.2F, 1.0F);
			mob.fx(1, mob.method_23317(), mob.method_23318() + 0.05, mob.method_23321());
		}

		@Override
		public void method_6268() {
			if (done) return;
			MelrovexConfig c = MelrovexConfig.get();
			class_1309 target = mob.method_5968();
			mob.method_5942().method_6340();
			// tick is raised before any phase check and reset to 0 on each phase change, so the
			// draw lasts iaidoTelegraphTicks ticks counted from 1.
			tick++;

			if (phase == 0) {
				if (target == null || !target.method_5805()) {
					done = true; // target died mid-draw
					return;
				}
				mob.method_5988().method_6226(target, 60.0F, 60.0F);
				// Repeat the ground marker while drawing.
				if (tick % 6 == 0) {
					mob.fx(1, mob.method_23317(), mob.method_23318() + 0.05, mob.method_23321());
				}
				if (tick < c.iaidoTelegraphTicks) return;
				// Lock the cut: flat direction to the target and the slash point at its body.
				dir = mob.flatDirectionTo(target.method_19538());
				slashAt = target.method_19538().method_1031(0.0, target.method_17682() * 0.55, 0.0);
				// Fold past the target, or short of it if that spot is blocked.
				class_243 before = mob.method_19538();
				// The first try is 2.5 blocks past the target along the locked direction, the
				// second 1.6 blocks short of it.
				if (!mob.foldTo(target.method_19538().method_1019(dir.method_1021(2.5)))
						&& !mob.foldTo(target.method_19538().method_1020(dir.method_1021(1.6)))) {
					done = true; // nowhere to stand for the cut
					return;
				}
				// Yaw 0 faces +z, so a direction of (1, 0, 0) gives atan2(-1, 0) = -90 degrees.
				float yaw = (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
				mob.method_36456(yaw);
				mob.field_6283 = yaw;
				mob.field_6241 = yaw;
				mob.setMove(VesperineScout.MOVE_IAIDO_DRAW);
				// Trail from the old position to the new one.
				mob.fx(3, before.field_1352, before.field_1351 + 1.0, before.field_1350,
					mob.method_23317(), mob.method_23318() + 1.0, mob.method_23321());
				mob.fx(4, slashAt.field_1352, slashAt.field_1351, slashAt.field_1350,
					dir.field_1352, dir.field_1350, -32.0, c.iaidoHangTicks);
				phase = 1;
				tick = 0;
			} else if (phase == 1) {
				if (tick < c.iaidoHangTicks) return;
				// The cut.
				mob.fx(5, slashAt.field_1352, slashAt.field_1351, slashAt.field_1350,
					dir.field_1352, dir.field_1350, -32.0);
				mob.fx(12, 4.0);
				mob.fx(13, slashAt.field_1352, slashAt.field_1351, slashAt.field_1350, 1.0);
				mob.method_37908().method_43128(null, slashAt.field_1352, slashAt.field_1351, slashAt.field_1350,
					ModSounds.IAIDO_CUT, mob.method_5634(), 1.4F, 1.0F);
				double r = c.iaidoRadius;
				for (class_1309 e : victims(mob, new class_238(slashAt, slashAt).method_1014(r + 1.0))) {
					// Distance runs from the centre of the victim's box to the slash point,
					// allowing half the victim's width. The search box is grown by one more than
					// the radius to gather all such boxes.
					if (e.method_5829().method_1005().method_1022(slashAt) <= r + e.method_17681() / 2.0F) {
						e.method_5643(mob.method_48923().method_48812(mob),
							(float) (c.iaidoDamage * c.melrovexMobDamageMultiplier));
					}
				}
				phase = 2;
				tick = 0;
			} else if (tick >= 12) {
				done = true;
			}
		}

		@Override
		public void method_6270() {
			mob.setMove(VesperineScout.MOVE_NONE);
			// The cooldown is scaled by cooldownFactor and truncated to whole ticks.
			next = mob.method_37908().method_8510()
				+ (long)(MelrovexConfig.get().iaidoCooldownTicks * mob.cooldownFactor());
		}
	}

	/**
	 * Leap: telegraph a ring at the target's position, jump there on a computed
	 * ballistic arc, and slam on landing, damaging and knocking back everything
	 * within the radius.
	 */
	static final class Leap extends class_1352 {
		private final VesperineScout mob;
		private long next;
		private int phase;
		private int tick;
		private boolean done;
		private class_243 mark;

		Leap(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
					class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			class_1309 target = mob.method_5968();
			if (target == null || !target.method_5805() || !mob.method_24828()
					|| mob.move() != VesperineScout.MOVE_NONE || mob.isRecovering()) return false;
			if (mob.method_37908().method_8510() < next
					|| !mob.method_6057(target)) return false;
			double d = mob.method_5739(target);
			return d >= 5.0 && d <= 16.0;
		}

		@Override
		public boolean method_6266() {
			return !done && mob.method_5805();
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6269() {
			MelrovexConfig c = MelrovexConfig.get();
			phase = 0;
			tick = 0;
			done = false;
			class_1309 target = mob.method_5968();
			// Land on the target's position, or in place without a target.
			mark = target == null ? mob.method_19538() : target.method_19538();
			mob.method_5942().method_6340();
			mob.setMove(VesperineScout.MOVE_LEAP_CROUCH);
			mob.method_5783(ModSounds.LEAP_CHARGE, 1.3F, 1.0F);
			// Warning ring at the landing spot, lasting through the flight.
			mob.fx(6, mark.field_1352, mark.field_1351 + 0.05, mark.field_1350,
				c.leapRadius, c.leapTelegraphTicks + c.leapFlightTicks + 4);
		}

		@Override
		public void method_6268() {
			if (done) return;
			MelrovexConfig c = MelrovexConfig.get();
			tick++;
			if (phase == 0) {
				// Crouch facing the landing spot.
				mob.method_5942().method_6340();
				mob.method_5988().method_20248(mark.field_1352, mark.field_1351 + 1.0, mark.field_1350);
				if (tick < c.leapTelegraphTicks) return;
				mob.method_18799(launchVelocity(mob.method_19538(), mark, c.leapFlightTicks));
				mob.field_6007 = true;
				mob.setMove(VesperineScout.MOVE_LEAP_AIR);
				phase = 1;
				tick = 0;
			} else if (phase == 1) {
				// Airborne until landing, or until the flight time runs out.
				mob.method_5942().method_6340();
				// The ground check is skipped for three ticks after launch. If the scout never
				// lands, the slam happens 20 ticks past the planned flight time, wherever the
				// scout is.
				if ((tick > 3 && mob.method_24828()) || tick > c.leapFlightTicks + 20) {
					class_243 at = mob.method_19538();
					mob.setMove(VesperineScout.MOVE_NONE);
					mob.triggerAnim("action", "leap_slam");
					mob.fx(7, at.field_1352, at.field_1351 + 0.1, at.field_1350,
						c.leapRadius);
					mob.fx(13, at.field_1352, at.field_1351 + 1.0, at.field_1350, 1.4);
					mob.fx(12, 5.0);
					mob.method_5783(ModSounds.LEAP_SLAM, 1.6F, 1.0F);
					// Radial damage with falloff, plus knockback away from the landing point.
					for (class_1309 e : victims(mob, mob.method_5829()
							.method_1009(c.leapRadius + 1.0, 2.0, c.leapRadius + 1.0))) {
						// Victims come from the scout's own box, grown by the radius plus one
						// sideways and by 2 up and down. Height within that box is not checked
						// further.
						double dx = e.method_23317() - at.field_1352, dz = e.method_23321() - at.field_1350;
						double d = Math.sqrt(dx * dx + dz * dz);
						// Distance is horizontal only, measured from the landing point. Adding
						// half the victim's width lets a body overlapping the edge count.
						if (d > c.leapRadius + e.method_17681() / 2.0F) continue; // outside the ring
						// Damage falls off linearly but never below 40%. With a radius of 4, a hit
						// 2 blocks out takes 1 - 2/5 = 60%, and one 4 blocks out takes 40%.
						double falloff = Math.max(0.4, 1.0 - d / (c.leapRadius + 1.0));
						e.method_5643(mob.method_48923().method_48812(mob),
							(float) (c.leapDamage * c.melrovexMobDamageMultiplier * falloff));
						// A victim at the exact landing point is damaged but not pushed, since its
						// direction would be undefined.
						if (d > 0.01) {
							e.method_5762(dx / d * 0.9, 0.4, dz / d * 0.9);
						}
						e.field_6037 = true;
					}
					phase = 2;
					tick = 0;
				}
			} else if (tick >= 14) { // short pause after the slam
				done = true;
			}
		}

		@Override
		public void method_6270() {
			mob.setMove(VesperineScout.MOVE_NONE);
			next = mob.method_37908().method_8510()
				+ (long)(MelrovexConfig.get().leapCooldownTicks * mob.cooldownFactor());
		}

		/** Launch velocity that reaches `to` after `flight` ticks: the horizontal
		 * speed follows from the 0.91 per-tick drag, the vertical speed is found
		 * by bisection over simulated gravity and drag. */
		static class_243 launchVelocity(class_243 from, class_243 to, int flight) {
			double dx = to.field_1352 - from.field_1352;
			double dz = to.field_1350 - from.field_1350;
			double flat = Math.sqrt(dx * dx + dz * dz);
			// Horizontal travel after n ticks, keeping 0.91 of the speed each tick, is v0 * (1 -
			// 0.91^n) / 0.09, solved here for v0. For 10 blocks in 20 ticks, 0.91^20 ≈ 0.152, so
			// v0 ≈ 0.9 / 0.848 ≈ 1.06 per tick.
			double v0 = flat * 0.09 / (1.0 - Math.pow(0.91, flight));
			// The vertical search never launches downward. If even vy = 0 ends above a lower
			// landing spot, hi keeps shrinking and lo stays 0. A spot too high to reach with 3.0
			// leaves lo near 3.0.
			double lo = 0.0, hi = 3.0;
			double dy = to.field_1351 - from.field_1351;
			// Forty halvings narrow the 0..3 interval to about 3e-12.
			for (int i = 0; i < 40; i++) {
				double vy = (lo + hi) / 2;
				double y = 0.0;
				// Each simulated tick moves by the current speed first, then subtracts 0.08
				// gravity and keeps 0.98 of the rest, so the first tick travels the full launch
				// speed.
				for (int t = 0; t < flight; t++) {
					y += vy;
					vy = (vy - 0.08) * 0.98;
				}
				// Ending below dy means the launch was too weak, so the lower bound rises.
				// Returning lo can only undershoot by that tiny width.
				if (y < dy) lo = (lo + hi) / 2; else hi = (lo + hi) / 2;
			}
			// With under 0.01 blocks of horizontal distance the direction is undefined, so the
			// scout jumps straight up.
			return flat < 0.01 ? new class_243(0.0, lo, 0.0) : new class_243(dx / flat * v0, lo, dz / flat * v0);
		}
	}

	/**
	 * Ray: charge a beam from the lamp that tracks the target until it locks,
	 * then fire it, recoiling and dealing damage pulses along its length.
	 */
	static final class Ray extends class_1352 {
		private final VesperineScout mob;
		private long next;
		private int phase;
		private int tick;
		private boolean done;
		/**
		 * Kept between runs; only the charge phase rewrites it.
		 */
		private class_243 aim = new class_243(0.0, 0.0, 1.0);

		Ray(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
					class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			class_1309 target = mob.method_5968();
			if (target == null || !target.method_5805()
					|| mob.move() != VesperineScout.MOVE_NONE || mob.isRecovering()) return false;
			if (mob.method_37908().method_8510() < next
					|| !mob.method_6057(target)) return false;
			double d = mob.method_5739(target);
			return d >= 6.0 && d <= 22.0;
		}

		@Override
		public boolean method_6266() {
			return !done && mob.method_5805();
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6269() {
			phase = 0;
			tick = 0;
			done = false;
			mob.method_5942().method_6340();
			mob.setMove(VesperineScout.MOVE_RAY_CHARGE);
			mob.method_5783(ModSounds.RAY_CHARGE, 1.3F, 1.0F);
		}

		/** Where the beam from `from` along the aim stops: the first block hit, or full range. */
		private class_243 end(class_243 from) {
			class_243 to = from.method_1019(aim.method_1021(MelrovexConfig.get().rayRange));
			class_3965 hit = mob.method_37908().method_17742(new class_3959(from, to,
				class_3959.class_3960.field_17558, class_3959.class_242.field_1348, mob));
			return hit.method_17783() == class_239.class_240.field_1333 ? to : hit.method_17784();
		}

		@Override
		public void method_6268() {
			if (done) return;
			MelrovexConfig c = MelrovexConfig.get();
			class_1309 target = mob.method_5968();
			mob.method_5942().method_6340();
			tick++;
			class_243 lamp = mob.lampPosition();
			if (phase == 0) {
				// The aim follows the target until the last rayLockTicks of the charge.
				boolean locked = tick >= c.rayChargeTicks - c.rayLockTicks;
				if (!locked && target != null) {
					// The aim points from the lamp to 0.4 below the target's eye position.
					aim = target.method_33571().method_1023(0.0, 0.4, 0.0).method_1020(lamp).method_1029();
					mob.method_5988().method_6226(target, 60.0F, 60.0F);
				}
				if (tick % 2 == 0) {
					class_243 e = end(lamp);
					mob.fx(9, lamp.field_1352, lamp.field_1351, lamp.field_1350,
						e.field_1352, e.field_1351, e.field_1350, locked ? 1.0 : 0.0);
				}
				if (tick < c.rayChargeTicks) return;
				class_243 e = end(lamp);
				mob.setMove(VesperineScout.MOVE_RAY_FIRE);
				mob.method_5783(ModSounds.RAY_FIRE, 1.6F, 1.0F);
				mob.fx(8, lamp.field_1352, lamp.field_1351, lamp.field_1350,
					e.field_1352, e.field_1351, e.field_1350, c.rayFireTicks, 0.55);
				mob.fx(13, lamp.field_1352, lamp.field_1351, lamp.field_1350, 0.5);
				phase = 1;
				tick = 0;
			} else {
				// Recoil away from the beam for the first ticks of firing.
				if (tick <= 8) {
					// On firing ticks 1–8 the velocity gains 0.06 a tick against the aim's
					// horizontal part, 0.48 in all.
					mob.method_18799(mob.method_18798()
						.method_1031(-aim.field_1352 * 0.06, 0.0, -aim.field_1350 * 0.06));
				}
				// Damage pulse along the beam.
				if ((tick - 1) % c.rayPulseInterval == 0) {
					// rayPulseInterval must be positive, since it is a divisor. The -1 puts the
					// first pulse on the first firing tick, e.g. ticks 1, 6 and 11 for an interval
					// of 5. The end is recomputed from the current lamp along the locked aim, so
					// the beam follows the scout through its recoil but never turns.
					class_243 e = end(lamp);
					for (class_1309 v : victims(mob, new class_238(lamp, e).method_1014(1.0))) {
						// The victim's box, grown by 0.5, must actually meet the segment from lamp
						// to beam end. The wider search box only gathers candidates.
						if (v.method_5829().method_1014(0.5).method_992(lamp, e).isEmpty()) continue;
						v.method_5643(ModDamageTypes.source(mob.method_37908(), ModDamageTypes.BEAM, mob),
							(float) (c.rayPulseDamage * c.melrovexMobDamageMultiplier));
						if (mob.method_37908() instanceof class_3218 server) {
							server.method_14199(ModParticles.SHARD, v.method_23317(),
								v.method_23318() + v.method_17682() * 0.6, v.method_23321(), 6, 0.2, 0.3, 0.2, 0.15);
						}
					}
				}
				if (tick >= c.rayFireTicks) done = true;
			}
		}

		@Override
		public void method_6270() {
			mob.setMove(VesperineScout.MOVE_NONE);
			next = mob.method_37908().method_8510()
				+ (long)(MelrovexConfig.get().rayCooldownTicks * mob.cooldownFactor());
		}
	}

	/**
	 * Convergence: with two allies on the same target, the three scouts form a
	 * triangle around it and hold through a telegraph, then the area sealed
	 * under the target is struck. A linked scout that dies, has its link broken
	 * or loses sight of the target past the grace period breaks the convergence
	 * early.
	 */
	static final class Convergence extends class_1352 {
		private final VesperineScout mob;
		private long next;
		private int tick;
		private boolean done;
		private List<VesperineScout> linked = List.of();
		/** Consecutive ticks each linked scout has been without sight of the target. */
		private final Map<VesperineScout, Integer> unseen = new HashMap<>();
		private class_243 ground;
		private class_243 focus;

		Convergence(VesperineScout mob) {
			this.mob = mob;
			// No control flags: this goal only orchestrates the linked scouts.
			this.method_6265(EnumSet.noneOf(class_1352.class_4134.class));
		}

		@Override
		public boolean method_6264() {
			class_1309 target = mob.method_5968();
			if (target == null || !target.method_5805() || mob.move() != VesperineScout.MOVE_NONE
					|| mob.isRecovering()) return false;
			// The roll below gives about one chance in 40 per check, and only once the cooldown
			// has passed.
			if (mob.method_37908().method_8510() < next
					|| mob.method_59922().method_43048(40) != 0) return false; // occasional set-piece
			if (mob.method_5739(target) > 16.0F
					|| !mob.method_6057(target)) return false;
			List<VesperineScout> ready = new ArrayList<>();
			for (VesperineScout a : mob.allies(20.0)) {
				if (a.method_5968() == target && a.move() == VesperineScout.MOVE_NONE && !a.isRecovering()
						&& a.convergeTarget == null
						&& a.method_5739(target) <= 18.0F
						&& a.method_6057(target)) ready.add(a);
			}
			if (ready.size() < 2) return false;
			// Allies beyond the nearest two to this scout stay out of the convergence.
			ready.sort(Comparator.comparingDouble(a -> a.method_5858(mob))); // the nearest two
			// This scout is always the first linked entry, and the copy is mutable.
			linked = new ArrayList<>(List.of(mob, ready.get(0), ready.get(1)));
			return true;
		}

		@Override
		public boolean method_6266() {
			// Ending depends only on done. Both the break and the strike set it in the tick.
			return !done;
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6269() {
			MelrovexConfig c = MelrovexConfig.get();
			tick = 0;
			done = false;
			unseen.clear();
			class_1309 target = mob.method_5968();
			// The ground point is centred on the block column under the target, with the target's
			// own y kept. It stays fixed even if the target moves during the telegraph.
			ground = new class_243(Math.floor(target.method_23317()) + 0.5, target.method_23318(),
				Math.floor(target.method_23321()) + 0.5);
			focus = ground.method_1031(0.0, 4.5, 0.0);
			formTriangle(target, c.convergenceFormationRadius);
			for (VesperineScout sib : linked) {
				sib.link(target);
				sib.setMove(VesperineScout.MOVE_CONVERGE);
				sib.method_5942().method_6340();
			}
			mob.method_5783(ModSounds.CONVERGENCE, 1.6F, 1.0F);
			// Effect payload: ground, radius, telegraph ticks, focus, then the linked scouts' ids.
			double[] data = new double[8 + linked.size()];
			// Payload layout: indices 0–2 ground, 3 radius, 4 telegraph ticks, 5–7 focus, then one
			// entity id per linked scout, so three scouts give 11 values.
			data[0] = ground.field_1352;
			data[1] = ground.field_1351;
			data[2] = ground.field_1350;
			// This 3.5 radius only goes to the effect. Which entities are struck is decided by
			// sealCovers.
			data[3] = 3.5;
			data[4] = c.convergenceTelegraphTicks;
			data[5] = focus.field_1352;
			data[6] = focus.field_1351;
			data[7] = focus.field_1350;
			for (int i = 0; i < linked.size(); i++) data[8 + i] = linked.get(i).method_5628();
			mob.fx(20, data);
		}

		/** Spread the linked scouts evenly around the target. Each tries shorter
		 * radii and small turns until it finds a standable spot with sight of the
		 * target that it is already at or can fold to. */
		private void formTriangle(class_1309 target, double radius) {
			List<VesperineScout> order = new ArrayList<>(linked);
			// Order by bearing around the target so the scouts keep their sides.
			ToDoubleFunction<VesperineScout> bearing = s ->
				Math.atan2(s.method_23321() - target.method_23321(), s.method_23317() - target.method_23317());
			// Bearings come from atan2 in (-π, π]. Sorting by them lists the scouts
			// counterclockwise from the one with the lowest angle.
			order.sort(Comparator.comparingDouble(bearing));
			double base = bearing.applyAsDouble(order.get(0));
			for (int i = 0; i < order.size(); i++) {
				VesperineScout sib = order.get(i);
				// Slots are spread evenly from the first scout's own bearing. For three scouts
				// with a base of -2.0 rad they fall at -2.0, about 0.09 and about 2.19 rad, so no
				// scout has to cross to the far side.
				double angle = base + 2 * Math.PI * i / order.size();
				// There are up to fifteen candidates per scout: the radius shrinks by 1.5 twice,
				// and each radius is tried with turns of 0.3 or 0.6 rad either way. If no spot is
				// standable, visible and reachable, the scout keeps its current position.
				slots: for (double r : new double[] {radius, radius - 1.5, radius - 3.0}) {
					for (double turn : new double[] {0.0, 0.3, -0.3, 0.6, -0.6}) {
						class_243 spot = standableNear(sib, target.method_23317() + Math.cos(angle + turn) * r,
							target.method_23318(), target.method_23321() + Math.sin(angle + turn) * r);
						if (spot == null) continue;
						class_243 eye = spot.method_1031(0.0, sib.method_5751(), 0.0);
						boolean seeTarget = sib.method_37908().method_17742(new class_3959(eye, target.method_33571(),
							class_3959.class_3960.field_17558, class_3959.class_242.field_1348, sib))
							.method_17783() == class_239.class_240.field_1333;
						if (!seeTarget) continue; // the spot must have sight of the target
						// Squared distances are compared, so being within 1.5 blocks of the spot
						// counts as in place and no fold is made.
						if (sib.method_19538().method_1025(spot) < 1.5 * 1.5
								|| sib.foldTo(spot)) break slots; // already there, or folded there
					}
				}
			}
		}

		/** A spot near x/z, within three blocks of y, with solid ground below
		 * and room for the scout without collisions or liquid. */
		@Nullable
		private static class_243 standableNear(VesperineScout mob, double x, double y, double z) {
			class_1937 level = mob.method_37908();
			// Scanning from three above down to three below returns the highest standable spot in
			// the column.
			for (int dy = 3; dy >= -3; dy--) {
				class_2338 pos = class_2338.method_49637(x, y + dy, z);
				if (level.method_8320(pos.method_10074()).method_26206(level, pos.method_10074(), class_2350.field_11036)
						&& level.method_8587(mob, mob.method_5864().method_18386().method_30757(
							new class_243(x, pos.method_10264(), z))) && !level.method_22345(
							mob.method_5864().method_18386().method_30757(new class_243(x, pos.method_10264(), z)))) {
					return new class_243(x, pos.method_10264(), z);
				}
			}
			return null;
		}

		@Override
		public void method_6268() {
			if (done) return;
			MelrovexConfig c = MelrovexConfig.get();
			tick++;
			class_1309 target = mob.method_5968();
			for (VesperineScout sib : linked) {
				// Losing sight of the target only breaks the link after the grace period.
				boolean blind = target == null || !sib.method_6057(target);
				// merge adds one per blind tick and yields the running count, while a tick with
				// sight removes the entry, so only consecutive blind ticks count. With a grace of
				// 20, the 20th blind tick in a row breaks the link.
				int hidden = blind ? unseen.merge(sib, 1, Integer::sum) : 0;
				if (!blind) unseen.remove(sib);
				// One failing scout ends the convergence for all of them. The stagger is skipped
				// only for a scout that is already dead.
				if (!sib.method_5805() || sib.linkBroken || target == null
						|| hidden >= c.convergenceSightGraceTicks) {
					// Link broken: stagger the scout and end early.
					mob.fx(16, focus.field_1352, focus.field_1351, focus.field_1350, sib.method_5628());
					mob.method_37908().method_43128(null, focus.field_1352, focus.field_1351, focus.field_1350,
						ModSounds.LINK_BREAK, mob.method_5634(), 1.5F, 1.0F);
					if (sib.method_5805()) sib.stagger();
					// The cooldown below uses integer division, so a cooldown of 601 gives 300.
					done = true;
					// A broken convergence costs half the cooldown.
					next = mob.method_37908().method_8510() + c.convergenceCooldownTicks / 2;
					return;
				}
			}
			// Integer math puts the crescendo at 3/5 of the telegraph, e.g. tick 30 of 50. With
			// fewer than 2 telegraph ticks this is 0, which tick never equals since it is raised
			// before the check, so no crescendo plays.
			if (tick == c.convergenceTelegraphTicks * 3 / 5) {
				mob.method_37908().method_43128(null, focus.field_1352, focus.field_1351, focus.field_1350,
					ModSounds.CONVERGENCE_CRESCENDO, mob.method_5634(), 1.8F, 1.0F);
			}
			if (tick < c.convergenceTelegraphTicks) return;

			// The strike: effects, sounds and release animations, then damage
			// to everything the seal covers around the ground point.
			mob.fx(21);
			mob.fx(13, ground.field_1352, ground.field_1351 + 1.0, ground.field_1350, 1.6);
			mob.method_37908().method_43128(null, ground.field_1352, ground.field_1351, ground.field_1350,
				ModSounds.CONVERGENCE_STRIKE, mob.method_5634(), 2.5F, 1.0F);
			mob.method_37908().method_43128(null, ground.field_1352, ground.field_1351, ground.field_1350,
				ModSounds.CONVERGENCE_SHATTER, mob.method_5634(), 1.6F, 1.0F);
			for (VesperineScout sib : linked) {
				Fx.send((class_3218) mob.method_37908(), sib.method_19538(),
					12, sib.method_5628(), new double[] {5.0});
				sib.triggerAnim("action", "converge_release");
			}
			int gx = class_3532.method_15357(ground.field_1352);
			int gz = class_3532.method_15357(ground.field_1350);
			for (class_1309 e : victims(mob, new class_238(ground, ground).method_1009(4.0, 4.0, 4.0))) {
				// Offsets are whole-block x/z differences from the ground column. The search box
				// reaches only 4 blocks from the ground point, so the seal can hit nothing farther
				// out.
				if (VesperineScout.sealCovers(e.method_31477() - gx, e.method_31479() - gz)) {
					e.method_5643(mob.method_48923().method_48812(mob),
						(float) (c.convergenceDamage * c.melrovexMobDamageMultiplier));
				}
			}
			done = true;
			// Only this scout's own next is advanced, not the allies'.
			next = mob.method_37908().method_8510() + c.convergenceCooldownTicks;
		}

		@Override
		public void method_6270() {
			for (VesperineScout sib : linked) {
				sib.link(null);
				// Only scouts still in MOVE_CONVERGE are reset, so a move set on them elsewhere in
				// the meantime is kept.
				if (sib.move() == VesperineScout.MOVE_CONVERGE) {
					sib.setMove(VesperineScout.MOVE_NONE);
				}
			}
		}
	}

	/**
	 * Holds a linked scout in place, facing its convergence target.
	 */
	static final class ConvergeHold extends class_1352 {
		private final VesperineScout mob;

		ConvergeHold(VesperineScout mob) {
			this.mob = mob;
			this.method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406,
					class_1352.class_4134.field_18407));
		}

		@Override
		public boolean method_6264() {
			return (mob.convergeTarget != null && mob.convergeTarget.method_5805())
				|| mob.move() == VesperineScout.MOVE_STAGGER;
		}

		@Override
		public boolean method_38846() {
			return true;
		}

		@Override
		public void method_6268() {
			mob.method_5942().method_6340();
			if (mob.convergeTarget != null) {
				mob.method_5988().method_6226(mob.convergeTarget, 60.0F, 60.0F);
			}
		}
	}
}
