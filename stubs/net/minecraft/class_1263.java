// Stand-in for Minecraft's class_1263 (not served here): only what Melrovex calls.
package net.minecraft;

/** Container: numbered slots of stacks. */
public interface class_1263 extends class_3829 {
    /** getContainerSize */
    int method_5439();

    /** isEmpty */
    boolean method_5442();

    /** getItem */
    class_1799 method_5438(int slot);

    /** removeItem: takes up to amount off the slot. */
    class_1799 method_5434(int slot, int amount);

    /** removeItemNoUpdate: empties the slot and answers what was in it. */
    class_1799 method_5441(int slot);

    /** setItem */
    void method_5447(int slot, class_1799 stack);

    /** getMaxStackSize */
    default int method_5444() {
        return 64;
    }

    /** setChanged */
    void method_5431();

    /** stillValid: whether the player may still use the container. */
    boolean method_5443(class_1657 player);

    /** startOpen: a player opened a menu on the container. */
    default void method_5435(class_1657 player) {
    }

    /** stopOpen: a player closed a menu on the container. */
    default void method_5432(class_1657 player) {
    }

    /** canPlaceItem */
    default boolean method_5437(int slot, class_1799 stack) {
        return true;
    }

    /** stillValidBlockEntity: the block entity is in place and the player within eight blocks of it. */
    static boolean method_49105(class_2586 blockEntity, class_1657 player) {
        return !blockEntity.method_11015()
                && blockEntity.method_10997() == player.method_37908()
                && player.method_5707(blockEntity.method_11016().method_46558()) <= 64.0;
    }
}
