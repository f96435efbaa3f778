// Stand-in for Minecraft's class_1333 (not served here): turns a mob's head toward what it looks at.
package net.minecraft;

/** Where a mob looks. */
public class class_1333 {
    protected final class_1308 mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected boolean looking;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void method_19615(class_243 at) {
        method_20248(at.field_1352, at.field_1351, at.field_1350);
    }

    public void method_35111(class_1297 entity) {
        method_20248(entity.method_23317(), entity.method_23320(), entity.method_23321());
    }

    public void method_6226(class_1297 entity, float maxYRot, float maxXRot) {
        method_6230(entity.method_23317(), entity.method_23320(), entity.method_23321(), maxYRot, maxXRot);
    }

    public void method_20248(double x, double y, double z) {
        method_6230(x, y, z, 10.0F, 40.0F);
    }

    /**
     * The two turn limits are ignored, and tick() snaps the head to the point at once. Minecraft's
     * look control turns it by at most these degrees per tick.
     */
    public void method_6230(double x, double y, double z, float maxYRot, float maxXRot) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.looking = true;
    }

    /** Turns the head toward the wanted point, at once. */
    public void tick() {
        if (!looking) {
            return;
        }
        looking = false;
        double dx = wantedX - mob.method_23317();
        double dy = wantedY - mob.method_23320();
        double dz = wantedZ - mob.method_23321();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat > 1.0E-5) {
            mob.field_6241 = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
        }
        mob.method_36457((float) -(Math.atan2(dy, flat) * 180.0 / Math.PI));
    }
}
