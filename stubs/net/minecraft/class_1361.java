// Stand-in for Minecraft's class_1361 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Now and then looks at the nearest entity of a kind. */
public class class_1361 extends class_1352 {
    protected final class_1308 mob;
    @Nullable
    protected class_1297 lookAt;
    protected final float lookDistance;
    private final float probability;
    protected final Class<? extends class_1309> lookAtType;
    private int lookTime;

    public class_1361(class_1308 mob, Class<? extends class_1309> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public class_1361(class_1308 mob, Class<? extends class_1309> lookAtType, float lookDistance, float probability) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        method_6265(EnumSet.of(class_1352.class_4134.field_18406));
    }

    @Override
    public boolean method_6264() {
        if (mob.method_59922().method_43057() >= probability) {
            return false;
        }
        // The current target is returned outright. In Minecraft the nearest-entity search that
        // follows overwrites it, so the goal looks at the nearest entity instead.
        if (mob.method_5968() != null) {
            lookAt = mob.method_5968();
            return true;
        }
        List<? extends class_1309> near = mob.method_37908().method_8390(lookAtType,
                mob.method_5829().method_1009(lookDistance, 3.0, lookDistance),
                e -> e != mob && e.method_5805() && !e.method_7325());
        double best = Double.MAX_VALUE;
        lookAt = null;
        for (class_1309 e : near) {
            double d = e.method_5858(mob);
            if (d < best) {
                best = d;
                lookAt = e;
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean method_6266() {
        return lookAt != null && lookAt.method_5805()
                && mob.method_5858(lookAt) <= lookDistance * lookDistance && lookTime > 0;
    }

    @Override
    public void method_6269() {
        lookTime = 40 + mob.method_59922().method_43048(40);
    }

    @Override
    public void method_6270() {
        lookAt = null;
    }

    @Override
    public void method_6268() {
        if (lookAt != null && lookAt.method_5805()) {
            mob.method_5988().method_20248(lookAt.method_23317(), lookAt.method_23320(),
                    lookAt.method_23321());
            lookTime--;
        }
    }
}
