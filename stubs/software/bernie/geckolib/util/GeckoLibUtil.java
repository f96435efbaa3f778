// Stand-in for GeckoLib's GeckoLibUtil (not served here): only what Melrovex calls.
package software.bernie.geckolib.util;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;

/** GeckoLib helpers. */
public final class GeckoLibUtil {

    public static AnimatableInstanceCache createInstanceCache(GeoAnimatable animatable) {
        // Ignores the animatable's kind, unlike GeckoLib.
        return new AnimatableInstanceCache(animatable);
    }

    private GeckoLibUtil() {
    }
}
