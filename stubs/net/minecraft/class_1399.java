// Stand-in for Minecraft's class_1399 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;

/** Targets whoever last hurt the mob, and may rally nearby mobs of its kind. */
public class class_1399 extends class_1352 {
    private final class_1314 mob;
    private final Class<?>[] toIgnoreDamage;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];
    private boolean alertSameType;
    private int timestamp;

    public class_1399(class_1314 mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = toIgnoreDamage;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    /** Also sets nearby mobs of the same kind on the attacker. */
    public class_1399 method_6318(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public boolean method_6264() {
        class_1309 by = mob.method_6065();
        if (by == null || mob.method_6117() == timestamp || !by.method_5805() || !mob.method_18395(by)) {
            return false;
        }
        for (Class<?> c : toIgnoreDamage) {
            if (c.isInstance(by)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean method_6266() {
        class_1309 current = mob.method_5968();
        // In this stub the target is kept while it stays within a fixed 64 blocks, whereas
        // Minecraft's target goal compares the distance with the mob's follow range and also drops
        // a target it has not seen for a while.
        return current != null && current.method_5805() && mob.method_18395(current)
                && mob.method_5858(current) <= 64.0 * 64.0;
    }

    @Override
    public void method_6269() {
        class_1309 by = mob.method_6065();
        mob.method_5980(by);
        timestamp = mob.method_6117();
        if (alertSameType && by != null) {
            double range = mob.method_45325(class_5134.field_23717);
            for (class_1308 other : mob.method_37908().method_8390(mob.getClass(),
                    mob.method_5829().method_1009(range, 10.0, range), e -> e != mob && e.method_5805())) {
                if (other.method_5968() != null) {
                    continue;
                }
                boolean ignored = false;
                for (Class<?> c : toIgnoreAlert) {
                    if (c.isInstance(other)) {
                        ignored = true;
                        break;
                    }
                }
                if (!ignored) {
                    other.method_5980(by);
                }
            }
        }
    }

    @Override
    public void method_6270() {
        mob.method_5980(null);
    }
}
