// Stand-in for Minecraft's class_3225 (not served here): only what Melrovex calls.
package net.minecraft;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;

/**
 * ServerPlayerGameMode: a player's use of the stack in a hand, as the server runs it: Fabric's callback
 * first, then the block (for a use on a block), then the item.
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
}
