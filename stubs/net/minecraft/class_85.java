// Stand-in for Minecraft's class_85 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/** LootPoolEntryContainer: one entry of a pool, with a weight and conditions. */
public abstract class class_85 {
    private final int weight;
    private final List<class_5341> conditions;

    protected class_85(int weight, List<class_5341> conditions) {
        this.weight = weight;
        this.conditions = List.copyOf(conditions);
    }

    public int weight() {
        return weight;
    }

    /** Whether every condition of the entry passes. */
    public boolean canRun(class_47 context) {
        for (class_5341 condition : conditions) {
            if (!condition.test(context)) {
                return false;
            }
        }
        return true;
    }

    /** Rolls the entry's stacks into the output. */
    public abstract void createItemStack(Consumer<class_1799> output, class_47 context);

    /** Builder */
    public abstract static class class_86<T extends class_86<T>> {
        protected int weight = 1;
        protected final List<class_5341> conditions = new ArrayList<>();
        protected final List<BiFunction<class_1799, class_47, class_1799>> functions = new ArrayList<>();

        protected abstract T self();

        /** apply: a function for the rolled stacks. */
        public T method_438(class_141 function) {
            functions.add(function);
            return self();
        }

        /** A function read from a table file (a stack in, the stack to give out). */
        public T withFunction(BiFunction<class_1799, class_47, class_1799> function) {
            functions.add(function);
            return self();
        }

        /** when */
        public T when(class_5341.Builder condition) {
            conditions.add(condition.build());
            return self();
        }

        public T setWeight(int weight) {
            this.weight = weight;
            return self();
        }

        public abstract class_85 build();
    }
}
