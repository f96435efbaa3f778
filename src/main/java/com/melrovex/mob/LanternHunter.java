package com.melrovex.mob;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1366;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_5132;
import net.minecraft.class_5134;

/**
 * The Lantern-Hunter. It converges on its prey, leaps, <em>Marks</em> a player
 * for its patrol, and charges faster at prey its patrol has Marked.
 */
public class LanternHunter extends VesperineScout {
    /**
     * This id is both the modifier's id and the key used to test for and remove it, so the two
     * must stay the same.
     */
    private static final class_2960 CHARGE_ID = Melrovex.id("marked_charge");
    /** Worn while the target holds this patrol's Mark. */
    private static final class_1322 CHARGE = new class_1322(
            CHARGE_ID, 0.30, class_1322.class_1323.field_6330);

    public LanternHunter(class_1299<? extends LanternHunter> type, class_1937 level) {
        super(type, level);
    }

    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return scoutAttributes(c.hunterHealth, c.hunterDamage, 0.27);
    }

    @Override
    protected void registerRoleGoals() {
        field_6201.method_6277(3, new ScoutGoals.Convergence(this));
        // Convergence and Leap share priority 3.
        field_6201.method_6277(3, new ScoutGoals.Leap(this));
        field_6201.method_6277(4, new ScoutGoals.Mark(this));
        field_6201.method_6277(5, new class_1366(this, 1.0, true));
    }

    @Override
    protected void strikeEffect(class_1297 target) {
        fx(11, target.method_23317(), target.method_23318() + 0.05, target.method_23321(), 1.4);
        fx(13, target.method_23317(), target.method_23318() + 1.0, target.method_23321(), 0.25);
    }

    @Override
    protected class_243 lampOnModel() { return new class_243(5.9, 16.5, -11.2); }

    @Override
    protected class_243 convergeLampOnModel() { return new class_243(5.2, 36.0, 12.3); }

    @Override
    protected void method_5958() {
        super.method_5958();
        // Marked prey is hunted harder: the speed bonus is worn only while the
        // target holds a Mark from this Hunter's patrol.
        class_1324 speed = method_5996(class_5134.field_23719);
        // Without a speed attribute there is nothing to toggle.
        if (speed == null) return;
        // Only a player target can hold a Mark, so a mob target or no target counts as not
        // charging.
        boolean charging = method_5968() instanceof class_1657 p && LanternMark.isMarkedBy(p, patrolId());
        // The modifier is added or removed only when the state changes, so it is never applied
        // twice.
        if (charging && !speed.method_6196(CHARGE_ID)) speed.method_26835(CHARGE);
        else if (!charging && speed.method_6196(CHARGE_ID)) speed.method_6200(CHARGE_ID);
    }
}
