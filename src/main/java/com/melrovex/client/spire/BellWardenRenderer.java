/*
 * Renders the BellWarden with the bell_warden model. It also shares the BONES list that
 * BellCageRenderer walks. After each animation pass, the bell and clapper bones are hidden while
 * the warden's bellOff() is true, and every other bone in the list is left shown. The default
 * death tilt is switched off, and the hurt overlay is suppressed once the warden counts as dead.
 */
package com.melrovex.client.spire;

import com.melrovex.Melrovex;
import com.melrovex.spire.BellWarden;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class BellWardenRenderer extends GeoEntityRenderer<BellWarden> {
    // Bones of the shared bell_warden model.
    static final String[] BONES = {"leg_right", "leg_left", "body", "head", "arm_right",
            "mace", "arm_left", "bell_frame", "bell", "clapper"};

    public BellWardenRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<BellWarden>(Melrovex.id("bell_warden"), true) {
            @Override
            public void setCustomAnimations(BellWarden animatable, long instanceId,
                                            AnimationState<BellWarden> animationState) {
                super.setCustomAnimations(animatable, instanceId, animationState);
                // Bell and clapper are hidden while the bell is off the warden.
                for (String name : BONES) {
                    GeoBone bone = getAnimationProcessor().getBone(name);
                    if (bone == null) {
                        continue;
                    }
                    // && binds tighter than ||, so a bone is hidden only when it is "bell" or
                    // "clapper" and bellOff() is true. For example, "mace" is always shown, and
                    // "bell" with bellOff() false is shown.
                    boolean bells = !name.equals("bell") && !name.equals("clapper") || !animatable.bellOff();
                    bone.setHidden(!bells);
                    bone.setChildrenHidden(!bells);
                }
            }
        });
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 1.0f;
    }

    // Skip the default death tilt; the death animation handles the fall.
    @Override
    protected float getDeathMaxRotation(BellWarden entity) {
        return 0f;
    }

    @Override
    public int getPackedOverlay(BellWarden animatable, float u, float partialTick) {
        // The hurt flag is true only while field_6235 is positive and method_29504() is false. A
        // warden that method_29504 reports as dead keeps the plain overlay even if it was just
        // hit.
        return class_4608.method_23625(class_4608.method_23210(u),
                class_4608.method_23212(animatable.field_6235 > 0 && !animatable.method_29504()));
    }
}
