// Stand-in for Fabric API's resource reload registry: listeners per resource type, run in the order
// they were registered when the resources (re)load.
package net.fabricmc.fabric.impl.resource.loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

/**
 * Keeps reload listeners for each resource type and runs them when resources are reloaded.
 */
public final class ResourceManagerHelperImpl implements ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelperImpl> BY_TYPE = new HashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelperImpl() {
    }

    public static synchronized ResourceManagerHelperImpl get(class_3264 type) {
        return BY_TYPE.computeIfAbsent(type, t -> new ResourceManagerHelperImpl());
    }

    @Override
    public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                System.err.println("[fabric] reload listener " + listener.getFabricId() + " registered twice; ignored");
                return;
            }
        }
        listeners.add(listener);
    }

    public synchronized List<IdentifiableResourceReloadListener> listeners() {
        return List.copyOf(listeners);
    }

    /** Runs every listener of this resource type against the manager. */
    public static void reload(class_3264 type, class_3300 manager) {
        for (IdentifiableResourceReloadListener listener : get(type).listeners()) {
            // Only synchronous simple listeners run, in registration order, and any other listener
            // is skipped; Fabric API runs every listener, ordered by their declared dependencies.
            if (listener instanceof SimpleSynchronousResourceReloadListener simple) {
                simple.method_14491(manager);
            }
        }
    }
}
