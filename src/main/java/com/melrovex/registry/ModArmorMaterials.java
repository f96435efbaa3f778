/*
 * Registers three armour materials into class_7923.field_48976 through class_2378.method_47985 and
 * keeps the returned class_6880 handles as constants. Each material is built from an EnumMap of
 * five per-slot values, a 0, a sound, a repair ingredient supplier reading ModItems, one layer id
 * and two floats. Registration runs during class initialization, which init() triggers.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;

import java.util.EnumMap;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1856;
import net.minecraft.class_2378;
import net.minecraft.class_3417;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * The mod's armour materials.
 * Defense per slot is listed as boots/leggings/chestplate/helmet/body (body = horse armour).
 * Each material's layer texture is named after the material.
 */
public final class ModArmorMaterials {

    /**
     * The ingredient lambda reads ModItems only when it is invoked, so ModItems need not be
     * initialized before this class. Worked numbers: the first four values sum to 3+6+5+2 = 16 and
     * the fifth is 6.
     */
    public static final class_6880<class_1741> SALVAGED = class_2378.method_47985(class_7923.field_48976,
            Melrovex.id("salvaged"),
            new class_1741(class_156.method_654(new EnumMap<>(class_1738.class_8051.class), map -> {
                // EnumMap iterates in enum ordinal order, not in put order, so reordering these
                // puts changes nothing but readability.
                map.put(class_1738.class_8051.field_41934, 3);
                map.put(class_1738.class_8051.field_41935, 6);
                map.put(class_1738.class_8051.field_41936, 5);
                map.put(class_1738.class_8051.field_41937, 2);
                map.put(class_1738.class_8051.field_48838, 6);
            }), 0, class_3417.field_15191,
            () -> class_1856.method_8091(ModItems.SALVAGED_SCRAP),
            List.of(new class_1741.class_9196(Melrovex.id("salvaged"))), 1.0F, 0.0F));

    /**
     * Same layout as SALVAGED with higher numbers: the first four sum to 20, the fifth is 11 and
     * the floats are 2.5 and 0.05. It shares its sound with KILNGLASS.
     */
    public static final class_6880<class_1741> VESPERINE_ALLOY = class_2378.method_47985(class_7923.field_48976,
            Melrovex.id("vesperine_alloy"),
            new class_1741(class_156.method_654(new EnumMap<>(class_1738.class_8051.class), map -> {
                map.put(class_1738.class_8051.field_41934, 3);
                map.put(class_1738.class_8051.field_41935, 8);
                map.put(class_1738.class_8051.field_41936, 6);
                map.put(class_1738.class_8051.field_41937, 3);
                map.put(class_1738.class_8051.field_48838, 11);
            }), 0, class_3417.field_21866,
            () -> class_1856.method_8091(ModItems.VESPERINE_ALLOY),
            List.of(new class_1741.class_9196(Melrovex.id("vesperine_alloy"))), 2.5F, 0.05F));

    /**
     * Highest numbers of the three: the first four sum to 22, the fifth is 12 and the floats are
     * 3.5 and 0.15.
     */
    public static final class_6880<class_1741> KILNGLASS = class_2378.method_47985(class_7923.field_48976,
            Melrovex.id("kilnglass"),
            new class_1741(class_156.method_654(new EnumMap<>(class_1738.class_8051.class), map -> {
                map.put(class_1738.class_8051.field_41934, 3);
                map.put(class_1738.class_8051.field_41935, 9);
                map.put(class_1738.class_8051.field_41936, 7);
                map.put(class_1738.class_8051.field_41937, 3);
                map.put(class_1738.class_8051.field_48838, 12);
            }), 0, class_3417.field_21866,
            () -> class_1856.method_8091(ModItems.KILNGLASS),
            List.of(new class_1741.class_9196(Melrovex.id("kilnglass"))), 3.5F, 0.15F));

    /**
     * Has no body; a call only forces class initialization, which runs the three registrations
     * above.
     */
    public static void init() {}

    /**
     * Private so the holder is never instantiated; every member is static.
     */
    private ModArmorMaterials() {}
}
