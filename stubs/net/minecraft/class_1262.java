// Stand-in for Minecraft's class_1262 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;

/** ContainerHelper: slot lists to and from NBT, and taking from slots. */
public final class class_1262 {
    private class_1262() {
    }

    /** removeItem: splits up to amount off a slot (empty if the slot is empty or amount is not positive). */
    public static class_1799 method_5430(List<class_1799> items, int slot, int amount) {
        return slot >= 0 && slot < items.size() && !items.get(slot).method_7960() && amount > 0
                ? items.get(slot).method_7971(amount) : class_1799.field_8037;
    }

    /** takeItem: empties a slot and answers what was in it. */
    public static class_1799 method_5428(List<class_1799> items, int slot) {
        if (slot < 0 || slot >= items.size()) {
            return class_1799.field_8037;
        }
        return items.set(slot, class_1799.field_8037);
    }

    /** saveAllItems: an "Items" list of the non-empty slots, each with its "Slot" byte. */
    public static class_2487 method_5426(class_2487 tag, class_2371<class_1799> items, class_7225.class_7874 registries) {
        class_2499 list = new class_2499();
        for (int i = 0; i < items.size(); i++) {
            class_1799 stack = items.get(i);
            if (!stack.method_7960()) {
                class_2487 entry = (class_2487) stack.method_57358(registries);
                entry.method_10567("Slot", (byte) i);
                list.add(entry);
            }
        }
        tag.method_10566("Items", list);
        return tag;
    }

    /** loadAllItems: reads what saveAllItems wrote into the list's slots. */
    public static void method_5429(class_2487 tag, class_2371<class_1799> items, class_7225.class_7874 registries) {
        class_2499 list = tag.method_10554("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            int slot = entry.method_10571("Slot") & 255;
            if (slot < items.size()) {
                items.set(slot, class_1799.method_57360(registries, entry).orElse(class_1799.field_8037));
            }
        }
    }
}
