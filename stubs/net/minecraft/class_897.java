// Stand-in for Minecraft's class_897 (not served here): only what Melrovex calls.
package net.minecraft;

/** Draws one kind of entity. Drawing does nothing here; the shadow settings are kept. */
public abstract class class_897<T extends class_1297> {
    /** The dispatcher that owns this renderer. */
    protected final class_898 field_4676;
    /** Shadow radius in blocks. */
    protected float field_4673;
    /** Shadow strength (0..1). */
    protected float field_4672 = 1.0f;

    protected class_897(class_5617.class_5618 context) {
        this.field_4676 = context.dispatcher();
    }

    /** Whether the entity is drawn this frame. */
    public boolean method_3933(T entity, class_4604 frustum, double camX, double camY, double camZ) {
        // Always true here; Minecraft's renderer culls by the entity's box against the frustum.
        return true;
    }

    /** Offset of the drawn model from the entity's position. */
    public class_243 method_23169(T entity, float partialTick) {
        return class_243.field_1353;
    }

    /** Draws the entity at the pose stack's origin (the base draws nothing). */
    public void method_3936(T entity, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
    }

    /** The texture the entity is drawn with. */
    public abstract class_2960 method_3931(T entity);
}
