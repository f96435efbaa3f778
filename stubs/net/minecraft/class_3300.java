// Stand-in for Minecraft's class_3300 (not served here): only what Melrovex calls.
package net.minecraft;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

/**
 * The resource manager: finds a resource by id under one pack kind's directory. The plain
 * manager here reads the class path ({@code assets/<namespace>/<path>} for client resources).
 */
public interface class_3300 {
    /** The resource at an id, if there is one. */
    Optional<class_3298> method_14486(class_2960 id);

    /** The resource at an id, or a FileNotFoundException. */
    default class_3298 getResourceOrThrow(class_2960 id) throws FileNotFoundException {
        return method_14486(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }

    /** A manager over the class path for a pack kind (not Minecraft's: the client start makes one). */
    static class_3300 ofClassPath(class_3264 type, ClassLoader loader) {
        return id -> {
            String path = type.directory() + "/" + id.method_12836() + "/" + id.method_12832();
            URL url = loader.getResource(path);
            if (url == null) return Optional.empty();
            return Optional.of(new class_3298(() -> {
                InputStream in = loader.getResourceAsStream(path);
                if (in == null) throw new FileNotFoundException(path);
                return in;
            }));
        };
    }
}
