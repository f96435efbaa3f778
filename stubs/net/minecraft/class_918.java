// Stand-in for Minecraft's class_918 (not served here): only what Melrovex calls.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;

/**
 * Draws item stacks with their item models. Nothing reaches the screen here; an item whose model is built in
 * (parent {@code builtin/entity}) gets its built-in renderer (Fabric's registry, or the GeckoLib item renderer of
 * the item's render provider), so that renderer's state (bones, flags) is set as in game. The last model drawn is
 * kept.
 */
public class class_918 {
    @Nullable
    private class_1087 lastDrawn;

    public class_918() {
    }

    /** The model the stack is drawn with: the item's own model from the model manager. */
    public class_1087 method_4019(class_1799 stack, class_1937 level, class_1309 entity, int seed) {
        class_310 client = class_310.method_1551();
        // Minecraft also resolves the model's overrides for the stack, level and entity; this stub
        // ignores level, entity and seed.
        return client == null ? class_1092.MISSING : client.method_1554().itemModel(stack.method_7909());
    }

    /** Draws the stack in the display context, taking the model from the stack. */
    public void method_23178(class_1799 stack, class_811 context, int packedLight, int packedOverlay,
                             class_4587 poseStack, class_4597 buffers, class_1937 level, int seed) {
        if (stack.method_7960()) return;
        class_1087 model = method_4019(stack, level, null, seed);
        if (!model.builtin()) {
            method_23179(stack, context, false, poseStack, buffers, packedLight, packedOverlay, model);
            return;
        }
        BuiltinItemRendererRegistry.DynamicItemRenderer builtin =
                BuiltinItemRendererRegistry.INSTANCE.get(stack.method_7909());
        if (builtin != null) {
            builtin.render(stack, context, poseStack, buffers, packedLight, packedOverlay);
            return;
        }
        if (stack.method_7909() instanceof GeoItem) {
            class_756 renderer = GeoRenderProvider.of(stack.method_7909()).getGeoItemRenderer();
            if (renderer != null) {
                renderer.method_3166(stack, context, poseStack, buffers, packedLight, packedOverlay);
            }
        }
    }

    /** Draws the stack with the given model (nothing is drawn here; the model is kept as the last drawn). */
    public void method_23179(class_1799 stack, class_811 context, boolean leftHand, class_4587 poseStack,
                             class_4597 buffers, int packedLight, int packedOverlay, class_1087 model) {
        if (stack.method_7960()) return;
        poseStack.method_22903();
        model.method_4709().method_3503(context).method_23075(leftHand, poseStack);
        poseStack.method_22909();
        lastDrawn = model;
    }

    /** The model drawn last (not Minecraft's). */
    @Nullable
    public class_1087 lastDrawn() {
        return lastDrawn;
    }
}
