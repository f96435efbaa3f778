// Stand-in for Minecraft's class_141 (not served here): only what Melrovex calls.
package net.minecraft;

/** SetItemCountFunction: sets a rolled stack's count. */
public record class_141(class_5658 count) {
    /** setCount */
    public static class_141 method_621(class_5658 count) {
        return new class_141(count);
    }

    /** Applies the function to a rolled stack. */
    public class_1799 apply(class_1799 stack, class_47 context) {
        stack.method_7939(Math.min(count.getInt(context), stack.method_7914()));
        return stack;
    }
}
