package com.melrovex.client.prism;

import com.mojang.blaze3d.systems.RenderSystem;
import com.melrovex.client.MelrovexClientConfig;
import com.melrovex.client.device.FoldClient;
import com.melrovex.client.foundry.HighNoonScene;
import com.melrovex.client.fx.PrismFx;
import com.melrovex.prism.PrismCrescendo;
import com.melrovex.registry.ModSounds;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1144;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_742;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

/**
 * Client side of the Prism Crescendo: drives the local player along the passes, directs the
 * camera, poses the figures and draws the overlay.
 */
@Environment(EnvType.CLIENT)
public final class PrismCrescendoClient {

    private PrismCrescendoClient() {}

    /**
     * One run per caster, keyed by entity id. Runs leave on an explicit close tail, on an expired
     * tail, or when local() finds the local player's run past LENGTH.
     */
    static final Map<Integer, Run> RUNS = new ConcurrentHashMap<>();

    /** The score played under the local player's own run, or null. */
    private static class_1113 score;

    /** Hook the per-tick driver. */
    public static void init() {
        PrismDrain.init();
        PrismImpact.init();
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            drive();
            square();
        });
    }

    /** Moves the local player along whichever pass is running and holds the facing. */
    static void drive() {
        class_310 mc = class_310.method_1551();
        Run r = local();
        if (r == null || mc.field_1724 == null || mc.field_1687 == null) return;
        // Ticks since the cast. Pass k owns the window from FLOW[k] up to the next pass's FLOW, or
        // up to SHEATHE for the last of the nine. Passes whose landing is still unknown are
        // skipped.
        float a = mc.field_1687.method_8510() - r.start;
        for (int k = 0; k < 9; k++) {
            if (r.land[k] == null) continue;
            int g0 = PrismCrescendo.FLOW[k];
            int next = k < 8 ? PrismCrescendo.FLOW[k + 1] : PrismCrescendo.SHEATHE;
            if (a < g0 || a >= next) continue;
            // On the pass while it moves, then parked at its landing until the next one starts.
            class_243 at = a < PrismCrescendo.stopAt(k)
                    ? PrismCrescendo.pass(k, r.from[k], r.land[k], r.via(k), PrismCrescendo.moving(k, a))
                    : r.land[k];
            mc.field_1724.method_5814(at.field_1352, at.field_1351, at.field_1350);
            // Velocity and fall distance are cleared on every tick of forced placement, so the
            // position set above is not followed by drift and no fall distance builds up.
            mc.field_1724.method_18799(class_243.field_1353);
            mc.field_1724.field_6017 = 0.0F;
            float f = r.facing(a);
            mc.field_1724.method_36456(f);
            mc.field_1724.method_5847(f);
        }
    }

    /** Tilts a running caster's model into the motion. */
    public static void lean(class_1657 player, class_4587 pose, float partial) {
        Run r = RUNS.get(player.method_5628());
        class_310 mc = class_310.method_1551();
        if (r == null || mc.field_1687 == null) return;
        float a = age(r, partial);
        // The window opens one tick before the first pass because the wind-up lean in Run.lean
        // starts at FLOW[k] - 1.
        if (a < PrismCrescendo.FLOW[0] - 1 || a > PrismCrescendo.SHEATHE) return;
        float[] l = r.lean(a);
        if (l[0] == 0.0F && l[1] == 0.0F) return;
        // Pivot about mid-body.
        pose.method_22904(0.0, 0.9, 0.0);
        pose.method_22907(class_7833.field_40714.rotation(-l[0]));
        pose.method_22907(class_7833.field_40718.rotation(-l[1]));
        pose.method_22904(0.0, -0.9, 0.0);
    }

    /** The knock-back offset of a foe just after a cut lands, or null. */
    public static class_243 recoil(class_1297 e, float partial) {
        for (Run r : RUNS.values()) {
            if (r.foe != e.method_5628()) continue;
            float a = age(r, partial);
            for (int k = 0; k < 9; k++) {
                if (r.land[k] == null) continue;
                // Ticks since pass k's cut lands. Only the first pass inside its 0..6 tick window
                // counts.
                float t = a - PrismCrescendo.hit(k);
                float held = 2.0F;
                if (t < 0.0F || t > held + 4.0F) continue;
                // Snap out over one tick, hold, then ease back over four.
                float back = class_3532.method_15363((t - held) / 4.0F, 0.0F, 1.0F);
                // Ease out to full over the first tick, hold at 1 until t = 2, then smoothstep
                // back to 0 by t = 6. For example, t = 0.5 gives 0.75 and t = 4 gives 0.5.
                float push = t < 1.0F ? 1.0F - (1.0F - t) * (1.0F - t)
                        : 1.0F - back * back * (3.0F - 2.0F * back);
                // At full push the foe moves 0.35 blocks along the cut's horizontal direction and
                // 0.06 up.
                return r.cutWay(k).method_1021(0.35 * push).method_1031(0.0, 0.06 * push, 0.0);
            }
        }
        return null;
    }

    /** True for the first ticks after a cut lands on this foe. */
    public static boolean flashing(class_1297 e, float partial) {
        for (Run r : RUNS.values()) {
            if (r.foe != e.method_5628()) continue;
            float a = age(r, partial);
            for (int k = 0; k < 9; k++) {
                float t = a - PrismCrescendo.hit(k);
                // The window is 0 <= t < 3, so the flash covers ticks 0, 1 and 2 after the hit.
                if (r.land[k] != null && t >= 0.0F && t < 3.0F) return true;
            }
        }
        return false;
    }

    public static class_4597 whiteFlash(class_4597 buffers) {
        return new WhiteFlash(buffers);
    }

    /** Stops the score, and starts it afresh when {@code on}. */
    static void score(boolean on) {
        class_1144 sounds = class_310.method_1551().method_1483();
        // Any earlier instance is always stopped first, so at most one score instance is ever
        // held.
        if (score != null) sounds.method_4870(score);
        score = null;
        if (!on) return;
        score = new class_1109(ModSounds.PRISM_CRESCENDO.method_14833(), class_3419.field_15248, 1.0F, 1.0F,
                class_5819.method_43047(), false, 0, class_1113.class_1114.field_5478, 0.0, 0.0, 0.0, true);
        sounds.method_4873(score);
    }

    public static boolean scorePlaying() {
        return score != null && class_310.method_1551().method_1483().method_4877(score);
    }

    public static Run run(int player) {
        return RUNS.get(player);
    }

    /**
     * Re-assert the run's facing as body and head yaw on every caster that is still within
     * its run, so the model turns with the passes.
     */
    static void square() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        for (Run r : RUNS.values()) {
            // Runs past LENGTH are skipped here but not removed. Removal of the local run happens
            // in local().
            if ((mc.field_1687.method_8510() - r.start) > PrismCrescendo.LENGTH) continue;
            if (!(mc.field_1687.method_8469(r.player) instanceof class_1309 e)) continue;
            float gyaw = r.facing(age(r, 0.0F));
            e.field_6220 = gyaw;
            e.field_6283 = gyaw;
            e.field_6259 = gyaw;
            e.field_6241 = gyaw;
        }
    }

    /**
     * A run arrived. {@code d} is {@code [foe, age, rx, ry, rz, radius, yaw, (tx, tz)]}. Age -2
     * carries one pass's points, another negative age ends the run, anything else starts it at
     * that age.
     */
    public static void receive(int playerId, float[] d) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || d.length < 2) return;
        // The age comes over the wire as a float and is truncated to whole ticks.
        int age = (int) d[1];
        if (age == -2) {
            Run r = RUNS.get(playerId);
            // A segment packet needs 16 floats: segment index, then from, land, centre and heart
            // (three each), then the set facing. If it arrives before its run is known, or with an
            // index outside 0..8, it is dropped.
            if (r != null && d.length >= 16) {
                int seg = (int) d[2];
                if (seg >= 0 && seg < 9) {
                    r.from[seg] = new class_243(d[3], d[4], d[5]);
                    r.land[seg] = new class_243(d[6], d[7], d[8]);
                    r.centre[seg] = new class_243(d[9], d[10], d[11]);
                    r.heart[seg] = new class_243(d[12], d[13], d[14]);
                    r.face[seg] = d[15];
                }
            }
            return;
        }

        if (age < 0) {
            Run r = RUNS.get(playerId);
            // A tail only clears a run when it says so outright, or when the run has expired.
            if (r != null && (d.length < 3 || d[2] == 0f
                    || (mc.field_1687.method_8510() - r.start) >= PrismCrescendo.LENGTH)) {
                RUNS.remove(playerId);
                // The score stops only on an explicit close, not when an expired run is cleared.
                if (mc.field_1724 != null && playerId == mc.field_1724.method_5628()
                        && d.length >= 3 && d[2] == 0f) score(false);
            }
            return;
        }
        if (d.length < 7) return;
        // Idempotent: a run already known is not re-seeded.
        if (RUNS.containsKey(playerId)) return;

        class_1297 ent = mc.field_1687.method_8469(playerId);
        class_243 rift = new class_243(d[2], d[3], d[4]);
        // The step-plane heading uses the explicit x and z when sent. Otherwise it is derived from
        // the yaw in d[6].
        class_243 through = d.length >= 9
                ? new class_243(d[7], 0.0, d[8])
                : class_243.method_1030(0.0F, d[6]);
        // Start is back-dated by the reported age, so a run received at age 30 behaves as if it
        // began 30 ticks ago. If the caster entity is not loaded, the origin falls back to 1.4
        // below the rift.
        Run run = new Run(playerId, (int) d[0], mc.field_1687.method_8510() - age, rift,
                ent != null ? ent.method_19538() : rift.method_1031(0.0, -1.4, 0.0), through, d[5], d[6]);
        RUNS.put(playerId, run);
        square(); // apply the facing straight away
        // Only the caster's own freshly cast run gets the score; a run reaching us already old does not.
        if (mc.field_1724 != null && playerId == mc.field_1724.method_5628() && age <= 3)
            score(true);
        // Opening animation and effects only for a fresh run, not for one joined mid-way.
        if (age < 10) {
            if (ent instanceof class_742 p) {
                FoldClient.play(p, "prism_crescendo", 0);
            }
            PrismFx.crescendo(playerId, run.foe, run.start, run.rift, run.radius, run.yaw);
        }
    }

    /** The start of the known run closest to {@code worldTime} within 40 ticks, else {@code worldTime}. */
    public static long startFor(long worldTime) {
        long best = worldTime;
        // Only runs strictly closer than 40 ticks qualify. For example, with worldTime 1000 and
        // runs at 970 and 1020, the result is 1020 (20 is closer than 30).
        long bestDist = 40;
        for (Run r : RUNS.values()) {
            long d = Math.abs(r.start - worldTime);
            if (d >= bestDist) continue;
            bestDist = d;
            best = r.start;
        }
        return best;
    }

    static Run local() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return null;
        Run r = RUNS.get(mc.field_1724.method_5628());
        if (r == null) return null;
        // Age out locally too, so a lost close packet cannot leave the player standing.
        if ((mc.field_1687.method_8510() - r.start) > PrismCrescendo.LENGTH) {
            RUNS.remove(mc.field_1724.method_5628());
            return null;
        }
        return r;
    }

    /** Run age now, in ticks. */
    public static float age(Run r, float partialTick) {
        class_310 mc = class_310.method_1551();
        return mc.field_1687 == null ? 0 : (float) (mc.field_1687.method_8510() - r.start) + partialTick;
    }

    /** The local run, or else the nearest live run whose rift lies within {@code reach} of the camera. */
    static Run near(class_243 cam, double reach) {
        Run mine = local();
        if (mine != null) return mine;
        Run best = null;
        // Distances are compared squared. A rift exactly at reach is excluded.
        double bd = reach * reach;
        class_310 mc = class_310.method_1551();
        for (Run r : RUNS.values()) {
            // Remote runs older than 265 ticks are ignored, whether or not a close has arrived.
            if (mc.field_1687 != null && (mc.field_1687.method_8510() - r.start) > 265L) continue;
            double d = r.rift.method_1025(cam);
            if (d >= bd) continue;
            bd = d;
            best = r;
        }
        return best;
    }

    /** Whether the player has device cinematics enabled. */
    static boolean cinematic() {
        return MelrovexClientConfig.get().deviceCinematics;
    }

    /** True while the local player's own run has taken the camera. */
    public static boolean cameraAway() {
        return local() != null && cinematic();
    }

    /** Same as {@link #cameraAway}. */
    public static boolean playing() {
        return cameraAway();
    }

    /** True while the local player's own run is active, with or without cinematics. */
    public static boolean holdsStill() {
        return local() != null;
    }

    /**
     * The camera this run commands: {@code [x, y, z, yaw, pitch]}, or null to leave the view alone.
     */
    public static double[] cameraShot(class_1297 ent, float partialTick) {
        class_310 mc = class_310.method_1551();
        if (ent != mc.field_1724 || mc.field_1687 == null) return null;
        Run r = local();
        if (r == null || !cinematic()) return null;
        float age = age(r, partialTick);

        // The hand-back below runs from END (255) over HOME (6) ticks and finishes at 261. Past
        // LENGTH the view is released whether or not that ease is complete.
        if (age > PrismCrescendo.LENGTH) return null; // eased home, then hand back
        class_243 pos = ent.method_30950(partialTick);
        class_243 up = new class_243(0.0, 1.0, 0.0);
        class_243 heading = class_243.method_1030(0.0F, r.yaw);
        class_243 right = class_243.method_1030(0.0F, r.yaw + 90.0F);
        // A quarter turn of the step-plane heading, to the right.
        class_243 tRight = new class_243(-r.through.field_1350, 0.0, r.through.field_1352);
        class_1297 foe = mc.field_1687.method_8469(r.foe);
        class_243 fpos = foe != null
                ? foe.method_30950(partialTick) : r.origin.method_1019(r.through.method_1021(7.0));
        class_243 eye, look;
        if (age < 20f) {
            // Behind the shoulder, drifting forward.
            float p = age / 20f;
            eye = pos.method_1019(right.method_1021(0.9))
                    .method_1019(heading.method_1021(-1.6 + 0.4 * p)).method_1019(up.method_1021(2.0));
            look = pos.method_1019(heading.method_1021(5.0)).method_1019(up.method_1021(1.2));
        } else if (age < 32f) {
            // High and wide off the rift, swinging in.
            float p = (age - 20f) / 12f;
            eye = r.rift.method_1019(right.method_1021(9.0F - 2.0F * p))
                    .method_1019(heading.method_1021(-6.0)).method_1019(up.method_1021(7.5));
            look = pos.method_1019(heading.method_1021(4.0));
        } else if (age < 44f) {
            // Front right of the player.
            eye = pos.method_1019(right.method_1021(2.6)).method_1019(heading.method_1021(2.3))
                    .method_1019(up.method_1021(1.6));
            look = pos.method_1019(heading.method_1021(0.5)).method_1019(right.method_1021(0.2))
                    .method_1019(up.method_1021(0.8));
        } else if (age < 56f) {
            // Low, in front, looking back at the body.
            eye = pos.method_1019(heading.method_1021(4.5)).method_1019(right.method_1021(1.5))
                    .method_1019(up.method_1021(0.55));
            look = pos.method_1019(up.method_1021(1.15));
        } else if (age < 68f) {
            // Low, closing in and tilting up.
            float p = (age - 56f) / 12f;
            eye = pos.method_1019(heading.method_1021(4.3 - 0.8 * p)).method_1019(right.method_1021(1.5))
                    .method_1019(up.method_1021(0.45));
            look = pos.method_1019(up.method_1021(2.5));
        } else if (age < 76f) {
            // Close up on the face.
            eye = pos.method_1019(heading.method_1021(1.4)).method_1019(right.method_1021(0.3))
                    .method_1019(up.method_1021(1.4));
            look = pos.method_1019(up.method_1021(1.38)).method_1019(heading.method_1021(0.2));
        } else if (age < PrismCrescendo.BREAK) {
            // The passes: a fixed shot that dollies back at the start, creeps in over the run
            // and punches toward the target on every hit.
            class_243[] win = PrismCrescendo.shot(r.origin, r.through);
            float local = age - PrismCrescendo.FLOW[0];
            // The dolly completes, smoothstepped, over the first pass plus two ticks.
            float p = class_3532.method_15363(local / (PrismCrescendo.PASS[0] + 2f), 0f, 1f);
            p = p * p * (3f - 2f * p);
            // This points from the target back toward the window eye, so the dolly moves the eye
            // away from the target by DOLLY[0] and up by DOLLY[1].
            class_243 into = win[0].method_1020(win[1]).method_1029();
            eye = win[0].method_1019(into.method_1021(PrismCrescendo.DOLLY[0] * p))
                    .method_1019(up.method_1021(PrismCrescendo.DOLLY[1] * p));
            look = win[1];
            float lp = class_3532.method_15363(
                    (age - PrismCrescendo.FLOW[1]) / (PrismCrescendo.SHEATHE - PrismCrescendo.FLOW[1]), 0f, 1f);
            lp = lp * lp * (3f - 2f * lp);
            float bite = 0f;
            for (int k = 0; k < 9; k++) {
                float since = age - PrismCrescendo.hit(k);
                // Same curve as the foe recoil, but held for 2 ticks and released over 5. The
                // strongest live hit wins rather than the hits adding up.
                if (since < 0f || since > 2f + 5f) continue;
                float out = class_3532.method_15363((since - 2f) / 5f, 0f, 1f);
                float w = since < 1f ? 1f - (1f - since) * (1f - since)
                        : 1f - out * out * (3f - 2f * out);
                if (w > bite) bite = w;
            }
            // The eye ends up to 1.4 blocks nearer the target from the creep, plus up to 0.7 from
            // a hit punch.
            eye = eye.method_1019(look.method_1020(eye).method_1029().method_1021(1.4 * lp + 0.7 * bite));
        } else {
            // The finish: pull out from the foe to a high wide angle.
            float p = class_3532.method_15363((age - PrismCrescendo.BREAK) / 12f, 0f, 1f);
            // This is a cubic ease-out over 12 ticks. The eye starts 45% of the way from the foe's
            // head to the station and arrives there at p = 1.
            p = 1f - (1f - p) * (1f - p) * (1f - p);
            class_243 station = fpos
                    .method_1019(tRight.method_1021(10.0)).method_1019(r.through.method_1021(-2.0))
                    .method_1019(up.method_1021(8.5));
            eye = fpos.method_1019(up.method_1021(1.5)).method_35590(station, 0.45 + 0.55 * p);
            look = fpos;
        }
        // Keep the eye on the near side of any block between it and the target.
        class_3965 cut = mc.field_1687.method_17742(new class_3959(look, eye,
                class_3959.class_3960.field_23142, class_3959.class_242.field_1348, ent));
        if (cut.method_17783() == class_239.class_240.field_1332)
            eye = cut.method_17784().method_1019(look.method_1020(cut.method_17784()).method_1029().method_1021(0.3));
        class_243 aim = look.method_1020(eye);
        double hd = Math.sqrt(aim.field_1352 * aim.field_1352 + aim.field_1350 * aim.field_1350);
        // Yaw 0 faces +z and pitch is negative when looking up, matching the entity rotations that
        // the hand-back blends into.
        double yaw = Math.toDegrees(Math.atan2(-aim.field_1352, aim.field_1350));
        double pitch = -Math.toDegrees(Math.atan2(aim.field_1351, hd));
        // Hand-back: ease from the final shot to the player's own eye and rotation.
        final float HOME = 6f;
        final float END = 255f;
        if (age > END) {
            float p = class_3532.method_15363((age - END) / HOME, 0f, 1f);
            p = p * p * (3f - 2f * p);
            class_243 home = ent.method_5836(partialTick);
            eye = eye.method_35590(home, p);
            // The wrapped difference makes the yaw blend take the short way round.
            yaw += class_3532.method_15338(ent.method_5705(partialTick) - yaw) * p;
            pitch = pitch + (ent.method_5695(partialTick) - pitch) * p;
        }
        return new double[] {eye.field_1352, eye.field_1351, eye.field_1350, yaw, pitch};
    }

    /** Speed lines, impact overlay, white flashes and letterbox bars over the local run. */
    public static void renderOverlay(class_332 ctx, class_9779 tickCounter) {
        Run r = local();
        if (r == null) return;
        float age = age(r, tickCounter.method_60637(false));
        int w = ctx.method_51421(), h = ctx.method_51443();

        RenderSystem.enableBlend();
        speedLines(ctx, r, age);
        PrismImpact.overlay(ctx, r, age);
        // Blend is enabled again before the flash fill rather than relying on whatever state the
        // impact overlay left.
        RenderSystem.enableBlend();
        float fade = flash(age, PrismCrescendo.BLADE_OUT, 0.70f, 6);
        // The pulses are combined by maximum, not summed. For example, 3 ticks after BLADE_OUT the
        // flash is 0.70 × (1 - 3/6) = 0.35, which gives alpha 89.
        for (int k = 0; k < PrismCrescendo.CUT.length; k++)
            fade = Math.max(fade, flash(age, PrismCrescendo.hit(k), 0.20f, 3));
        fade = Math.max(fade, flash(age, PrismCrescendo.LINE, 0.18f, 3));
        fade = Math.max(fade, flash(age, PrismCrescendo.BREAK, 0.60f, 8));
        fade = HighNoonScene.flashOf(fade);
        if (fade > 0.01f) ctx.method_25294(0, 0, w, h, ((int) (fade * 255f) << 24) | 0xFFFFFF);
        // The letterbox bars are drawn for any local run, with or without cinematics. Each bar is
        // a ninth of the screen height, so a 540-pixel screen gets two 60-pixel bars.
        int bar = h / 9;
        int col = 0xFF0C0A10;
        ctx.method_25294(0, 0, w, bar, col);
        ctx.method_25294(0, h - bar, w, h, col);
        RenderSystem.disableBlend();
    }

    /**
     * Screen-space speed lines along the first pass that is moving, their strength scaled by
     * how fast the pass runs at that instant.
     */
    static void speedLines(class_332 ctx, Run r, float age) {
        class_310 mc = class_310.method_1551();
        for (int k = 0; k < 9; k++) {
            if (r.land[k] == null) continue;
            // Streaks wait one tick into the pass and stop once the pass stops moving.
            if (age < PrismCrescendo.FLOW[k] + 1 || age > PrismCrescendo.stopAt(k)) continue;
            class_243 v = r.via(k);
            double u = PrismCrescendo.moving(k, age);
            // The pass is sampled half a tick's share of its parameter either side of now. The
            // distance between the two samples, over 1.4, gives the pace.
            class_243 a = PrismCrescendo.pass(k, r.from[k], r.land[k], v, u - 0.5 / PrismCrescendo.PASS[k])
                    .method_1031(0.0, 1.0, 0.0);
            class_243 b = PrismCrescendo.pass(k, r.from[k], r.land[k], v, u + 0.5 / PrismCrescendo.PASS[k])
                    .method_1031(0.0, 1.0, 0.0);
            float pace = (float) class_3532.method_15350(b.method_1022(a) / 1.4, 0.0, 1.0);
            float[] sa = PrismImpact.project(mc, a), sb = PrismImpact.project(mc, b);
            // This returns instead of continuing, so only the first moving pass is ever
            // considered, even when it is too slow to draw.
            if (pace < 0.08f || sa == null || sb == null) return; // behind the lens, or barely moving
            int w = ctx.method_51421(), h = ctx.method_51443();
            float dx = (sb[0] - sa[0]) * w, dy = (sb[1] - sa[1]) * h;
            float len = (float) Math.hypot(dx, dy);
            if (len < 0.5f) return; // no visible motion on screen
            dx /= len; dy /= len;

            HighNoonScene.Grid g = new HighNoonScene.Grid(ctx, h);
            float u0 = (float) (u * PrismCrescendo.PASS[k]); // march the streaks so they read as motion
            // A fixed seed per pass keeps the streak layout identical from frame to frame. Only
            // the scroll offset changes.
            Random rnd = new Random(7121L * (k + 1));
            float diag = (float) Math.hypot(w, h);
            // For example, pace 0.5 gives white alpha 0x58 and tint alpha 0x48.
            int white = ((int) (0xB0 * pace) << 24) | 0xFFFFFF;
            int tint = ((int) (0x90 * pace) << 24) | (PrismFx.rgb(k) & 0xFFFFFF);
            for (int i = 0; i < 22; i++) {
                // streaks scattered across the screen, scrolling along the direction of travel
                float perp = (rnd.nextFloat() * 2f - 1f) * diag * 0.60f;
                float back = rnd.nextFloat() * diag;
                float slen = diag * (0.08f + rnd.nextFloat() * 0.18f) * (0.5f + pace);
                // The shift wraps into [-diag/2, diag/2), so streaks scroll off one edge and
                // re-enter at the other.
                float shift = (back - u0 * diag * 0.35f) % diag;
                if (shift < 0f) shift += diag;
                shift -= diag / 2f;
                float x0 = w / 2f - dy * perp - dx * shift;
                float y0 = h / 2f + dx * perp - dy * shift;
                // Streaks within 12% of the diagonal of the screen centre line are skipped.
                if (Math.abs(perp) < diag * 0.12f) continue; // keep the centre clear
                g.line(x0, y0, x0 + dx * slen, y0 + dy * slen, 1, i % 4 == 0 ? tint : white);
            }
            ctx.method_51452();
            return;
        }
    }

    /** A white pulse at {@code hit}, peak {@code peak}, linear decay over {@code span} ticks. */
    static float flash(float age, int hit, float peak, int span) {
        float d = age - hit;
        // The pulse is zero outside [hit, hit + span] and falls linearly. For example, peak 0.6
        // over span 8, at 2 ticks, gives 0.45.
        if (d < 0 || d > span) return 0f;
        return peak * (1f - d / span);
    }

    @Environment(EnvType.CLIENT)
    public static final class Run {
        final int player, foe;
        final long start;
        final class_243 rift, origin, through;
        final float radius, yaw;
        /**
         * Nine slots per pass, filled by segment packets. A null land marks a pass as unknown, and
         * every consumer skips it.
         */
        final class_243[] from = new class_243[9];
        final class_243[] land = new class_243[9];
        final class_243[] centre = new class_243[9];
        final class_243[] heart = new class_243[9];
        final float[] face = new float[9];
        Run(int player, int foe, long start, class_243 rift,
            class_243 origin, class_243 through,
            float radius, float yaw) {
            this.player = player;
            this.foe = foe;
            this.start = start;
            this.rift = rift;
            this.origin = origin;
            this.through = through;
            this.radius = radius;
            this.yaw = yaw;
        }
        /** The caster, by entity id. */
        public int player() { return player; }
        /** The foe, by entity id. */
        public int foe() { return foe; }
        /** World time of the cast. */
        public long start() { return start; }
        /** The rift point. */
        public class_243 rift() { return rift; }
        /** The caster's position at cast time. */
        public class_243 origin() { return origin; }
        /** The cut radius. */
        public float radius() { return radius; }
        /** Facing at cast time. */
        public float yaw() { return yaw; }
        /** The step-plane heading. */
        public class_243 through() { return through; }
        /** Start point of pass {@code seg}. */
        public class_243 from(int seg) { return from[seg]; }
        /** Centre point of pass {@code seg}. */
        public class_243 centre(int seg) { return centre[seg]; }
        /** Landing point of pass {@code seg}. */
        public class_243 land(int seg) { return land[seg]; }
        /** Heart point of pass {@code seg}. */
        public class_243 heart(int seg) { return heart[seg]; }

        /** Horizontal direction the cut of pass {@code seg} travels, or zero. */
        class_243 cutWay(int seg) {
            class_243 heading = via(seg);
            if (seg == PrismCrescendo.RANGED) {
                // For the ranged pass, the direction runs from the pass point at cut time toward
                // the heart. Other passes use a small central difference of the curve around its
                // midpoint.
                heading = heart[seg].method_1020(PrismCrescendo.pass(seg, from[seg], land[seg], heading,
                        PrismCrescendo.moving(seg, PrismCrescendo.CUT[seg])));
            } else {
                heading = PrismCrescendo.curve(from[seg], land[seg], heading, 0.52)
                        .method_1020(PrismCrescendo.curve(from[seg], land[seg], heading, 0.48));
            }
            heading = new class_243(heading.field_1352, 0.0, heading.field_1350);
            // Directions shorter than 0.001 blocks after flattening return zero instead of
            // normalising noise.
            return heading.method_1027() < 1.0e-6
                    ? class_243.field_1353
                    : heading.method_1029();
        }

        /** The via point of pass {@code seg}, or null before the pass is known. */
        public class_243 via(int seg) {
            return land[seg] == null ? null : PrismCrescendo.via(seg, heart[seg], from[seg], land[seg]);
        }

        /** Body lean at age {@code a}: {@code [pitch, roll]} in radians. */
        float[] lean(float a) {
            for (int k = 0; k < 9; k++) {
                if (land[k] == null) continue;
                float g0 = PrismCrescendo.FLOW[k];
                int ticks = PrismCrescendo.PASS[k];
                if (a < g0 - 1.0F || a > PrismCrescendo.stopAt(k)) continue;
                class_243 via = via(k);
                float heading = facing(a);
                class_243 f = class_243.method_1030(0.0F, heading);
                class_243 r = class_243.method_1030(0.0F, heading + 90.0F);
                // The wind-up runs from FLOW - 1 to FLOW + 1, smoothstepped over those two ticks.
                // The ranged pass only leans 0.05 rad.
                if (a < g0 + 1.0F) {
                    // Wind-up: ease into a forward lean toward the start of the pass.
                    class_243 toward = PrismCrescendo.pass(k, from[k], land[k], via, 0.35).method_1020(from[k]);
                    double h = Math.sqrt(toward.field_1352 * toward.field_1352
                            + toward.field_1350 * toward.field_1350);
                    float in = class_3532.method_15363((a - (g0 - 1.0F)) / 2.0F, 0.0F, 1.0F);
                    in = in * in * (3.0F - 2.0F * in);
                    // The horizontal span is floored at 0.05 so that a near-vertical opening does
                    // not swing the pitch to its limit.
                    double down = Math.atan2(-toward.field_1351, Math.max(h, 0.05)) * 0.4;
                    return new float[]{(float) (in * (k == PrismCrescendo.RANGED ? 0.05 : 0.35 + down)), 0.0F};
                }
                // Pitch from forward speed and descent, roll from turning and sideways drift.
                double s = PrismCrescendo.moving(k, a);
                // This is a central difference one tick of parameter wide, so v is roughly the
                // distance moved per tick.
                double ds = 0.5 / ticks;
                class_243 v = PrismCrescendo.pass(k, from[k], land[k], via, s + ds)
                        .method_1020(PrismCrescendo.pass(k, from[k], land[k], via, s - ds));
                double speed = v.method_1033();
                double vh = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
                double pace = class_3532.method_15350(speed / 1.4, 0.0, 1.0);
                double vf = v.field_1352 * f.field_1352 + v.field_1350 * f.field_1350;
                double vr = v.field_1352 * r.field_1352 + v.field_1350 * r.field_1350;
                double fwd = 0.6 * class_3532.method_15350(vf / 1.4, -0.5, 1.0)
                        + 0.55 * Math.atan2(-v.field_1351, Math.max(vh, 0.05)) * pace;
                class_243 h0 = PrismCrescendo.heading(k, from[k], land[k], via, s - ds);
                class_243 h1 = PrismCrescendo.heading(k, from[k], land[k], via, s + ds);
                // Turn is zero when either heading is degenerate, which avoids atan2 of a zero
                // vector.
                double turn = !(h0.method_1027() < 1e-06) && !(h1.method_1027() < 1e-06)
                        ? Math.toRadians(class_3532.method_15338(Math.toDegrees(Math.atan2(-h1.field_1352,
                        h1.field_1350)) - Math.toDegrees(Math.atan2(-h0.field_1352, h0.field_1350)))) : 0.0;
                double bank = class_3532.method_15350(turn * speed * 0.5, -0.6, 0.6)
                        + 0.45 * class_3532.method_15350(vr / 1.4, -1.0, 1.0);
                // Pitch is clamped to -0.7..1.3 rad and roll to ±0.7 rad.
                return new float[]{(float) class_3532.method_15350(fwd, -0.7, 1.3),
                        (float) class_3532.method_15350(bank, -0.7, 0.7)};
            }
            return new float[]{0.0F, 0.0F};
        }

        /** Body yaw at age {@code a}, in degrees. */
        float facing(float a) {
            // Facing carries from pass to pass: each later pass starts from the previous pass's
            // set facing, and before the first known pass it is the cast yaw.
            float f = yaw;
            for (int k = 0; k < 9; k++) {
                if (land[k] == null) continue;
                float g0 = PrismCrescendo.FLOW[k];
                float g1 = (float) PrismCrescendo.stopAt(k);
                if (a < g0) return f;
                class_243 via = via(k);
                if (a < g1) {
                    // During the pass: turn toward the direction of travel.
                    double s = PrismCrescendo.moving(k, a);
                    class_243 h = k == PrismCrescendo.RANGED ? heart[k].method_1020(PrismCrescendo.pass(k, from[k], land[k], via, s))
                            : PrismCrescendo.heading(k, from[k], land[k], via, s);
                    float now = h.method_1027() < 1e-06 ? f
                            : (float) Math.toDegrees(Math.atan2(-h.field_1352, h.field_1350));
                    // The turn toward the direction of travel completes within 1.2 ticks of the
                    // pass starting.
                    return f + class_3532.method_15393(now - f)
                            * class_3532.method_15363((a - g0) / 1.2F, 0.0F, 1.0F);
                }
                // After the pass: ease from the arrival heading to the pass's set facing.
                class_243 d = k == PrismCrescendo.RANGED ? heart[k].method_1020(land[k])
                        : PrismCrescendo.heading(k, from[k], land[k], via, 1.0);
                float along = d.method_1027() < 1e-06 ? f
                        : (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
                float next = k < 8 ? PrismCrescendo.FLOW[k + 1] : PrismCrescendo.SHEATHE;
                // When the gap to the next pass is at least 4 ticks, the model holds the arrival
                // heading for 2 ticks before turning.
                float turnFrom = next - g1 >= 4.0F ? g1 + 2.0F : g1;
                float turn = class_3532.method_15393(face[k] - along);
                // Positive turns wider than 150 degrees go the other way round. For example, +170
                // becomes -190.
                if (Math.abs(turn) > 150.0F && turn > 0.0F) {
                    turn -= 360.0F;
                }
                float s = class_3532.method_15363((a - turnFrom) / Math.max(1.0F, next - turnFrom), 0.0F, 1.0F);
                f = along + turn * s * s * (3.0F - 2.0F * s);
                // Once past this gap, f stays at the full set facing and the loop moves on to the
                // next pass.
                if (a < next) return f;
            }
            return f;
        }
    }
}
