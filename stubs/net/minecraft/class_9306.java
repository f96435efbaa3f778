// Stand-in for Minecraft's class_9306 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** ItemCost: a count of an item a trade asks for. */
public record class_9306(class_1792 item, int count) {
    public static final Codec<class_9306> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.xmap(id -> class_7923.field_41178.method_10223(class_2960.method_60654(id)),
                    item -> class_7923.field_41178.method_10221(item).toString()).fieldOf("id").forGetter(class_9306::item),
            Codec.INT.optionalFieldOf("count", 1).forGetter(class_9306::count)
    ).apply(i, class_9306::new));

    public class_9306(class_1935 item, int count) {
        this(item.method_8389(), count);
    }

    /** A stack of the cost. */
    public class_1799 itemStack() {
        return new class_1799(item, count);
    }

    /** Whether the stack is of the item (the count is checked by the offer). */
    public boolean test(class_1799 stack) {
        // Minecraft also tests the cost's components; here only the item.
        return stack.method_31574(item);
    }
}
