// Stand-in for Minecraft's class_1657 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** A player: inventory, abilities, food, cooldowns, and the messages shown to them. */
public abstract class class_1657 extends class_1309 {
    static final class_1299<class_1657> TYPE = class_2378.method_10230(class_7923.field_41177,
            class_2960.method_60656("player"), class_1299.class_1300
            .<class_1657>method_5903((type, level) -> null, class_1311.field_17715)
            .method_17687(0.6F, 1.8F).method_55687(1.62F).attributes(class_1657::playerAttributes)
            .method_5905("player"));

    private final String name;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    protected class_1702 foodData = new class_1702();
    private final class_1796 cooldowns = new class_1796();
    private final List<class_2561> messages = new ArrayList<>();
    private boolean spectator;
    private boolean creative;
    private int attackStrengthTicker;
    @Nullable
    private class_1703 openMenu;
    private int nextContainerId;

    protected class_1657(class_1937 level, String name, UUID uuid) {
        super(TYPE, level);
        this.name = name;
        this.uuid = uuid;
        this.inventory = new class_1661(this);
    }

    /** The attributes every player has. */
    static class_5132.class_5133 playerAttributes() {
        return class_1309.livingAttributes()
                .method_26868(class_5134.field_23721, 1.0)
                .method_26868(class_5134.field_23719, 0.1)
                .add(class_5134.field_23723)
                .add(class_5134.field_23722)
                .add(class_5134.field_23728)
                .add(class_5134.field_47759)
                .add(class_5134.field_47760)
                .add(class_5134.field_23720);
    }

    @Override
    public class_2561 typeName() {
        return class_2561.method_43470(name);
    }

    // ---- inventory, abilities, food, cooldowns ----

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public void method_7355() {
    }

    /** The player's hunger. */
    public class_1702 foodData() {
        return foodData;
    }

    public void method_7322(float exhaustion) {
        if (!abilities.invulnerable && !method_37908().field_9236) {
            foodData.addExhaustion(exhaustion);
        }
    }

    public class_1796 method_7357() {
        return cooldowns;
    }

    @Override
    public class_1799 method_6118(class_1304 slot) {
        if (slot == class_1304.field_6173) {
            return inventory.method_7391();
        }
        return super.method_6118(slot);
    }

    @Override
    public void method_5673(class_1304 slot, class_1799 stack) {
        if (slot == class_1304.field_6173) {
            inventory.method_5447(inventory.field_7545, stack);
            updateEquipmentModifiers();
            return;
        }
        super.method_5673(slot, stack);
    }

    /** Drops a stack in front of the player; answers the item entity, or null. */
    @Nullable
    public class_1542 method_7328(class_1799 stack, boolean traceItem) {
        if (stack.method_7960()) {
            return null;
        }
        // The item gets the short constructor's fixed upward push, while Minecraft's drop throws
        // it along the direction the player is looking.
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23320() - 0.3, method_23321(), stack);
        item.method_6982(40);
        if (traceItem) {
            item.method_48349(method_5667());
        }
        if (!method_37908().field_9236) {
            method_37908().method_8649(item);
        }
        return item;
    }

    // ---- game mode ----

    public boolean method_7325() {
        return spectator;
    }

    public boolean method_7337() {
        return creative;
    }

    /** Sets the game mode flags (creative builds instantly and may fly). */
    public void setGameMode(boolean creative, boolean spectator) {
        this.creative = creative;
        this.spectator = spectator;
        abilities.field_7477 = creative;
        abilities.field_7478 = creative || spectator;
        abilities.invulnerable = creative || spectator;
    }

    public boolean method_7256(class_1657 other) {
        // This stub always answers true, whereas Minecraft answers false for two players on the
        // same team when that team turns off friendly fire.
        return true;
    }

    public boolean method_21823() {
        return method_5715();
    }

    // ---- messages ----

    public void method_7353(class_2561 message, boolean actionBar) {
        messages.add(message);
    }

    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    /** Every message shown to this player, in order. */
    public List<class_2561> messages() {
        return Collections.unmodifiableList(messages);
    }

    // ---- combat ----

    public float method_7279() {
        return (float) (1.0 / method_45325(class_5134.field_23723) * 20.0);
    }

    public float method_7261(float partialTick) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + partialTick) / method_7279()));
    }

    /**
     * The player's attack on an entity (after AttackEntityCallback passed): the attack damage, scaled by how
     * charged the attack is, through a player-attack source; on a hit the held item's hurtEnemy (then
     * postHurtEnemy) runs. The charge starts over.
     */
    public void attack(class_1297 target) {
        updateEquipmentModifiers();
        float charge = method_7261(0.5F);
        // Damage is scaled only by charge here, with no critical hit, sweep, knockback or
        // enchantment bonus, all of which Minecraft's attack can add.
        float damage = (float) method_45325(class_5134.field_23721) * (0.2F + charge * charge * 0.8F);
        attackStrengthTicker = 0;
        if (damage > 0.0F && target.method_5643(method_48923().method_48802(this), damage)
                && target instanceof class_1309 living) {
            class_1799 weapon = method_6047();
            if (!weapon.method_7960() && weapon.method_7909().method_7873(weapon, living, this)) {
                weapon.method_7909().method_59978(weapon, living, this);
            }
        }
    }

    // ---- eating, riding, scoping ----

    @Override
    public class_1799 method_18866(class_1937 level, class_1799 stack, class_4174 food) {
        foodData.eat(food);
        return super.method_18866(level, stack, food);
    }

    public boolean method_21824() {
        return method_5715();
    }

    /** isScoping: using the vanilla spyglass itself (not an item built on it). */
    public boolean method_31550() {
        return method_6115() && method_6030().method_7909().getClass() == class_5538.class;
    }

    @Override
    public void method_5842() {
        if (method_21824() && method_5765()) {
            method_5848();
        }
        super.method_5842();
    }

    /** Closes the open menu. */
    public void method_7346() {
        if (openMenu != null) {
            openMenu.method_7595(this);
            openMenu = null;
        }
    }

    /** Opens the provider's menu; answers its container id, or empty. */
    public java.util.OptionalInt method_17355(@Nullable class_3908 provider) {
        if (provider == null) {
            return java.util.OptionalInt.empty();
        }
        method_7346();
        nextContainerId = nextContainerId % 100 + 1;
        class_1703 menu = provider.createMenu(nextContainerId, inventory, this);
        if (menu == null) {
            return java.util.OptionalInt.empty();
        }
        openMenu = menu;
        return java.util.OptionalInt.of(nextContainerId);
    }

    /** The menu open now, or null. */
    @Nullable
    public class_1703 openMenu() {
        return openMenu;
    }

    // ---- ticking ----

    @Override
    public void method_5773() {
        attackStrengthTicker++;
        cooldowns.method_7903();
        super.method_5773();
        inventory.tick();
        if (!method_37908().field_9236) {
            foodData.method_7588(this);
        }
    }

    @Override
    protected void method_6108() {
        field_6213++;
    }

    /**
     * This stub writes nothing beyond the living-entity data, while Minecraft's player also saves
     * its inventory, selected slot, abilities and food there.
     */
    @Override
    public void method_5652(class_2487 tag) {
        super.method_5652(tag);
    }

    @Override
    public void method_5749(class_2487 tag) {
        super.method_5749(tag);
    }
}
