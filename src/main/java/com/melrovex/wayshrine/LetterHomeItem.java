package com.melrovex.wayshrine;

import java.util.function.IntConsumer;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * A letter home, carried by pilgrims and left at shrines. Its number (custom data {@code Letter})
 * says which letter it is; reading it opens that letter on the client.
 */
public class LetterHomeItem extends class_1792 {

    /** Set by the client to open the letter screen; the server never references a client class. */
    public static IntConsumer openLetter = letter -> {};

    public LetterHomeItem(class_1792.class_1793 properties) {
        super(properties);
    }

    /** The letter's number, 0 when it carries none. */
    public static int letter(class_1799 stack) {
        class_9279 custom = stack.method_57824(class_9334.field_49628);
        // Without the component or the key, the result is 0, the same as a letter numbered 0.
        return custom != null && custom.method_57450("Letter") ? custom.method_57461().method_10550("Letter") : 0;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Only the client opens the screen. The server only returns the stack.
        if (level.field_9236) openLetter.accept(letter(stack));
        return class_1271.method_29237(stack, level.field_9236);
    }
}
