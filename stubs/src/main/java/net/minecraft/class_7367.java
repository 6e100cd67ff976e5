// Stand-in for Minecraft's InputSupplier (intermediary class_7367): opens a resource's data on demand.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

@FunctionalInterface
public interface class_7367<T> {
    T get() throws IOException;

    static class_7367<InputStream> create(Path path) {
        return () -> Files.newInputStream(path);
    }
}
