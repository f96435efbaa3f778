// Stand-in for Minecraft's class_2402 (not served here): only what Melrovex calls.
package net.minecraft;

/** A block that can take in a fluid (becoming waterlogged or the like). */
public interface class_2402 {
    boolean method_10310(class_1657 player, class_1922 level, class_2338 pos, class_2680 state, class_3611 fluid);

    boolean method_10311(class_1936 level, class_2338 pos, class_2680 state, class_3610 fluid);
}
