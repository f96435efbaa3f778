// Stand-in for Minecraft's class_9334 (not served here): only what Melrovex calls.
package net.minecraft;

/** DataComponents: the vanilla data component types the mod reads or writes, under minecraft: ids. */
public final class class_9334 {
    /** CUSTOM_DATA: free NBT kept on a stack (saved). */
    public static final class_9331<class_9279> field_49628 = register("custom_data");
    /** UNBREAKABLE: the stack takes no damage. */
    public static final class_9331<class_9300> field_49630 = register("unbreakable");
    /** CUSTOM_NAME: a name given to the stack. */
    public static final class_9331<class_2561> field_49631 = register("custom_name");
    /** TOOL: mining rules. */
    public static final class_9331<class_9424> field_50077 = register("tool");
    /** The attribute modifiers an item gives; set through Item.Properties#attributes. */
    public static final class_9331<class_9285> ATTRIBUTE_MODIFIERS = register("attribute_modifiers");

    private static <T> class_9331<T> register(String name) {
        // Unlike Minecraft's, these types have no codec or stream codec.
        return class_2378.method_10230(class_7923.field_49658, class_2960.method_60656(name),
                class_9331.<T>method_57873().method_57880());
    }

    private class_9334() {
    }
}
