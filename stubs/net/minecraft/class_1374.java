// Stand-in for Minecraft's class_1374 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;

/** Runs off when recently hurt. */
public class class_1374 extends class_1352 {
    protected final class_1314 mob;
    protected final double speed;
    private class_243 wanted;

    public class_1374(class_1314 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        class_1309 by = mob.method_6065();
        if ((by == null || mob.field_6012 - mob.method_6117() > 100) && !mob.isOnFire()) {
            return false;
        }
        class_243 from = by != null ? by.method_19538() : mob.method_19538();
        // The spot is picked away from the attacker. Minecraft's panic goal takes any random
        // nearby spot, or water when burning.
        wanted = class_5532.method_31511(mob, 5, 4, from);
        return wanted != null;
    }

    @Override
    public boolean method_6266() {
        return !mob.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        mob.method_5942().method_6337(wanted.field_1352, wanted.field_1351, wanted.field_1350, speed);
    }
}
