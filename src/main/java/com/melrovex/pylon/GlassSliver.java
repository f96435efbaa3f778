/*
 * Handles a thrown sliver's hits on the server. An entity hit deals configured damage, credited to
 * the sliver and to its thrower when the thrower is living, then marks a living target other than
 * the thrower for a configured number of ticks and tells clients to show the mark. Any impact then
 * bursts shard particles, plays a glass sound and removes the sliver.
 */
package com.melrovex.pylon;

import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModEntities;
import com.melrovex.registry.ModItems;
import com.melrovex.registry.ModParticles;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3857;
import net.minecraft.class_3966;

/**
 * The glass sliver a Pylon Shard throws. A living target it strikes takes a little damage and is
 * Marked for the thrower, so the shard's next hits on it siphon more Grace. It shatters on impact.
 */
public class GlassSliver extends class_3857 {

    public GlassSliver(class_1299<? extends GlassSliver> type, class_1937 level) {
        super(type, level);
    }

    public GlassSliver(class_1937 level, class_1309 owner) {
        super(ModEntities.GLASS_SLIVER, owner, level);
    }

    @Override
    protected class_1792 method_16942() {
        return ModItems.GLASS_SLIVER;
    }

    @Override
    protected void method_7454(class_3966 hit) {
        super.method_7454(hit);
        // Client copies do nothing here; damage, marks and effects come from the server alone.
        if (!(method_37908() instanceof class_3218 level)) return;
        MelrovexConfig c = MelrovexConfig.get();
        class_1297 target = hit.method_17782();
        class_1297 owner = method_24921();
        target.method_5643(method_48923().method_48800(this, owner instanceof class_1309 living ? living : null),
                c.pylonShardMarkDamage);
        // A thrower hitting itself still takes damage but is never marked, and a sliver with no
        // owner marks nothing.
        if (owner != null && target instanceof class_1309 && target != owner) {
            ShardMarks.mark(target, owner, c.pylonShardMarkTicks);
            Fx.send(level, target.method_19538(), Fx.SHARD_MARK, target.method_5628(), c.pylonShardMarkTicks);
        }
    }

    @Override
    protected void method_7488(class_239 hit) {
        // The superclass hands entity hits to the method above, so damage and marks land before
        // the burst and removal below.
        super.method_7488(hit);
        if (method_37908() instanceof class_3218 level) {
            level.method_14199(ModParticles.SHARD, method_23317(), method_23318(), method_23321(),
                    8, 0.1, 0.1, 0.1, 0.08);
            level.method_43128(null, method_23317(), method_23318(), method_23321(),
                    class_3417.field_15081, class_3419.field_15248, 0.6f, 1.7f);
            // Removed on any impact, block or entity, so a sliver strikes only once.
            method_31472();
        }
    }
}
