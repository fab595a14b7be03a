// Stand-in for Minecraft's StreamCodec: writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import java.util.function.Function;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    static <B, V> StreamCodec<B, V> unit(V value) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buffer) { return value; }

            @Override
            public void encode(B buffer, V written) {
                if (!written.equals(value)) throw new IllegalStateException("can't encode " + written + ", expected " + value);
            }
        };
    }

    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec, Function<C, T1> getter,
                                                  Function<T1, C> factory) {
        return new StreamCodec<>() {
            @Override
            public C decode(B buffer) { return factory.apply(codec.decode(buffer)); }

            @Override
            public void encode(B buffer, C value) { codec.encode(buffer, getter.apply(value)); }
        };
    }
}
