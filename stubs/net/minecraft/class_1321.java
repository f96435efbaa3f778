// Stand-in for Minecraft's class_1321 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** An animal that can be tamed by a player. */
public abstract class class_1321 extends class_1429 implements class_6025 {
    @Nullable
    private UUID owner;

    protected class_1321(class_1299<? extends class_1321> type, class_1937 level) {
        super(type, level);
    }

    /**
     * Tame here means an owner is set; Minecraft keeps a separate tame flag.
     */
    public boolean method_6181() {
        return owner != null;
    }

    @Override
    @Nullable
    public UUID method_6139() {
        return owner;
    }

}
