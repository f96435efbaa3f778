// Stand-in for Minecraft's class_1370 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;

/** Walks back inside the mob's home area when it strays out. */
public class class_1370 extends class_1352 {
    private final class_1314 mob;
    private final double speed;

    public class_1370(class_1314 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        if (!mob.hasRestriction()) {
            return false;
        }
        double r = mob.restrictRadius();
        return mob.method_5707(class_243.method_24955(mob.restrictCenter())) > r * r;
    }

    @Override
    public boolean method_6266() {
        return !mob.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        class_2338 home = mob.restrictCenter();
        // Minecraft aims at a random spot toward home, not its centre.
        mob.method_5942().method_6337(home.method_10263() + 0.5, home.method_10264(), home.method_10260() + 0.5, speed);
    }
}
