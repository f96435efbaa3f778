/*
 * Renders GeckoLib scouts and replays their dash afterimages as teal copies of the model. Before
 * each normal draw, drawAfterimages re-enters the base render once for each live afterimage. For
 * each pass it shifts the pose to the stored spot, forces the scout's yaw fields to the stored
 * heading, and sets the ghost field to that pass's opacity. While ghost is set, getRenderColor,
 * getRenderType and the glow layer switch to the afterimage look, and ghost goes back to -1 after
 * each pass.
 */
package com.melrovex.client;

import com.melrovex.Melrovex;
import com.melrovex.mob.VesperineScout;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;
import software.bernie.geckolib.util.Color;

/**
 * The Vesperine scouts (fold skirmisher, lantern hunter, lamplancer): GeckoLib models named after
 * the scout, with a glow layer, and the afterimages their dashes leave ({x, y, z, yaw, time}, kept
 * for 12 ticks by the scout) drawn as fading teal ghosts.
 */
@Environment(EnvType.CLIENT)
public class ScoutRenderer<T extends VesperineScout> extends GeoEntityRenderer<T> {
    /** Ticks an afterimage stays visible. */
    private static final float AFTERIMAGE_TICKS = 12f;

    /** Opacity of the afterimage pass being drawn, or -1 for the normal pass. */
    private float ghost = -1f;

    public ScoutRenderer(class_5617.class_5618 ctx, String name, float shadow) {
        // The model's asset paths come from the scout's name; the second argument turns on head
        // rotation.
        super(ctx, new DefaultedEntityGeoModel<T>(Melrovex.id(name), true));
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this) {
            @Override
            public void render(class_4587 poseStack, T animatable, BakedGeoModel bakedModel,
                               class_1921 renderType, class_4597 bufferSource,
                               class_4588 buffer, float partialTick, int packedLight, int packedOverlay) {
                // no glow on the afterimages
                if (ScoutRenderer.this.ghost < 0) {
                    super.render(poseStack, animatable, bakedModel, renderType,
                            bufferSource, buffer, partialTick, packedLight, packedOverlay);
                }
            }
        });
        // Shadow radius given per scout type.
        this.field_4673 = shadow;
    }

    @Override
    public void method_3936(T scout, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
        // Afterimages are drawn first, beneath the live model.
        drawAfterimages(scout, partialTick, poseStack, bufferSource);
        super.method_3936(scout, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    /** Draws each afterimage at its spot and heading, fading over its 12 ticks. */
    private void drawAfterimages(T scout, float partialTick, class_4587 poseStack, class_4597 bufferSource) {
        if (scout.afterimages.isEmpty()) return;
        long now = scout.method_37908().method_8510();
        // Interpolated render position; the pose stack already sits here, so each afterimage is
        // offset by its stored position minus this.
        double cx = class_3532.method_16436(partialTick, scout.field_6014, scout.method_23317());
        double cy = class_3532.method_16436(partialTick, scout.field_6036, scout.method_23318());
        double cz = class_3532.method_16436(partialTick, scout.field_5969, scout.method_23321());
        // Body and head yaw, current and previous, saved so they can be restored after the ghost
        // passes.
        float ob = scout.field_6283, obP = scout.field_6220, oH = scout.field_6241, oHP = scout.field_6259;
        // A snapshot is iterated rather than the scout's own list.
        for (double[] a : List.copyOf(scout.afterimages)) {
            // Age in ticks since the dash, smoothed by partialTick; alpha falls from 0.5 to 0 over
            // 12 ticks, so age 6 gives 0.25.
            float age = (now - (long) a[4]) + partialTick;
            float alpha = 0.5f * (1f - age / AFTERIMAGE_TICKS);
            // Skips entries stamped later than now, and the faint tail: alpha reaches 0.02 at age
            // 11.52.
            if (age < 0 || alpha <= 0.02f) continue;
            float yaw = (float) a[3];
            // Setting previous and current yaw alike makes the render's interpolation land exactly
            // on the stored heading.
            scout.field_6241 = scout.field_6259 = yaw;
            scout.field_6283 = scout.field_6220 = yaw;
            poseStack.method_22903();
            poseStack.method_22904(a[0] - cx, a[1] - cy, a[2] - cz);
            ghost = alpha;
            try {
                // Full-bright light, so the ghost keeps its colour in the dark.
                super.method_3936(scout, yaw, partialTick, poseStack, bufferSource, 0xF000F0);
            } finally {
                // finally clears ghost and pops the pose even if a pass throws, so the live model
                // is not drawn as a ghost.
                ghost = -1f;
                poseStack.method_22909();
            }
        }
        // Restored so the live render that follows uses the scout's real yaw.
        scout.field_6283 = ob;
        scout.field_6220 = obP;
        scout.field_6241 = oH;
        scout.field_6259 = oHP;
    }

    @Override
    public Color getRenderColor(T scout, float partialTick, int packedLight) {
        // afterimages draw in a faded teal
        return ghost >= 0 ? Color.ofRGBA(0.44f, 0.94f, 0.86f, ghost)
                : super.getRenderColor(scout, partialTick, packedLight);
    }

    @Override
    public class_1921 getRenderType(T scout, class_2960 texture, class_4597 bufferSource, float partialTick) {
        // Afterimages switch to another render type built from the same texture.
        return ghost >= 0 ? class_1921.method_42600(texture)
                : super.getRenderType(scout, texture, bufferSource, partialTick);
    }

    /**
     * Red overlay only while hurt time runs and death time is still 0; u is passed through
     * unchanged.
     */
    @Override
    public int getPackedOverlay(T scout, float u, float partialTick) {
        // red tint only while hurt, not while dying
        return class_4608.method_23625(class_4608.method_23210(u),
                class_4608.method_23212(scout.field_6235 > 0 && scout.field_6213 == 0));
    }
}
