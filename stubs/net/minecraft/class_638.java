// Stand-in for Minecraft's class_638 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The client's level. Made over a source level (the server's level of the same dimension, in this one
 * process), it shows that level's blocks, block entities and time, as the real client's copy would after
 * syncing. Its entities are its own: the local player, client-only entities, and the client's instances of
 * the server's entities that the client's connection mirrors here (see class_634, class_3231). Made without
 * a source, it is a plain level of its own.
 */
public class class_638 extends class_1937 {
    @Nullable
    private final class_1937 source;

    /** A client level showing the given (server) level. */
    public class_638(class_1937 source) {
        super(source.method_27983(), true);
        this.source = source;
    }

    /** A client level of its own. */
    public class_638(class_5321<class_1937> dimension) {
        super(dimension, true);
        this.source = null;
    }

    /** The level this one shows, or null. */
    @Nullable
    public class_1937 source() {
        return source;
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return source != null ? source.method_8320(pos) : super.method_8320(pos);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        return source != null ? source.method_8316(pos) : super.method_8316(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        return source != null ? source.method_8321(pos) : super.method_8321(pos);
    }

    /** The recipes: the source level's (the client gets the server's recipes when it joins). */
    @Override
    public class_1863 method_8433() {
        return source != null ? source.method_8433() : super.method_8433();
    }

    @Override
    public long method_8510() {
        return source != null ? source.method_8510() : super.method_8510();
    }

    @Override
    public long method_8532() {
        return source != null ? source.method_8532() : super.method_8532();
    }

    /**
     * One client tick of the level's entities (what the server sent, see class_634, and the client's own); the
     * local player aside, whose movement here is its server player's (see class_746#syncFrom).
     */
    @Override
    public void tickEntities() {
        for (class_1297 e : allEntities()) {
            // Riding entities are never ticked here; the game ticks them after their vehicle.
            if (!(e instanceof class_746) && !e.method_5765() && !e.method_31481()) {
                e.method_5773();
            }
        }
    }

    /** players: the client's own players (the local player and any others added here). */
    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 e : super.allEntities()) {
            if (e instanceof class_742 p) {
                players.add(p);
            }
        }
        return players;
    }

    /** addParticle: made through the client's particle engine. */
    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double dx, double dy, double dz) {
        // Unlike the game, no distance or particle-setting filter applies.
        class_310.method_1551().particleEngine().add(particle, this, x, y, z, dx, dy, dz);
    }
}
