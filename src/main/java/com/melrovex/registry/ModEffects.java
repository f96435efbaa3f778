/*
 * Registers the mod's status effects in the game's effect registry as the class initializes, one
 * effect object per field, in field declaration order. Each field keeps the registry holder
 * returned by registration, which other code can use to refer to the registered effect. Calling
 * the empty init method forces that initialization.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.clarion.CodaEffect;
import com.melrovex.clarion.LulledEffect;
import com.melrovex.device.ExposedEffect;
import com.melrovex.device.PinnedEffect;
import com.melrovex.fading.FadingEffect;
import com.melrovex.fading.VividEffect;
import com.melrovex.mob.MarkedEffect;
import com.melrovex.prism.FullSpectrumEffect;
import com.melrovex.tithe.OverdriveEffect;

import net.minecraft.class_1291;
import net.minecraft.class_2378;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/** Status effects registered by the mod. */
public final class ModEffects {

    /**
     * Each registration constructs its own effect object, and that single instance is what the
     * registry holds under this id.
     */
    public static final class_6880<class_1291> FADING =
            class_2378.method_47985(class_7923.field_41174, Melrovex.id("fading"), new FadingEffect());

    public static final class_6880<class_1291> MARKED =
            class_2378.method_47985(class_7923.field_41174, Melrovex.id("marked"), new MarkedEffect());

    public static final class_6880<class_1291> EXPOSED =
            class_2378.method_47985(class_7923.field_41174, Melrovex.id("exposed"), new ExposedEffect());

    public static final class_6880<class_1291> PINNED =
            class_2378.method_47985(class_7923.field_41174, Melrovex.id("pinned"), new PinnedEffect());

    public static final class_6880<class_1291> CODA =
            class_2378.method_47985(class_7923.field_41174, Melrovex.id("coda"), new CodaEffect());

    public static final class_6880<class_1291> LULLED =
            class_2378.method_47985(class_7923.field_41174, Melrovex.id("lulled"), new LulledEffect());

    public static final class_6880<class_1291> OVERDRIVE =
            class_2378.method_47985(class_7923.field_41174, Melrovex.id("overdrive"), new OverdriveEffect());

    public static final class_6880<class_1291> FULL_SPECTRUM = class_2378
            .method_47985(class_7923.field_41174, Melrovex.id("full_spectrum"), new FullSpectrumEffect());

    public static final class_6880<class_1291> VIVID =
            class_2378.method_47985(class_7923.field_41174, Melrovex.id("vivid"), new VividEffect());

    /**
     * Calling it is enough to load the class and run every registration above, and repeat calls
     * have no further effect.
     */
    public static void init() {
    }

    /**
     * Private so the class is never instantiated.
     */
    private ModEffects() {
    }
}
