// Stand-in for Minecraft's class_1834 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/** Tiers: the tool materials the mod's weapons are made of. */
public enum class_1834 {
    /** IRON */
    field_8923(250, 6.0F, 2.0F, "incorrect_for_iron_tool"),
    /** NETHERITE */
    field_22033(2031, 9.0F, 4.0F, "incorrect_for_netherite_tool");

    private final int uses;
    private final float speed;
    private final float attackDamageBonus;
    private final class_6862<class_2248> incorrectBlocks;

    /**
     * Unlike Minecraft's Tiers, this stub has no enchantment value or repair ingredient.
     */
    class_1834(int uses, float speed, float attackDamageBonus, String incorrectTag) {
        this.uses = uses;
        this.speed = speed;
        this.attackDamageBonus = attackDamageBonus;
        this.incorrectBlocks = class_6862.method_40092(class_7924.field_41254, class_2960.method_60656(incorrectTag));
    }

    /** Durability of tools of this tier. */
    public int uses() {
        return uses;
    }

    /** Mining speed on the blocks the tool is for. */
    public float speed() {
        return speed;
    }

    /** Attack damage added to a weapon's base. */
    public float attackDamageBonus() {
        return attackDamageBonus;
    }

    /** createToolProperties: no drops from the tier's incorrect blocks, the tier's speed and drops on the tag's blocks. */
    public class_9424 method_58418(class_6862<class_2248> minesTag) {
        return new class_9424(List.of(
                new class_9424.Rule(incorrectBlocks, null, false),
                new class_9424.Rule(minesTag, speed, true)), 1.0F, 1);
    }
}
