// Stand-in for Minecraft's class_219 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.Codec;

/** LootItemRandomChanceCondition: passes with a chance. */
public record class_219(float probability) implements class_5341 {
    /** The condition type, registered as minecraft:random_chance. */
    public static final class_5342 TYPE = class_2378.method_10230(class_7923.field_41135,
            class_2960.method_60656("random_chance"),
            new class_5342(Codec.FLOAT.fieldOf("chance").xmap(class_219::new, class_219::probability)));

    /** randomChance */
    public static class_5341.Builder method_932(float probability) {
        return () -> new class_219(probability);
    }

    @Override
    public class_5342 method_29325() {
        return TYPE;
    }

    @Override
    public boolean test(class_47 context) {
        return context.random().method_43057() < probability;
    }
}
