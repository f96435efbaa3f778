// Stand-in for Minecraft's class_9129 (not served here): only what Melrovex calls.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/** A buffer that also carries the registries, for codecs that write registry entries. */
@SuppressWarnings("deprecation")
public class class_9129 extends DuplicatedByteBuf {
    private final class_5455 registryAccess;

    public class_9129(ByteBuf source, class_5455 registryAccess) {
        super(source);
        this.registryAccess = registryAccess;
    }

    /** registryAccess */
    public class_5455 method_56349() {
        return registryAccess;
    }
}
