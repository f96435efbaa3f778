// Stand-in for GeckoLib's BoneSnapshot (not served here): only what Melrovex calls.
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.cache.object.GeoBone;

/** A bone's transform (rotation, offset, scale) at one moment; a bone keeps its rest pose as one. */
public class BoneSnapshot {
    /**
     * Fields are final here, so a snapshot never changes once built, unlike GeckoLib's, whose
     * snapshots are updated while animations run.
     */
    private final float rotX;
    private final float rotY;
    private final float rotZ;
    private final float posX;
    private final float posY;
    private final float posZ;
    private final float scaleX;
    private final float scaleY;
    private final float scaleZ;

    public BoneSnapshot(GeoBone bone) {
        this(bone.getRotX(), bone.getRotY(), bone.getRotZ(), bone.getPosX(), bone.getPosY(), bone.getPosZ(),
                bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
    }

    public BoneSnapshot(float rotX, float rotY, float rotZ, float posX, float posY, float posZ,
                        float scaleX, float scaleY, float scaleZ) {
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotY() {
        return rotY;
    }

    public float getRotZ() {
        return rotZ;
    }

    public float getOffsetX() {
        return posX;
    }

    public float getOffsetY() {
        return posY;
    }

    public float getOffsetZ() {
        return posZ;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getScaleZ() {
        return scaleZ;
    }
}
