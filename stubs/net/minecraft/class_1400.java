// Stand-in for Minecraft's class_1400 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/** Targets the nearest entity of a kind within the mob's follow range. */
public class class_1400<T extends class_1309> extends class_1352 {
    protected final class_1308 mob;
    protected final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    @Nullable
    private final Predicate<class_1309> selector;
    @Nullable
    protected class_1309 target;

    public class_1400(class_1308 mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * The mustReach flag is ignored in this stub, while in Minecraft a true value also makes the
     * goal accept only targets the mob can find a path to.
     */
    public class_1400(class_1308 mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
            @Nullable Predicate<class_1309> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
        method_6265(EnumSet.of(class_1352.class_4134.field_18408));
    }

    /** How far the mob looks for a target. */
    protected double method_6326() {
        return mob.method_45325(class_5134.field_23717);
    }

    @Override
    public boolean method_6264() {
        if (randomInterval > 0 && mob.method_59922().method_43048(randomInterval) != 0) {
            return false;
        }
        double range = method_6326();
        target = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.method_37908().method_8390(targetType, mob.method_5829().method_1009(range, 4.0, range),
                e -> e != mob && e.method_5805())) {
            if (selector != null && !selector.test(e)) {
                continue;
            }
            if (!mob.method_18395(e) || (mustSee && !mob.method_6057(e))) {
                continue;
            }
            double d = e.method_5858(mob);
            if (d < best && d <= range * range) {
                best = d;
                target = e;
            }
        }
        return target != null;
    }

    @Override
    public boolean method_6266() {
        class_1309 current = mob.method_5968();
        if (current == null || !current.method_5805() || !mob.method_18395(current)) {
            return false;
        }
        double range = method_6326();
        return mob.method_5858(current) <= range * range;
    }

    @Override
    public void method_6269() {
        mob.method_5980(target);
    }

    @Override
    public void method_6270() {
        mob.method_5980(null);
        target = null;
    }
}
