// Stand-in for Minecraft's class_1707 (not served here): only what Melrovex calls.
package net.minecraft;

/** ChestMenu: rows of nine container slots over the player's inventory. */
public class class_1707 extends class_1703 {
    private final class_1263 container;
    private final int rows;

    public class_1707(class_3917<?> type, int containerId, class_1661 inventory, class_1263 container, int rows) {
        super(type, containerId);
        this.container = container;
        this.rows = rows;
        // Minecraft first checks that the container has at least rows times nine slots, but this
        // stub does not.
        container.method_5435(inventory.field_7546);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 9; c++) {
                method_7621(new class_1735(container, c + r * 9, 8 + c * 18, 18 + r * 18));
            }
        }
        int top = (rows - 4) * 18;
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                method_7621(new class_1735(inventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18 + top));
            }
        }
        for (int c = 0; c < 9; c++) {
            method_7621(new class_1735(inventory, c, 8 + c * 18, 161 + top));
        }
    }

    /** threeRows: a 27-slot chest menu over the container. */
    public static class_1707 method_19245(int containerId, class_1661 inventory, class_1263 container) {
        // The menu type is null here, where Minecraft gives the nine-by-three generic menu type.
        return new class_1707(null, containerId, inventory, container, 3);
    }

    public class_1263 container() {
        return container;
    }

    public int rows() {
        return rows;
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) {
            return class_1799.field_8037;
        }
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        int containerSlots = rows * 9;
        if (index < containerSlots) {
            if (!method_7616(stack, containerSlots, field_7761.size(), true)) {
                return class_1799.field_8037;
            }
        } else if (!method_7616(stack, 0, containerSlots, false)) {
            return class_1799.field_8037;
        }
        if (stack.method_7960()) {
            slot.method_53512(class_1799.field_8037);
        } else {
            slot.method_7668();
        }
        return original;
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        container.method_5432(player);
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return container.method_5443(player);
    }
}
