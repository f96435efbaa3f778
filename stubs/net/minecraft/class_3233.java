// Stand-in for Minecraft's class_3233 (not served here): only what Melrovex calls.
package net.minecraft;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The part of a server level that generation may write to: the chunks within a radius of a centre
 * chunk. Reads and entities go to the level; block writes outside the region are refused, and those
 * inside are stored without placement hooks, as for a chunk still being generated.
 */
public class class_3233 implements class_5281 {
    private final class_3218 level;
    private final class_1923 centre;
    private final int radius;

    public class_3233(class_3218 level, class_1923 centre, int radius) {
        this.level = level;
        this.centre = centre;
        this.radius = radius;
    }

    /** The region around every chunk a box touches (for placing a whole structure at once). */
    public class_3233(class_3218 level, class_3341 box) {
        this(level, new class_1923(((box.method_35415() >> 4) + (box.method_35418() >> 4)) >> 1,
                ((box.method_35417() >> 4) + (box.method_35420() >> 4)) >> 1),
                Math.max((box.method_35418() >> 4) - (box.method_35415() >> 4),
                        (box.method_35420() >> 4) - (box.method_35417() >> 4)) / 2 + 1);
    }

    public class_1923 method_33561() {
        return centre;
    }

    @Override
    public boolean method_8393(int chunkX, int chunkZ) {
        return Math.abs(chunkX - centre.field_9181) <= radius && Math.abs(chunkZ - centre.field_9180) <= radius;
    }

    @Override
    public class_2791 method_22350(class_2338 pos) {
        return level.method_8500(pos);
    }

    /** Sets a block inside the region (false outside it, or when nothing changed). */
    @Override
    public boolean method_30092(class_2338 pos, class_2680 state, int flags, int recursionLeft) {
        if (!method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4) || level.method_31606(pos)) return false;
        return level.method_8500(pos).setGenerated(pos, state);
    }

    @Override
    public boolean method_8650(class_2338 pos, boolean movedByPiston) {
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    @Override
    public boolean method_8651(class_2338 pos, boolean drop, @Nullable class_1297 breaker, int recursionLeft) {
        // Here the drop and breaker arguments are ignored, so nothing drops and only air is set;
        // Minecraft's region drops the block's resources first when drop is true.
        class_2680 state = method_8320(pos);
        return !state.method_26215() && method_30092(pos, class_2246.field_10124.method_9564(), 3, recursionLeft);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        return level.method_8320(pos);
    }

    @Override
    @Nullable
    public class_2586 method_8321(class_2338 pos) {
        return level.method_8321(pos);
    }

    @Override
    public int method_31607() {
        return level.method_31607();
    }

    @Override
    public int method_31605() {
        return level.method_31605();
    }

    @Override
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return level.method_23753(pos);
    }

    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        return level.method_8624(type, x, z);
    }

    @Override
    public int method_8314(class_1944 layer, class_2338 pos) {
        return level.method_8314(layer, pos);
    }

    @Override
    public boolean method_8608() {
        return false;
    }

    @Override
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        level.method_39279(pos, block, delay);
    }

    @Override
    public boolean method_8649(class_1297 entity) {
        // Here the entity goes to the level, and the level's answer is returned; Minecraft's
        // region adds it to the chunk at the entity's position and returns true.
        return level.method_8649(entity);
    }

    @Override
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        // Here the level's entities are searched; Minecraft's region returns an empty list for
        // this query, for the one below and for its players.
        return level.method_8390(type, box, predicate);
    }

    @Override
    public List<class_1297> method_8333(@Nullable class_1297 except, class_238 box,
            Predicate<? super class_1297> predicate) {
        return level.method_8333(except, box, predicate);
    }

    @Override
    public List<? extends class_1657> method_18456() {
        return level.method_18456();
    }

    @Override
    public long method_8510() {
        return level.method_8510();
    }

    @Override
    public long method_8532() {
        return level.method_8532();
    }

    @Override
    public class_5819 method_8409() {
        return level.method_8409();
    }

    @Override
    public class_1267 method_8407() {
        return level.method_8407();
    }

    @Override
    public class_1266 method_8404(class_2338 pos) {
        return level.method_8404(pos);
    }

    @Override
    @Nullable
    public MinecraftServer method_8503() {
        return level.method_8503();
    }

    @Override
    public class_5455 method_30349() {
        return level.method_30349();
    }

    @Override
    public void method_8396(@Nullable class_1657 player, class_2338 pos, class_3414 sound, class_3419 source,
            float volume, float pitch) {
    }

    @Override
    public void method_43128(@Nullable class_1657 player, double x, double y, double z, class_3414 sound,
            class_3419 source, float volume, float pitch) {
    }

    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void method_20290(int type, class_2338 pos, int data) {
    }

    @Override
    public class_3218 method_8410() {
        return level;
    }

    @Override
    public long method_8412() {
        return level.method_8412();
    }
}
