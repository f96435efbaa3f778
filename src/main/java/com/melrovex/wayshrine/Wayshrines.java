package com.melrovex.wayshrine;

import com.melrovex.Melrovex;

import java.util.function.BiConsumer;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_52;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Loot tables and the solved hook shared by all wayshrines.
 */
public final class Wayshrines {

    /** Loot table rolled into each offering niche. */
    public static final class_5321<class_52> OFFERING_LOOT =
            class_5321.method_29179(class_7924.field_50079, Melrovex.id("chests/wayshrine_offering"));

    /** Loot table rolled into the grotto's letter container. */
    public static final class_5321<class_52> LETTER_LOOT =
            class_5321.method_29179(class_7924.field_50079, Melrovex.id("chests/wayshrine_letters"));

    /**
     * Called when a shrine's niche is solved; does nothing until something
     * assigns it.
     */
    public static BiConsumer<class_3218, class_2338> onSolved = (level, pos) -> {};

    /**
     * Reads onSolved on each call, so a new assignment takes effect for later calls. Assigning
     * replaces the previous handler rather than adding to it.
     */
    static void solved(class_3218 level, class_2338 niche) {
        onSolved.accept(level, niche);
    }

    private Wayshrines() {}
}
