package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.TitheEngine;
import com.melrovex.client.fx.FxClient;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_765;

import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** GeckoLib renderer for the tithe engine; keeps a per-entity spin angle that drives the bones. */
@Environment(EnvType.CLIENT)
public class TitheEngineRenderer extends GeoEntityRenderer<TitheEngine> {
    /**
     * Per entity id: [0] is the accumulated spin angle, [1] the time of the last frame seen.
     */
    private final Map<Integer, float[]> spins = new HashMap<>();
    static boolean inCutscene;

    public TitheEngineRenderer(class_5617.class_5618 ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(Melrovex.id("tithe_engine")) {
            @Override
            public void setCustomAnimations(TitheEngine e, long instanceId,
                                            AnimationState<TitheEngine> state) {
                super.setCustomAnimations(e, instanceId, state);
                // Filled by method_3936 just before the model renders; when it is null, every bone
                // gets angle 0.
                Map<Integer, float[]> all = RENDERER_SPINS.get();
                float a = all == null ? 0f : all.computeIfAbsent(e.method_5628(), k -> new float[2])[0];
                spin("drill", a);
                spin("ring", -a * 0.35f);
                spin("hammer_drill", a * 1.6f);
                spin("drill_sr", a * 1.3f);
                spin("drill_sl", -a * 1.3f);
                // Sprout bones spin fastest.
                spin("sprout_er", a * 1.8f);
                spin("sprout_el", -a * 1.8f);
                spin("sprout_br", a * 1.5f);
                spin("sprout_bl", -a * 1.5f);
                // Halo turns slowly; the cogs turn the other way, three times as fast.
                GeoBone halo = getAnimationProcessor().getBone("halo");
                GeoBone l = getAnimationProcessor().getBone("cog_l");
                GeoBone r = getAnimationProcessor().getBone("cog_r");
                if (halo != null) halo.setRotZ(a * 0.12f);
                if (l != null) l.setRotZ(-a * 0.36f);
                if (r != null) r.setRotZ(-a * 0.36f);
                // Sprouts show only in phase 2 or state 6.
                boolean sprouts = e.phase() == 2 || e.state() == 6;
                for (String n : new String[]{"sprout_er", "sprout_el", "sprout_br", "sprout_bl"}) {
                    GeoBone b = getAnimationProcessor().getBone(n);
                    if (b != null) { b.setHidden(!sprouts); b.setChildrenHidden(!sprouts); }
                }
                // The giga bone grows in over 30 ticks once gigaAt is set.
                long gigaAt = e.gigaAt();
                // The giga bone shows only once gigaAt is set and only while the engine is not
                // dying.
                boolean folded = gigaAt > 0 && !e.method_29504();
                GeoBone giga = getAnimationProcessor().getBone("giga");
                if (giga != null) {
                    giga.setHidden(!folded);
                    // Grow scale, e.g. 15 ticks after gigaAt gives 0.5; it never drops below 0.02
                    // and is capped at 1.
                    float grow = folded ? Math.max(0.02f, Math.min(1f,
                            (e.method_37908().method_8510() + state.getPartialTick() - gigaAt) / 30f)) : 1f;
                    giga.setScaleX(grow); giga.setScaleY(grow); giga.setScaleZ(grow);
                    giga.setRotY(a * 2.2f);
                }
                // Drills are hidden while the giga bone shows.
                for (String n : new String[]{"drill", "drill_sl", "drill_sr", "hammer_drill"}) {
                    GeoBone b = getAnimationProcessor().getBone(n);
                    // Both branches set the flags because bone visibility persists between frames,
                    // so a drill hidden by the giga bone must be shown again.
                    if (b != null && folded) { b.setHidden(true); b.setChildrenHidden(true); }
                    else if (b != null) { b.setHidden(false); b.setChildrenHidden(false); }
                }
                // Torn vents: bit 1 is the right one, bit 2 the left.
                GeoBone ventR = getAnimationProcessor().getBone("vent_r");
                GeoBone ventL = getAnimationProcessor().getBone("vent_l");
                if (ventR != null) ventR.setHidden((e.torn() & 1) != 0);
                if (ventL != null) ventL.setHidden((e.torn() & 2) != 0);
                for (String n : new String[]{"ham_root", "ham_tip"}) {
                    GeoBone b = getAnimationProcessor().getBone(n);
                    // Tracking is needed so method_3936 can read the local-space matrices of these
                    // two bones for the blade trail.
                    if (b != null) b.setTrackingMatrices(true);
                }
            }

            private void spin(String name, float y) {
                GeoBone b = getAnimationProcessor().getBone(name);
                // The angle is added to the bone's rest rotation instead of replacing it.
                if (b != null) b.setRotY(b.getInitialSnapshot().getRotY() + y);
            }
        });
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 2.5f;
    }

    /** Hands the spin map to the model's custom animations during render. */
    static final ThreadLocal<Map<Integer, float[]>> RENDERER_SPINS = new ThreadLocal<>();

    @Override
    public void method_3936(TitheEngine e, float yaw, float tick, class_4587 m, class_4597 vcs, int light) {
        // Hidden while under, unless in state 1 or a cutscene.
        if (e.under() && e.state() != 1 && !inCutscene) return;
        // Spin: accumulate speed over the time since the previous frame so speed changes integrate instead of snap.
        float[] s = spins.computeIfAbsent(e.method_5628(), k -> new float[2]);
        long now = e.method_37908().method_8510();
        float t = now + tick;
        // On the first frame the last time is set to now, so dt starts at 0.
        if (s[1] == 0) s[1] = t;
        // dt is clamped to 0..2 ticks, so a pause or a time jump advances the spin by at most two
        // ticks' worth.
        float dt = Math.max(0, Math.min(2, t - s[1]));
        s[1] = t;
        // Winds down while dying; stopped in state 9, slow in state 2.
        float speed = e.method_29504()
                ? 0.35f * Math.max(0, 1f - (e.field_6213) / 90f)
                : (e.state() == 9 ? 0f
                : e.state() == 2 ? 0.35f : 0.90f);
        // In phase 2 everything spins 1.4 times faster, e.g. 0.90 becomes 1.26.
        if (e.phase() == 2) speed *= 1.4f;
        s[0] += speed * dt;
        // Must be set before super renders, or the model reads a stale or missing map.
        RENDERER_SPINS.set(spins);

        // Block light is raised to at least 8 so the engine never renders darker than that.
        super.method_3936(e, yaw, tick, m, vcs, class_765.method_23687(Math.max(8, class_765.method_24186(light)), class_765.method_24187(light)));
        if (inCutscene) return;

        // Hammer blade trail between the tracked root and tip bones.
        GeoBone root = getGeoModel().getAnimationProcessor().getBone("ham_root");
        GeoBone tip = getGeoModel().getAnimationProcessor().getBone("ham_tip");
        class_243 at = e.method_30950(tick);

        if (root != null && tip != null && tip.isTrackingMatrices()) {
            // Bone translations are offset from the entity's interpolated position to get the
            // world points of the trail.
            Vector3f r = root.getLocalSpaceMatrix().getTranslation(new Vector3f());
            Vector3f t2 = tip.getLocalSpaceMatrix().getTranslation(new Vector3f());
            FxClient.bladeSample(e.method_5628(), at.method_1031(r.x, r.y, r.z), at.method_1031(t2.x, t2.y, t2.z),
                    e.cutting() && e.method_5805(), true);
        }
        // Spiral fx driven by the same spin angle.
        if (!e.method_29504()) FxClient.engineSpiral(e.method_5628(), at, s[0],
                e.phase() == 2 ? 1f : 0.6f);
    }

    @Override
    protected void applyRotations(TitheEngine e, class_4587 m, float age, float yaw, float tick, float scale) {
        // The rising spin is taken off the body yaw.
        super.applyRotations(e, m, age, yaw - e.riseSpin(tick), tick, scale);
    }

    @Override
    protected float getDeathMaxRotation(TitheEngine e) { return 0f; }

    @Override
    public int getPackedOverlay(TitheEngine e, float u, float tickProgress) {
        // Hurt tint only while not dying.
        return class_4608.method_23625(class_4608.method_23210(u), class_4608.method_23212(e.field_6235 > 0 && e.field_6213 == 0));
    }

}
