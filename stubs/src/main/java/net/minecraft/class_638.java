// Stand-in for Minecraft's ClientWorld (intermediary class_638): the world the client shows once joined:
// the entities added to it (by id), its scoreboard, and the connection's registries.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_638 extends class_1937 {
    private final class_269 scoreboard = new class_269();
    private final Map<Integer, class_1297> entities = new LinkedHashMap<>();

    /** A world of the usual overworld height range (-64 to 320). */
    public class_638(class_634 networkHandler, class_5321<class_1937> registryKey) {
        this(networkHandler, registryKey, -64, 384);
    }

    public class_638(class_634 networkHandler, class_5321<class_1937> registryKey, int bottomY, int height) {
        super(registryKey, networkHandler.method_29091(), bottomY, height);
        networkHandler.setWorld(this);
    }

    @Override
    public class_269 method_8428() {
        return scoreboard;
    }

    /** Adds an entity, replacing any with the same id. */
    public void method_53875(class_1297 entity) {
        entities.put(entity.method_5628(), entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity.method_5628(), entity);
    }

    @Override
    public class_1297 method_8469(int id) {
        return entities.get(id);
    }
}
