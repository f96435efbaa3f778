// Stand-in for Minecraft's class_1761 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * CreativeModeTab: a title, an icon and the stacks it shows, which its generator lists when the tab's
 * contents are built (buildContents).
 */
public class class_1761 {
    private final class_7915 row;
    private final int column;
    private final class_2561 title;
    private final Supplier<class_1799> icon;
    private final class_7914 generator;
    private List<class_1799> items = List.of();

    protected class_1761(class_7915 row, int column, class_2561 title, Supplier<class_1799> icon, class_7914 generator) {
        this.row = row;
        this.column = column;
        this.title = title;
        this.icon = icon;
        this.generator = generator;
    }

    /** builder: a tab for a place in the tab rows (column -1 leaves the place open). */
    public static class_7913 method_47307(class_7915 row, int column) {
        return new class_7913(row, column);
    }

    public class_2561 title() {
        return title;
    }

    public class_1799 icon() {
        // The supplier runs on every call. Minecraft calls it once and keeps the stack.
        return icon == null ? class_1799.field_8037 : icon.get();
    }

    /** Runs the generator; the tab then holds what it listed, in order. */
    public List<class_1799> buildContents() {
        List<class_1799> listed = new ArrayList<>();
        if (generator != null) {
            // Stacks go in unchecked. Minecraft throws on a stack whose count is not one and on
            // the same stack listed twice.
            generator.accept(new class_8128(), listed::add);
        }
        items = Collections.unmodifiableList(listed);
        return items;
    }

    /** The stacks listed by the last buildContents. */
    public List<class_1799> items() {
        return items;
    }

    /** Row: which row of tabs. */
    public enum class_7915 {
        /** TOP */
        field_41049,
        BOTTOM
    }

    /** Builder */
    public static class class_7913 {
        private final class_7915 row;
        private final int column;
        private class_2561 title = class_2561.method_43473();
        private Supplier<class_1799> icon;
        private class_7914 generator;

        public class_7913(class_7915 row, int column) {
            this.row = row;
            this.column = column;
        }

        /** title */
        public class_7913 method_47321(class_2561 title) {
            this.title = title;
            return this;
        }

        /** icon */
        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        /** displayItems */
        public class_7913 method_47317(class_7914 generator) {
            this.generator = generator;
            return this;
        }

        /** build */
        public class_1761 method_47324() {
            return new class_1761(row, column, title, icon, generator);
        }
    }

    /** DisplayItemsGenerator */
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 parameters, class_7704 output);
    }

    /** ItemDisplayParameters: what the contents are built for (nothing this game varies). */
    public static final class class_8128 {
    }

    /** Output: where the generator lists stacks. */
    @FunctionalInterface
    public interface class_7704 {
        /** accept(ItemStack) */
        void method_45420(class_1799 stack);

        /** accept(ItemLike): one of the item. */
        default void method_45421(class_1935 item) {
            method_45420(new class_1799(item));
        }
    }
}
