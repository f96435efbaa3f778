// Stand-in for Minecraft's class_1747 (not served here): only what Melrovex calls.
package net.minecraft;

/** BlockItem: an item that places its block when used on a block face. */
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 properties) {
        super(properties);
        this.block = block;
        class_1792.registerBlockItem(block, this);
    }

    /** getBlock */
    public class_2248 method_7711() {
        return block;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        return place(new class_1750(context));
    }

    /**
     * Places the block where the context says: the block's placement state, then placeBlock; a player
     * not in creative uses up one item.
     */
    public class_1269 place(class_1750 context) {
        if (!context.method_7716()) {
            return class_1269.field_5814;
        }
        class_2680 state = getPlacementState(context);
        if (state == null || !method_7708(context, state)) {
            return class_1269.field_5814;
        }
        class_1657 player = context.method_8036();
        if (player == null || !player.method_31549().field_7477) {
            context.method_8041().method_7934(1);
        }
        // Minecraft also calls setPlacedBy, plays the place sound and sends a game event here.
        // This stub does none of them.
        return class_1269.method_29236(context.method_8045().field_9236);
    }

    /** The state to place, or null when the block refuses this spot. */
    protected class_2680 getPlacementState(class_1750 context) {
        class_2680 state = block.method_9605(context);
        return state != null && state.method_26184(context.method_8045(), context.method_8037()) ? state : null;
    }

    /** placeBlock: sets the state in the level; true if it was set. */
    protected boolean method_7708(class_1750 context, class_2680 state) {
        return context.method_8045().method_8652(context.method_8037(), state, 11);
    }
}
