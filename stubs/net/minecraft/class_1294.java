// Stand-in for Minecraft's class_1294 (not served here): only what Melrovex calls.
package net.minecraft;

/** The vanilla effects the mod names, registered in the effect registry. */
public final class class_1294 {
    /**
     * Vanilla makes absorption its own effect class that raises max absorption and fills
     * absorption hearts when applied; this stub registers a plain effect with no action or
     * attribute modifier, so it does nothing.
     */
    public static final class_6880<class_1291> field_5898 = register("absorption",
            new class_1291(class_4081.field_18271, 0x2552A5));
    public static final class_6880<class_1291> field_5905 = register("invisibility",
            new class_1291(class_4081.field_18271, 0xF6F6F6));
    public static final class_6880<class_1291> field_5906 = register("slow_falling",
            new class_1291(class_4081.field_18271, 0xF3CFB9));
    public static final class_6880<class_1291> field_5907 = register("resistance",
            new class_1291(class_4081.field_18271, 0x9146F0));
    public static final class_6880<class_1291> field_5909 = register("slowness",
            new class_1291(class_4081.field_18272, 0x8BAFE0).method_5566(class_5134.field_23719,
                    class_2960.method_60656("effect.slowness"), -0.15, class_1322.class_1323.field_6331));
    public static final class_6880<class_1291> field_5911 = register("weakness",
            new class_1291(class_4081.field_18272, 0x484D48).method_5566(class_5134.field_23721,
                    class_2960.method_60656("effect.weakness"), -4.0, class_1322.class_1323.field_6328));
    public static final class_6880<class_1291> field_5924 = register("regeneration", new Regeneration());

    /** Heals one point every so many ticks, faster when stronger. */
    private static final class Regeneration extends class_1291 {
        Regeneration() {
            super(class_4081.field_18271, 0xCD5CAB);
        }

        @Override
        public boolean method_5552(int duration, int amplifier) {
            int interval = 50 >> amplifier;
            return interval <= 0 || duration % interval == 0;
        }

        @Override
        public boolean method_5572(class_1309 entity, int amplifier) {
            if (entity.method_6032() < entity.method_6063()) {
                entity.method_6025(1.0F);
            }
            return true;
        }
    }

    private static class_6880<class_1291> register(String name, class_1291 effect) {
        return class_2378.method_47985(class_7923.field_41174, class_2960.method_60656(name), effect);
    }

    private class_1294() {
    }
}
