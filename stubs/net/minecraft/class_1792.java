// Stand-in for Minecraft's class_1792 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Item: one shared object per kind of item. It keeps its properties (stack size, durability, rarity,
 * fire resistance, food, default data components) and offers the overridable hooks that the game calls
 * for a stack of it; the plain versions below do what an unremarkable item does.
 */
public class class_1792 implements class_1935 {
    /** BASE_ATTACK_DAMAGE_ID: the id of a weapon's own attack damage modifier. */
    protected static final class_2960 field_8006 = class_2960.method_60656("base_attack_damage");
    /** BASE_ATTACK_SPEED_ID */
    protected static final class_2960 field_8001 = class_2960.method_60656("base_attack_speed");
    private static final Map<class_2248, class_1792> BY_BLOCK = new IdentityHashMap<>();

    private final int maxStackSize;
    private final int maxDamage;
    private final class_1814 rarity;
    private final boolean fireResistant;
    private final class_4174 food;
    private final class_9323 components;

    public class_1792(class_1792.class_1793 properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.food = properties.food;
        this.components = properties.components.copy();
    }

    /** byBlock: the block item made for a block, or air when it has none (what Block#asItem answers). */
    public static class_1792 method_7867(class_2248 block) {
        class_1792 item = BY_BLOCK.get(block);
        return item != null ? item : class_1802.field_8162;
    }

    static void registerBlockItem(class_2248 block, class_1792 item) {
        BY_BLOCK.putIfAbsent(block, item);
    }

    /** asItem */
    @Override
    public class_1792 method_8389() {
        return this;
    }

    /** components: the item's default data components (a stack starts from these). */
    public class_9323 method_57347() {
        return components;
    }

    /** The stack size limit set by the properties (1 for items with durability). */
    public int maxStackSize() {
        return maxStackSize;
    }

    /** The durability set by the properties, 0 if the item does not wear. */
    public int maxDamage() {
        return maxDamage;
    }

    public class_1814 rarity() {
        return rarity;
    }

    public boolean fireResistant() {
        return fireResistant;
    }

    /** The food this item is, or null. */
    public class_4174 food() {
        return food;
    }

    /** use: called when a player uses the item in the air. Food starts being eaten; others pass. */
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Eating starts here even when the player is too full to eat. Minecraft's use fails then,
        // unless the food can always be eaten.
        if (food != null) {
            player.method_6019(hand);
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22430(stack);
    }

    /** useOn: called when a player uses the item on a block. */
    public class_1269 method_7884(class_1838 context) {
        return class_1269.field_5811;
    }

    /** appendHoverText */
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 flag) {
    }

    /** onUseTick: every tick while the item is being used. */
    public void method_7852(class_1937 level, class_1309 entity, class_1799 stack, int remainingUseDuration) {
    }

    /** releaseUsing: the user let go before the use finished. */
    public void method_7840(class_1799 stack, class_1937 level, class_1309 entity, int timeLeft) {
    }

    /** finishUsingItem: the use ran its full duration. Food is eaten. */
    public class_1799 method_7861(class_1799 stack, class_1937 level, class_1309 entity) {
        if (food != null) {
            return entity.method_18866(level, stack, food);
        }
        return stack;
    }

    /** getUseDuration: ticks a use lasts (32 for food, 0 for items that are not held in use). */
    public int method_7881(class_1799 stack, class_1309 entity) {
        return food != null ? food.eatDurationTicks() : 0;
    }

    /** getUseAnimation */
    public class_1839 method_7853(class_1799 stack) {
        return food != null ? class_1839.EAT : class_1839.NONE;
    }

    /** hurtEnemy: after the holder hit a living entity; true if the item counts the hit. */
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return false;
    }

    /** postHurtEnemy: after hurtEnemy answered true. */
    public void method_59978(class_1799 stack, class_1309 target, class_1309 attacker) {
    }

    /** inventoryTick: every tick for each stack in an entity's inventory. */
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slot, boolean selected) {
    }

    /** canAttackBlock: false keeps a holder in creative from breaking blocks. */
    public boolean method_7885(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
        return true;
    }

    /** isFoil: whether the stack glints (nothing is enchanted in this game). */
    public boolean method_7870(class_1799 stack) {
        // Always false here. Minecraft's isFoil is true for an enchanted stack.
        return false;
    }

    /** isEnchantable (nothing is enchanted in this game). */
    public boolean method_7886(class_1799 stack) {
        return false;
    }

    /** isBarVisible: the durability bar under the icon. */
    public boolean method_31567(class_1799 stack) {
        return stack.isDamageableItem();
    }

    /** getBarWidth: 0..13. */
    public int method_31569(class_1799 stack) {
        int max = stack.maxDamage();
        return max <= 0 ? 13 : Math.round(13.0F - stack.damage() * 13.0F / max);
    }

    /** getBarColor */
    public int method_31571(class_1799 stack) {
        int max = stack.maxDamage();
        float f = max <= 0 ? 1.0F : Math.max(0.0F, (max - (float) stack.damage()) / max);
        return java.awt.Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }

    /** getDefaultAttributeModifiers: the attribute modifiers the item gives when held or worn. */
    public class_9285 method_7844() {
        class_9285 modifiers = components.method_57829(class_9334.ATTRIBUTE_MODIFIERS);
        return modifiers != null ? modifiers : class_9285.EMPTY;
    }

    /** Fabric API's FabricItem hook: whether a component change replays the hand's equip animation. */
    public boolean allowComponentsUpdateAnimation(class_1657 player, class_1268 hand, class_1799 oldStack, class_1799 newStack) {
        return true;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Properties: the settings an item is built from. */
    public static class class_1793 {
        int maxStackSize = 64;
        int maxDamage;
        class_1814 rarity = class_1814.COMMON;
        boolean fireResistant;
        class_4174 food;
        final class_9323 components = new class_9323();

        public class_1793() {
        }

        /** stacksTo */
        public class_1793 method_7889(int size) {
            this.maxStackSize = size;
            return this;
        }

        /** durability: also limits the stack to one. */
        public class_1793 method_7895(int durability) {
            this.maxDamage = durability;
            this.maxStackSize = 1;
            return this;
        }

        /** rarity */
        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        /** fireResistant */
        public class_1793 method_24359() {
            this.fireResistant = true;
            return this;
        }

        /** food */
        public class_1793 method_19265(class_4174 food) {
            this.food = food;
            return this;
        }

        /** component: a default data component of the item. */
        public <T> class_1793 method_57349(class_9331<T> type, T value) {
            components.set(type, value);
            return this;
        }

        /** attributes: the default attribute modifiers. */
        public class_1793 method_57348(class_9285 modifiers) {
            return method_57349(class_9334.ATTRIBUTE_MODIFIERS, modifiers);
        }
    }

    /** TooltipContext: what a tooltip is built in. */
    public interface class_9635 {
        /** A context with nothing in it (no registries, no map data). */
        class_9635 EMPTY = new class_9635() {
        };
    }
}
