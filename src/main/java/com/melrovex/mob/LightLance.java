/*
 * A projectile that keeps its launch speed each tick, damages entities it strikes and bursts with
 * a sound and particles on any impact. The tick override rescales velocity after the superclass
 * has moved it. Where field_9236 is false, a life counter discards the lance after 60 ticks.
 * Damage and life are saved and reloaded, so a stored lance keeps both.
 */
package com.melrovex.mob;

import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModSounds;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1682;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3419;
import net.minecraft.class_3966;

/**
 * The Light-Lance: a bolt of light without gravity that keeps its speed,
 * bursts on impact and expires after 60 ticks.
 *
 * <p>A lance fired by a scout never hits another scout.
 */
public class LightLance extends class_1682 {
    private float damage = 4.0f;
    /**
     * Counted only where field_9236 is false.
     */
    private int life;

    public LightLance(class_1299<? extends LightLance> type, class_1937 level) {
        super(type, level);
    }

    public LightLance(class_1937 level, class_1309 owner, float damage) {
        super(ModEntities.LIGHT_LANCE, owner, level);
        this.damage = damage;
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected double method_7490() { return 0.0; }

    @Override
    public void method_5773() {
        // Keep the speed it had before the tick; only the direction may change.
        class_243 before = method_18798();
        super.method_5773();
        class_243 after = method_18798();
        // Both squared lengths must exceed 1.0e-6 (a length of 0.001) before normalizing, so a
        // near-zero vector is never scaled. Example: with a before-length of 1.5, an
        // after-velocity of (0.6, 0, 0.8) × 1.2 normalizes to (0.6, 0, 0.8) and is rescaled to
        // (0.9, 0, 1.2).
        if (after.method_1027() > 1.0e-6 && before.method_1027() > 1.0e-6) {
            method_18799(after.method_1029().method_1021(before.method_1033()));
        }
        if (method_37908().field_9236) {
            method_37908().method_8406(VesperineScout.VIOLET, method_23317(), method_23318(), method_23321(), 0, 0, 0);
        } else if (++life > 60) {
            method_31472();
        }
    }

    @Override
    protected boolean method_26958(class_1297 entity) {
        // Never strike a fellow scout.
        if (method_24921() instanceof VesperineScout && entity instanceof VesperineScout) return false;
        return super.method_26958(entity);
    }

    @Override
    protected void method_7454(class_3966 hit) {
        super.method_7454(hit);
        if (method_37908().field_9236) return;
        class_1297 owner = method_24921();
        // The owner is named as attacker only when it is a class_1309; any other owner gives a
        // null attacker.
        hit.method_17782().method_5643(method_48923().method_48800(this,
                owner instanceof class_1309 living ? living : null), damage);
    }

    @Override
    protected void method_7488(class_239 hit) {
        super.method_7488(hit);
        if (method_37908() instanceof class_3218 server) {
            server.method_43128(null, method_23317(), method_23318(), method_23321(),
                    ModSounds.LIGHT_LANCE_HIT, class_3419.field_15251, 0.8f, 1.0f);
            server.method_14199(VesperineScout.ROSE, method_23317(), method_23318(), method_23321(),
                    12, 0.15, 0.15, 0.15, 0.05);
            // Discarding here ends the lance on its first impact, whether it hits an entity or a
            // block.
            method_31472();
        }
    }

    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
        // These keys must match the ones read back in method_5749.
        tag.method_10548("Damage", damage);
        tag.method_10569("Life", life);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
        damage = tag.method_10583("Damage");
        life = tag.method_10550("Life");
    }
}
