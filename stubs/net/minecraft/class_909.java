// Stand-in for Minecraft's class_909 (not served here): only what Melrovex calls.
package net.minecraft;

/** Draws a mob through its model and layers. */
public abstract class class_909<T extends class_1308, M extends class_583<T>> extends class_922<T, M> {

    protected class_909(class_5617.class_5618 context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }
}
