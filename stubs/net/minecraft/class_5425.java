// Stand-in for Minecraft's class_5425 (not served here): only what Melrovex calls.
package net.minecraft;

/** A world on the server side: it can name its server level and add an entity with its riders. */
public interface class_5425 extends class_1936 {
    class_3218 method_8410();

    default void method_30771(class_1297 entity) {
        method_8649(entity);
        for (class_1297 passenger : entity.method_5685()) method_30771(passenger);
    }
}
