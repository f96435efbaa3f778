/*
 * A horizontal-facing block that holds no items of its own. Using it on the server opens a
 * SalvageBenchMenu tied to this level and position; on the client the use just reports success.
 * Placement turns it toward the player.
 */
package com.melrovex.salvage;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2383;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_3726;
import net.minecraft.class_3914;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_747;

/** The salvage bench: a work surface that opens the {@link SalvageBenchMenu}. It keeps nothing. */
public class SalvageBenchBlock extends class_2383 {
    public static final MapCodec<SalvageBenchBlock> CODEC = method_54094(SalvageBenchBlock::new);
    /**
     * The menu title is a translatable text, so its wording comes from the language files under
     * this key.
     */
    private static final class_2561 TITLE = class_2561.method_43471("container.melrovex.salvage_bench");

    // A bench top on a lower body.
    private static final class_265 SHAPE = class_2248.method_9541(0, 0, 0, 16, 14, 16);

    public SalvageBenchBlock(class_4970.class_2251 properties) {
        super(properties);
        // Sets north as the default facing so a full state exists before placement chooses one.
        method_9590(field_10647.method_11664().method_11657(field_11177, class_2350.field_11043));
    }

    @Override
    protected MapCodec<SalvageBenchBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11177);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Faces opposite the player's horizontal facing: a player looking south places it facing
        // north, toward them.
        return method_9564().method_11657(field_11177, context.method_8042().method_10153());
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // A single full-width box 14 pixels tall.
        return SHAPE;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player,
                                      class_3965 hit) {
        // The client only reports success; the menu is opened and synced from the server side.
        if (level.field_9236) return class_1269.field_5812;
        // The access made from level and pos lets the menu later check that the bench still stands
        // and the player is close.
        player.method_17355(new class_747(
                (id, inventory, p) -> new SalvageBenchMenu(id, inventory, class_3914.method_17392(level, pos)), TITLE));
        return class_1269.field_21466;
    }
}
