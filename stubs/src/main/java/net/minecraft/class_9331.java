// Stand-in for Minecraft's ComponentType / DataComponentType (intermediary class_9331): the key of one kind of item
// data, with the stream codec that carries it in item stacks (none: the component is not sent).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.jetbrains.annotations.Nullable;

public final class class_9331<T> {
    private static final Map<class_2960, class_9331<?>> BY_ID = new ConcurrentHashMap<>();

    private final class_2960 id;
    @Nullable
    private final class_9139<? super class_9129, T> packetCodec;

    public class_9331(class_2960 id, @Nullable class_9139<? super class_9129, T> packetCodec) {
        this.id = id;
        this.packetCodec = packetCodec;
        if (BY_ID.putIfAbsent(id, this) != null) {
            throw new IllegalStateException("Duplicate component type " + id);
        }
    }

    /** The component type registered under an id, or null. */
    @Nullable
    public static class_9331<?> byId(class_2960 id) {
        return BY_ID.get(id);
    }

    public class_2960 id() {
        return id;
    }

    /** getPacketCodec: null when the component is not sent over the network. */
    @Nullable
    public class_9139<? super class_9129, T> method_58755() {
        return packetCodec;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
