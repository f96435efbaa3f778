// Stand-in for Minecraft's class_7923 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The built-in registries: one live registry per field, open for the whole run. */
public final class class_7923 {
    private static final Map<class_5321<?>, class_2378<?>> ALL = new LinkedHashMap<>();

    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = make("sound_event", null);
    /** MOB_EFFECT */
    public static final class_2378<class_1291> field_41174 = make("mob_effect", null);
    /** BLOCK */
    public static final class_2378<class_2248> field_41175 = make(class_7924.field_41254, "air");
    /** ENTITY_TYPE */
    public static final class_2378<class_1299<?>> field_41177 = make(class_7924.field_41266, null);
    /** ITEM */
    public static final class_2378<class_1792> field_41178 = make(class_7924.field_41197, "air");
    /** PARTICLE_TYPE */
    public static final class_2378<class_2396<?>> field_41180 = make("particle_type", null);
    /** BLOCK_ENTITY_TYPE */
    public static final class_2378<class_2591<?>> field_41181 = make("block_entity_type", null);
    /** MENU */
    public static final class_2378<class_3917<?>> field_41187 = make("menu", null);
    /** RECIPE_TYPE */
    public static final class_2378<class_3956<?>> field_41188 = make("recipe_type", null);
    /** RECIPE_SERIALIZER */
    public static final class_2378<class_1865<?>> field_41189 = make("recipe_serializer", null);
    /** STRUCTURE_PIECE */
    public static final class_2378<class_3773> field_41146 = make("worldgen/structure_piece", null);
    /** STRUCTURE_TYPE */
    public static final class_2378<class_7151<?>> field_41147 = make("worldgen/structure_type", null);
    /** LOOT_CONDITION_TYPE */
    public static final class_2378<class_5342> field_41135 = make("loot_condition_type", null);
    /** CREATIVE_MODE_TAB */
    public static final class_2378<class_1761> field_44687 = make("creative_mode_tab", null);
    /** ARMOR_MATERIAL */
    public static final class_2378<class_1741> field_48976 = make("armor_material", null);
    /** DATA_COMPONENT_TYPE */
    public static final class_2378<class_9331<?>> field_49658 = make("data_component_type", null);

    static {
        // Vanilla constants register themselves into the registries above; load them now so that
        // minecraft: ids (and the air defaults) resolve before the mod looks anything up.
        class_3417.init();
        class_2398.init();
        load(class_2246.field_10124);
        load(class_1802.field_8162);
    }

    private class_7923() {
    }

    private static void load(Object constant) {
        // touching a constant runs its class's registration
    }

    private static <T> class_2378<T> make(String name, String defaultPath) {
        return make(class_5321.<T>method_29180(class_2960.method_60656(name)), defaultPath);
    }

    private static <T> class_2378<T> make(class_5321<class_2378<T>> key, String defaultPath) {
        class_2378<T> registry = new class_2378<>(key, defaultPath == null ? null : class_2960.method_60656(defaultPath));
        ALL.put(key, registry);
        return registry;
    }

    /** Every built-in registry by its key (read by the registry access). */
    static Map<class_5321<?>, class_2378<?>> all() {
        return Collections.unmodifiableMap(ALL);
    }
}
