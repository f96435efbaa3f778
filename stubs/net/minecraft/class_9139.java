// Stand-in for Minecraft's class_9139 (not served here): only what Melrovex calls.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Writes a value to a buffer of type B and reads it back. */
public interface class_9139<B, V> {
    /** Reads one value. */
    V decode(B buf);

    /** Writes one value. */
    void encode(B buf, V value);

    /** of(encoder, decoder) */
    static <B, V> class_9139<B, V> method_56437(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }
        };
    }

    /** unit: writes nothing, reads the one value. */
    static <B, V> class_9139<B, V> method_56431(V value) {
        return new class_9139<>() {
            @Override
            public V decode(B buf) {
                return value;
            }

            @Override
            public void encode(B buf, V written) {
                if (!written.equals(value)) {
                    throw new IllegalStateException("Can't encode '" + written + "', expected '" + value + "'");
                }
            }
        };
    }

    /** composite of one field */
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> g1,
            Function<T1, C> factory) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                return factory.apply(c1.decode(buf));
            }

            @Override
            public void encode(B buf, C value) {
                c1.encode(buf, g1.apply(value));
            }
        };
    }

    /** composite of two fields */
    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> factory) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 t1 = c1.decode(buf);
                T2 t2 = c2.decode(buf);
                return factory.apply(t1, t2);
            }

            @Override
            public void encode(B buf, C value) {
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
            }
        };
    }

    /** composite of three fields */
    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> g1,
            class_9139<? super B, T2> c2, Function<C, T2> g2, class_9139<? super B, T3> c3, Function<C, T3> g3,
            Function3<T1, T2, T3, C> factory) {
        return new class_9139<>() {
            @Override
            public C decode(B buf) {
                T1 t1 = c1.decode(buf);
                T2 t2 = c2.decode(buf);
                T3 t3 = c3.decode(buf);
                return factory.apply(t1, t2, t3);
            }

            @Override
            public void encode(B buf, C value) {
                c1.encode(buf, g1.apply(value));
                c2.encode(buf, g2.apply(value));
                c3.encode(buf, g3.apply(value));
            }
        };
    }

    /** map: the same wire form for another value type */
    default <O> class_9139<B, O> method_56432(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        class_9139<B, V> self = this;
        return new class_9139<>() {
            @Override
            public O decode(B buf) {
                return to.apply(self.decode(buf));
            }

            @Override
            public void encode(B buf, O value) {
                self.encode(buf, from.apply(value));
            }
        };
    }

    /** apply(CodecOperation) */
    default <O> class_9139<B, O> method_56433(class_9140<B, V, O> operation) {
        return operation.apply(this);
    }

    /** CodecOperation: turns one codec into another (a list of it, ...). */
    @FunctionalInterface
    interface class_9140<B, S, T> {
        class_9139<B, T> apply(class_9139<B, S> codec);
    }
}
