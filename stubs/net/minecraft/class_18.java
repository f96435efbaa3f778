// Stand-in for Minecraft's class_18 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.function.Supplier;

/** Data kept with a level and saved with it as NBT; marked dirty when it changed. */
public abstract class class_18 {
    private boolean dirty;

    public abstract class_2487 method_75(class_2487 tag, class_7225.class_7874 registries);

    public void method_80() {
        method_78(true);
    }

    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean method_79() {
        return dirty;
    }

    /** How to make the data fresh and how to load it from its saved tag. */
    public record class_8645<T extends class_18>(Supplier<T> comp_1751,
            Loader<T> comp_1752, class_4284 comp_1753) {
    }

    /** Loads saved data from its tag. */
    @FunctionalInterface
    public interface Loader<T> {
        T load(class_2487 tag, class_7225.class_7874 registries);
    }
}
