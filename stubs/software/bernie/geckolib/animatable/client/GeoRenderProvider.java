// Stand-in for GeckoLib's GeoRenderProvider (not served here): only what Melrovex names.
package software.bernie.geckolib.animatable.client;

/** Supplies the client renderers of an animatable item (the client's renderer types come with the client). */
public interface GeoRenderProvider {

    /** The armour renderer for the worn stack (none by default). */
    default <T extends net.minecraft.class_1309> net.minecraft.class_572<?> getGeoArmorRenderer(T livingEntity,
            net.minecraft.class_1799 itemStack, net.minecraft.class_1304 equipmentSlot,
            net.minecraft.class_572<T> original) {
        return null;
    }

    /** The item renderer for the stack (none by default). */
    default net.minecraft.class_756 getGeoItemRenderer() {
        return null;
    }

    /** A provider with no renderers. */
    GeoRenderProvider DEFAULT = new GeoRenderProvider() {
    };

    /**
     * The provider of an item, asked of the item once ({@code createGeoRenderer}) and then kept; an item that
     * handed none yet gets {@link #DEFAULT} (and is asked again next time).
     */
    static GeoRenderProvider of(net.minecraft.class_1792 item) {
        synchronized (Providers.KEPT) {
            GeoRenderProvider kept = Providers.KEPT.get(item);
            if (kept != null) return kept;
            if (!(item instanceof software.bernie.geckolib.animatable.GeoAnimatable animatable)) return DEFAULT;
            GeoRenderProvider[] handed = new GeoRenderProvider[1];
            animatable.createGeoRenderer(provider -> handed[0] = provider);
            if (handed[0] == null) return DEFAULT;
            Providers.KEPT.put(item, handed[0]);
            return handed[0];
        }
    }

    /** The providers kept per item. */
    final class Providers {
        static final java.util.Map<net.minecraft.class_1792, GeoRenderProvider> KEPT = new java.util.HashMap<>();

        private Providers() {
        }
    }
}
