// Stand-in for Minecraft's class_181 (not served here): only what Melrovex calls.
package net.minecraft;

/** LootContextParams: the parameters the mod's loot reads or gives. */
public final class class_181 {
    /** THIS_ENTITY: the entity the loot is for (the one that died, the player opening or prying). */
    public static final class_169<class_1297> field_1226 = create("this_entity");
    /** KILLER_ENTITY */
    public static final class_169<class_1297> field_1233 = create("killer_entity");
    /** LAST_DAMAGE_PLAYER */
    public static final class_169<class_1657> field_1230 = create("last_damage_player");
    /** ORIGIN: where the loot is rolled. */
    public static final class_169<class_243> field_24424 = create("origin");
    /** The state of a block whose drops are rolled (the mod names it not; block tables' conditions read it). */
    public static final class_169<class_2680> BLOCK_STATE = create("block_state");

    private static <T> class_169<T> create(String name) {
        return new class_169<>(class_2960.method_60656(name));
    }

    private class_181() {
    }
}
