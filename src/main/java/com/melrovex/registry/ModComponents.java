/*
 * Registers three item data component types into class_7923.field_49658; each is started by
 * method_57873 and finished by method_57880.
 */
package com.melrovex.registry;

import com.melrovex.Melrovex;
import com.melrovex.gear.Luster;

import net.minecraft.class_2378;
import net.minecraft.class_5699;
import net.minecraft.class_7923;
import net.minecraft.class_9135;
import net.minecraft.class_9331;

/**
 * GRACE and LUSTER get both method_57881 and method_57882, while SPIKES_OUT gets only
 * method_57882, which fits its comment that it is synced but not saved.
 */
public final class ModComponents {

    /** Grace stored on the item; saved as a non-negative int and synced. */
    public static final class_9331<Integer> GRACE = class_2378.method_10230(
            class_7923.field_49658, Melrovex.id("grace"),
            class_9331.<Integer>method_57873().method_57881(class_5699.field_33441).method_57882(class_9135.field_48550).method_57880());

    /**
     * Both formats come from Luster itself, so a change to Luster.CODEC or Luster.STREAM_CODEC
     * changes this component's formats directly.
     */
    public static final class_9331<Luster> LUSTER = class_2378.method_10230(
            class_7923.field_49658, Melrovex.id("luster"),
            class_9331.<Luster>method_57873().method_57881(Luster.CODEC)
                    .method_57882(Luster.STREAM_CODEC).method_57880());

    /** Synced to clients only; not saved. */
    public static final class_9331<Integer> SPIKES_OUT = class_2378.method_10230(
            class_7923.field_49658, Melrovex.id("spikes_out"),
            class_9331.<Integer>method_57873().method_57882(class_9135.field_48550).method_57880());

    /**
     * Has no body; a call loads the class and runs the registrations.
     */
    public static void init() {}

    /**
     * Never instantiated; every member is static.
     */
    private ModComponents() {}
}
