// Stand-in for Minecraft's class_55 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** LootPool: rolls times, one weighted entry each roll among those whose conditions pass. */
public final class class_55 {
    private final class_5658 rolls;
    private final List<class_85> entries;
    private final List<class_5341> conditions;

    private class_55(class_5658 rolls, List<class_85> entries, List<class_5341> conditions) {
        this.rolls = rolls;
        this.entries = List.copyOf(entries);
        this.conditions = List.copyOf(conditions);
    }

    /** lootPool */
    public static class_55.class_56 method_347() {
        return new class_56();
    }

    public List<class_85> entries() {
        return entries;
    }

    /** addRandomItems: the pool's stacks for one roll of its table (nothing if a condition fails). */
    public void addRandomItems(Consumer<class_1799> output, class_47 context) {
        for (class_5341 condition : conditions) {
            if (!condition.test(context)) {
                return;
            }
        }
        // Rolls come only from the roll count here. Minecraft's LootPool also adds its bonus
        // rolls, scaled by the context's luck, and applies the pool's functions to each stack;
        // this stub does neither.
        int times = rolls.getInt(context);
        for (int i = 0; i < times; i++) {
            List<class_85> open = new ArrayList<>();
            int total = 0;
            for (class_85 entry : entries) {
                if (entry.canRun(context) && entry.weight() > 0) {
                    open.add(entry);
                    total += entry.weight();
                }
            }
            if (total == 0) {
                continue;
            }
            int pick = context.random().method_43048(total);
            for (class_85 entry : open) {
                pick -= entry.weight();
                if (pick < 0) {
                    entry.createItemStack(output, context);
                    break;
                }
            }
        }
    }

    /** Builder */
    public static final class class_56 {
        private class_5658 rolls = class_44.method_32448(1.0F);
        private final List<class_85> entries = new ArrayList<>();
        private final List<class_5341> conditions = new ArrayList<>();

        /** setRolls */
        public class_56 method_352(class_5658 rolls) {
            this.rolls = rolls;
            return this;
        }

        /** add */
        public class_56 method_351(class_85.class_86<?> entry) {
            entries.add(entry.build());
            return this;
        }

        /** when */
        public class_56 method_356(class_5341.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public class_55 build() {
            return new class_55(rolls, entries, conditions);
        }
    }
}
