// Stand-in for Minecraft's class_898 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;

import org.joml.Quaternionf;

/**
 * Hands each entity to its renderer. Renderers are made on first use from the providers registered with
 * Fabric's EntityRendererRegistry and kept per entity type; players get a player renderer per arm model
 * (wide or slim). A living entity's renderer, once made, goes through Fabric's layer registration callback.
 */
public class class_898 {
    private final class_5599 models;
    private final class_759 itemInHandRenderer;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private final Map<Boolean, class_1007> playerRenderers = new HashMap<>();
    private final Quaternionf cameraOrientation = new Quaternionf();
    private boolean shadows = true;

    public class_898(class_5599 models) {
        this(models, new class_918());
    }

    /** With the item renderer the players' and mobs' in-hand layers draw through. */
    public class_898(class_5599 models, class_918 itemRenderer) {
        this.models = models;
        this.itemInHandRenderer = new class_759(itemRenderer);
    }

    /** The renderer of the entity (made on first use), or null if none is registered for its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        class_5617.class_5618 context = new class_5617.class_5618(this, itemInHandRenderer, models);
        if (entity instanceof class_742 player) {
            boolean slim = player.method_52814().comp_1629() == class_8685.class_7920.field_41122;
            class_1007 renderer = playerRenderers.get(slim);
            if (renderer == null) {
                renderer = new class_1007(context, slim);
                playerRenderers.put(slim, renderer);
                addLayers((class_1299) entity.method_5864(), renderer, context);
            }
            return (class_897<? super T>) (class_897<?>) renderer;
        }
        class_1299<?> type = entity.method_5864();
        class_897<?> renderer = renderers.get(type);
        // Made on first use here; Minecraft builds every renderer at resource reload.
        if (renderer == null) {
            class_5617<?> provider = EntityRendererRegistry.get((class_1299) type);
            if (provider == null) return null;
            renderer = provider.create(context);
            renderers.put(type, renderer);
            if (renderer instanceof class_922<?, ?> living) addLayers((class_1299) type, living, context);
        }
        return (class_897<? super T>) renderer;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addLayers(class_1299<? extends class_1309> type, class_922 renderer,
                                  class_5617.class_5618 context) {
        LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(type, renderer,
                LivingEntityFeatureRendererRegistrationCallback.RegistrationHelper.of(
                        layer -> renderer.method_4046((class_3887) layer)),
                context);
    }

    /** Whether the entity is drawn this frame. */
    public <E extends class_1297> boolean method_3950(E entity, class_4604 frustum, double camX, double camY, double camZ) {
        class_897<? super E> renderer = method_3953(entity);
        return renderer != null && renderer.method_3933(entity, frustum, camX, camY, camZ);
    }

    /** Draws the entity at (x, y, z) relative to the camera through its renderer. */
    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float partialTick,
                                                  class_4587 poseStack, class_4597 buffers, int packedLight) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null) return;
        class_243 offset = renderer.method_23169(entity, partialTick);
        poseStack.method_22903();
        poseStack.method_22904(x + offset.field_1352, y + offset.field_1351, z + offset.field_1350);
        // Only the model is drawn; Minecraft's dispatcher also draws the flame overlay, the shadow
        // and debug hitboxes here, so the shadows flag has no effect.
        renderer.method_3936(entity, yaw, partialTick, poseStack, buffers, packedLight);
        poseStack.method_22909();
    }

    /** Light the entity is drawn with (everything is drawn full-bright here). */
    public <E extends class_1297> int method_23839(E entity, float partialTick) {
        return class_765.field_32767;
    }

    /** Whether entity shadows are drawn. */
    public void method_3948(boolean shadows) {
        this.shadows = shadows;
    }

    /** The camera's orientation, which billboards face. */
    public Quaternionf method_24197() {
        // Never changed here; Minecraft sets it from the camera each frame.
        return cameraOrientation;
    }
}
