// Stand-in for Minecraft's class_6344 (not served here): only what Melrovex calls.
package net.minecraft;

/** A renderer that draws nothing (for invisible helper entities). */
public class class_6344<T extends class_1297> extends class_897<T> {

    public class_6344(class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public boolean method_3933(T entity, class_4604 frustum, double camX, double camY, double camZ) {
        return false;
    }

    @Override
    public class_2960 method_3931(T entity) {
        return class_2960.method_60656("textures/atlas/blocks.png");
    }
}
