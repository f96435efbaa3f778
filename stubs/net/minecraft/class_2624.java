// Stand-in for Minecraft's class_2624 (not served here): only what Melrovex calls.
package net.minecraft;

/** BaseContainerBlockEntity: a block entity whose slots are a container and that opens a menu. */
public abstract class class_2624 extends class_2586 implements class_1263, class_3908 {
    protected class_2624(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    /** getItems */
    protected abstract class_2371<class_1799> method_11282();

    /** setItems */
    protected abstract void method_11281(class_2371<class_1799> items);

    /** getDefaultName */
    protected abstract class_2561 method_17823();

    /** createMenu(int, Inventory) */
    protected abstract class_1703 method_5465(int containerId, class_1661 inventory);

    @Override
    public class_2561 method_5476() {
        // Always the default name, whereas Minecraft returns a custom name when one is set.
        return method_17823();
    }

    @Override
    public class_1703 createMenu(int containerId, class_1661 inventory, class_1657 player) {
        // Ignores the player, so a menu always opens, whereas Minecraft returns null when the
        // container's lock refuses that player.
        return method_5465(containerId, inventory);
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : method_11282()) {
            if (!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return method_11282().get(slot);
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 taken = class_1262.method_5430(method_11282(), slot, amount);
        if (!taken.method_7960()) {
            method_5431();
        }
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        return class_1262.method_5428(method_11282(), slot);
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        method_11282().set(slot, stack);
        method_5431();
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return class_1263.method_49105(this, player);
    }

    @Override
    public void method_5448() {
        method_11282().clear();
    }
}
