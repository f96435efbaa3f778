package com.melrovex.chasm;

import com.melrovex.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

/**
 * Block entity of the {@link MoonGyreBlock}, with the layout of its rings.
 */
public class MoonGyreBlockEntity extends class_2586 {

    /** Parameters of the three rings, one row per ring. */
    public static final double[][] RINGS = {
        { 11.0,  15.0,   0.0,  1.0, 10.0 },
        { 13.0, -25.0,  60.0, -0.6, 12.0 },
        { 15.0,  40.0, 120.0,  0.35, 14.0 },
    };
    /**
     * The ring table and this value are static and shared by every gyre. The entity stores and
     * saves nothing of its own, and each ring row keeps five entries.
     */
    public static final double RISE = 8.0;

    public MoonGyreBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.MOON_GYRE, pos, state);
    }
}
