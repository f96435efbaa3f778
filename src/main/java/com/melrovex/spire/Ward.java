package com.melrovex.spire;

import com.melrovex.MelrovexConfig;
import com.melrovex.Ultimates;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3419;

/**
 * The censer priest's ward on an ally: for {@code priestWardDuration} ticks it takes the next
 * {@code priestWardHits} hits whole. Each hit it takes cracks it (Fx 48 with the hits left); the
 * last one breaks it (Fx 49, broken) and staggers the ally for {@code priestWardBreakStagger}
 * ticks. A ward that runs out fades (Fx 49, not broken). Hits that bypass invulnerability go
 * straight through.
 */
public final class Ward {

    /**
     * until is an exclusive game time; hits is how many hits are left.
     */
    private static final class State {
        final class_3218 level;
        final long until;
        int hits;

        State(class_3218 level, long until, int hits) {
            this.level = level;
            this.until = until;
            this.hits = hits;
        }
    }

    /**
     * Entries leave on break, or in tick when the ward expires or its holder dies.
     */
    private static final Map<class_1309, State> WARDS = new HashMap<>();

    public static void init() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(Ward::allowDamage);
        ServerTickEvents.END_WORLD_TICK.register(Ward::tick);
    }

    /** Whether this entity is under a ward now. */
    public static boolean has(class_1309 entity) {
        State s = WARDS.get(entity);
        // An expired entry can stay in the map until the next tick, but has already reports false
        // for it.
        return s != null && s.level.method_8510() < s.until && entity.method_5805();
    }

    /** Puts a fresh ward on the ally (the priest's shell has just landed on it). */
    public static void raise(class_3218 level, class_1309 ally) {
        MelrovexConfig c = MelrovexConfig.get();
        // A second raise replaces the ward, resetting both its time and its hits.
        WARDS.put(ally, new State(level, level.method_8510() + c.priestWardDuration, c.priestWardHits));
        level.method_43128(null, ally.method_23317(), ally.method_23318(), ally.method_23321(),
                ModSounds.WARD_LOCK, class_3419.field_15251, 1.0f, 1.0f);
    }

    private static boolean allowDamage(class_1309 entity, class_1282 source, float amount) {
        // Non-positive damage, an unwarded entity or an unstoppable source pass through and cost
        // no hit.
        if (amount <= 0 || !has(entity) || Ultimates.unstoppable(source)) return true;
        State s = WARDS.get(entity);
        // With priestWardHits 3, the first two hits crack it, sending 2 and then 1; the third
        // breaks it.
        s.hits--;
        class_3218 level = s.level;
        if (s.hits > 0) {
            Fx.send(level, entity.method_19538(), Fx.WARD_HIT, entity.method_5628(), (double) s.hits);
            level.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                    ModSounds.WARD_CRACK, class_3419.field_15251, 1.2f, 1.0f);
            // Returning false cancels the damage.
            return false;
        }
        // The last hit breaks the ward, and the ally reels.
        WARDS.remove(entity);
        Fx.send(level, entity.method_19538(), Fx.WARD_END, entity.method_5628(), 1.0);
        level.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(),
                ModSounds.WARD_BREAK, class_3419.field_15251, 1.4f, 1.0f);
        int stagger = MelrovexConfig.get().priestWardBreakStagger;
        // A priest staggers itself. Other entities get the effect for stagger ticks at amplifier
        // 4, and mobs also have their navigation stopped.
        if (entity instanceof CenserPriest priest) {
            priest.stagger(stagger);
        } else {
            if (entity instanceof class_1308 mob) mob.method_5942().method_6340();
            entity.method_6092(new class_1293(class_1294.field_5909, stagger, 4, false, false, true));
        }
        return false;
    }

    /** Wards whose time is up fade; wards on the dead or removed are dropped. */
    private static void tick(class_3218 level) {
        long now = level.method_8510();
        WARDS.entrySet().removeIf(e -> {
            State s = e.getValue();
            // Each world's tick only handles wards in that world.
            if (s.level != level) return false;
            class_1309 entity = e.getKey();
            // Dead holders are dropped silently, with no fade effect.
            if (!entity.method_5805()) return true;
            if (now < s.until) return false;
            // The value 0.0 marks a fade; 1.0 in allowDamage marks a break.
            Fx.send(level, entity.method_19538(), Fx.WARD_END, entity.method_5628(), 0.0);
            return true;
        });
    }

    private Ward() {}
}
