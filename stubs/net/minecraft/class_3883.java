// Stand-in for Minecraft's class_3883 (not served here): only what Melrovex calls.
package net.minecraft;

/** What a render layer draws on: the model and the texture of its renderer. */
public interface class_3883<T extends class_1297, M extends class_583<T>> {

    M method_4038();

    class_2960 method_3931(T entity);
}
