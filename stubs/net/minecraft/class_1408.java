// Stand-in for Minecraft's class_1408 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** Navigation, plainly: heads straight for a position or an entity through the move control. */
public class class_1408 {
    protected final class_1308 mob;
    protected final class_1937 level;
    @Nullable
    private class_243 target;
    @Nullable
    private class_1297 targetEntity;
    private double speed;
    private boolean canFloat;

    public class_1408(class_1308 mob, class_1937 level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean method_6337(double x, double y, double z, double speed) {
        this.target = new class_243(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        // This stub answers true without building any path, and the mob then heads straight for
        // the point, whereas Minecraft's navigation answers false when it finds no path there.
        return true;
    }

    public boolean method_6335(class_1297 entity, double speed) {
        this.targetEntity = entity;
        this.target = entity.method_19538();
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        this.target = null;
        this.targetEntity = null;
        mob.method_5962().stop();
    }

    public boolean method_6357() {
        return target == null;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public void method_6354(boolean canFloat) {
        this.canFloat = canFloat;
    }

    /** One tick: steer toward the target; done once close enough. */
    public void tick() {
        if (target == null) {
            return;
        }
        if (targetEntity != null) {
            if (targetEntity.method_31481()) {
                method_6340();
                return;
            }
            target = targetEntity.method_19538();
        }
        double dx = target.field_1352 - mob.method_23317();
        double dy = target.field_1351 - mob.method_23318();
        double dz = target.field_1350 - mob.method_23321();
        double reach = Math.max(0.5, mob.method_17681());
        boolean flat = dx * dx + dz * dz <= reach * reach;
        if (flat && (isFlying() ? Math.abs(dy) < 1.0 : Math.abs(dy) < 2.0)) {
            method_6340();
            return;
        }
        mob.method_5962().method_6239(target.field_1352, target.field_1351, target.field_1350, speed);
    }

    protected boolean isFlying() {
        return false;
    }
}
