// Stand-in for Minecraft's class_77 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/** LootItem: an entry that gives one stack of an item, passed through its functions. */
public class class_77 extends class_85 {
    private final class_1792 item;
    private final List<BiFunction<class_1799, class_47, class_1799>> functions;

    protected class_77(class_1792 item, int weight, List<class_5341> conditions,
            List<BiFunction<class_1799, class_47, class_1799>> functions) {
        super(weight, conditions);
        this.item = item;
        this.functions = List.copyOf(functions);
    }

    /** lootTableItem */
    public static class_85.class_86<?> method_411(class_1935 item) {
        return new Builder(item.method_8389());
    }

    public class_1792 item() {
        return item;
    }

    @Override
    public void createItemStack(Consumer<class_1799> output, class_47 context) {
        class_1799 stack = new class_1799(item);
        for (BiFunction<class_1799, class_47, class_1799> function : functions) {
            stack = function.apply(stack, context);
        }
        if (!stack.method_7960()) {
            output.accept(stack);
        }
    }

    /** The builder method_411 hands out. */
    public static final class Builder extends class_85.class_86<Builder> {
        private final class_1792 item;

        Builder(class_1792 item) {
            this.item = item;
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public class_77 build() {
            return new class_77(item, weight, conditions, functions);
        }
    }
}
