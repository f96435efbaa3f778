/*
 * Draws the mimic as a humanoid player model wearing the skin of whichever player it copies. Each
 * frame method_4054 swaps the renderer's active model between wide and slim arms to match that
 * skin, sets both arm poses from the held items, then hands off to the base renderer. The skin
 * comes from the client connection's player entry for the copied UUID, falling back to that UUID's
 * default skin, or to the generic default when nothing is copied. Two extra layers draw over the
 * posed model: a translucent sheen and emissive eyes.
 */
package com.melrovex.client.foundry;

import com.melrovex.Melrovex;
import com.melrovex.foundry.MirrorMimic;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_1268;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4606;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_8685;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_909;
import net.minecraft.class_922;

/** Renders the mimic with the player model and the copied player's skin, plus a full-bright
 *  sheen layer and glowing eyes. */
@Environment(EnvType.CLIENT)
public class MirrorMimicRenderer extends class_909<MirrorMimic, class_591<MirrorMimic>> {
    /**
     * Texture drawn by the Sheen layer.
     */
    static final class_2960 SHEEN = Melrovex.id("textures/entity/mirror_mimic_sheen.png");
    /** Emissive eyes texture. */
    static final class_2960 EYES = Melrovex.id("textures/entity/mirror_mimic_eyes.png");

    /**
     * The model the super constructor built with its slim flag false; field_4737 is reassigned
     * every frame, so both choices are kept here.
     */
    private final class_591<MirrorMimic> wideModel;
    private final class_591<MirrorMimic> slimModel;


    public MirrorMimicRenderer(class_5617.class_5618 context) {
        // 0.5 is the shadow radius passed to the base renderer.
        super(context, new class_591<>(context.method_32167(class_5602.field_27577), false), 0.5F);
        this.wideModel = this.field_4737;
        this.slimModel = new class_591<>(context.method_32167(class_5602.field_27581), true);
        // The sheen layer is added before the eyes layer.
        this.method_4046(new Sheen(this));
        // An eyes-style layer whose only customisation is the render type built from EYES.
        this.method_4046(new class_4606<MirrorMimic, class_591<MirrorMimic>>(this) {
            @Override
            public class_1921 method_23193() {
                return class_1921.method_23026(EYES);
            }
        });
    }

    // A copied player's skin: the online player's own if known, else that UUID's default skin;
    // without a copy, the default skin.
    @Override
    public class_2960 method_3931(MirrorMimic i) {
        return copiedSkin(i).map(class_8685::comp_1626).orElse(class_1068.method_4649());
    }

    /**
     * True only when a copied skin exists and its model type is the slim value; with no copy the
     * wide model is used.
     */
    private boolean isSlim(MirrorMimic i) {
        return copiedSkin(i).map(skin -> skin.comp_1629() == class_8685.class_7920.field_41122).orElse(false);
    }

    /**
     * Empty when the mimic copies nobody; with no connection, or the UUID missing from the player
     * list, the UUID's default skin is used.
     */
    private static Optional<class_8685> copiedSkin(MirrorMimic i) {
        return i.copied().map(id -> {
            var conn = class_310.method_1551().method_1562();
            var info = conn == null ? null : conn.method_2871(id);
            return info != null ? info.method_52810() : class_1068.method_4648(id);
        });
    }

    // Arms hold out when carrying an item; an off-hand item being used gets its using pose.
    @Override
    public void method_4054(MirrorMimic entity, float entityYaw, float partialTicks, class_4587 matrices, class_4597 buffers, int light) {
        // Must come before method_4038 and the super call, which read the active model; since one
        // renderer serves every mimic, the choice is redone each frame.
        this.field_4737 = isSlim(entity) ? this.slimModel : this.wideModel;
        class_591<MirrorMimic> model = this.method_4038();
        model.field_3395 = entity.method_6047().method_7960()
            ? class_572.class_573.field_3409 : class_572.class_573.field_3410;
        // Using an item in the off hand takes precedence; otherwise the off-hand pose depends only
        // on whether that hand is empty.
        model.field_3399 = (entity.method_6115() && entity.method_6058() == class_1268.field_5810)
            ? class_572.class_573.field_3406
            : entity.method_6079().method_7960() ? class_572.class_573.field_3409 : class_572.class_573.field_3410;
        super.method_4054(entity, entityYaw, partialTicks, matrices, buffers, light);
    }

    // A full-bright translucent sheen over the model, skipped while the mimic is invisible.
    @Environment(EnvType.CLIENT)
    static class Sheen extends class_3887<MirrorMimic, class_591<MirrorMimic>> {
        Sheen(class_3883<MirrorMimic, class_591<MirrorMimic>> parent) {
            super(parent);
        }

        @Override
        public void method_4199(class_4587 poses, class_4597 buffers, int light,
                                MirrorMimic entity, float limbSwing, float limbSwingAmount,
                                float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (!entity.method_5767()) {
                // Redraws the parent's current model, slim or wide as chosen this frame, already
                // posed, with the sheen texture.
                this.method_17165().method_2828(poses,
                    buffers.getBuffer(class_1921.method_23580(SHEEN)),
                    15728880, // full bright
                    class_922.method_23622(entity, 0f),
                    0xC0FFFFFF); // white at about 75% opacity
            }
        }
    }

}
