// Stand-in for Minecraft's class_3914 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

/** ContainerLevelAccess: where in which level a menu's block is, or nowhere (the client's side). */
public interface class_3914 {
    /** NULL: no level. */
    class_3914 field_17304 = new class_3914() {
        @Override
        public <T> Optional<T> evaluate(BiFunction<class_1937, class_2338, T> function) {
            return Optional.empty();
        }
    };

    /** create */
    static class_3914 method_17392(class_1937 level, class_2338 pos) {
        return new class_3914() {
            @Override
            public <T> Optional<T> evaluate(BiFunction<class_1937, class_2338, T> function) {
                return Optional.ofNullable(function.apply(level, pos));
            }
        };
    }

    /** Applies the function to the level and position, if there are any. */
    <T> Optional<T> evaluate(BiFunction<class_1937, class_2338, T> function);

    /** The function's answer, or the fallback when there is no level. */
    default <T> T evaluate(BiFunction<class_1937, class_2338, T> function, T fallback) {
        return evaluate(function).orElse(fallback);
    }

    /** Runs the action on the level and position, if there are any. */
    default void execute(BiConsumer<class_1937, class_2338> action) {
        evaluate((level, pos) -> {
            action.accept(level, pos);
            return Optional.empty();
        });
    }
}
