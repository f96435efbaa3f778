// Stand-in for Minecraft's class_2746 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/** A true/false block state property. */
public class class_2746 extends class_2769<Boolean> {
    /**
     * Unlike Minecraft, false precedes true here.
     */
    private static final List<Boolean> VALUES = List.of(false, true);

    protected class_2746(String name) {
        super(name, Boolean.class);
    }

    public static class_2746 method_11825(String name) {
        return new class_2746(name);
    }

    @Override
    public List<Boolean> method_11898() {
        return VALUES;
    }

    @Override
    public String method_11901(Boolean value) {
        return value.toString();
    }
}
