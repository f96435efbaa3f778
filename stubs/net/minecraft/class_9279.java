// Stand-in for Minecraft's class_9279 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Consumer;

/** CustomData: an NBT compound kept on a stack. The compound inside is never handed out, only copies. */
public final class class_9279 {
    /** EMPTY */
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 tag;

    private class_9279(class_2487 tag) {
        this.tag = tag;
    }

    /** of: wraps a copy of the tag. */
    public static class_9279 method_57456(class_2487 tag) {
        return new class_9279(tag.method_10553());
    }

    /** update: applies the change to a copy of the stack's custom data and stores it back. */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, Consumer<class_2487> change) {
        class_9279 current = stack.method_57825(type, field_49302);
        class_2487 copy = current.tag.method_10553();
        change.accept(copy);
        stack.method_57379(type, copy.method_33133() ? null : new class_9279(copy));
    }

    /** copyTag */
    public class_2487 method_57461() {
        return tag.method_10553();
    }

    /** contains: whether the compound has the key. */
    public boolean method_57450(String key) {
        return tag.method_10545(key);
    }

    public boolean isEmpty() {
        return tag.method_33133();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && tag.equals(other.tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    @Override
    public String toString() {
        return tag.toString();
    }
}
