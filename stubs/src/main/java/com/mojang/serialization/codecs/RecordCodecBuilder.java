// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record codec from field codecs and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> built = builder.apply(new Instance<>());
        return built.field.codec();
    }

    public Function<O, F> getter() {
        return getter;
    }

    public static final class Instance<O> {
        /**
         * Groups only two fields, while DataFixerUpper's group takes from one to sixteen.
         */
        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P2<O, F1, F2>(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            MapCodec<O> whole = new MapCodec<>() {
                @Override
                public <T> DataResult<O> decode(DynamicOps<T> ops, T input) {
                    // Stops at the first failing field, while DataFixerUpper joins the messages of
                    // every failing field.
                    return f1.field.decode(ops, input).flatMap(a -> f2.field.decode(ops, input)
                            .map(b -> constructor.apply(a, b)));
                }
            };
            return new RecordCodecBuilder<>(whole, Function.identity());
        }
    }
}
