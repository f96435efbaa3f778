// Stand-in for Minecraft's class_3929 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Which screen the client opens for a menu type. */
public final class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> SCREENS = new LinkedHashMap<>();

    /** register(menuType, constructor) */
    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type,
            class_3930<M, U> constructor) {
        if (SCREENS.containsKey(type)) {
            throw new IllegalStateException("Duplicate registration for " + type);
        }
        SCREENS.put(type, constructor);
    }

    /** The screen constructor registered for a menu type, or null. */
    @Nullable
    public static class_3930<?, ?> get(class_3917<?> type) {
        return SCREENS.get(type);
    }

    public static Map<class_3917<?>, class_3930<?, ?>> all() {
        return Collections.unmodifiableMap(SCREENS);
    }

    /**
     * What the client does when the server opens a menu for its player: builds the registered screen over the
     * menu and shows it. Null (and nothing shown) when no screen is registered for the menu's type.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public static <M extends class_1703> class_437 open(class_310 minecraft, M menu, class_1661 inventory,
            class_2561 title) {
        class_3930<M, ?> constructor = (class_3930<M, ?>) SCREENS.get(menu.type());
        if (constructor == null) {
            return null;
        }
        class_437 screen = constructor.create(menu, inventory, title);
        minecraft.method_1507(screen);
        return screen;
    }

    /** ScreenConstructor */
    @FunctionalInterface
    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T menu, class_1661 inventory, class_2561 title);
    }

    private class_3929() {
    }
}
