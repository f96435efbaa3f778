// Stand-in for Fabric API's KeyBindingHelper (not served here): only what Melrovex calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;

/** The key mappings mods add to the options. */
public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        for (class_304 existing : REGISTERED) {
            if (existing.name().equals(keyBinding.name())) {
                throw new IllegalArgumentException("Key mapping already registered: " + keyBinding.name());
            }
        }
        REGISTERED.add(keyBinding);
        return keyBinding;
    }

    /** The key mappings registered so far, in order. */
    public static List<class_304> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }

    private KeyBindingHelper() {
    }
}
