// Stand-in for GeckoLib's AutoGlowingGeoLayer (not served here): only what Melrovex calls.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;

/** Draws the model again, full-bright, with the texture's {@code _glowmask} twin. */
public class AutoGlowingGeoLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    public AutoGlowingGeoLayer(GeoRenderer<T> renderer) {
        super(renderer);
    }

    /** The glowing render type of the animatable's texture. */
    protected class_1921 getRenderType(T animatable) {
        class_2960 texture = renderer.getTextureLocation(animatable);
        String path = texture.method_12832();
        String glow = path.endsWith(".png") ? path.substring(0, path.length() - 4) + "_glowmask.png" : path + "_glowmask";
        // Here the render type points straight at the _glowmask file; GeckoLib instead registers a
        // generated texture under that name, built from the base texture and its glow mask.
        return class_1921.method_23026(class_2960.method_60655(texture.method_12836(), glow));
    }

    @Override
    public void render(class_4587 poseStack, T animatable, BakedGeoModel bakedModel, @Nullable class_1921 renderType,
                       @Nullable class_4597 bufferSource, @Nullable class_4588 buffer, float partialTick,
                       int packedLight, int packedOverlay) {
        class_1921 emissive = getRenderType(animatable);
        renderer.reRender(bakedModel, poseStack, bufferSource, animatable, emissive,
                bufferSource == null ? null : bufferSource.getBuffer(emissive), partialTick, 0xF00000, packedOverlay,
                renderer.getRenderColor(animatable, partialTick, packedLight).argbInt());
    }
}
