/*
 * Lets a player feed Raw Grace into the held cell, one item per use. GraceStorage reads and writes
 * both the charge and the capacity on the cell stack itself. Use stops at once when the cell is
 * full, then consumes from the first Raw Grace stack found in slot order. The tooltip shows the
 * same charge over capacity.
 */
package com.melrovex.grace;

import com.melrovex.MelrovexConfig;
import com.melrovex.registry.ModItems;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/**
 * A grace cell of one tier (1 plain, 2 reinforced, 3 fortified). The charge lives on the stack
 * (see {@link GraceStorage}); using a cell that has room takes in one Raw Grace from the inventory.
 */
public class GraceCellItem extends class_1792 {
    /**
     * GraceStorage picks the capacity by tier: 1 and 2 have their own config values, and any other
     * tier uses the fortified capacity.
     */
    private final int tier;

    public GraceCellItem(int tier, class_1792.class_1793 settings) {
        super(settings);
        this.tier = tier;
    }

    public int tier() {
        return tier;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 cell = player.method_5998(hand);
        int charge = GraceStorage.charge(cell);
        // A full cell consumes nothing.
        if (charge >= GraceStorage.capacity(cell)) return class_1271.method_22431(cell);
        class_1661 inv = player.method_31548();
        // Scans the slots in index order and uses only the first stack of Raw Grace it finds.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 raw = inv.method_5438(i);
            if (!raw.method_31574(ModItems.RAW_GRACE)) continue;
            if (!level.field_9236) {
                // Only the server consumes the item and changes the charge; the client just
                // reports success.
                raw.method_7934(1);
                // setCharge clamps to the capacity, so any excess is lost. With capacity 100,
                // charge 95 and 10 grace per item, the cell stores 100 and the whole Raw Grace is
                // still used.
                GraceStorage.setCharge(cell, charge + MelrovexConfig.get().gracePerRawGrace);
            }
            return class_1271.method_29237(cell, level.field_9236);
        }
        // No Raw Grace was found anywhere in the inventory.
        return class_1271.method_22431(cell);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        // Reads both the charge and the capacity from the stack each time the tooltip is built.
        tooltip.add(class_2561.method_43469("item.melrovex.grace_cell.charge",
                GraceStorage.charge(stack), GraceStorage.capacity(stack)).method_27692(class_124.field_1080));
    }
}
