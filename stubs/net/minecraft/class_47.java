// Stand-in for Minecraft's class_47 (not served here): only what Melrovex calls.
package net.minecraft;

/** LootContext: one loot roll's parameters, level and random source. */
public final class class_47 {
    private final class_8567 params;
    private final class_5819 random;

    public class_47(class_8567 params, class_5819 random) {
        this.params = params;
        this.random = random;
    }

    /** getParamOrNull */
    public <T> T method_296(class_169<T> param) {
        return params.param(param);
    }

    public class_5819 random() {
        return random;
    }

    public class_3218 level() {
        return params.level();
    }
}
