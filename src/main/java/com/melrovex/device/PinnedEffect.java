/*
 * Status effect that attaches three attribute modifiers, each -1.0 under one operation and keyed
 * by pinned_ ids, which apply while it lasts. Per those ids, they cover walking, flying and
 * jumping.
 */
package com.melrovex.device;

import com.melrovex.Melrovex;

import net.minecraft.class_1291;
import net.minecraft.class_1322;
import net.minecraft.class_4081;
import net.minecraft.class_5134;

/** Roots the affected entity in place. */
public class PinnedEffect extends class_1291 {

    public PinnedEffect() {
        super(class_4081.field_18272, 0x6FF0DC);
        // Walking, flying and jumping are all zeroed.
        method_5566(class_5134.field_23719, Melrovex.id("pinned_speed"),
                -1.0, class_1322.class_1323.field_6331);
        method_5566(class_5134.field_23720, Melrovex.id("pinned_flying"),
                -1.0, class_1322.class_1323.field_6331);
        method_5566(class_5134.field_23728, Melrovex.id("pinned_jump"),
                -1.0, class_1322.class_1323.field_6331);
    }
}
