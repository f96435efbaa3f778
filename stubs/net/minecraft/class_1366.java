// Stand-in for Minecraft's class_1366 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;

/** Chases the target and strikes it when in reach. */
public class class_1366 extends class_1352 {
    protected final class_1314 mob;
    private final double speed;
    private final boolean followEvenIfNotSeen;
    private int ticksUntilNextAttack;

    public class_1366(class_1314 mob, double speed, boolean followEvenIfNotSeen) {
        this.mob = mob;
        this.speed = speed;
        this.followEvenIfNotSeen = followEvenIfNotSeen;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405, class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        // Only a living target is needed. Minecraft's goal also needs a path to it, or the target
        // already in reach, and rechecks this at most once every 20 ticks.
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805();
    }

    @Override
    public boolean method_6266() {
        class_1309 target = mob.method_5968();
        return target != null && target.method_5805()
                && !(target instanceof class_1657 p && (p.method_7325() || p.method_7337()))
                && (followEvenIfNotSeen || !mob.method_5942().method_6357());
    }

    @Override
    public void method_6269() {
        mob.method_5942().method_6335(mob.method_5968(), speed);
        ticksUntilNextAttack = 0;
    }

    @Override
    public void method_6270() {
        mob.method_5942().method_6340();
    }

    @Override
    public boolean method_38846() {
        return true;
    }

    @Override
    public void method_6268() {
        class_1309 target = mob.method_5968();
        if (target == null) {
            return;
        }
        mob.method_5988().method_6226(target, 30.0F, 30.0F);
        if (mob.method_5942().method_6357()) {
            mob.method_5942().method_6335(target, speed);
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        double reach = mob.method_17681() * 2.0F + target.method_17681();
        if (ticksUntilNextAttack <= 0 && mob.method_5858(target) <= reach * reach + 1.0) {
            ticksUntilNextAttack = 20;
            mob.method_6104(class_1268.field_5808);
            mob.method_6121(target);
        }
    }
}
