// Stand-in for Minecraft's class_1007 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * Draws a player with the player model (wide or slim arms) and the player's skin, then the worn armour and
 * the held items as layers.
 */
public class class_1007 extends class_922<class_742, class_591<class_742>> {

    public class_1007(class_5617.class_5618 context, boolean slim) {
        super(context, new class_591<>(context.method_32167(slim ? class_5602.field_27581 : class_5602.field_27577), slim),
                0.5f);
        // The game's player renderer also adds further layers, such as the cape and elytra.
        method_4046(new class_970<>(this,
                new class_572<>(context.method_32167(slim ? class_5602.field_27582 : class_5602.field_27579)),
                new class_572<>(context.method_32167(slim ? class_5602.field_27583 : class_5602.field_27580)),
                null));
        method_4046(new class_989<>(this, context.itemInHandRenderer()));
    }

    @Override
    public class_2960 method_3931(class_742 player) {
        return player.method_52814().comp_1626();
    }
}
