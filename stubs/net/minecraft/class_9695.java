// Stand-in for Minecraft's class_9695 (not served here): only what Melrovex calls.
package net.minecraft;

/** RecipeInput: the stacks a recipe is matched against. */
public interface class_9695 {
    /** getItem */
    class_1799 method_59984(int index);

    /** size */
    int method_59983();
}
