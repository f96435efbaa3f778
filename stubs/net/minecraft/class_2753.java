// Stand-in for Minecraft's class_2753 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Collection;

/** A block state property over directions. */
public class class_2753 extends class_2754<class_2350> {
    protected class_2753(String name, Collection<class_2350> values) {
        super(name, class_2350.class, values);
    }

    public static class_2753 method_11845(String name, class_2350... values) {
        return new class_2753(name, Arrays.asList(values));
    }
}
