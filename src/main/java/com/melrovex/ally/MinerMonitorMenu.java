/*
 * Builds the monitor's screen handler: one grace cell slot, a 3×3 grid of take-only ore slots,
 * then the player's 27 inventory slots and 9 hotbar slots, in that index order. On the server it
 * is built over the block entity and its live readouts. The client constructor uses an empty
 * ten-slot container and a five-value array that synced values fill. Shift-click moves follow the
 * same index ranges, and the menu stays usable only while the monitor exists and the player is
 * within 8 blocks.
 */
package com.melrovex.ally;

import com.melrovex.grace.GraceCellItem;
import com.melrovex.registry.ModMenus;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_3913;
import net.minecraft.class_3919;

import org.jetbrains.annotations.Nullable;

/** The monitor's menu: the grace cell slot paid per trip, the nine ore slots,
 *  the player's inventory, and the console's readouts. */
public class MinerMonitorMenu extends class_1703 {

    /**
     * Menu slots 0 to 9 mirror the container. Player slots run from 10 up to but not including 46,
     * and the last nine of those are the hotbar.
     */
    private static final int INVENTORY_START = MinerMonitorBlockEntity.SIZE; // 1 cell + 9 ore slots
    private static final int INVENTORY_END = 46;

    private final class_3913 data;
    @Nullable
    private final MinerMonitorBlockEntity monitor;

    public MinerMonitorMenu(int id, class_1661 inventory) {
        // Client-side constructor; monitor stays null, so the distance check always passes here.
        this(id, inventory, new class_1277(MinerMonitorBlockEntity.SIZE), new class_3919(5), null);
    }

    public MinerMonitorMenu(int id, class_1661 inventory, final MinerMonitorBlockEntity monitor) {
        this(id, inventory, monitor, monitor.data, monitor);
    }

    private MinerMonitorMenu(int id, class_1661 inventory, class_1263 container, class_3913 data,
                             @Nullable MinerMonitorBlockEntity monitor) {
        super(ModMenus.MINER_MONITOR, id);
        this.data = data;
        this.monitor = monitor;

        method_7621(new class_1735(container, MinerMonitorBlockEntity.CELL, 26, 35) {
            @Override public boolean method_7680(class_1799 stack) { return stack.method_7909() instanceof GraceCellItem; }
            // Only a grace cell fits, and only one at a time.
            @Override public int method_7675() { return 1; }
        });

        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                method_7621(new class_1735(container, MinerMonitorBlockEntity.ORES + r * 3 + c, 116 + c * 18, 17 + r * 18) {
                    // Players can take ore out but can never place items here.
                    @Override public boolean method_7680(class_1799 stack) { return false; }
                });

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(inventory, col, 8 + col * 18, 142));

        // Registers the readouts so they sync to the client.
        method_17360(data);
    }

    /** 0 status, 1 seconds to next trip, 2 seconds per trip, 3 grace charge,
     *  4 grace needed per trip. */
    public int status() { return data.method_17390(0); }
    public int secondsLeft() { return data.method_17390(1); }
    public int tripSeconds() { return data.method_17390(2); }
    public int grace() { return data.method_17390(3); }
    public int cost() { return data.method_17390(4); }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        if (index < INVENTORY_START) {
            // Container slots move into the player's slots, filling from the hotbar end.
            if (!method_7616(stack, INVENTORY_START, INVENTORY_END, true)) return class_1799.field_8037;
        } else if (stack.method_7909() instanceof GraceCellItem) {
            // A grace cell from the player goes only into slot 0; if that slot is full, nothing
            // moves.
            if (!method_7616(stack, MinerMonitorBlockEntity.CELL, MinerMonitorBlockEntity.CELL + 1, false)) return class_1799.field_8037;
        } else {
            // Anything else just moves between inventory and hotbar.
            int hotbarStart = INVENTORY_START + 27;
            // Main inventory indices 10 to 36 move to the hotbar at 37 to 45, and hotbar items
            // move back the other way.
            if (index < hotbarStart ? !method_7616(stack, hotbarStart, INVENTORY_END, false)
                                    : !method_7616(stack, INVENTORY_START, hotbarStart, false)) {
                return class_1799.field_8037;
            }
        }
        // An emptied source slot is cleared without its change callbacks.
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037);
        slot.method_7668();
        // If nothing moved, the empty result ends the shift-click.
        if (stack.method_7947() == original.method_7947()) return class_1799.field_8037;
        slot.method_7667(player, stack);
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // A squared distance of 64 means within 8 blocks of the monitor's center.
        return monitor == null
            || (!monitor.method_11015() && player.method_5707(monitor.method_11016().method_46558()) <= 64);
    }
}
