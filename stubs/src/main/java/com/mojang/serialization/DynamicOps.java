// Stand-in for DataFixerUpper's DynamicOps: read access to one serialized format (only decoding is used).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Stream<Pair<T, T>>> getMapValues(T input);

    /** The value under a key of a map input; an error when the input is no map or lacks the key. */
    DataResult<T> get(T input, String key);
}
