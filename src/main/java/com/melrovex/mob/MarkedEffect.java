package com.melrovex.mob;

import net.minecraft.class_1291;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_4081;

/**
 * The Marked effect. It shows violet motes around the wearer and ends early
 * once the wearer's Mark has lapsed (see {@link LanternMark#stillHeld}).
 */
public class MarkedEffect extends class_1291 {
    public MarkedEffect() {
        super(class_4081.field_18272, 12084937);
    }

    @Override
    public boolean method_5552(int duration, int amplifier) {
        // This is true on every tick, so the lapse check below runs each tick.
        return true;
    }

    @Override
    public boolean method_5572(class_1309 entity, int amplifier) {
        // On the client the effect never ends early here.
        if (entity.method_37908() instanceof class_3218 server) {
            // The effect ends once the Mark lapses — see LanternMark.stillHeld.
            if (!LanternMark.stillHeld(entity, server.method_8510())) return false;
            // Motes are shown only on every third tick of the entity's age.
            if (entity.field_6012 % 3 == 0) {
                // Three violet motes circling at eye height.
                double t = entity.field_6012 * 0.08;
                for (int i = 0; i < 3; i++) {
                    // The three motes are 120° apart on a 0.55 radius. The angle t grows 0.08 rad
                    // per tick, so a full turn takes about 79 ticks.
                    double a = t + i * Math.PI * 2 / 3;
                    server.method_14199(VesperineScout.VIOLET,
                            entity.method_23317() + Math.cos(a) * 0.55, entity.method_23320() + 0.55,
                            entity.method_23321() + Math.sin(a) * 0.55, 1, 0, 0, 0, 0);
                }
            }
        }
        return true;
    }
}
