/*
 * Turns fx packets from the server into client-side visual effects and keeps them alive until they
 * expire. receive picks a palette from the payload's floats, then receiveKind decodes the float
 * array per kind into a new effect in the shared EFFECTS list, a keyed replacement of an existing
 * one, or a call to another client helper. The end-of-tick handler advances and prunes that list,
 * decays flash and shake and eases the danger vignette. The two world render hooks draw the
 * effects split by their late() flag, and the HUD hook draws the vignette and flash from values
 * interpolated between ticks. Public methods such as bladeSample, engineSpiral, wallBand and
 * pylonCrown let other client code feed long-lived effects into the same list by key.
 */
package com.melrovex.client.fx;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.Melrovex;
import com.melrovex.chasm.MoonMarshal;
import com.melrovex.client.FadingScreenEffect;
import com.melrovex.client.LightBeamRenderer;
import com.melrovex.client.MelrovexClientConfig;
import com.melrovex.client.chasm.TitheCutsceneClient;
import com.melrovex.client.chasm.TitheDrainClient;
import com.melrovex.client.chasm.TitheHud;
import com.melrovex.client.device.FoldClient;
import com.melrovex.client.foundry.CleaverClient;
import com.melrovex.client.gear.SpirewardenArmorRenderer;
import com.melrovex.client.lift.FoldGateClient;
import com.melrovex.client.prism.PrismCrescendoClient;
import com.melrovex.client.tithe.TitheDiveClient;
import com.melrovex.client.tithe.TitheSuitClient;
import com.melrovex.client.tithe.TitheUltimateClient;
import com.melrovex.fx.Fx;
import com.melrovex.mob.VesperineScout;
import com.melrovex.pylon.PylonCollapse;
import com.melrovex.pylon.PylonLayout;
import com.melrovex.pylon.RelayLensBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

/** Client half fx dispatcher. Owns the live effect list, advances it on the client tick, renders it in the
 *  world, and draws the hit flash. */
@Environment(EnvType.CLIENT)
public final class FxClient {
	// Every effect lives here and is dropped the tick its tick() returns false. Hard capped at MAX_EFFECTS.
	private static final List<FxEffects.Effect> EFFECTS = new ArrayList<>();
	/**
	 * Checked in add, which silently drops a new effect once 256 are live; keyed goes through add,
	 * so it meets the same limit after its removal step.
	 */
	private static final int MAX_EFFECTS = 256;

	// Screen flash and shake, decayed every client tick; danger vignette, 0..1, eased per tick toward its
	// target. flashO/vignetteO = previous tick values for interpolation.
	private static float flash, flashO, shake;
	/**
	 * Unlike flash and shake these are not reset on a level change; they ease back toward zero
	 * once no charging convergence is near.
	 */
	private static float vignette, vignetteO;
	/**
	 * Stretched over the whole screen by renderFlash and tinted only in alpha.
	 */
	private static final class_2960 VIGNETTE = Melrovex.id("textures/fx/vignette.png");
	/**
	 * Compared by reference each tick; any change, including to or from null, clears the effect
	 * list and the crown map.
	 */
	private static class_638 lastLevel;

	private FxClient() {}

	/**
	 * Packets go to receive, END_CLIENT_TICK drives tick, AFTER_TRANSLUCENT renders effects whose
	 * late() is false and LAST those whose late() is true, and the HUD callback draws vignette and
	 * flash.
	 */
	public static void init() {
		ClientPlayNetworking.registerGlobalReceiver(Fx.Payload.TYPE,
				(p, ctx) -> receive(p));
		ClientTickEvents.END_CLIENT_TICK.register(FxClient::tick);
		WorldRenderEvents.AFTER_TRANSLUCENT.register(ctx -> render(ctx, false));
		WorldRenderEvents.LAST.register(ctx -> render(ctx, true));
		HudRenderCallback.EVENT.register(FxClient::renderFlash);
		HeraldFx.init();
		RequiemFx.init();
	}

	/**
	 * Packets that arrive while field_1687 is null are dropped, not queued.
	 */
	private static void receive(Fx.Payload p) {
		var mc = class_310.method_1551();
		class_638 level = mc.field_1687;
		if (level == null)
			return;
		float[] d = p.data();
		class_1297 entity = p.entity() >= 0 ? level.method_8469(p.entity()) : null;
		// Index of the float carrying the palette for this kind (1 = moon, 2 = sun, else dusk); -1 = none.
		int base = switch (p.kind()) {
			case 4, 9, 10 -> 7;
			case 5 -> 6;
			case 6 -> 5;
			case 7, 11 -> 4;
			default -> -1;
		};
		// Example: kind 6 with d[5] == 2.0 selects SUN; kind 4 needs at least eight floats before
		// d[7] is read, otherwise it falls back to DUSK like any kind not listed.
		FxEffects.palette = base >= 0 && d.length > base && d[base] == 1.0F ? FxEffects.MOON
				: base >= 0 && d.length > base && d[base] == 2.0F ? FxEffects.SUN : FxEffects.DUSK;
		// The palette is a shared static, so it holds the chosen value only while receiveKind
		// builds effects and is restored to DUSK even if building throws.
		try {
			receiveKind(p, level, d, entity);
		} finally {
			FxEffects.palette = FxEffects.DUSK;
		}
	}

	/**
	 * Each branch checks the float count it needs and silently ignores short payloads; v(d, i)
	 * reads d[i..i+2] as a point, so a check of d.length >= 6 covers two points. Kinds not listed
	 * fall into the empty default.
	 */
	private static void receiveKind(Fx.Payload p, class_638 level, float[] d, class_1297 entity) {
		var mc = class_310.method_1551();
		switch (p.kind()) {
			case 1 -> {
				if (d.length >= 3)
					add(new FxEffects.Ripple(v(d, 0)));
			}
			case 2 -> {
				if (d.length < 6)
					return;
				class_243 from = v(d, 0);
				class_243 to = v(d, 3);
				// For a VesperineScout the dash leaves four afterimages at 0, 1/4, 2/4 and 3/4 of
				// the way, stamped now - 6, now - 4, now - 2 and now, so the one nearest the start
				// is the oldest.
				if (entity instanceof VesperineScout s) {
					long now = level.method_8510();
					for (int k = 0; k < 4; k++) {
						class_243 at = from.method_35590(to, k / 4.0);
						s.afterimages.add(new double[] { at.field_1352, at.field_1351, at.field_1350, s.field_6283,
								now - (3 - k) * 2L });
					}
				}
				// A MoonMarshal gets five afterimages at 0 to 4/5 of the path, all stamped now,
				// each with a sixth value of 8, 10, 12, 14 or 16 that grows toward the end point.
				if (entity instanceof MoonMarshal mm) {
					long now = level.method_8510();
					for (int k = 0; k < 5; k++) {
						class_243 at = from.method_35590(to, k / 5.0);
						mm.afterimages.add(new double[] { at.field_1352, at.field_1351, at.field_1350, mm.field_6283,
								now, 8 + 2 * k });
					}
				}
				// The streak is drawn one block above both endpoints.
				add(new FxEffects.Streak(from.method_1031(0.0, 1.0, 0.0), to.method_1031(0.0, 1.0, 0.0)));
			}
			case 3 -> {
				if (d.length >= 6)
					add(new FxEffects.Streak(v(d, 0), v(d, 3)));
			}
			case 4 -> {
				if (d.length >= 7)
					add(new FxEffects.SlashHang(v(d, 0), FxEffects.flatDir(d[3], d[4]), d[5], (int) d[6]));
			}
			case 5 -> {
				if (d.length < 6)
					return;
				class_243 at = v(d, 0);
				// The cut replaces any hanging slash within one block of it.
				EFFECTS.removeIf(e -> e instanceof FxEffects.SlashHang sh && sh.c.method_1025(at) < 1.0);
				add(new FxEffects.SlashCut(at, FxEffects.flatDir(d[3], d[4]), d[5]));
			}
			case 6 -> {
				if (d.length >= 5)
					add(new FxEffects.WarnCircle(v(d, 0), d[3], (int) d[4]));
			}
			case 7 -> {
				if (d.length >= 4)
					add(new FxEffects.Upheaval(v(d, 0), d[3]));
			}
			case 8 -> {
				if (d.length >= 8)
					add(new FxEffects.Beam(v(d, 0), v(d, 3), (int) d[6], d[7]));
			}
			// The key is the caster id times four plus one; the iris aim and burning glass below
			// use offsets two and three on the same id.
			case 9 -> {
				// Aim lines are keyed to the caster, so each update replaces the previous one.
				if (d.length >= 7)
					keyed(new FxEffects.AimLine(v(d, 0), v(d, 3), d[6] > 0.5F), p.entity() * 4 + 1);
			}
			case 10 -> {
				if (d.length >= 7)
					add(new FxEffects.Arc(v(d, 0), FxEffects.flatDir(d[3], d[4]), d[5], d[6]));
			}
			case 11 -> {
				if (d.length >= 4)
					add(new FxEffects.GroundRing(v(d, 0), d[3]));
			}
			case 12 -> {
				if (d.length >= 1 && entity instanceof VesperineScout hs) {
					// The (long) cast truncates d[0]; a later packet overwrites the end time
					// rather than extending it.
					hs.hitStopUntil = level.method_8510() + (long) d[0];
				}
			}
			case 13 -> {
				if (d.length < 4)
					return;
				class_243 at = v(d, 0);
				add(new FxEffects.Impact(at, d[3]));
				// Strength falls off with distance; d[4], when present, is the entity the hit belongs to.
				// Others get no flash and a quarter of the shake.
				class_1297 me = mc.method_1560();
				if (me != null) {
					// near is 1 up to 4 blocks away and reaches 0 at 28; at 16 blocks it is 1 -
					// 12/24 = 0.5, so strength 1 gives a flash of 0.11, a shake of 0.5 for the
					// owner and 0.125 for anyone else.
					float near = class_3532.method_15363(
							1.0F - ((float) me.method_19538().method_1022(at) - 4.0F) / 24.0F, 0.0F, 1.0F);
					boolean yours = d.length < 5 || me.method_5628() == (int) d[4];
					if (yours)
						flash = Math.max(flash, 0.22F * d[3] * near);
					shake = Math.max(shake, d[3] * near * (yours ? 1.0F : 0.25F));
				}
			}
			case 16 -> {
				if (d.length < 3)
					return;
				// With a live convergence for the leader the break goes into it, using link index
				// d[3] or -1 when absent; otherwise a standalone LinkBreak is drawn at d[0..2].
				var c = convergence(p.entity());
				if (c != null)
					c.breakLink(d.length >= 4 ? (int) d[3] : -1);
				else
					add(new FxEffects.LinkBreak(v(d, 0)));
			}
			case 17 -> {
				if (d.length >= 4)
					add(new FxEffects.DeathBurst(v(d, 0), d[3]));
			}
			case 18 -> {
				if (d.length >= 3)
					add(new FxEffects.Overdrive(v(d, 0)));
			}
			case 19 -> {
				if (d.length >= 8)
					add(new FxEffects.Glow(v(d, 0), d[3], (int) d[4], new float[] { d[5], d[6], d[7] }));
			}
			case 20 -> {
				if (d.length < 8)
					return;
				// Floats from index 8 onward are entity ids, so eight floats give an empty array
				// and each extra float adds one.
				int buds = d.length - 8;
				int[] stooges = new int[buds];
				for (int i = 0; i < buds; i++)
					stooges[i] = (int) d[8 + i];
				// Keyed by convergenceKey, so a new convergence for the same leader replaces the
				// old one and cases 16 and 21 can find it again.
				keyed(new FxEffects.Convergence(v(d, 0), d[3], (int) d[4], v(d, 5), stooges),
						convergenceKey(p.entity()));
			}
			case 21 -> {
				// A strike with no live convergence for that leader does nothing.
				var c = convergence(p.entity());
				if (c != null)
					c.strike();
			}
			case 22 -> {
				if (d.length >= 6)
					add(new FxEffects.FoldCrease(p.entity(), (int) d[0], (int) d[1], d[2] > 0.5F, v(d, 3)));
			}
			case 23 -> {
				if (d.length >= 6)
					add(new FxEffects.FoldCracks(v(d, 0), d[3], (int) d[4], (int) d[5]));
			}
			case 24 -> {
				if (d.length >= 4)
					add(new FxEffects.FoldShatter(v(d, 0), (int) d[3]));
			}
			// These kinds are handled wholly by FoldClient, which gets both the raw id and the
			// resolved entity.
			case 25, 26, 27, 28, 30, 43 -> FoldClient.receive(p.kind(), p.entity(), entity, d);
			case 29 -> {
				if (d.length >= 6)
					add(new FxEffects.FoldPillar(v(d, 0), new class_243(d[3], 0.0, d[4]), (int) d[5]));
			}
			case 31 -> {
				if (d.length >= 7)
					add(new FxEffects.FoldImpactStar(v(d, 0), v(d, 3), d[6]));
			}
			case 32 -> {
				if (d.length >= 6)
					add(new FxEffects.FoldRubble(v(d, 0), (int) d[3], (int) d[4], d[5]));
			}
			case 33 -> {
				if (d.length >= 1)
					add(new FxEffects.FoldSpiral(p.entity(), (int) d[0]));
			}
			case 34 -> {
				if (d.length >= 5)
					add(new FxEffects.FoldMotes(p.entity(), v(d, 2), (int) d[0], (int) d[1]));
			}
			case 35 -> {
				if (d.length >= 4)
					add(new FxEffects.FoldDome(v(d, 0), d[3]));
			}
			case 36 -> {
				if (d.length >= 5)
					add(new FxEffects.FoldLights(v(d, 0), d[3], (int) d[4]));
			}
			case 37 -> {
				if (d.length >= 1)
					add(new FxEffects.FoldAura(p.entity(), (int) d[0]));
			}
			case 38 -> {
				if (d.length >= 6)
					add(new FxEffects.FoldTear(p.entity(), v(d, 1), d[4], (int) d[0], (int) d[5]));
			}
			case 39 -> {
				if (d.length >= 1)
					keyed(new FxEffects.ShardMark(p.entity(), (int) d[0]), 0x5A_4D_0000 ^ p.entity());
			}
			case 40 -> {
				for (var e : EFFECTS)
					if (e instanceof FxEffects.ShardMark sm && sm.entity == p.entity())
						sm.hit();
			}
			case 41 -> {
				if (d.length >= 8)
					add(new FxEffects.PylonBreak(pylon(d), d[7]));
			}
			case 42 -> {
				if (d.length >= 8)
					add(new FxEffects.PylonFall(pylon(d), (int) d[7]));
			}
			case 44 -> {
				if (d.length >= 7)
					add(new FxEffects.FoldPunch(v(d, 0), v(d, 3), d[6],
							FoldClient.punchStrike(p.entity()) == 1));
			}
			case 45 -> {
				// Keyed to the bearer, so refiring replaces the existing cage.
				if (d.length >= 4)
					keyed(new FxEffects.AnchorCage(p.entity(), (int) d[0], v(d, 1)), 0x41_43_0000 ^ p.entity());
			}
			case 46 -> {
				// Releases every live cage for this entity; with none it does nothing.
				for (var e : EFFECTS)
					if (e instanceof FxEffects.AnchorCage cg && cg.entity == p.entity())
						cg.release();
			}
			case 47 -> {
				if (d.length >= 6)
					keyed(new FxEffects.WardShell(p.entity(), (int) d[0], (int) d[1], v(d, 2), (int) d[5]),
							0x57_44_0000 ^ p.entity());
			}
			case 48 -> {
				for (var e : EFFECTS)
					if (e instanceof FxEffects.WardShell w && w.entity == p.entity())
						if (d.length >= 1)
							w.hit((int) d[0]);
			}
			case 49 -> {
				for (var e : EFFECTS)
					if (e instanceof FxEffects.WardShell w && w.entity == p.entity())
						w.end(d.length >= 1 && d[0] > 0.5F);
			}
			case 50 -> {
				if (d.length >= 5)
					add(new FxEffects.ChantRing(v(d, 0), d[3], (int) d[4]));
			}
			case 51 -> {
				if (d.length >= 5)
					add(new FxEffects.WaltzRing(v(d, 0), d[3], (int) d[4]));
			}
			case 52 -> {
				if (d.length >= 7)
					add(new FxEffects.WaltzArc(p.entity(), v(d, 0), d[3], d[4], (int) d[5], (int) d[6],
							d.length >= 8 ? (int) d[7] : 0));
			}
			case 53 -> {
				if (d.length < 8)
					return;
				// d[0] and d[1] are ints and the rest is read as points; eight floats give two
				// points, and leftover floats that do not fill a whole point are ignored.
				var path = new class_243[(d.length - 2) / 3];
				for (int i = 0; i < path.length; i++)
					path[i] = v(d, 2 + i * 3);
				add(new FxEffects.SentinelLance((int) d[0], (int) d[1], path));
			}
			case 54 -> {
				if (d.length >= 9)
					add(new FxEffects.SentinelSweep(p.entity(), (int) d[0], (int) d[1], (int) d[2], v(d, 3),
							v(d, 6)));
			}
			case 55 -> {
				if (d.length < 10)
					return;
				var curves = new ArrayList<class_243[]>();
				// Each curve takes nine floats, three points, starting at index 1; ten floats give
				// one curve, nineteen give two, and a partial group at the end is skipped.
				for (int i = 1; i + 9 <= d.length; i += 9)
					curves.add(new class_243[] { v(d, i), v(d, i + 3), v(d, i + 6) });
				add(new FxEffects.JugglePaths((int) d[0], curves));
			}
			case 56 -> {
				if (d.length < 5)
					return;
				// d[1..3] is the beam origin and every float from index 4 on is an eye id.
				var eyes = new int[d.length - 4];
				for (int i = 0; i < eyes.length; i++)
					eyes[i] = (int) d[4 + i];
				add(new FxEffects.JuggleBeams((int) d[0], v(d, 1), eyes));
			}
			case 57 -> {
				if (d.length < 1)
					return;
				// Every float after d[0] is an id, so a one-float packet gives an empty array;
				// keyed per bearer by XOR with the entity id.
				var ids = new int[d.length - 1];
				for (int i = 0; i < ids.length; i++)
					ids[i] = (int) d[1 + i];
				keyed(new FxEffects.BrigadeChains(p.entity(), (int) d[0], ids),
						0x42_43_0000 ^ p.entity());
			}
			case 58 -> {
				if (d.length >= 2)
					FoldGateClient.fold((int) d[0], (int) d[1]);
			}
			case 59 -> {
				if (d.length >= 5)
					FoldGateClient.body(p.entity(), d[0] != 0.0F, (int) d[1],
							new class_243(d[2], d[3], d[4]));
			}
			case 60 -> {
				if (d.length >= 6)
					add(new HeraldFx.Shaft(v(d, 0), d[3], (int) d[4], d[5] > 0.5F));
			}
			case 61 -> {
				if (d.length >= 4)
					add(new HeraldFx.Horn(v(d, 0), (int) d[3]));
			}
			// A missing duration falls back to 100.
			case 62 -> HeraldFx.title(d.length >= 1 ? (int) d[0] : 100);
			case 63 -> {
				if (d.length >= 5)
					add(new HeraldFx.BellGlow(v(d, 0), (int) d[3], d[4] > 0.5F));
			}
			case 64 -> {
				if (d.length >= 8)
					add(new HeraldFx.ConeAim(v(d, 0), d[3], d[4], d[5], d[6], (int) d[7]));
			}
			case 65 -> {
				if (d.length >= 8)
					add(new HeraldFx.Blast(v(d, 0), v(d, 3), d[6], d[7]));
			}
			case 66 -> {
				if (d.length >= 7)
					add(new HeraldFx.SweepWarn(v(d, 0), d[3], d[4], d[5], (int) d[6]));
			}
			case 67 -> {
				if (d.length >= 7)
					add(new HeraldFx.Sweep(v(d, 0), d[3], d[4], d[5], d[6] > 0.5F));
			}
			case 68 -> {
				if (d.length >= 4)
					add(new HeraldFx.Chime(v(d, 0), (int) d[3]));
			}
			case 69 -> {
				if (d.length >= 4)
					add(new HeraldFx.Chain(p.entity(), v(d, 0), (int) d[3]));
			}
			case 70 -> {
				if (d.length < 1)
					return;
				// d[0] is an int and each full group of three floats after it is a point; a bare
				// d[0] gives an empty array.
				var from = new class_243[(d.length - 1) / 3];
				for (int i = 0; i < from.length; i++)
					from[i] = v(d, 1 + i * 3);
				add(new HeraldFx.Turn(p.entity(), (int) d[0], from));
			}
			case 71 -> {
				if (d.length >= 4)
					add(new HeraldFx.Shock(v(d, 0), d[3]));
			}
			case 72 -> {
				if (d.length >= 7)
					add(new HeraldFx.Spokes(v(d, 0), (int) d[3], (int) d[4], d[5], d[6]));
			}
			case 73 -> {
				if (d.length >= 7)
					add(new HeraldFx.Rays(v(d, 0), (int) d[3], d[4], d[5], d[6]));
			}
			case 74 -> {
				if (d.length >= 2)
					add(new HeraldFx.Mark(p.entity(), (int) d[0], (int) d[1]));
			}
			case 75 -> {
				if (d.length >= 6)
					add(new HeraldFx.MarkBreak(v(d, 0), v(d, 3)));
			}
			case 76 -> {
				if (d.length >= 7)
					add(new HeraldFx.Charge(v(d, 0), v(d, 3), (int) d[6]));
			}
			case 77 -> {
				if (d.length >= 8)
					add(new HeraldFx.Beam(v(d, 0), v(d, 3), d[6], (int) d[7]));
			}
			case 78 -> {
				if (d.length >= 1)
					HeraldFx.held(p.entity(), (int) d[0]);
			}
			case 79 -> {
				if (d.length >= 5)
					add(new HeraldFx.Ring(v(d, 0), d[3], (int) d[4]));
			}
			case 80 -> {
				if (d.length >= 3)
					add(new HeraldFx.Crack(v(d, 0)));
			}
			case 81 -> {
				if (d.length >= 4)
					add(new HeraldFx.Shatter(v(d, 0), d[3]));
			}
			case 82 -> {
				if (d.length >= 4)
					add(new HeraldFx.Apart(v(d, 0), d[3]));
			}
			case 83 -> {
				if (d.length >= 3)
					add(new HeraldFx.CoreGlow(v(d, 0)));
			}
			case 84 -> {
				if (d.length >= 7)
					add(new HeraldFx.Fold(p.entity(), v(d, 0), v(d, 3), (int) d[6]));
			}
			case 85 -> {
				if (d.length < 7)
					return;
				// Unlike kind 53 there is no leading second int: d[0] is passed as the second
				// argument, the first is fixed at 0 and points start at index 1, so seven floats
				// give two points.
				var sp = new class_243[(d.length - 1) / 3];
				for (int i = 0; i < sp.length; i++)
					sp[i] = v(d, 1 + i * 3);
				add(new FxEffects.SentinelLance(0, (int) d[0], sp, 0.3F));
			}
			case 86, 87, 88, 89, 90, 91 -> ClarionFx.receive(p.kind(), p.entity(), d);
			case 92 -> RequiemFx.receive(p.entity(), d);
			case 93 -> LullabyFx.receive(p.entity(), d);
			case 94 -> FanfareFx.receive(p.entity(), d);
			case 95 -> {
				if (d.length < 8)
					return;
				// Same layout as kind 53, with an extra trailing argument of 0.6 where kind 85
				// passes 0.3.
				var sp = new class_243[(d.length - 2) / 3];
				for (int i = 0; i < sp.length; i++)
					sp[i] = v(d, 2 + i * 3);
				add(new FxEffects.SentinelLance((int) d[0], (int) d[1], sp, 0.6F));
			}
			case 96 -> {
				if (d.length >= 4)
					add(new SentinelFx.GuardRing(v(d, 0), d[3]));
			}
			case 97 -> {
				// d[0..2] is the origin; each following group of nine holds block offsets whose first six
				// values are two x/y/z points relative to that origin.
				if (d.length < 3)
					return;
				int tlen = d.length - 3;
				int segments = tlen / 9;
				// The origin is rounded, so 10.4 becomes 10 and a group starting 1, 0, 2 becomes
				// 11, oy, oz + 2; values 6 to 8 of each group are rounded but not shifted, and
				// floats past the last full group of nine are ignored.
				int ox = Math.round(d[0]), oy = Math.round(d[1]), oz = Math.round(d[2]);
				int[] path = new int[segments * 9];
				for (int k = 0; k < segments * 9; k++) {
					int c = k % 9;
					int v = Math.round(d[3 + k]);
					path[k] = (c == 0 || c == 3) ? v + ox
							: (c == 1 || c == 4) ? v + oy : (c == 2 || c == 5) ? v + oz : v;
				}
				LightBeamRenderer.entityBeam(p.entity(), path);
			}
			case 98 -> {
				if (d.length >= 2)
					FadingScreenEffect.howl(d[0], (int) d[1]);
			}
			case 99 -> TitheCutsceneClient.start(p.entity());
			case 100 -> TitheDrainClient.receive(p.entity(), d);
			// A missing duration falls back to 100.
			case 101 -> TitheHud.title(d.length >= 1 ? (int) d[0] : 100);
			// A missing duration falls back to 400.
			case 102 -> SpirewardenArmorRenderer.darken(p.entity(), d.length >= 1 ? (int) d[0] : 400);
			case 103 -> TitheSuitClient.receive(p.entity(), d);
			case 104 -> TitheDiveClient.receive(p.entity(), d);
			case 105 -> TitheUltimateClient.receive(p.entity(), d);
			case 106 -> {
				if (d.length >= 5)
					TithePunchFx.hit(v(d, 0), d[3], d[4]);
			}
			case 107 -> TitheSlamFx.receive(p.entity(), d);
			case 108 -> TitheHeldFx.momentum(p.entity(), d);
			case 109 -> TitheHeldFx.overdrive(p.entity(), d);
			case 110 -> {
				if (d.length < 6)
					return;
				// Every three floats from index 0 make a point; six floats give two points, and
				// seven still give two.
				var pts = new class_243[d.length / 3];
				for (int i = 0; i < pts.length; i++)
					pts[i] = v(d, i * 3);
				add(new FxEffects.DawnlensShot(pts));
			}
			// d[0] below 1.5 is a keyed aim line, otherwise the lance itself.
			case 111 -> {
				if (d.length >= 8) {
					// d[0] of 0 or 1 gives an aim line whose flag is d[0] > 0.5; 2 or more gives a
					// lance that reads d[7] as an int. Both need eight floats.
					if (d[0] < 1.5F)
						keyed(new FxEffects.IrisAim(v(d, 1), v(d, 4), d[0] > 0.5F), p.entity() * 4 + 2);
					else
						add(new FxEffects.IrisLance(v(d, 1), v(d, 4), (int) d[7]));
				}
			}
			case 112 -> {
				if (d.length >= 5) {
					// The lens count is d[4] clamped to the points actually present and never
					// negative: with n = 5 and eleven floats, (11 - 5) / 3 = 2 lenses are read.
					int n = (int) d[4];
					var lenses = new class_243[Math.max(0, Math.min(n, (d.length - 5) / 3))];
					for (int i = 0; i < lenses.length; i++)
						lenses[i] = v(d, 5 + i * 3);
					keyed(new FxEffects.BurningGlass(v(d, 0), d[3], lenses), p.entity() * 4 + 3);
				}
			}
			case 113 -> CleaverClient.receive(entity, d);
			case 114 -> GlasswrightFx.receive(p.entity(), d);
			case 115 -> PrismFx.receive(d);
			case 116 -> PrismFx.receiveArch(p.entity(), d);
			case 117 -> PrismCrescendoClient.receive(p.entity(), d);
			case 118 -> PrismFx.receiveWake(p.entity(), d);
			default -> {
			}
		}
	}

	// One crown per pylon, reused while it stays in the effect list. Crowns fade themselves out when no
	// longer seen.
	private static final Map<Long, FxEffects.PylonCrown> CROWNS = new HashMap<>();

	// One convergence per leader.
	private static int convergenceKey(int leader) {
		// The multiply by four leaves room for other per-entity offsets, such as the aim lines at
		// + 1 and + 2.
		return leader * 4 + 3;
	}

	/**
	 * Linear scan of the live list; returns null when the leader has no convergence, which callers
	 * treat as nothing to update.
	 */
	private static FxEffects.Convergence convergence(int leader) {
		int k = convergenceKey(leader);
		for (var e : EFFECTS)
			if (e.key == k && e instanceof FxEffects.Convergence c)
				return c;
		return null;
	}

	/**
	 * d[0..2] seed the layout through PylonCollapse.seedOf and d[3..6] are truncated to ints;
	 * callers check d.length >= 8 first.
	 */
	private static PylonLayout pylon(float[] d) {
		return new PylonLayout(PylonCollapse.seedOf(d[0], d[1], d[2]), (int) d[3], (int) d[4], (int) d[5],
				(int) d[6]);
	}

	/** Keeps the crown of a lit relay lens alive, creating it if it is not already live. */
	public static void pylonCrown(RelayLensBlockEntity be) {
		// Unlit lenses return early, so their crown is no longer marked seen.
		if (!be.lit())
			return;
		// The block position packed into a long keys the crown map.
		long key = be.method_11016().method_10063();
		var crown = CROWNS.get(key);
		// The map entry alone is not trusted: a crown counts as live only while it is still in
		// EFFECTS, otherwise a fresh one is built.
		if (crown == null || !EFFECTS.contains(crown)) {
			crown = new FxEffects.PylonCrown(be.method_11016(), be.colour(), be.footDy(), be.tips());
			CROWNS.put(key, crown);
			EFFECTS.add(crown);
		}
		// Called on every visit, new or reused, which is what keeps the crown from fading.
		crown.seen();
	}

	/**
	 * Callers keep i + 2 in range through their length checks.
	 */
	private static class_243 v(float[] d, int i) {
		return new class_243(d[i], d[i + 1], d[i + 2]);
	}

	static void add(FxEffects.Effect e) {
		if (EFFECTS.size() < MAX_EFFECTS)
			EFFECTS.add(e);
	}

	/** The live effect list. */
	static List<FxEffects.Effect> all() {
		// Returns the list itself, not a copy, so callers see and can change the live effects.
		return EFFECTS;
	}

	/** Whether some live effect carries the key. */
	static boolean hasKey(int key) {
		// Linear scan; any effect type counts, not just one class.
		for (var e : EFFECTS)
			if (e.key == key)
				return true;
		return false;
	}

	/** Feeds one sample of the owner's blade trail; moon selects the moon palette. */
	public static void bladeSample(int owner, class_243 root, class_243 tip, boolean cutting, boolean moon) {
		// true maps to palette 1 (moon) and false to 0, which the int overload treats as dusk.
		bladeSample(owner, root, tip, cutting, moon ? 1 : 0);
	}

	/** Feeds one sample of the owner's blade trail. A new trail is only started while cutting; palette
	 *  1 = moon, 2 = sun, else dusk. */
	public static void bladeSample(int owner, class_243 root, class_243 tip, boolean cutting, int palette) {
		var mc = class_310.method_1551();
		if (mc.field_1687 == null)
			return;
		// One trail per owner, keyed by XOR with the owner id.
		int key = 0x6B1A_D000 ^ owner;
		FxEffects.BladeTrail trail = null;
		// The scan does not stop early, so the last match in list order is used.
		for (var e : EFFECTS)
			if (e.key == key && e instanceof FxEffects.BladeTrail b)
				trail = b;
		if (trail == null) {
			// A non-cutting sample with no trail is dropped, so trails begin only on a cutting
			// sample, while later samples keep feeding an existing trail even when not cutting.
			if (!cutting)
				return;
			FxEffects.palette = palette == 1 ? FxEffects.MOON
					: palette == 2 ? FxEffects.SUN : FxEffects.DUSK;
			try {
				trail = new FxEffects.BladeTrail();
			} finally {
				FxEffects.palette = FxEffects.DUSK;
			}
			keyed(trail, key);
		}
		// The sample time is the level's method_8510 value plus method_60637(false) of the client
		// tick counter, the same call render uses for interpolation.
		trail.sample(mc.field_1687.method_8510() + mc.method_60646().method_60637(false), root, tip, cutting);
	}

	/** Updates the owner's engine spiral, creating it if needed. */
	public static void engineSpiral(int owner, class_243 at, float spin, float strength) {
		// An existing spiral is updated in place; otherwise keyed installs a fresh one under this
		// key.
		int key = 0x7177_E000 ^ owner;
		for (var e : EFFECTS)
			if (e.key == key && e instanceof FxEffects.EngineSpiral s) {
				s.set(at, spin, strength);
				return;
			}
		var s = new FxEffects.EngineSpiral();
		s.set(at, spin, strength);
		keyed(s, key);
	}

	/** Updates the owner's wall band, creating it in the moon palette if needed. */
	public static void wallBand(int owner, class_243 from, class_243 to, float strength) {
		int key = 0x5A11_B000 ^ owner;
		for (var e : EFFECTS)
			if (e.key == key && e instanceof FxEffects.WallBand w) {
				w.set(from, to, strength);
				return;
			}
		// Reset to DUSK in finally so a failing constructor or set cannot leave later effects in
		// the moon palette.
		FxEffects.palette = FxEffects.MOON;
		try {
			var w = new FxEffects.WallBand();
			w.set(from, to, strength);
			keyed(w, key);
		} finally {
			FxEffects.palette = FxEffects.DUSK;
		}
	}

	/** Replaces any live effect carrying this key with the given one. */
	static void keyed(FxEffects.Effect e, int key) {
		// The key is set before removal; if the list is still full after removal, add drops e and
		// no effect carries the key.
		e.key = key;
		EFFECTS.removeIf(x -> x.key == key);
		add(e);
	}

	// ---------- tick ----------

	private static void tick(class_310 mc) {
		// Runs before the null and method_1493 checks, so clearing also happens when the level
		// becomes null.
		if (mc.field_1687 != lastLevel) {
			// World changed: drop every effect and crown from the previous one.
			EFFECTS.clear();
			CROWNS.clear();
			flash = shake = flashO = 0;
			lastLevel = mc.field_1687;
		}
		// While method_1493 is true nothing ages: effects, flash, shake and vignette all hold
		// their values.
		if (mc.field_1687 == null || mc.method_1493())
			return;
		HeraldFx.tickTitle();
		HeraldFx.tickHeld();
		// Iterating a copy lets the list change during the loop without a
		// ConcurrentModificationException; remove(e) drops the first equal element from the real
		// list.
		for (var e : new ArrayList<>(EFFECTS))
			if (!e.tick())
				EFFECTS.remove(e);
		// Keeps CROWNS in step with the list so pylonCrown rebuilds expired crowns.
		CROWNS.values().removeIf(c -> !EFFECTS.contains(c));
		// flashO keeps the pre-decay value so renderFlash can interpolate between ticks.
		flashO = flash;
		// Example: a flash of 0.22 falls to 0.132, 0.079, 0.048 and so on, drops below 0.01 after
		// seven decays and is zero on the eighth tick.
		flash = flash < 0.01F ? 0 : flash * 0.6F;
		// Shake decays more slowly: 1.0 falls below 0.03 after eleven decays and is zero on the
		// twelfth tick.
		shake = shake < 0.03F ? 0 : shake * 0.72F;
		// Danger: a charging convergence raises the vignette strongly inside its seal, weakly within 12
		// blocks.
		float want = 0;
		class_1297 me = mc.method_1560();
		if (me != null) {
			for (var e : EFFECTS)
				if (e instanceof FxEffects.Convergence c && c.phase == 0) {
					// bx and bz are the viewer's block offsets from the seal's ground block, which
					// sealCovers tests; the y check allows less than four blocks of height
					// difference.
					int bx = me.method_31477() - class_3532.method_15357(c.ground.field_1352);
					int bz = me.method_31479() - class_3532.method_15357(c.ground.field_1350);
					double dx = me.method_23317() - c.ground.field_1352, dz = me.method_23321() - c.ground.field_1350;
					// Example: with t = 0.5, inside the seal want becomes 0.35 + 0.325 = 0.675;
					// outside it but within 12 blocks horizontally (144 = 12 squared) it becomes
					// 0.075.
					float t = c.chargeT(0);
					if (VesperineScout.sealCovers(bx, bz) && Math.abs(me.method_23318() - c.ground.field_1351) < 4)
						want = Math.max(want, 0.35F + 0.65F * t);
					else if (dx * dx + dz * dz <= 144.0)
						want = Math.max(want, 0.15F * t);
				}
		}
		vignetteO = vignette;
		// Closes a quarter of the remaining gap each tick: from 0 toward 1 it goes 0.25, 0.4375,
		// 0.578.
		vignette += (want - vignette) * 0.25F;
	}

	// ---------- render ----------

	private static void render(WorldRenderContext ctx, boolean late) {
		// An empty list skips both passes without touching the buffers.
		if (EFFECTS.isEmpty())
			return;
		var mc = class_310.method_1551();
		class_4184 cam = ctx.camera();
		// The pose is copied into a new Matrix4f so effects cannot alter the context's stack;
		// without a matrix stack the identity is used.
		Matrix4f pose = ctx.matrixStack() != null
				? new Matrix4f(ctx.matrixStack().method_23760().method_23761()) : new Matrix4f();
		class_4597.class_4598 buffers = mc.method_22940().method_23000();
		var draw = new FxDraw(buffers, pose, cam.method_19326(), cam.method_35689(), cam.method_19336(),
				ctx.tickCounter().method_60637(false));
		// Each effect draws in exactly one pass, chosen by late(); method_22993 is called on the
		// shared buffers only when this pass drew something.
		boolean any = false;
		for (var e : EFFECTS)
			if (e.late() == late) {
				e.render(draw);
				any = true;
			}
		if (any)
			buffers.method_22993();
	}

	public static boolean viewHeld() {
		return HeraldFx.viewHeld();
	}

	/** Locally raised flash and shake. */
	public static void kick(float strength) {
		// Same scale as an owned impact at full nearness: strength 1 gives a flash of 0.22 and a
		// shake of 1, never lowering a stronger pending value.
		flash = Math.max(flash, 0.22F * strength);
		shake = Math.max(shake, strength);
	}

	private static void renderFlash(class_332 g, class_9779 dt) {
		// Both overlays interpolate between the previous and current tick values by the fractional
		// tick.
		float dv = class_3532.method_16439(dt.method_60637(false), vignetteO, vignette);
		var cfg = MelrovexClientConfig.get();
		// The vignette is drawn before the impactFlash check, so turning off the flash does not
		// hide it.
		if (cfg.dangerVignette && dv > 0.01F) {
			RenderSystem.enableBlend();
			// Alpha is capped at 1; the colour is reset afterwards so later HUD drawing is not
			// tinted.
			g.method_51422(1.0F, 1.0F, 1.0F, Math.min(1.0F, dv));
			g.method_25290(VIGNETTE, 0, 0, 0.0F, 0.0F, g.method_51421(), g.method_51443(), g.method_51421(),
					g.method_51443());
			g.method_51422(1.0F, 1.0F, 1.0F, 1.0F);
			RenderSystem.disableBlend();
		}
		if (!cfg.impactFlash)
			return;
		float L = class_3532.method_16439(dt.method_60637(false), flashO, flash);
		// With this option on the flash is capped to 0.25 then scaled by 0.6, so it never exceeds
		// 0.15: 0.3 becomes 0.15 and 0.1 becomes 0.06.
		if (class_310.method_1551().field_1690.method_41784().method_41753())
			L = Math.min(L, 0.25F) * 0.6F;
		if (L < 0.005F)
			return;
		// Example: L = 0.11 gives alpha 28, placed in the top byte over a fixed RGB.
		int a = class_3532.method_15340((int) (L * 255.0F), 0, 255);
		g.method_25294(0, 0, g.method_51421(), g.method_51443(), (a << 24) | 0x00FFF0F6);
	}

	/** Screen shake: rotates the pose by two sine waves driven by the game time, scaled by the current shake,
	 *  the configured strength and the screen effect scale option. */
	public static void applyShake(class_4587 poses, float partialTick) {
		var cfg = MelrovexClientConfig.get();
		if (!cfg.screenShake || shake <= 0)
			return;
		var mc = class_310.method_1551();
		// Three multipliers; a zero from either setting turns the shake off through the 0.001
		// check.
		double mag = shake * cfg.screenShakeStrength * mc.field_1690.method_48974().method_41753();
		if (mag <= 0.001)
			return;
		// Time falls back to 0 without a level; at mag 1 the first rotation peaks at 1.6 degrees
		// and the second at 1.1, at rates of 3.7 and 2.9 so the two waves drift out of step.
		float t = (mc.field_1687 != null ? mc.field_1687.method_8510() : 0L) + partialTick;
		poses.method_22907(class_7833.field_40718.rotationDegrees((float) (Math.sin(t * 3.7) * 1.6 * mag)));
		poses.method_22907(class_7833.field_40714
				.rotationDegrees((float) (Math.sin(t * 2.9 + 1.3) * 1.1 * mag)));
	}
}
