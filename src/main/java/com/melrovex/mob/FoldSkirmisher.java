/*
 * Adds a charged Orb-Beam to the scout's per-tick logic and registers the skirmisher's goals and
 * strike effect. After the inherited step, orbCharge works as a small state machine. At -1 the
 * skirmisher is idle and waits for a visible target within 16 while it is not moving or
 * recovering. From 0 it counts charge ticks, fires, and sets nextOrbShot as a cooldown.
 */
package com.melrovex.mob;

import com.melrovex.MelrovexConfig;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1366;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_5132;

/**
 * The Fold-Skirmisher: it <em>fold-dashes</em> in, strikes with an
 * <em>iaido</em>, fights in melee, and fires telegraphed <em>Orb-Beams</em>.
 */
public class FoldSkirmisher extends VesperineScout {
    /** >= 0 while an Orb-Beam is charging: the ticks charged so far. -1 = not charging. */
    private int orbCharge = -1;
    /**
     * World time before which no new charge may start. It starts at zero, so the first beam waits
     * only on the other conditions.
     */
    private long nextOrbShot;

    public FoldSkirmisher(class_1299<? extends FoldSkirmisher> type, class_1937 level) {
        super(type, level);
    }

    public static class_5132.class_5133 createAttributes() {
        MelrovexConfig c = MelrovexConfig.get();
        return scoutAttributes(c.skirmisherHealth, c.skirmisherDamage, 0.30);
    }

    @Override
    protected void registerRoleGoals() {
        field_6201.method_6277(3, new ScoutGoals.Iaido(this));
        field_6201.method_6277(4, new ScoutGoals.FoldDash(this));
        field_6201.method_6277(5, new class_1366(this, 1.15, true));
    }

    @Override
    protected void strikeEffect(class_1297 target) {
        class_243 d = flatDirectionTo(target.method_19538());
        // The aim point sits at 55% of the target's height above its feet.
        class_243 c = target.method_19538().method_1031(0, target.method_17682() * 0.55, 0);
        // method_43048(40) yields 0 to 39, so the random offset spans -20 to 19.
        fx(10, c.field_1352, c.field_1351, c.field_1350, d.field_1352, d.field_1350,
                -20 + field_5974.method_43048(40), 0.55);
    }

    @Override
    protected class_243 lampOnModel() { return new class_243(8.7, 29.0, 0.1); }

    @Override
    protected class_243 convergeLampOnModel() { return new class_243(0.0, 46.5, 3.7); }

    @Override
    protected void method_5958() {
        super.method_5958();
        MelrovexConfig c = MelrovexConfig.get();
        class_1309 target = method_5968();
        long now = method_37908().method_8510();

        if (orbCharge < 0) {
            if (target != null && !isRecovering() && move() == MOVE_NONE
                    && now >= nextOrbShot && method_5739(target) < 16.0f && method_6057(target)) {
                orbCharge = 0;
                setCharging(true);
            }
            // Returning here means the first chime comes on the next tick, with orbCharge at 0.
            return;
        }
        // Telegraph: chime while the Orb-Beam charges.
        chargeChime(orbCharge, c.orbBeamTelegraphTicks);
        // With a telegraph of 20 ticks, the chime plays for counts 0 to 19 and the beam fires on
        // the tick the count reaches 20.
        if (++orbCharge >= c.orbBeamTelegraphTicks) {
            // The target is checked again at release. If it died or left view, no lance fires, but
            // the cooldown below still starts.
            if (target != null && target.method_5805() && method_6057(target)) {
                fireLance(target, c.skirmisherOrbBeamDamage);
            }
            orbCharge = -1;
            setCharging(false);
            nextOrbShot = now + c.orbBeamIntervalTicks;
        }
    }
}
