/*
 * Shield item that adds one translated description line to its tooltip; Mirrorwards.raised
 * recognises a blocking player by this item type.
 */
package com.melrovex.light;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1819;
import net.minecraft.class_1836;
import net.minecraft.class_2561;

/**
 * A mirrored shield. What it does while raised is wired in {@link Mirrorwards}.
 */
public class MirrorwardItem extends class_1819 {
    public MirrorwardItem(class_1792.class_1793 properties) {
        super(properties);
    }

    /**
     * The line is appended whatever the stack, context or flag.
     */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("item.melrovex.mirrorward.desc").method_27692(class_124.field_1080));
    }
}
