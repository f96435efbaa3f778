// Stand-in for Minecraft's class_1703 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * AbstractContainerMenu: the slots and data a player's open screen works on. The stacks live in the
 * slots' containers; the menu moves them.
 */
public abstract class class_1703 {
    /** slots */
    public final class_2371<class_1735> field_7761 = class_2371.method_10211();
    /** containerId */
    public final int field_7763;
    private final class_3917<?> menuType;
    private final List<class_3913> dataSets = new ArrayList<>();
    private final List<class_3915> dataSlots = new ArrayList<>();

    protected class_1703(class_3917<?> menuType, int containerId) {
        this.menuType = menuType;
        this.field_7763 = containerId;
    }

    public class_3917<?> type() {
        return menuType;
    }

    /** addSlot */
    protected class_1735 method_7621(class_1735 slot) {
        slot.field_7874 = field_7761.size();
        field_7761.add(slot);
        return slot;
    }

    /** addDataSlots */
    protected void method_17360(class_3913 data) {
        dataSets.add(data);
    }

    /** addDataSlot */
    protected class_3915 method_17362(class_3915 slot) {
        dataSlots.add(slot);
        return slot;
    }

    /** getSlot */
    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    /** quickMoveStack: shift-click on a slot; answers what moved, or empty. */
    public abstract class_1799 method_7601(class_1657 player, int index);

    /** stillValid: whether the player may keep the menu open. */
    public abstract boolean method_7597(class_1657 player);

    /** clickMenuButton: a button on the screen; true if the menu acted. */
    public boolean method_7604(class_1657 player, int id) {
        return false;
    }

    /** slotsChanged: a container the menu shows changed. */
    public void method_7609(class_1263 container) {
        method_7623();
    }

    /** broadcastChanges: sends changes to the client (the client reads the same objects here). */
    public void method_7623() {
    }

    /** removed: the menu is closed. */
    public void method_7595(class_1657 player) {
    }

    /** clearContainer: gives the container's stacks back to the player (dropping what does not fit). */
    protected void method_7607(class_1657 player, class_1263 container) {
        for (int i = 0; i < container.method_5439(); i++) {
            // Unlike Minecraft, the stack is not taken out of the container (removeItemNoUpdate)
            // before it is given back.
            class_1799 stack = container.method_5441(i);
            if (!stack.method_7960() && !player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
        }
    }

    /** stillValid(access, player, block): the block is still there and the player within eight blocks. */
    protected static boolean method_17695(class_3914 access, class_1657 player, class_2248 block) {
        return access.evaluate((level, pos) -> level.method_8320(pos).method_27852(block)
                && player.method_5707(pos.method_46558()) <= 64.0, true);
    }

    /**
     * moveItemStackTo: moves the stack into the slots start..end-1 (backwards if reverse), onto equal
     * stacks first and then into empty slots that accept it. The stack shrinks; true if any of it moved.
     */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(reverse ? end - 1 - n : start + n);
                class_1799 in = slot.method_7677();
                if (!in.method_7960() && class_1799.method_31577(stack, in)) {
                    int max = slot.method_7676(in);
                    int move = Math.min(stack.method_7947(), max - in.method_7947());
                    if (move > 0) {
                        in.method_7933(move);
                        stack.method_7934(move);
                        slot.method_7668();
                        moved = true;
                    }
                }
            }
        }
        for (int n = 0; n < end - start && !stack.method_7960(); n++) {
            class_1735 slot = field_7761.get(reverse ? end - 1 - n : start + n);
            if (!slot.method_7681() && slot.method_7680(stack)) {
                int move = Math.min(stack.method_7947(), slot.method_7676(stack));
                slot.method_53512(stack.method_7971(move));
                // Unlike Minecraft, which stops after the first empty slot it fills, this goes on
                // filling empty slots until the stack is gone.
                moved = true;
            }
        }
        return moved;
    }

    /** The int of a data slot added with addDataSlot, by its order. */
    public int dataSlot(int index) {
        return dataSlots.get(index).method_17407();
    }

    /** The data sets added with addDataSlots. */
    public List<class_3913> dataSets() {
        return dataSets;
    }
}
