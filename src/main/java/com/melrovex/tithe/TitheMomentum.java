package com.melrovex.tithe;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.fx.Fx;
import com.melrovex.registry.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;

/**
 * TITHE MOMENTUM — charged strikes on the SAME target within a short window build
 * stacking bonus damage; a different target or a late hit resets the chain.
 *
 * <p>The bonus rides a single AttributeModifier keyed by an ID; it is removed before
 * being re-added so the same id is never added twice. The bonus is applied for the
 * strike that earned it and cleared again on the next server tick.
 */
public final class TitheMomentum {

    /**
     * Per-player chain state: the last target, the stacks built on it, and the game tick of the
     * last stroke that counted.
     */
    private static final class Chain { UUID target; int stacks; long last; }

    private static final class_2960 BONUS = Melrovex.id("tithe_momentum");
    private static final Map<UUID, Chain> CHAINS = new HashMap<>();
    /** players holding a live bonus that must be cleared next tick */
    private static final Set<class_3222> BONUSED = new HashSet<>();

    private TitheMomentum() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TitheMomentum::tick);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Strip the modifier before forgetting the player, or it would stay on the player with
            // nothing left to clear it.
            CHAINS.remove(handler.method_32311().method_5667());
            bonus(handler.method_32311(), 0.0);
            BONUSED.remove(handler.method_32311());
        });

        // The callback always passes, so the attack still goes ahead with whatever bonus struck()
        // has just set.
        AttackEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            if (level.field_9236) return class_1269.field_5811;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
            if (!(entity instanceof class_1309 target) || !target.method_5805()) return class_1269.field_5811;
            if (!sp.method_6047().method_31574(ModItems.TITHE)) return class_1269.field_5811;
            if (TitheUltimate.active(sp)) return class_1269.field_5811;
            struck(sp, target);
            return class_1269.field_5811;
        });
    }

    private static void struck(class_3222 player, class_1309 target) {
        MelrovexConfig c = MelrovexConfig.get();
        var level = player.method_51469();
        long now = level.method_8510();
        Chain chain = CHAINS.computeIfAbsent(player.method_5667(), k -> new Chain());

        // A fresh chain has a null target, so its first hit always starts a new chain; the gap in
        // ticks is inclusive.
        boolean same = target.method_5667().equals(chain.target)
                && now - chain.last <= c.titheMomentumGap;
        if (!same) {
            boolean had = chain.stacks > 0;
            chain.stacks = 0;
            chain.target = target.method_5667();
            // The client is only told of a reset when stacks were actually lost.
            if (had) tell(player, 0);
        }

        // Only a near-full swing stacks; a weaker hit on the same target leaves the chain as it is.
        if (player.method_7261(0.5F) < 0.9F) return;

        // The bonus uses stacks earned before this strike. With 2 damage per stack and 3 stacks,
        // this hit gets +6, then stacks becomes 4. The first charged hit on a target gets nothing.
        if (chain.stacks > 0) {
            bonus(player, chain.stacks * c.titheMomentumDamage); // bonus ON for this strike
            BONUSED.add(player);
        }
        chain.stacks = Math.min(c.titheMomentumStacks, chain.stacks + 1);
        // Only charged hits refresh the window; weak hits do not extend it.
        chain.last = now;
        level.method_43128(null, player.method_23317(), player.method_23318() + 1.0,
                player.method_23321(), class_3417.field_43154, class_3419.field_15248, 0.7F, 0.8F + 0.2F * chain.stacks);
        tell(player, chain.stacks);
    }

    private static void tell(class_3222 player, int stacks) {
        Fx.send(player.method_51469(), player.method_19538(), 108,
                player.method_5628(),
                stacks, MelrovexConfig.get().titheMomentumGap);
    }

    /** Strip any bonus once per tick — after the strike that applied it. */
    private static void tick(net.minecraft.server.MinecraftServer server) {
        if (BONUSED.isEmpty()) return;
        // This runs at the end of the tick, after the attack that used the bonus has been
        // resolved.
        for (class_3222 p : BONUSED) bonus(p, 0.0);
        BONUSED.clear();
    }

    /** Replace our modifier instance (remove-by-id first → no duplicate-id crash). amount 0 = off. */
    private static void bonus(class_3222 player, double amount) {
        class_1324 damage = player.method_5996(class_5134.field_23721);
        if (damage == null) return;
        damage.method_6200(BONUS);
        if (amount > 0) {
            damage.method_26835(new class_1322(BONUS, amount, class_1322.class_1323.field_6328));
        }
    }
}
