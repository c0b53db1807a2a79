// Stand-in for GeckoLib's GeoBone: a named bone with pivot, rotation (radians), cubes and children.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class GeoBone {
    private final String name;
    private GeoBone parent;
    private final Vector3f pivot;
    private float rotX, rotY, rotZ;
    /**
     * Only cube origins are kept; GeckoLib's bones hold whole GeoCube objects with size, UV and
     * pivot.
     */
    private final List<Vector3f> cubeOrigins = new ArrayList<>();
    private final List<GeoBone> children = new ArrayList<>();

    public GeoBone(String name, Vector3f pivot, Vector3f rotation) {
        this.name = name;
        this.pivot = pivot;
        this.rotX = rotation.x;
        this.rotY = rotation.y;
        this.rotZ = rotation.z;
    }

    public void addChild(GeoBone child) {
        child.parent = this;
        children.add(child);
    }

    public String getName() { return name; }

    public GeoBone getParent() { return parent; }

    public Vector3f getPivot() { return pivot; }

    public float getRotX() { return rotX; }

    public float getRotY() { return rotY; }

    public float getRotZ() { return rotZ; }

    public void setRotX(float rotX) { this.rotX = rotX; }

    public void setRotY(float rotY) { this.rotY = rotY; }

    public void setRotZ(float rotZ) { this.rotZ = rotZ; }

    public List<Vector3f> getCubeOrigins() { return cubeOrigins; }

    public List<GeoBone> getChildBones() { return children; }
}
