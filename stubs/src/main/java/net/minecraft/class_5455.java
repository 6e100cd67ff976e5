// Stand-in for Minecraft's DynamicRegistryManager (intermediary class_5455): the registries a connection
// or world knows, looked up by registry key. The stand-in keeps whatever registries it is given.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public interface class_5455 {
    <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key);

    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_33310(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** A manager over the given registries (registry key to registry). */
    static class_5455 of(Map<class_5321<?>, class_2378<?>> registries) {
        Map<class_5321<?>, class_2378<?>> copy = new LinkedHashMap<>(registries);
        return new class_5455() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Optional<class_2378<E>> method_33310(class_5321<? extends class_2378<? extends E>> key) {
                return Optional.ofNullable((class_2378<E>) copy.get(key));
            }
        };
    }
}
