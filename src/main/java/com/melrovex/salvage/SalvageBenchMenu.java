/*
 * Server and client each build this menu with the same id-sorted recipe list, so a recipe index
 * means the same thing on both sides. The client picks a recipe as a button id, and the server
 * stores it in a synced property. Any change to the part slots recomputes the result slot through
 * updateResult. Taking the result, by hand or by shift-click, removes each matched part's count
 * and recomputes. Closing throws away the shown result and returns the parts to the player.
 */
package com.melrovex.salvage;

import com.melrovex.forge.AssemblingRecipe;
import com.melrovex.registry.ModBlocks;
import com.melrovex.registry.ModMenus;
import com.melrovex.registry.ModRecipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3914;
import net.minecraft.class_3915;
import net.minecraft.class_8786;

/**
 * The salvage bench's menu: three part slots, a result slot and the player's inventory. The
 * screen lists every salvaging recipe; picking one shows its result once the parts are in, and
 * taking the result uses up each part's count.
 */
public class SalvageBenchMenu extends class_1703 {
    public static final int INPUTS = 3;
    private static final int RESULT = INPUTS;
    private static final int INVENTORY_START = RESULT + 1;
    /**
     * Slot indices run 0 to 2 for parts, 3 for the result, 4 to 30 for the main inventory and 31
     * to 39 for the hotbar; 40 is an exclusive end.
     */
    private static final int INVENTORY_END = INVENTORY_START + 36;

    private final class_3914 access;
    private final class_1937 level;
    private final List<class_8786<SalvagingRecipe>> recipes;
    /**
     * Added to the menu's synced data at the end of the constructor, so an index set on the server
     * reaches the client.
     */
    private final class_3915 selected = class_3915.method_17403();

    private final class_1277 inputs = new class_1277(INPUTS) {
        @Override
        public void method_5431() {
            // Each edit to a part slot marks the inventory dirty, and the call below turns that
            // into a result recomputation.
            super.method_5431();
            method_7609(this);
        }
    };
    /**
     * Holds only a preview built from the parts, not stored items, which is why closing deletes it
     * rather than giving it back.
     */
    private final class_1277 output = new class_1277(1);

    public SalvageBenchMenu(int id, class_1661 inventory) {
        // This constructor uses the empty access.
        this(id, inventory, class_3914.field_17304);
    }

    public SalvageBenchMenu(int id, class_1661 inventory, class_3914 access) {
        super(ModMenus.SALVAGE_BENCH, id);
        this.access = access;
        this.level = inventory.field_7546.method_37908();
        // Sorted by id so that both sides agree on every index.
        this.recipes = new ArrayList<>(level.method_8433().method_30027(ModRecipes.SALVAGING));
        this.recipes.sort(Comparator.comparing(h -> h.comp_1932().toString()));
        // -1 means no recipe is picked, so the result stays empty until a click.
        selected.method_17404(-1);

        for (int i = 0; i < INPUTS; i++) method_7621(new class_1735(inputs, i, 20, 15 + i * 18));
        method_7621(new class_1735(output, 0, 143, 33) {
            @Override
            public boolean method_7680(class_1799 stack) {
                // Nothing can be placed into the result slot.
                return false;
            }

            @Override
            public void method_7667(class_1657 player, class_1799 stack) {
                // The crafted count is credited before the parts are removed. consumeParts has to
                // run while the parts still match, or assign would find nothing to take.
                stack.method_7982(player.method_37908(), player, stack.method_7947());
                consumeParts();
                super.method_7667(player, stack);
            }
        });

        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(inventory, col, 8 + col * 18, 142));

        method_17362(selected);
    }

    /** Every recipe the bench knows, in the order the screen lays them out. */
    public List<class_8786<SalvagingRecipe>> recipes() {
        return recipes;
    }

    /** The picked recipe's index, or -1 for none. */
    public int selectedIndex() {
        return selected.method_17407();
    }

    @Override
    public boolean method_7604(class_1657 player, int index) {
        // The button id comes from the client, so any index outside the recipe list is refused.
        if (index < 0 || index >= recipes.size()) return false;
        selected.method_17404(index);
        updateResult();
        return true;
    }

    @Override
    public void method_7609(class_1263 container) {
        super.method_7609(container);
        // Only part-slot changes recompute; writes to the output do not come back through here as
        // inputs.
        if (container == inputs) updateResult();
    }

    private AssemblingRecipe.Input input() {
        List<class_1799> items = new ArrayList<>(INPUTS);
        for (int i = 0; i < INPUTS; i++) items.add(inputs.method_5438(i));
        return new AssemblingRecipe.Input(items);
    }

    /** Shows the picked recipe's result while the parts are in, else nothing. */
    private void updateResult() {
        int index = selectedIndex();
        // A recipe with no valid assignment of parts to slots shows an empty result.
        if (index >= 0 && index < recipes.size() && recipes.get(index).comp_1933().assign(input()) != null) {
            output.method_5447(0, recipes.get(index).comp_1933().method_8116(input(), level.method_30349()));
        } else {
            output.method_5447(0, class_1799.field_8037);
        }
        // Pushes the new result slot contents to the client.
        method_7623();
    }

    /** Takes each part's count from the stack it was matched to. */
    private void consumeParts() {
        int index = selectedIndex();
        if (index < 0 || index >= recipes.size()) return;
        SalvagingRecipe recipe = recipes.get(index).comp_1933();
        // slots[i] is the part slot matched to ingredient i. With parts needing 2 and 1, matched
        // to slots 2 and 0, it takes 2 from slot 2 and 1 from slot 0.
        int[] slots = recipe.assign(input());
        // If the parts no longer match, nothing is removed.
        if (slots == null) return;
        for (int i = 0; i < slots.length; i++) inputs.method_5434(slots[i], recipe.ingredients().get(i).count());
        updateResult();
    }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        class_1735 slot = field_7761.get(index);
        if (!slot.method_7681()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 original = stack.method_7972();
        if (index == RESULT) {
            // The last flag fills from the end of the range, hotbar first, and the same quick-move
            // call reports a crafted result move through method_7670.
            if (!method_7616(stack, INVENTORY_START, INVENTORY_END, true)) return class_1799.field_8037;
            slot.method_7670(stack, original);
        } else if (index < INPUTS) {
            if (!method_7616(stack, INVENTORY_START, INVENTORY_END, false)) return class_1799.field_8037;
        } else if (!method_7616(stack, 0, INPUTS, false)) {
            // Nothing fits the part slots: move between inventory and hotbar.
            int hotbarStart = INVENTORY_START + 27;
            // Main inventory items go to the hotbar and hotbar items go to the main inventory.
            if (index < hotbarStart ? !method_7616(stack, hotbarStart, INVENTORY_END, false)
                                    : !method_7616(stack, INVENTORY_START, hotbarStart, false)) {
                return class_1799.field_8037;
            }
        }
        if (stack.method_7960()) slot.method_53512(class_1799.field_8037);
        slot.method_7668();
        // An unchanged count means nothing moved, so it reports no transfer.
        if (stack.method_7947() == original.method_7947()) return class_1799.field_8037;
        // For the result slot this runs the slot's take handler, which removes the parts.
        slot.method_7667(player, stack);
        return original;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        // Valid only while the bench block is still at the access position and the player is in
        // range.
        return method_17695(access, player, ModBlocks.SALVAGE_BENCH);
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        // Discards the preview so it can't be kept without spending parts.
        output.method_5441(0);
        // Parts go back to the player's inventory or drop at them.
        method_7607(player, inputs);
    }
}
