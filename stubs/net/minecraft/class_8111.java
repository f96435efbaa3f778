// Stand-in for Minecraft's class_8111 (not served here): only what Melrovex calls.
package net.minecraft;

/** Keys of the vanilla damage types the mod and its stand-ins use. */
public final class class_8111 {
    public static final class_5321<class_8110> field_42320 = key("player_attack");
    public static final class_5321<class_8110> field_42360 = key("mob_attack");
    public static final class_5321<class_8110> field_42319 = key("mob_attack_no_aggro");
    /**
     * Package-private here, unlike Minecraft, whose damage type keys are all public.
     */
    static final class_5321<class_8110> MAGIC = key("magic");
    static final class_5321<class_8110> INDIRECT_MAGIC = key("indirect_magic");
    static final class_5321<class_8110> IN_FIRE = key("in_fire");
    static final class_5321<class_8110> GENERIC = key("generic");
    static final class_5321<class_8110> MOB_PROJECTILE = key("mob_projectile");
    static final class_5321<class_8110> THROWN = key("thrown");
    static final class_5321<class_8110> FALL = key("fall");
    static final class_5321<class_8110> OUT_OF_WORLD = key("out_of_world");

    private static class_5321<class_8110> key(String name) {
        return class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(name));
    }

    private class_8111() {
    }
}
