// Stand-in for Minecraft's class_3225 (not served here): only what Melrovex calls.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;

/**
 * ServerPlayerGameMode: a player's actions as the server runs them, each server player holding one. A use of
 * the stack in a hand: Fabric's callback first, then the block (for a use on a block), then the item. An
 * attack on an entity, a hit on a block and a block broken: Fabric's callbacks, then the game's part.
 */
public class class_3225 {
    private final class_3222 player;

    public class_3225(class_3222 player) {
        this.player = player;
    }

    /**
     * useItem: UseItemCallback, then (unless the player is a spectator or the item cools down) the item's
     * use; the hand holds the stack the result names.
     */
    public class_1269 useItem(class_1937 level, class_1268 hand) {
        class_1271<class_1799> callback = UseItemCallback.EVENT.invoker().interact(player, level, hand);
        if (callback.method_5467() != class_1269.field_5811) {
            if (callback.method_5466() != null && callback.method_5466() != player.method_5998(hand)) {
                player.setItemInHand(hand, callback.method_5466());
            }
            return callback.method_5467();
        }
        class_1799 stack = player.method_5998(hand);
        if (player.method_7325() || stack.method_7960() || player.method_7357().method_7904(stack.method_7909())) {
            return class_1269.field_5811;
        }
        class_1271<class_1799> result = stack.method_7909().method_7836(level, player, hand);
        class_1799 after = result.method_5466();
        if (after != stack) {
            player.setItemInHand(hand, after == null || after.method_7960() ? class_1799.field_8037 : after);
        }
        return result.method_5467();
    }

    /**
     * useItemOn: UseBlockCallback; then the block's use with the item (and, passed on from the main hand,
     * its use without it) unless the player sneaks holding something; then the item's useOn.
     */
    public class_1269 useItemOn(class_1937 level, class_1268 hand, class_3965 hit) {
        class_1269 callback = UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
        if (callback != class_1269.field_5811) {
            return callback;
        }
        // A spectator always gets PASS in this stub; Minecraft's useItemOn still opens a block's
        // menu for a spectator.
        if (player.method_7325()) {
            return class_1269.field_5811;
        }
        class_1799 stack = player.method_5998(hand);
        class_2680 state = level.method_8320(hit.method_17777());
        boolean holding = !player.method_6047().method_7960() || !player.method_6079().method_7960();
        if (!(player.method_21823() && holding)) {
            class_9062 withItem = state.method_55780(stack, level, player, hand, hit);
            if (withItem.result().consumesAction()) {
                return withItem.result();
            }
            if (withItem == class_9062.field_47731 && hand == class_1268.field_5808) {
                class_1269 without = state.method_55781(level, player, hit);
                if (without.consumesAction()) {
                    return without;
                }
            }
        }
        if (stack.method_7960() || player.method_7357().method_7904(stack.method_7909())) {
            return class_1269.field_5811;
        }
        return stack.method_7909().method_7884(new class_1838(player, hand, hit));
    }

    /** An attack on an entity: AttackEntityCallback, then (unless it decided, or a spectator) the player's attack. */
    public class_1269 attack(class_1297 target) {
        class_1269 callback = AttackEntityCallback.EVENT.invoker().interact(player, player.method_37908(),
                class_1268.field_5808, target, null);
        if (callback != class_1269.field_5811 || player.method_7325()) {
            return callback;
        }
        player.attack(target);
        return class_1269.field_21466;
    }

    /** The first hit on a block: AttackBlockCallback; one that passes breaks the block at once in creative. */
    public class_1269 startDestroyBlock(class_2338 pos, class_2350 face) {
        class_1269 callback = AttackBlockCallback.EVENT.invoker().interact(player, player.method_37908(),
                class_1268.field_5808, pos, face);
        if (callback == class_1269.field_5811 && player.method_7337()) {
            destroyBlock(pos);
        }
        return callback;
    }

    /**
     * destroyBlock: the block's playerWillDestroy, its removal, then (not in creative) its drops from its loot
     * table blocks/<path> (class_2248.dropFromLootTable), then PlayerBlockBreakEvents.AFTER. False if there was
     * nothing the player could break (air, a spectator, or a held item whose canAttackBlock says no).
     */
    public boolean destroyBlock(class_2338 pos) {
        class_3218 level = player.method_51469();
        class_2680 state = level.method_8320(pos);
        if (state.method_26215() || player.method_7325()
                || !player.method_6047().method_7909().method_7885(state, level, pos, player)) {
            return false;
        }
        // Fabric's PlayerBlockBreakEvents.BEFORE is not fired and the held item is not worn in
        // this stub; in the game a BEFORE listener can cancel the break, and drops need the
        // correct tool.
        class_2586 blockEntity = level.method_8321(pos);
        class_2680 broken = state.method_26204().method_9576(level, pos, state, player);
        if (!level.method_8650(pos, false)) {
            return false;
        }
        if (!player.method_7337()) {
            class_2248.dropFromLootTable(broken, level, pos, player);
        }
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, broken, blockEntity);
        return true;
    }

    /**
     * A bone-meal use on the block at pos, as the bone meal item makes it: a growable block (class_2256) that is
     * a valid target (method_9651) grows (method_9652) when its roll (method_9650) succeeds. Answers whether the
     * bone meal was taken.
     */
    public boolean useBoneMeal(class_2338 pos) {
        class_3218 level = player.method_51469();
        class_2680 state = level.method_8320(pos);
        if (!(state.method_26204() instanceof class_2256 growable) || !growable.method_9651(level, pos, state)) {
            return false;
        }
        if (growable.method_9650(level, level.field_9229, pos, state)) {
            growable.method_9652(level, level.field_9229, pos, state);
        }
        return true;
    }
}
