// Stand-in for Minecraft's class_1741 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/** ArmorMaterial: defence per armour type, toughness, knockback resistance, repair ingredient and texture layers. */
public record class_1741(Map<class_1738.class_8051, Integer> defense, int enchantmentValue,
        class_6880<class_3414> equipSound, Supplier<class_1856> repairIngredient, List<class_1741.class_9196> layers,
        float toughness, float knockbackResistance) {

    /** The defence for one armour type (0 when the map leaves it out). */
    public int defense(class_1738.class_8051 type) {
        return defense.getOrDefault(type, 0);
    }

    /** Layer: one texture layer of the worn armour, named by id. */
    public static final class class_9196 {
        private final class_2960 id;

        public class_9196(class_2960 id) {
            this.id = id;
        }

        public class_2960 id() {
            return id;
        }
    }
}
