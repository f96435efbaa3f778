// Stand-in for Minecraft's class_337 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The boss bars shown at the top of the HUD. The server's boss events reach it through the client's connection
 * ({@link #update}, {@link #remove}: the client's own copy of each bar, by id); a test may also show any boss
 * event with {@link #show} and hide it with {@link #hide}.
 */
public class class_337 {
    private final class_310 minecraft;
    private final List<class_1259> events = new ArrayList<>();

    public class_337(class_310 minecraft) {
        this.minecraft = minecraft;
    }

    /** render(graphics): each bar, then its name centred above it, down to a third of the screen. */
    public void method_1796(class_332 graphics) {
        if (events.isEmpty()) {
            return;
        }
        int width = graphics.method_51421();
        int y = 12;
        for (class_1259 event : events) {
            int x = width / 2 - 91;
            method_1799(graphics, x, y, event);
            class_2561 name = event.method_5414();
            int nameWidth = minecraft.field_1772.method_27525(name);
            graphics.method_27535(minecraft.field_1772, name, width / 2 - nameWidth / 2, y - 9, 0xFFFFFF);
            y += 19;
            if (y >= graphics.method_51443() / 3) {
                break;
            }
        }
    }

    /** drawBar(graphics, x, y, event): the empty bar, then the filled part. */
    private void method_1799(class_332 graphics, int x, int y, class_1259 event) {
        // The bar is plain fills here. Minecraft blits the bar sprites in the bar's colour and
        // overlay.
        graphics.method_25294(x, y, x + 182, y + 5, 0xFF404040);
        int filled = (int) (event.method_5412() * 183.0F);
        if (filled > 0) {
            graphics.method_25294(x, y, x + filled, y + 5, 0xFFE0E0E0);
        }
    }

    /** A server bar shown or changed: the client's copy by the bar's id takes its name, progress and colour. */
    public void update(class_1259 from) {
        for (class_1259 event : events) {
            if (event instanceof Shown shown && shown.id().equals(from.id())) {
                shown.method_5413(from.method_5414());
                // Progress is set at once here. Minecraft's client copy eases its shown progress
                // toward the new value.
                shown.method_5408(from.method_5412());
                shown.method_5416(from.method_5420());
                return;
            }
        }
        Shown shown = new Shown(from.id(), from.method_5414(), from.method_5420(), from.overlay());
        shown.method_5408(from.method_5412());
        events.add(shown);
    }

    /** A server bar gone for this client. */
    public void remove(UUID id) {
        events.removeIf(event -> event instanceof Shown shown && shown.id().equals(id));
    }

    /** The client's copy of a server bar. */
    private static final class Shown extends class_1259 {
        Shown(UUID id, class_2561 name, class_1260 color, class_1261 overlay) {
            super(id, name, color, overlay);
        }
    }

    public void show(class_1259 event) {
        if (!events.contains(event)) {
            events.add(event);
        }
    }

    public void hide(class_1259 event) {
        events.remove(event);
    }

    /** Hides every bar. */
    public void clear() {
        events.clear();
    }

    public List<class_1259> events() {
        return Collections.unmodifiableList(events);
    }
}
