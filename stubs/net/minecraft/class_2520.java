// Stand-in for Minecraft's class_2520 (not served here): only what Melrovex calls.
package net.minecraft;

/** An NBT value. Type ids: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int[], 12 long[]. */
public interface class_2520 {
    /** TAG_COMPOUND */
    int field_33260 = 10;

    /** getId */
    byte method_10711();

    /** copy */
    class_2520 method_10707();

    /** getAsString */
    String method_10714();
}
