// Stand-in for Minecraft's class_2622 (not served here): only what Melrovex calls.
package net.minecraft;

/** The packet that sends a block entity's update tag to clients. */
public class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2591<?> type;
    private final class_2487 tag;

    private class_2622(class_2338 pos, class_2591<?> type, class_2487 tag) {
        this.pos = pos;
        this.type = type;
        this.tag = tag;
    }

    /** create(BlockEntity): the block entity's update tag, taken now */
    public static class_2622 method_38585(class_2586 blockEntity) {
        // Uses a fresh class_5455; Minecraft passes the level's registry access instead.
        class_2487 tag = blockEntity.method_16887(new class_5455());
        return new class_2622(blockEntity.method_11016(), blockEntity.method_11017(), tag);
    }

    /** getPos */
    public class_2338 method_11293() {
        return pos;
    }

    /** getType */
    public class_2591<?> method_11291() {
        return type;
    }

    /** getTag */
    public class_2487 method_11290() {
        return tag;
    }
}
