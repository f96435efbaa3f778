// Stand-in for Minecraft's class_3956 (not served here): only what Melrovex calls.
package net.minecraft;

/** RecipeType: a kind of recipe, compared by identity. */
public interface class_3956<T extends class_1860<?>> {
}
