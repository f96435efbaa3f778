package com.melrovex.chasm;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/**
 * A moon key; its index selects the translation key used for its tooltip.
 */
public class MoonKeyItem extends class_1792 {

    /** Translation keys of the key items, by key index. */
    public static final String[] NAMES = {
        "item.melrovex.key_last_quarter",
        "item.melrovex.key_new_moon",
        "item.melrovex.key_first_quarter"
    };

    private final int key;

    public MoonKeyItem(int key, class_1792.class_1793 properties) {
        super(properties);
        // The key is not range-checked here. It must be 0–2 to index NAMES.
        this.key = key;
    }

    public int key() {
        return key;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                            List<class_2561> tooltip, class_1836 flag) {
        // Example: key 1 gives "item.melrovex.key_new_moon.opens". A key outside NAMES throws when
        // the tooltip is built.
        tooltip.add(class_2561.method_43471(NAMES[key] + ".opens")
            .method_27692(class_124.field_1080));
    }
}
