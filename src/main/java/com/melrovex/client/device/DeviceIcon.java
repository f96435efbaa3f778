/*
 * Replaces an item's model with a flat icon model in three display contexts; the item renderers
 * call draw() first and fall back to their own rendering whenever it returns false.
 */
package com.melrovex.client.device;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.model.loading.v1.FabricBakedModelManager;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

/**
 * 装置物品在 GUI、地面与展示框中改画平面图标模型。
 */
@Environment(EnvType.CLIENT)
final class DeviceIcon {
    /** 在对应场合画出图标并返回 true；否则（或图标模型缺失）返回 false，交由原渲染器。 */
    static boolean draw(class_2960 icon, class_1799 stack, class_811 context,
                        class_4587 poseStack, class_4597 buffers, int light, int overlay) {
        // Any context other than these three goes straight to the caller's own model.
        if (context != class_811.field_4317 && context != class_811.field_4318
                && context != class_811.field_4319) return false;
        class_1087 model = ((FabricBakedModelManager)
                class_310.method_1551().method_1554()).getModel(icon);
        // A missing icon model also falls back to the caller rather than drawing nothing.
        if (model == null) return false;
        // The push and pop keep the centring shift from leaking into whatever the caller draws
        // next.
        poseStack.method_22903();
        // 把图标模型移回中心
        poseStack.method_46416(0.5f, 0.5f, 0.5f);
        class_310.method_1551().method_1480()
                .method_23179(stack, context, false, poseStack, buffers, light, overlay, model);
        poseStack.method_22909();
        return true;
    }

    private DeviceIcon() {}
}
