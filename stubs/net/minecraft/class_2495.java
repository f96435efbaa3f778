// Stand-in for Minecraft's class_2495 (not served here): the int[] tag behind CompoundTag int arrays and UUIDs.
package net.minecraft;

import java.util.Arrays;

/** An int[] NBT value. */
public final class class_2495 implements class_2520 {
    private final int[] data;

    public class_2495(int[] data) {
        this.data = data;
    }

    /** getAsIntArray */
    public int[] method_10588() {
        return data;
    }

    @Override
    public byte method_10711() {
        return 11;
    }

    @Override
    public class_2520 method_10707() {
        return new class_2495(data.clone());
    }

    @Override
    public String method_10714() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }
}
