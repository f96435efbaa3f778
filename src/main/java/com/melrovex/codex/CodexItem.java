package com.melrovex.codex;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/** The Codex book item: opens the Codex on the client when used. */
public class CodexItem extends class_1792 {

    /** Hook that opens the Codex; does nothing by default. */
    public static Runnable openCodex = () -> {};

    /** Hook giving the number of found entries; a negative value hides the count. */
    public static IntSupplier foundHere = () -> -1;

    public CodexItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Only the client opens the Codex, and the server just accepts the use.
        if (level.field_9236) {
            openCodex.run();
        }
        // This returns success with the unchanged stack on both sides. The flag passed is true
        // only on the client.
        return class_1271.method_29237(stack, level.field_9236);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("item.melrovex.codex.desc").method_27695(class_124.field_1080, class_124.field_1056));
        // Found-entry count, when known.
        int found = foundHere.getAsInt();
        // A negative count leaves the line out. Otherwise it shows found entries out of the size
        // of Codex.ENTRIES.
        if (found >= 0) {
            tooltip.add(class_2561.method_43469("item.melrovex.codex.found", found, Codex.ENTRIES.size())
                    .method_27692(class_124.field_1062));
        }
    }
}
