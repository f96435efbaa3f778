/*
 * An item bound to one forge design, fixed at construction. While it sits in a player's inventory
 * on the server, a sun-design core teaches that player the Sunforging. The check runs on every
 * tenth tick of the carrying entity's age.
 */
package com.melrovex.forge;

import com.melrovex.foundry.Sunforging;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

/** A forge core of one {@link ForgeDesign}. */
public class ForgeCoreItem extends class_1792 {
    private final ForgeDesign design;

    public ForgeCoreItem(ForgeDesign design, class_1792.class_1793 settings) {
        super(settings);
        // The design never changes after construction, so a core's design depends only on the
        // registered item.
        this.design = design;
    }

    public ForgeDesign design() {
        return design;
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
        // Carrying a sun core teaches the player the Sunforging; checked every 10 ticks.
        if (design == ForgeDesign.SUN && !level.field_9236 && entity instanceof class_1657 p
                && (entity.field_6012 % 10) == 0) {
            // This runs again every tenth tick for as long as the core is carried, so learn is
            // called repeatedly rather than once.
            Sunforging.learn(p);
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
        tooltip.add(class_2561.method_43471("item.melrovex.forge_core.tooltip").method_27692(class_124.field_1080));
    }
}
