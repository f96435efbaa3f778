// Stand-in for Minecraft's class_1338 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/** Flees from the nearest entity of a kind that comes too close. */
public class class_1338<T extends class_1309> extends class_1352 {
    protected final class_1314 mob;
    private final Class<T> avoidClass;
    private final Predicate<class_1309> avoidPredicate;
    private final Predicate<class_1309> predicateOnAvoidEntity;
    private final float maxDist;
    private final double walkSpeed;
    private final double sprintSpeed;
    @Nullable
    protected T toAvoid;
    private class_243 wanted;

    public class_1338(class_1314 mob, Class<T> avoidClass, Predicate<class_1309> avoidPredicate, float maxDist,
            double walkSpeed, double sprintSpeed, Predicate<class_1309> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.avoidPredicate = avoidPredicate;
        this.maxDist = maxDist;
        this.walkSpeed = walkSpeed;
        this.sprintSpeed = sprintSpeed;
        this.predicateOnAvoidEntity = predicateOnAvoidEntity;
        method_6265(EnumSet.of(class_1352.class_4134.field_18405));
    }

    public class_1338(class_1314 mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed) {
        this(mob, avoidClass, e -> true, maxDist, walkSpeed, sprintSpeed, e -> true);
    }

    @Override
    public boolean method_6264() {
        toAvoid = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.method_37908().method_8390(avoidClass,
                mob.method_5829().method_1009(maxDist, 3.0, maxDist),
                e -> e != mob && e.method_5805())) {
            // Candidates pass only the liveness check and these two predicates. Minecraft's goal
            // also requires line of sight to the entity.
            if (!avoidPredicate.test(e) || !predicateOnAvoidEntity.test(e)) {
                continue;
            }
            double d = e.method_5858(mob);
            if (d < best && d <= maxDist * maxDist) {
                best = d;
                toAvoid = e;
            }
        }
        if (toAvoid == null) {
            return false;
        }
        wanted = class_5532.method_31511(mob, 16, 7, toAvoid.method_19538());
        // No path is built here. Minecraft's goal also fails when no path to the flee spot can be
        // created.
        return wanted != null && toAvoid.method_5707(wanted) > toAvoid.method_5858(mob);
    }

    @Override
    public boolean method_6266() {
        return !mob.method_5942().method_6357();
    }

    @Override
    public void method_6269() {
        mob.method_5942().method_6337(wanted.field_1352, wanted.field_1351, wanted.field_1350, walkSpeed);
    }

    @Override
    public void method_6270() {
        toAvoid = null;
    }

    @Override
    public void method_6268() {
        if (toAvoid != null) {
            mob.method_5942().setSpeed(mob.method_5858(toAvoid) < 49.0 ? sprintSpeed : walkSpeed);
        }
    }
}
