// Stand-in for Minecraft's class_1661 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * Inventory: a player's 36 slots (0..8 the hotbar) and the selected hotbar slot. Armour and the off hand
 * are kept by the player as equipment.
 */
public class class_1661 implements class_1263 {
    public static final int SIZE = 36;

    /** items: the 36 main slots. */
    public final class_2371<class_1799> field_7547 = class_2371.method_10213(SIZE, class_1799.field_8037);
    /** selected: the hotbar slot in the main hand. */
    public int field_7545;
    /** player */
    public final class_1657 field_7546;

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    /** getSelected: the stack in the selected hotbar slot. */
    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037;
    }

    /**
     * add: puts the stack in, first onto stacks of the same item and components (the selected slot
     * first), then into empty slots. The stack shrinks by what went in; true when all of it did.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        if (canMerge(method_7391(), stack)) {
            merge(field_7545, stack);
        }
        for (int i = 0; i < SIZE && !stack.method_7960(); i++) {
            if (canMerge(field_7547.get(i), stack)) {
                merge(i, stack);
            }
        }
        for (int i = 0; i < SIZE && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                int move = Math.min(stack.method_7947(), stack.method_7914());
                field_7547.set(i, stack.method_46651(move));
                stack.method_7934(move);
            }
        }
        method_5431();
        return stack.method_7960();
    }

    private static boolean canMerge(class_1799 in, class_1799 stack) {
        return !in.method_7960() && class_1799.method_31577(in, stack) && in.method_7947() < in.method_7914();
    }

    private void merge(int slot, class_1799 stack) {
        class_1799 in = field_7547.get(slot);
        int move = Math.min(stack.method_7947(), in.method_7914() - in.method_7947());
        in.method_7933(move);
        stack.method_7934(move);
    }

    /**
     * Runs each stack's inventoryTick (once a game tick, from the player's tick); the selected hotbar slot
     * is the selected one.
     */
    public void tick() {
        for (int i = 0; i < SIZE; i++) {
            class_1799 stack = field_7547.get(i);
            if (!stack.method_7960()) {
                stack.method_7909().method_7888(stack, field_7546.method_37908(), field_7546, i, i == field_7545);
            }
        }
    }

    /** The first slot holding the item, or -1. */
    public int findSlot(class_1792 item) {
        for (int i = 0; i < SIZE; i++) {
            if (field_7547.get(i).method_31574(item)) {
                return i;
            }
        }
        return -1;
    }

    /** Takes up to count of the item from the slots, in slot order; answers how many were taken. */
    public int removeItem(class_1792 item, int count) {
        int taken = 0;
        for (int i = 0; i < SIZE && taken < count; i++) {
            class_1799 stack = field_7547.get(i);
            if (stack.method_31574(item)) {
                int take = Math.min(count - taken, stack.method_7947());
                stack.method_7934(take);
                taken += take;
                if (stack.method_7960()) {
                    field_7547.set(i, class_1799.field_8037);
                }
            }
        }
        if (taken > 0) {
            method_5431();
        }
        return taken;
    }

    @Override
    public int method_5439() {
        return SIZE;
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : field_7547) {
            if (!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < SIZE ? field_7547.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        return class_1262.method_5430(field_7547, slot, amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        return class_1262.method_5428(field_7547, slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < SIZE) {
            field_7547.set(slot, stack);
        }
    }

    /**
     * Does nothing here; Minecraft bumps the inventory's change counter.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return player == field_7546;
    }

    @Override
    public void method_5448() {
        field_7547.clear();
    }
}
