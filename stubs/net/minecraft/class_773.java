// Stand-in for Minecraft's class_773 (not served here): only what Melrovex calls.
package net.minecraft;

/** The block models by state; here only each block's particle sprite, {@code block/<name>} in the block atlas. */
public class class_773 {
    private final class_1059 blockAtlas;

    public class_773(class_1059 blockAtlas) {
        this.blockAtlas = blockAtlas;
    }

    /** The particle sprite of the state's block. */
    public class_1058 method_3339(class_2680 state) {
        class_2960 block = class_7923.field_41175.method_10221(state.method_26204());
        return blockAtlas.method_4608(class_2960.method_60655(block.method_12836(), "block/" + block.method_12832()));
    }
}
