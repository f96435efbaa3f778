// Stand-in for Minecraft's class_9062 (not served here): only what Melrovex calls.
package net.minecraft;

/** ItemInteractionResult: what using an item on a block did. */
public enum class_9062 {
    /** SUCCESS */
    field_47728(class_1269.field_5812),
    /** CONSUME */
    field_47729(class_1269.field_21466),
    /** FAIL */
    FAIL(class_1269.field_5814),
    /** PASS_TO_DEFAULT_BLOCK_INTERACTION: the block's own use without the item runs next. */
    field_47731(class_1269.field_5811),
    /** SKIP_DEFAULT_BLOCK_INTERACTION: nothing happened and nothing else runs. */
    field_47732(class_1269.field_5811);

    private final class_1269 result;

    class_9062(class_1269 result) {
        this.result = result;
    }

    /** sidedSuccess */
    public static class_9062 method_55644(boolean clientSide) {
        return clientSide ? field_47728 : field_47729;
    }

    /** The plain interaction result this maps to. */
    public class_1269 result() {
        return result;
    }
}
