/*
 * Renders the gauntlet item. In DeviceIcon's contexts it draws the flat icon; otherwise it uses a
 * GeckoLib model whose texture switches to a dim version for a non-creative player whose
 * GraceStorage.total is 0 or less. slab() stores three values on the renderer, and
 * renderRecursively reads them to move and turn the fistTop bone or stretch the seam bone about
 * its pivot. These fields persist between renders, so they keep applying to every later render
 * until slab() is called again.
 */
package com.melrovex.client.device;

import com.melrovex.Melrovex;
import com.melrovex.device.FoldGauntletItem;
import com.melrovex.grace.GraceStorage;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * 折铠物品渲染：GUI 等场合画平面图标；非创造模式且恩赐耗尽时换暗贴图；
 * 顶件与缝骨骼由 slab() 驱动伸出、旋转与外扩。
 */
@Environment(EnvType.CLIENT)
public class FoldGauntletRenderer extends GeoItemRenderer<FoldGauntletItem> {
    public static final class_2960 ICON = Melrovex.id("item/fold_gauntlet_icon");
    private static final class_2960 LIT = Melrovex.id("textures/item/fold_gauntlet_model.png");
    private static final class_2960 DIM =
            Melrovex.id("textures/item/fold_gauntlet_model_dim.png");

    @Override
    public void method_3166(class_1799 stack, class_811 context, class_4587 poseStack,
                            class_4597 buffers, int light, int overlay) {
        if (DeviceIcon.draw(ICON, stack, context, poseStack, buffers, light, overlay)) return;
        super.method_3166(stack, context, poseStack, buffers, light, overlay);
    }

    public FoldGauntletRenderer() {
        super(new DefaultedItemGeoModel<>(Melrovex.id("fold_gauntlet")) {
            @Override
            public class_2960 getTextureResource(FoldGauntletItem animatable) {
                class_1657 player = class_310.method_1551().field_1724;
                // With no client player the lit texture is used, and creative mode always keeps it
                // lit.
                boolean empty = player != null && !player.method_31549().field_7477
                        && GraceStorage.total(player) <= 0;
                return empty ? DIM : LIT;
            }
        });
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    /**
     * Shared by every render through this renderer instance, and set only by slab().
     */
    private float slabOut, slabSpin, seamFlare;

    /** s 为 [顶件伸出, 顶件旋转角, 缝外扩]；null 时全部归零。 */
    public void slab(float[] s) {
        // A non-null array needs at least three entries; null resets all three values to zero.
        slabOut = s == null ? 0f : s[0];
        slabSpin = s == null ? 0f : s[1];
        seamFlare = s == null ? 0f : s[2];
    }

    @Override
    public void renderRecursively(class_4587 poseStack, FoldGauntletItem animatable, GeoBone bone,
                                  class_1921 renderType, class_4597 bufferSource,
                                  class_4588 buffer, boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        // fistTop is special-cased only when it has a lift or a turn, and seam only when its flare
        // is positive; every other bone renders normally.
        boolean top = bone.getName().equals("fistTop") && (slabOut != 0f || slabSpin != 0f);
        boolean seam = bone.getName().equals("seam") && seamFlare > 0f;
        if (!top && !seam) {
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                    isReRender, partialTick, packedLight, packedOverlay, colour);
            return;
        }
        poseStack.method_22903();
        // Pivots are in model pixels, so dividing by 16 converts them to block units to match the
        // pose stack.
        float px = bone.getPivotX() / 16f, py = bone.getPivotY() / 16f, pz = bone.getPivotZ() / 16f;
        if (top) {
            // The lift is also in pixels, so slabOut 8 raises the top by half a block before it
            // turns about Y around its own pivot.
            poseStack.method_46416(0, slabOut / 16f, 0);
            poseStack.method_46416(px, py, pz);
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(slabSpin));
            poseStack.method_46416(-px, -py, -pz);
        } else {
            // 缝绕枢轴纵向拉长、横向微胀
            float s = 1f + seamFlare * 0.3f;
            poseStack.method_46416(px, py, pz);
            poseStack.method_22905(s, 1f + seamFlare * 0.8f, s);
            poseStack.method_46416(-px, -py, -pz);
        }
        // Child bones are drawn inside this call, so they take on the same transform; the pop
        // afterwards keeps sibling bones unaffected.
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);
        poseStack.method_22909();
    }
}
