// Stand-in for Fabric API's PayloadTypeRegistry (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.jetbrains.annotations.Nullable;

/** The payload types of one direction of the play phase, each with its stream codec. */
public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("play C2S");
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("play S2C");

    private final String name;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ? extends class_8710>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry(String name) {
        this.name = name;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public <T extends class_8710> class_8710.class_9154<T> register(class_8710.class_9154<T> id,
            class_9139<? super B, T> codec) {
        synchronized (codecs) {
            // A null id or codec is stored without a check, unlike Fabric API, which rejects
            // nulls.
            if (codecs.containsKey(id)) {
                throw new IllegalArgumentException("Payload type " + id + " is already registered for " + name);
            }
            codecs.put(id, codec);
        }
        // Returns the id itself, where Fabric API returns a payload type pairing the id with its
        // codec.
        return id;
    }

    /** The codec registered for the type, or null. */
    @Nullable
    public class_9139<? super B, ? extends class_8710> get(class_8710.class_9154<?> id) {
        synchronized (codecs) {
            return codecs.get(id);
        }
    }

    public boolean contains(class_8710.class_9154<?> id) {
        return get(id) != null;
    }

    @Override
    public String toString() {
        return "PayloadTypeRegistry[" + name + "]";
    }
}
