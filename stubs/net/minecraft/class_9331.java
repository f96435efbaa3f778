// Stand-in for Minecraft's class_9331 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.serialization.Codec;

/**
 * DataComponentType: the key of one kind of data on an item stack. A type with a codec is saved with
 * the stack; a type with a stream codec is sent to clients.
 */
public class class_9331<T> {
    private final Codec<T> codec;
    private final class_9139<? super class_9129, T> streamCodec;

    class_9331(Codec<T> codec, class_9139<? super class_9129, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    /** builder */
    public static <T> class_9331.Builder<T> method_57873() {
        return new Builder<>();
    }

    /** The codec that saves the value, or null when the value is not saved. */
    public Codec<T> codec() {
        return codec;
    }

    /** The stream codec that syncs the value, or null. */
    public class_9139<? super class_9129, T> streamCodec() {
        return streamCodec;
    }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_49658.method_10221(this);
        return id == null ? "unregistered data component" : id.toString();
    }

    /** Builder */
    public static class Builder<T> {
        private Codec<T> codec;
        private class_9139<? super class_9129, T> streamCodec;

        /** persistent: the codec the value is saved with. */
        public Builder<T> method_57881(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        /** networkSynchronized */
        public Builder<T> method_57882(class_9139<? super class_9129, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        /** build */
        public class_9331<T> method_57880() {
            // Minecraft derives a missing stream codec from the codec, failing if both lack; here
            // nulls stay.
            return new class_9331<>(codec, streamCodec);
        }
    }
}
