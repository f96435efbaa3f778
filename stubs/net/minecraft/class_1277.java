// Stand-in for Minecraft's class_1277 (not served here): only what Melrovex calls.
package net.minecraft;

/** SimpleContainer: a container of a fixed number of slots kept in memory. */
public class class_1277 implements class_1263 {
    private final int size;
    private final class_2371<class_1799> items;

    public class_1277(int size) {
        this.size = size;
        this.items = class_2371.method_10213(size, class_1799.field_8037);
    }

    @Override
    public int method_5439() {
        return size;
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : items) {
            if (!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < size ? items.get(slot) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = class_1262.method_5430(items, slot, amount);
        if (!taken.method_7960()) {
            method_5431();
        }
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = items.get(slot);
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        items.set(slot, class_1799.field_8037);
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        items.set(slot, stack);
        if (!stack.method_7960() && stack.method_7947() > method_5444()) {
            stack.method_7939(method_5444());
        }
        method_5431();
    }

    /**
     * Does nothing in this stub; Minecraft's SimpleContainer tells the listeners added to it that
     * its contents changed.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return true;
    }

    @Override
    public void method_5448() {
        items.clear();
        method_5431();
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
