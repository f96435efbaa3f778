/*
 * Renders the Vowsworn model and records each member's shield mark in world space for shield wall
 * effects. The animation pass bobs both pauldrons while the entity is alive and turns on matrix
 * tracking for shield_mark. The render call then reads that bone, stores the point and the world
 * time on the entity, and draws a band to the next member's stored mark, which may come from that
 * member's own earlier render.
 */
package com.melrovex.client.chasm;

import com.melrovex.Melrovex;
import com.melrovex.chasm.Vowsworn;
import com.melrovex.client.fx.FxClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;

import org.joml.Vector3f;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * Vowsworn renderer. Tracks the shield mark bone and draws the wall band between neighbouring
 * Vowsworn in a shield wall.
 */
@Environment(EnvType.CLIENT)
public class VowswornRenderer extends GeoEntityRenderer<Vowsworn> {

    public VowswornRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<Vowsworn>(Melrovex.id("vowsworn")) {
            @Override
            public void setCustomAnimations(Vowsworn v, long instanceId, AnimationState<Vowsworn> state) {
                super.setCustomAnimations(v, instanceId, state);
                float t = (v.field_6012 + state.getPartialTick()) / 20.0f;
                if (!v.method_29504()) {
                    for (int s = 0; s < 2; s++) {
                        GeoBone p = getAnimationProcessor().getBone(s == 0 ? "pauldron_r" : "pauldron_l");
                        // Each side moves by 0.35 times sin(2.2t), with the left side 1.7 radians
                        // ahead. At t = 0 the right offset is 0 and the left is about 0.35.
                        if (p != null) p.setPosY(p.getPosY() + class_3532.method_15374(t * 2.2f + s * 1.7f) * 0.35f);
                    }
                }
                // Track the shield mark's matrices so its world position can be read after rendering.
                GeoBone mark = getAnimationProcessor().getBone("shield_mark");
                if (mark != null) mark.setTrackingMatrices(true);
            }
        });
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 0.6f;
    }

    /** Records the shield mark's world position and draws the wall band to the next Vowsworn. */
    @Override
    public void method_3936(Vowsworn v, float yaw, float partial, class_4587 poses,
                            class_4597 buffers, int light) {
        super.method_3936(v, yaw, partial, poses, buffers, light);
        GeoBone mark = getGeoModel().getAnimationProcessor().getBone("shield_mark");
        if (mark == null || !mark.isTrackingMatrices()) return;
        // The bone's local-space translation is its offset from the entity origin, so adding it to
        // the interpolated position gives the point in world space.
        Vector3f m = mark.getLocalSpaceMatrix().getTranslation(new Vector3f());
        v.shieldMark = v.method_30950(partial).method_1031(m.x, m.y, m.z);
        v.shieldMarkAt = v.method_37908().method_8510();
        // Band to the next member's mark, only if that mark was updated within the last 2 ticks.
        int next = v.wallNext();
        if (next >= 0 && v.method_37908().method_8469(next) instanceof Vowsworn n
                && n.shieldMark != null
                && v.method_37908().method_8510() - n.shieldMarkAt <= 2) {
            int size = v.wallSize();
            // A wall of four or more draws at full strength, a wall of three at 0.80, and two or
            // fewer at 0.55.
            float strength = size >= 4 ? 1.00f : size == 3 ? 0.80f : 0.55f;
            FxClient.wallBand(v.method_5628(), v.shieldMark, n.shieldMark, strength);
        }
    }

    @Override
    protected float getDeathMaxRotation(Vowsworn v) {
        // Returning zero keeps the body from tilting over while it dies.
        return 0.0F;
    }

    @Override
    public int getPackedOverlay(Vowsworn v, float u, float partialTick) {
        // The hurt flag is true only while field_6235 is positive and field_6213 is zero, so the
        // flag drops once field_6213 becomes nonzero.
        return class_4608.method_23625(
                class_4608.method_23210(u),
                class_4608.method_23212(v.field_6235 > 0 && v.field_6213 == 0));
    }

    @Override
    public class_243 method_23169(Vowsworn v, float partialTick) {
        // A zero offset draws the model exactly at the entity's interpolated position.
        return class_243.field_1353;
    }
}
