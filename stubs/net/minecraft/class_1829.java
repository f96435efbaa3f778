// Stand-in for Minecraft's class_1829 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/** SwordItem: a weapon of a tier; every hit wears it by one. */
public class class_1829 extends class_1792 {
    private final class_1834 tier;

    public class_1829(class_1834 tier, class_1792.class_1793 properties) {
        // This tool component has no rules, so unlike Minecraft's sword it mines cobwebs at normal
        // speed.
        super(properties.method_7895(tier.uses()).method_57349(class_9334.field_50077, new class_9424(List.of(), 1.0F, 2)));
        this.tier = tier;
    }

    public class_1834 tier() {
        return tier;
    }

    /** createAttributes: attack damage (base plus the tier's bonus) and attack speed in the main hand. */
    public static class_9285 method_57394(class_1834 tier, int attackDamage, float attackSpeed) {
        return class_9285.method_57480()
                .method_57487(class_5134.field_23721,
                        new class_1322(field_8006, attackDamage + tier.attackDamageBonus(), class_1322.class_1323.field_6328),
                        class_9274.field_49217)
                .method_57487(class_5134.field_23723,
                        new class_1322(field_8001, attackSpeed, class_1322.class_1323.field_6328),
                        class_9274.field_49217)
                .method_57486();
    }

    @Override
    public boolean method_7873(class_1799 stack, class_1309 target, class_1309 attacker) {
        return true;
    }

    @Override
    public void method_59978(class_1799 stack, class_1309 target, class_1309 attacker) {
        stack.method_7970(1, attacker, class_1304.field_6173);
    }

    @Override
    public boolean method_7885(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
        return !player.method_7337();
    }
}
