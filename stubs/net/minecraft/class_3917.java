// Stand-in for Minecraft's class_3917 (not served here): only what Melrovex calls.
package net.minecraft;

/** MenuType: makes the client's copy of a kind of menu. */
public class class_3917<T extends class_1703> {
    private final Factory<T> factory;
    private final class_7699 features;

    public class_3917(Factory<T> factory, class_7699 features) {
        this.factory = factory;
        this.features = features;
    }

    /** create: a menu of this type for the inventory's owner. */
    public T create(int containerId, class_1661 inventory) {
        return factory.create(containerId, inventory);
    }

    /** MenuSupplier */
    @FunctionalInterface
    public interface Factory<T extends class_1703> {
        T create(int containerId, class_1661 inventory);
    }
}
