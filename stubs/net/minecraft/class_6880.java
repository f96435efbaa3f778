// Stand-in for Minecraft's class_6880 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

/** A handle on a value: either registered (a reference, with key and tags) or direct. */
public interface class_6880<T> {
    /** value */
    T comp_349();

    /** is(TagKey) */
    boolean method_40220(class_6862<T> tag);

    /** is(ResourceKey) */
    boolean method_40225(class_5321<T> key);

    /** unwrapKey */
    Optional<class_5321<T>> method_40230();

    /** direct: a holder with no registry behind it. */
    static <T> class_6880<T> method_40223(T value) {
        return new Direct<>(value);
    }

    /** A holder for a value that is not registered. */
    record Direct<T>(T comp_349) implements class_6880<T> {
        @Override
        public boolean method_40220(class_6862<T> tag) {
            return false;
        }

        @Override
        public boolean method_40225(class_5321<T> key) {
            return false;
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.empty();
        }
    }

    /** Reference: a registered value with its key and the tags it is in. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;
        private final Set<class_6862<T>> tags = new LinkedHashSet<>();

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() {
            return value;
        }

        /** key */
        public class_5321<T> method_40237() {
            return key;
        }

        @Override
        public boolean method_40220(class_6862<T> tag) {
            // Unlike the game, where asking a reference whose tags are not yet bound throws, this
            // answers false.
            return tags.contains(tag);
        }

        @Override
        public boolean method_40225(class_5321<T> other) {
            return key.equals(other);
        }

        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.of(key);
        }

        void addTag(class_6862<T> tag) {
            tags.add(tag);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
