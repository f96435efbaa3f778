// Stand-in for Minecraft's class_2621 (not served here): only what Melrovex calls.
package net.minecraft;

/**
 * RandomizableContainerBlockEntity: a container block entity that may hold a loot table, rolled into it
 * the first time its slots are read or a menu is opened on it.
 */
public abstract class class_2621 extends class_2624 implements class_8934 {
    private class_5321<class_52> lootTable;
    private long lootTableSeed;

    protected class_2621(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override
    public class_5321<class_52> getLootTable() {
        return lootTable;
    }

    @Override
    public void setLootTable(class_5321<class_52> lootTable) {
        this.lootTable = lootTable;
    }

    @Override
    public long getLootTableSeed() {
        return lootTableSeed;
    }

    @Override
    public void setLootTableSeed(long seed) {
        this.lootTableSeed = seed;
    }

    @Override
    public class_1937 method_10997() {
        return super.method_10997();
    }

    @Override
    public class_2338 method_11016() {
        return super.method_11016();
    }

    @Override
    public boolean method_5442() {
        unpackLootTable(null);
        return super.method_5442();
    }

    @Override
    public class_1799 method_5438(int slot) {
        unpackLootTable(null);
        return super.method_5438(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        unpackLootTable(null);
        return super.method_5434(slot, amount);
    }

    @Override
    public class_1799 method_5441(int slot) {
        unpackLootTable(null);
        return super.method_5441(slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        unpackLootTable(null);
        super.method_5447(slot, stack);
    }

    @Override
    public class_1703 createMenu(int containerId, class_1661 inventory, class_1657 player) {
        // This stub refuses every spectator; Minecraft refuses one only while a loot table is
        // still pending.
        if (player.method_7325()) {
            return null;
        }
        unpackLootTable(player);
        return method_5465(containerId, inventory);
    }
}
