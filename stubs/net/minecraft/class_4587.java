// Stand-in for Minecraft's class_4587 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of poses (position matrix and normal matrix), computed for real with JOML. */
public class class_4587 {
    private final Deque<class_4665> poses = new ArrayDeque<>();

    public class_4587() {
        poses.addLast(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** Translate by doubles. */
    public void method_22904(double x, double y, double z) {
        method_46416((float) x, (float) y, (float) z);
    }

    /** Translate by floats. */
    public void method_46416(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    /** Scale; the normal matrix follows (flipped for a negative uniform scale). */
    public void method_22905(float x, float y, float z) {
        class_4665 pose = poses.getLast();
        pose.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) pose.normal.scale(-1.0F);
            return;
        }
        float ix = 1.0F / x, iy = 1.0F / y, iz = 1.0F / z;
        float cbrt = (float) Math.cbrt(ix * iy * iz);
        pose.normal.scale(cbrt * ix, cbrt * iy, cbrt * iz);
    }

    /** Rotate by a quaternion. */
    public void method_22907(Quaternionf rotation) {
        class_4665 pose = poses.getLast();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    /** Multiply by a matrix. */
    public void method_34425(Matrix4f matrix) {
        class_4665 pose = poses.getLast();
        pose.pose.mul(matrix);
        pose.normal.mul(new Matrix3f(matrix).invert().transpose());
    }

    /** Push a copy of the top pose. */
    public void method_22903() {
        class_4665 top = poses.getLast();
        poses.addLast(new class_4665(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** Pop the top pose. */
    public void method_22909() {
        if (poses.size() <= 1) throw new IllegalStateException("Pose stack underflow");
        poses.removeLast();
    }

    /** The top pose. */
    public class_4665 method_23760() {
        return poses.getLast();
    }



    /** One pose: the position matrix and the normal matrix. */
    public static final class class_4665 {
        final Matrix4f pose;
        final Matrix3f normal;

        class_4665(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        /** The position matrix. */
        public Matrix4f method_23761() {
            return pose;
        }

        /** The normal matrix. */
        public Matrix3f method_23762() {
            return normal;
        }
    }
}
