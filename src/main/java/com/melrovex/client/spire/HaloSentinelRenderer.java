/*
 * Renders HaloSentinel entities with the halo_sentinel GeckoLib model plus a glow layer. After the
 * model's own animation step each frame, it forces bone visibility. The "frame" bone and its
 * children are hidden while frameOut() is true. The head and both lids are always shown again,
 * whatever earlier animation data hid. show() does the hiding and tolerates missing bones.
 */
package com.melrovex.client.spire;

import com.melrovex.Melrovex;
import com.melrovex.spire.HaloSentinel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5617;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedEntityGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

@Environment(EnvType.CLIENT)
public class HaloSentinelRenderer extends GeoEntityRenderer<HaloSentinel> {
    public HaloSentinelRenderer(class_5617.class_5618 context) {
        super(context, new DefaultedEntityGeoModel<HaloSentinel>(Melrovex.id("halo_sentinel"), true) {
            @Override
            public void setCustomAnimations(HaloSentinel animatable, long instanceId,
                                            AnimationState<HaloSentinel> animationState) {
                super.setCustomAnimations(animatable, instanceId, animationState);
                // The frame bone is hidden while the frame is out.
                show(getAnimationProcessor().getBone("frame"), !animatable.frameOut());
                // Head and lids always stay visible; the animation opens them.
                for (String name : new String[]{"head", "lid_top", "lid_bottom"}) {
                    show(getAnimationProcessor().getBone(name), true);
                }
            }
        });
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.field_4673 = 0.6f;
        this.field_4672 = 0.5f;
    }

    /**
     * Sets a bone and all its children hidden or shown together. It returns quietly for a null
     * bone, so a name the model lacks does nothing.
     */
    static void show(GeoBone bone, boolean shown) {
        if (bone == null) return;
        bone.setHidden(!shown);
        bone.setChildrenHidden(!shown);
    }
}
