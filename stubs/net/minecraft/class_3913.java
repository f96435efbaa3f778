// Stand-in for Minecraft's class_3913 (not served here): only what Melrovex calls.
package net.minecraft;

/** ContainerData: numbered ints a menu shows (progress, status). */
public interface class_3913 {
    /** get */
    int method_17390(int index);

    /** set */
    void method_17391(int index, int value);

    /** getCount */
    int method_17389();
}
