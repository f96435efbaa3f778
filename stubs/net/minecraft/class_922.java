// Stand-in for Minecraft's class_922 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a living entity through its model and then its layers. Before drawing it writes the model's pose
 * flags (riding, attack swing), which the mod reads and overrides; the model itself draws nothing.
 */
public abstract class class_922<T extends class_1309, M extends class_583<T>> extends class_897<T>
        implements class_3883<T, M> {
    /** The model. */
    protected M field_4737;
    /** The layers, drawn in order after the model. */
    protected final List<class_3887<T, M>> field_4738 = new ArrayList<>();

    protected class_922(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context);
        this.field_4737 = model;
        this.field_4673 = shadowRadius;
    }

    /** Adds a layer. */
    public final boolean method_4046(class_3887<T, M> layer) {
        return field_4738.add(layer);
    }

    @Override
    public M method_4038() {
        return field_4737;
    }

    @Override
    public void method_3936(T entity, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 buffers, int packedLight) {
        method_4054(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /** Poses the model for the entity, draws it (unless invisible) and then every layer. */
    public void method_4054(T entity, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 buffers, int packedLight) {
        poseStack.method_22903();
        // Minecraft takes the swing from the attack animation; here it is always 0.
        field_4737.field_3447 = 0f;
        field_4737.field_3449 = entity.method_5765();
        float age = entity.field_6012 + partialTick;
        if (!entity.method_5767()) {
            class_1921 type = field_4737.method_23500(method_3931(entity));
            field_4737.method_2828(poseStack, buffers.getBuffer(type), packedLight, method_23622(entity, 0f), -1);
        }
        for (class_3887<T, M> layer : field_4738) {
            // Minecraft passes real limb swing and head angles, not 0.
            layer.method_4199(poseStack, buffers, packedLight, entity, 0f, 0f, partialTick, age, 0f, 0f);
        }
        poseStack.method_22909();
        super.method_3936(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /** The overlay: white by {@code whiteness}, red while the entity is hurt or dying. */
    public static int method_23622(class_1309 entity, float whiteness) {
        return class_4608.method_23625(class_4608.method_23210(whiteness),
                class_4608.method_23212(entity.field_6235 > 0 || entity.field_6213 > 0));
    }
}
