// Stand-in for Minecraft's class_2604 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

/** The packet that makes an entity appear on a client: its id, uuid, type, place, rotation, motion and one int of data. */
public class class_2604 implements class_2596<class_2602> {
    private final int id;
    private final UUID uuid;
    private final class_1299<?> type;
    private final double x;
    private final double y;
    private final double z;
    private final float yRot;
    private final float xRot;
    private final class_243 motion;
    private final int data;

    /**
     * serverEntity is unused here; Minecraft's packet takes the position and rotations from it.
     */
    public class_2604(class_1297 entity, class_3231 serverEntity, int data) {
        this.id = entity.method_5628();
        this.uuid = entity.method_5667();
        this.type = entity.method_5864();
        this.x = entity.method_23317();
        this.y = entity.method_23318();
        this.z = entity.method_23321();
        this.yRot = entity.method_36454();
        this.xRot = entity.method_36455();
        this.motion = entity.method_18798();
        this.data = data;
    }

    /** getId */
    public int method_11167() {
        return id;
    }

    /** getUUID */
    public UUID method_11164() {
        return uuid;
    }

    /** getType */
    public class_1299<?> method_11169() {
        return type;
    }

    /** getX */
    public double method_11175() {
        return x;
    }

    /** getY */
    public double method_11174() {
        return y;
    }

    /** getZ */
    public double method_11176() {
        return z;
    }

    public float yRot() {
        return yRot;
    }

    public float xRot() {
        return xRot;
    }

    public class_243 motion() {
        return motion;
    }

    /** getData */
    public int method_11166() {
        return data;
    }
}
