// Stand-in for Minecraft's class_1682 (not served here): only what Melrovex calls.
package net.minecraft;

/** A thrown projectile: flies with gravity and drag, and hits what lies on its path. */
public abstract class class_1682 extends class_1676 {

    protected class_1682(class_1299<? extends class_1682> type, class_1937 level) {
        super(type, level);
    }

    protected class_1682(class_1299<? extends class_1682> type, double x, double y, double z, class_1937 level) {
        this(type, level);
        method_5814(x, y, z);
    }

    protected class_1682(class_1299<? extends class_1682> type, class_1309 owner, class_1937 level) {
        this(type, owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321(), level);
        method_7432(owner);
    }

    @Override
    protected double method_7490() {
        return 0.03;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        class_243 from = method_19538();
        class_243 motion = method_18798();
        class_243 to = from.method_1019(motion);
        class_239 hit = null;
        if (!method_37908().field_9236) {
            class_3965 block = method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                    class_3959.class_242.field_1348, this));
            if (block.method_17783() != class_239.class_240.field_1333) {
                to = block.method_17784();
                hit = block;
            }
            class_3966 entity = class_1675.method_18077(method_37908(), this, from, to,
                    method_5829().method_18804(motion).method_1014(1.0), this::method_26958);
            if (entity != null) {
                hit = entity;
            }
        }
        if (hit != null && !method_31481()) {
            if (!(hit instanceof class_3966 entityHit && deflected(entityHit))) {
                method_7488(hit);
            }
        }
        if (method_31481()) {
            return;
        }
        class_243 now = method_18798();
        method_33574(method_19538().method_1019(now));
        // Water drag is 0.8 here with no bubble particles, where Minecraft also spawns bubbles.
        method_18799(now.method_1021(method_5799() ? 0.8 : 0.99));
        applyGravity();
    }
}
