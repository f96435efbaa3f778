/*
 * Holds the coffer's 27 slots in one list that the base container class reads and replaces through
 * the getter and setter. The slots are shown as a standard three-row chest menu. Saving and
 * loading run the base class first. The slots are written or read only when the base class's check
 * on the tag (method_54872 on save, method_54871 on load) returns false.
 */
package com.melrovex.furnish;

import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_1262;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2371;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2621;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/** The coffer's 27 slots; a loot table set at generation fills them when first opened. */
public class CofferBlockEntity extends class_2621 {
    private static final int SIZE = 27;

    /**
     * Starts as SIZE empty stacks, so every slot exists even before anything is loaded.
     */
    private class_2371<class_1799> items = class_2371.method_10213(SIZE, class_1799.field_8037);

    public CofferBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.COFFER, pos, state);
    }

    @Override
    protected class_2371<class_1799> method_11282() {
        return items;
    }

    @Override
    protected void method_11281(class_2371<class_1799> items) {
        // The list is swapped in whole, so a list passed in must keep SIZE entries to match
        // method_5439.
        this.items = items;
    }

    @Override
    public int method_5439() {
        return SIZE;
    }

    @Override
    protected class_2561 method_17823() {
        return class_2561.method_43471("container.melrovex.coffer");
    }

    @Override
    protected class_1703 method_5465(int id, class_1661 inventory) {
        return class_1707.method_19245(id, inventory, this);
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        if (!method_54872(tag)) class_1262.method_5426(tag, items, registries);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // Starts from a fresh empty list before reading, so slots missing from the tag come out
        // empty rather than keeping old stacks.
        items = class_2371.method_10213(method_5439(), class_1799.field_8037);
        if (!method_54871(tag)) class_1262.method_5429(tag, items, registries);
    }
}
