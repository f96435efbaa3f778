// Stand-in for Minecraft's class_1335 (not served here): moves a mob toward a wanted position.
package net.minecraft;

/** Walks a mob plainly toward the position it wants, at a speed. */
public class class_1335 {
    protected final class_1308 mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;
    protected boolean wanted;

    public class_1335(class_1308 mob) {
        this.mob = mob;
    }

    public void method_6239(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.wanted = true;
    }

    /** Stops wanting to move. */
    public void stop() {
        wanted = false;
    }

    public void tick() {
        if (!wanted) {
            return;
        }
        double dx = wantedX - mob.method_23317();
        double dy = wantedY - mob.method_23318();
        double dz = wantedZ - mob.method_23321();
        double flat = Math.sqrt(dx * dx + dz * dz);
        if (flat < 0.05 && Math.abs(dy) < 0.5) {
            wanted = false;
            mob.method_18800(0.0, mob.method_18798().field_1351, 0.0);
            return;
        }
        mob.method_36456((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        mob.field_6283 = mob.method_36454();
        double speed = Math.min(flat, speedModifier * mob.method_45325(class_5134.field_23719) * 0.5);
        mob.setSpeed((float) speed);
        double vy = mob.method_18798().field_1351;
        if (dy > 0.5 && mob.method_24828()) {
            vy = 0.42;
        }
        // Velocity is written directly, at half the speed attribute, with a fixed 0.42 jump.
        // Minecraft's move control sets forward input and jumps through the jump control.
        mob.method_18800(dx / Math.max(flat, 1.0E-4) * speed, vy, dz / Math.max(flat, 1.0E-4) * speed);
    }
}
