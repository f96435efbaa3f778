// Stand-in for GeckoLib's GeoModel (not served here): only what Melrovex calls.
package software.bernie.geckolib.model;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_1921;
import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationProcessor;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * Where an animatable's model, texture and animations are, and the per-frame animation step: bones back to
 * their rest pose, the animatable's controllers run, then {@link #setCustomAnimations}. Baked models are
 * shared by file, as every renderer of one file poses the same bones.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    private static final Map<class_2960, BakedGeoModel> BAKED = new HashMap<>();
    private static final Map<class_2960, Set<String>> ANIMATIONS = new HashMap<>();

    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private BakedGeoModel currentModel;

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    /** The baked model of the file (baked on first use); it becomes the model being animated. */
    public BakedGeoModel getBakedModel(class_2960 location) {
        BakedGeoModel model;
        synchronized (BAKED) {
            // Baked on first use and kept for the life of the process; GeckoLib bakes models at
            // resource reload and rebuilds them on each reload.
            model = BAKED.computeIfAbsent(location, BakedGeoModel::load);
        }
        if (model != currentModel) {
            currentModel = model;
            processor.setActiveModel(model);
        }
        return model;
    }

    /**
     * The names of the animations in the animation file at the id (read on first use); a missing or malformed
     * file fails, as GeckoLib's loading does.
     */
    public static Set<String> getAnimationNames(class_2960 location) {
        synchronized (ANIMATIONS) {
            Set<String> names = ANIMATIONS.get(location);
            if (names == null) {
                try {
                    names = Set.copyOf(BakedGeoModel.readJson(location).getAsJsonObject("animations").keySet());
                } catch (RuntimeException e) {
                    throw new IllegalStateException("Unable to load animations " + location + ": " + e.getMessage(), e);
                }
                ANIMATIONS.put(location, names);
            }
            return names;
        }
    }

    /** The bone of that name in the model being animated. */
    public Optional<GeoBone> getBone(String name) {
        return currentModel == null ? Optional.empty() : currentModel.getBone(name);
    }

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    /** The render type the texture is drawn with. */
    public class_1921 getRenderType(T animatable, class_2960 texture) {
        return class_1921.method_23578(texture);
    }

    /**
     * One animation frame of the instance: rest pose, controllers (playing only animations that the
     * animatable's animation file holds), then the custom animations.
     */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        processor.resetBones();
        Set<String> animations = getAnimationNames(getAnimationResource(animatable));
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        for (AnimationController<T> controller : manager.getAnimationControllers().values()) {
            controller.process(animationState.isMoving(), animations);
        }
        setCustomAnimations(animatable, instanceId, animationState);
    }

    /** Poses bones by code after the animations (nothing by default). */
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
    }
}
