// Stand-in for Minecraft's class_2343 (not served here): only what Melrovex calls.
package net.minecraft;

import org.jetbrains.annotations.Nullable;

/** A block that carries a block entity (made when the block is placed), and maybe a ticker for it. */
public interface class_2343 {
    @Nullable
    class_2586 method_10123(class_2338 pos, class_2680 state);

    @Nullable
    default <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        return null;
    }
}
