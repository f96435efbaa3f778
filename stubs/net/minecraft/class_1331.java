// Stand-in for Minecraft's class_1331 (not served here): only what Melrovex calls.
package net.minecraft;

/** Moves a flying mob straight toward the position it wants, in three dimensions. */
public class class_1331 extends class_1335 {
    private final int maxTurn;
    private final boolean hoversInPlace;

    public class_1331(class_1308 mob, int maxTurn, boolean hoversInPlace) {
        super(mob);
        this.maxTurn = maxTurn;
        this.hoversInPlace = hoversInPlace;
    }

    @Override
    public void tick() {
        if (!wanted) {
            if (!hoversInPlace) {
                mob.method_5875(false);
            }
            return;
        }
        mob.method_5875(true);
        double dx = wantedX - mob.method_23317();
        double dy = wantedY - mob.method_23318();
        double dz = wantedZ - mob.method_23321();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 0.05) {
            wanted = false;
            mob.method_18800(0.0, 0.0, 0.0);
            return;
        }
        if (dx * dx + dz * dz > 1.0E-4) {
            float want = (float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
            float turn = class_3532.method_15393(want - mob.method_36454());
            turn = Math.max(-maxTurn, Math.min(maxTurn, turn));
            mob.method_36456(mob.method_36454() + turn);
            mob.field_6283 = mob.method_36454();
        }
        double base = mob.method_24828()
                ? mob.method_45325(class_5134.field_23719)
                : mob.method_45325(class_5134.field_23720);
        double speed = Math.min(dist, speedModifier * base);
        mob.setSpeed((float) speed);
        // Velocity is written straight toward the target and capped at the distance left.
        // Minecraft's flying move control instead sets speed and vertical input and lets the mob's
        // travel step move it.
        mob.method_18800(dx / dist * speed, dy / dist * speed, dz / dist * speed);
    }
}
