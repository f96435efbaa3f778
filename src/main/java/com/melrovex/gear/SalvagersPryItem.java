/*
 * Right-clicking with this item acts on three block kinds. A Vesperine Cache is opened once, with
 * the pried flag kept in its block entity. A lander hull or cracked lander hull is removed. Each
 * success rolls the loot table for its kind through drop, plays sounds, and calls hurt to take
 * durability and start the item cooldown. Any other block passes. When level.field_9236 is set,
 * the method returns before changing anything. Melee hits also cost one durability each.
 */
package com.melrovex.gear;

import com.melrovex.Melrovex;
import com.melrovex.MelrovexConfig;
import com.melrovex.crashsite.VesperineCacheBlockEntity;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModComponents;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_173;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_181;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8567;
import net.minecraft.class_9274;
import net.minecraft.class_9285;

/**
 * The Salvager's Pry: opens each Vesperine Cache once and breaks lander hull blocks, rolling a
 * loot table for each, with a cooldown after every use.
 */
public class SalvagersPryItem extends class_1792 {

    /** The loot tables rolled for each pryable block. */
    private static final class_5321<class_52> CACHE =
            class_5321.method_29179(class_7924.field_50079, Melrovex.id("gameplay/pry_cache"));
    /**
     * Cracked hulls roll their own table rather than HULL.
     */
    private static final class_5321<class_52> HULL =
            class_5321.method_29179(class_7924.field_50079, Melrovex.id("gameplay/pry_lander_hull"));
    private static final class_5321<class_52> CRACKED =
            class_5321.method_29179(class_7924.field_50079, Melrovex.id("gameplay/pry_cracked_lander_hull"));

    /**
     * The default LUSTER component is SALVAGED, the same fallback the tooltip uses.
     */
    public SalvagersPryItem(class_1792.class_1793 properties) {
        // 400 durability, +5 attack damage and slow swings in the main hand.
        super(properties
                .method_7895(400)
                .method_57349(ModComponents.LUSTER, Luster.SALVAGED)
                .method_57348(class_9285.method_57480()
                        .method_57487(class_5134.field_23721, new class_1322(field_8006, 5.0, class_1322.class_1323.field_6328), class_9274.field_49217)
                        .method_57487(class_5134.field_23723, new class_1322(field_8001, -3.1, class_1322.class_1323.field_6328), class_9274.field_49217)
                        .method_57486()));
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return true;   // durability is taken after the hit, below
    }

    @Override
    public void method_59978(class_1799 stack, class_1309 target, class_1309 attacker) {
        // Costs one durability point per melee hit.
        stack.method_7970(1, attacker, class_1304.field_6173);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        class_2338 pos = context.method_8037();
        class_2680 state = level.method_8320(pos);
        class_1657 player = context.method_8036();
        // A block state matches at most one of these kinds.
        boolean cache = state.method_27852(ModBlocks.VESPERINE_CACHE);
        boolean hull = state.method_27852(ModBlocks.LANDER_HULL);
        boolean cracked = state.method_27852(ModBlocks.CRACKED_LANDER_HULL);
        if (!cache && !hull && !cracked) {
            return class_1269.field_5811;   // nothing to pry
        }
        // Returns success here without running the loot, block or durability logic below, which
        // runs only when field_9236 is false.
        if (level.field_9236) {
            return class_1269.field_5812;
        }
        class_3218 serverLevel = (class_3218) level;
        MelrovexConfig config = MelrovexConfig.get();
        if (cache) {
            // A cache block without its expected block entity is treated like an unpryable block.
            if (!(level.method_8321(pos) instanceof VesperineCacheBlockEntity box)) {
                return class_1269.field_5811;
            }
            // An already-pried cache only shows a message, with no durability loss and no
            // cooldown.
            if (box.pried()) {
                if (player != null) {
                    player.method_7353(class_2561.method_43471("message.melrovex.pry.already"), true);
                }
                return class_1269.field_21466;
            }
            // The flag is set before the loot is rolled.
            box.setPried();
            drop(serverLevel, pos, CACHE, player, context.method_8041());
            level.method_8396(null, pos, class_3417.field_15082, class_3419.field_15245, 1.0F, 0.7F);
            level.method_8396(null, pos, class_3417.field_43154, class_3419.field_15245, 0.8F, 1.3F);
            hurt(context, 2, config.pryCacheCooldownTicks);
        } else {
            // The block is removed outright, and its kind's table is rolled at the same position.
            level.method_20290(2001, pos, class_2248.method_9507(state));
            level.method_8650(pos, false);
            drop(serverLevel, pos, cracked ? CRACKED : HULL, player, context.method_8041());
            level.method_8396(null, pos, class_3417.field_14819, class_3419.field_15245, 0.8F, 0.6F);
            // A hull costs one durability, while a cache costs two; each uses its own configured
            // cooldown.
            hurt(context, 1, config.pryHullCooldownTicks);
        }
        return class_1269.field_21466;
    }

    /** Rolls the table at the block and pops the drops just above it. */
    private void drop(class_3218 level, class_2338 pos, class_5321<class_52> table, class_1657 player, class_1799 tool) {
        // The loot origin is the centre of the block, and the player is added to the parameters
        // only when present.
        class_8567.class_8568 params = new class_8567.class_8568(level)
                .method_51874(class_181.field_24424, pos.method_46558());
        if (player != null) {
            params.method_51874(class_181.field_1226, player);
        }
        for (class_1799 drop : level.method_8503().method_58576().method_58295(table).method_51878(params.method_51875(class_173.field_1179))) {
            // Each rolled stack is dropped at the block above pos.
            class_2248.method_9577(level, pos.method_10084(), drop);
        }
    }

    private void hurt(class_1838 context, int damage, int cooldownTicks) {
        // Without a player, no durability is taken and no cooldown is set.
        if (context.method_8036() != null) {
            // Durability is charged to the hand given by the use context.
            context.method_8041().method_7970(damage, context.method_8036(), class_1309.method_56079(context.method_20287()));
            // The cooldown is set on this item for cooldownTicks.
            context.method_8036().method_7357().method_7906(this, cooldownTicks);
        }
    }

    @Override
    public boolean method_7870(class_1799 stack) {
        return false;   // no enchantment glint
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("item.melrovex.salvagers_pry.tooltip").method_27692(class_124.field_1080));
        // A stack without the component reads as SALVAGED. Luster's CODEC limits both tier and
        // ceiling to 0–4, the index range of NAMES.
        Luster luster = stack.method_57825(ModComponents.LUSTER, Luster.SALVAGED);
        tooltip.add(class_2561.method_43469("tooltip.melrovex.luster",
                class_2561.method_43471("luster.melrovex." + Luster.NAMES[luster.tier()]),
                class_2561.method_43471("luster.melrovex." + Luster.NAMES[luster.ceiling()])).method_27692(class_124.field_1063));
    }
}
