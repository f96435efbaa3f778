// Stand-in for Minecraft's class_1838 (not served here): only what Melrovex calls.
package net.minecraft;

/** UseOnContext: a player (or nothing) using a stack on a clicked block face. */
public class class_1838 {
    private final class_1937 level;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    private final class_3965 hitResult;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hitResult) {
        this(player.method_37908(), player, hand, player.method_5998(hand), hitResult);
    }

    public class_1838(class_1937 level, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hitResult = hitResult;
    }

    /** The hit the use came from. */
    public class_3965 hitResult() {
        return hitResult;
    }

    /** getLevel */
    public class_1937 method_8045() {
        return level;
    }

    /** getPlayer: null when no player is using the item (a dispenser, say). */
    public class_1657 method_8036() {
        return player;
    }

    /** getHand */
    public class_1268 method_20287() {
        return hand;
    }

    /** getItemInHand */
    public class_1799 method_8041() {
        return stack;
    }

    /** getClickedPos */
    public class_2338 method_8037() {
        return hitResult.method_17777();
    }

    /** getClickedFace */
    public class_2350 method_8038() {
        return hitResult.method_17780();
    }

    /** getHorizontalDirection: the way the player faces, north without a player. */
    public class_2350 method_8042() {
        return player == null ? class_2350.field_11043 : player.method_5735();
    }
}
