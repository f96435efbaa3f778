// Stand-in for PlayerAnimator's FirstPersonConfiguration (not served here): only what Melrovex calls.
package dev.kosmx.playerAnim.api.firstPerson;

/** Which arms and held items show when an animation is drawn with the third-person model in first person. */
public class FirstPersonConfiguration {
    private final boolean showRightArm;
    private final boolean showLeftArm;
    private final boolean showRightItem;
    private final boolean showLeftItem;

    public FirstPersonConfiguration() {
        this(true, true, true, true);
    }

    public FirstPersonConfiguration(boolean showRightArm, boolean showLeftArm, boolean showRightItem,
                                    boolean showLeftItem) {
        this.showRightArm = showRightArm;
        this.showLeftArm = showLeftArm;
        this.showRightItem = showRightItem;
        this.showLeftItem = showLeftItem;
    }

    public boolean isShowRightArm() {
        return showRightArm;
    }

    public boolean isShowLeftArm() {
        return showLeftArm;
    }

    public boolean isShowRightItem() {
        return showRightItem;
    }

    public boolean isShowLeftItem() {
        return showLeftItem;
    }
}
