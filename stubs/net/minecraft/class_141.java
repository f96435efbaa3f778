// Stand-in for Minecraft's class_141 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.BiFunction;

/** SetItemCountFunction: sets a rolled stack's count. */
public record class_141(class_5658 count) implements BiFunction<class_1799, class_47, class_1799> {
    /** setCount */
    public static class_141 method_621(class_5658 count) {
        return new class_141(count);
    }

    /** Applies the function to a rolled stack. */
    @Override
    public class_1799 apply(class_1799 stack, class_47 context) {
        stack.method_7939(Math.min(count.getInt(context), stack.method_7914()));
        return stack;
    }
}
