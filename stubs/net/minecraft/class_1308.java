// Stand-in for Minecraft's class_1308 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A mob: goals and targets run each server tick, navigation, move and look controls, a target. */
public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected final class_1355 field_6185 = new class_1355();
    protected class_1335 field_6207;
    protected class_1333 lookControl;
    protected class_1408 navigation;
    @Nullable
    private class_1309 target;
    protected int field_6194;
    private boolean persistenceRequired;
    private boolean noAi;
    private class_2338 restrictCenter = class_2338.field_10980;
    private float restrictRadius = -1.0F;
    private final float[] dropChances = new float[class_1304.values().length];

    protected class_1308(class_1299<? extends class_1308> type, class_1937 level) {
        super(type, level);
        this.field_6207 = new class_1335(this);
        this.lookControl = new class_1333(this);
        this.navigation = method_5965(level);
        java.util.Arrays.fill(dropChances, 0.085F);
        if (level != null && !level.field_9236) {
            method_5959();
        }
    }

    /** The attributes every mob has. */
    public static class_5132.class_5133 method_26828() {
        return class_1309.livingAttributes().method_26868(class_5134.field_23717, 16.0);
    }

    protected void method_5959() {
    }

    protected class_1408 method_5965(class_1937 level) {
        return new class_1408(this, level);
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1335 method_5962() {
        return field_6207;
    }

    public class_1333 method_5988() {
        return lookControl;
    }

    // ---- target ----

    @Nullable
    public class_1309 method_5968() {
        return target;
    }

    public void method_5980(@Nullable class_1309 target) {
        this.target = target;
    }

    public boolean method_18395(class_1309 target) {
        return !(target instanceof class_1657 player && (player.method_7337() || player.method_7325()))
                && target.method_5805();
    }

    // ---- spawning and persistence ----

    @Nullable
    public class_1315 method_5943(class_5425 level, class_1266 difficulty, class_3730 reason,
            @Nullable class_1315 data) {
        // Returns the data as given, while Minecraft's mob also adds a random follow-range bonus
        // here and may make the mob left-handed.
        return data;
    }

    public boolean method_5979(class_1936 level, class_3730 reason) {
        return true;
    }

    public boolean method_5974(double distance) {
        return true;
    }

    public void method_5971() {
        this.persistenceRequired = true;
    }

    public void method_5977(boolean noAi) {
        this.noAi = noAi;
    }

    public boolean method_5987() {
        return noAi;
    }

    public boolean method_60953() {
        return false;
    }

    public void method_5946(class_1304 slot, float chance) {
        dropChances[slot.ordinal()] = chance;
    }

    public void method_18408(class_2338 center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }

    public boolean hasRestriction() {
        return restrictRadius != -1.0F;
    }

    public class_2338 restrictCenter() {
        return restrictCenter;
    }

    public float restrictRadius() {
        return restrictRadius;
    }

    // ---- sounds ----

    @Nullable
    protected class_3414 method_5994() {
        return null;
    }

    public void method_5966() {
        class_3414 sound = method_5994();
        if (sound != null) {
            method_5783(sound, method_6107(), method_6017());
        }
    }

    public int method_5970() {
        return 80;
    }

    // ---- interaction ----

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (!method_5805()) {
            return class_1269.field_5811;
        }
        // Goes straight to method_5992, while Minecraft's mob first handles leads, name tags and
        // spawn eggs here.
        return method_5992(player, hand);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    protected int experienceReward() {
        return field_6194;
    }

    // ---- ticking ----

    protected void method_5958() {
    }

    @Override
    public void method_6007() {
        if (!method_37908().field_9236 && !noAi && !method_29504()) {
            if (target != null && !target.method_5805()) {
                target = null;
            }
            field_6185.tick();
            field_6201.tick();
            navigation.tick();
            method_5958();
            field_6207.tick();
            lookControl.tick();
        }
        super.method_6007();
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // Only these two flags are saved, while Minecraft's mob also saves its equipment, drop
        // chances and more.
        tag.method_10556("PersistenceRequired", persistenceRequired);
        tag.method_10556("NoAI", noAi);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        persistenceRequired = tag.method_10577("PersistenceRequired");
        noAi = tag.method_10577("NoAI");
    }
}
