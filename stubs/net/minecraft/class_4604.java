// Stand-in for Minecraft's class_4604 (not served here): only what Melrovex calls.
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

/** The view frustum: which boxes the camera can see, tested for real with JOML. */
public class class_4604 {
    private final FrustumIntersection intersection;
    private double camX, camY, camZ;

    public class_4604(Matrix4f pose, Matrix4f projection) {
        this.intersection = new FrustumIntersection(new Matrix4f(projection).mul(pose));
    }

    /** Places the frustum at the camera. */
    public void method_23088(double x, double y, double z) {
        this.camX = x;
        this.camY = y;
        this.camZ = z;
    }

    /** Whether a box is (at least partly) in view. */
    public boolean method_23093(class_238 box) {
        return intersection.testAab((float) (box.field_1323 - camX), (float) (box.field_1322 - camY),
                (float) (box.field_1321 - camZ), (float) (box.field_1320 - camX), (float) (box.field_1325 - camY),
                (float) (box.field_1324 - camZ));
    }
}
