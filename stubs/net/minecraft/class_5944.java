// Stand-in for Minecraft's class_5944 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** A core shader program: a name, a vertex format and its uniforms by name (made on first use). */
public class class_5944 implements AutoCloseable {
    private final String name;
    private final class_293 format;
    private final Map<String, class_284> uniforms = new LinkedHashMap<>();

    public class_5944(String name, class_293 format) {
        this.name = name;
        this.format = format;
    }

    /** The uniform of a name. */
    public class_284 method_35785(String name) {
        return uniforms.computeIfAbsent(name, class_284::new);
    }

    /** The name. */
    public String name() {
        return name;
    }

    /** The vertex format. */
    public class_293 format() {
        return format;
    }

    @Override
    public void close() {
    }
}
