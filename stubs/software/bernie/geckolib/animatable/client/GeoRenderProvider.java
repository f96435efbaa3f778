// Stand-in for GeckoLib's GeoRenderProvider (not served here): only what Melrovex names.
package software.bernie.geckolib.animatable.client;

/** Supplies the client renderers of an animatable item (the client's renderer types come with the client). */
public interface GeoRenderProvider {
}
