// Stand-in for GeckoLib's GeoItemRenderer (not served here): only what Melrovex calls.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_811;

import org.joml.Matrix4f;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/** Draws a GeckoLib item as a built-in item model; the stack and display context being drawn are kept. */
public class GeoItemRenderer<T extends class_1792 & GeoAnimatable> extends class_756 implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    private final Matrix4f renderStartPose = new Matrix4f();
    protected T animatable;
    protected class_1799 currentItemStack;
    protected class_811 renderPerspective;

    public GeoItemRenderer(GeoModel<T> model) {
        this.model = model;
    }

    @Override
    public GeoModel<T> getGeoModel() {
        return model;
    }

    @Override
    public T getAnimatable() {
        return animatable;
    }

    @Override
    public long getInstanceId(T animatable) {
        // Every stack gets instance id 0 in this stub, so all stacks of the item share one
        // animation state; GeckoLib takes the id stored on the current stack.
        return 0L;
    }

    @Override
    public List<GeoRenderLayer<T>> getRenderLayers() {
        return renderLayers;
    }

    @Override
    public Matrix4f renderStartPose() {
        return renderStartPose;
    }

    public GeoItemRenderer<T> addRenderLayer(GeoRenderLayer<T> renderLayer) {
        renderLayers.add(renderLayer);
        return this;
    }

    /** The stack being drawn (the last one drawn, between renders). */
    public class_1799 getCurrentItemStack() {
        return currentItemStack;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_3166(class_1799 stack, class_811 context, class_4587 poseStack, class_4597 buffers,
                            int packedLight, int packedOverlay) {
        this.animatable = (T) stack.method_7909();
        this.currentItemStack = stack;
        this.renderPerspective = context;
        poseStack.method_22903();
        poseStack.method_46416(0.5f, 0.51f, 0.5f);
        defaultRender(poseStack, animatable, buffers, null, null, 0f, 0f, packedLight);
        poseStack.method_22909();
    }
}
