// Stand-in for Minecraft's ZipResourcePack (intermediary class_3258): a pack in a zip file.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.jetbrains.annotations.Nullable;

/**
 * The info passed in is not kept here, unlike Minecraft's zip pack, which stores it for the pack's
 * info getter.
 */
public class class_3258 implements class_3262 {
    private final Path zip;

    public class_3258(class_9224 info, Path zip) {
        this.zip = zip;
    }

    @Nullable
    @Override
    public class_7367<InputStream> method_14410(String... segments) {
        String name = String.join("/", segments);
        try (ZipFile file = new ZipFile(zip.toFile())) {
            ZipEntry entry = file.getEntry(name);
            if (entry == null) return null;
            byte[] bytes;
            try (InputStream in = file.getInputStream(entry)) {
                bytes = in.readAllBytes();
            }
            return () -> new ByteArrayInputStream(bytes);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void close() {
    }

    /** ZipResourcePack.ZipBackedFactory: opens the pack from its zip file. */
    public static class class_8615 implements class_3288.class_7680 {
        private final Path zip;

        public class_8615(Path zip) {
            this.zip = zip;
        }

        @Override
        public class_3262 method_52424(class_9224 info) {
            return new class_3258(info, zip);
        }
    }
}
