// Stand-in for Minecraft's LevelStorage (intermediary class_32): the saves folder, one folder per world.
// class_5143 is an open session on one world's folder.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public class class_32 {
    private final Path savesDirectory;

    public class_32(Path savesDirectory) {
        this.savesDirectory = savesDirectory;
    }

    public boolean method_230(String name) {
        return Files.isDirectory(savesDirectory.resolve(name));
    }

    public class_5143 method_27002(String name) throws IOException {
        Path directory = savesDirectory.resolve(name);
        Files.createDirectories(directory);
        return new class_5143(directory);
    }

    public class class_5143 implements AutoCloseable {
        private final Path directory;

        class_5143(Path directory) {
            this.directory = directory;
        }

        /** Deletes the world's whole folder. */
        public void method_27015() throws IOException {
            if (!Files.exists(directory)) return;
            try (Stream<Path> files = Files.walk(directory)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }

        @Override
        public void close() throws IOException {
        }
    }
}
