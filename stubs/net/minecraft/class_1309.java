// Stand-in for Minecraft's class_1309 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;

import org.jetbrains.annotations.Nullable;

/** A living entity: health from attributes, effects that tick down, hurt and death, hands and equipment. */
public abstract class class_1309 extends class_1297 {

    private final class_5131 attributes;
    private final Map<class_6880<class_1291>, class_1293> activeEffects = new LinkedHashMap<>();
    private final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    /** The stack of each slot whose attribute modifiers are on the entity now. */
    private final Map<class_1304, class_1799> equipmentApplied = new EnumMap<>(class_1304.class);
    private float health;
    private boolean dead;
    @Nullable
    private class_1309 lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private class_1309 lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private class_1657 lastHurtByPlayer;
    private int lastHurtByPlayerTime;
    @Nullable
    private class_1282 lastDamageSource;
    private float lastHurt;
    private class_1799 useItem = class_1799.field_8037;
    @Nullable
    private class_1268 usedHand;
    private int useItemRemaining;
    private float speed;

    public int field_6213;
    public int field_6235;
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;
    public float xxa;
    public float yya;
    public float zza;
    public boolean field_6252;
    public class_1268 field_6266 = class_1268.field_5808;
    public int field_6279;
    public float field_6253;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 level) {
        super(type, level);
        class_5132 supplier = type == null ? null : type.defaultAttributes();
        this.attributes = new class_5131(supplier != null ? supplier : livingAttributes().build());
        this.health = method_6063();
    }

    /** The attributes every living entity has. */
    public static class_5132.class_5133 livingAttributes() {
        return class_5132.builder()
                .add(class_5134.field_23716)
                .add(class_5134.field_23724)
                .add(class_5134.field_23725)
                .add(class_5134.field_23718)
                .add(class_5134.field_23719);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    // ---- attributes ----

    @Nullable
    public class_1324 method_5996(class_6880<class_1320> attribute) {
        return attributes.instance(attribute);
    }

    public double method_45325(class_6880<class_1320> attribute) {
        return attributes.value(attribute);
    }

    public int armourValue() {
        return (int) Math.floor(method_45325(class_5134.field_23724));
    }

    // ---- health ----

    public float method_6032() {
        return health;
    }

    public void method_6033(float health) {
        this.health = Math.max(0.0F, Math.min(health, method_6063()));
    }

    public float method_6063() {
        return (float) method_45325(class_5134.field_23716);
    }

    public void method_6025(float amount) {
        float current = method_6032();
        if (current > 0.0F) {
            method_6033(current + amount);
        }
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0.0F;
    }

    // ---- effects ----

    public Collection<class_1293> method_6026() {
        return activeEffects.values();
    }

    public Map<class_6880<class_1291>, class_1293> effectMap() {
        return activeEffects;
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public class_1293 method_6112(class_6880<class_1291> effect) {
        return activeEffects.get(effect);
    }

    public boolean method_6092(class_1293 effect) {
        return method_37222(effect, null);
    }

    public boolean method_37222(class_1293 effect, @Nullable class_1297 source) {
        if (!method_6049(effect)) {
            return false;
        }
        class_1293 old = activeEffects.get(effect.method_5579());
        if (old == null) {
            activeEffects.put(effect.method_5579(), effect);
            effect.method_5579().comp_349().addModifiers(attributes, effect.method_5578());
            return true;
        }
        boolean changed = old.update(effect);
        if (changed) {
            old.method_5579().comp_349().addModifiers(attributes, old.method_5578());
        }
        return changed;
    }

    public boolean method_6049(class_1293 effect) {
        return true;
    }

    public boolean method_6016(class_6880<class_1291> effect) {
        class_1293 removed = activeEffects.remove(effect);
        if (removed != null) {
            effect.comp_349().removeModifiers(attributes);
            return true;
        }
        return false;
    }

    protected void tickEffects() {
        for (class_6880<class_1291> key : new ArrayList<>(activeEffects.keySet())) {
            class_1293 effect = activeEffects.get(key);
            if (effect == null) {
                continue;
            }
            if (!effect.tick(this)) {
                method_6016(key);
            }
        }
    }

    // ---- hurt and death ----

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (method_5679(source) || method_37908().field_9236 || method_29504()) {
            return false;
        }
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            return false;
        }
        boolean blocked = amount > 0.0F && method_6061(source);
        if (blocked && source.method_5526() instanceof class_1309 striker) {
            striker.method_6060(this);
        }
        float taken = blocked ? 0.0F : amount;
        float before = method_6032();
        if (field_6008 > 10 && !source.method_48789(class_8103.field_42242)) {
            if (taken <= lastHurt) {
                return false;
            }
            method_6074(source, taken - lastHurt);
            lastHurt = taken;
        } else {
            lastHurt = taken;
            field_6008 = 20;
            method_6074(source, taken);
            field_6235 = 10;
        }
        // No knockback is applied and no hurt sound is played here, unlike Minecraft's hurt.
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1309 living) {
            setLastHurtByMob(living);
            living.setLastHurtMob(this);
        }
        if (attacker instanceof class_1657 player) {
            method_29505(player);
        }
        lastDamageSource = source;
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount,
                Math.max(0.0F, before - method_6032()), blocked);
        if (method_29504()) {
            method_6078(source);
        }
        return !blocked;
    }

    /** Whether a raised shield (or the like) stops this damage. */
    public boolean method_6061(class_1282 source) {
        if (!method_6039() || source.method_48789(class_8103.field_42242)) {
            return false;
        }
        class_243 from = source.method_5510();
        if (from == null) {
            return false;
        }
        class_243 look = method_5828(1.0F);
        class_243 to = from.method_1020(method_19538());
        to = new class_243(to.field_1352, 0.0, to.field_1350).method_1029();
        return to.method_1026(look) > 0.0;
    }

    public boolean method_6039() {
        // Counts as blocking from the first tick of use, while Minecraft's shield blocks only once
        // it has been raised for 5 ticks.
        return method_6115() && method_6030().method_7909().method_7853(method_6030()) == class_1839.BLOCK;
    }

    public void method_29505(@Nullable class_1657 player) {
        this.lastHurtByPlayer = player;
        this.lastHurtByPlayerTime = field_6012;
    }

    @Nullable
    public class_1657 lastHurtByPlayer() {
        return lastHurtByPlayer;
    }

    protected void method_6074(class_1282 source, float amount) {
        if (method_5679(source)) {
            return;
        }
        float armour = armourValue();
        if (!source.method_48789(class_8103.field_42242) && armour > 0.0F) {
            // Takes min(20, armour)/25 of the damage off, so 10 armour turns 8 damage into 8 × 0.6
            // = 4.8. Minecraft's formula also weighs armour toughness and the size of the hit, and
            // this stub has no absorption or enchantment-protection step.
            amount = amount * (1.0F - Math.min(20.0F, armour) / 25.0F);
        }
        class_1293 resistance = method_6112(class_1294.field_5907);
        if (resistance != null && !source.method_48789(class_8103.field_42242)) {
            amount = Math.max(0.0F, amount * (1.0F - (resistance.method_5578() + 1) * 0.2F));
        }
        if (amount != 0.0F) {
            method_6033(method_6032() - amount);
        }
    }

    public void method_6078(class_1282 source) {
        if (method_31481() || dead) {
            return;
        }
        dead = true;
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        if (method_37908() instanceof class_3218 server) {
            method_16080(server, source);
        }
        setPose(class_4050.DYING);
    }

    /**
     * Drops what the entity carries and its experience: here, its death loot, rolled from the loot table
     * entities/<path> of its type (no table, no drop) and dropped at its feet.
     */
    protected void method_16080(class_3218 level, class_1282 source) {
        // Only the loot table is rolled, while Minecraft also checks the mob-loot game rule here
        // and drops the entity's equipment.
        class_2960 id = class_7923.field_41177.method_10221(method_5864());
        if (id == null) {
            return;
        }
        class_5321<class_52> table = class_5321.method_29179(class_7924.field_50079,
                class_2960.method_60655(id.method_12836(), "entities/" + id.method_12832()));
        class_8567.class_8568 params = new class_8567.class_8568(level).method_51874(class_181.field_1226, this)
                .method_51874(class_181.field_24424, method_19538());
        class_1297 killer = source.method_5529();
        if (killer != null) {
            params.method_51874(class_181.field_1233, killer);
        }
        if (killer instanceof class_1657 player) {
            params.method_51874(class_181.field_1230, player);
        }
        for (class_1799 drop : level.method_8503().method_58576().method_58295(table)
                .method_51878(params.method_51875(class_173.field_1179))) {
            method_5775(drop);
        }
    }

    public boolean method_42149() {
        return false;
    }

    public static class_1304 method_56079(class_1268 hand) {
        return hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171;
    }

    /** Told that its hit on the target was stopped by a raised shield. */
    protected void method_6060(class_1309 target) {
    }

    protected void method_6108() {
        field_6213++;
        if (field_6213 >= 20 && !method_31481()) {
            method_23883(lastHurtByMob);
            method_5650(class_1297.class_5529.field_26998);
        }
    }

    @Nullable
    public class_1309 method_6065() {
        return lastHurtByMob;
    }

    public int method_6117() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable class_1309 attacker) {
        this.lastHurtByMob = attacker;
        this.lastHurtByMobTimestamp = field_6012;
    }

    @Nullable
    public class_1309 method_6052() {
        return lastHurtMob;
    }

    public void setLastHurtMob(@Nullable class_1297 target) {
        if (target instanceof class_1309 living) {
            lastHurtMob = living;
            lastHurtMobTimestamp = field_6012;
        }
    }

    public int method_6083() {
        return lastHurtMobTimestamp;
    }

    /** Leaves the entity's experience as orbs, when a player killed it (or it always drops). */
    protected void method_23883(@Nullable class_1297 attacker) {
        // Any player hit counts here, however long ago, while in Minecraft that credit lasts 100
        // ticks and the mob-loot game rule is checked too.
        if (method_37908() instanceof class_3218 server && (method_6071() || lastHurtByPlayer != null)) {
            class_1303.method_31493(server, method_19538(), experienceReward());
        }
    }

    /** Whether the entity leaves experience even when no player killed it. */
    protected boolean method_6071() {
        return false;
    }

    /** How much experience the entity is worth. */
    protected int experienceReward() {
        return 0;
    }

    public void method_6005(double strength, double x, double z) {
        if (strength <= 0.0) {
            return;
        }
        double len = Math.sqrt(x * x + z * z);
        if (len < 1.0E-5) {
            return;
        }
        // Knockback resistance does not lessen the strength here, unlike Minecraft.
        class_243 motion = method_18798();
        double nx = motion.field_1352 / 2.0 - x / len * strength;
        double nz = motion.field_1350 / 2.0 - z / len * strength;
        double ny = method_24828() ? Math.min(0.4, motion.field_1351 / 2.0 + strength) : motion.field_1351;
        method_18800(nx, ny, nz);
    }

    /** Pushes an entity this one bumps into. */
    protected void method_6087(class_1297 entity) {
        entity.method_5697(this);
    }

    /** Pushes apart from every pushable entity overlapping this one. */
    protected void pushEntities() {
        for (class_1297 other : method_37908().method_8333(this, method_5829(), class_1297::method_5810)) {
            method_6087(other);
        }
    }

    @Override
    public boolean method_5810() {
        return method_5805() && !method_7325();
    }

    public boolean method_6121(class_1297 target) {
        // Only the attack-damage attribute is dealt, while Minecraft's mob attack also adds weapon
        // enchantment damage and knockback.
        float damage = (float) method_45325(class_5134.field_23721);
        return target.method_5643(method_48923().method_48812(this), damage);
    }

    /** Whether no block stands between this entity's eyes and the other's. */
    public boolean method_6057(class_1297 other) {
        if (other.method_37908() != method_37908() || method_5858(other) > 128.0 * 128.0) {
            return false;
        }
        class_243 from = new class_243(method_23317(), method_23320(), method_23321());
        class_243 to = new class_243(other.method_23317(), other.method_23320(), other.method_23321());
        return method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this)).method_17783() == class_239.class_240.field_1333;
    }

    @Override
    public boolean method_5863() {
        return !method_31481();
    }

    @Override
    public boolean method_30948() {
        return method_5805();
    }

    // ---- ticking ----

    @Override
    public void method_5773() {
        super.method_5773();
        updateEquipmentModifiers();
        if (!method_37908().field_9236) {
            tickEffects();
        }
        method_6007();
        if (field_6235 > 0) {
            field_6235--;
        }
        if (field_6252) {
            field_6279++;
            if (field_6279 >= 6) {
                field_6279 = 0;
                field_6252 = false;
            }
        }
        if (method_29504()) {
            method_6108();
        }
        if (useItemRemaining > 0 && !useItem.method_7960()) {
            useItemRemaining--;
            useItem.method_7909().method_7852(method_37908(), this, useItem, useItemRemaining);
            if (useItemRemaining == 0 && !method_37908().field_9236) {
                class_1799 used = useItem;
                class_1268 hand = method_6058();
                class_1799 result = used.method_7909().method_7861(used, method_37908(), this);
                method_6021();
                if (result != used) {
                    setItemInHand(hand, result);
                }
            }
        }
    }

    public void method_6007() {
        if (!method_29504() && method_5787()) {
            method_6091(new class_243(xxa, yya, zza));
        }
        if (!method_37908().field_9236 && !method_29504()) {
            pushEntities();
        }
    }

    public void method_6091(class_243 input) {
        // The input is ignored, so the entity only falls and slides. Minecraft moves it by the
        // input and, on the ground, damps it by the friction of the block underfoot instead of a
        // fixed 0.91.
        class_243 motion = method_18798();
        if (!method_5740() && !field_5960) {
            motion = motion.method_1031(0.0, -0.08, 0.0);
        }
        method_18799(motion);
        method_5784(class_1313.field_6308, motion);
        method_18799(method_18798().method_18805(0.91, 0.98, 0.91));
    }

    public float method_6029() {
        return speed;
    }

    /** Sets the speed the entity walks at now. */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void method_5724(float speed, class_243 input) {
        double len = input.method_1027();
        if (len < 1.0E-7) {
            return;
        }
        class_243 in = (len > 1.0 ? input.method_1029() : input).method_1021(speed);
        float sin = (float) Math.sin(method_36454() * ((float) Math.PI / 180F));
        float cos = (float) Math.cos(method_36454() * ((float) Math.PI / 180F));
        method_18799(method_18798().method_1031(in.field_1352 * cos - in.field_1350 * sin, in.field_1351,
                in.field_1350 * cos + in.field_1352 * sin));
    }

    /** Works out limb animation (nothing to draw here). */
    public void method_29242(boolean flying) {
    }

    public float method_6017() {
        return 1.0F;
    }

    protected float method_6107() {
        return 1.0F;
    }

    @Nullable
    protected class_3414 method_6011(class_1282 source) {
        return null;
    }

    @Nullable
    protected class_3414 method_6002() {
        return null;
    }

    // ---- hands and equipment ----

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.field_8037);
    }

    /** setItemSlot; the attribute modifiers of what is held or worn come and go with it. */
    public void method_5673(class_1304 slot, class_1799 stack) {
        equipment.put(slot, stack);
        updateEquipmentModifiers();
    }

    /**
     * Each slot whose stack changed since the last look takes the old stack's attribute modifiers (the item's
     * method_7844, for that slot) off and puts the new one's on. Runs on setItemSlot and every tick (a player's
     * main hand is its selected inventory slot, which changes without setItemSlot).
     */
    protected void updateEquipmentModifiers() {
        for (class_1304 slot : class_1304.values()) {
            class_1799 now = method_6118(slot);
            now = now == null || now.method_7960() ? class_1799.field_8037 : now;
            class_1799 before = equipmentApplied.getOrDefault(slot, class_1799.field_8037);
            if (now == before) {
                continue;
            }
            if (!before.method_7960()) {
                before.method_7909().method_7844().forEach(slot, (attribute, modifier) -> {
                    class_1324 instance = method_5996(attribute);
                    if (instance != null) {
                        instance.method_6200(modifier.comp_2447());
                    }
                });
            }
            if (!now.method_7960()) {
                now.method_7909().method_7844().forEach(slot, (attribute, modifier) -> {
                    class_1324 instance = method_5996(attribute);
                    if (instance != null) {
                        instance.method_6200(modifier.comp_2447());
                        instance.method_26835(modifier);
                    }
                });
            }
            equipmentApplied.put(slot, now);
        }
    }

    public class_1799 method_6047() {
        return method_6118(class_1304.field_6173);
    }

    public class_1799 method_6079() {
        return method_6118(class_1304.field_6171);
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? method_6047() : method_6079();
    }

    public void setItemInHand(class_1268 hand, class_1799 stack) {
        method_5673(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171, stack);
    }

    public class_1306 method_6068() {
        // Always the right arm here, while in Minecraft mobs can be left-handed and players choose
        // their main arm.
        return class_1306.field_6183;
    }

    public void method_6104(class_1268 hand) {
        if (!field_6252 || field_6279 >= 3 || field_6279 < 0) {
            field_6279 = -1;
            field_6252 = true;
            field_6266 = hand;
        }
    }

    /** How far through its swing the arm is, 0 to 1. */
    public float method_6055(float partialTick) {
        if (!field_6252) {
            return 0.0F;
        }
        // A swing always lasts 6 ticks here, so partial tick 0.5 at swing tick 2 gives 2.5/6 ≈
        // 0.42. In Minecraft, haste shortens a swing and mining fatigue lengthens it.
        return Math.min(1.0F, (field_6279 + partialTick) / 6.0F);
    }

    public float method_55693() {
        return 1.0F;
    }

    // ---- using items ----

    public boolean method_6115() {
        return !useItem.method_7960() && useItemRemaining > 0;
    }

    public class_1799 method_6030() {
        return useItem;
    }

    public class_1268 method_6058() {
        return usedHand == null ? class_1268.field_5808 : usedHand;
    }

    public int method_6048() {
        return method_6115() ? useItem.method_7909().method_7881(useItem, this) - useItemRemaining : 0;
    }

    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) {
            return;
        }
        this.useItem = stack;
        this.usedHand = hand;
        this.useItemRemaining = stack.method_7909().method_7881(stack, this);
    }

    /** Lets go of the item in use early (a released bow draw). */
    public void releaseUsingItem() {
        if (!useItem.method_7960()) {
            useItem.method_7909().method_7840(useItem, method_37908(), this, useItemRemaining);
        }
        method_6021();
    }

    public void method_6021() {
        this.useItem = class_1799.field_8037;
        this.usedHand = null;
        this.useItemRemaining = 0;
    }

    /** Eats a stack of food; answers what is left of it. */
    public class_1799 method_18866(class_1937 level, class_1799 stack, class_4174 food) {
        // Only one item is taken off, while Minecraft's eat also plays the eating sound and
        // applies the food's effects.
        stack.method_7934(1);
        return stack;
    }

    // ---- saving ----

    @Override
    public void method_5652(class_2487 tag) {
        // Only health is saved, while Minecraft's living entity also saves its effects, attributes
        // and more.
        tag.method_10548("Health", health);
    }

    @Override
    public void method_5749(class_2487 tag) {
        if (tag.method_10545("Health")) {
            this.health = tag.method_10583("Health");
        }
    }

}
