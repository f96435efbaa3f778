// Stand-in for Minecraft's class_1735 (not served here): only what Melrovex calls.
package net.minecraft;

/** Slot: one container slot shown in a menu at x, y. */
public class class_1735 {
    /** container */
    public final class_1263 field_7871;
    private final int slot;
    /** index: the slot's place in its menu. */
    public int field_7874;
    /** x */
    public final int field_7873;
    /** y */
    public final int field_7872;

    public class_1735(class_1263 container, int slot, int x, int y) {
        this.field_7871 = container;
        this.slot = slot;
        this.field_7873 = x;
        this.field_7872 = y;
    }

    /** The slot's number in its container. */
    public int containerSlot() {
        return slot;
    }

    /** mayPlace */
    public boolean method_7680(class_1799 stack) {
        // Asks the container's canPlaceItem. Minecraft's Slot.mayPlace answers true unless a
        // subclass overrides it.
        return field_7871.method_5437(slot, stack);
    }

    /** mayPickup */
    public boolean method_7674(class_1657 player) {
        return true;
    }

    /** getMaxStackSize */
    public int method_7675() {
        return field_7871.method_5444();
    }

    /** getMaxStackSize(ItemStack) */
    public int method_7676(class_1799 stack) {
        return Math.min(method_7675(), stack.method_7914());
    }

    /** getItem */
    public class_1799 method_7677() {
        return field_7871.method_5438(slot);
    }

    /** hasItem */
    public boolean method_7681() {
        return !method_7677().method_7960();
    }

    /** set */
    public void method_7673(class_1799 stack) {
        field_7871.method_5447(slot, stack);
        method_7668();
    }

    /** setByPlayer */
    public void method_53512(class_1799 stack) {
        method_7673(stack);
    }

    /** setChanged */
    public void method_7668() {
        field_7871.method_5431();
    }

    /** remove: takes up to amount out of the slot. */
    public class_1799 method_7671(int amount) {
        return field_7871.method_5434(slot, amount);
    }

    /** onTake: the player took the stack out. */
    public void method_7667(class_1657 player, class_1799 stack) {
        method_7668();
    }

    /** onQuickCraft: a shift-click moved part of a crafted stack. */
    public void method_7670(class_1799 stack, class_1799 original) {
    }
}
