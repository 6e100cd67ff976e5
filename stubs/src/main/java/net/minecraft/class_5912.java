// Stand-in for Minecraft's ResourceFactory (intermediary class_5912): finds a resource by id.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

public interface class_5912 {
    /** getResource. */
    Optional<class_3298> method_14486(class_2960 id);

    /** open: the resource's data; FileNotFoundException when there is none. */
    default InputStream open(class_2960 id) throws IOException {
        Optional<class_3298> resource = method_14486(id);
        if (resource.isEmpty()) throw new FileNotFoundException(id.toString());
        return resource.get().method_14482();
    }
}
