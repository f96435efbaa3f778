// Stand-in for Minecraft's class_953 (not served here): only what Melrovex calls.
package net.minecraft;

/** Draws a thrown item entity as its item (nothing is drawn here). */
public class class_953<T extends class_1297> extends class_897<T> {

    public class_953(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public class_2960 method_3931(T entity) {
        return class_2960.method_60656("textures/atlas/blocks.png");
    }
}
