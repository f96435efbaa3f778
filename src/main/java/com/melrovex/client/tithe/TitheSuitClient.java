/*
 * Keeps the suit phase of each player as sent by the server, drives the wearer's player animations
 * and draws the suit as a feature layer on player renderers. receive stores each phase with the
 * world time it began and starts the matching animation only when the phase changes. Every client
 * tick, stale entries are dropped, and each player in phase 1 turns a main-hand swing into the
 * next step of a three-punch combo, or returns to the stance loop when no animation is running.
 * VIEWS is shared by receive, the tick and the render layer, while COMBO holds the combo state for
 * each player.
 */
package com.melrovex.client.tithe;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.client.fx.TithePunchFx;
import com.melrovex.registry.ModItems;

import dev.kosmx.playerAnim.api.IPlayable;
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

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_591;
import net.minecraft.class_742;

/**
 * Client side of the Tithe suit: phases received from the server, player animations
 * for the wearer and the suit's render layer.
 */
@Environment(EnvType.CLIENT)
public final class TitheSuitClient {

    /**
     * The same id keys the per-player animation layer that play and busy look up.
     */
    private static final class_2960 LAYER = Melrovex.id("tithe");
    private static final Map<Integer, View> VIEWS = new HashMap<>();

    /** @param phaseAt world time the phase began. */
    @Environment(EnvType.CLIENT)
    public record View(int phase, long phaseAt) {}

    public static void init() {
        // Each player gets a fresh ModifierLayer under LAYER; without it, play and busy find
        // nothing.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 42, player -> new ModifierLayer<>());
        ClientTickEvents.END_CLIENT_TICK.register(TitheSuitClient::tick);
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
                (type, renderer, helper, context) -> {
                    // Only player renderers get the suit layer.
                    if (renderer instanceof class_1007 pr)
                        helper.register(new Layer(pr));
                });
    }

    /** Phase update from the server: {phase, ticks since the phase began}. */
    public static void receive(int player, float[] data) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || data.length < 2) return;
        int phase = (int) data[0];
        // The phase's start in world time: at time 1000 with data[1] = 7 this gives 993.
        long at = mc.field_1687.method_8510() - (long) data[1];
        View was = VIEWS.get(player);
        // A repeat of the same phase whose start differs by at most 3 ticks is ignored, so resent
        // packets do not move phaseAt.
        if (was != null && was.phase() == phase && Math.abs(was.phaseAt() - at) <= 3) return;
        VIEWS.put(player, new View(phase, at));
        // The start time is updated on any real change, but animations start only when the phase
        // itself changed and the entity is a loaded client player.
        if (!(mc.field_1687.method_8469(player) instanceof class_742 a)
                || (was != null && was.phase() == phase)) return;
        // The raise plays only if phase 0 began fewer than 5 ticks ago, so a late sync does not
        // replay it.
        if (phase == 0 && data[1] < 5) play(a, "tithe_raise", 2);
        if (phase == 2) play(a, null, 4); // fade the animation out
    }

    public static View view(class_1657 p) {
        return VIEWS.get(p.method_5628());
    }

    /** Whether the player's own body is hidden (phase 1). */
    public static boolean hidesBody(class_1657 p) {
        View v = VIEWS.get(p.method_5628());
        return v != null && v.phase() == 1;
    }

    /** Whether the suit is currently tracked for this player. */
    static boolean drawn(class_1657 p) {
        return VIEWS.containsKey(p.method_5628());
    }

    // --- gestures --------------------------------------------------------------------

    private static final String[] PUNCHES = {"tithe_jab", "tithe_cross", "tithe_hook"};
    private static final int COMBO_GAP = 40; // ticks
    /** player id -> {punchIndex, lastSwing}. */
    private static final Map<Integer, long[]> COMBO = new HashMap<>();

    private static void tick(class_310 mc) {
        if (mc.field_1687 == null) { VIEWS.clear(); return; }
        long now = mc.field_1687.method_8510();
        // Entries go once phase 2 has lasted more than titheSuitApart + 4 ticks, or once the id no
        // longer resolves to a player.
        VIEWS.entrySet().removeIf(e -> (e.getValue().phase() == 2
                        && now - e.getValue().phaseAt() > MelrovexConfig.get().titheSuitApart + 4)
                || !(mc.field_1687.method_8469(e.getKey()) instanceof class_1657));
        for (class_742 p : mc.field_1687.method_18456()) {
            if (!hidesBody(p)) continue;
            // Only the first tick of a main-hand swing starts a punch; later ticks of the same
            // swing fall through to the else branch, where busy() is normally true.
            if (p.field_6252 && p.field_6279 == 0 && p.field_6266 == class_1268.field_5808) {
                // a swing within COMBO_GAP ticks of the last continues the combo; otherwise the jab
                long[] c = COMBO.computeIfAbsent(p.method_5628(), id -> new long[]{-1, -100});
                // With the initial lastSwing of -100, the first swing gives the jab (0). Swings at
                // 220 and then 230 give the cross (1) and the hook (2), and one at 240 wraps back
                // to the jab. A swing more than 40 ticks after the last one also restarts at the
                // jab.
                c[0] = (now - c[1] > COMBO_GAP) ? 0 : (c[0] + 1) % PUNCHES.length;
                c[1] = now;
                play(p, PUNCHES[(int) c[0]], 0);
                // The swirl turns one way (+1) for the cross and the other way (-1) for the jab
                // and hook, and its flag is set only for the hook.
                TithePunchFx.swirl(p, c[0] == 1 ? 1 : -1, c[0] == 2);
            } else if (!busy(p)) {
                // The stance loop restarts with a 4-tick blend whenever nothing is active on the
                // layer.
                play(p, "tithe_stance", 4);
            }
        }
    }

    /** Plays a one-shot gesture animation without a blend. */
    public static void gesture(class_742 p, String name) {
        play(p, name, 0);
    }

    // --- playback --------------------------------------------------------------------

    static boolean busy(class_742 p) {
        IAnimation a = PlayerAnimationAccess.getPlayerAssociatedData(p).get(LAYER);
        return a != null && a.isActive();
    }

    /**
     * @param name      animation to play, or null to fade back to no animation
     * @param fadeTicks 0 = instant, >0 = blend length
     */
    @SuppressWarnings("unchecked")
    static void play(class_742 p, String name, int fadeTicks) {
        IAnimation a = PlayerAnimationAccess.getPlayerAssociatedData(p).get(LAYER);
        // If the layer is absent or is not a ModifierLayer, the call does nothing.
        if (!(a instanceof ModifierLayer<?>)) return;
        ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>) a;
        if (name == null) {
            // A null name fades the current animation out to none over fadeTicks.
            layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(fadeTicks, Ease.INOUTSINE), null);
            return;
        }
        IPlayable animation = PlayerAnimationRegistry.getAnimation(Melrovex.id(name));
        // An unknown name is logged and leaves the current animation playing.
        if (animation == null) { Melrovex.LOGGER.warn("Missing player animation {}", name); return; }
        IActualAnimation<?> anim = animation.playAnimation();
        if (anim instanceof KeyframeAnimationPlayer kap) kap.setFirstPersonMode(FirstPersonMode.VANILLA);
        // fadeTicks of zero or less swaps the animation in at once, with no blend.
        if (fadeTicks <= 0) layer.setAnimation(anim);
        else layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(fadeTicks, Ease.INOUTSINE), anim);
    }

    // --- suit rendering --------------------------------------------------------------

    /** Created on first use. */
    private static TitheSuitRenderer renderer;

    static TitheSuitRenderer renderer() {
        // One shared renderer serves both the first-person arm and every player's layer, so each
        // draw must prepare it again.
        if (renderer == null) renderer = new TitheSuitRenderer();
        return renderer;
    }

    static class_1799 stack(class_1657 p) {
        class_1799 held = p.method_6047();
        // The held item is used if it is the Tithe; otherwise a fresh Tithe stack is made, so the
        // suit still draws when it is not held.
        return held.method_31574(ModItems.TITHE) ? held : new class_1799(ModItems.TITHE);
    }

    /** Draws only the suit's arm, for the first-person hand. */
    public static void drawArm(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                class_742 player, class_591<class_742> model) {
        TitheSuitRenderer suit = renderer();
        // armOnly is raised only for this draw and lowered afterwards, because the same shared
        // renderer also draws full suits.
        suit.armOnly = true;
        suit.prepForRender(player, stack(player), class_1304.field_6174, model,
                bufferSource, class_310.method_1551().method_60646().method_60637(true), 0, 0, 0, 0);
        suit.method_2828(poseStack, null, packedLight, class_4608.field_21444, -1);
        suit.armOnly = false;
    }

    /** Draws the suit on players it is tracked for, unless they are invisible. */
    @Environment(EnvType.CLIENT)
    static final class Layer extends class_3887<class_742, class_591<class_742>> {

        Layer(class_3883<class_742, class_591<class_742>> ctx) { super(ctx); }

        @Override
        public void method_4199(class_4587 poseStack, class_4597 bufferSource, int packedLight,
                    class_742 animatable,
                    float limbSwing, float limbSwingAmount, float partialTicks,
                    float ageInTicks, float netHeadYaw, float headPitch) {
            // Players the suit is not tracked for, and invisible players, are skipped.
            if (!drawn(animatable) || animatable.method_5767()) return;
            TitheSuitRenderer suit = renderer();
            // The suit is prepared as chest armour against this player model with the frame's limb
            // and head values.
            suit.prepForRender(animatable, stack(animatable), class_1304.field_6174,
                    this.method_17165(), bufferSource, partialTicks,
                    limbSwing, limbSwingAmount, netHeadYaw, headPitch);
            suit.method_2828(poseStack, null, packedLight, class_4608.field_21444, -1);
        }
    }

    private TitheSuitClient() {}
}
