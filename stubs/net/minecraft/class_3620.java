// Stand-in for Minecraft's class_3620 (not served here): only what Melrovex calls.
package net.minecraft;

/** A block's colour on maps (only told apart here, never drawn). */
public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0);
    public static final class_3620 field_15978 = new class_3620(1);
    public static final class_3620 field_15981 = new class_3620(2);
    public static final class_3620 field_15984 = new class_3620(3);
    public static final class_3620 field_15987 = new class_3620(4);
    public static final class_3620 field_15988 = new class_3620(5);
    public static final class_3620 field_15993 = new class_3620(6);
    public static final class_3620 field_15994 = new class_3620(7);
    public static final class_3620 field_15996 = new class_3620(8);
    public static final class_3620 field_15997 = new class_3620(9);
    public static final class_3620 field_16002 = new class_3620(10);
    public static final class_3620 field_16003 = new class_3620(11);
    public static final class_3620 field_16005 = new class_3620(12);
    public static final class_3620 field_16007 = new class_3620(13);
    public static final class_3620 field_16009 = new class_3620(14);
    public static final class_3620 field_16014 = new class_3620(15);
    public static final class_3620 field_16016 = new class_3620(16);
    public static final class_3620 field_16019 = new class_3620(17);
    public static final class_3620 field_16025 = new class_3620(18);
    public static final class_3620 field_16026 = new class_3620(19);
    public static final class_3620 field_16030 = new class_3620(20);
    public static final class_3620 field_33532 = new class_3620(21);

    /**
     * The stub's map colour holds only this id; Minecraft's also carries an RGB value and is
     * entered in a lookup by id, and neither exists here.
     */
    public final int field_16021;

    private class_3620(int id) {
        this.field_16021 = id;
    }

    @Override
    public String toString() {
        return "MapColor#" + field_16021;
    }
}
