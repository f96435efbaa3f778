// Stand-in for Minecraft's class_3542 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.function.Supplier;

/** A value with a serialized name. */
public interface class_3542 {
    /** getSerializedName */
    String method_15434();

    /** fromEnum: a codec writing each constant as its serialized name */
    static <E extends Enum<E> & class_3542> Codec<E> method_28140(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.STRING.comapFlatMap(name -> {
            for (E e : all) {
                if (e.method_15434().equals(name)) {
                    return DataResult.success(e);
                }
            }
            return DataResult.error(() -> "Unknown element name: " + name);
        }, class_3542::method_15434);
    }
}
