// Stand-in for Minecraft's class_747 (not served here): only what Melrovex calls.
package net.minecraft;

/** SimpleMenuProvider: a menu constructor and a title. */
public final class class_747 implements class_3908 {
    private final class_1270 constructor;
    private final class_2561 title;

    public class_747(class_1270 constructor, class_2561 title) {
        this.constructor = constructor;
        this.title = title;
    }

    @Override
    public class_2561 method_5476() {
        return title;
    }

    @Override
    public class_1703 createMenu(int containerId, class_1661 inventory, class_1657 player) {
        return constructor.createMenu(containerId, inventory, player);
    }
}
