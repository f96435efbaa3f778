// Stand-in for Minecraft's class_5498 (not served here): only what Melrovex calls.
package net.minecraft;

/** The camera type: first person, third person behind, third person in front. */
public enum class_5498 {
    FIRST_PERSON(true),
    THIRD_PERSON_BACK(false),
    THIRD_PERSON_FRONT(false);

    private final boolean firstPerson;

    class_5498(boolean firstPerson) {
        this.firstPerson = firstPerson;
    }

    /** isFirstPerson */
    public boolean method_31034() {
        return firstPerson;
    }
}
