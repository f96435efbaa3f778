// Stand-in for Minecraft's class_1394 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;

/** Now and then strolls to a random spot nearby. */
public class class_1394 extends class_1352 {
    protected final class_1314 mob;
    protected final double speed;
    private class_243 wanted;

    public class_1394(class_1314 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    @Override
    public boolean method_6264() {
        if (mob.method_5782() || mob.method_59922().method_43048(120) != 0) {
            return false;
        }
        class_5819 random = mob.method_59922();
        // This tries ten random blocks within 10 across and 3 up or down. Minecraft's stroll goal
        // uses its random-position helper with range 10 and height 7.
        for (int attempt = 0; attempt < 10; attempt++) {
            class_243 pos = mob.method_19538().method_1031(random.method_43048(21) - 10,
                    random.method_43048(7) - 3, random.method_43048(21) - 10);
            class_2338 block = class_2338.method_49638(pos);
            if (mob.method_37908().method_8320(block).method_26215()
                    && !mob.method_37908().method_8320(block.method_10074()).method_26215()) {
                wanted = class_243.method_24955(block);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_6266() {
        return !mob.method_5942().method_6357() && !mob.method_5782();
    }

    @Override
    public void method_6269() {
        mob.method_5942().method_6337(wanted.field_1352, wanted.field_1351, wanted.field_1350, speed);
    }

    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
    }
}
