// Stand-in for Minecraft's class_374 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The toasts shown. A toast added stays until its render returns HIDE; {@link #render} draws each with the
 * milliseconds since it was added (from the clock given, or the system clock).
 */
public class class_374 {
    private final class_310 minecraft;
    private final List<Shown> shown = new ArrayList<>();
    private final List<class_368> added = new ArrayList<>();
    private java.util.function.LongSupplier clock = System::currentTimeMillis;

    public class_374(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    /** addToast */
    public void method_1999(class_368 toast) {
        // Every toast shows at once here; Minecraft queues toasts until a free slot opens.
        shown.add(new Shown(toast, clock.getAsLong()));
        added.add(toast);
    }

    /** getToast(class, token): the shown toast of that class and token, or null. */
    @Nullable
    public <T extends class_368> T method_1997(Class<? extends T> type, Object token) {
        for (Shown s : shown) {
            if (type.isInstance(s.toast) && s.toast.token().equals(token)) {
                return type.cast(s.toast);
            }
        }
        return null;
    }

    /** getMinecraft */
    public class_310 method_1995() {
        return minecraft;
    }

    /** getNotificationDisplayTimeMultiplier */
    public double method_48221() {
        // Fixed at 1.0 here; Minecraft reads the notification display time option.
        return 1.0;
    }

    /** Draws every toast; those that say HIDE leave. */
    public void render(class_332 graphics) {
        long now = clock.getAsLong();
        shown.removeIf(s -> s.toast.method_1986(graphics, this, now - s.since) == class_368.class_369.field_2209);
    }

    /** Sets the clock the toasts are timed by (milliseconds). */
    public void setClock(java.util.function.LongSupplier clock) {
        this.clock = clock;
    }

    /** The toasts now shown, oldest first. */
    public List<class_368> shown() {
        List<class_368> list = new ArrayList<>();
        for (Shown s : shown) {
            list.add(s.toast);
        }
        return list;
    }

    /** Every toast ever added, oldest first. */
    public List<class_368> added() {
        return Collections.unmodifiableList(added);
    }

    /** Hides every toast. */
    public void clear() {
        shown.clear();
    }

    private record Shown(class_368 toast, long since) {
    }
}
