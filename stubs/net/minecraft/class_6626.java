// Stand-in for Minecraft's class_6626 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Collects the pieces of a structure start while it is generated. */
public class class_6626 {
    private final List<class_3443> pieces = new ArrayList<>();

    /** addPiece */
    public void method_35462(class_3443 piece) {
        pieces.add(piece);
    }

    public List<class_3443> pieces() {
        return List.copyOf(pieces);
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }
}
