// Stand-in for Minecraft's class_1271 (not served here): only what Melrovex calls.
package net.minecraft;

/** InteractionResultHolder: a result and the object (the stack in hand) that comes with it. */
public final class class_1271<T> {
    private final class_1269 result;
    private final T object;

    public class_1271(class_1269 result, T object) {
        this.result = result;
        this.object = object;
    }

    /** success */
    public static <T> class_1271<T> method_22427(T object) {
        return new class_1271<>(class_1269.field_5812, object);
    }

    /** consume */
    public static <T> class_1271<T> method_22428(T object) {
        return new class_1271<>(class_1269.field_21466, object);
    }

    /** pass */
    public static <T> class_1271<T> method_22430(T object) {
        return new class_1271<>(class_1269.field_5811, object);
    }

    /** fail */
    public static <T> class_1271<T> method_22431(T object) {
        return new class_1271<>(class_1269.field_5814, object);
    }

    /** sidedSuccess */
    public static <T> class_1271<T> method_29237(T object, boolean clientSide) {
        return new class_1271<>(class_1269.method_29236(clientSide), object);
    }

    /** getResult */
    public class_1269 method_5467() {
        return result;
    }

    /** getObject */
    public T method_5466() {
        return object;
    }

    @Override
    public String toString() {
        return result + " " + object;
    }
}
