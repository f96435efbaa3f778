// Stand-in for Minecraft's class_9285 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

/** ItemAttributeModifiers: the attribute modifiers an item gives, each for a slot group. */
public record class_9285(List<class_9285.class_9287> comp_2393, boolean showInTooltip) {
    /** No modifiers. */
    public static final class_9285 EMPTY = new class_9285(List.of(), true);

    /** builder */
    public static class_9285.class_9286 method_57480() {
        return new class_9286();
    }

    /** Calls the action for every modifier that applies in the slot. */
    public void forEach(class_1304 slot, BiConsumer<class_6880<class_1320>, class_1322> action) {
        for (class_9287 entry : comp_2393) {
            if (entry.comp_2397().test(slot)) {
                action.accept(entry.comp_2395(), entry.comp_2396());
            }
        }
    }

    /** Builder */
    public static class class_9286 {
        private final List<class_9287> entries = new ArrayList<>();

        /** add: one modifier; a later one with the same id on the same attribute replaces it. */
        public class_9286 method_57487(class_6880<class_1320> attribute, class_1322 modifier, class_9274 slot) {
            // Minecraft's builder keeps both entries; this stub drops the earlier one with the
            // same attribute and id.
            entries.removeIf(e -> e.comp_2395().equals(attribute) && e.comp_2396().comp_2447().equals(modifier.comp_2447()));
            entries.add(new class_9287(attribute, modifier, slot));
            return this;
        }

        /** build */
        public class_9285 method_57486() {
            return new class_9285(List.copyOf(entries), true);
        }
    }

    /** Entry: attribute, modifier, slot group. */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397) {
    }
}
