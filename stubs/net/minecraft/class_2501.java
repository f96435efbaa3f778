// Stand-in for Minecraft's class_2501 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Arrays;
import java.util.Collection;

/** A long[] NBT value. */
public final class class_2501 implements class_2520 {
    private long[] data;

    public class_2501(long[] data) {
        this.data = data;
    }

    public class_2501(Collection<Long> data) {
        this(data.stream().mapToLong(Long::longValue).toArray());
    }

    /** getAsLongArray */
    public long[] method_10615() {
        return data;
    }

    @Override
    public byte method_10711() {
        return 12;
    }

    @Override
    public class_2520 method_10707() {
        return new class_2501(data.clone());
    }

    @Override
    public String method_10714() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2501 t && Arrays.equals(t.data, data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(data[i]).append('L');
        }
        return sb.append(']').toString();
    }
}
