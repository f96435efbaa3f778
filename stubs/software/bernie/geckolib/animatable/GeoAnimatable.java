// Stand-in for GeckoLib's GeoAnimatable (not served here): only what Melrovex calls.
package software.bernie.geckolib.animatable;

import java.util.function.Consumer;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

/** Something animated by GeckoLib: it registers its controllers and keeps their cache. */
public interface GeoAnimatable {

    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock, in ticks. */
    double getTick(Object object);

    /** Hands the renderer provider to the client (nothing by default). */
    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
    }
}
