// Stand-in for Minecraft's class_2514 (not served here): a number tag; Melrovex reads numbers through CompoundTag.
package net.minecraft;

/** A numeric NBT value (byte, short, int, long, float or double by its type id). */
public final class class_2514 implements class_2520 {
    private final byte id;
    private final Number value;

    /**
     * A single class holds every numeric type by its id here; Minecraft has an abstract base with
     * one tag class per type.
     */
    private class_2514(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    static class_2514 ofByte(byte v) {
        return new class_2514((byte) 1, v);
    }

    static class_2514 ofShort(short v) {
        return new class_2514((byte) 2, v);
    }

    static class_2514 ofInt(int v) {
        return new class_2514((byte) 3, v);
    }

    static class_2514 ofLong(long v) {
        return new class_2514((byte) 4, v);
    }

    static class_2514 ofFloat(float v) {
        return new class_2514((byte) 5, v);
    }

    static class_2514 ofDouble(double v) {
        return new class_2514((byte) 6, v);
    }

    /** getAsNumber */
    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return id;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        return value.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2514 t && t.id == id && t.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case 1 -> value + "b";
            case 2 -> value + "s";
            case 4 -> value + "L";
            case 5 -> value + "f";
            case 6 -> value + "d";
            default -> value.toString();
        };
    }
}
