// Stand-in for Minecraft's class_3940 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A particle drawn as one camera-facing quad of a size, with its uv rectangle. */
public abstract class class_3940 extends class_703 {
    protected float field_17867;

    protected class_3940(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
        this.field_17867 = 0.1F * (field_3840.method_43057() * 0.5F + 0.5F) * 2.0F;
    }

    protected class_3940(class_638 level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.field_17867 = 0.1F * (field_3840.method_43057() * 0.5F + 0.5F) * 2.0F;
    }

    /** The half-size of the quad at a partial tick. */
    public float method_18132(float partialTick) {
        return field_17867;
    }

    @Override
    public class_703 method_3087(float scale) {
        field_17867 *= scale;
        return super.method_3087(scale);
    }

    /** Writes the quad: four corners around the interpolated position, turned to face the camera. */
    @Override
    public void method_3074(class_4588 consumer, class_4184 camera, float partialTick) {
        class_243 cam = camera.method_19326();
        float x = (float) (field_3858 + (field_3874 - field_3858) * partialTick - cam.field_1352);
        float y = (float) (field_3838 + (field_3854 - field_3838) * partialTick - cam.field_1351);
        float z = (float) (field_3856 + (field_3871 - field_3856) * partialTick - cam.field_1350);
        Quaternionf turn = new Quaternionf(camera.method_23767());
        float roll = field_3857 + (field_3839 - field_3857) * partialTick;
        if (roll != 0.0F) turn.rotateZ(roll);
        float size = method_18132(partialTick);
        int light = method_3068(partialTick);
        float u0 = method_18133(), u1 = method_18134(), v0 = method_18135(), v1 = method_18136();
        corner(consumer, turn, x, y, z, 1.0F, -1.0F, size, u1, v1, light);
        corner(consumer, turn, x, y, z, 1.0F, 1.0F, size, u1, v0, light);
        corner(consumer, turn, x, y, z, -1.0F, 1.0F, size, u0, v0, light);
        corner(consumer, turn, x, y, z, -1.0F, -1.0F, size, u0, v1, light);
    }

    private void corner(class_4588 consumer, Quaternionf turn, float x, float y, float z, float cx, float cy,
            float size, float u, float v, int light) {
        Vector3f at = new Vector3f(cx, cy, 0.0F).rotate(turn).mul(size).add(x, y, z);
        consumer.method_22912(at.x(), at.y(), at.z()).method_22913(u, v)
                .method_22915(field_3861, field_3842, field_3859, field_3841).method_60803(light);
    }

    protected abstract float method_18133();

    protected abstract float method_18134();

    protected abstract float method_18135();

    protected abstract float method_18136();
}
