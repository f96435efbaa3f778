// Stand-in for Minecraft's class_5134 (not served here): only what Melrovex calls.
package net.minecraft;

/** The attributes the mod names, each with a default value and bounds. */
public final class class_5134 {
    public static final class_6880<class_1320> field_23716 = make("max_health", 20.0, 1.0, 1024.0);
    public static final class_6880<class_1320> field_23717 = make("follow_range", 32.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23718 = make("knockback_resistance", 0.0, 0.0, 1.0);
    public static final class_6880<class_1320> field_23719 = make("movement_speed", 0.7, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23720 = make("flying_speed", 0.4, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23721 = make("attack_damage", 2.0, 0.0, 2048.0);
    public static final class_6880<class_1320> field_23722 = make("attack_knockback", 0.0, 0.0, 5.0);
    public static final class_6880<class_1320> field_23723 = make("attack_speed", 4.0, 0.0, 1024.0);
    public static final class_6880<class_1320> field_23724 = make("armor", 0.0, 0.0, 30.0);
    public static final class_6880<class_1320> field_23725 = make("armor_toughness", 0.0, 0.0, 20.0);
    public static final class_6880<class_1320> field_23728 = make("jump_strength", 0.42, 0.0, 32.0);
    public static final class_6880<class_1320> field_47759 = make("entity_interaction_range", 3.0, 0.0, 64.0);
    public static final class_6880<class_1320> field_47760 = make("scale", 1.0, 0.0625, 16.0);
    public static final class_6880<class_1320> field_47761 = make("step_height", 0.6, 0.0, 10.0);

    private static class_6880<class_1320> make(String name, double base, double min, double max) {
        // Each attribute here is a direct holder that is registered nowhere, unlike Minecraft,
        // which registers its attributes and hands out reference holders.
        return class_6880.method_40223(new class_1320("attribute.name.generic." + name, base, min, max));
    }

    private class_5134() {
    }
}
