// Stand-in for GeckoLib's DefaultedGeoModel (not served here): only what Melrovex calls.
package software.bernie.geckolib.model;

import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * A model at GeckoLib's default paths for an asset id {@code ns:path}: {@code geo/<kind>/path.geo.json},
 * {@code textures/<kind>/path.png} and {@code animations/<kind>/path.animation.json}.
 */
public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private class_2960 modelPath;
    private class_2960 texturePath;
    private class_2960 animationsPath;

    protected DefaultedGeoModel(class_2960 assetSubpath) {
        this.modelPath = path(assetSubpath, "geo", ".geo.json");
        this.texturePath = path(assetSubpath, "textures", ".png");
        this.animationsPath = path(assetSubpath, "animations", ".animation.json");
    }

    /** The kind folder under each base path ("entity", "item", ...). */
    protected abstract String subtype();

    /** Takes the model from another asset id. */
    public DefaultedGeoModel<T> withAltModel(class_2960 altPath) {
        this.modelPath = path(altPath, "geo", ".geo.json");
        return this;
    }

    /** Takes the animations from another asset id. */
    public DefaultedGeoModel<T> withAltAnimations(class_2960 altPath) {
        this.animationsPath = path(altPath, "animations", ".animation.json");
        return this;
    }

    /** Takes the texture from another asset id. */
    public DefaultedGeoModel<T> withAltTexture(class_2960 altPath) {
        this.texturePath = path(altPath, "textures", ".png");
        return this;
    }

    @Override
    public class_2960 getModelResource(T animatable) {
        return modelPath;
    }

    @Override
    public class_2960 getTextureResource(T animatable) {
        return texturePath;
    }

    @Override
    public class_2960 getAnimationResource(T animatable) {
        return animationsPath;
    }

    private class_2960 path(class_2960 asset, String base, String extension) {
        return class_2960.method_60655(asset.method_12836(), base + "/" + subtype() + "/" + asset.method_12832() + extension);
    }
}
