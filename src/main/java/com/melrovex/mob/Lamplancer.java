package com.melrovex.mob;

import com.melrovex.MelrovexConfig;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5132;

/**
 * The Lamplancer. Fights with its lamp: it fires a <em>Ray</em> and
 * <em>Lance Volleys</em> of light-lance bolts.
 */
public class Lamplancer extends VesperineScout {
    public Lamplancer(class_1299<? extends Lamplancer> type, class_1937 level) {
        super(type, level);
    }

    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return scoutAttributes(c.lamplancerHealth, c.lamplancerDamage, 0.28);
    }

    @Override
    protected void registerRoleGoals() {
        // No melee goal: the Ray and the Volley are its attacks.
        field_6201.method_6277(3, new ScoutGoals.Ray(this));
        // With no melee goal, this role only deals damage through these two goals.
        field_6201.method_6277(4, new ScoutGoals.LanceVolley(this));
    }

    @Override
    protected void strikeEffect(class_1297 target) {
        // The effect is a line, so it starts at the lamp rather than at the target.
        class_243 lamp = lampPosition();
        // The struck point sits at 60% of the target's height; a 1.8-tall target gives 1.08 above
        // its feet.
        class_243 c = target.method_19538().method_1031(0, target.method_17682() * 0.6, 0);
        // Effect runs from the lamp to the struck point.
        fx(3, lamp.field_1352, lamp.field_1351, lamp.field_1350, c.field_1352, c.field_1351, c.field_1350);
    }

    @Override
    protected class_243 lampOnModel() { return new class_243(5.1, 13.1, -26.3); }

    @Override
    protected class_243 convergeLampOnModel() { return new class_243(5.1, 48.7, -1.7); }
}
