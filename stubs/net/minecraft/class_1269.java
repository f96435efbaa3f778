// Stand-in for Minecraft's class_1269 (not served here): only what Melrovex calls.
package net.minecraft;

/** InteractionResult: what an interaction did. */
public enum class_1269 {
    /** SUCCESS: acted (the client swings). */
    field_5812,
    /** CONSUME: acted, the server side. */
    field_21466,
    /** PASS: did nothing; the next handler may act. */
    field_5811,
    /** FAIL: refused; nothing else acts. */
    field_5814;

    /** sidedSuccess: SUCCESS on the client, CONSUME on the server. */
    public static class_1269 method_29236(boolean clientSide) {
        return clientSide ? field_5812 : field_21466;
    }

    /** Whether the interaction acted (success or consume). */
    public boolean consumesAction() {
        return this == field_5812 || this == field_21466;
    }
}
