/*
 * Renders the spike launcher item. In the contexts DeviceIcon handles it draws the flat icon model
 * and stops; elsewhere it uses the GeckoLib model with a glow layer and a fixed texture. Before
 * each model render, preRender hides the spike bones for spikes already thrown, using the
 * configured spike count minus AnchorSpikesItem.out() on the current stack. instance() lazily
 * creates a single shared renderer.
 */
package com.melrovex.client.device;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.device.AnchorSpikesItem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_811;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * 锚刺装置的物品渲染：GUI 等场合画平面图标，其余用 GeckoLib 模型，
 * 并只显示仍在手中的刺骨骼。
 */
@Environment(EnvType.CLIENT)
public class AnchorSpikesRenderer extends GeoItemRenderer<AnchorSpikesItem> {
    public static final class_2960 ICON = Melrovex.id("item/anchor_spikes_icon");
    private static final class_2960 TEXTURE =
            Melrovex.id("textures/item/anchor_spikes_model.png");

    private static AnchorSpikesRenderer instance;

    @Override
    public void method_3166(class_1799 stack, class_811 context, class_4587 poseStack,
                            class_4597 buffers, int light, int overlay) {
        // When DeviceIcon draws the icon it returns true, and the model render is skipped.
        if (DeviceIcon.draw(ICON, stack, context, poseStack, buffers, light, overlay)) return;
        super.method_3166(stack, context, poseStack, buffers, light, overlay);
    }

    public static AnchorSpikesRenderer instance() {
        if (instance == null) instance = new AnchorSpikesRenderer();
        return instance;
    }

    public AnchorSpikesRenderer() {
        super(new DefaultedItemGeoModel<>(Melrovex.id("anchor_spikes")) {
            @Override
            public class_2960 getTextureResource(AnchorSpikesItem animatable) { return TEXTURE; }
        });
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void preRender(class_4587 poseStack, AnchorSpikesItem animatable, BakedGeoModel model,
                          @Nullable class_4597 bufferSource,
                          @Nullable class_4588 buffer, boolean isReRender,
                          float partialTick, int packedLight, int packedOverlay, int colour) {
        class_1799 stack = getCurrentItemStack();
        // 仍在手中（未投出）的刺数
        int home = MelrovexConfig.get().anchorSpikeCount - (stack == null ? 0 : AnchorSpikesItem.out(stack));
        // Only bones spike0 to spike2 are checked, and bones the model lacks are skipped by
        // ifPresent. With a count of 3 and one spike out, home is 2, so only spike2 is hidden;
        // home of 0 or less hides all three.
        for (int k = 0; k < 3; k++) {
            final int spike = k;
            model.getBone("spike" + k).ifPresent(bone -> bone.setHidden(spike >= home));
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender,
                partialTick, packedLight, packedOverlay, colour);
    }
}
