// Stand-in for Minecraft's class_1860 (not served here): only what Melrovex calls.
package net.minecraft;

/** Recipe: matches an input and makes a result. */
public interface class_1860<T extends class_9695> {
    /** matches */
    boolean method_8115(T input, class_1937 level);

    /** assemble: the result for this input. */
    class_1799 method_8116(T input, class_7225.class_7874 registries);

    /** canCraftInDimensions */
    boolean method_8113(int width, int height);

    /** getResultItem */
    class_1799 method_8110(class_7225.class_7874 registries);

    /** getIngredients */
    default class_2371<class_1856> method_8117() {
        return class_2371.method_10211();
    }

    /** isSpecial: kept out of the recipe book. */
    default boolean method_8118() {
        return false;
    }

    /** getToastSymbol */
    default class_1799 method_17447() {
        // Empty here; Minecraft's default is a crafting table.
        return class_1799.field_8037;
    }

    /** getSerializer */
    class_1865<?> method_8119();

    /** getType */
    class_3956<?> method_17716();
}
