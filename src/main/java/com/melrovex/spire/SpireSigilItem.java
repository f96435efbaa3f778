/*
 * An item holding a floor number, which SigilLockBlock compares to decide which lock it opens. It
 * adds a grey tooltip line whose text differs for the great seal.
 */
package com.melrovex.spire;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/** A floor's sigil; floor -1 is the great seal. */
public class SpireSigilItem extends class_1792 {
    /**
     * Indexed by lock floor 0–4 to build the wanted item's key; for example, floor 1 gives
     * item.melrovex.chapel_sigil.
     */
    public static final String[] FLOORS = {"barracks", "chapel", "dock_hall", "machine_rooms", "halo_gallery"};

    private final int floor;

    public SpireSigilItem(int floor, class_1792.class_1793 properties) {
        super(properties);
        this.floor = floor;
    }

    public int floor() {
        return floor;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        // Any negative floor gets the great seal text, not only -1.
        tooltip.add(class_2561.method_43471(floor < 0 ? "item.melrovex.great_seal.desc"
                : "item.melrovex.spire_sigil.desc").method_27692(class_124.field_1080));
    }
}
