/*
 * Builds the Litany Forge menu over the heart's own container and shares three ints with the
 * client: the design, the progress and the pause flag. On the server, the heart constructor wraps
 * heart.items and a live view of the heart. On the client, the two-argument constructor uses an
 * empty 7-slot container, a 3-int array filled by sync, and a null heart. Recipe buttons are sent
 * as ids into the sorted list from ForgeHeartBlockEntity.recipes, and the heart carries out or
 * refuses each request.
 */
package com.melrovex.forge;

import com.melrovex.registry.ModMenus;

import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3913;
import net.minecraft.class_3919;
import net.minecraft.class_8786;

import org.jetbrains.annotations.Nullable;

/**
 * The Litany Forge menu: six part slots on the tablet, the output socket and the player's
 * inventory, plus the forge's design, progress and pause flag. A recipe button starts that
 * recipe (index), or keeps repeating it while the parts last (index + 1000).
 */
public class ForgeMenu extends class_1703 {
    /**
     * Menu slot layout: 0 to 5 are parts, 6 is the socket, 7 to 33 the main inventory and 34 to 42
     * the hotbar. INVENTORY_END is 43 and is exclusive.
     */
    private static final int INVENTORY_START = ForgeHeartBlockEntity.SIZE;
    private static final int INVENTORY_END = INVENTORY_START + 36;
    /**
     * A button id of 1002 asks to repeat recipe 2, and 2 asks for it once.
     */
    private static final int REPEAT = 1000;

    private final class_3913 data;
    private final class_1937 level;
    @Nullable
    private final ForgeHeartBlockEntity heart;

    public ForgeMenu(int id, class_1661 inventory) {
        this(id, inventory, new class_1277(ForgeHeartBlockEntity.SIZE), new class_3919(3), null);
    }

    public ForgeMenu(int id, class_1661 inventory, ForgeHeartBlockEntity heart) {
        this(id, inventory, heart.items, dataOf(heart), heart);
    }

    private ForgeMenu(int id, class_1661 inventory, class_1263 container, class_3913 data,
                      @Nullable ForgeHeartBlockEntity heart) {
        super(ModMenus.LITANY_FORGE, id);
        this.data = data;
        this.heart = heart;
        // The level is kept so the recipe list can be built on either side.
        this.level = inventory.field_7546.method_37908();

        // The tablet: two columns of three wells.
        for (int i = 0; i < ForgeHeartBlockEntity.INPUTS; i++)
            method_7621(new class_1735(container, i, 17 + (i % 2) * 18, 17 + (i / 2) * 18));
        // The output socket takes nothing in.
        method_7621(new class_1735(container, ForgeHeartBlockEntity.OUTPUT, 143, 35) {
            @Override
            public boolean method_7680(class_1799 stack) {
                return false;
            }
        });

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(inventory, col, 8 + col * 18, 142));

        // Registers the three values for syncing to the client's array.
        method_17360(data);
    }

    /** 0 design, 1 progress in thousandths, 2 paused. */
    private static class_3913 dataOf(ForgeHeartBlockEntity heart) {
        return new class_3913() {
            @Override
            public int method_17390(int i) {
                return switch (i) {
                    case 0 -> heart.design.ordinal();
                    // Progress travels as an int in thousandths, so 0.4567 is sent as 457.
                    case 1 -> (int) Math.round(heart.progress() * 1000);
                    default -> heart.paused() ? 1 : 0;
                };
            }

            @Override
            public void method_17391(int i, int v) {
            }

            @Override
            public int method_17389() {
                return 3;
            }
        };
    }

    public ForgeDesign design() {
        ForgeDesign[] all = ForgeDesign.values();
        int i = data.method_17390(0);
        // An ordinal outside the enum falls back to DUSK.
        return i >= 0 && i < all.length ? all[i] : ForgeDesign.DUSK;
    }

    /** The recipes this forge's design may assemble, in the order the buttons show them. */
    public List<class_8786<AssemblingRecipe>> recipes() {
        return ForgeHeartBlockEntity.recipes(level, design());
    }

    /** 0..1 through the current assembly. */
    public double progress() {
        return data.method_17390(1) / 1000.0;
    }

    /** Whether an assembly is waiting (forge asleep or socket full). */
    public boolean paused() {
        return data.method_17390(2) != 0;
    }

    @Override
    public boolean method_7604(class_1657 player, int id) {
        // id % 1000 takes the recipe index from either form. Negative ids give a negative index
        // and are refused.
        int index = id % REPEAT;
        if (index < 0 || index >= recipes().size()) return false;
        // The client only checks the index; the heart decides.
        return heart == null || heart.start(index, id >= REPEAT);
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        if (index < INVENTORY_START) {
            // Shift-clicking from a forge slot fills the player's inventory starting from its end.
            if (!method_7616(stack, INVENTORY_START, INVENTORY_END, true)) return class_1799.field_8037;
        } else if (!method_7616(stack, 0, ForgeHeartBlockEntity.INPUTS, false)) {
            int hotbarStart = INVENTORY_START + 27;
            if (index < hotbarStart ? !method_7616(stack, hotbarStart, INVENTORY_END, false)
                                    : !method_7616(stack, INVENTORY_START, hotbarStart, false)) {
                return class_1799.field_8037;
            }
        }
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037);
        slot.method_7668();
        // When nothing moved, returning empty ends the repeated shift-click transfer.
        if (stack.method_7947() == original.method_7947()) return class_1799.field_8037;
        slot.method_7667(player, stack);
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // The menu stays open only while the heart exists, the forge is awake and the player is
        // within 8 blocks (64 squared).
        return heart == null
                || (!heart.method_11015() && heart.awake
                && player.method_5707(heart.method_11016().method_46558()) <= 64);
    }
}
