// Stand-in for Minecraft's class_3773 (not served here): only what Melrovex calls.
package net.minecraft;

/** A structure piece type: loads a saved piece of its kind. */
@FunctionalInterface
public interface class_3773 {

    class_3443 load(class_6625 context, class_2487 tag);

    /** A piece type that loads from the tag alone. */
    @FunctionalInterface
    interface class_6615 extends class_3773 {

        class_3443 load(class_2487 tag);

        @Override
        default class_3443 load(class_6625 context, class_2487 tag) {
            return load(tag);
        }
    }
}
