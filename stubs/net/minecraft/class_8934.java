// Stand-in for Minecraft's class_8934 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * RandomizableContainer: a container that holds a loot table key (and seed) until it is first opened;
 * then unpackLootTable rolls the table into it.
 */
public interface class_8934 extends class_1263 {
    String LOOT_TABLE_TAG = "LootTable";
    String LOOT_TABLE_SEED_TAG = "LootTableSeed";

    class_5321<class_52> getLootTable();

    void setLootTable(class_5321<class_52> lootTable);

    long getLootTableSeed();

    void setLootTableSeed(long seed);

    /** The level the container is in (null when not placed). */
    class_1937 method_10997();

    /** The container's position. */
    class_2338 method_11016();

    /** setLootTable(key, seed) */
    default void method_54867(class_5321<class_52> lootTable, long seed) {
        setLootTable(lootTable);
        setLootTableSeed(seed);
    }

    /** setBlockEntityLootTable: gives the container at pos the table, with a seed from the random source. */
    static void method_54868(class_1922 level, class_5819 random, class_2338 pos, class_5321<class_52> lootTable) {
        if (level.method_8321(pos) instanceof class_8934 container) {
            container.method_54867(lootTable, random.method_43055());
        }
    }

    /** tryLoadLootTable: reads the table key and seed; true if the tag had a table. */
    default boolean method_54871(class_2487 tag) {
        if (tag.method_10573(LOOT_TABLE_TAG, 8)) {
            setLootTable(class_5321.method_29179(class_7924.field_50079, class_2960.method_60654(tag.method_10558(LOOT_TABLE_TAG))));
            setLootTableSeed(tag.method_10537(LOOT_TABLE_SEED_TAG));
            return true;
        }
        return false;
    }

    /** trySaveLootTable: writes the table key and seed; true if there was a table (the items are then not saved). */
    default boolean method_54872(class_2487 tag) {
        class_5321<class_52> lootTable = getLootTable();
        if (lootTable == null) {
            return false;
        }
        tag.method_10582(LOOT_TABLE_TAG, lootTable.method_29177().toString());
        if (getLootTableSeed() != 0L) {
            tag.method_10544(LOOT_TABLE_SEED_TAG, getLootTableSeed());
        }
        return true;
    }

    /**
     * unpackLootTable: on the server, rolls the held table into the container (with the opening player as
     * this entity) and forgets it.
     */
    default void unpackLootTable(class_1657 player) {
        class_5321<class_52> lootTable = getLootTable();
        if (lootTable == null || !(method_10997() instanceof class_3218 level)) {
            return;
        }
        class_52 table = level.method_8503().method_58576().method_58295(lootTable);
        setLootTable(null);
        class_8567.class_8568 params = new class_8567.class_8568(level)
                .method_51874(class_181.field_24424, class_243.method_24953(method_11016()));
        // Unlike Minecraft, the player's luck is not applied and no loot-generation advancement
        // trigger fires for them.
        if (player != null) {
            params.method_51874(class_181.field_1226, player);
        }
        table.fill(this, params.method_51875(class_173.field_1179), getLootTableSeed());
        method_5431();
    }
}
