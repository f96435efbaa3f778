// Stand-in for GeckoLib's GeoItem (not served here): only what Melrovex calls.
package software.bernie.geckolib.animatable;

/** An item animated by GeckoLib. */
public interface GeoItem extends GeoAnimatable {

    @Override
    default double getTick(Object itemStack) {
        // Always 0 here; GeckoLib returns the client's current render tick.
        return 0;
    }
}
