// Stand-in for Minecraft's Resource (intermediary class_3298): one resource file, opened on demand.
package net.minecraft;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class class_3298 {
    private final class_7367<InputStream> supplier;

    public class_3298(class_7367<InputStream> supplier) {
        this.supplier = supplier;
    }

    /** getInputStream. */
    public InputStream method_14482() throws IOException {
        return supplier.get();
    }

    /** getReader. */
    public BufferedReader method_43039() throws IOException {
        return new BufferedReader(new InputStreamReader(method_14482(), StandardCharsets.UTF_8));
    }
}
