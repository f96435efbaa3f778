// Stand-in for Minecraft's class_970 (not served here): only what Melrovex calls.
package net.minecraft;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Draws the armour a humanoid wears. Armour pieces with a GeckoLib armour renderer (handed out by the
 * item's render provider) are prepared and drawn through it, so its bone visibility runs; other armour
 * draws nothing here.
 */
public class class_970<T extends class_1309, M extends class_572<T>, A extends class_572<T>> extends class_3887<T, M> {
    private static final class_1304[] SLOTS = {class_1304.field_6174, class_1304.field_6172, class_1304.field_6166,
            class_1304.field_6169};
    private final A inner;
    private final A outer;

    public class_970(class_3883<T, M> parent, A inner, A outer, class_1092 models) {
        super(parent);
        this.inner = inner;
        this.outer = outer;
    }

    @Override
    public void method_4199(class_4587 poseStack, class_4597 buffers, int packedLight, T entity,
                            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                            float netHeadYaw, float headPitch) {
        method_17157(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks,
                netHeadYaw, headPitch);
    }

    /** Draws each worn armour piece. */
    public void method_17157(class_4587 poseStack, class_4597 buffers, int packedLight, T entity,
                             float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                             float netHeadYaw, float headPitch) {
        for (class_1304 slot : SLOTS) {
            class_1799 stack = entity.method_6118(slot);
            // Minecraft draws a piece only when it is armour for this slot; this stub checks no
            // slot.
            if (!(stack.method_7909() instanceof GeoItem)) continue;
            A original = slot == class_1304.field_6172 ? inner : outer;
            GeoRenderProvider provider = GeoRenderProvider.of(stack.method_7909());
            if (provider.getGeoArmorRenderer(entity, stack, slot, original) instanceof GeoArmorRenderer<?> armour) {
                armour.prepForRender(entity, stack, slot, method_17165(), buffers, partialTick, limbSwing,
                        limbSwingAmount, netHeadYaw, headPitch);
                armour.method_2828(poseStack, null, packedLight, class_4608.field_21444, -1);
            }
        }
    }
}
