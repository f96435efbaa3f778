/*
 * Renders the Moon Marshal with GeckoLib, setting bones each frame from his state and feeding his
 * blade to the trail effect. The animation hook hides the moon bone while the moon is out, hides
 * phase discs as they are thrown, and turns on matrix tracking for the blade bones. After the
 * normal render, the blade bones' positions become world points for FxClient.bladeSample. Spent
 * glide afterimages are pruned first. The rest are drawn before the live model by re-entering the
 * base render, with the ghost field holding their opacity, which switches colour, render type and
 * glow.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.MoonMarshal;
import com.melrovex.client.fx.FxClient;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

/**
 * The Moon Marshal: a GeckoLib model whose moon leaves his side while thrown, whose phase discs
 * go one by one as they are thrown, and whose blade feeds a moon trail while he cuts. The
 * afterimages of his glides ({x, y, z, yaw, start, life}) are drawn as fading moon-blue ghosts and
 * dropped once spent.
 */
@Environment(EnvType.CLIENT)
public class MoonMarshalRenderer extends GeoEntityRenderer<MoonMarshal> {
    /** Phase discs on the model, in throwing order. */
    private static final int DISCS = 8;

    /** Opacity of the afterimage pass being drawn, or -1 for the normal pass. */
    private float ghost = -1f;

    public MoonMarshalRenderer(class_5617.class_5618 ctx) {
        // Anonymous model, so bone visibility follows the entity on every animation pass.
        super(ctx, new DefaultedEntityGeoModel<>(Melrovex.id("moon_marshal"), true) {
            @Override
            public void setCustomAnimations(MoonMarshal m, long instanceId, AnimationState<MoonMarshal> state) {
                super.setCustomAnimations(m, instanceId, state);
                // A bone missing from the model is skipped by the null checks.
                GeoBone moon = getAnimationProcessor().getBone("moon");
                if (moon != null) {
                    // The moon and its children are hidden while the moon is thrown and shown
                    // again once moon() changes.
                    boolean out = m.moon() == MoonMarshal.MOON_OUT;
                    moon.setHidden(out);
                    moon.setChildrenHidden(out);
                }
                // Discs phase0 to phase7 hide in order: with 3 thrown, phase0 to phase2 are hidden
                // and the rest shown; 0 shows them all.
                int thrown = m.phasesOut();
                for (int i = 0; i < DISCS; i++) {
                    GeoBone disc = getAnimationProcessor().getBone("phase" + i);
                    if (disc != null) disc.setHidden(i < thrown);
                }
                for (String n : new String[] {"blade_root", "blade_tip"}) {
                    GeoBone b = getAnimationProcessor().getBone(n);
                    // Tracking makes GeckoLib compute these bones' local-space matrices, which the
                    // render reads afterwards for the trail.
                    if (b != null) b.setTrackingMatrices(true);
                }
            }
        });
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            public void render(class_4587 poseStack, MoonMarshal animatable, BakedGeoModel bakedModel,
                               class_1921 renderType, class_4597 bufferSource,
                               class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
                // no glow on the afterimages
                if (MoonMarshalRenderer.this.ghost < 0) {
                    super.render(poseStack, animatable, bakedModel, renderType,
                            bufferSource, buffer, partialTick, packedLight, packedOverlay);
                }
            }
        });
        // Shadow radius of one block.
        this.field_4673 = 1.0f;
    }

    @Override
    public void method_3936(MoonMarshal m, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
        drawAfterimages(m, partialTick, poseStack, bufferSource);
        super.method_3936(m, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        // The blade's trail, in the moon palette, while a cut is live.
        GeoBone root = getGeoModel().getAnimationProcessor().getBone("blade_root");
        GeoBone tip = getGeoModel().getAnimationProcessor().getBone("blade_tip");
        // Runs only once the animation hook has turned tracking on, so the matrices hold this
        // frame's pose.
        if (root != null && tip != null && tip.isTrackingMatrices()) {
            Vector3f r = root.getLocalSpaceMatrix().getTranslation(new Vector3f());
            Vector3f t = tip.getLocalSpaceMatrix().getTranslation(new Vector3f());
            // The bone translations are offsets from the interpolated entity position; adding them
            // gives world points.
            class_243 at = m.method_30950(partialTick);
            // Sampled every frame; the flag is true only while he cuts and is alive.
            FxClient.bladeSample(m.method_5628(), at.method_1031(r.x, r.y, r.z), at.method_1031(t.x, t.y, t.z),
                    m.cutting() && m.method_5805(), true);
        }
    }

    /** Draws each afterimage, dropping the spent ones first. */
    private void drawAfterimages(MoonMarshal m, float partialTick, class_4587 poseStack, class_4597 bufferSource) {
        if (m.afterimages.isEmpty()) return;
        long now = m.method_37908().method_8510();
        // Drops entries older than their own life a[5]; this edits the marshal's list on the
        // client before the snapshot below is taken.
        m.afterimages.removeIf(a -> now - (long) a[4] > a[5]);
        double cx = class_3532.method_16436(partialTick, m.field_6014, m.method_23317());
        double cy = class_3532.method_16436(partialTick, m.field_6036, m.method_23318());
        double cz = class_3532.method_16436(partialTick, m.field_5969, m.method_23321());
        float ob = m.field_6283, obP = m.field_6220, oH = m.field_6241, oHP = m.field_6259;
        for (double[] a : List.copyOf(m.afterimages)) {
            float age = (now - (long) a[4]) + partialTick;
            // Alpha falls from 0.45 to 0 over each entry's life: life 10 at age 4.5 gives 0.45
            // times 0.55, about 0.25.
            float alpha = 0.45f * (1f - age / (float) a[5]);
            // Skips entries stamped later than now, and those below 0.02.
            if (age < 0 || alpha <= 0.02f) continue;
            float yaw = (float) a[3];
            // Setting previous and current yaw alike pins the rendered heading to the stored yaw.
            m.field_6241 = m.field_6259 = yaw;
            m.field_6283 = m.field_6220 = yaw;
            poseStack.method_22903();
            poseStack.method_22904(a[0] - cx, a[1] - cy, a[2] - cz);
            ghost = alpha;
            try {
                // Full-bright light for the ghost pass.
                super.method_3936(m, yaw, partialTick, poseStack, bufferSource, 0xF000F0);
            } finally {
                // Reset even if the pass throws, so the live model is not tinted.
                ghost = -1f;
                poseStack.method_22909();
            }
        }
        // Restores the real yaw before the live render.
        m.field_6283 = ob;
        m.field_6220 = obP;
        m.field_6241 = oH;
        m.field_6259 = oHP;
    }

    @Override
    public Color getRenderColor(MoonMarshal m, float partialTick, int packedLight) {
        // afterimages draw in a faded moon blue
        return ghost >= 0 ? Color.ofRGBA(0.66f, 0.78f, 0.96f, ghost)
                : super.getRenderColor(m, partialTick, packedLight);
    }

    @Override
    public class_1921 getRenderType(MoonMarshal m, class_2960 texture, class_4597 bufferSource, float partialTick) {
        // Afterimages switch to another render type built from the same texture.
        return ghost >= 0 ? class_1921.method_42600(texture)
                : super.getRenderType(m, texture, bufferSource, partialTick);
    }

    @Override
    protected float getDeathMaxRotation(MoonMarshal m) {
        // Keeps his body upright while dying instead of tipping sideways.
        return 0.0F;
    }

    @Override
    public int getPackedOverlay(MoonMarshal m, float u, float partialTick) {
        // Red overlay only while hurt and not yet dying.
        return class_4608.method_23625(class_4608.method_23210(u),
                class_4608.method_23212(m.field_6235 > 0 && m.field_6213 == 0));
    }
}
