// Stand-in for Minecraft's class_8786 (not served here): only what Melrovex calls.
package net.minecraft;

/** RecipeHolder: a recipe and its id. */
public record class_8786<T extends class_1860<?>>(class_2960 comp_1932, T comp_1933) {
}
