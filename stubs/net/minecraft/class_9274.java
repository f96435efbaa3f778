// Stand-in for Minecraft's class_9274 (not served here): only what Melrovex calls.
package net.minecraft;

/** EquipmentSlotGroup: the slots an attribute modifier applies in. */
public enum class_9274 {
    /** Any slot. */
    ANY,
    /** MAINHAND */
    field_49217,
    /**
     * Minecraft's HAND, ARMOR and BODY groups are absent.
     */
    OFFHAND,
    HEAD,
    CHEST,
    LEGS,
    FEET;

    /** bySlot: the group of exactly one slot. */
    public static class_9274 method_59524(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> field_49217;
            case field_6171 -> OFFHAND;
            case field_6169 -> HEAD;
            case field_6174 -> CHEST;
            case field_6172 -> LEGS;
            case field_6166 -> FEET;
        };
    }

    /** Whether a stack in this slot gets modifiers of this group. */
    public boolean test(class_1304 slot) {
        return this == ANY || method_59524(slot) == this;
    }
}
