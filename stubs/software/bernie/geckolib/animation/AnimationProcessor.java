// Stand-in for GeckoLib's AnimationProcessor (not served here): only what Melrovex calls.
package software.bernie.geckolib.animation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/** Gives the bones of the model being animated, by name. */
public class AnimationProcessor<T extends GeoAnimatable> {
    private BakedGeoModel model;

    public AnimationProcessor() {
    }

    /** Sets the model whose bones are handed out. */
    public void setActiveModel(BakedGeoModel model) {
        this.model = model;
    }

    /** The bone of that name in the active model, or null. */
    @Nullable
    public GeoBone getBone(String boneName) {
        return model == null ? null : model.getBone(boneName).orElse(null);
    }

    /** Puts every bone of the active model back in its rest pose (visibility is kept). */
    public void resetBones() {
        if (model == null) return;
        for (GeoBone bone : model.allBones()) bone.resetToInitial();
    }
}
