// Stand-in for Minecraft's class_8710 (not served here): only what Melrovex calls.
package net.minecraft;

/** A custom payload: a typed message between server and client. */
public interface class_8710 {
    /** type */
    class_9154<? extends class_8710> method_56479();

    /** Type: the payload's id. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
