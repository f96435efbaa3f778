// Stand-in for Minecraft's class_2499 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list NBT value; all elements have one type. */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> list;
    private byte type;

    public class_2499() {
        this(new ArrayList<>(), (byte) 0);
    }

    private class_2499(List<class_2520> list, byte type) {
        this.list = list;
        this.type = type;
    }

    private boolean accepts(class_2520 tag) {
        if (tag.method_10711() == 0) {
            return false;
        }
        if (type == 0) {
            type = tag.method_10711();
            return true;
        }
        return type == tag.method_10711();
    }

    @Override
    public class_2520 get(int index) {
        return list.get(index);
    }

    @Override
    public class_2520 set(int index, class_2520 tag) {
        class_2520 old = list.get(index);
        if (!accepts(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.method_10711() + " to list of " + type);
        }
        list.set(index, tag);
        return old;
    }

    @Override
    public void add(int index, class_2520 tag) {
        if (!accepts(tag)) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.method_10711() + " to list of " + type);
        }
        list.add(index, tag);
    }

    @Override
    public class_2520 remove(int index) {
        class_2520 old = list.remove(index);
        if (list.isEmpty()) {
            type = 0;
        }
        return old;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void clear() {
        list.clear();
        type = 0;
    }

    /** getCompound(i): an empty compound if absent or of another type */
    public class_2487 method_10602(int i) {
        if (i >= 0 && i < list.size() && list.get(i) instanceof class_2487 c) {
            return c;
        }
        return new class_2487();
    }

    /** getElementType */
    public byte method_10601() {
        return type;
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public class_2520 method_10707() {
        return method_10612();
    }

    /** copy: deep */
    public class_2499 method_10612() {
        List<class_2520> copy = new ArrayList<>(list.size());
        for (class_2520 tag : list) {
            copy.add(tag.method_10707());
        }
        return new class_2499(copy, type);
    }

    @Override
    public String method_10714() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 other && other.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(list.get(i));
        }
        return sb.append(']').toString();
    }
}
