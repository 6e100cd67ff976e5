// Stand-in for Minecraft's ResourcePack (intermediary class_3262): a pack's files.
package net.minecraft;

import java.io.InputStream;
import org.jetbrains.annotations.Nullable;

public interface class_3262 extends AutoCloseable {
    /** openRoot: a file at the pack's root, or null when absent. */
    @Nullable
    class_7367<InputStream> method_14410(String... segments);

    @Override
    void close();
}
