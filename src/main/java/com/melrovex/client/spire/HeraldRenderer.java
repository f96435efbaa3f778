package com.melrovex.client.spire;

import com.melrovex.Melrovex;
import com.melrovex.spire.Herald;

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

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

/**
 * Draws the herald with code-driven halos, amber afterimages and a glow layer; all per-herald
 * state lives on the entity, except ghost, which is reset after every afterimage pass.
 */
@Environment(EnvType.CLIENT)
public class HeraldRenderer extends GeoEntityRenderer<Herald> {

    /** Rest positions of the three halo bones, {x, y, z}. */
    private static final double[][] HALOS = {
            {19, 34, 11}, {-19, 46, 11}, {-11, 20, -19}
    };

    /** Positions the halos line up at during move 4, {x, y, z}. */
    private static final double[][] LINE = {
            {-32, 30, -8}, {-32, 50, -8}, {-32, 70, -8}
    };

    /**
     * Index i names the bone for row i of HALOS and LINE and for haloOut(i); keep the three arrays
     * in the same order.
     */
    private static final String[] HALO_BONES = {"halo_a", "halo_b", "halo_c"};

    /** Orbit radius and speed (radians per animation tick) of the halos. */
    private static final double ORBIT = 22.0;
    /**
     * One full orbit takes 2π / 0.02 ≈ 314 animation ticks.
     */
    private static final double ORBIT_SPEED = 0.02;

    /**
     * Render pass state. -1 = normal pass; otherwise the opacity of the afterimage pass
     * being drawn (the glow layer skips it, colour and render type pick it up).
     */
    private float ghost = -1f;

    public HeraldRenderer(class_5617.class_5618 ctx) {
        super(ctx, new DefaultedEntityGeoModel<>(Melrovex.id("herald"), true) {
            @Override
            public void setCustomAnimations(Herald herald, long instanceId, AnimationState<Herald> state) {
                super.setCustomAnimations(herald, instanceId, state);
                // Death cut-offs: bones hide at field_6213 >= 32, and at 56 the body is not drawn
                // at all.
                boolean shattered = herald.field_6213 >= 32;
                // Rays only from phase 2 on; rays, sunburst and palm halo vanish late in the death.
                GeoBone rays = getAnimationProcessor().getBone("rays");
                if (rays != null) rays.setHidden(herald.phase() < 2 || shattered);
                GeoBone sunburst = getAnimationProcessor().getBone("sunburst");
                if (sunburst != null) sunburst.setHidden(shattered);
                GeoBone palm = getAnimationProcessor().getBone("palm_halo");
                if (palm != null) palm.setHidden(shattered);

                // The halos circle on their own orbits, bobbing; during move 4 they ease
                // into the LINE positions.
                double t = state.getAnimationTick();
                // Ticks into move 4 over 10, capped at 1; it stays 0 in any other move, so the
                // line blend does nothing there.
                double line = herald.move() == 4
                        ? Math.min(1, (herald.field_6012 - herald.moveStartedAt + state.getPartialTick()) / 10.0)
                        : 0;
                // Smoothstep, e.g. 2.5 ticks in gives 0.25 → 0.15625, and 5 ticks gives 0.5 → 0.5.
                line = line * line * (3 - 2 * line);
                for (int i = 0; i < 3; i++) {
                    GeoBone halo = getAnimationProcessor().getBone(HALO_BONES[i]);
                    if (halo == null) continue;
                    halo.setHidden(herald.haloOut(i) || shattered);
                    double[] h = HALOS[i];
                    // Each halo starts at the bearing of its rest x/z. Every rest point lies about
                    // 21.95 from the axis, close to ORBIT, so at t = 0 the offset is almost zero.
                    double ang = Math.atan2(h[2], h[0]) + t * ORBIT_SPEED;
                    // Bob of ±1.5, offset 2.1 radians per halo so they never bob in step.
                    double y = h[1] + Math.sin(t * 0.05 + i * 2.1) * 1.5;
                    double x = Math.cos(ang) * ORBIT, z = Math.sin(ang) * ORBIT;
                    x += (LINE[i][0] - x) * line;
                    y += (LINE[i][1] - y) * line;
                    z += (LINE[i][2] - z) * line;
                    // Bone positions are offsets from the rest pose; X is mirrored.
                    halo.setPosX((float) -(x - h[0]));
                    halo.setPosY((float) (y - h[1]));
                    halo.setPosZ((float) (z - h[2]));
                    // face along the orbit, straightening out as the line forms
                    halo.setRotY((float) (-ang * (1 - line)));
                }
            }
        });
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            public void render(class_4587 poseStack, Herald animatable, BakedGeoModel bakedModel,
                               class_1921 renderType, class_4597 bufferSource,
                               class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
                // no glow for dimmed heralds or afterimage passes
                if (!animatable.dim() && HeraldRenderer.this.ghost < 0) {
                    super.render(poseStack, animatable, bakedModel, renderType,
                            bufferSource, buffer, partialTick, packedLight, packedOverlay);
                }
            }
        });
        this.field_4673 = 1.2F;
        this.field_4672 = 0.4F;
    }

    /**
     * Draws the herald's afterimages. Each entry is {x, y, z, yaw, startTime, lifetime};
     * expired ones are dropped first.
     */
    private void drawAfterimages(Herald herald, float tickDelta, class_4587 poseStack, class_4597 bufferSource) {
        if (herald.afterimages.isEmpty()) return;
        long now = herald.method_37908().method_8510();
        // Mutates the herald's own list: entries older than their lifetime are removed for good.
        herald.afterimages.removeIf(a -> now - (long) a[4] > a[5]);
        // interpolated entity position, since the pose stack is already centred on it
        double cx = class_3532.method_16436(tickDelta, herald.field_6014, herald.method_23317());
        double cy = class_3532.method_16436(tickDelta, herald.field_6036, herald.method_23318());
        double cz = class_3532.method_16436(tickDelta, herald.field_5969, herald.method_23321());
        // The loop overwrites these four yaw fields for each pass, so they are saved here and
        // restored once after the loop.
        float ob = herald.field_6283, obP = herald.field_6220, oH = herald.field_6241, oHP = herald.field_6259;
        // Iterates over a copy, so changes to afterimages during the render do not affect the
        // loop.
        for (double[] a : List.copyOf(herald.afterimages)) {
            float age = (now - (long) a[4]) + tickDelta;
            // Alpha falls linearly from 0.45 at age 0 to 0 at the lifetime, e.g. lifetime 20 and
            // age 10 give 0.225.
            float alpha = 0.45f * (1f - age / (float) a[5]);
            // A negative age means a start time later than now.
            if (age < 0 || alpha <= 0.02f) continue;
            float yaw = (float) a[3];
            herald.field_6241 = herald.field_6259 = yaw;
            herald.field_6283 = herald.field_6220 = yaw;
            poseStack.method_22903();
            poseStack.method_22904(a[0] - cx, a[1] - cy, a[2] - cz);
            // ghost must be set before the render so that colour, render type and the glow layer
            // see it. The finally block clears it so later normal passes are not tinted.
            ghost = alpha;
            // This calls super directly, so it never re-enters drawAfterimages and skips the
            // move-17 and death checks. It also uses a fixed packed light instead of the entity's.
            try { super.method_3936(herald, (float) a[3], tickDelta, poseStack, bufferSource, 0xF000F0); }
            finally {
                ghost = -1f;
                poseStack.method_22909();
            }
        }
        herald.field_6283 = ob; herald.field_6220 = obP; herald.field_6241 = oH; herald.field_6259 = oHP;
    }

    @Override
    public int getPackedOverlay(Herald entity, float u, float tickDelta) {
        // red tint only while hurt, not while dying
        return class_4608.method_23625(
                class_4608.method_23210(u),
                class_4608.method_23212(entity.field_6235 > 0));
    }

    @Override
    public Color getRenderColor(Herald animatable, float partialTick, int packedLight) {
        // afterimages draw in a faded amber
        return ghost >= 0 ? Color.ofRGBA(1f, 0.72f, 0.32f, ghost)
                : super.getRenderColor(animatable, partialTick, packedLight);
    }

    @Override
    public class_1921 getRenderType(Herald animatable, class_2960 texture, class_4597 bufferSource,
                float partialTick) {
        // afterimage passes use their own render layer
        return ghost >= 0 ? class_1921.method_42600(texture)
                : super.getRenderType(animatable, texture, bufferSource, partialTick);
    }

    @Override
    protected float getDeathMaxRotation(Herald animatable) {
        return 0.0F; // no death tilt
    }

    @Override
    public void method_3936(Herald herald, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        // Drawn before the hidden and death returns, so afterimages still show while the body does
        // not.
        drawAfterimages(herald, partialTick, poseStack, bufferSource);
        // move 17 hides the body and its shadow for a short window
        float moveT = herald.field_6012 - herald.moveStartedAt + partialTick;
        // A 4.5-tick window, from 9.5 to 14 ticks into move 17.
        boolean hidden = herald.move() == 17 && moveT >= 9.5f && moveT < 14f;
        // One renderer serves every herald, so field_4673 is set on each call; keep 1.2 in step
        // with the constructor.
        field_4673 = hidden ? 0f : 1.2f;
        if (herald.field_6213 >= 56 || hidden) return;

        super.method_3936(herald, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // During move 4 from phase 2 on, halos 3 and 4 slide out of the sunburst and spin.
        if (herald.phase() >= 2 && herald.move() == 4) {
            float elapsed = herald.field_6012 - herald.moveStartedAt + partialTick;
            float t = Math.min(1f, elapsed / 8f);
            t = t * t * (3 - 2 * t);
            float yaw = class_3532.method_17821(partialTick, herald.field_6220, herald.field_6283);
            // Start point 4.1 up, shifted -0.35 along the vector from yaw; halos 3 and 4 ease from
            // here towards sunburstHalo.
            class_243 sun = new class_243(0, 4.1, 0)
                    .method_1019(class_243.method_1030(0, yaw).method_1021(-0.35));
            // Only halos 3 and 4 are drawn here; 0 to 2 are model bones.
            for (int i = 3; i < 5; i++) {
                if (herald.haloOut(i)) continue;
                class_243 at = sun.method_35590(Herald.sunburstHalo(i, yaw), t);
                poseStack.method_22903();
                poseStack.method_22904(at.field_1352, at.field_1351, at.field_1350);
                HeraldHaloRenderer.drawRing(poseStack, bufferSource, field_4676.method_24197(),
                        (herald.field_6012 + partialTick) * 38f * (i == 3 ? 1 : -1));
                poseStack.method_22909();
            }
        }
    }
}
