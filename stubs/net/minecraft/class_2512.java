// Stand-in for Minecraft's class_2512 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/** NBT helpers: positions, UUIDs and block states. */
public final class class_2512 {
    private class_2512() {
    }

    /** writeBlockPos: an int[3] tag */
    public static class_2520 method_10692(class_2338 pos) {
        return new class_2495(new int[] {pos.method_10263(), pos.method_10264(), pos.method_10260()});
    }

    /** readBlockPos(tag, key) */
    public static Optional<class_2338> method_10691(class_2487 tag, String key) {
        int[] xyz = tag.method_10561(key);
        return xyz.length == 3 ? Optional.of(new class_2338(xyz[0], xyz[1], xyz[2])) : Optional.empty();
    }

    /** createUUID: an int[4] tag, most significant first */
    public static class_2495 method_25929(UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        return new class_2495(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /** loadUUID */
    public static UUID method_25930(class_2520 tag) {
        if (!(tag instanceof class_2495 array) || array.method_10588().length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + tag);
        }
        int[] a = array.method_10588();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    /** writeBlockState: {Name: id, Properties: {name: value}} */
    public static class_2487 method_10686(class_2680 state) {
        class_2487 tag = new class_2487();
        tag.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        Map<class_2769<?>, Comparable<?>> values = state.method_11656();
        if (!values.isEmpty()) {
            class_2487 props = new class_2487();
            for (Map.Entry<class_2769<?>, Comparable<?>> e : values.entrySet()) {
                props.method_10582(e.getKey().method_11899(), valueName(e.getKey(), e.getValue()));
            }
            tag.method_10566("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }

    /** readBlockState: air when the tag has no name or names an unknown block */
    public static class_2680 method_10681(class_7871<class_2248> blocks, class_2487 tag) {
        if (!tag.method_10573("Name", 8)) {
            return class_2246.field_10124.method_9564();
        }
        class_2960 id = class_2960.method_60654(tag.method_10558("Name"));
        Optional<class_6880.class_6883<class_2248>> block = blocks.method_46746(class_5321.method_29179(class_7924.field_41254, id));
        if (block.isEmpty()) {
            return class_2246.field_10124.method_9564();
        }
        class_2680 state = block.get().comp_349().method_9564();
        if (tag.method_10573("Properties", 10)) {
            class_2487 props = tag.method_10562("Properties");
            class_2689<class_2248, class_2680> definition = block.get().comp_349().method_9595();
            for (String name : props.method_10541()) {
                class_2769<?> property = definition.method_11663(name);
                if (property != null) {
                    state = withValue(state, property, props.method_10558(name));
                }
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> class_2680 withValue(class_2680 state, class_2769<T> property, String text) {
        Optional<T> value = property.method_11900(text);
        // A value the property cannot parse leaves the state unchanged with no message here;
        // Minecraft also logs a warning.
        return value.isPresent() ? state.method_11657(property, value.get()) : state;
    }
}
