package com.melrovex.fading;

import net.minecraft.class_1291;
import net.minecraft.class_4081;

/**
 * The {@code vivid} status effect, granted by the Vesper Plum. While it lasts, Fading exposure does
 * not build.
 */
public class VividEffect extends class_1291 {

    public VividEffect() {
        // Has no tick behaviour; Fading.update only checks whether it is present.
        super(class_4081.field_18271, 0xF2CE6A); // a warm gold
    }
}
