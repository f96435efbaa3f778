// Stand-in for Minecraft's class_368 (not served here): only what Melrovex calls.
package net.minecraft;

/** A toast: drawn at the top right until its render says it is hidden. */
public interface class_368 {
    /** NO_TOKEN */
    Object field_2208 = new Object();

    /** render(graphics, toasts, millisecondsShown): whether it stays shown. */
    class_368.class_369 method_1986(class_332 graphics, class_374 toasts, long shown);

    /** The toast's token: toasts of one class with one token are one toast. */
    default Object token() {
        return field_2208;
    }

    /** width */
    default int method_29049() {
        return 160;
    }

    /** height */
    default int method_29050() {
        return 32;
    }

    /** Whether a toast stays shown. */
    enum class_369 {
        /** SHOW */
        field_2210,
        /** HIDE */
        field_2209
    }
}
