/*
 * Renders the survey glass item with its Geo model and a glow layer, except in three display
 * contexts. In those contexts it draws a flat baked icon looked up through the model manager
 * instead. If that icon model is not found, those contexts also fall back to the Geo model.
 */
package com.melrovex.client.gear;

import com.melrovex.Melrovex;
import com.melrovex.gear.SurveyGlassItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class SurveyGlassRenderer extends GeoItemRenderer<SurveyGlassItem> {
    /** Flat baked icon used instead of the Geo model in the GUI, on the
     *  ground and in item frames. */
    public static final class_2960 ICON = Melrovex.id("item/survey_glass_icon");

    public SurveyGlassRenderer() {
        super(new DefaultedItemGeoModel(Melrovex.id("survey_glass"))
            .withAltTexture(Melrovex.id("survey_glass_model")));
        addRenderLayer(new AutoGlowingGeoLayer(this));
    }

    @Override
    public void method_3166(class_1799 stack, class_811 ctx, class_4587 pose, class_4597 buffer,
                            int light, int overlay) {
        if (ctx == class_811.field_4317
            || ctx == class_811.field_4318
            || ctx == class_811.field_4319) {
            // The icon is looked up again on every call instead of being stored in a field.
            final class_1087 icon = ((FabricBakedModelManager)
                class_310.method_1551().method_1554()).getModel(ICON);
            if (icon != null) {
                // Pushing and popping around the offset keeps it out of the caller's pose, and the
                // return afterwards skips the Geo path entirely.
                pose.method_22903();
                // Offset by half a block before drawing the flat icon.
                pose.method_46416(0.5F, 0.5F, 0.5F);
                class_310.method_1551().method_1480()
                    .method_23179(stack, ctx, false, pose, buffer, light, overlay, icon);
                pose.method_22909();
                return;
            }
        }
        super.method_3166(stack, ctx, pose, buffer, light, overlay);
    }
}
