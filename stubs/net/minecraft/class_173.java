// Stand-in for Minecraft's class_173 (not served here): only what Melrovex calls.
package net.minecraft;

/** LootContextParamSets: the kinds of loot roll; each is named (this game checks no parameter lists). */
public final class class_173 {
    /** CHEST */
    public static final class_173 field_1179 = new class_173("chest");

    private final String name;

    private class_173(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
