package com.melrovex.grace;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModComponents;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

/**
 * Grace is held on grace cells: each cell stack carries its charge in {@link ModComponents#GRACE},
 * up to a capacity set by its tier. A player's grace is the sum over the cells in their inventory.
 */
public final class GraceStorage {

    /** The grace held on this stack (0 for anything that is not a charged cell). */
    public static int charge(class_1799 stack) {
        if (stack.method_7960()) return 0;
        // A stack with no grace component reads as 0.
        return stack.method_57825(ModComponents.GRACE, 0);
    }

    /** Sets a cell's charge, kept within 0 and its capacity. */
    public static void setCharge(class_1799 stack, int charge) {
        int cap = capacity(stack);
        // Cells are kept within 0 and cap; a stack with capacity 0 (not a cell) is only kept from
        // going negative. With cap 50, 70 gives 50 and -5 gives 0.
        stack.method_57379(ModComponents.GRACE, Math.max(0, cap > 0 ? Math.min(charge, cap) : charge));
    }

    /** How much grace the stack can hold: by cell tier from the config, 0 for anything else. */
    public static int capacity(class_1799 stack) {
        if (!(stack.method_7909() instanceof GraceCellItem cell)) return 0;
        MelrovexConfig c = MelrovexConfig.get();
        // Any tier other than 1 or 2 reads the fortified capacity.
        return switch (cell.tier()) {
            case 1 -> c.graceCellCapacity;
            case 2 -> c.reinforcedGraceCellCapacity;
            default -> c.fortifiedGraceCellCapacity;
        };
    }

    /** All grace the player carries (works on client copies too). */
    public static int total(class_1657 player) {
        class_1661 inv = player.method_31548();
        int total = 0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7909() instanceof GraceCellItem) total += charge(stack);
        }
        return total;
    }

    /**
     * Pays {@code amount} from the player's cells, all or nothing. Creative players pay nothing.
     * Returns false (and takes nothing) when the cells hold too little.
     */
    public static boolean tryConsume(class_1657 player, int amount) {
        // Zero or negative amounts and creative players succeed without touching any cell.
        if (amount <= 0 || player.method_31549().field_7477) return true;
        // Checking the total first keeps it all or nothing: the loop below then cannot run short.
        if (total(player) < amount) return false;
        class_1661 inv = player.method_31548();
        int left = amount;
        // Drains cells in slot order; taking 30 from cells of 20 and 25 leaves 0 and 15.
        for (int i = 0; i < inv.method_5439() && left > 0; i++) {
            class_1799 stack = inv.method_5438(i);
            if (!(stack.method_7909() instanceof GraceCellItem)) continue;
            int have = charge(stack);
            int take = Math.min(have, left);
            if (take > 0) {
                setCharge(stack, have - take);
                left -= take;
            }
        }
        return true;
    }

    /** Fills the player's cells with up to {@code amount}; returns how much was actually stored. */
    public static int add(class_1657 player, int amount) {
        if (amount <= 0) return 0;
        class_1661 inv = player.method_31548();
        int left = amount;
        for (int i = 0; i < inv.method_5439() && left > 0; i++) {
            class_1799 stack = inv.method_5438(i);
            if (!(stack.method_7909() instanceof GraceCellItem)) continue;
            int have = charge(stack);
            // Room is negative if a charge is above the capacity; such cells fail the check below
            // and are skipped.
            int put = Math.min(capacity(stack) - have, left);
            if (put > 0) {
                setCharge(stack, have + put);
                left -= put;
            }
        }
        // Whatever no cell had room for is neither stored nor counted.
        return amount - left;
    }

    private GraceStorage() {}
}
