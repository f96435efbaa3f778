// Stand-in for GeckoLib's GeoBone (not served here): only what Melrovex calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.animation.state.BoneSnapshot;

/**
 * One bone of a baked GeckoLib model. Its transform (rotation in radians, offset and pivot in model pixels,
 * scale), visibility and tracked matrices are real state: renderers set them, the render reads them.
 */
public class GeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final float pivotX;
    private final float pivotY;
    private final float pivotZ;
    private float rotX;
    private float rotY;
    private float rotZ;
    private float posX;
    private float posY;
    private float posZ;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float scaleZ = 1f;
    private boolean hidden;
    private boolean childrenHidden;
    private boolean trackingMatrices;
    private final Matrix4f modelSpaceMatrix = new Matrix4f();
    private final Matrix4f localSpaceMatrix = new Matrix4f();
    private BoneSnapshot initialSnapshot;

    public GeoBone(@Nullable GeoBone parent, String name, float pivotX, float pivotY, float pivotZ,
                   float rotX, float rotY, float rotZ) {
        this.parent = parent;
        this.name = name;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
        this.rotX = rotX;
        this.rotY = rotY;
        this.rotZ = rotZ;
        saveInitialSnapshot();
    }

    public String getName() {
        return name;
    }

    @Nullable
    public GeoBone getParent() {
        return parent;
    }

    public List<GeoBone> getChildBones() {
        return children;
    }

    /** Adds a child bone (while baking). */
    public void addChild(GeoBone child) {
        children.add(child);
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getPivotZ() {
        return pivotZ;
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

    /**
     * Sets only the field; GeckoLib's rotation setters also mark the bone's rotation as changed.
     */
    public void setRotX(float rotX) {
        this.rotX = rotX;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public float getPosZ() {
        return posZ;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public void setPosZ(float posZ) {
        this.posZ = posZ;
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

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setScaleZ(float scaleZ) {
        this.scaleZ = scaleZ;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidingChildren() {
        return childrenHidden;
    }

    public void setChildrenHidden(boolean hideChildren) {
        this.childrenHidden = hideChildren;
    }

    public boolean isTrackingMatrices() {
        return trackingMatrices;
    }

    public void setTrackingMatrices(boolean trackingMatrices) {
        this.trackingMatrices = trackingMatrices;
    }

    /** The bone's transform relative to the model's origin, as of the last render. */
    public Matrix4f getModelSpaceMatrix() {
        return modelSpaceMatrix;
    }

    public void setModelSpaceMatrix(Matrix4f matrix) {
        modelSpaceMatrix.set(matrix);
    }

    /** The bone's transform relative to the entity's position (world axes), as of the last render. */
    public Matrix4f getLocalSpaceMatrix() {
        return localSpaceMatrix;
    }

    public void setLocalSpaceMatrix(Matrix4f matrix) {
        localSpaceMatrix.set(matrix);
    }

    /** The rest pose the bone was baked with. */
    public BoneSnapshot getInitialSnapshot() {
        return initialSnapshot;
    }

    /** Keeps the current transform as the rest pose. */
    public void saveInitialSnapshot() {
        // Overwrites any earlier rest pose here; GeckoLib's saves only the first snapshot and
        // keeps it.
        initialSnapshot = new BoneSnapshot(this);
    }

    /** Back to the rest pose (visibility is kept). */
    public void resetToInitial() {
        rotX = initialSnapshot.getRotX();
        rotY = initialSnapshot.getRotY();
        rotZ = initialSnapshot.getRotZ();
        posX = initialSnapshot.getOffsetX();
        posY = initialSnapshot.getOffsetY();
        posZ = initialSnapshot.getOffsetZ();
        scaleX = initialSnapshot.getScaleX();
        scaleY = initialSnapshot.getScaleY();
        scaleZ = initialSnapshot.getScaleZ();
    }

    @Override
    public String toString() {
        return "GeoBone[" + name + "]";
    }
}
