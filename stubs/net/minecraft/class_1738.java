// Stand-in for Minecraft's class_1738 (not served here): only what Melrovex calls.
package net.minecraft;

/** ArmorItem: armour of a material for one body slot. */
public class class_1738 extends class_1792 {
    private final class_6880<class_1741> material;
    private final class_1738.class_8051 type;

    public class_1738(class_6880<class_1741> material, class_1738.class_8051 type, class_1792.class_1793 properties) {
        super(properties);
        this.material = material;
        this.type = type;
    }

    public class_6880<class_1741> material() {
        return material;
    }

    /** getType */
    public class_1738.class_8051 method_48398() {
        return type;
    }

    /** getEquipmentSlot */
    public class_1304 method_7685() {
        return type.slot;
    }

    /** Armour, toughness and knockback resistance from the material, in this piece's slot. */
    @Override
    public class_9285 method_7844() {
        class_1741 m = material.comp_349();
        class_9274 group = class_9274.method_59524(type.slot);
        class_2960 id = class_2960.method_60656("armor." + type.name);
        class_9285.class_9286 builder = class_9285.method_57480();
        for (class_9285.class_9287 entry : super.method_7844().comp_2393()) {
            builder.method_57487(entry.comp_2395(), entry.comp_2396(), entry.comp_2397());
        }
        builder.method_57487(class_5134.field_23724, new class_1322(id, m.defense(type), class_1322.class_1323.field_6328), group);
        builder.method_57487(class_5134.field_23725, new class_1322(id, m.toughness(), class_1322.class_1323.field_6328), group);
        if (m.knockbackResistance() > 0) {
            builder.method_57487(class_5134.field_23718,
                    new class_1322(id, m.knockbackResistance(), class_1322.class_1323.field_6328), group);
        }
        return builder.method_57486();
    }

    /** use: puts the piece on when its slot is empty. */
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // Unlike Minecraft, which swaps with the worn piece, use fails while the slot is taken.
        if (!player.method_6118(type.slot).method_7960()) {
            return class_1271.method_22431(stack);
        }
        player.method_5673(type.slot, stack.method_46651(1));
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }
        return class_1271.method_29237(stack, level.field_9236);
    }

    /** Type: which piece of armour. */
    public enum class_8051 {
        /** HELMET */
        field_41934(class_1304.field_6169, "helmet", 11),
        /** CHESTPLATE */
        field_41935(class_1304.field_6174, "chestplate", 16),
        /** LEGGINGS */
        field_41936(class_1304.field_6172, "leggings", 15),
        /** BOOTS */
        field_41937(class_1304.field_6166, "boots", 13),
        /** BODY (animal armour) */
        field_48838(class_1304.field_6174, "body", 16);

        final class_1304 slot;
        final String name;
        private final int durabilityBase;

        class_8051(class_1304 slot, String name, int durabilityBase) {
            this.slot = slot;
            this.name = name;
            this.durabilityBase = durabilityBase;
        }

        /** getDurability: the type's base durability times the factor. */
        public int method_56690(int factor) {
            return durabilityBase * factor;
        }

        /** getName */
        public String method_48400() {
            return name;
        }

        public class_1304 slot() {
            return slot;
        }
    }
}
