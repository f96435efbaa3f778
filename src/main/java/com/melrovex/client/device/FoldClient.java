package com.melrovex.client.device;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.client.MelrovexClientConfig;
import com.melrovex.device.FoldBoulder;
import com.melrovex.device.FoldGauntletItem;
import com.melrovex.device.FoldTargeting;
import com.melrovex.gear.GearRenderHooks;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModSounds;

import dev.kosmx.playerAnim.api.IPlayable;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IActualAnimation;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_3959;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_756;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_9779;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * Client-side folding: animation playback, the charge gauge, the battle camera, the target
 * brackets, and the Sense — a pulse spreading from a point that makes nearby creatures glow and
 * outlines blocks of interest as its ring reaches them.
 */
@Environment(EnvType.CLIENT)
public final class FoldClient {

    private FoldClient() {
    }

    private static final class_2960 LAYER = Melrovex.id("device");

    /** Emote id -> animation base name. {@code null} = return to idle. */
    private static final String[] POSES = {null, "fold_pull", "fold_push", "fold_lift", null, "fold_sense"};

    /**
     * Gestures shown through the third-person model in first person; everything else uses the
     * vanilla first-person view.
     */
    private static final Set<String> FIRST_PERSON_GESTURES = Set.of("fold_push", "fold_sense");

    /**
     * The battle sequence — one animation per beat (base names). {@code null} beats play nothing,
     * except beat 10, which fades back to idle.
     */
    private static final String[] BEATS = {
            "fold_ready", "fold_drag", "fold_launch", "fold_kick", "fold_vault", "fold_land",
            "fold_heave", "fold_hold", "fold_clap", null, null};
    /** Fade-in ticks of each beat's animation. */
    private static final int[] BEAT_FADE = {4, 2, 2, 0, 2, 0, 3, 3, 1, 0, 6};
    /** Ticks the camera takes to blend into each beat's shot. */
    private static final int[] BEAT_BLEND = {10, 1, 1, 2, 4, 3, 1, 3, 2, 2, 8};
    /** Entity id of the confirmed lock, -1 for none. */
    private static int lockedId = -1;

    /** This client's candidate under the crosshair (prediction only). */
    private static class_1309 aimed;
    /** Smoothed 0..1 weight of the over-the-shoulder camera, and its previous-tick value. */
    private static float shoulder, shoulderO;

    /**
     * The active battle beat (-1 = none).
     */
    private static int crushBeat = -1;
    /**
     * Entity id of the battle target.
     */
    private static int crushTarget = -1;
    /**
     * The player seen last tick; a different instance resets the view state.
     */
    private static class_746 lastPlayer;
    /**
     * Whether the full-charge sequence is running; it turns the player to face the target.
     */
    private static boolean crushFull;
    private static double beatTime;
    /**
     * The shot the current beat blends from.
     */
    private static class_243 fromPos, fromLook;
    private static class_243 lastTargetPos = class_243.field_1353;
    /**
     * Last solved shot: camera position, yaw, pitch and look-at point.
     */
    private static double[] lastShot;
    /**
     * The two staged camera positions.
     */
    private static class_243 stageCam = class_243.field_1353,
            perfCam = class_243.field_1353;

    private static FoldGauntletRenderer gauntletRenderer;

    public static FoldGauntletRenderer gauntletRenderer() {
        // One renderer is created on first use and then shared.
        if (gauntletRenderer == null) gauntletRenderer = new FoldGauntletRenderer();
        return gauntletRenderer;
    }

    public static void init() {
        GearRenderHooks.register(ModItems.FOLD_GAUNTLET, () -> new GeoRenderProvider() {
            @Override
            public class_756 getGeoItemRenderer() {
                return gauntletRenderer();
            }
        });

        EntityRendererRegistry.register(ModEntities.FOLD_BOULDER, FoldBoulderRenderer::new);
        FoldHudOverlay.init();

        // Animation layer the device emotes and battle beats play on.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 42, player -> new ModifierLayer<>());

        FoldGauntletItem.clientCharge = FoldClient::charge;
        ImpactFrame.init();

        ClientTickEvents.END_CLIENT_TICK.register(FoldClient::tick);
        WorldRenderEvents.LAST.register(FoldClient::renderSense);
        HudRenderCallback.EVENT.register(FoldClient::renderHud);
    }

    // --- payload entry ---------------------------------------------------------------------

    public static void receive(int kind, int entityId, class_1297 entity, float[] d) {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return;

        switch (kind) {
            case 25 -> { // emote
                if (entity instanceof class_742 p && d.length >= 1) {
                    int i = (int) d[0];
                    // Ids 0 and 4, and any id past the table, return to idle.
                    play(p, i < POSES.length ? POSES[i] : null, 3);
                }
            }
            case 26 -> { // battle beat
                // A beat payload carries the beat, the target entity id and the full-charge flag
                // (above 0.5 means full).
                if (d.length < 3) return;
                int beat = (int) d[0];
                // BEATS, BEAT_FADE and BEAT_BLEND are all indexed by beat and must keep the same
                // length.
                if (entity instanceof class_742 p && beat < BEATS.length) {
                    if (BEATS[beat] != null) play(p, BEATS[beat], BEAT_FADE[beat]);
                    else if (beat == 10) play(p, null, BEAT_FADE[beat]);
                }
                // beat 0 places the stage shot, beat 6 the performer shot.
                if (beat == 0 && entity == mc.field_1724) {
                    var tgt = mc.field_1687.method_8469((int) d[1]);
                    if (tgt != null) stageCam = stageShot(entity, tgt);
                }
                if (beat == 6 && entity == mc.field_1724) {
                    var tgt = mc.field_1687.method_8469((int) d[1]);
                    if (tgt != null) perfCam = performerShot(entity, tgt);
                }
                // This must run before crushBeat, beatTime and the rest change. lastShot still
                // holds the final frame of the previous shot, whether that was a beat or the
                // shoulder view. With no such frame, fromPos stays null and the new beat cuts in
                // without blending.
                if (entity == mc.field_1724) {
                    // the previous beat's last frame is where this beat's shot starts.
                    fromPos = lastShot != null ? new class_243(lastShot[0],
                            lastShot[1], lastShot[2]) : null;
                    fromLook = lastShot != null ? new class_243(lastShot[5],
                            lastShot[6], lastShot[7]) : null;
                    crushBeat = beat;
                    crushTarget = (int) d[1];
                    crushFull = d[2] > 0.5f;
                    // World time of this beat; every "ticks into the beat" is measured from it.
                    beatTime = mc.field_1687.method_8510();
                }
            }
            case 27 -> { // impact frame
                if (d.length >= 3)
                    ImpactFrame.start(new class_243(d[0], d[1], d[2]),
                            d.length >= 4 ? (long) (d[3] * 50) : 250);
            }
            case 28 -> { // sense
                // At least nine entries: the eight header values and the entity count.
                if (d.length >= 9) sense = parseSense(d, mc.field_1687.method_8510());
            }
            case 30 -> { // lock confirmed
                // The lock is stored even for an entity not loaded here; the sound needs both the
                // entity and a player.
                lockedId = entityId;
                if (entity != null && mc.field_1724 != null)
                    mc.field_1687.method_8486(mc.field_1724.method_23317(), mc.field_1724.method_23318(),
                            mc.field_1724.method_23321(), class_3417.field_26980,
                            class_3419.field_15248, 0.6f, 1.8f, false);
            }
            case 43 -> { // cooldown
                if (d.length >= 2) FoldHudOverlay.cooldown((int) d[0], (int) d[1]);
            }
            default -> {
            }
        }
    }

    // --- animation playback ----------------------------------------------------------------

    /**
     * Shared by the device emotes and the battle beats; {@code null} fades back to idle.
     */
    public static void play(class_742 player, String name, int fade) {
        var found = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
        if (!(found instanceof ModifierLayer<?> raw)) return;
        // Only the layer registered in init() is stored under LAYER, so the cast holds.
        @SuppressWarnings("unchecked") ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>) raw;

        if (name == null) {
            // A null animation fades out to nothing, returning the player to idle.
            layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), null);
            return;
        }
        IPlayable anim = PlayerAnimationRegistry.getAnimation(Melrovex.id(name));
        // An unregistered name is logged and leaves the current animation playing.
        if (anim == null) {
            Melrovex.LOGGER.warn("Missing player animation {}", name);
            return;
        }
        IActualAnimation<?> play = anim.playAnimation();

        // The first-person view is set per animation.
        if (play instanceof KeyframeAnimationPlayer kf) {
            if (FIRST_PERSON_GESTURES.contains(name)) {
                kf.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL);
                kf.setFirstPersonConfiguration(new FirstPersonConfiguration(true, false, true, false));
            } else {
                kf.setFirstPersonMode(FirstPersonMode.VANILLA);
            }
        }

        // A fade of 0 (beats 3, 5 and 9) switches instantly.
        if (fade <= 0) layer.setAnimation(play);
        else layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(fade, Ease.INOUTSINE), play);
    }

    // --- jabs ------------------------------------------------------------------------------

    private static final Map<Integer, long[]> PUNCHES = new HashMap<>();
    private static final Map<Integer, Integer> NEXT_STRIKE = new HashMap<>();

    /**
     * Starts a jab for this player with the next hand (alternating), and plays its swing sound.
     */
    private static void startPunch(class_742 p, long now) {
        // Hands alternate per entity id, starting at 0; PUNCHES holds {start tick, hand}.
        int hand = NEXT_STRIKE.getOrDefault(p.method_5628(), 0);
        NEXT_STRIKE.put(p.method_5628(), 1 - hand);
        PUNCHES.put(p.method_5628(), new long[]{now, hand});
        play(p, hand == 0 ? "fold_jab_a" : "fold_jab_b", 1);
        class_310.method_1551().field_1687.method_8486(p.method_23317(), p.method_23320(), p.method_23321(),
                ModSounds.SWING, class_3419.field_15248, 0.35f, hand == 0 ? 1.35f : 1.2f, false);
    }

    /** The hand of the player's latest jab (0 or 1); 0 if none. */
    public static int punchStrike(int playerId) {
        long[] s = PUNCHES.get(playerId);
        return s == null ? 0 : (int) s[1];
    }

    /**
     * The swung arm's pose as {offset, pitch, weight} over the jab's eight ticks; all zero
     * outside a jab.
     */
    public static float[] punchSlab(class_1657 player, float partial) {
        long[] s = PUNCHES.get(player.method_5628());
        var mc = class_310.method_1551();
        if (s == null || mc.field_1687 == null) return new float[3];
        float t = mc.field_1687.method_8510() - s[0] + partial;
        // Hand 1 is the left arm and plays "fold_jab_b"; hand 0 is the right.
        boolean left = s[1] == 1;
        // A jab spans eight ticks: draw from 0 to 2, strike from 2 to 3, settle from 3 to 8.
        // Entries are never removed, so outside that window the pose is simply zero.
        if (t < 0 || t >= 8) return new float[3];
        // DRAW (retract) -> STRIKE -> SETTLE back to rest.
        if (t < 2) return new float[]{-0.4f * (t / 2f), 0f, t / 2f};
        // The strike's end values (offset 0.8 or 2.2, pitch 60, weight 1) equal the settle's start
        // values at t = 3, so the arm doesn't jump between phases; change them together. Example:
        // at t = 2.5, w = 0.75, so the right-hand offset is -0.4 + 2.6 * 0.75 = 1.55.
        if (t < 3) {
            float w = 1f - (1 - (t - 2)) * (1 - (t - 2)); // ease out
            return left ? new float[]{-0.4f + 1.2f * w, 60f * w, 1f}
                    : new float[]{-0.4f + 2.6f * w, 0f, 1f};
        }
        // w runs from 0 to 1 over ticks 3 to 8. At t = 5.5, w = 0.5 and e = 0.875, so the weight
        // is 0.125.
        float w = (t - 3) / 5f;
        float e = 1 - (1 - w) * (1 - w) * (1 - w); // ease out cubic
        return left ? new float[]{0.8f * (1 - e), 60f + 30f * e, 1f - e}
                : new float[]{2.2f * (1 - e), 0f, 1f - e};
    }

    /**
     * Local view state each tick: resets, jabs, aiming, the shoulder weight, facing and Sense sounds.
     */
    private static void tick(class_310 mc) {
        var p = mc.field_1724;
        shoulderO = shoulder;
        // Recover from a lost end of battle: no battle outlasts 200 ticks on one beat.
        boolean staleBattle = crushBeat >= 0 && mc.field_1687 != null && mc.field_1687.method_8510() - beatTime > 200;
        // p != lastPlayer catches a new player instance and drops any battle state tied to the old
        // one. lastPlayer is updated inside, so the reset runs once. Only a missing world, or a
        // missing or dead player, stops the rest of the tick.
        if (p == null || mc.field_1687 == null || p != lastPlayer || p.method_29504() || staleBattle) {
            aimed = null;
            lockedId = -1;
            crushBeat = -1;
            crushFull = false;
            lastShot = null;
            shoulderO = 0f;
            shoulder = 0f;
            lastPlayer = p;
            if (p == null || mc.field_1687 == null || p.method_29504()) return;
        }
        // A player holding the gauntlet who starts a swing begins a jab; the local player
        // doesn't jab during a battle.
        for (var pl : mc.field_1687.method_18456())
            if (pl.field_6252 && pl.field_6279 == 0 && pl.method_6047().method_7909() instanceof FoldGauntletItem
                    && !pl.method_6115() && (pl != p || crushBeat < 0))
                startPunch(pl, mc.field_1687.method_8510());

        boolean holding = p.method_6047().method_7909() instanceof FoldGauntletItem;
        // No candidate is aimed during a battle; shownTarget uses the battle target then.
        aimed = holding && crushBeat < 0 ? FoldTargeting.crushTarget(p, MelrovexConfig.get().foldCrushReach) : null;
        // Putting the gauntlet away outside a battle drops the lock.
        if (!holding && crushBeat < 0) lockedId = -1;

        // Mirrors the conditions in charge(), counting only past the tap threshold.
        boolean charging = p.method_6115() && p.method_6030().method_7909() instanceof FoldGauntletItem
                && !p.method_5715() && p.method_6048() >= MelrovexConfig.get().foldTapTicks;
        // Rises 0.25 per tick (full in 4) and falls 0.2 per tick (empty in 5).
        shoulder = class_3532.method_15363(shoulder + (charging ? 0.25f : -0.2f), 0f, 1f);

        // The closing beat ends once its camera blend is done.
        if (crushBeat == 10
                && mc.field_1687.method_8510() - beatTime > BEAT_BLEND[10]) {
            crushBeat = -1;
            lastShot = null;
        }

        // The player turns to face the target during a full-charge battle.
        if (facingLocked()) {
            var tgt = mc.field_1687.method_8469(crushTarget);
            if (tgt != null) {
                class_243 d = tgt.method_19538()
                        .method_1031(0, tgt.method_17682() * 0.5, 0).method_1020(p.method_33571());
                // Uses the same yaw convention as eyeForward in cameraShot: a target along +z
                // gives 0, and one along -x gives 90.
                float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
                float pitch = (float) -Math.toDegrees(Math.atan2(d.field_1351, Math.hypot(d.field_1352, d.field_1350)));
                // eased toward the target so the turn isn't jarring.
                float ny = p.method_36454() + class_3532.method_15393(yaw - p.method_36454()) * 0.35f;
                p.method_36456(ny);
                p.method_5847(ny);
                p.method_5636(ny);
                p.method_36457(class_3532.method_15363(
                        p.method_36455() + (pitch - p.method_36455()) * 0.35f, -60f, 60f));
            }
        }

        if (sense != null) {
            // The pulse index comes from ticks since the cast; a gap of 0 is treated as 1.
            // Example: gap 10 and 25 ticks in gives pulse 2. Each pulse sounds once, its pitch
            // rising 0.1 per pulse. Pulse 0 never sounds here, since pulsesHeard starts at 1.
            int pulse = (int) ((mc.field_1687.method_8510() - sense.start) / Math.max(1, sense.gap));
            if (pulse < sense.pulses && pulse >= sense.pulsesHeard) {
                sense.pulsesHeard = pulse + 1;
                mc.field_1687.method_8486(p.method_23317(), p.method_23318(), p.method_23321(),
                        ModSounds.FOLD_SENSE, class_3419.field_15248, 0.8f, 0.8f + 0.1f * pulse, false);
            }
        }
    }

    /**
     * Whether the player is turned toward the target: a full-charge battle before its closing beat.
     */
    public static boolean facingLocked() {
        // Beat 10 is excluded, so the player regains control while the camera blends home.
        return crushFull && crushBeat >= 0 && crushBeat < 10;
    }

    /**
     * The crush charge (0..1) of the local player's held gauntlet.
     */
    private static double charge() {
        var p = class_310.method_1551().field_1724;
        if (p == null || !p.method_6115() || !(p.method_6030().method_7909() instanceof FoldGauntletItem) || p.method_5715())
            return 0;
        MelrovexConfig c = MelrovexConfig.get();
        // Example: tap 5, charge 20 and 15 ticks used give 0.5; below the tap threshold it clamps
        // to 0.
        return class_3532.method_15350((p.method_6048() - c.foldTapTicks) / (double) c.foldCrushChargeTicks, 0, 1);
    }

    // --- target --------------------------------------------------------------------------

    /**
     * The battle target, else the confirmed lock, else the aimed candidate.
     */
    private static class_1297 shownTarget() {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null) return null;
        // Beats 9 and 10 fall back to the lock.
        if (crushBeat >= 0 && crushBeat < 9) return mc.field_1687.method_8469(crushTarget);
        if (lockedId >= 0) return mc.field_1687.method_8469(lockedId);
        return aimed;
    }

    /**
     * Whether an entity should glow: the shown target, or a living thing the Sense's ring has reached.
     */
    public static boolean highlighted(class_1297 e) {
        if (!e.method_37908().field_9236) return false;
        var t = shownTarget();
        if (t != null && t == e) return true;
        if (sense == null) return false;
        Double dist = sense.entities.get(e.method_5628());
        // reach(0) can clear an expired Sense as a side effect. A creature glows from the tick the
        // ring's radius passes its stored distance.
        return dist != null && dist <= reach(0);
    }

    /** Whether the camera has moved away from the player's eyes. */
    public static boolean cameraAway() {
        return cinematic() && (crushBeat >= 0 || shoulder > 0.02f);
    }

    /** The client's cinematic-camera setting. */
    private static boolean cinematic() {
        return MelrovexClientConfig.get().deviceCinematics;
    }

    /**
     * The camera shot as {x, y, z, yaw, pitch, lookX, lookY, lookZ}, or null for the normal camera:
     * the over-the-shoulder view while charging, otherwise each battle beat's own framing.
     */
    public static double[] cameraShot(class_1297 entity, float partial,
                                      class_243 normalPos, float normalYaw, float normalPitch) {
        var mc = class_310.method_1551();
        if (entity != mc.field_1724 || mc.field_1687 == null) return null;
        if (!cinematic()) return null;

        // Degrees to radians. eyeForward and eyeRight are horizontal unit vectors for that yaw.
        float yaw = entity.method_5705(partial) * 0.017453292f;
        class_243 eyeForward = new class_243(
                -class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
        class_243 eyeRight = new class_243(
                -class_3532.method_15362(yaw), 0, -class_3532.method_15374(yaw));
        class_243 pos = entity.method_30950(partial);

        if (crushBeat < 0) { // over the shoulder while charging
            float w = class_3532.method_16439(partial, shoulderO, shoulder);
            // A fully retracted shoulder weight drops lastShot, so a following battle beat has no
            // earlier frame to blend from.
            if (w <= 0.001f) {
                lastShot = null;
                return null;
            }
            // Smoothstep: 0.25 becomes 0.15625, 0.5 stays 0.5, and the ends stay put.
            w = w * w * (3 - 2 * w); // eased in and out
            class_243 look = entity.method_5828(partial);
            // The shoulder point is 1.95 above the feet, 2.8 back along the look and 0.95 to the
            // right; w slides the camera from the normal position to it.
            class_243 aim = pos.method_1031(0, 1.95, 0).method_1020(look.method_1021(2.8))
                    .method_1019(eyeRight.method_1021(0.95));
            class_243 cam = normalPos.method_35590(aim, w);
            // Yaw and pitch stay the player's own. The look point 10 units ahead is kept so a
            // following beat can blend from it.
            lastShot = new double[]{cam.field_1352, cam.field_1351, cam.field_1350, normalYaw, normalPitch,
                    cam.field_1352 + look.field_1352 * 10, cam.field_1351 + look.field_1351 * 10,
                    cam.field_1350 + look.field_1350 * 10};
            return lastShot;
        }

        var target = mc.field_1687.method_8469(crushTarget);
        // With the target gone, the last known point is reused, so a beat keeps framing where the
        // target was.
        class_243 t = target != null
                ? target.method_30950(partial).method_1031(0, target.method_17682() * 0.55, 0) : lastTargetPos;
        lastTargetPos = t;
        class_243 toT = t.method_1020(pos).method_18805(1.0, 0.0, 1.0);
        // When the two stand at nearly the same horizontal spot, the player's own facing replaces
        // a zero vector.
        class_243 f = toT.method_1027() < 1.0E-4 ? eyeForward : toT.method_1029();
        // This is the horizontal perpendicular to f. For f equal to eyeForward it gives eyeRight,
        // so the side matches the shoulder view.
        class_243 right = new class_243(-f.field_1350, 0, f.field_1352);
        class_243 mid = pos.method_1031(0, 1.0, 0).method_35590(t, 0.5);
        // Ticks into the current beat, including partial; every per-beat ramp below measures from
        // this.
        double in = mc.field_1687.method_8510() + partial - beatTime; // ticks into the beat

        class_243 cam;
        class_243 at;
        switch (crushBeat) {
            case 0 -> { // stage wide, slow dolly in
                // The dolly completes at 12 ticks, closing 8% of the gap between stageCam and the
                // midpoint.
                double push = Math.min(1.0, in / 12.0);
                at = pos.method_1031(0, 1.0, 0).method_35590(t, 0.5);
                cam = stageCam.method_35590(at, 0.08 * push);
            }
            case 1 -> { // from the player's eyes, looking at the target
                class_243 eye = pos.method_1031(0, entity.method_5751(), 0);
                class_243 toT2 = t.method_1020(eye);
                class_243 dir = toT2.method_1027() < 1.0E-4 ? eyeForward : toT2.method_1029();
                cam = eye.method_1019(dir.method_1021(0.35));
                at = t;
            }
            case 2, 4 -> { // stage wide
                cam = stageCam.method_35590(pos.method_1031(0, 1.0, 0).method_35590(t, 0.5), 0.08);
                at = pos.method_1031(0, 1.0, 0).method_35590(t, crushBeat == 2 ? 0.4 : 0.3);
            }
            case 3 -> { // pushes in on the blow
                // At full push after 5 ticks, the camera sits 63% of the way from stageCam to the
                // blow, up from 55%.
                double push = Math.min(1.0, in / 5.0);
                class_243 blow = mid.method_1031(0, 0.15, 0);
                cam = stageCam.method_35590(blow, 0.55 + 0.08 * push);
                at = blow;
            }
            case 5 -> { // toward the player
                cam = stageCam.method_35590(pos.method_1031(0, 1.0, 0), 0.25);
                at = pos.method_1031(0, 1.0, 0).method_35590(t, 0.10);
            }
            case 6, 7, 8 -> { // performer shot
                at = pos.method_1031(0, 1.0, 0).method_1031(0, 0.2, 0).method_35590(t, 0.45);
                cam = perfCam.method_1019(crushBeat == 6
                        ? tremble(in * 0.6, crushFull ? 0.012 : 0.006) : class_243.field_1353);
            }
            case 9 -> { // performer shot, then pulls back and up
                int burst = crushFull ? 6 : 0;
                at = pos.method_1031(0, 1.0, 0).method_1031(0, 0.2, 0).method_35590(t, 0.45);
                // The camera holds through the burst (6 ticks on a full charge, none otherwise),
                // then eases out over 8 ticks. Its distance from the look point grows to 1.4 times
                // and it rises 0.8. At 4 ticks past the burst, out = 1 - 0.5^3 = 0.875.
                double out = in < burst ? 0 : 1.0 - Math.pow(1.0 - Math.min(1.0, (in - burst) / 8.0), 3);
                class_243 dir = perfCam.method_1020(at).method_1021(1.0 + 0.4 * out);
                cam = at.method_1019(dir).method_1031(0, 0.8 * out, 0);
            }
            default -> { // closing beat: blends from the last shot back to the normal camera
                // w falls from 1 to 0 over BEAT_BLEND[10] (8) ticks and is squared. The shot
                // starts at the last battle frame and lands on the normal camera; tick() ends the
                // beat once that time has passed.
                double w = 1.0 - Math.min(1.0, in / BEAT_BLEND[10]);
                cam = normalPos;
                at = normalPos.method_1019(lookVec(normalYaw, normalPitch));
                if (fromPos != null) {
                    cam = normalPos.method_35590(fromPos, w * w);
                    at = at.method_35590(fromLook, w * w);
                }
            }
        }
        // Shared blend for beats 0 to 9 from the previous frame, over BEAT_BLEND[beat] ticks with
        // smoothstep easing. It runs before clip, so the blended position is still kept out of
        // walls. The closing beat does its own blend above and is never clipped.
        if (fromPos != null && crushBeat != 10) {
            // blend from the previous shot, eased both ways.
            double b = Math.min(1.0, in / BEAT_BLEND[crushBeat]);
            b = b * b * (3 - 2 * b);
            cam = fromPos.method_35590(cam, b);
            at = fromLook.method_35590(at, b);
        }
        // Keep the camera out of walls and boulders.
        if (crushBeat != 10) cam = clip(at, cam);
        class_243 dir = at.method_1020(cam);
        // Yaw and pitch use the same convention as the facing in tick(); lookVec inverts them for
        // the closing beat.
        float shotYaw = (float) Math.toDegrees(Math.atan2(-dir.field_1352, dir.field_1350));
        float shotPitch = (float) -Math.toDegrees(Math.atan2(dir.field_1351, Math.hypot(dir.field_1352, dir.field_1350)));
        lastShot = new double[]{cam.field_1352, cam.field_1351, cam.field_1350, shotYaw, shotPitch,
                at.field_1352, at.field_1351, at.field_1350};
        return lastShot;
    }

    /**
     * A wide side-on position for both combatants: whichever side of their line has more room.
     */
    private static class_243 stageShot(class_1297 caster, class_1297 target) {
        class_243 p = caster.method_19538().method_1031(0, 1.1, 0);
        class_243 tp = target.method_19538();
        class_243 line = new class_243(tp.field_1352 - p.field_1352, 0, tp.field_1350 - p.field_1350);
        double flat = line.method_1033();
        double rise = Math.max(0, tp.field_1351 - caster.method_19538().field_1351);
        class_243 f = flat < 0.001 ? caster.method_5720().method_18805(1.0, 0.0, 1.0).method_1029()
                : line.method_1021(1.0 / flat);
        class_243 r = new class_243(-f.field_1350, 0, f.field_1352);
        class_243 mid = p.method_1019(f.method_1021(flat * 0.5)).method_1031(0, rise * 0.35, 0);
        // Example: a target 10 blocks away on level ground gives back = 10 * 0.6 + 3.5 = 9.5. Each
        // candidate then sits 9.5 to one side of the midpoint, 1.5 back toward the caster and 0.2
        // up.
        double back = Math.max(flat, rise) * 0.6 + 3.5;
        class_243 a = mid.method_1019(r.method_1021(back)).method_1020(f.method_1021(flat * 0.15))
                .method_1031(0, 0.2, 0);
        class_243 b = mid.method_1020(r.method_1021(back)).method_1020(f.method_1021(flat * 0.15))
                .method_1031(0, 0.2, 0);
        class_243 ca = clip(mid, a);
        class_243 cb = clip(mid, b);
        // The side that keeps more distance after clipping is taken; on a tie, side a wins.
        return ca.method_1025(mid) >= cb.method_1025(mid) ? ca : cb;
    }

    /**
     * A position behind and beside the caster: whichever side has more room.
     */
    private static class_243 performerShot(class_1297 caster, class_1297 target) {
        class_243 p = caster.method_19538().method_1031(0, 1.2, 0);
        class_243 line = target.method_19538().method_1020(caster.method_19538()).method_18805(1.0, 0.0, 1.0);
        class_243 f = line.method_1027() < 1.0E-4 ? caster.method_5720().method_18805(1.0, 0.0, 1.0).method_1029()
                : line.method_1029();
        class_243 r = new class_243(-f.field_1350, 0, f.field_1352);
        // The candidates sit 3.2 to either side and 2.2 behind the caster, 1.2 above its feet.
        class_243 a = p.method_1019(r.method_1021(3.2)).method_1020(f.method_1021(2.2));
        class_243 b = p.method_1020(r.method_1021(3.2)).method_1020(f.method_1021(2.2));
        class_243 ca = clip(p, a);
        class_243 cb = clip(p, b);
        return ca.method_1025(p) >= cb.method_1025(p) ? ca : cb;
    }

    /**
     * Pulls the camera in front of the first block or boulder between {@code from} and {@code cam}.
     */
    private static class_243 clip(class_243 from, class_243 cam) {
        var mc = class_310.method_1551();
        // No distance, nothing to trace.
        if (mc.field_1687 == null || mc.field_1724 == null || from.method_1025(cam) < 1.0E-4) return cam;
        class_239 hit = mc.field_1687.method_17742(new class_3959(
                from, cam, class_3959.class_3960.field_23142,
                class_3959.class_242.field_1348, mc.field_1724));
        // A miss keeps the full segment.
        class_243 end = hit.method_17783() == class_239.class_240.field_1333 ? cam : hit.method_17784();
        for (FoldBoulder b : mc.field_1687.method_18467(FoldBoulder.class,
                new class_238(from, cam).method_1014(3))) {
            // The rock is treated as a box 1.1 times its size wide and 0.2 taller.
            double s = b.size() * 0.55;
            // A box around the boulder's rock, padded slightly at top and bottom.
            Optional<class_243> on = new class_238(
                    b.method_23317() - s, b.method_23318() - 0.1, b.method_23321() - s, b.method_23317() + s,
                    b.method_23318() + b.size() + 0.1, b.method_23321() + s).method_992(from, end);
            if (on.isPresent()) end = on.get();
        }
        // This is an identity test: end is still the same object as cam only when neither the
        // block trace nor any boulder shortened the segment.
        if (end == cam) return cam;
        // Steps back 0.3 from the hit toward from, along the from-to-cam direction.
        return end.method_1020(cam.method_1020(from).method_1029().method_1021(0.3)); // just shy of the wall
    }

    /**
     * A small deterministic shake.
     */
    private static class_243 tremble(double time, double amount) {
        // The three axes use unrelated frequencies, so the offset doesn't trace a visible loop,
        // and the vertical is 70% as strong. The same time always gives the same offset.
        return new class_243(Math.sin(time * 2.7) * amount, Math.sin(time * 3.9 + 1) * amount * 0.7,
                Math.cos(time * 3.1) * amount);
    }

    private static class_243 lookVec(float yaw, float pitch) {
        // Yaw 0 with pitch 0 looks along +z; pitch 90 looks straight down.
        float y = yaw * 0.017453292f, p = pitch * 0.017453292f;
        return new class_243(
                -class_3532.method_15374(y) * class_3532.method_15362(p),
                -class_3532.method_15374(p), class_3532.method_15362(y) * class_3532.method_15362(p));
    }

    /**
     * 0.82 during beats 3, 7 and 8 of a cinematic battle, otherwise 1.
     */
    public static float pitchFactor() {
        return cinematic() && (crushBeat == 8 || crushBeat == 7
                || crushBeat == 3) ? 0.82f : 1f;
    }

    // =================================================================================================
    // HUD + world overlays
    // =================================================================================================

    private static void renderHud(class_332 g, class_9779 tc) {
        var mc = class_310.method_1551();

        // Letterbox bars ease in during a cinematic battle.
        float want = cinematic() && crushBeat >= 0 && crushBeat < 10 ? 1 : 0;
        // Eases 20% of the way per rendered HUD frame. At full, each bar is 11% of the screen
        // height.
        bars += (want - bars) * 0.2f;
        if (cinematic() && crushBeat >= 0 && mc.field_1687 != null)
            speedLines(g, mc.field_1687.method_8510() + tc.method_60637(false) - beatTime);
        if (bars > 0.01f) {
            int bar = (int) (g.method_51443() * 0.11f * bars);
            g.method_25294(0, 0, g.method_51421(), bar, 0xFF000000);
            g.method_25294(0, g.method_51443() - bar, g.method_51421(), g.method_51443(), 0xFF000000);
        }

        var tgt = shownTarget();
        if (tgt != null && !mc.field_1690.field_1842) brackets(g, tgt, lockedId >= 0 || crushBeat >= 0, tc.method_60637(false));

        ImpactFrame.renderFallback(g);
    }

    private static float bars;

    /**
     * Radial speed lines from the screen centre, their strength set by the beat.
     */
    private static void speedLines(class_332 g, double in) {
        float strength = switch (crushBeat) {
            case 1 -> in >= 4 ? 0.8f : 0f;
            case 2 -> (float) Math.max(0.35, 1.0 - in / 14.0);
            case 8 -> 1f;
            default -> 0f;
        };
        if (strength <= 0.02f) return;
        int w = g.method_51421(), h = g.method_51443();
        float diag = (float) Math.hypot(w, h) / 2f;
        // The seed changes every 2 ticks and with the beat, so the lines hold still between
        // changes instead of reshuffling every frame.
        long frame = (long) (in / 2.0);
        Random r = new Random(frame * 7919L + crushBeat);
        var m = g.method_51448();
        m.method_22903();
        m.method_46416(w / 2f, h / 2f, 0);
        for (int i = 0; i < 46; i++) {
            float ang = r.nextFloat() * 6.2831855f;
            float inner = diag * (0.48f + r.nextFloat() * 0.30f);
            int alpha = (int) (strength * (90 + r.nextInt(120)));
            float thick = 0.6f + r.nextFloat() * 1.6f;
            m.method_22903();
            m.method_22907(class_7833.field_40718.rotation(ang));
            m.method_22905(1f, thick, 1f);
            // After the rotation, each line runs along x from its inner radius to 4 past the
            // half-diagonal; its 1-pixel height is scaled to thick.
            g.method_25294((int) inner, 0, (int) diag + 4, 1,
                    (Math.min(255, alpha) << 24) | 0xFFFFFF);
            m.method_22909();
        }
        m.method_22909();
    }

    /**
     * Corner brackets around the target's projected box, with its name above.
     */
    private static void brackets(class_332 g, class_1297 target, boolean locked, float partial) {
        var mc = class_310.method_1551();
        class_243 base = target.method_30950(partial);
        class_238 box = target.method_5829().method_997(base.method_1020(target.method_19538()));
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        // Bits 0, 1 and 2 of i pick min or max on x, y and z, covering all eight corners.
        for (int i = 0; i < 8; i++) {
            var corner = new class_243((i & 1) == 0 ? box.field_1323 : box.field_1320,
                    (i & 2) == 0 ? box.field_1322 : box.field_1325, (i & 4) == 0 ? box.field_1321 : box.field_1324);
            double[] s = project(mc, corner, g);
            // A single corner behind the camera drops the brackets entirely rather than drawing a
            // partial box.
            if (s == null) return; // behind us
            minX = Math.min(minX, s[0]);
            minY = Math.min(minY, s[1]);
            maxX = Math.max(maxX, s[0]);
            maxY = Math.max(maxY, s[1]);
        }
        // A candidate's brackets pulse; a lock holds still.
        float pulse = locked ? 0 : 2f + 1.5f * class_3532.method_15374(
                (mc.field_1687.method_8510() + partial) * 0.30f);
        int x0 = (int) (minX - 4 - pulse), y0 = (int) (minY - 4 - pulse);
        int x1 = (int) (maxX + 4 + pulse), y1 = (int) (maxY + 4 + pulse);
        // Corner arms are a quarter of the box width, held to 4 to 12 pixels.
        int len = Math.max(4, Math.min(12, (x1 - x0) / 4));
        int col = locked ? 0xFFFFFFFF : 0xFF6FF0DC;
        int t = locked ? 2 : 1;
        g.method_25294(x0, y0, x0 + len, y0 + t, col);
        g.method_25294(x0, y0, x0 + t, y0 + len, col);
        g.method_25294(x1 - len, y0, x1, y0 + t, col);
        g.method_25294(x1 - t, y0, x1, y0 + len, col);
        g.method_25294(x0, y1 - t, x0 + len, y1, col);
        g.method_25294(x0, y1 - len, x0 + t, y1, col);
        g.method_25294(x1 - len, y1 - t, x1, y1, col);
        g.method_25294(x1 - t, y1 - len, x1, y1, col);
        class_2561 name = target.method_5476();
        int w = mc.field_1772.method_27525(name);
        g.method_51439(mc.field_1772, name, (x0 + x1) / 2 - w / 2, y0 - 11, locked ? 0xFFFFFFFF : 0xFFBFF5EC, true);
    }

    /**
     * Projects a world point to GUI coordinates from the camera's rotation and field of view;
     * null when it lies behind the camera.
     */
    private static double[] project(class_310 mc, class_243 p, class_332 g) {
        class_4184 camera = mc.field_1773.method_19418();
        class_243 rel = p.method_1020(camera.method_19326());
        Vector3f v = new Vector3f((float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350)
                .rotate(new Quaternionf(camera.method_23767()).conjugate());
        // After the inverse camera rotation the view looks down -z, so depth is -z. Points nearer
        // than 0.1 count as behind.
        double depth = -v.z();
        if (depth <= 0.1) return null;
        // Half the field-of-view setting, taken as vertical degrees; at 70 the tangent is about
        // 0.70.
        double tan = Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2);
        double aspect = (double) g.method_51421() / g.method_51443();
        double xn = v.x() / depth / (tan * aspect);
        double yn = v.y() / depth / tan;
        // Maps -1..1 to GUI pixels, with y flipped so that up is smaller.
        return new double[]{(0.5 + xn / 2) * g.method_51421(), (0.5 - yn / 2) * g.method_51443()};
    }

    // =================================================================================================
    // Sense
    // =================================================================================================

    /**
     * One Sense cast, as parsed from its payload.
     */
    @Environment(EnvType.CLIENT)
    private static final class Sense {
        class_243 origin;
        double radius;
        double speed;
        int ticks;
        int pulses, gap;
        // Pulses whose sound has played; the first pulse isn't played here.
        int pulsesHeard = 1;
        long start;

        // entity id -> distance from the origin.
        final Map<Integer, Double> entities = new HashMap<>();
        // x, y, z, kind, distance from the origin.
        final List<double[]> blocks = new ArrayList<>();
    }

    private static Sense sense;

    private static Sense parseSense(float[] d, long now) {
        Sense s = new Sense();
        s.origin = new class_243(d[0], d[1], d[2]);
        s.radius = d[3];
        s.ticks = (int) d[4];
        // At least one pulse, so a Sense always has a ring to draw.
        s.pulses = Math.max(1, (int) d[5]);
        s.gap = (int) d[6];
        s.speed = d[7];
        s.start = now;
        // Payload layout: origin x, y, z, radius, lifetime ticks, pulses, gap ticks and speed,
        // then an entity count and that many ids, then a block count and four values per block.
        // Both loops stop at the end of the array, so a short payload loses its tail rather than
        // throwing.
        int i = 8;
        int ne = (int) d[i++];
        var mc = class_310.method_1551();
        // Each iteration consumes one id whether or not that entity is loaded here, so the block
        // section that follows stays aligned. Ids of unloaded entities are dropped and never glow.
        for (int k = 0; k < ne && i < d.length; k++, i++) {
            var e = mc.field_1687.method_8469((int) d[i]);
            if (e != null) s.entities.put(e.method_5628(), e.method_19538().method_1022(s.origin));
        }
        int nb = i < d.length ? (int) d[i++] : 0;
        for (int k = 0; k < nb && i + 3 < d.length; k++, i += 4) {
            double[] b = {d[i], d[i + 1], d[i + 2], d[i + 3], 0}; // x,y,z,kind, distance from the origin
            // Block distance is taken from the block's centre and entity distance from its
            // position. Both are fixed at parse time, so something that moves later still lights
            // when the ring reaches where it was.
            b[4] = new class_243(b[0] + 0.5, b[1] + 0.5, b[2] + 0.5).method_1022(s.origin);
            s.blocks.add(b);
        }
        return s;
    }

    /**
     * The current ring radius, or -1 when no Sense is active (an expired one is cleared).
     */
    private static double reach(float partial) {
        var mc = class_310.method_1551();
        if (sense == null || mc.field_1687 == null) return -1;
        float age = mc.field_1687.method_8510() - sense.start + partial;
        // ticks is the Sense's lifetime. Past it the Sense is dropped here, which stops the rings,
        // glow and sounds.
        if (age > sense.ticks) {
            sense = null;
            return -1;
        }
        // Example: speed 0.8 at age 10 gives 8, capped at radius.
        return Math.min(sense.radius, age * sense.speed);
    }

    /**
     * Fades in over the first 16 ticks and out over the last 30.
     */
    private static float senseFade(float partial) {
        var mc = class_310.method_1551();
        if (sense == null || mc.field_1687 == null) return 0;
        float age = mc.field_1687.method_8510() - sense.start + partial;
        // The lower limit wins. With ticks = 100, age 8 gives 0.5 and age 85 gives 0.5.
        return class_3532.method_15363(Math.min(age / 16f, (sense.ticks - age) / 30f), 0, 1);
    }

    // Outline colour per block kind.
    private static final float[][] KIND_COLOURS = {
            {0.78f, 1.00f, 0.96f}, {1.00f, 0.85f, 0.42f}, {0.95f, 0.60f, 0.75f}, {0.72f, 0.40f, 0.79f}, {0.44f, 0.94f, 0.86f}};

    /**
     * Draws the Sense: a dark veil in front of the camera, rings spreading across the floor, and
     * outlines on the blocks the ring has reached.
     */
    private static void renderSense(WorldRenderContext context) {
        float partial = context.tickCounter().method_60637(false);
        double reach = reach(partial);
        if (reach < 0) return;
        float fade = senseFade(partial);
        var mc = class_310.method_1551();
        // sense and the world are non-null here: otherwise reach returned -1, and reach clears an
        // expired Sense itself.
        float age = mc.field_1687.method_8510() - sense.start + partial;
        class_4184 cam = context.camera();
        class_243 cp = cam.method_19326();
        class_4587 poseStack = new class_4587();
        // Copies the context's matrix when one is given; otherwise the pose stays identity.
        if (context.matrixStack() != null) {
            poseStack.method_34425(context.matrixStack().method_23760().method_23761());
        }
        Matrix4f m = poseStack.method_23760().method_23761();
        class_4597.class_4598 buffers = mc.method_22940().method_23000();

        // Dark veil just in front of the camera.
        Vector3f look = cam.method_19335();
        Vector3f side = cam.method_35689();
        Vector3f up = cam.method_19336();
        class_4588 dim = buffers.getBuffer(MelrovexRenderTypes.DIM);
        float a = 0.62f * fade;
        // A quad 8 units across, 0.3 in front of the camera, with its corners built from the
        // camera's side and up vectors.
        for (float[] c : new float[][]{{1, 1}, {1, -1}, {-1, -1}, {-1, 1}})
            dim.method_22918(m,
                    look.x() * 0.3f + side.x() * 4 * c[0] + up.x() * 4 * c[1],
                    look.y() * 0.3f + side.y() * 4 * c[0] + up.y() * 4 * c[1],
                    look.z() * 0.3f + side.z() * 4 * c[0] + up.z() * 4 * c[1]).method_22915(0.015f, 0.025f, 0.045f, a);
        // Flushed now so the veil is drawn before the rings and outlines, not over them.
        buffers.method_22994(MelrovexRenderTypes.DIM);

        class_4588 rings = buffers.getBuffer(class_1921.method_23594());
        // Rings lie flat on the floor under the origin.
        double floorY = Math.floor(sense.origin.field_1351) + 0.03 - cp.field_1351;
        int bx = class_3532.method_15357(sense.origin.field_1352), bz = class_3532.method_15357(sense.origin.field_1350);
        for (int pulse = 0; pulse < sense.pulses; pulse++) {
            // Pulses start gap ticks apart. Example: age 30, gap 10 and speed 0.5 put the fronts
            // at 15, 10 and 5.
            double front = (age - pulse * sense.gap) * sense.speed;
            for (int k = 0; k < 2; k++) { // each pulse draws two rings, the trailing one fainter
                double dist = front - k * 1.5;
                // The trailing ring runs 1.5 behind. Rings under 0.5 or past the radius are not
                // drawn.
                if (dist < 0.5 || dist > sense.radius) continue;
                // Each ring is a flat square of whole blocks around the origin's block, spanning
                // bx - r to bx + r + 1.
                int r = (int) dist;
                // Alpha falls to 40% at the full radius; the trailing ring is scaled by a further
                // 0.4.
                float ra = fade * (k == 0 ? 1f : 0.4f) * (float) (1 - dist / sense.radius * 0.6);
                class_761.method_22982(poseStack, rings,
                        new class_238(bx - r - cp.field_1352, floorY, bz - r - cp.field_1350,
                                bx + r + 1 - cp.field_1352, floorY, bz + r + 1 - cp.field_1350),
                        0.44f, 0.94f, 0.86f, ra);
            }
        }
        buffers.method_22994(class_1921.method_23594());

        // Found blocks: outlined once the ring reaches them, brightest and widest just as it does.
        class_4588 xray = buffers.getBuffer(MelrovexRenderTypes.XRAY_LINES);
        for (double[] b : sense.blocks) {
            if (b[4] > reach) continue; // the ring hasn't reached it yet
            int kIdx = (int) b[3];
            // Out-of-range kinds clamp to the first or last colour.
            float[] c = KIND_COLOURS[Math.max(0, Math.min(KIND_COLOURS.length - 1, kIdx))];
            // Speed is floored at 0.01 to avoid dividing by zero. Example: reach 6, distance 4 and
            // speed 0.5 give 4 ticks, so ping is 0.5.
            double since = (reach - b[4]) / Math.max(0.01, sense.speed); // ticks since the ring passed it
            float ping = (float) Math.max(0, 1 - since / 8.0);
            float ba = fade * Math.min(1f, (kIdx == 4 ? 0.35f : 0.95f) + ping * 0.6f);
            // Kind 4 is dimmer at rest and not inset. A fresh ping brightens the outline and grows
            // it up to 0.12 past the block.
            double inset = (kIdx == 4 ? 0.0 : 0.1) - ping * 0.12;
            class_761.method_22982(poseStack, xray,
                    new class_238(b[0] + inset, b[1] + inset, b[2] + inset, b[0] + 1 - inset,
                            b[1] + 1 - inset, b[2] + 1 - inset).method_989(-cp.field_1352, -cp.field_1351, -cp.field_1350),
                    Math.min(1f, c[0] + ping * 0.4f), Math.min(1f, c[1] + ping * 0.4f),
                    Math.min(1f, c[2] + ping * 0.4f), ba);
        }
        buffers.method_22994(MelrovexRenderTypes.XRAY_LINES);
    }

}
