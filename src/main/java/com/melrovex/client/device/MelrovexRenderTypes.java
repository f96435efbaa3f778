package com.melrovex.client.device;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Custom render types (subclassing RenderType to reach its protected
 * members). "Xray lines": thick translucent lines that always pass the depth
 * test. "Dim": translucent colour quads that always pass the depth test.
 */
@Environment(EnvType.CLIENT)
public final class MelrovexRenderTypes extends net.minecraft.class_1921 {
    /**
     * The constructor is never called; subclassing only lets the static fields reach the inherited
     * protected builder and state fields. XRAY_LINES draws 2.5 wide lines with a 4096 buffer and
     * no sorting. DIM draws quads with a 256 buffer and sorting on, so its translucent layers are
     * ordered.
     */
    private MelrovexRenderTypes(String name, net.minecraft.class_293 format,
            net.minecraft.class_293.class_5596 mode, int bufferSize, boolean crumbling,
            boolean sort, Runnable setup, Runnable clear) {
        super(name, format, mode, bufferSize, crumbling, sort, setup, clear);
    }

    /** Thick translucent lines, depth test always passing, colour writes only. */
    public static final net.minecraft.class_1921 XRAY_LINES = method_24049(
            "melrovex_xray_lines", net.minecraft.class_290.field_29337,
            net.minecraft.class_293.class_5596.field_27377, 4096, false, false,
            net.minecraft.class_1921.class_4688.method_23598()
                    .method_34578(field_29433)
                    .method_23609(new net.minecraft.class_4668.class_4677(
                            java.util.OptionalDouble.of(2.5)))
                    .method_23607(field_22241)
                    .method_23615(field_21370)
                    .method_23604(field_21346)
                    .method_23603(field_21345)
                    .method_23616(field_21350)
                    .method_23617(false));

    /** Translucent colour quads, depth test always passing, colour writes only. */
    public static final net.minecraft.class_1921 DIM = method_24049(
            "melrovex_dim", net.minecraft.class_290.field_1576,
            net.minecraft.class_293.class_5596.field_27382, 256, false, true,
            net.minecraft.class_1921.class_4688.method_23598()
                    .method_34578(field_29442)
                    .method_23615(field_21370)
                    .method_23604(field_21346)
                    .method_23603(field_21345)
                    .method_23616(field_21350)
                    .method_23617(false));
}
